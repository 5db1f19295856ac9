/*
 * JUnit tests for the rules and error paths behind OpsClient, run against the same service through
 * OpsTestBase. They cover the order of flow steps in one record, a file large enough to go up in
 * parts, both encryption algorithms and a wrong secret, HTTP and connection failures, the 50 MB
 * limit on files posted in the body, and how file names are fixed. Some errors come back as codes
 * in the OpsResponse and others are thrown as OpsException, and each test checks which one occurs.
 */
package com.talrebex.ops.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talrebex.ops.dto.OpsParames;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.enums.EncryptionAlgorithm;
import com.talrebex.ops.exception.OpsException;
import com.talrebex.ops.utils.HttpPostUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

/**
 * The rules, branches and error paths that the SDK's calls rest on.
 */
public class OpsRulesTest extends OpsTestBase {

    /**
     * Builds a save request for one flow step; the first step, F0001, passes a null recordNo.
     */
    private static OpsRequest step(String itemKey, String flowNo, String recordNo) {
        OpsRequest request = request(itemKey);
        request.setFlowNo(flowNo);
        request.setRecordNo(recordNo);
        return request;
    }

    @Test
    public void flowNoOpensARecordThenLaterStepsNeedItsRecordNo() {
        OpsClient client = client();
        String itemKey = newItemKey();
        // F0001 without a recordNo opens a record; F0002 with that recordNo adds a second step and
        // returns the same recordNo.
        String recordNo = save(client, step(itemKey, "F0001", null));
        assertEquals(recordNo, save(client, step(itemKey, "F0002", recordNo)));
        assertEquals("F0002", step(client, recordNo, 1).get("flowNo"));

        // These come back as codes, not exceptions: a later step without a recordNo gives 1000061,
        // a flowNo of the wrong form gives 1000060, and an unknown recordNo gives 100079.
        assertEquals(1000061, client.save(step(itemKey, "F0002", null)).getCode());
        assertEquals(1000061, client.save(step(itemKey, "F0011", null)).getCode());
        assertEquals(1000060, client.save(step(itemKey, "Fx1", null)).getCode());
        assertEquals(100079, client.save(step(itemKey, "F0002", "R-unknown")).getCode());
    }

    @Test
    public void aFileOver20MbArrivesWholeInParts() throws Exception {
        // 21 MiB plus 7 is 22,020,103 bytes, over 20 MB and not a whole number of MiB; seed 7
        // makes the content the same on each run.
        byte[] big = new byte[21 * 1024 * 1024 + 7];
        new Random(7).nextBytes(big);
        OpsClient client = client();
        String recordNo = save(client, request(newItemKey()).addFile(temp(".bin", big), "big.bin"));
        Map<String, Object> attachment = attachments(client, recordNo, 0).get(0);
        assertEquals(big.length, attachment.get("attachSize"));
        assertEquals(DigestUtils.md5Hex(big), attachment.get("md5"));
    }

    @Test
    public void signAndEncryptionReachTheServerIntact() {
        String itemKey = newItemKey();
        // Each algorithm saves its own name as data and must read it back unchanged.
        for (EncryptionAlgorithm algorithm : EncryptionAlgorithm.values()) {
            OpsClient client = client(API, SECRET, algorithm);
            String recordNo = save(client, request(itemKey).putPreserveData("algorithm", algorithm.getValue()));
            Map<?, ?> preserveData = (Map<?, ?>) step(client, recordNo, 0).get("preserveData");
            assertEquals(algorithm.getValue(), preserveData.get("algorithm"));
        }
        // the STS token was fetched just now, so the client with a wrong secret is made without one
        OpsClient wrong = client(API, "not-the-secret", EncryptionAlgorithm.AES);
        // A wrong secret gives 110018 for both a query and a save.
        assertEquals(110018, wrong.getPreserveCount(new OpsParames().add("itemKey", itemKey)).getCode());
        assertEquals(110018, wrong.save(request(itemKey)).getCode());
    }

    @Test
    public void httpAndConnectionFailuresBecomeCodes() throws Exception {
        // Built first against the working address, so the token is recent when the clients with
        // broken addresses are made below.
        client();
        // A path with nothing behind it gives 100001.
        assertEquals(100001, client(API + "nothing/", SECRET, EncryptionAlgorithm.AES)
                .getPreserveCount(new OpsParames()).getCode());

        int port;
        // The port comes from a socket that is opened and closed at once, so nothing listens on it
        // and connecting fails with 100002.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String noServer = "http://127.0.0.1:" + port + "/";
        assertEquals(100002, client(noServer, SECRET, EncryptionAlgorithm.AES).getPreserveCount(new OpsParames()).getCode());
        // a client made once the token is older than 30 s fetches a new one, here from no server
        OpsAbstractClient.invokeTime = new Date(0);
        // With invokeTime at Date(0), the epoch, the constructor has to fetch the token, fails,
        // and throws 1000050.
        try {
            client(noServer, SECRET, EncryptionAlgorithm.AES);
            fail("a client was made without an STS token");
        } catch (OpsException e) {
            assertEquals(1000050, e.getResponseCode());
        }
    }

    @Test
    public void filesPostedInTheBodyAreKeptUpTo50Mb() throws Exception {
        OpsClient client = client();
        // clientUpload is a field of OpsAbstractClient; false makes save post the files in the
        // body through executeWithFiles.
        client.clientUpload = false;
        byte[] content = "in the body".getBytes(StandardCharsets.UTF_8);
        String recordNo = save(client, request(newItemKey()).addFile(temp(".txt", content), "body.txt"));
        Map<String, Object> attachment = attachments(client, recordNo, 0).get(0);
        assertEquals("body.txt", attachment.get("attachName"));
        assertEquals(DigestUtils.md5Hex(content), attachment.get("md5"));

        File huge = File.createTempFile("ops", ".bin");
        huge.deleteOnExit();
        try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
            // setLength makes a file of 52,428,801 bytes, 50 MiB plus one, without writing any
            // data.
            sparse.setLength(50L * 1024 * 1024 + 1);
        }
        try {
            client.save(request(newItemKey()).addFile(huge, "huge.bin"));
            fail("a file over 50 MB was posted");
        } catch (OpsException e) {
            // The size limit is thrown as OpsException, not returned as a code.
            assertEquals(1000053, e.getResponseCode());
        }
    }

    @Test
    public void fixedFileNamesTakeTheSuffixAndAreUrlEncoded() {
        assertEquals("c.pdf", HttpPostUtils.getFixedFileName("c.pdf", "pdf"));
        // A name without a suffix gets one, spaces become + as in form encoding, and an existing
        // suffix after the last dot is replaced.
        assertEquals("c.pdf", HttpPostUtils.getFixedFileName("c", "pdf"));
        assertEquals("my+contract.pdf", HttpPostUtils.getFixedFileName("my contract", "pdf"));
        assertEquals("report.v2.pdf", HttpPostUtils.getFixedFileName("report.v2.txt", "pdf"));
    }
}
