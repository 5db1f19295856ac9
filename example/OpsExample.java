/*
 * Writes a short text to a temporary file, builds an OpsClient for a local address with AES, and
 * saves one record under item key example-item holding a title and that file. It then takes the
 * record number from the JSON object in the save response's data. It prints the save result, a
 * first page of ten records, that record's detail and a count with no parameters. The client is
 * closed last.
 */
import com.talrebex.ops.client.OpsClient;
import com.talrebex.ops.client.OpsClientConfiguration;
import com.talrebex.ops.dto.OpsParames;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsResponse;
import com.talrebex.ops.enums.EncryptionAlgorithm;
import com.talrebex.ops.utils.JsonUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

/**
 * Saves a record with metadata and one file through the stand-in of stubs/ (see the README),
 * then prints save, list, detail and count.
 */
public class OpsExample {

    public static void main(String[] args) throws Exception {
        File file = File.createTempFile("contract", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("the signed contract");
        }
        // The constructor can throw OpsException when it cannot fetch its token, as OpsRulesTest
        // expects with code 1000050.
        OpsClient client = new OpsClient("http://127.0.0.1:8090/", "demo-access-key", "demo-secret",
                EncryptionAlgorithm.AES, new OpsClientConfiguration());

        OpsRequest request = OpsRequest.create().putPreserveData("title", "contract").addFile(file, "contract.txt");
        request.setItemKey("example-item");
        OpsResponse saved = client.save(request);
        System.out.println("save:   " + saved);
        String recordNo = (String) JsonUtils.jsonToBean(saved.getData(), Map.class).get("recordNo");
        System.out.println("list:   " + client.getPreserveDataList(new OpsParames().add("pageNo", 1).add("pageSize", 10)));
        System.out.println("detail: " + client.getPreserveDetail(new OpsParames().add("recordNo", recordNo)));
        System.out.println("count:  " + client.getPreserveCount(new OpsParames()));
        client.close();
    }
}
