package com.talrebex.ops.enums;

/**
 * 保全数据的加密算法，value 随请求头 encryptionAlgorithm 发送
 */
public enum EncryptionAlgorithm {
	PLAINT_TEXT("PLAINT_TEXT"), // 明文
	AES("AES"); // AES加密

	private String value;

	private EncryptionAlgorithm(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
