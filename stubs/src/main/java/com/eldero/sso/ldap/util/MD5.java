/*
 * Stand-in for the maker's SSO cipher helper, which can't be had: only the members that the
 * expansion and the JIS stand-in call, written from their callers. Not the maker's code.
 */
package com.eldero.sso.ldap.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible cipher keyed by the enckey: AES-128 with MD5(enckey) as the key, Base64 on the wire.
 * encrypt/decrypt carry single-byte (ISO-8859-1) text; encryptMB/decryptMB carry any text as UTF-8.
 * A null text passes through as null.
 */
public class MD5 {

	public String encrypt(String text, String key) {
		return encode(text, key, StandardCharsets.ISO_8859_1);
	}

	public String decrypt(String text, String key) {
		return decode(text, key, StandardCharsets.ISO_8859_1);
	}

	public String encryptMB(String text, String key) {
		return encode(text, key, StandardCharsets.UTF_8);
	}

	public String decryptMB(String text, String key) {
		return decode(text, key, StandardCharsets.UTF_8);
	}

	private String encode(String text, String key, Charset charset) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(charset)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("encrypt failed", e);
		}
	}

	private String decode(String text, String key, Charset charset) {
		if (text == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)), charset);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("decrypt failed", e);
		}
	}

	private Cipher cipher(int mode, String key) throws GeneralSecurityException {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(md5, "AES"));
		return cipher;
	}
}
