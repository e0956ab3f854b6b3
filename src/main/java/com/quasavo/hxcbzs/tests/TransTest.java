/*
 * Prepares the native library before tests run. setUp points HXCardReader at the test application
 * context, initialises transactions, turns logging on, starts an emptied log file and opens a
 * preferences file under the app's external files directory.
 */
package com.quasavo.hxcbzs.tests;

import android.content.Context;
import android.os.Environment;
import android.test.ActivityTestCase;
import android.util.Log;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCardReader;

import java.io.File;

public class TransTest extends ActivityTestCase {
    private static final String TAG = "TransTest";
    HXCBCommonJNI commonJNI;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        Context ctxTest = getInstrumentation().getContext();
        HXCardReader.mContext = ctxTest.getApplicationContext();
        commonJNI = HXCBCommonJNI.share();

        commonJNI.transInit(ctxTest);
        commonJNI.logTurnedOn(true);

        // 初始化日志文件
        String logFilePath = getExternalStoragePath() + "output.log";
        Log.d(TAG, "logFilePath = " + logFilePath);
        // logClear runs after logInit, so each run starts with an empty output.log at the external
        // storage root.
        commonJNI.logInit(logFilePath);
        commonJNI.logClear();

        // 初始化偏好
        File fileSDCard = ctxTest.getExternalFilesDir(null);
        File fileLocalMEData = new File(fileSDCard, "prefs.data");
        commonJNI.prefsInit(fileLocalMEData.getAbsolutePath());
    }

    public String getExternalStoragePath() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        String path = sdcardDir.getPath();
        // Adds a trailing slash so that appended file names form a valid path: "/sdcard" becomes
        // "/sdcard/", and the log then goes to "/sdcard/output.log".
        if (!path.endsWith("/")) {
            path += "/";
        }
        return path;
    }

}
