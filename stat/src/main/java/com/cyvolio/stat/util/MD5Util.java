package com.cyvolio.stat.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string, as the SMS gateway's verify expects.
 */
public final class MD5Util {

	private MD5Util() {
	}

	/**
	 * The MD5 of the UTF-8 bytes of str as 32 hex digits.
	 */
	public static String mD5Encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
