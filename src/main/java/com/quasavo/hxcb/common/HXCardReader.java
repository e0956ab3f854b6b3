/*
 * Drives a Bluetooth card reader through one static BluetoothThread that every instance shares. On
 * its first call, connect() starts that thread and registers a listener that rebroadcasts each
 * connection-status change as a local "ICRConnect" intent. It then polls until the device connects
 * or the timeout passes, and mContext must be set before that first call. waitEvent() stores the
 * card type, card data or error message in this instance's public fields. printTitle() sends a
 * title and text to the reader's print call as JSON.
 */
package com.quasavo.hxcb.common;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.valravex.icrinterface.BluetoothLeListener;
import com.valravex.icrinterface.BluetoothThread;
import com.quasavo.hxcbzs.trans.common.DLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HXCardReader {
    private static final String TAG = "HXCardReader";
    /**
     * connect() and waitEvent() return the literals 0, 1 and 2 rather than these constants.
     */
    public static final int HXCardReaderStatusOK = 0;
    public static final int HXCardReaderStatusDisconnected = 1;
    public static final int HXCardReaderStateClosed = 2;
    public static final int HXCardReaderStatePoweredOff = 3;
    public static final int HXCardReaderStateUnsupported = 4;
    public static final int HXCardReaderStateUnauthorized = 5;
    public static final int HXCardReaderStateTimeout = 6;
    public static final int HXCardReaderStateUnknown = 7;
    /**
     * Filled by waitEvent(). cardError is written only when waitEvent() catches an exception, and
     * a later successful call does not reset it.
     */
    public String cardData;
    public int cardType;
    public String cardError;

    /**
     * Static, so the thread, its started flag and the context are shared by all instances;
     * mContext has to be assigned before connect() builds the thread.
     */
    public static BluetoothThread bluetoothThread;
    private static boolean threadStarted = false;
    public static Context mContext;

    /**
     * Device selector passed to BluetoothThread.SetDevice; it stays 0 unless bindingDevice() maps
     * a type to 1.
     */
    public static int bindingDeviceId = 0;

    /**
     * Sleeps for the given time. An interrupt is printed and swallowed, which leaves the thread's
     * interrupt flag cleared, and the result is always 0.
     */
    private int doSomeWork(int milliseconds) {
	    try {
		    Thread.sleep(milliseconds);
	    } catch (InterruptedException e) {
		    e.printStackTrace();
	    }
	    return 0;
    }

    /**
     * Checks for a connection before each 100 ms sleep and compares the elapsed count with
     * timeOut, in milliseconds, after the sleep. With timeOut 250, checks run at about 0, 100 and
     * 200 ms; after the third sleep, 300 > 250 returns 1. With timeOut 0, one check and one sleep
     * run before returning 1.
     */
    public int connect(int timeOut) {
	    if (!threadStarted) {
		    BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				    .getDefaultAdapter();
		    BluetoothThread.SetDevice(bindingDeviceId);
		    bluetoothThread = new BluetoothThread(mContext, bluetoothAdapter);
		    bluetoothThread.start();
		    bluetoothThread.setBluetoothListener(new BluetoothLeListener() {
			    @Override
			    public void onConnectionStateChange(int status) {
				    DLog.println("ICRConnect = " + status);
				    // Receivers registered with LocalBroadcastManager for action "ICRConnect" get
				    // the raw status under the "status" extra. The listener uses the static
				    // mContext, so that field must still hold a usable context when status changes
				    // arrive.
				    Intent intent = new Intent("ICRConnect");
				    intent.putExtra("status", status);
				    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
						    intent);
			    }
		    });
		    // Static and never reset, so later connect() calls on any instance skip the setup and
		    // only poll.
		    threadStarted = true;
	    }

	    int n = 0;

	    // Poll every 100 ms until the reader connects or the timeout elapses
	    while (true) {
		    if (bluetoothThread.deviceIsConnecting()) {
			    Log.d("Test","deviceNumber=" + bluetoothThread.deviceSerialNumber());
			    return 0;
		    }

		    doSomeWork(100);
		    n++;
		    DLog.d("TimeOut", "n * 100 = " + n + " timeout = " + timeOut);
		    if (n * 100 > timeOut)
			    return 1;
	    }
    }

    public int disconnect() {
        return 0;
    }

    /**
     * Returns "" when the device is not connecting or the thread reports a null serial number, so
     * callers never receive null.
     */
    public String deviceSerialNumber() {
	    String deviceSN = "";

	    if (bluetoothThread.deviceIsConnecting()) {
		    deviceSN = bluetoothThread.deviceSerialNumber();

		    if (deviceSN == null) {
			    deviceSN = "";
		    }
	    }
	    return deviceSN;
    }

	/**
	 * Types 1 and 2 both select device 1; any other type, including 0, selects 0. The value is
	 * applied at once through SetDevice and also stored for connect() to pass again.
	 */
	public static void bindingDevice(int deviceType) {
		bindingDeviceId = 0;
		switch (deviceType) {
			case 1:
				bindingDeviceId = 1;
				break;
			case 2:
				bindingDeviceId = 1;
				break;
			default:
				break;
		}
		BluetoothThread.SetDevice(bindingDeviceId);
	}

	/**
	 * Checks BluetoothThread.getInstance() rather than the bluetoothThread field; 0 means
	 * connecting, 1 otherwise.
	 */
	public static int connectTest() {
		if (BluetoothThread.getInstance().deviceIsConnecting()) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Converts length bytes starting at start into lowercase hex, two digits per byte; start +
	 * length must stay within the buffer.
	 */
	public String bytesToHexString(byte[] buffer, int start, int length) {
		String result = "";

		for (int i = 0; i < length; i++) {
			// & binds tighter than |, so the byte is masked first. OR-ing with 0xFFFFFF00 then
			// always gives eight digits, and substring(6) keeps the last two with any leading
			// zero: 0x0A gives ffffff0a, then "0a", and -1 gives "ff".
			result += Integer.toHexString(0xFFFFFF00 | buffer[i + start] & 0x0FF).substring(
					6);
		}
		return result;
	}

    /**
     * Byte 0 of the event data selects the card type: 1 is magnetic data returned as hex, 2 is raw
     * text, and so is 4 (contactless).
     */
    public int waitEvent(int eventMask, int timeOut)
    {
        int ret = 0;
        byte[] dataByteArray=null;
    	if (!bluetoothThread.deviceIsConnecting()) {
    		ret = 1;
    	}
        try {
            // A null or empty array makes the [0] access below throw, and the catch turns that
            // into ret 2 with cardError set.
            dataByteArray=bluetoothThread.waitEvent(eventMask, timeOut);
            // Type bytes other than 1, 2 and 4 match neither branch, leaving cardType and cardData
            // as the previous call set them.
            if (dataByteArray[0]==1) {
                cardType=1;
                DLog.d("WaitEvent","Mag Data = "+bytesToHexString(dataByteArray,1,dataByteArray.length-1));
                String magData = bytesToHexString(dataByteArray, 1, dataByteArray.length-1);
                // Replaces each byte "ff" with "20"; \G and the pairs before it keep each match on
                // a byte boundary.
                magData=magData.replaceAll("\\G((?:..)*?)ff", "$1" + "20");
                DLog.d("WaitEvent","Mag Data = " + magData);
                // For example, "1fff0a" becomes "1f200a", while "1ffe0a" is unchanged because its
                // ff pair starts at an odd digit.
                cardData = magData;
            } else if (dataByteArray[0]==2 || dataByteArray[0]==4) {
                cardType=dataByteArray[0];
                // Decodes the bytes after the type byte with the platform default charset, and
                // cardType keeps the raw code 2 or 4.
                cardData = new String(dataByteArray, 1, dataByteArray.length-1);

            }
        } catch (Exception e) {
        	cardError = e.getMessage();
            ret = 2;
        }
        return ret;
    }

    /**
     * A null title or content is sent as "", so the JSON always carries both keys plus a textsize
     * of 0. The return value is Pinpad_MultiPrint's result; -13 remains only if building the JSON
     * throws.
     */
    public int printTitle(String title, String content) {
	    DLog.d("printTitle", "title = " + title + " text = " + content);
	    JSONObject jsonObject = new JSONObject();
	    int ret = -13;

	    if (title == null) {
		    title = "";
	    }

	    if (content == null) {
		    content = "";
	    }

	    try {
		    jsonObject.put("title", title);
		    jsonObject.put("text", content);
		    jsonObject.put("textsize", 0);
		    ret  = bluetoothThread.Pinpad_MultiPrint(jsonObject, null, null, null);
		    DLog.d("printTitle", "title = " + title + " text = " + content + " ret = " + ret);
	    } catch (JSONException e) {
		    e.printStackTrace();
	    }
	    return ret;
    }
}
