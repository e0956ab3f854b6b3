// Stand-in for the Landi TMS library's file transfer to the reader: there is no Bluetooth link, so
// "sending" reads the file (or each file of a folder) and logs it.
package com.landicorp.tms;

import android.bluetooth.BluetoothSocket;

import com.landicorp.liu.comm.api.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileTransfer {
	private static final String TAG = "FileTransfer";

	public FileTransfer(BluetoothSocket bluetoothSocket, String path) {
	}

	/**
	 * 返回 0 成功；-3 路径不存在，-4 读文件失败
	 */
	public int download(String path, DownloadCallback callback) {
		File file = new File(path);
		if (!file.exists())
			return -3;
		File[] files = file.isDirectory() ? file.listFiles() : new File[] { file };
		try {
			for (File f : files) {
				byte[] data = Files.readAllBytes(f.toPath());
				Logger.info(TAG, "sent " + f.getName() + ", " + data.length + " bytes");
			}
		} catch (IOException e) {
			return -4;
		}
		return 0;
	}

	public void close() {
	}
}
