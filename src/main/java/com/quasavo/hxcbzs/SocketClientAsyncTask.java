package com.quasavo.hxcbzs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.SocketClient;
import com.quasavo.hxcbzs.main.CBGlobal;

public class SocketClientAsyncTask extends AsyncTask {
	
	private Context mContext;
	private Handler mHandler;
	
	public SocketClientAsyncTask(Context context, Handler h) {
		super();
		mHandler = h;
		mContext = context;
	}
	
	public static final String TAG = "SocketClient";
	public void cancelTask() {
		cancel(true);
	}
	@Override
	protected Object doInBackground(Object... params) {
		// Each run opens a fresh client and closes it, so no socket outlives the task.
		SocketClient client = new SocketClient();
		// The server address kept by 修改服务器地址 (CBSettingsServerAddressVC), written host:port
		// such as 127.0.0.1:8181, or a host alone at port 81, replaces the fixed one when it is set.
		String[] address = HXCBCommonJNI.share().prefsGetString(CBGlobal.PREF_TEST_SERVERADDRESS, "203.0.113.10:81").split(":");
		int ret = client.connect(address[0], address.length > 1 ? Integer.parseInt(address[1]) : 81, 1000);
		Log.d(TAG, "socket connect ret = "+ret);
		ret = client.close();
		Log.d(TAG, "socket close ret = "+ret);
		
		Message msg = new Message();
		msg.what = 1;
		// Message what=1 is sent whatever connect and close returned. The return codes are only
		// logged.
		mHandler.sendMessage(msg);
		return null;
	}
	
}
