/*
 * Fetches a URL with Apache HttpClient, as either a form-encoded POST or a plain GET, and reads
 * the whole response body into memory. Both request methods return a map with the raw bytes under
 * "bytes", their count as a Long under "length", and a content type sniffed from the leading bytes
 * under "fileType". The map stays empty when the response has no entity. The caller owns the
 * client, and each method closes only the response it opened. Transport, encoding or read failures
 * are logged and rethrown as OpsException with code _100094.
 */
package com.talrebex.ops.utils;

import com.talrebex.ops.dto.OpsResponseCode;
import com.talrebex.ops.exception.OpsException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtilsCommon {

	private static final Log logger = LogFactory.getLog(HttpUtilsCommon.class);
	
	/** 
     * POST请求获取输入流 
     * @param httpclient 
     * @param url 
     * @param paramsMap  
     * @param reqEncode 
     * @return 
     */  
	public static Map<String, Object> post(CloseableHttpClient httpclient, String url, Map<String, String> paramsMap, String reqEncode) {
		Map<String, Object> resMap = new HashMap<String, Object>();
		HttpPost httppost = new HttpPost(url);
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // A null paramsMap sends an empty form body instead of failing.
        if(paramsMap != null) {
        	for(String key : paramsMap.keySet()) {
                formparams.add(new BasicNameValuePair(key, paramsMap.get(key)));
        	}
        }
        UrlEncodedFormEntity uefEntity;
        try {
            // A null reqEncode falls back to UTF-8, and an unknown charset name raises
            // UnsupportedEncodingException here, before any request is sent.
            uefEntity = new UrlEncodedFormEntity(formparams, reqEncode==null?"UTF-8":reqEncode);
            httppost.setEntity(uefEntity);
            logger.debug("executing request " + httppost.getURI());
            CloseableHttpResponse response = httpclient.execute(httppost);
            try {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // The whole body is buffered in memory, and fileType may be null when the
                    // leading bytes match no known signature.
                    byte[] bytes = EntityUtils.toByteArray(entity);
                    String fileType = handleUrlFileSuffixType(bytes);
                    resMap.put("fileType", fileType);
                	resMap.put("bytes", bytes);
                	// length is stored as a boxed Long, so callers reading it must cast to Long,
                	// not Integer.
                	resMap.put("length", (long) bytes.length);
                }
            }  finally {
                // Closing in finally releases the response even when reading the body throws.
                response.close();
            }
            return resMap;
        } catch (ClientProtocolException e) {
			logger.error("ClientProtocolException: " + e.getMessage());
			throw new OpsException(OpsResponseCode._100094.getCode(), e);
		} catch (UnsupportedEncodingException e) {
			logger.error("UnsupportedEncodingException: " + e.getMessage());
			throw new OpsException(OpsResponseCode._100094.getCode(), e);
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
			throw new OpsException(OpsResponseCode._100094.getCode(), e);
		}
	}
	
	/** 
     * GET请求获取输入流 
     * @param httpclient 
     * @param url 
     * @return 
     */  
	public static Map<String, Object> get(CloseableHttpClient httpclient, String url) {
    	try {
    		Map<String, Object> resMap = new HashMap<String, Object>();
            HttpGet httpget = new HttpGet(url);
            logger.debug("executing request " + httpget.getURI());
            CloseableHttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = null;
            try {
                entity = response.getEntity();
                if (entity != null) {
					byte[] bytes = EntityUtils.toByteArray(entity);
                	resMap.put("bytes", bytes);
                	String fileType = handleUrlFileSuffixType(bytes);
                    resMap.put("fileType", fileType);
                	resMap.put("length", (long) bytes.length);
                }
            } catch (Exception e) {
    			logger.error("ClientProtocolException: " + e.getMessage());
    			throw new OpsException(OpsResponseCode._100094.getCode(), e);
            } finally {
            	// Consuming drains any unread content before the response is closed; the null
            	// check covers responses without a body.
            	if (entity != null) {
            		EntityUtils.consume(entity);
            	}
                response.close();
            }
            return resMap;
        } catch (ClientProtocolException e) {
			logger.error("ClientProtocolException: " + e.getMessage());
			throw new OpsException(OpsResponseCode._100094.getCode(), e);
		} catch (ParseException e) {
			logger.error("ParseException: " + e.getMessage());
			throw new OpsException(OpsResponseCode._100094.getCode(), e);
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
			throw new OpsException(OpsResponseCode._100094.getCode(), e);
		}
    }
    
    /**
     * Relies on the JDK's magic-number sniffing, which needs a stream that supports mark and
     * reset, hence the BufferedInputStream wrapper; it returns a MIME type such as image/png, or
     * null when nothing matches.
     */
    public static String handleUrlFileSuffixType(byte[] bytes) throws IOException {
    	BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(bytes));
    	return HttpURLConnection.guessContentTypeFromStream(bis);
	}
}
