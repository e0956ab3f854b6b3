// Stand-in for the preferences store of the native library libjavaHXCBCommon: one typed value a
// key, kept in the file given to prefsInit so it survives restarts of the app.
package com.quasavo.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Properties;

public class Prefs {

	private File mFile;
	private Properties mValues = new Properties();

	public synchronized int init(String path) {
		mFile = new File(path);
		mValues = new Properties();
		if (mFile.exists()) {
			try (InputStream in = new FileInputStream(mFile)) {
				mValues.load(in);
			} catch (IOException e) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Each value is saved with a type letter, so it is read back only as the type it was written.
	 */
	public synchronized int set(String key, char type, String value) {
		if (key == null) {
			return -1;
		}
		if (value == null) {
			mValues.remove(key);
		} else {
			mValues.setProperty(key, type + value);
		}
		return save();
	}

	public synchronized String get(String key, char type) {
		String value = key == null ? null : mValues.getProperty(key);
		if (value == null || value.length() == 0 || value.charAt(0) != type) {
			return null;
		}
		return value.substring(1);
	}

	public synchronized int remove(String key) {
		mValues.remove(key);
		return save();
	}

	public int setData(String key, byte[] data) {
		return set(key, 'B', data == null ? null : Base64.getEncoder().encodeToString(data));
	}

	public byte[] getData(String key) {
		String value = get(key, 'B');
		return value == null ? null : Base64.getDecoder().decode(value);
	}

	private int save() {
		if (mFile == null) {
			return 0;
		}
		if (mFile.getParentFile() != null) {
			mFile.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(mFile)) {
			mValues.store(out, null);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
