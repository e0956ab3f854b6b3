package com.quasavo.hxcbzs.main;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keys of the saved preferences, the pin pad models and the text form of transaction objects.
 */
public class CBGlobal {

	/**
	 * These strings are the stored preference keys; renaming one leaves what was saved under the
	 * old name unread.
	 */
	public static final String PREF_SESSION_MOBILE = "PREF_SESSION_MOBILE";
	public static final String PREF_SESSION_USERID = "PREF_SESSION_USERID";
	public static final String PREF_SESSION_EXPIRES = "PREF_SESSION_EXPIRES";
	public static final String PREF_LATEST_VERSION = "PREF_LATEST_VERSION";
	public static final String PREF_LATEST_VERSION_REMINDER = "PREF_LATEST_VERSION_REMINDER";
	public static final String PREF_TEST_SERVERADDRESS = "PREF_TEST_SERVERADDRESS";
	public static final String PREF_TEST_RETCODES = "PREF_TEST_RETCODES";
	public static final String PREF_GHGAS_RECOVER_TRAN = "PREF_GHGAS_RECOVER_TRAN";
	public static final String PREF_ZST_RECOVER_TRAN = "PREF_ZST_RECOVER_TRAN";

	/**
	 * The models transPinpadMode() answers, numbered like the reader types of BluetoothThread.
	 */
	public static final int PINPAD_MODEL_ICR = 0;
	public static final int PINPAD_MODEL_LIANDI = 1;

	public static boolean isAppDemo = false;

	/**
	 * The object serialized and written as Base64, so it can travel in intent extras and be saved
	 * as bytes; null when it cannot be serialized.
	 */
	public static String objectToString(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			// NO_WRAP keeps the text on one line; StringToOjbect decodes with the same flag and
			// must keep doing so.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The reverse of objectToString; null for null, empty or unreadable text.
	 */
	public static Object StringToOjbect(String str) {
		// Every failure below, from bad Base64 to an unknown class, also ends in null, so callers
		// cannot tell empty text from unreadable text.
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			return null;
		}
	}
}
