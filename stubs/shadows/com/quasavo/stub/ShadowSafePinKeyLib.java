// Stand-in for the native PIN library libSamSafePinKey behind com.quasavo.pinkb.SafePinKeyLib: a
// Robolectric shadow whose static natives do the cryptography in Java (PinCrypto), and whose
// static initializer does not load the library.
package com.quasavo.stub;

import com.quasavo.pinkb.SafePinKeyLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SafePinKeyLib.class)
public class ShadowSafePinKeyLib {

	/**
	 * Empty, so the class initializes on the JVM without needing the native library present.
	 */
	@Implementation
	protected static void __staticInitializer__() {
		// No System.loadLibrary("SamSafePinKey")
	}

	@Implementation
	public static void SetDebugFlag(int debugFlag) {
		PinCrypto.setDebugFlag(debugFlag);
	}

	@Implementation
	public static String Encrypt(String strData, String strKey, byte[] pIV, int bDecrypt) {
		return PinCrypto.encrypt(strData, strKey, pIV, bDecrypt);
	}

	@Implementation
	public static String Mac_X9_19(String strDataA, String strKey, byte[] pIV, int iIVLen) {
		return PinCrypto.macX919(strDataA, strKey, pIV, iIVLen);
	}

	@Implementation
	public static String CalPinBlock(String strPan, String strPin, String strDecryptKey, String strIV) {
		return PinCrypto.calPinBlock(strPan, strPin, strDecryptKey, strIV);
	}
}
