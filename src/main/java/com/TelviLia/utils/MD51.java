package com.TelviLia.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests for the app: MD5 and SHA-256 as lowercase hex, and the keyed request signature
 * (HMAC-SHA256, lowercase hex) that httpgetdataserver puts in its JSON posts. The request carries
 * the key number (0-9) as the last digit of its random field; the server holds the same keys.
 */
public class MD51 {

	/** The signature keys of this project's backend, selected by key number. */
	private static final String[] E_KEYS = {
		"TelviLia-sign-key-0",
		"TelviLia-sign-key-1",
		"TelviLia-sign-key-2",
		"TelviLia-sign-key-3",
		"TelviLia-sign-key-4",
		"TelviLia-sign-key-5",
		"TelviLia-sign-key-6",
		"TelviLia-sign-key-7",
		"TelviLia-sign-key-8",
		"TelviLia-sign-key-9",
	};

	public static String getMD5(String str) {
		return digest("MD5", str);
	}

	public static String SHA_256(String str) {
		return digest("SHA-256", str);
	}

	public static String getEKeys(int keyid) {
		return E_KEYS[keyid];
	}

	public static String getSignature(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		return toHex(mac.doFinal(data.getBytes("UTF-8")));
	}

	private static String digest(String algorithm, String str) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			return toHex(md.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
