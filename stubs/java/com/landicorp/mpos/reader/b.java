// Stand-in for the Landi M35/M36 reader SDK's Bluetooth reader (class b, the reader d.s() gives):
// there is no Bluetooth link; while the phone's Bluetooth adapter is on, a search finds one reader
// named "M36-00000001", and opening it succeeds. Callbacks run synchronously on the caller's thread.
package com.landicorp.mpos.reader;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

public class b extends d {

	public void a(Context context) {
	}

	/**
	 * 蓝牙打开时找到一台读卡器；若回调中没有停止搜索，随后报告搜索结束
	 */
	public void a(CommunicationManagerBase.DeviceSearchListener listener, boolean searchQpos, boolean searchBonded, long timeout) {
		searching = true;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled())
			listener.discoverOneDevice(new DeviceInfo("M36-00000001", "00:0D:18:A0:00:01"));
		if (searching) {
			searching = false;
			listener.discoverComplete();
		}
	}

	public void a(DeviceInfo deviceInfo, BasicReaderListeners.OpenDeviceListener listener) {
		connected = true;
		listener.openSucc();
	}

	public void a(CommunicationManagerBase.CommunicationMode mode, DeviceInfo deviceInfo, BasicReaderListeners.OpenDeviceListener listener) {
		a(deviceInfo, listener);
	}

	public void a(BasicReaderListeners.CloseDeviceListener listener) {
		connected = false;
		if (listener != null)
			listener.closeSucc();
	}

	public void a(String path, DownloadCallback callback) {
		throw new UnsupportedOperationException();
	}
}
