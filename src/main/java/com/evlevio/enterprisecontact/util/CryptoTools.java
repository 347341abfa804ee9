package com.evlevio.enterprisecontact.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings kept on the phone (the cached login reply, the offline login
 * token). The same text always gives the same cipher text, so two encryptions can be compared.
 * Cipher text is written as hex digits.
 */
public class CryptoTools {
	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final String KEY_SEED = "enterprisecontact.local.store";

	private final SecretKeySpec key;

	public CryptoTools() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes("UTF-8"));
			key = new SecretKeySpec(digest, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 加密 */
	public String getEncString(String str) {
		if (str == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 解密; text that is not cipher text of this class throws IllegalArgumentException */
	public String getDecString(String str) {
		if (str == null) {
			return null;
		}
		if (str.length() % 2 != 0) {
			throw new IllegalArgumentException("not cipher text");
		}
		byte[] in = new byte[str.length() / 2];
		for (int i = 0; i < in.length; i++) {
			int hi = Character.digit(str.charAt(2 * i), 16);
			int lo = Character.digit(str.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not cipher text");
			}
			in[i] = (byte) ((hi << 4) | lo);
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(in), "UTF-8");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
