package com.eldero.jis.expansion.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 单点登录签名工具类
 */
public class SSoUtil {

	/**
	 * MD5 of the UTF-8 bytes, as lowercase hex.
	 */
	public static String encodeMd5(String text) {
		// Fixed to UTF-8, so the hash does not depend on the platform charset.
		return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
	}
}
