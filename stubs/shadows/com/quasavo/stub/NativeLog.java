// Stand-in for the log of the native library libjavaHXCBCommon: lines appended to the file given
// to logInit while logging is on.
package com.quasavo.stub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NativeLog {

	private static File sFile;
	private static boolean sOn;

	public static synchronized int init(String path) {
		sFile = new File(path);
		return 0;
	}

	public static synchronized int turnedOn(boolean on) {
		sOn = on;
		return 0;
	}

	public static synchronized int clear() {
		return sFile == null ? -1 : append("", false);
	}

	public static synchronized void write(String line) {
		if (sOn && sFile != null) {
			append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line + "\n", true);
		}
	}

	private static int append(String text, boolean append) {
		if (sFile.getAbsoluteFile().getParentFile() != null) {
			sFile.getAbsoluteFile().getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(sFile, append)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	static synchronized void reset() {
		sFile = null;
		sOn = false;
	}
}
