/*
 * Renders an OpsResponseCode as JSON through OpsResponse.create; data is left null, which Jackson
 * by default writes as "data":null.
 */
package com.talrebex.ops.utils;

import com.talrebex.ops.dto.OpsResponse;
import com.talrebex.ops.dto.OpsResponseCode;

/**
 * HTTP状态对应的响应内容
 */
public class HttpStatusUtils {

	/**
	 * 响应代码对应的JSON响应体 {"code":..,"msg":..}
	 * @param opsResponseCode
	 * @return
	 */
	public static String getHttpStatus(OpsResponseCode opsResponseCode) {
		return JsonUtils.beanToJSON(OpsResponse.create(opsResponseCode));
	}
}
