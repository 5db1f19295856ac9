/*
 * JUnit tests that drive each public OpsClient call, plus OpsHelper, against a running service,
 * with the address and helpers coming from OpsTestBase. Most tests save records under a fresh item
 * key from newItemKey, so lists and counts see only their own records. They then read those
 * records back through detail, list, count, html, email or download and compare names, sizes and
 * MD5 sums. The CA tests build users with caRequest and use random UUIDs as identNo, so each run
 * asks for new persons and companies. Static client state such as the STS token is shared with
 * OpsRulesTest.
 */
package com.talrebex.ops.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.talrebex.ops.constants.OpsConstants;
import com.talrebex.ops.dto.OpsParames;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsUserInfo;
import com.talrebex.ops.utils.JsonUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

/**
 * One test for each use of the SDK, through OpsClient against the stand-in.
 */
public class OpsClientTest extends OpsTestBase {

    /**
     * 19 bytes of UTF-8; sizes and MD5 sums in several tests are compared against this array.
     */
    private static final byte[] CONTRACT = "the signed contract".getBytes(StandardCharsets.UTF_8);

    @Test
    @SuppressWarnings("unchecked")
    public void saveSendsMetadataAndEveryKindOfAttachment() throws Exception {
        byte[] fromUrl = "fetched from a url".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back through getAddress to build the URL
        // attachment.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/evidence", exchange -> {
            exchange.sendResponseHeaders(200, fromUrl.length);
            exchange.getResponseBody().write(fromUrl);
            exchange.close();
        });
        web.start();
        try {
            OpsClient client = client();
            byte[] byPath = "by path".getBytes(StandardCharsets.UTF_8);
            byte[] byStream = "by stream".getBytes(StandardCharsets.UTF_8);
            // One attachment of each source: a File, a path string, a stream with a name and
            // suffix, and a URL with a suffix.
            OpsRequest request = request(newItemKey())
                    .addFile(temp(".txt", CONTRACT), "contract.txt")
                    .addFile(temp(".txt", byPath).getPath(), "path.txt")
                    .addFile(new ByteArrayInputStream(byStream), "stream", "txt")
                    .addFileByUrl("http://127.0.0.1:" + web.getAddress().getPort() + "/evidence", "txt");
            String recordNo = save(client, request);

            Map<String, Object> step = step(client, recordNo, 0);
            assertEquals("contract", ((Map<?, ?>) step.get("preserveData")).get("title"));
            // A set ignores the order in which the attachments come back, so only the four sums
            // must match.
            HashSet<Object> md5s = new HashSet<Object>();
            for (Map<?, ?> attachment : (List<Map<?, ?>>) step.get("attachments")) {
                md5s.add(attachment.get("md5"));
            }
            assertEquals(new HashSet<Object>(Arrays.asList(DigestUtils.md5Hex(CONTRACT), DigestUtils.md5Hex(byPath),
                    DigestUtils.md5Hex(byStream), DigestUtils.md5Hex(fromUrl))), md5s);
            // save takes the files out of the request, so sending the same request again would
            // carry none.
            assertTrue(request.getFiles().isEmpty());
            // opsStsToken is static and shared by all clients; its toString must not show the
            // secret.
            assertFalse(OpsAbstractClient.opsStsToken.toString().contains(OpsAbstractClient.opsStsToken.getAccessKeySecret()));
        } finally {
            // Stops the server even when an assertion fails; 0 means it does not wait for running
            // exchanges.
            web.stop(0);
        }
    }

    @Test
    public void listGivesOnePageOfRecords() {
        OpsClient client = client();
        String itemKey = newItemKey();
        // Both records share one fresh item key, so the list filter sees exactly these two.
        String first = save(client, request(itemKey));
        String second = save(client, request(itemKey));
        OpsParames page = new OpsParames().add("itemKey", itemKey).add("pageSize", 1);
        // With pageSize 1, pages 1 and 2 each hold one record, oldest first as the assertions
        // below expect.
        List<?> one = data(client.getPreserveDataList(page.add("pageNo", 1)), List.class);
        List<?> two = data(client.getPreserveDataList(page.add("pageNo", 2)), List.class);
        assertEquals(1, one.size());
        assertEquals(first, ((Map<?, ?>) one.get(0)).get("recordNo"));
        assertEquals(second, ((Map<?, ?>) two.get(0)).get("recordNo"));
    }

    @Test
    public void detailShowsAttachmentsWithoutAddresses() throws Exception {
        OpsClient client = client();
        String recordNo = save(client, request(newItemKey()).addFile(temp(".txt", CONTRACT), "contract.txt"));
        Map<String, Object> attachment = attachments(client, recordNo, 0).get(0);
        assertEquals("contract.txt", attachment.get("attachName"));
        // attachSize is the byte count, 19 for CONTRACT.
        assertEquals(CONTRACT.length, attachment.get("attachSize"));
        // Checked on the raw JSON text, so the key must be absent anywhere in the detail.
        assertFalse(client.getPreserveDetail(record(recordNo)).getData().contains("attachPath"));
    }

    @Test
    public void countFollowsTheSavedRecords() {
        OpsClient client = client();
        String itemKey = newItemKey();
        OpsParames byItem = new OpsParames().add("itemKey", itemKey);
        // Count data is a plain number string: "0" before any save and "2" after two saves.
        assertEquals("0", client.getPreserveCount(byItem).getData());
        save(client, request(itemKey));
        save(client, request(itemKey));
        assertEquals("2", client.getPreserveCount(byItem).getData());
    }

    @Test
    public void htmlShowsTheRecord() {
        OpsClient client = client();
        String recordNo = save(client, request(newItemKey()));
        String html = client.getPreserveHtml(record(recordNo)).getData();
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        assertTrue(html.contains(recordNo));
    }

    @Test
    public void emailGivesAPdfCertificate() throws Exception {
        OpsClient client = client();
        String recordNo = save(client, request(newItemKey()).addFile(temp(".txt", CONTRACT), "contract.txt"));
        // Email data is Base64 of a PDF whose text must name the record and the MD5 of the saved
        // file.
        byte[] pdf = Base64.getDecoder().decode(client.getPreserveEmail(record(recordNo)).getData());
        try (PDDocument document = Loader.loadPDF(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains(recordNo));
            assertTrue(text.contains(DigestUtils.md5Hex(CONTRACT)));
        }
    }

    @Test
    public void downloadGivesTheZipWithTheSavedFile() throws Exception {
        OpsClient client = client();
        String recordNo = save(client, request(newItemKey()).addFile(temp(".txt", CONTRACT), "contract.txt"));
        // Download returns the raw response, so its entity is read here and must hold a zip.
        HttpResponse response = client.getPreserveDownload(record(recordNo));
        assertEquals("application/zip", response.getEntity().getContentType().getValue());
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity())));
        // The saved file is the first entry under its given name, and record.json follows it.
        ZipEntry entry = zip.getNextEntry();
        assertEquals("contract.txt", entry.getName());
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // ZipInputStream.read returns -1 at the end of the current entry, which ends the loop.
        for (int n; (n = zip.read(buffer)) > 0; ) {
            content.write(buffer, 0, n);
        }
        assertArrayEquals(CONTRACT, content.toByteArray());
        assertEquals("record.json", zip.getNextEntry().getName());
    }

    /**
     * Builds a CA request with one user of the given type and identNo, a fixed name and no files;
     * getUserInfos must already hold a list after create, since add is called on it directly.
     */
    static OpsRequest caRequest(Integer userType, String identNo) {
        OpsUserInfo user = new OpsUserInfo();
        user.setUserType(userType);
        user.setUserName("Zhang San");
        user.setIdentNo(identNo);
        OpsRequest request = OpsRequest.create();
        request.setCaInterface(true);
        request.getUserInfos().add(user);
        return request;
    }

    @Test
    public void certificatesAreAwardedToPersonsAndCompanies() throws Exception {
        OpsClient client = client();
        String person = UUID.randomUUID().toString();
        // The person's certificate must echo the identNo with userType 1; the company's below must
        // echo it with 2.
        Map<?, ?> cert = data(client.awardCaForPersonal(caRequest(OpsConstants.OPS_USER_TYPE_PERSON, person)), Map.class);
        assertEquals(person, cert.get("identNo"));
        assertEquals(1, cert.get("userType"));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 RGB image, black because nothing is drawn on it, serves as the photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        OpsRequest withPic = caRequest(OpsConstants.OPS_USER_TYPE_PERSON, UUID.randomUUID().toString())
                .addFile(temp(".png", png.toByteArray()), "photo.png");
        assertTrue(data(client.awardCaForPersonalWithPic(withPic), Map.class).containsKey("certNo"));

        String company = UUID.randomUUID().toString();
        Map<?, ?> companyCert = data(client.awardCaForCompany(caRequest(OpsConstants.OPS_USER_TYPE_ENTERPRISE, company)), Map.class);
        assertEquals(company, companyCert.get("identNo"));
        assertEquals(2, companyCert.get("userType"));
    }

    @Test
    public void obtainPersonSealGivesTheSealOfACertifiedPerson() throws Exception {
        OpsClient client = client();
        String person = UUID.randomUUID().toString();
        // The seal is asked for a person who already holds a certificate.
        data(client.awardCaForPersonal(caRequest(OpsConstants.OPS_USER_TYPE_PERSON, person)), Map.class);
        Map<?, ?> seal = data(client.obtainPersonSeal(caRequest(OpsConstants.OPS_USER_TYPE_PERSON, person)), Map.class);
        assertEquals(person, seal.get("identNo"));
        // The seal comes as Base64 image data and is checked only by its width of 160.
        byte[] image = Base64.getDecoder().decode((String) seal.get("image"));
        assertEquals(160, ImageIO.read(new ByteArrayInputStream(image)).getWidth());
    }

    @Test
    public void caSealSealsAPdf() throws Exception {
        OpsClient client = client();
        String person = UUID.randomUUID().toString();
        Map<?, ?> cert = data(client.awardCaForPersonal(caRequest(OpsConstants.OPS_USER_TYPE_PERSON, person)), Map.class);
        // Only a header line, not a real PDF, so the test can check that sealing keeps these bytes
        // at the start and adds the certNo.
        byte[] pdf = "%PDF-1.4 contract".getBytes(StandardCharsets.UTF_8);
        OpsRequest request = caRequest(OpsConstants.OPS_USER_TYPE_PERSON, person).addFile(temp(".pdf", pdf), "contract.pdf");
        Map<?, ?> sealed = data(client.caSeal(request), Map.class);
        assertEquals("contract.pdf", sealed.get("fileName"));
        assertEquals(DigestUtils.md5Hex(pdf), sealed.get("md5"));
        String sealedFile = new String(Base64.getDecoder().decode((String) sealed.get("sealedFile")), StandardCharsets.UTF_8);
        assertTrue(sealedFile.startsWith("%PDF-1.4 contract"));
        assertTrue(sealedFile.contains((String) cert.get("certNo")));
    }

    @Test
    public void writeDataKeepsTheRequestAsJson() throws Exception {
        File dir = Files.createTempDirectory("ops").toFile();
        // Neither a nor b exists under the new temp directory, so writeData must create them.
        File file = new File(dir, "a/b/request.json");
        // more bytes than one 4096-byte write takes, most of them in multi-byte characters
        String note = new String(new char[2000]).replace('\0', '证');
        OpsRequest request = request("item-on-disk").putPreserveData("note", note).addFile(temp(".txt", CONTRACT), "contract.txt");
        OpsHelper.writeData(request, file.getPath());
        OpsRequest read = JsonUtils.jsonToBean(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), OpsRequest.class);
        assertEquals("item-on-disk", read.getItemKey());
        // title comes from the base request, since this test adds only note and a file.
        assertEquals("contract", read.getPreserveDataMap().get("title"));
        assertEquals(note, read.getPreserveDataMap().get("note"));
    }

    @Test
    public void isClientErrorTellsTheCodesOfItsSet() {
        // 110018 is what a wrong secret yields in OpsRulesTest, while 100002 comes from a refused
        // connection.
        assertTrue(OpsHelper.isClientError(110018));
        assertTrue(OpsHelper.isClientError(110065));
        assertFalse(OpsHelper.isClientError(100000));
        assertFalse(OpsHelper.isClientError(100002));
    }

    @Test
    public void closeReleasesTheHttpClient() {
        OpsClient client = client();
        client.close();
        try {
            // After close the HTTP client throws IllegalStateException itself, rather than the
            // call returning a code.
            client.getPreserveCount(new OpsParames());
            fail("a closed client still sends");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("shut down"));
        }
    }
}
