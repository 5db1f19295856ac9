/*
 * Builds request signatures by concatenating a secret key, the REQ_TIME constant followed by the
 * request time, and parameter keys with their values into one string, then hashing it with MD5
 * into lowercase hex. The two methods differ only in how they flatten parameter values. Pairs are
 * appended in the map's iteration order, so signer and verifier must iterate in the same order to
 * get equal digests.
 */
package com.talrebex.ops.utils;

import com.talrebex.ops.constants.OpsConstants;
import com.talrebex.ops.dto.OpsParames;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

public abstract class SignUtils {

	/**
	 * 签名
	 * @param secretKey
	 * @param reqTime
	 * @param paramMap
	 * @return
	 */ 
	public static String generateSign(String secretKey, String reqTime, Map<String, String> paramMap) {
		// A null secretKey makes the StringBuilder constructor throw NullPointerException.
		StringBuilder builder = new StringBuilder(secretKey);
		builder.append(OpsConstants.REQ_TIME).append(reqTime);
		if(paramMap != null) {
			for(Map.Entry<String, String> kv : paramMap.entrySet()) {
				// Null and empty values are skipped, so {a:"", b:"2"} contributes only "b2".
				if(StringUtils.isNotEmpty(kv.getValue())) {
					builder.append(kv.getKey()).append(kv.getValue());
				}
			}
		}
		return DigestUtils.md5Hex(builder.toString());
	}
	
	/**
	 * 签名
	 * @param secretKey
	 * @param reqTime
	 * @param ops
	 * @return
	 */
	public static String generateSign4OpsParames(String secretKey, String reqTime, OpsParames ops) {
		StringBuilder builder = new StringBuilder(secretKey);
		builder.append(OpsConstants.REQ_TIME).append(reqTime);
		for(Map.Entry<String, Object> kv : ops.entrySet()) {
			Object o = kv.getValue();
    		if(o == null) {
    		} else if(o instanceof String || o instanceof Integer || o instanceof Long) {
    			String s = o.toString().trim();
    			if(s.length() > 0) {
    				builder.append(kv.getKey());
        			builder.append(s);
    			}
    		} else if(o instanceof Date) {
    			builder.append(kv.getKey());
    			builder.append(DateUtils.formatDate("yyyy-MM-dd HH:mm:ss", (Date)o));
    		} else if(o instanceof Map) {
    			// Nested maps append their own keys and values without the outer key, and empty
    			// values are not filtered here.
    			@SuppressWarnings("unchecked")
    			Map<String, String> os = (Map<String, String>)o;
    			for(Map.Entry<String, String> entry : os.entrySet()) {
    				builder.append(entry.getKey());
        			builder.append(entry.getValue());
    			}
    		} else if(o instanceof List) {
    			// Each list element repeats the outer key, so ids=[a,b] appends "idsaidsb"; values
    			// of any other type are left out of the signature.
    			@SuppressWarnings("unchecked")
    			List<String> os = (List<String>)o;
    			for(int i=0; i<os.size(); i++) {
    				builder.append(kv.getKey());
            		builder.append(os.get(i));
    			}
    		}
		}
		return DigestUtils.md5Hex(builder.toString());
	}
}
