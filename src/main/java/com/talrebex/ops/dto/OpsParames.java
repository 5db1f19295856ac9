/*
 * Sorted map of parameters keyed by string; add rejects null values through Asserts and returns
 * the map for chaining.
 */
package com.talrebex.ops.dto;

import java.util.TreeMap;

import org.apache.http.util.Asserts;

public class OpsParames extends TreeMap<String, Object> {

	private static final long serialVersionUID = 1281121934518172709L;

	public OpsParames add(final String key, final Object value) {
		Asserts.notNull(value, "");
		this.put(key, value);
		return this;
	}

}
