/*
 * Computes a MAC or an encryption of the first srcDataLen bytes through SafePinEditText and copies
 * the resulting characters into the caller's byte array.
 */
package com.quasavo.hxcb.common;

import com.quasavo.pinkb.SafePinEditText;

public class HXCBPinPad {
	private static final String TAG = "HXCBPinPad";
	/**
	 * Each char is narrowed to its low 8 bits. macData must be at least as long as the returned
	 * string, and that length is also the return value; encrypt() copies the same way.
	 */
	public static int calMac(byte[] srcData, int srcDataLen, String key, String div, byte[] macData) {
		String macString = SafePinEditText.mac_x_9_19(key, div, srcData, srcDataLen);
		for(int n = 0 ; n < macString.length() ; n++) {
			macData[n] = (byte)macString.charAt(n);
		}
		return macString.length();
	}
	
	public static int encrypt(byte[] srcData, int srcDataLen, String key, String div, byte[] encryptData) {
		String encryptString = SafePinEditText.encrypt(key, div, srcData, srcDataLen);
		for(int n = 0 ; n<encryptString.length() ;n++){
			encryptData[n] = (byte)encryptString.charAt(n);
		}
		
		
		return encryptString.length();
	}
}
