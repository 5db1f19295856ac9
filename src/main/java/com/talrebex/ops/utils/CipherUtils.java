/*
 * Encrypts text with AES and returns the cipher bytes as lowercase hex.
 */
package com.talrebex.ops.utils;

import com.talrebex.ops.constants.OpsConstants;
import com.talrebex.ops.dto.OpsResponseCode;
import com.talrebex.ops.exception.OpsException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * 加密工具类
 */
public class CipherUtils {

	/**
	 * AES加密(AES/ECB/PKCS5Padding)，密钥为key的MD5摘要，结果为十六进制字符串
	 * @param content 明文
	 * @param key 密钥
	 * @return
	 */
	public static String AESEncryptHex(String content, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// MD5 yields 16 bytes, so the key is AES-128 whatever the length of the key string.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DigestUtils.md5(key), "AES"));
			// PKCS5 pads to whole 16-byte blocks and hex doubles the length: 5 bytes of content
			// become 16 bytes and then 32 characters, while 16 bytes become 32 bytes and 64
			// characters.
			return Hex.encodeHexString(cipher.doFinal(content.getBytes(OpsConstants.CHARSET)));
		} catch (Exception e) {
			// Any failure, including a null content, is rethrown as OpsException with code
			// _110059.
			throw new OpsException(OpsResponseCode._110059, e);
		}
	}
}
