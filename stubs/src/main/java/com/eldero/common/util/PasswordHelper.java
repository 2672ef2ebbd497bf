/*
 * Stand-in for the maker's shared helper library, which can't be had: only the member that the
 * expansion calls, written from its caller. Not the maker's code.
 */
package com.eldero.common.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Encodes a password one way before the host application stores it.
 */
public class PasswordHelper {

	/**
	 * @return lowercase hex SHA-256 of the UTF-8 password; null stays null
	 */
	public static String encodePwd(String password) {
		return password == null ? null : DigestUtils.sha256Hex(password.getBytes(StandardCharsets.UTF_8));
	}
}
