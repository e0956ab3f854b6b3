// Stand-in for the cryptography of the native PIN library libSamSafePinKey (SafePinKeyLib):
// DES / 3DES in CBC mode, the ANSI X9.19 retail MAC and the ANSI X9.8 format 0 PIN block, done
// with javax.crypto. Hex strings in (either case) and out (upper case).
package com.quasavo.stub;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PinCrypto {

	private static int sDebugFlag = 0;

	public static void setDebugFlag(int debugFlag) {
		sDebugFlag = debugFlag;
	}

	/**
	 * CBC encryption (bDecrypt 0) or decryption (otherwise) of strData under strKey (hex, 8, 16 or
	 * 24 bytes: DES, 2-key or 3-key 3DES). The data is zero-padded to whole 8-byte blocks; the IV
	 * is the first 8 bytes of pIV, zero-padded (null gives zeros). Null on bad input.
	 */
	public static String encrypt(String strData, String strKey, byte[] pIV, int bDecrypt) {
		byte[] data = hexToBytes(strData);
		byte[] key = tripleKey(hexToBytes(strKey));
		if (data == null || key == null) {
			return null;
		}
		byte[] iv = block(pIV, pIV == null ? 0 : pIV.length);
		return bytesToHex(cbc(key, iv, zeroPad(data, false), bDecrypt != 0));
	}

	/**
	 * ANSI X9.19 MAC of strDataA (hex, zero-padded to whole blocks, at least one) under strKey (hex,
	 * 16 bytes: left and right key). Single DES CBC under the left key from the IV (the first
	 * iIVLen bytes of pIV, zero-padded), then the last block is decrypted with the right key and
	 * encrypted with the left key. Returns 16 hex chars, or null on bad input.
	 */
	public static String macX919(String strDataA, String strKey, byte[] pIV, int iIVLen) {
		byte[] data = hexToBytes(strDataA);
		byte[] key = hexToBytes(strKey);
		if (data == null || key == null || key.length != 16) {
			return null;
		}
		byte[] left = tripleKey(copy(key, 0, 8));
		byte[] right = tripleKey(copy(key, 8, 8));
		byte[] iv = block(pIV, pIV == null ? 0 : Math.min(iIVLen, pIV.length));

		byte[] chain = cbc(left, iv, zeroPad(data, true), false);
		byte[] mac = copy(chain, chain.length - 8, 8);
		mac = ecb(right, mac, true);
		mac = ecb(left, mac, false);
		return bytesToHex(mac);
	}

	/**
	 * ANSI X9.8 format 0 PIN block of strPin (4 to 12 digits) and strPan, XORed with strIV (hex, 8
	 * bytes) when one is given, then encrypted under strDecryptKey (hex, 8, 16 or 24 bytes).
	 * Returns 16 hex chars, or null on bad input.
	 */
	public static String calPinBlock(String strPan, String strPin, String strDecryptKey, String strIV) {
		byte[] key = tripleKey(hexToBytes(strDecryptKey));
		byte[] iv = ivOf(strIV);
		byte[] pinField = pinField(strPin);
		byte[] panField = panField(strPan);
		if (key == null || iv == null || pinField == null || panField == null) {
			return null;
		}
		byte[] clear = xor(pinField, panField);
		return bytesToHex(ecb(key, xor(clear, iv), false));
	}

	/**
	 * The inverse of calPinBlock: the PIN inside pinBlock (hex), or null when the block is not a
	 * format 0 block for that PAN under that key and IV.
	 */
	public static String pinFromBlock(String pinBlock, String strPan, String strDecryptKey, String strIV) {
		byte[] block = hexToBytes(pinBlock);
		byte[] key = tripleKey(hexToBytes(strDecryptKey));
		byte[] iv = ivOf(strIV);
		byte[] panField = panField(strPan);
		if (block == null || block.length != 8 || key == null || iv == null || panField == null) {
			return null;
		}
		String field = bytesToHex(xor(xor(ecb(key, block, true), iv), panField));
		int len = Character.digit(field.charAt(1), 16);
		if (field.charAt(0) != '0' || len < 4 || len > 12) {
			return null;
		}
		String pin = field.substring(2, 2 + len);
		String fill = field.substring(2 + len);
		if (!pin.matches("[0-9]+") || !fill.matches("F*")) {
			return null;
		}
		return pin;
	}

	/**
	 * PIN field: 0, the length, the PIN, F up to 16 nibbles.
	 */
	private static byte[] pinField(String pin) {
		if (pin == null || pin.length() < 4 || pin.length() > 12 || !pin.matches("[0-9]+")) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append('0').append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
		while (sb.length() < 16) {
			sb.append('F');
		}
		return hexToBytes(sb.toString());
	}

	/**
	 * PAN field: 0000 and the 12 rightmost digits of the PAN without its check digit, zero-filled
	 * on the left for a short PAN.
	 */
	private static byte[] panField(String pan) {
		if (pan == null || pan.length() < 2 || !pan.matches("[0-9]+")) {
			return null;
		}
		String digits = pan.substring(0, pan.length() - 1);
		if (digits.length() > 12) {
			digits = digits.substring(digits.length() - 12);
		}
		StringBuilder sb = new StringBuilder("0000");
		for (int i = digits.length(); i < 12; i++) {
			sb.append('0');
		}
		sb.append(digits);
		return hexToBytes(sb.toString());
	}

	/**
	 * Empty or null IV is zeros; otherwise it has to be 8 bytes of hex.
	 */
	private static byte[] ivOf(String strIV) {
		if (strIV == null || strIV.length() == 0) {
			return new byte[8];
		}
		byte[] iv = hexToBytes(strIV);
		return (iv != null && iv.length == 8) ? iv : null;
	}

	/**
	 * A DESede key for an 8 (K1K1K1), 16 (K1K2K1) or 24 byte key; null for any other length.
	 */
	private static byte[] tripleKey(byte[] key) {
		if (key == null) {
			return null;
		}
		byte[] k = new byte[24];
		if (key.length == 8) {
			System.arraycopy(key, 0, k, 0, 8);
			System.arraycopy(key, 0, k, 8, 8);
			System.arraycopy(key, 0, k, 16, 8);
		} else if (key.length == 16) {
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
		} else if (key.length == 24) {
			System.arraycopy(key, 0, k, 0, 24);
		} else {
			return null;
		}
		return k;
	}

	private static byte[] cbc(byte[] key, byte[] iv, byte[] data, boolean decrypt) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE,
					new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] ecb(byte[] key, byte[] data, boolean decrypt) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE,
					new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Zero-pads to whole 8-byte blocks; with atLeastOne, empty data gives one zero block.
	 */
	private static byte[] zeroPad(byte[] data, boolean atLeastOne) {
		int len = (data.length + 7) / 8 * 8;
		if (len == 0 && atLeastOne) {
			len = 8;
		}
		byte[] out = new byte[len];
		System.arraycopy(data, 0, out, 0, data.length);
		return out;
	}

	/**
	 * The first len bytes of src (at most 8) in an 8-byte block, zero-padded.
	 */
	private static byte[] block(byte[] src, int len) {
		byte[] out = new byte[8];
		if (src != null) {
			System.arraycopy(src, 0, out, 0, Math.max(0, Math.min(Math.min(len, src.length), 8)));
		}
		return out;
	}

	private static byte[] copy(byte[] src, int from, int len) {
		byte[] out = new byte[len];
		System.arraycopy(src, from, out, 0, len);
		return out;
	}

	private static byte[] xor(byte[] a, byte[] b) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}

	/**
	 * Null for null, odd length or a non-hex character.
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			return null;
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
