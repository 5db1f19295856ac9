/*
 * Maps numeric codes to storage positions: get turns 2 into BAIDUYUN and every other code into
 * ALIYUN.
 */
package com.talrebex.ops.enums;

/**
 * 存证 位置 为了实现对于最终存证保存位置的控制
 *
 */
public enum OpsStorePosition {
	ALIYUN(1), // 默认使用阿里云
	BAIDUYUN(2); //百度

	private Integer value;

	private OpsStorePosition(Integer typeValue) {
		this.value = typeValue;
	}

	public Integer getValue() {
		return value;
	}
	
	/**
	 * A null argument throws NullPointerException when the switch unboxes it.
	 */
	public static OpsStorePosition get(Integer value) {
		switch (value) {
		case 2:
			return BAIDUYUN;

		default:
			return ALIYUN;
		}
	}
}
