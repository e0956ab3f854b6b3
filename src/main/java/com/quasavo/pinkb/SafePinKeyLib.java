/*
 * Declares static native crypto and PIN-block routines backed by the SamSafePinKey library, which
 * the static block loads when the class first initializes.
 */
package com.quasavo.pinkb;

public class SafePinKeyLib {
	public static native void SetDebugFlag(int debugFlag);
	
	public static native String Encrypt(String strData, String strKey, byte[] pIV, int bDecrypt);
	
	public static native String Mac_X9_19(String strDataA, String strKey, byte[] pIV, int iIVLen);
	
	public static native String CalPinBlock(String strPan, String strPin, String strDecryptKey, String strIV);

	static {
		System.loadLibrary("SamSafePinKey");
	}
}
