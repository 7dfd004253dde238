/*
 * Hashes the UTF-8 bytes of a string with SHA-1 or MD5 and returns lowercase hex, both going
 * through one digest helper.
 */
package com.belrenia.core.model.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Resums en hexadecimal en minuscules
 */
public class Hash
{
	public static String sha1(String text) throws Exception
	{
		return digest("SHA-1", text);
	}

	public static String md5(String text) throws Exception
	{
		return digest("MD5", text);
	}

	private static String digest(String algorithm, String text) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		// "%02x" keeps leading zeros and prints negative bytes unsigned, so -1 becomes "ff": 40
		// characters for SHA-1, 32 for MD5.
		for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
