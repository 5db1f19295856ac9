/*
 * Converts between objects and JSON with one shared, preconfigured ObjectMapper, and turns each
 * IOException into OpsException with code _110035.
 */
package com.talrebex.ops.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrebex.ops.dto.OpsResponseCode;
import com.talrebex.ops.exception.OpsException;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * JSON转换工具类。属性名取自getter，未知属性忽略，transient字段不输出
 */
public class JsonUtils {

	/**
	 * An ObjectMapper is thread-safe once configured, so this one static instance serves all
	 * callers.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(MapperFeature.PROPAGATE_TRANSIENT_MARKER, true);

	/**
	 * 对象转JSON字符串
	 * @param object
	 * @return
	 */
	public static String beanToJSON(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (IOException e) {
			throw new OpsException(OpsResponseCode._110035, e);
		}
	}

	/**
	 * JSON字符串转对象，空字符串返回null
	 * @param json
	 * @param clazz
	 * @return
	 */
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		// isEmpty is also true for null, so both null and "" return null without parsing;
		// whitespace-only text still goes to Jackson.
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new OpsException(OpsResponseCode._110035, e);
		}
	}
}
