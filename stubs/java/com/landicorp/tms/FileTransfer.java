// Stand-in for the Landi TMS library's file transfer to the reader: the file's bytes are written to
// the reader's Bluetooth socket.
package com.landicorp.tms;

import android.bluetooth.BluetoothSocket;

import com.landicorp.liu.comm.api.DownloadCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileTransfer {
	private static final String TAG = "FileTransfer";

	private final BluetoothSocket socket;

	public FileTransfer(BluetoothSocket bluetoothSocket, String path) {
		socket = bluetoothSocket;
	}

	/**
	 * 返回 0 成功；-3 不是文件，-4 读文件失败，-5 发送失败
	 */
	public int download(String path, DownloadCallback callback) {
		File file = new File(path);
		if (!file.isFile())
			return -3;
		byte[] data;
		try {
			data = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return -4;
		}
		try {
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
		} catch (IOException e) {
			return -5;
		}
		Logger.info(TAG, "sent " + file.getName() + ", " + data.length + " bytes");
		return 0;
	}

	public void close() {
	}
}
