/*
 * Builds paths on external storage and gives the current time in whole seconds.
 */
package com.quasavo.hxcbzs.main;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class CBUtil {

	public static String documentFilePath() {

		File path = Environment.getExternalStorageDirectory();
		String filePath = path.getPath();
		// Guarantees a trailing slash, so callers can append a file name directly.
		if (!filePath.endsWith("/")) {
			filePath += "/";
		}
		return filePath;
	}

    public static String libraryFilePath(Context ctx, String filePath) {

        File path = ctx.getExternalFilesDir(null);
        File file = new File(path, filePath);
        return file.getAbsolutePath();
    }

	public static double getCurrentTime() {

		// Integer division drops the milliseconds before widening, so 12999 ms gives 12.0.
		return System.currentTimeMillis() / 1000L;
	}
}
