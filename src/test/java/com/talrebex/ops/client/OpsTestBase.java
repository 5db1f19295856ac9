/*
 * Test helpers that start one stubs.OpsServer per JVM and build OpsClient instances against it.
 * They also wrap frequent calls: saving a request returns its recordNo, and a record's detail
 * yields one step or that step's attachments. The server sits in a static field shared by every
 * subclass, so the first @BeforeClass starts it and later test classes reuse it with all the
 * records it already holds.
 */
package com.talrebex.ops.client;

import static org.junit.Assert.assertEquals;

import com.talrebex.ops.dto.OpsParames;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsResponse;
import com.talrebex.ops.enums.EncryptionAlgorithm;
import com.talrebex.ops.utils.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;

import stubs.OpsServer;

/**
 * Starts the stand-in of stubs/ once in the test JVM and makes clients as a caller does.
 */
public abstract class OpsTestBase {

    static final String API = "http://127.0.0.1:8090/";
    static final String KEY = "demo-access-key";
    static final String SECRET = "demo-secret";

    private static OpsServer server;

    @BeforeClass
    public static void startStandIn() throws IOException {
        // Skipping a second start keeps a later test class from binding port 8090 again while the
        // first server still holds it.
        if (server == null) {
            server = OpsServer.start(8090, KEY, SECRET);
        }
    }

    static OpsClient client() {
        return client(API, SECRET, EncryptionAlgorithm.AES);
    }

    /**
     * The access key is always KEY, the one the server was started with. Address, secret and
     * algorithm vary, and the no-argument overload passes API, SECRET and AES.
     */
    static OpsClient client(String apiAddress, String secret, EncryptionAlgorithm algorithm) {
        OpsClientConfiguration conf = new OpsClientConfiguration();
        conf.setMaxErrorRetry(0);
        return new OpsClient(apiAddress, KEY, secret, algorithm, conf);
    }

    /**
     * A fresh random key per test keeps list and count filters by itemKey from seeing records that
     * other tests left in the shared server.
     */
    static String newItemKey() {
        return "item-" + UUID.randomUUID();
    }

    static File temp(String suffix, byte[] content) throws IOException {
        File file = File.createTempFile("ops", suffix);
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** The data of a successful response, read as JSON. */
    static <T> T data(OpsResponse response, Class<T> type) {
        // Fails the test, with the whole response as its message, when the code is not 100000,
        // before any data is parsed.
        assertEquals(String.valueOf(response), 100000, response.getCode());
        return JsonUtils.jsonToBean(response.getData(), type);
    }

    static String save(OpsClient client, OpsRequest request) {
        return (String) data(client.save(request), Map.class).get("recordNo");
    }

    static OpsRequest request(String itemKey) {
        OpsRequest request = OpsRequest.create().putPreserveData("title", "contract");
        request.setItemKey(itemKey);
        return request;
    }

    static OpsParames record(String recordNo) {
        return new OpsParames().add("recordNo", recordNo);
    }

    /** One step of a record, from its detail. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> step(OpsClient client, String recordNo, int step) {
        List<?> steps = (List<?>) data(client.getPreserveDetail(record(recordNo)), Map.class).get("steps");
        return (Map<String, Object>) steps.get(step);
    }

    /** The attachments of one step of a record, from its detail. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> attachments(OpsClient client, String recordNo, int step) {
        return (List<Map<String, Object>>) step(client, recordNo, step).get("attachments");
    }
}
