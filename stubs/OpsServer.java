/*
 * A STAND-IN, NOT THE REAL SERVICE. It replaces, for the SDK's tests and its example, the two
 * servers that can't be had here: the OPS open API (the open/preserve/* paths the SDK calls, on
 * 127.0.0.1:8090) and Aliyun OSS (putObject and the multipart calls, on 127.0.0.1:80, bucket
 * ops-stub; stubs/hosts points ops-stub.oss.aliyuncs.com there). It checks what it is sent and
 * answers from that and from what it holds in memory, nothing else.
 * Start: java -cp "target/classes:target/dependency/*" stubs/OpsServer.java [port [accessKey secret]]
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrebex.ops.dto.OpsResponseCode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class OpsServer {

	public static final String BUCKET = "ops-stub";

	private static final ObjectMapper JSON = new ObjectMapper();

	private final String accessKey;
	private final String secret;
	private final HttpServer api;
	private final HttpServer oss;

	// OSS side: objects by key, multipart uploads by uploadId (part number -> bytes)
	private final Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
	private final Map<String, TreeMap<Integer, byte[]>> uploads = new LinkedHashMap<String, TreeMap<Integer, byte[]>>();
	// API side: records by recordNo, their attachment bytes, certificates by identNo
	private final Map<String, Map<String, Object>> records = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, List<Object[]>> contents = new LinkedHashMap<String, List<Object[]>>();
	private final Map<String, Map<String, Object>> certs = new LinkedHashMap<String, Map<String, Object>>();
	private long seq;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String key = args.length > 2 ? args[1] : "demo-access-key";
		String secret = args.length > 2 ? args[2] : "demo-secret";
		start(port, key, secret);
		System.out.println("OPS stand-in on http://127.0.0.1:" + port + "/ (OSS on 127.0.0.1:80), key " + key);
	}

	public static OpsServer start(int apiPort, String accessKey, String secret) throws IOException {
		return new OpsServer(apiPort, accessKey, secret);
	}

	private OpsServer(int apiPort, String accessKey, String secret) throws IOException {
		this.accessKey = accessKey;
		this.secret = secret;
		api = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
		api.createContext("/", this::api);
		oss = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		oss.createContext("/", this::oss);
		api.start();
		oss.start();
	}

	public void stop() {
		api.stop(0);
		oss.stop(0);
	}

	/** A failure answered as {"code":N,"msg":..}. */
	static class Fail extends RuntimeException {
		final OpsResponseCode code;

		Fail(OpsResponseCode code) {
			super(code.getMsg());
			this.code = code;
		}
	}

	/** The parameters (text parts or form fields, in key order) and file parts of a call. */
	static class Call {
		final TreeMap<String, List<String>> params = new TreeMap<String, List<String>>();
		final List<Upload> files = new ArrayList<Upload>();

		String get(String key) {
			List<String> values = params.get(key);
			return values == null || values.isEmpty() ? null : values.get(0);
		}
	}

	/** A file part: its file name (URL-decoded) and bytes. */
	static class Upload {
		final String name;
		final byte[] bytes;

		Upload(String name, byte[] bytes) {
			this.name = name;
			this.bytes = bytes;
		}
	}

	// ---------------------------------------------------------------- API

	private synchronized void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.startsWith("/open/preserve/") ? path.substring("/open/preserve/".length()) : "";
		if (!"POST".equals(ex.getRequestMethod()) || !name.matches("sts|save|list|detail|preserve-count|html|email"
				+ "|preserve-download|awardCaForPersonal|awardCaForPersonalWithPic|awardCaForCompany|obtainPersonSeal|caSeal")) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		byte[] zip = null;
		try {
			Call call = parse(ex);
			check(ex, call);
			if ("preserve-download".equals(name)) {
				zip = zip(record(call));
			} else {
				body.put("code", OpsResponseCode._100000.getCode());
				body.put("msg", OpsResponseCode._100000.getMsg());
				body.put("data", handle(name, call, ex.getRequestHeaders().getFirst("accessKey")));
			}
		} catch (Fail f) {
			body.put("code", f.code.getCode());
			body.put("msg", f.code.getMsg());
		} catch (Exception e) {
			// a parameter that is not the JSON its call takes
			body.put("code", OpsResponseCode._110031.getCode());
			body.put("msg", OpsResponseCode._110031.getMsg());
		}
		if (zip != null) {
			send(ex, 200, "application/zip", zip);
		} else {
			send(ex, 200, "application/json;charset=UTF-8", JSON.writeValueAsBytes(body));
		}
	}

	private Call parse(final HttpExchange ex) throws IOException {
		Call call = new Call();
		final String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			try {
				FileItemIterator items = new FileUpload().getItemIterator(new RequestContext() {
					public String getCharacterEncoding() {
						return "UTF-8";
					}

					public String getContentType() {
						return type;
					}

					@Deprecated
					public int getContentLength() {
						return -1;
					}

					public InputStream getInputStream() {
						return ex.getRequestBody();
					}
				});
				while (items.hasNext()) {
					FileItemStream item = items.next();
					byte[] bytes = IOUtils.toByteArray(item.openStream());
					if (item.isFormField()) {
						add(call, item.getFieldName(), new String(bytes, StandardCharsets.UTF_8));
					} else {
						call.files.add(new Upload(URLDecoder.decode(item.getName(), "UTF-8"), bytes));
					}
				}
			} catch (Exception e) {
				throw new Fail(OpsResponseCode._110005);
			}
		} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			String form = new String(IOUtils.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8);
			for (NameValuePair pair : URLEncodedUtils.parse(form, StandardCharsets.UTF_8)) {
				add(call, pair.getName(), pair.getValue() == null ? "" : pair.getValue().trim());
			}
		}
		return call;
	}

	private static void add(Call call, String key, String value) {
		if (!call.params.containsKey(key)) {
			call.params.put(key, new ArrayList<String>());
		}
		call.params.get(key).add(value);
	}

	/** accessKey, reqTime, sign, then the preserve data and its md5. */
	private void check(HttpExchange ex, Call call) {
		if (!accessKey.equals(ex.getRequestHeaders().getFirst("accessKey"))) {
			throw new Fail(OpsResponseCode._110004);
		}
		String reqTime = ex.getRequestHeaders().getFirst("reqTime");
		if (reqTime == null || reqTime.isEmpty()) {
			throw new Fail(OpsResponseCode._110012);
		}
		StringBuilder signed = new StringBuilder(secret).append("reqTime").append(reqTime);
		for (Map.Entry<String, List<String>> kv : call.params.entrySet()) {
			for (String value : kv.getValue()) {
				if (!value.isEmpty()) {
					signed.append(kv.getKey()).append(value);
				}
			}
		}
		if (!DigestUtils.md5Hex(signed.toString()).equals(ex.getRequestHeaders().getFirst("sign"))) {
			throw new Fail(OpsResponseCode._110018);
		}
		String preserveData = call.get("preserveData");
		if (preserveData != null) {
			String plain = preserveData;
			if (!"PLAINT_TEXT".equals(ex.getRequestHeaders().getFirst("encryptionAlgorithm"))) {
				try {
					Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
					cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DigestUtils.md5(secret), "AES"));
					plain = new String(cipher.doFinal(Hex.decodeHex(preserveData.toCharArray())), StandardCharsets.UTF_8);
				} catch (Exception e) {
					throw new Fail(OpsResponseCode._110031);
				}
			}
			if (!DigestUtils.md5Hex(plain).equals(call.get("md5"))) {
				throw new Fail(OpsResponseCode._110031);
			}
			call.params.put("preserveData", new ArrayList<String>(Collections.singletonList(plain)));
		}
	}

	private String handle(String name, Call call, String roleSessionName) throws IOException {
		if ("sts".equals(name)) {
			Map<String, Object> token = new LinkedHashMap<String, Object>();
			token.put("roleSessionName", roleSessionName);
			token.put("buketName", BUCKET);
			token.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
			token.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
			token.put("securityToken", UUID.randomUUID().toString().replace("-", ""));
			token.put("expiration", System.currentTimeMillis() + 3600000L);
			token.put("storePosition", "ALIYUN");
			token.put("sandboxEnv", false);
			return JSON.writeValueAsString(token);
		} else if ("save".equals(name)) {
			return save(call);
		} else if ("list".equals(name)) {
			int pageNo = number(call, "pageNo", OpsResponseCode._100071);
			int pageSize = number(call, "pageSize", OpsResponseCode._100070);
			List<Map<String, Object>> matching = matching(call.get("itemKey"));
			int from = Math.min(Math.max(pageNo - 1, 0) * pageSize, matching.size());
			return JSON.writeValueAsString(matching.subList(from, Math.min(from + Math.max(pageSize, 0), matching.size())));
		} else if ("detail".equals(name)) {
			return JSON.writeValueAsString(record(call));
		} else if ("preserve-count".equals(name)) {
			return String.valueOf(matching(call.get("itemKey")).size());
		} else if ("html".equals(name)) {
			return html(record(call));
		} else if ("email".equals(name)) {
			return Base64.getEncoder().encodeToString(pdf(record(call)));
		} else if ("obtainPersonSeal".equals(name)) {
			return seal(call);
		} else if ("caSeal".equals(name)) {
			return caSeal(call);
		}
		return award(name, call);
	}

	private String save(Call call) throws IOException {
		String itemKey = call.get("itemKey");
		if (itemKey == null || itemKey.isEmpty()) {
			throw new Fail(OpsResponseCode._110030);
		}
		String recordNo = call.get("recordNo");
		Map<String, Object> record = recordNo == null ? null : records.get(recordNo);
		if (recordNo != null && record == null) {
			throw new Fail(OpsResponseCode._100079);
		}
		// every attachment is checked before anything is stored
		List<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
		List<Object[]> bytes = new ArrayList<Object[]>();
		for (Object info : list(call.get("uploadInfoList"))) {
			Map<?, ?> upload = (Map<?, ?>) info;
			byte[] object = objects.get(String.valueOf(upload.get("attachPath")));
			if (object == null) {
				throw new Fail(OpsResponseCode._110065);
			}
			attach(attachments, bytes, (String) upload.get("attachName"), (String) upload.get("attachType"), object);
		}
		for (Upload file : call.files) {
			attach(attachments, bytes, file.name, file.name.substring(file.name.lastIndexOf('.') + 1), file.bytes);
		}
		if (record == null) {
			recordNo = "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", ++seq);
			record = new LinkedHashMap<String, Object>();
			record.put("recordNo", recordNo);
			record.put("itemKey", itemKey);
			record.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			record.put("steps", new ArrayList<Object>());
			records.put(recordNo, record);
			contents.put(recordNo, new ArrayList<Object[]>());
		}
		Map<String, Object> step = new LinkedHashMap<String, Object>();
		step.put("flowNo", call.get("flowNo"));
		step.put("clientDataId", call.get("clientDataId"));
		step.put("preserveData", call.get("preserveData") == null ? null : JSON.readValue(call.get("preserveData"), Map.class));
		step.put("notifyUrl", call.get("notifyUrl"));
		step.put("captureUrls", list(call.get("captureUrls")));
		step.put("signClients", list(call.get("signClients")));
		step.put("signPosition", call.get("signPosition") == null ? null : JSON.readValue(call.get("signPosition"), Map.class));
		step.put("attachments", attachments);
		((List<Object>) record.get("steps")).add(step);
		contents.get(recordNo).addAll(bytes);
		Map<String, Object> saved = new LinkedHashMap<String, Object>();
		saved.put("recordNo", recordNo);
		saved.put("attachCount", attachments.size());
		return JSON.writeValueAsString(saved);
	}

	private static void attach(List<Map<String, Object>> attachments, List<Object[]> bytes, String name, String type, byte[] content) {
		Map<String, Object> attachment = new LinkedHashMap<String, Object>();
		attachment.put("attachName", name);
		attachment.put("attachType", type);
		attachment.put("attachSize", content.length);
		attachment.put("md5", DigestUtils.md5Hex(content));
		attachments.add(attachment);
		bytes.add(new Object[] {name, content});
	}

	private static List<?> list(String json) throws IOException {
		return json == null ? new ArrayList<Object>() : JSON.readValue(json, List.class);
	}

	private static int number(Call call, String key, OpsResponseCode missing) {
		String value = call.get(key);
		if (value == null || value.isEmpty()) {
			throw new Fail(missing);
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new Fail(OpsResponseCode._110031);
		}
	}

	private List<Map<String, Object>> matching(String itemKey) {
		List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : records.values()) {
			if (itemKey == null || itemKey.equals(record.get("itemKey"))) {
				matching.add(record);
			}
		}
		return matching;
	}

	private Map<String, Object> record(Call call) {
		Map<String, Object> record = call.get("recordNo") == null ? null : records.get(call.get("recordNo"));
		if (record == null) {
			throw new Fail(OpsResponseCode._100095);
		}
		return record;
	}

	private static List<Map<String, Object>> attachments(Map<String, Object> record) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Object step : (List<?>) record.get("steps")) {
			all.addAll((List<Map<String, Object>>) ((Map<?, ?>) step).get("attachments"));
		}
		return all;
	}

	private static String html(Map<String, Object> record) throws IOException {
		StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>")
				.append(escape(record.get("recordNo"))).append("</title></head><body><h1>")
				.append(escape(record.get("recordNo"))).append("</h1><p>itemKey: ").append(escape(record.get("itemKey")))
				.append("</p><p>time: ").append(escape(record.get("createTime"))).append("</p><ul>");
		for (Object step : (List<?>) record.get("steps")) {
			page.append("<li>").append(escape(JSON.writeValueAsString(((Map<?, ?>) step).get("preserveData")))).append("</li>");
		}
		page.append("</ul><table><tr><th>name</th><th>size</th><th>md5</th></tr>");
		for (Map<String, Object> a : attachments(record)) {
			page.append("<tr><td>").append(escape(a.get("attachName"))).append("</td><td>").append(a.get("attachSize"))
					.append("</td><td>").append(a.get("md5")).append("</td></tr>");
		}
		return page.append("</table></body></html>").toString();
	}

	private static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] pdf(Map<String, Object> record) throws IOException {
		List<String> lines = new ArrayList<String>();
		lines.add("Preservation certificate");
		lines.add("recordNo: " + record.get("recordNo"));
		lines.add("itemKey: " + record.get("itemKey"));
		lines.add("time: " + record.get("createTime"));
		for (Map<String, Object> a : attachments(record)) {
			lines.add(a.get("attachName") + "  md5: " + a.get("md5"));
		}
		PDDocument document = new PDDocument();
		try {
			PDPage page = new PDPage();
			document.addPage(page);
			PDPageContentStream text = new PDPageContentStream(document, page);
			text.beginText();
			text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
			text.setLeading(16);
			text.newLineAtOffset(50, 740);
			for (String line : lines) {
				// the standard font has no glyphs outside ASCII
				text.showText(line.replaceAll("[^\\x20-\\x7E]", "?"));
				text.newLine();
			}
			text.endText();
			text.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			document.save(out);
			return out.toByteArray();
		} finally {
			document.close();
		}
	}

	private byte[] zip(Map<String, Object> record) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		Set<String> names = new HashSet<String>();
		for (Object[] content : contents.get(record.get("recordNo"))) {
			String name = (String) content[0];
			// a name saved twice keeps both entries
			for (int i = 2; !names.add(name); i++) {
				name = i + "_" + content[0];
			}
			zip.putNextEntry(new ZipEntry(name));
			zip.write((byte[]) content[1]);
			zip.closeEntry();
		}
		zip.putNextEntry(new ZipEntry("record.json"));
		zip.write(JSON.writeValueAsBytes(record));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	/** awardCaForPersonal, awardCaForPersonalWithPic (with an image), awardCaForCompany. */
	private String award(String name, Call call) throws IOException {
		int userType = "awardCaForCompany".equals(name) ? 2 : 1;
		List<?> users = list(call.get("userInfos"));
		Map<?, ?> user = users.size() == 1 ? (Map<?, ?>) users.get(0) : null;
		if (user == null || !Integer.valueOf(userType).equals(user.get("userType"))
				|| isEmpty(user.get("userName")) || isEmpty(user.get("identNo"))) {
			throw new Fail(OpsResponseCode._110030);
		}
		if ("awardCaForPersonalWithPic".equals(name)) {
			boolean image = false;
			for (Upload file : call.files) {
				String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file.bytes));
				image |= type != null && type.startsWith("image/");
			}
			if (!image) {
				throw new Fail(OpsResponseCode._110065);
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		Map<String, Object> cert = new LinkedHashMap<String, Object>();
		cert.put("certNo", "CERT" + String.format("%08d", ++seq));
		cert.put("identNo", user.get("identNo"));
		cert.put("userName", user.get("userName"));
		cert.put("userType", userType);
		cert.put("notBefore", format.format(new Date(now)));
		cert.put("notAfter", format.format(new Date(now + 365L * 24 * 3600 * 1000)));
		certs.put(String.valueOf(user.get("identNo")), cert);
		return JSON.writeValueAsString(cert);
	}

	private static boolean isEmpty(Object value) {
		return value == null || String.valueOf(value).isEmpty();
	}

	private String seal(Call call) throws IOException {
		List<?> users = list(call.get("userInfos"));
		if (users.isEmpty()) {
			throw new Fail(OpsResponseCode._110030);
		}
		Map<?, ?> user = (Map<?, ?>) users.get(0);
		Map<String, Object> cert = certs.get(String.valueOf(user.get("identNo")));
		if (cert == null || !Integer.valueOf(1).equals(cert.get("userType"))) {
			throw new Fail(OpsResponseCode._1000017);
		}
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(8));
		g.drawOval(10, 10, 140, 140);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		Map<String, Object> seal = new LinkedHashMap<String, Object>();
		seal.put("sealNo", "SEAL" + String.format("%08d", ++seq));
		seal.put("identNo", cert.get("identNo"));
		seal.put("userName", cert.get("userName"));
		seal.put("image", Base64.getEncoder().encodeToString(png.toByteArray()));
		return JSON.writeValueAsString(seal);
	}

	private String caSeal(Call call) throws IOException {
		if (call.files.size() != 1) {
			throw new Fail(OpsResponseCode._1000021);
		}
		Upload file = call.files.get(0);
		if (!file.name.toLowerCase().endsWith(".pdf")) {
			throw new Fail(OpsResponseCode._1000022);
		}
		List<?> users = list(call.get("userInfos"));
		if (users.isEmpty()) {
			throw new Fail(OpsResponseCode._110030);
		}
		List<Map<String, Object>> signers = new ArrayList<Map<String, Object>>();
		StringBuilder sealedBy = new StringBuilder("\n%sealed-by");
		for (Object user : users) {
			Map<String, Object> cert = certs.get(String.valueOf(((Map<?, ?>) user).get("identNo")));
			if (cert == null) {
				throw new Fail(OpsResponseCode._1000017);
			}
			Map<String, Object> signer = new LinkedHashMap<String, Object>();
			signer.put("identNo", cert.get("identNo"));
			signer.put("certNo", cert.get("certNo"));
			signers.add(signer);
			sealedBy.append(' ').append(cert.get("certNo"));
		}
		ByteArrayOutputStream sealed = new ByteArrayOutputStream();
		sealed.write(file.bytes);
		sealed.write(sealedBy.append('\n').toString().getBytes(StandardCharsets.UTF_8));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("fileName", file.name);
		result.put("md5", DigestUtils.md5Hex(file.bytes));
		result.put("signers", signers);
		result.put("sealedFile", Base64.getEncoder().encodeToString(sealed.toByteArray()));
		return JSON.writeValueAsString(result);
	}

	// ---------------------------------------------------------------- OSS

	private synchronized void oss(HttpExchange ex) throws IOException {
		// Real OSS rejects a request whose Authorization signature does not match, but this stub
		// reads no auth header. It also takes the key from the path alone and ignores the Host, so
		// every bucket name shares one store.
		String key = ex.getRequestURI().getPath().substring(1);
		Map<String, String> query = new LinkedHashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		byte[] body = IOUtils.toByteArray(ex.getRequestBody());
		String method = ex.getRequestMethod();
		String uploadId = query.get("uploadId");
		TreeMap<Integer, byte[]> parts = uploadId == null ? null : uploads.get(uploadId);
		if (uploadId != null && parts == null) {
			// Real OSS answers an unknown uploadId with 404 and an XML error body naming
			// NoSuchUpload; here the 404 comes with no body.
			send(ex, 404, "application/xml", new byte[0]);
		} else if ("PUT".equals(method)) {
			if (parts != null) {
				parts.put(Integer.valueOf(query.get("partNumber")), body);
			} else {
				objects.put(key, body);
			}
			ex.getResponseHeaders().set("ETag", etag(body));
			send(ex, 200, "application/xml", new byte[0]);
		} else if ("POST".equals(method) && query.containsKey("uploads")) {
			uploadId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			uploads.put(uploadId, new TreeMap<Integer, byte[]>());
			xml(ex, "<InitiateMultipartUploadResult><Bucket>" + BUCKET + "</Bucket><Key>" + escape(key)
					+ "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
		} else if ("GET".equals(method) && parts != null) {
			// Real ListParts honours max-parts and part-number-marker and may set IsTruncated;
			// this stub ignores both and always lists every stored part in one page.
			StringBuilder list = new StringBuilder("<ListPartsResult><Bucket>" + BUCKET + "</Bucket><Key>")
					.append(escape(key)).append("</Key><UploadId>").append(uploadId)
					.append("</UploadId><PartNumberMarker>0</PartNumberMarker><NextPartNumberMarker>")
					.append(parts.isEmpty() ? 0 : parts.lastKey())
					.append("</NextPartNumberMarker><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
			String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000'Z'").format(new Date());
			for (Map.Entry<Integer, byte[]> part : parts.entrySet()) {
				list.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><LastModified>").append(now)
						.append("</LastModified><ETag>").append(escape(etag(part.getValue()))).append("</ETag><Size>")
						.append(part.getValue().length).append("</Size></Part>");
			}
			xml(ex, list.append("</ListPartsResult>").toString());
		} else if ("POST".equals(method) && parts != null) {
			// Real CompleteMultipartUpload joins only the parts named in the request's XML body,
			// checking their ETags. This stub ignores that body and joins every part it holds in
			// part-number order.
			ByteArrayOutputStream joined = new ByteArrayOutputStream();
			for (byte[] part : parts.values()) {
				joined.write(part);
			}
			objects.put(key, joined.toByteArray());
			uploads.remove(uploadId);
			// For a multipart object real OSS gives an ETag that is not the MD5 of the content;
			// this one is that MD5.
			xml(ex, "<CompleteMultipartUploadResult><Location>http://" + BUCKET + ".oss.aliyuncs.com/" + escape(key)
					+ "</Location><Bucket>" + BUCKET + "</Bucket><Key>" + escape(key) + "</Key><ETag>"
					+ escape(etag(joined.toByteArray())) + "</ETag></CompleteMultipartUploadResult>");
		} else if ("DELETE".equals(method) && parts != null) {
			uploads.remove(uploadId);
			send(ex, 204, "application/xml", new byte[0]);
		} else {
			// A plain GET or DELETE of an object, which real OSS serves, lands here and gets 405.
			send(ex, 405, "application/xml", new byte[0]);
		}
	}

	private static String etag(byte[] body) {
		return "\"" + DigestUtils.md5Hex(body).toUpperCase() + "\"";
	}

	private static void xml(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
