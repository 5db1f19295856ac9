/*
 * Builds signed HTTP POST requests for the ops API and runs them. The main createHttpPost gathers
 * request fields into a key-sorted TreeMap, adds preserve data as JSON with an MD5 of the
 * plaintext and optional AES encryption, and signs the map with the request time. It then puts
 * text parts and file parts (local files, streams or bytes fetched from a URL) into a multipart
 * body and sets length, key, algorithm and sign headers. Other overloads build a form-encoded
 * request from OpsParames or a bodiless signed request. execute sends a request and turns non-200
 * statuses into response-code strings through OpsResponseHandler.
 */
package com.talrebex.ops.utils;

import com.talrebex.ops.constants.OpsConstants;
import com.talrebex.ops.dto.OpsFile;
import com.talrebex.ops.dto.OpsParames;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsResponseCode;
import com.talrebex.ops.enums.EncryptionAlgorithm;
import com.talrebex.ops.exception.OpsException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
* @ClassName: HttpPostUtils
* @Description: Http相应工具类
*
 */
public class HttpPostUtils{
	
	private static final Log logger = LogFactory.getLog(HttpPostUtils.class);
	/**
	* @Title: createHttpPost
	* @Description: 构建http请求,通过multipart/form-data方式提交,进行相应的加密加签
	* @param apiAddress 对应存证的接口地址
	* @param apiHost 接口
	* @param accessKey 访问秘钥ID
	* @param secret 访问秘钥密钥
	* @param algorithm 加密算法
	* @param opsRequest 对应的请求参数
	* @return HttpPost 
	*/
	public static HttpPost createHttpPost(String apiAddress,String apiHost,String accessKey,String secret,EncryptionAlgorithm algorithm,OpsRequest opsRequest,HttpClient httpClient){
		// apiHost and apiAddress are joined with no separator, so any slash between them must
		// already be in one of the two.
		HttpPost httpPost = new HttpPost(apiHost+apiAddress);

		//将相应的实现类属性转换为字符串
		Map<String, String> paramMap = new TreeMap<String, String>();
		// userInfos is sent as JSON for CA and non-CA requests alike, and only when the list is
		// non-empty.
		if(CollectionUtils.isNotEmpty(opsRequest.getUserInfos())){
			String userInfos = JsonUtils.beanToJSON(opsRequest.getUserInfos());
			paramMap.put("userInfos", userInfos);
		}
		// itemKey and clientDataId are sent only for non-CA requests, and only when non-empty.
		if(!opsRequest.isCaInterface()){
			if(StringUtils.isNotEmpty(opsRequest.getItemKey())){
				paramMap.put(OpsConstants.ITEM_KEY, opsRequest.getItemKey());
			}
			if(StringUtils.isNotEmpty(opsRequest.getClientDataId())){
				paramMap.put("clientDataId", opsRequest.getClientDataId());
			}
		}
		
		// Stays 0 when there is no preserve data; it becomes the REQ_LENGTH header.
		int contentLength = 0;//保全参数长度
		// Only null skips this block; an empty map still yields an MD5 and a preserveData field.
		if(opsRequest.getPreserveDataMap()!=null){
			// 进行特殊属性的转化
			Map<String, String> dataMap = transferValue(opsRequest.getPreserveDataMap());
			String content = JsonUtils.beanToJSON(dataMap);
			// 对加密前的信息计算md5,用于信息安全校验
			String md5 = DigestUtils.md5Hex(content);
			// The MD5 is taken from the plaintext JSON before the optional encryption below, so it
			// does not depend on the algorithm.
			paramMap.put(OpsConstants.MD5, md5);
			// 判断相应的算法,进行加密处理
			if(EncryptionAlgorithm.PLAINT_TEXT!=algorithm){
				//进行加密处理
				content = CipherUtils.AESEncryptHex(content, secret);
			}
			paramMap.put("preserveData", content);
			// Measured after encryption, so with AES it is the length of the hex string, not of
			// the JSON.
			contentLength = content.length();
		}
		if(!opsRequest.isCaInterface()){
			// String.valueOf never returns an empty string, so needInvestor and needLender are
			// always sent for non-CA requests, as "true" or "false" for a boolean.
			String isNeedInvestor = String.valueOf(opsRequest.isNeedInvestor());
			if(StringUtils.isNotEmpty(isNeedInvestor)){
				paramMap.put("needInvestor", isNeedInvestor);
			}
			String isNeedLender = String.valueOf(opsRequest.isNeedLender());
			if(StringUtils.isNotEmpty(isNeedLender)){
				paramMap.put("needLender", isNeedLender);
			}
			if(StringUtils.isNotEmpty(opsRequest.getInvestorIdcard())){
				paramMap.put("investorIdcard", opsRequest.getInvestorIdcard());
			}
			if(StringUtils.isNotEmpty(opsRequest.getLenderIdcard())){
				paramMap.put("lenderIdcard", opsRequest.getLenderIdcard());
			}
			if(!CollectionUtils.isEmpty(opsRequest.getCollaboratorIdentNos())){
				String collaboratorIdentNos = JsonUtils.beanToJSON(opsRequest.getCollaboratorIdentNos());
				paramMap.put("collaboratorIdentNos", collaboratorIdentNos);
			}
			if(MapUtils.isNotEmpty(opsRequest.getSignPosition())){
				String signPosition = JsonUtils.beanToJSON(opsRequest.getSignPosition());
				paramMap.put("signPosition", signPosition);
			}
			if(!CollectionUtils.isEmpty(opsRequest.getSignClients())){
				String signClients = JsonUtils.beanToJSON(opsRequest.getSignClients());
				paramMap.put("signClients", signClients);
			}
		}else{
			// In this branch the value is always "true", so CA requests carry this flag in place
			// of the non-CA fields.
			String isCaInterface = String.valueOf(opsRequest.isCaInterface());
			if(StringUtils.isNotEmpty(isCaInterface)){
				paramMap.put(OpsConstants.IS_CA_INTERFACE, isCaInterface);
			}
		}
		
		// recordNo is only sent together with a flowNo; validateFlowNo runs first unless the
		// request is marked as already checked, and it may throw.
		if(StringUtils.isNotEmpty(opsRequest.getFlowNo())){//流程编号
			if(!opsRequest.isValidChecked()){
				validateFlowNo(opsRequest.getFlowNo(),opsRequest.getRecordNo());
			}
			if(StringUtils.isNotEmpty(opsRequest.getRecordNo())){//上一笔留痕序列号编号
				paramMap.put("recordNo", opsRequest.getRecordNo());//上一笔留痕序列号编号
			}
			
			paramMap.put(OpsConstants.FLOW_NO, opsRequest.getFlowNo());
		}
		if(StringUtils.isNotEmpty(opsRequest.getNotifyUrl())){//回调地址
			paramMap.put("notifyUrl", opsRequest.getNotifyUrl());
		}
		if(!CollectionUtils.isEmpty(opsRequest.getCaptureUrls())){//快照地址
			String captureUrls = JsonUtils.beanToJSON(opsRequest.getCaptureUrls());
			paramMap.put("captureUrls", captureUrls);
		}
		if(!CollectionUtils.isEmpty(opsRequest.getUploadInfoList())){
			String uploadList = JsonUtils.beanToJSON(opsRequest.getUploadInfoList());
			paramMap.put("uploadInfoList", uploadList);
		}
		// Text parts are added from the same TreeMap that is signed below, so they appear in key
		// order.
		MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
		multipartEntity.setCharset(Charset.forName("UTF-8"));
		ContentType contentType = ContentType.create("multipart/form-data", Consts.UTF_8);
		addTextBodies(multipartEntity, paramMap, contentType);
		// 按照请求时间产生系统加签
		String requestTime = DateUtils.formatDate(OpsConstants.DATE_FORMAT, new Date());
		String sign = SignUtils.generateSign(secret, requestTime, paramMap);
		long length = 0;
		// Files are attached only when a client is given; the overload without one sends no files
		// and leaves the attachment length at 0. With a client, getFiles() must not be null or the
		// loop throws NullPointerException.
		if(httpClient!=null){
			List<OpsFile> opsFiles = opsRequest.getFiles();
			for (OpsFile opsFile : opsFiles) {
				if(httpClient!=null){
					// A positive length means the URL content was added, so addFile is skipped; -1
					// aborts with _100094; 0 (no URL, unknown method or no result) and other
					// negatives fall through to addFile.
					long tempLength = handleUrlAboutFile(opsFile, httpClient, multipartEntity);
					if(tempLength>0){
						length += tempLength;
						continue;
					}else if(tempLength == -1){
						logger.error("url请求附件时长度为-1");
						throw new OpsException(OpsResponseCode._100094.getCode(),"url请求附件时长度为-1");
					}
				}
				length += addFile(multipartEntity, opsFile);
			}
		}
		// Only lengths from local files and URL fetches count, since stream files add 0. The
		// comparison is strict, so a total equal to FILE_UPLOAD_SIZE_LIMIT passes.
		if(OpsConstants.FILE_UPLOAD_SIZE_LIMIT<length){//请求附件总长度
			throw new OpsException(OpsResponseCode._1000053);
		}
        // 存放请求头
        httpPost.setHeader(OpsConstants.REQ_TIME, requestTime);
        // REQ_LENGTH is the preserve-data string length and REQ_LENGTH_ATTACH the summed
        // attachment length, e.g. 0 and 0 for a request with neither.
        httpPost.setHeader(OpsConstants.REQ_LENGTH,contentLength+"");
        httpPost.setHeader(OpsConstants.REQ_LENGTH_ATTACH, length+"");
        httpPost.setHeader(OpsConstants.ACCESS_KEY, accessKey);
        // algorithm must be non-null here, or getValue throws NullPointerException after the body
        // has been prepared.
        httpPost.setHeader(OpsConstants.ENCRYPTION_ALGORITHM, algorithm.getValue());
        httpPost.setHeader(OpsConstants.OPS_SDK_VERSION_KEY, OpsConstants.OPS_SDK_VERSION_NO);
        httpPost.setHeader(OpsConstants.SIGN, sign);
		httpPost.setEntity(multipartEntity.build());
		return httpPost;
	}
	
	/**
	* @Title: validateFlowNo
	* @Description: 校验流程编号格式规则1
	* @param flowNo 流程编号
	* @param recordNo 记录编号
	* @return void 
	 */
	public static void validateFlowNo(String flowNo,String recordNo){
		// Checks the trimmed flowNo. If it ends in "1", its last two characters are parsed.
		// "F0001" gives 1 and passes without recordNo. "F0011" gives 11 and needs recordNo,
		// otherwise _1000061 is thrown. "Fx1" does not parse and raises _1000060, as does a lone "1".
		// An empty flowNo is not checked.
		if(StringUtils.isNotEmpty(flowNo)){
			flowNo = flowNo.trim();
			if(flowNo.endsWith("1")){//以1结尾
				try {
					String incStr = flowNo.substring(flowNo.length()-2);//获取尾数字
					int inc = Integer.parseInt(incStr);
					if(inc==1) return;
				} catch (Exception e) {
					throw new OpsException(OpsResponseCode._1000060);
				}
			}
			// Reached when flowNo does not end in 1, e.g. "F0002", or ends in 1 with a value other
			// than 1; either case needs a non-empty recordNo.
			if(StringUtils.isNotEmpty(recordNo)) return;
			throw new OpsException(OpsResponseCode._1000061);
		}
	}
	
	/**
	* @Title: addTextBodies 
	* @Description: 将要提交的字符串信息添加到httpclient中 
	* @param @param multipartEntity httpclient对象
	* @param @param textParamMap 存放键值对的字符串
	* @param @param contentType 数据类型
	* @return void 
	*/
	private static void addTextBodies(MultipartEntityBuilder multipartEntity,Map<String, String> textParamMap,ContentType contentType){
		// A null map adds nothing; entries with null or empty values are skipped, so such fields
		// are absent from the body.
		if(textParamMap != null){
			Iterator<Map.Entry<String, String>> it = textParamMap.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> kv = it.next();
				if(StringUtils.isNotEmpty(kv.getValue())){
					multipartEntity.addTextBody(kv.getKey(), kv.getValue(), contentType);
				}
				
			}
		}
	}
	
	public static HttpPost createHttpPost(String apiAddress,String apiHost,String accessKey,String secret,EncryptionAlgorithm algorithm,OpsRequest opsRequest){
		// Passes no client, so no files are attached and no URL attachments are fetched.
		return createHttpPost(apiAddress,apiHost,accessKey,secret,algorithm,opsRequest,null);
	}
	
	public static HttpPost createHttpPost(String apiAddress,String apiHost,String accessKey,String secret,EncryptionAlgorithm algorithm,OpsParames ops) {
		HttpPost httpPost = new HttpPost(apiHost+apiAddress);
		// 按照请求时间产生系统加签
		String requestTime = DateUtils.formatDate(OpsConstants.DATE_FORMAT, new Date());
		// The signature is built from the whole OpsParames object, not from the form fields below.
		String sign = SignUtils.generateSign4OpsParames(secret, requestTime, ops);
		
		EntityBuilder entityBuilder = EntityBuilder.create();
		ContentType contentType = ContentType.create("application/x-www-form-urlencoded", Consts.UTF_8);
		entityBuilder.setContentType(contentType);
		entityBuilder.setContentEncoding("UTF-8");
		int contentLength = 0;
		// With null ops the body has no parameters and REQ_LENGTH stays 0.
		if(ops != null){
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// The JSON, encrypted or not, is used only for REQ_LENGTH; the fields below go into
			// the body as plain form values.
			String content = JsonUtils.beanToJSON(ops);
			if(EncryptionAlgorithm.PLAINT_TEXT!=algorithm){
				//进行加密处理
				content = CipherUtils.AESEncryptHex(content, secret);
			}
			contentLength = content.length();
			Iterator<Map.Entry<String, Object>> it = ops.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, Object> kv = it.next();
				Object o = kv.getValue();
				if(o != null){
					// String, Integer and Long become text; Dates use yyyy-MM-dd HH:mm:ss; a Map's
					// entries become top-level fields and its own key is dropped; a List repeats
					// its key once per element, so tags=[a,b] sends tags=a&tags=b; values of any
					// other type, such as Boolean, are left out.
					if(o instanceof String || o instanceof Integer || o instanceof Long){
						parameters.add(new BasicNameValuePair(kv.getKey(),String.valueOf(o)));
					} else if(o instanceof Date){
						parameters.add(new BasicNameValuePair(kv.getKey(),DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", (Date)o)));
					} else if(o instanceof Map){
						// The casts are unchecked: map keys, map values and list elements must be
						// Strings, or a ClassCastException is thrown where they are used.
						Map<String,String> os = (Map<String,String>)o;
						if(os!=null){
							for (Map.Entry<String, String> entry : os.entrySet()) {
								parameters.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
							}
						}
					} else if(o instanceof List){
						List<String> os = (List<String>)o;
						for(int i=0;i<os.size();i++){
							parameters.add(new BasicNameValuePair(kv.getKey(),os.get(i)));
						}
					}
				}
			}
			entityBuilder.setParameters(parameters);
		}
        // 存放请求头
        httpPost.setHeader(OpsConstants.REQ_TIME, requestTime);
        httpPost.setHeader(OpsConstants.REQ_LENGTH,contentLength+"");
        httpPost.setHeader(OpsConstants.ACCESS_KEY, accessKey);
        httpPost.setHeader(OpsConstants.ENCRYPTION_ALGORITHM, algorithm.getValue());
        httpPost.setHeader(OpsConstants.OPS_SDK_VERSION_KEY, OpsConstants.OPS_SDK_VERSION_NO);
        httpPost.setHeader(OpsConstants.SIGN, sign);
		httpPost.setEntity(entityBuilder.build());
		return httpPost;
	}
	/**
	* @Title: addFile 
	* @Description: 将请求附件添加到httpclient提交对象中
 	* @param @param multipartEntity  httpclient提交对象
	* @param @param opsFile 附件信息
	* @return long 返回附件的长度
	*/
	private static long addFile(MultipartEntityBuilder multipartEntity,OpsFile opsFile){
		ContentBody fileBody = null;
		long length = 0l;
		File file = null;
		// getFile takes precedence over getFileFullPath; a stream is used only when neither is
		// set.
		if(opsFile.getFile()!=null){
			file = opsFile.getFile();
		}else if(opsFile.getFileFullPath()!=null){
			file = new File(opsFile.getFileFullPath());
		}
		if(file!=null){
			// File.length() gives 0 for a missing file, so such a file adds nothing to the size
			// total.
			length += file.length();
			//文件名称有中文，ContentType.create设置Consts.UTF_8
			String fileName = file.getName();//文件名
			// Text after the last dot; with no dot lastIndexOf is -1, so the whole name becomes
			// the suffix, e.g. "README" gives "README".
			String suffix = fileName.substring(fileName.lastIndexOf(".")+1);//文件扩展名
			// The part name comes from opsFile.getFileName() with the suffix taken from the actual
			// file, e.g. name "contract" and file "x.pdf" give "contract.pdf".
			String encodedFileName = getFixedFileName(opsFile.getFileName(), suffix);
			if(opsFile.getEncryptionAlgorithm()!=null){
				// The algorithm marker is appended after URL encoding, giving "contract.pdf_"
				// followed by the ENCRYPTION_ALGORITHM constant and the file's algorithm value.
				encodedFileName = encodedFileName+"_"+OpsConstants.ENCRYPTION_ALGORITHM+opsFile.getEncryptionAlgorithm();
			}
			fileBody = new FileBody(file,ContentType.create("application/octet-stream", Consts.UTF_8),encodedFileName);
		}else  if(opsFile.getInputStream()!=null){
			String urlFileSuffix = opsFile.getUrlFileSuffix();
			String encodedFileName = getFixedFileName(opsFile.getFileName(),urlFileSuffix);
			
			if(opsFile.getEncryptionAlgorithm()!=null){
				encodedFileName = encodedFileName+"_"+OpsConstants.ENCRYPTION_ALGORITHM+opsFile.getEncryptionAlgorithm();
			}
			// Stream parts take their suffix from getUrlFileSuffix and add nothing to the returned
			// length.
			fileBody = new InputStreamBody(opsFile.getInputStream(),encodedFileName);
		}
		// Each part gets a random UUID as its field name, so several files never collide.
		multipartEntity.addPart(UUID.randomUUID().toString(), fileBody);
		return length;
	}

	/**
	* @Title: getFixedFileName 
	* @Description: 生成带扩展名并经过URL编码的文件名称
	* @param @param fileName 文件名称
	* @param @param suffix 文件扩展名
	* @return String  
	*/
	public static String getFixedFileName(String fileName, String suffix) {
		// fileName must not be null. With suffix "pdf": "c.pdf" stays "c.pdf", "c" becomes
		// "c.pdf", and "a.b.txt" keeps its name before the last dot, giving "a.b.pdf". A leading
		// dot counts as no dot, so ".env" gives ".env.pdf". The result is URL-encoded, so spaces
		// become '+'.
		try {
			int index = fileName.indexOf(".");//判断文件名称中是否带有.
			if(index>0){
				// The check needs no dot before the suffix: "a.xpdf" with suffix "pdf" is kept
				// unchanged.
				if(fileName.endsWith(suffix)) return URLEncoder.encode(fileName,"UTF-8");//判断文件名称的扩展名是否相同
				fileName = fileName.substring(0, fileName.lastIndexOf("."));//去掉原文件后缀
				return URLEncoder.encode(fileName+"."+suffix, "UTF-8");//返回加上.suffix
			}else{
				return URLEncoder.encode(fileName+"."+suffix, "UTF-8");//添加上.suffix
			}
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(),e);
			// UTF-8 is a charset every Java platform supports, so this null return is not reached
			// in practice.
			return null;
		}
	}
	
	/**
	* @Title: createHttpPost
	* @Description: 创建不带有参数的httpPost请求提交对象
	* @param apiAddress 对应存证的接口地址
	* @param apiHost 接口
	* @param accessKey 访问秘钥ID
	* @param secret 访问秘钥密钥
	* @return HttpPost 
	*/
	public static HttpPost createHttpPost(String apiAddress,String apiHost,String accessKey,String secret) {
		// The sign is made over a null parameter map, REQ_LENGTH is "0", and no algorithm header
		// or entity is set.
		HttpPost httpPost = new HttpPost(apiHost+apiAddress);
		String requestTime = DateUtils.formatDate(OpsConstants.DATE_FORMAT, new Date());
		String sign = SignUtils.generateSign(secret, requestTime, null);
        // 存放请求头
        httpPost.setHeader(OpsConstants.REQ_TIME, requestTime);
        httpPost.setHeader(OpsConstants.REQ_LENGTH,0+"");
        httpPost.setHeader(OpsConstants.ACCESS_KEY, accessKey);
        httpPost.setHeader(OpsConstants.OPS_SDK_VERSION_KEY, OpsConstants.OPS_SDK_VERSION_NO);
        httpPost.setHeader(OpsConstants.SIGN, sign);
		return httpPost;
	}
	
	/** 
	* @Title: execute 
	* @Description: 请求响应并进行信息的构建
	* @param httpClient 提交的HttpClient
	* @param httpPost 提交的httpPost
	* @throws IOException  
	* @return String  
	*/ 
	public  static String execute(HttpClient httpClient,HttpPost httpPost) throws IOException { 
		// Non-200 statuses come back as response-code strings from the handler rather than as
		// exceptions; I/O failures still throw IOException.
		return httpClient.execute(httpPost, new OpsResponseHandler());
	}
	
	  /**
     * @ClassName: OpsResponseHandler  
     * @Description:  httprequest响应对象处理类 
     */
    private static final class OpsResponseHandler implements ResponseHandler<String>{  
    	
		/** 返回相应响应对象
		 **/
		@Override 
		public String handleResponse(final HttpResponse response)throws IOException {
			int statusCode = response.getStatusLine().getStatusCode();//获取相应状态
		    String responseBody = null;
			// A 200 with no entity returns null.
			if (statusCode == 200) {//请求正常返回
				HttpEntity entity = response.getEntity();
		        if (entity != null) {
		        	responseBody = EntityUtils.toString(entity,"UTF-8");//获取相应中json部分信息
		        	// Consuming releases the connection once the body has been read into a string.
		        	EntityUtils.consume(entity);//释放相应实体
		        }
		        return responseBody;
			} else if(statusCode==404){//请求地址不存在
				return HttpStatusUtils.getHttpStatus(OpsResponseCode._100001);
			} else if(statusCode>=400 && statusCode <=424){//客户端请求错误
				return HttpStatusUtils.getHttpStatus(OpsResponseCode._100006);
			} else if(statusCode>=500 && statusCode<=507){//服务器错误
				return HttpStatusUtils.getHttpStatus(OpsResponseCode._100002);
			}
			return HttpStatusUtils.getHttpStatus(OpsResponseCode._100005);
		}
    }
    
    
    /** 
     * @Title: handleUrlAboutFile 
     * @Description:url文件进行处理 
     * @param @param opsFile
     * @param @param httpClient
     * @param @param multipartEntity
     * @return long 文件长度  
    */
    private static long handleUrlAboutFile (OpsFile opsFile,HttpClient httpClient,MultipartEntityBuilder multipartEntity) {
		String url = opsFile.getUrl();
		// A blank URL returns 0 so the caller attaches the file through addFile instead.
		if(StringUtils.isBlank(url)){
			return 0l;
		}
		String urlMethod = opsFile.getUrlMethod();//获取访问方式
		//根据访问方式去获取url文件
		Map<String, Object> map=null;
		// Only the exact strings "GET" and "POST" fetch anything; other methods leave map null and
		// the result 0. The client must be a CloseableHttpClient or the cast throws.
		if("GET".equals(urlMethod)){
			//get获取url文件
			map = HttpUtilsCommon.get((CloseableHttpClient) httpClient, url);
		}else if("POST".equals(urlMethod)){
			//post获取url文件
			map = HttpUtilsCommon.post((CloseableHttpClient) httpClient, url,opsFile.getUrlParams(),"UTF-8");
		}
		try{
			String urlFileSuffixType = null;
			if(null!=map)
			urlFileSuffixType = (String) map.get("fileType");
			// A user-set suffix overrides the fetched fileType; if both are missing the name ends
			// in ".null".
			if(StringUtils.isNotBlank(opsFile.getUrlFileSuffix()))//用户设置存证证据格式
				urlFileSuffixType = opsFile.getUrlFileSuffix();
			if(null!=map && null!=map.get("bytes")){
				// Both the field name and the file name are fresh random UUIDs, so only the suffix
				// carries information.
				multipartEntity.addPart(UUID.randomUUID().toString(),new ByteArrayBody((byte[]) map.get("bytes"),UUID.randomUUID().toString()+"."+urlFileSuffixType));
			}
		}catch (IllegalStateException e) {
			throw new OpsException(OpsResponseCode._100094);
		}
		if(null!=map){
			// A returned map must hold a Long under "length"; a missing value throws
			// NullPointerException on unboxing, and this length decides whether the caller also
			// runs addFile.
			return (Long) map.get("length");
		}else{
			return 0l;
		}
	}
    /** 
     * @Title: transferValue 
     * @Description: 转化为string
     * @param @param preserveDataMap
     * @param @return  
     * @return Map<String,String>  
    */
    private static Map<String, String> transferValue(Map<String, Object> preserveDataMap){
		// Null values are dropped; Dates become yyyy-MM-dd HH:mm:ss, Maps and Lists become JSON,
		// and anything else uses String.valueOf, so 12.5 becomes "12.5". A null or empty input
		// gives an empty map.
		Map<String,String> dataMap = new HashMap<String,String>();
		if(null!=preserveDataMap && preserveDataMap.size()>0){
			Iterator<Map.Entry<String, Object>> it = preserveDataMap.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, Object> kv = it.next();
				Object o = kv.getValue();
				if(o != null){
					if(o instanceof Date){
						dataMap.put(kv.getKey(),DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", (Date)o));
					} else if(o instanceof Map || o instanceof List){
						dataMap.put(kv.getKey(),JsonUtils.beanToJSON(kv.getValue()));
					}else{
						dataMap.put(kv.getKey(),String.valueOf(kv.getValue()));
					}
				}
			}
		}
		return dataMap;
	}
    
   
    public static HttpResponse executeDownload(HttpClient httpClient,HttpPost httpPost) throws IOException { 
    	// Returns the raw response with no status mapping; the caller must read and release the
    	// entity.
    	return httpClient.execute(httpPost);
    }
}
