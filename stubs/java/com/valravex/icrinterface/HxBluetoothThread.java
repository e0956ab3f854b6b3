// Stand-in for the iCR Bluetooth card reader (reader type 0). There is no Bluetooth link: the reader
// "connects" at start() and stays connected while the phone's Bluetooth adapter is on; it reads and
// writes the card in the reader through CardFile and prints to the PrinterFile. Every call answers
// synchronously on the caller's thread.
package com.valravex.icrinterface;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HxBluetoothThread implements BluetoothInterface {
	private final BluetoothAdapter mAdapter;
	private BluetoothLeListener mBluetoothLeListener;
	private volatile boolean mIsConnected = false;
	// 已上电的卡片
	private CardFile card;

	public HxBluetoothThread(Context context, BluetoothAdapter bluetoothAdapter) {
		mAdapter = bluetoothAdapter;
	}

	private void setConnected(boolean connected) {
		mIsConnected = connected;
		if (mBluetoothLeListener != null)
			mBluetoothLeListener.onConnectionStateChange(connected ? BluetoothThread.STATE_CONNECTED : BluetoothThread.STATE_DISCONNECTED);
	}

	@Override
	public void setBluetoothListener(BluetoothLeListener listener) {
		mBluetoothLeListener = listener;
	}

	@Override
	public void reconnect() {
		setConnected(true);
	}

	@Override
	public void cancel() {
	}

	@Override
	public void start() {
		setConnected(true);
	}

	@Override
	public void exitThread() {
		card = null;
		setConnected(false);
	}

	@Override
	public void pauseThread() {
		setConnected(false);
	}

	@Override
	public void resumeThread() {
		setConnected(true);
	}

	/**
	 * 把 getAuduInBytes() 的前 getInLength() 个字节发给已上电的卡片，应答拆成数据和状态字
	 */
	@Override
	public int pbocApdu(ApduExchangeData data) {
		if (!deviceIsConnecting())
			return 9;
		if (card == null) {
			data.setErrorString("卡片未上电");
			return 2;
		}
		byte[] out = card.exchange(Arrays.copyOf(data.getAuduInBytes(), data.getInLength()));
		data.setStatus(new byte[] { out[out.length - 2], out[out.length - 1] });
		data.setOutLength(out.length - 2);
		data.setAuduOutBytes(out.length > 2 ? Arrays.copyOf(out, out.length - 2) : null);
		return 0;
	}

	@Override
	public String getBlueMac() {
		return "88:1B:99:00:00:01";
	}

	@Override
	public void buzzer() {
	}

	@Override
	public boolean deviceIsConnecting() {
		return mIsConnected && mAdapter.isEnabled();
	}

	@Override
	public boolean deviceIsWorking() {
		return false;
	}

	@Override
	public String getBatteryLeve() {
		return "75";
	}

	@Override
	public String deviceSerialNumber() {
		return "HXICR00000001";
	}

	@Override
	public String deviceVersion() {
		return "iCR 1.0";
	}

	@Override
	public int deviceTest(int componentsMask) throws Exception {
		return 0;
	}

	@Override
	public int swipeCard(MagCardData cartInfo, int Timeout) {
		if (!deviceIsConnecting())
			return 9;
		CardFile swiped = CardFile.read();
		String track2 = swiped == null ? null : swiped.getTrack2();
		if (track2 == null) {
			cartInfo.setErrorString(swiped == null ? "未刷卡" : "磁条卡数据错误");
			return 2;
		}
		cartInfo.setCardNoString(track2.substring(0, track2.indexOf('=')));
		cartInfo.setTrack2String(track2);
		cartInfo.setTrack3String(swiped.getTrack3());
		return 0;
	}

	/**
	 * 卡片上电，选择应用 A000000333，读 SFI 1 的记录 1
	 */
	@Override
	public int readIcCard(IcCardData cartInfo, int Timeout) {
		ApduExchangeData apdu = new ApduExchangeData();
		int ret = pbocReset(apdu, Timeout);
		if (ret != 0) {
			cartInfo.setErrorString(apdu.getErrorString());
			return ret;
		}
		byte[] out = card.exchange(CardFile.bytes("00A4040005A000000333"));
		if (out[out.length - 2] != (byte) 0x90) {
			cartInfo.setErrorString("应用不支持");
			return 2;
		}
		out = card.exchange(CardFile.bytes("00B2010C00"));
		if (out[out.length - 2] != (byte) 0x90) {
			cartInfo.setErrorString("读记录失败");
			return 2;
		}
		int len = out.length - 2;
		byte[] value;
		if ((value = BluetoothThread.getTlvTagValue(out, len, 0x5A)) != null)
			cartInfo.setCardNoString(digits(value));
		if ((value = BluetoothThread.getTlvTagValue(out, len, 0x5F34)) != null)
			cartInfo.setPanSequenceNoString(digits(value));
		if ((value = BluetoothThread.getTlvTagValue(out, len, 0x5F20)) != null)
			cartInfo.setHolderNameString(new String(value, Charset.forName("GBK")).trim());
		if ((value = BluetoothThread.getTlvTagValue(out, len, 0x9F61)) != null)
			cartInfo.setHolderIdString(new String(value).trim());
		if ((value = BluetoothThread.getTlvTagValue(out, len, 0x5F24)) != null)
			cartInfo.setExpireDateString(digits(value));
		if ((value = BluetoothThread.getTlvTagValue(out, len, 0x57)) != null)
			cartInfo.setTrack2String(digits(value));
		return 0;
	}

	// 压缩 BCD 转为数字串（小写，二磁道分隔符为 d），去掉 F 填充
	private static String digits(byte[] value) {
		String str = CardFile.hex(value, 0, value.length).toLowerCase();
		int pos = str.indexOf('f');
		return pos >= 0 ? str.substring(0, pos) : str;
	}

	/**
	 * 卡片上电：重新读取卡文件，没有卡文件即未插卡
	 */
	@Override
	public int pbocReset(ApduExchangeData data, int Timeout) {
		if (!deviceIsConnecting())
			return 9;
		card = CardFile.read();
		if (card == null) {
			data.setErrorString("未插卡");
			return 2;
		}
		data.setResetDataBytes(CardFile.bytes(CardFile.ATR));
		return 0;
	}

	/**
	 * 与 LandiBlueThread.waitEvent 相同的数据：1 + 二磁道(37) + 三磁道(104)，不足处为 0xFF；
	 * 或 2（接触卡）/4（非接卡）+ ATR
	 */
	@Override
	public byte[] waitEvent(int eventMask, int timeout) throws Exception {
		int kind = eventMask & 7;
		if (kind == 0)
			throw new Exception("不支持的事件");
		CardFile inserted = CardFile.read();
		if (inserted == null)
			throw new Exception("未插卡");
		byte[] out;
		if (kind == 1) {
			if (inserted.getTrack2() == null)
				throw new Exception("磁条卡数据错误");
			byte[] track2 = inserted.getTrack2().getBytes();
			byte[] track3 = inserted.getTrack3().getBytes();
			out = new byte[142];
			Arrays.fill(out, (byte) 0xFF);
			out[0] = 1;
			System.arraycopy(track2, 0, out, 1, Math.min(track2.length, 37));
			System.arraycopy(track3, 0, out, 38, Math.min(track3.length, 104));
			return out;
		}
		card = inserted;
		byte[] atr = CardFile.bytes(CardFile.ATR);
		out = new byte[1 + atr.length];
		out[0] = (byte) (kind == 4 ? 4 : 2);
		System.arraycopy(atr, 0, out, 1, atr.length);
		return out;
	}

	@Override
	public int Pinpad_MultiPrint(JSONObject page1, JSONObject page2, JSONObject page3, JSONObject page4) {
		if (!deviceIsConnecting())
			return 2;
		List<String> lines = new ArrayList<String>();
		try {
			for (JSONObject page : new JSONObject[] { page1, page2, page3, page4 }) {
				if (page != null) {
					lines.add(page.getString("title"));
					lines.add(page.getString("text"));
				}
			}
		} catch (JSONException e) {
			return -13;
		}
		try {
			PrinterFile.print(lines);
		} catch (IOException e) {
			return -10;
		}
		return 0;
	}

	/**
	 * 蓝牙透传：send 为一帧（STX 长度 数据 ETX LRC），帧内数据作为 APDU 发给已上电的卡片，
	 * 卡片应答按同样格式成帧写入 recv。返回帧长度，帧错误或卡片未上电时返回 -1
	 */
	public int sendReceive(byte[] send, int sendLen, byte[] recv, int timeout) {
		byte[] apdu = new byte[2048];
		BluetoothComplex.resetBuffer();
		BluetoothComplex.putInputData(send, sendLen);
		int len = BluetoothComplex.getReceivedData(apdu);
		BluetoothComplex.resetBuffer();
		if (len == 0 || card == null || !deviceIsConnecting())
			return -1;
		byte[] answer = card.exchange(Arrays.copyOf(apdu, len));
		int n = answer.length;
		int offset = n > 255 ? 4 : 2;
		recv[0] = 0x02;
		if (offset == 4) {
			recv[1] = 0x00;
			recv[2] = (byte) (n >> 8);
			recv[3] = (byte) n;
		} else {
			recv[1] = (byte) n;
		}
		byte lrc = 0x03;
		for (int i = 0; i < n; i++) {
			recv[offset + i] = answer[i];
			lrc ^= answer[i];
		}
		recv[offset + n] = 0x03;
		recv[offset + n + 1] = lrc;
		return offset + n + 2;
	}
}
