/*
 * Drives a Bluetooth card reader and PIN pad through the reader library's callback API, turning
 * each asynchronous call into a blocking one. Each operation creates a ThreadController holding a
 * one-count latch and stores it in mLatch so cancel can release it. It then starts the reader call
 * and waits until a success or error callback sets the flag and counts the latch down; results
 * come back through shared fields such as out, ATR and err. The run loop searches for and opens a
 * matching device every two seconds and marks the link usable only after device info arrives. Many
 * operations first check that connected state.
 */
package com.valravex.icrinterface;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosKeyBoardData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosPrintTextLine;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback results land in the fields below and are read by the waiting thread once the latch
 * opens; the latch's countDown/await pairing makes those writes visible to it. Because these
 * fields and mLatch are shared, two operations running at once on different threads would
 * overwrite each other's results, and cancel would only release the most recently started wait.
 */
public class LandiBlueThread extends Thread implements BluetoothInterface {
	private final boolean DEBUG_MODE = false;

	/**
	 * Holds the most recently constructed instance; getInstance returns it, or null if none has
	 * been built yet.
	 */
	private static LandiBlueThread LANDI_OBJECT = null;

	/**
	 * Checked by the run loop once per pass; exitThread sets it so the loop stops after its
	 * current sleep.
	 */
	private volatile boolean mThreadExit = false;
	/**
	 * While true, the run loop closes the device on each pass instead of trying to connect.
	 */
	private volatile boolean mPause = false;
	/**
	 * Device info fetched right after opening; the version and serial strings are built from it.
	 */
	private MPosDeviceInfo Mpos;
	private BluetoothLeListener mBluetoothLeListener;
	/**
	 * Becomes true only after both the open and the device-info read succeed; most operations
	 * return early while it is false.
	 */
	private volatile boolean mIsConnected = false;
	/**
	 * Stops a second device search from starting while a search or open is still pending;
	 * openSucc, openFail and discoverComplete clear it.
	 */
	private volatile boolean openning = false;
	/**
	 * The discovered device record, whose identifier getBlueMac returns.
	 */
	private DeviceInfo deviceinfo;

	private LandiMPos reader;

	/**
	 * Scratch buffer filled by success callbacks (PIN block, MAC, APDU response, waitEvent result)
	 * and copied out by the method that was waiting.
	 */
	private byte[] out;
	private String CardtypeName;
	private String ATR;
	/**
	 * Last error code from a callback, turned into text through errCode2Msg.
	 */
	private int err;
	private String mtrack2;
	private String mtrack3;
	private String batteryLevel;
	/**
	 * Latch of the operation currently waiting; cancel counts it down to wake that waiter early.
	 */
	private CountDownLatch mLatch;
	private String errDes;
	private String CardtypeNum;

	/**
	 * Every instance drives the one shared reader and becomes the shared instance.
	 */
	public LandiBlueThread(Context context) {
		this.reader = LandiMPos.getInstance(context);
		LANDI_OBJECT = this;
	}

	/**
	 * Powers up the contact card in slot 0 and blocks until the reader answers. Returns 1 on
	 * success and 0 after an error callback; the type argument is not used.
	 */
	public int LianDiTestCard(int type) {

		final ThreadController threadController = new ThreadController();
		threadController.latch = new CountDownLatch(1);
		mLatch = threadController.latch;
		reader.powerUpICCard((byte) 0, new BasicReaderListeners.PowerUpICCardListener() {

			@Override
			public void onError(int errorCode, String message) {
				threadController.flag = 1;
				err = errorCode;
				errDes = message;
				threadController.latch.countDown();
			}

			@Override
			public void onPowerUpICCardSucc(String atrString) {
				threadController.flag = 0;
				threadController.latch.countDown();
			}

		});

		// This await has no timeout, so the call blocks until a callback or cancel counts the
		// latch down.
		try {
			threadController.latch.await();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (threadController.flag != 0)
			return 0;
		return 1;


	}

	/**
	 * Powers up slot 0 and copies the answer-to-reset into atr, converting the hex string the
	 * callback delivers; returns the byte count, or 0 on error. For ATR "3B6A00" the array
	 * receives 0x3B, 0x6A, 0x00 and 3 is returned, so the caller's array must be at least that
	 * long.
	 */
	public int LianDiResetCard(int type, byte[] atr) {
		int ret = 0;
		final ThreadController threadController = new ThreadController();
		threadController.latch = new CountDownLatch(1);
		mLatch = threadController.latch;
		reader.powerUpICCard((byte) 0, new BasicReaderListeners.PowerUpICCardListener() {

			@Override
			public void onError(int errorCode, String message) {
				threadController.flag = 1;
				err = errorCode;
				errDes = message;
				threadController.latch.countDown();
			}

			@Override
			public void onPowerUpICCardSucc(String atrString) {
				ATR = atrString;
				threadController.flag = 0;
				threadController.latch.countDown();
			}

		});

		try {
			threadController.latch.await();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		byte[] tmp = null;
		if (threadController.flag == 0) {
			tmp = toByteArray(ATR);
			System.arraycopy(tmp, 0, atr, 0, tmp.length);
			ret = tmp.length;
		}


		return ret;
	}

	/**
	 * Powers down slot 0 without a listener, so it does not wait for the reader and always reports
	 * 0.
	 */
	public int LianDiCloseCard(int type) {
		reader.powerDownICCard((byte) 0, null);
		return 0;
	}

	/**
	 * Sends apduin through pbocApdu and writes the response data followed by its two status bytes
	 * into apduout. With 18 data bytes and status 90 00, the array receives 20 bytes and 20 is
	 * returned; any failure code from pbocApdu yields 0. The type argument only becomes the slot
	 * field of the exchange record.
	 */
	public int LianDiExchangeApdu(int type, int length, byte[] apduin, byte[] apduout) {
		ApduExchangeData apdu = new ApduExchangeData();
		apdu.reset();
		int ret = 0;
		apdu.setSlot(type);
		apdu.setCardType(1);
		apdu.setAuduInBytes(apduin);
		apdu.setInLength(length);
		int retCode = pbocApdu(apdu);
		if (retCode == 0) {
			byte[] apduOUT = apdu.getAuduOutBytes();
			int LenOUT = apdu.getOutLength();
			byte[] StuOUT = apdu.getStatus();
			// A reply that was only a status word leaves the data null with length 0, so just the
			// two status bytes are written, at offset 0.
			if (apduOUT != null) {
				System.arraycopy(apduOUT, 0, apduout, 0, LenOUT);
			}
			System.arraycopy(StuOUT, 0, apduout, LenOUT, 2);
			ret = LenOUT + 2;
		}
		return ret;
	}

	/**
	 * Asks the reader to abort the running trade but, unlike cancel, does not release a blocked
	 * latch.
	 */
	public void Pinpad_Cancel() {
		if (deviceIsConnecting()) {
			reader.cancleTrade();
		}
	}

	/**
	 * Only reports the reader's link state, 1 when connected and 0 otherwise; nothing is sent to
	 * the device.
	 */
	public int Pinpad_Reset(int type) {
		if (reader.isConnected()) {
			return 1;
		} else return 0;
	}


	/**
	 * Writes "hardware,software" version text from the stored device info into version and returns
	 * its byte length. It returns 0 when the connected flag is false, and the four bytes of "null"
	 * when the info or the link is missing.
	 */
	public int Pinpad_GetVersion(byte[] version) {
		int length = 0;
		if (!deviceIsConnecting()) {
			return length;
		} else if ((Mpos != null) && (reader.isConnected())) {
			String hardwareVer = Mpos.hardwareVer;
			String softVer = Mpos.userSoftVer;
			String fm = hardwareVer + "," + softVer;
			byte[] bytes = fm.getBytes();
			length = bytes.length;
			System.arraycopy(bytes, 0, version, 0, bytes.length);
		} else {
			String fm = "null";
			byte[] bytes = fm.getBytes();
			length = bytes.length;
			System.arraycopy(bytes, 0, version, 0, bytes.length);
		}
		return length;
	}

	/**
	 * Loads the first usedlength bytes of masterkey into key index 0 whatever type is passed, and
	 * returns 1 only after the success callback.
	 */
	public int Pinpad_DownloadMasterKey(int type, int length, byte[] masterkey, int usedlength) {
		int ret = 0;
		if (deviceIsConnecting()) {
			byte[] in = new byte[usedlength];
			System.arraycopy(masterkey, 0, in, 0, usedlength);
			byte idx = 0;
			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;
			reader.loadMasterKey(idx, in, new BasicReaderListeners.LoadMasterKeyListener() {

				@Override
				public void onError(int errCode, String msg) {
					threadController.flag = 1;
					Log.e("zbh", "errCode:" + errCode + "msg:" + errCode2Msg(errCode));
					threadController.latch.countDown();
				}

				@Override
				public void onLoadMasterKeySucc() {
					threadController.flag = 0;
					threadController.latch.countDown();
				}


			});


			try {
				threadController.latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The result is 1 only when the success callback ran; a cancel leaves the flag at -1.
			if (threadController.flag == 0)
				ret = 1;

		}
		return ret;
	}

	/**
	 * Follows the master key load pattern but goes through loadPinKey; masterkeyIndex and
	 * workingkeyIndex are not passed on, and index 0 is used.
	 */
	int Pinpad_DownloadWorkingKey(int type, int masterkeyIndex, int workingkeyIndex, byte[] workingkey, int Keylength) {
		int ret = 0;
		if (deviceIsConnecting()) {
			byte[] in = new byte[Keylength];
			System.arraycopy(workingkey, 0, in, 0, Keylength);
			byte idx = 0;
			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;
			reader.loadPinKey(idx, in, new BasicReaderListeners.LoadPinKeyListener() {

				@Override
				public void onError(int errCode, String errDesc) {
					threadController.flag = 1;
					Log.e("zbh", "errCode:" + errCode + "msg:" + errCode2Msg(errCode));
					threadController.latch.countDown();
				}

				@Override
				public void onLoadPinKeySucc() {
					threadController.flag = 0;
					threadController.latch.countDown();

				}


			});


			try {
				threadController.latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.i("zbh", "flag==" + threadController.flag);
			if (threadController.flag == 0)
				ret = 1;
		}
		return ret;
	}

	/**
	 * Loads the first Keylength bytes as the MAC key at index 0; returns 1 on success and 0 when
	 * disconnected or on error.
	 */
	public int Pinpad_DownloadMACKey(int type, int masterkeyIndex, byte[] MacKey, int Keylength) {
		int ret = 0;
		if (deviceIsConnecting()) {
			byte[] in = new byte[Keylength];
			System.arraycopy(MacKey, 0, in, 0, Keylength);
			byte idx = 0;
			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;

			reader.loadMacKey(idx, in, new BasicReaderListeners.LoadMacKeyListener() {

				@Override
				public void onError(int errCode, String msg) {
					threadController.flag = 1;
					threadController.latch.countDown();
				}

				@Override
				public void onLoadMacKeySucc() {
					threadController.flag = 0;
					threadController.latch.countDown();
				}
			});
			try {
				threadController.latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (threadController.flag == 0)
				ret = 1;
		}
		return ret;

	}

	/**
	 * Starts PIN entry on the pad with the card number and a timeout, with no amount shown, then
	 * copies the returned block into pinblock and returns its length. The timeout is narrowed to a
	 * byte, so values above 127 wrap; for example, 200 becomes -56.
	 */
	int Pinpad_InputPinblock(int type, int returnflag, int masterkeyIndex, int workingIndex, String cardno, int cardLength, byte[] pinblock, int time) {
		int ret = 0;
		if (deviceIsConnecting()) {
			InputPinParameter inputPinParameter = new InputPinParameter();
			inputPinParameter.setCardNO(cardno);
			inputPinParameter.setTimeout((byte) time);
			inputPinParameter.setAmount(null);
			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;
			reader.inputPin(inputPinParameter, new BasicReaderListeners.InputPinListener() {
				@Override
				public void onError(int errCode, String msg) {
					threadController.flag = 1;
					threadController.latch.countDown();
					Log.e("zbh", msg);
				}

				@Override
				public void onInputPinSucc(byte[] pin) {
					threadController.flag = 0;
					int len = pin.length;
					out = new byte[len];
					System.arraycopy(pin, 0, out, 0, len);
					threadController.latch.countDown();
				}


			});
			try {
				threadController.latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (threadController.flag == 0) {
				System.arraycopy(out, 0, pinblock, 0, out.length);
				ret = out.length;
			}
		}
		return ret;
	}

	/**
	 * Works like Pinpad_InputPinblock but also sends the amount as a twelve-digit zero-padded
	 * string: 1234 becomes "000000001234".
	 */
	int Pinpad_InputPinblockWithAmount(int type, int returnflag, int masterkeyIndex, int workingIndex, int Amount, String cardno,
									   int cardLength, byte[] pinblock, int time) {
		int ret = 0;
		if (!deviceIsConnecting()) {
			return ret;
		} else {
			InputPinParameter inputPinParameter = new InputPinParameter();
			inputPinParameter.setCardNO(cardno);
			inputPinParameter.setTimeout((byte) time);
			// A negative amount keeps its minus sign inside the twelve characters, for example
			// "-00000001234".
			String str = String.format("%012d", Amount);
			inputPinParameter.setAmount(str);
			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;
			reader.inputPin(inputPinParameter, new BasicReaderListeners.InputPinListener() {

				@Override
				public void onError(int errCode, String errDesc) {
					threadController.flag = 1;
					threadController.latch.countDown();
				}

				@Override
				public void onInputPinSucc(byte[] pin) {
					threadController.flag = 0;
					int len = pin.length;
					out = new byte[len];
					System.arraycopy(pin, 0, out, 0, len);
					threadController.latch.countDown();
				}

			});
			try {
				threadController.latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (threadController.flag != 0)
				ret = 0;
			else {
				System.arraycopy(out, 0, pinblock, 0, out.length);
				ret = out.length;
			}
		}
		return ret;
	}

	/**
	 * Computes a MAC over the first datalenght bytes of calcutatedata and copies the reader's
	 * result into macdata. Returns the MAC length, or 0 on failure or when disconnected.
	 */
	int Pinpad_Mac(int type, int masterkeyIndex, int workingIndex, byte[] calcutatedata, int datalenght, byte[] macdata) {
		int ret = 0;
		if (deviceIsConnecting()) {
			byte[] in = new byte[datalenght];
			System.arraycopy(calcutatedata, 0, in, 0, datalenght);
			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;
			reader.calculateMac(in, new BasicReaderListeners.CalcMacListener() {

				@Override
				public void onError(int errCode, String errDesc) {
					threadController.flag = 1;
					threadController.latch.countDown();

				}

				@Override
				public void onCalcMacSucc(byte[] mac) {
					threadController.flag = 0;
					int len = mac.length;
					out = new byte[len];
					System.arraycopy(mac, 0, out, 0, len);
					threadController.latch.countDown();
				}
			});
			try {
				threadController.latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (threadController.flag == 0) {
				System.arraycopy(out, 0, macdata, 0, out.length);
				ret = out.length;
			}
		}
		return ret;
	}

	/**
	 * Returns pages unchanged without touching the device; Pinpad_printer is the method that
	 * actually prints.
	 */
	int Pinpad_Printer(String Title, String text, int textSize, int pages) {

		return pages;
	}


	public static LandiBlueThread getInstance() {
		return LANDI_OBJECT;
	}

	/**
	 * Reports disconnection to the listener, closes the reader and clears the connected flag. If
	 * not paused, the run loop then finds the reader down on a later pass and searches again.
	 */
	@Override
	public void reconnect() {
		if (mBluetoothLeListener != null)
			mBluetoothLeListener.onConnectionStateChange(BluetoothThread.STATE_DISCONNECTED);
		reader.closeDevice(null);
		mIsConnected = false;
	}

	@Override
	public void buzzer() {

	}

	@Override
	public void setBluetoothListener(BluetoothLeListener bluetoothListener) {
		this.mBluetoothLeListener = bluetoothListener;
	}


	/**
	 * Returns the identifier of the discovered device while linked, otherwise the text "null".
	 */
	@Override
	public String getBlueMac() {
		if ((reader.isConnected()) && (deviceinfo != null)) {
			return deviceinfo.getIdentifier();
		}
		return "null";

	}


	@Override
	public boolean deviceIsConnecting() {
		return mIsConnected;

	}

	/**
	 * Always false, so the return-8 busy checks in the card methods never trigger.
	 */
	@Override
	public boolean deviceIsWorking() {
		return false;
	}

	/**
	 * Aborts the reader's trade when connected, then releases the latest latch so a method blocked
	 * in await returns. That method then reads a flag that no callback has set.
	 */
	@Override
	public void cancel() {
		if (deviceIsConnecting())
			reader.cancleTrade();

		if (mLatch != null)
			mLatch.countDown();
	}

	/**
	 * Joins the device serial and the client serial with ';', for example "A1;B2", or returns
	 * "null" when disconnected or without info.
	 */
	@Override
	public String deviceSerialNumber() {
		if ((Mpos != null) && (reader.isConnected())) {
			String sn = Mpos.deviceSN;
			String clientSN = Mpos.clientSN;
			String SNString = sn + ";" + clientSN;
			return SNString;
		}
		return "null";
	}

	@Override
	public String deviceVersion() {
		if ((Mpos != null) && (reader.isConnected())) {
			String hardwareVer = Mpos.hardwareVer;
			String softVer = Mpos.userSoftVer;
			String fm = hardwareVer + "," + softVer;
			return fm;
		}
		return "null";
	}

	/**
	 * Cancels any wait, then sets the pause flag; the run loop closes the device on its next pass
	 * and reports disconnection from the close callback.
	 */
	@Override
	public void pauseThread() {
		cancel();
		Log.i("Landi", this + " paused...");
		mPause = true;

	}

	/**
	 * Closes the device directly as well, because the loop only sees mThreadExit after its current
	 * sleep.
	 */
	@Override
	public void exitThread() {
		cancel();
		mThreadExit = true;
		reader.closeDevice(null);
		deviceinfo = null;

	}

	@Override
	public void resumeThread() {
		Log.i("Landi", this + " resumed...");
		mPause = false;
	}


	@Override
	public int deviceTest(int type) throws Exception {
		return 0;
	}

	/**
	 * Waits for a card of the kind chosen by the low three bits of eventMask, then reads it and
	 * returns a tagged buffer. Byte 0 is 2 for a contact card followed by its ATR, 1 for a swiped
	 * card followed by track data, and 4 for a contactless card followed by its ATR. Errors are
	 * thrown as Exception carrying the code and its message.
	 */
	@Override
	public byte[] waitEvent(int eventMask, int timeoutMillis) throws Exception {
		/*
		 * 等待的卡片种类：
		 *               WaitCardType.MAGNETIC_CARD 磁条卡
		 *               WaitCardType.IC_CARD 插卡
		 *               WaitCardType.MAGNETIC_IC_CARD 磁条卡 + 插卡
		 *               WaitCardType.RF_CARD 射频卡
		 *               WaitCardType.MAGNETIC_IC_CARD_RFCARD 磁条卡 + 插卡 + 射频卡
		 */
		final ThreadController threadController = new ThreadController();
		BasicReaderListeners.WaitCardType cardType = null;
		String promptStr = null;
		// For example, mask 0x0B & 7 = 3 selects magnetic or contact. Values 0, 6 and 7 match no
		// case, so a null card type and a null prompt are passed to the reader.
		switch (eventMask & 7) {
			case 1:
				cardType = BasicReaderListeners.WaitCardType.MAGNETIC_CARD;
				promptStr = "请刷磁条卡";
				break;
			case 2:
				cardType = BasicReaderListeners.WaitCardType.IC_CARD;
				promptStr = "请插入IC卡";
				break;
			case 3:
				cardType = BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD;
				promptStr = "请插入IC卡或者刷卡";
				break;
			case 4:
				cardType = BasicReaderListeners.WaitCardType.RF_CARD;
				promptStr = "请放置射频卡";
				break;
			case 5:
				cardType = BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD;
				promptStr = "请选择插IC卡、刷卡、挥卡";
				break;

		}

		threadController.latch = new CountDownLatch(1);
		mLatch = threadController.latch;
		reader.waitingCard(cardType, "00", promptStr, timeoutMillis, new BasicReaderListeners.WaitingCardListener() {
			@Override
			public void onError(int errCode, String errInfo) {
				threadController.flag = 1;
				err = errCode;
				threadController.latch.countDown();
			}

			@Override
			public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
				threadController.flag = 0;
				CardtypeName = cardType.name();
				Log.i("zbh", "" + CardtypeName);
				threadController.latch.countDown();
			}
		});

		threadController.latch.await();

		if (threadController.flag != 0) {
			throw new Exception("errCode:" + err + "msg:" + errCode2Msg(err));
		}
		// The second stage reuses the controller with a fresh latch and a flag of -1, so the
		// success of the card wait cannot pass for the result of the read.
		threadController.latch = new CountDownLatch(1);
		threadController.flag = -1;
		mLatch = threadController.latch;
		// CardtypeName is the enum name reported by the wait callback. Any type other than these
		// two is treated as contactless and powered up in slot 4.
		if (CardtypeName.equals("IC_CARD")) {
			reader.powerUpICCard((byte) 0, new BasicReaderListeners.PowerUpICCardListener() {
				@Override
				public void onError(int errorCode, String errinfo) {
					err = errorCode;
					threadController.flag = 1;
					threadController.latch.countDown();
				}

				@Override
				public void onPowerUpICCardSucc(String atrString) {
					ATR = atrString;
					threadController.flag = 0;
					threadController.latch.countDown();
				}
			});

			threadController.latch.await();
			if (threadController.flag != 0) {
				throw new Exception("errCode:" + err + "msg:" + errCode2Msg(err));
			}
			byte[] atr = toByteArray(ATR);
			Log.e("zbh", ATR);
			out = new byte[1 + atr.length];
			out[0] = 2;
			System.arraycopy(atr, 0, out, 1, atr.length);
			return this.out;

		} else if (CardtypeName.equals("MAGNETIC_CARD")) {
			reader.getTrackDataPlain(new BasicReaderListeners.GetTrackDataPlainListener() {
				@Override
				public void onError(int errCode, String errDesc) {
					threadController.flag = 1;
					err = errCode;
					threadController.latch.countDown();
				}

				@Override
				public void onGetTrackDataPlainSucc(String track1, String track2, String track3) {
					threadController.flag = 0;
					// The layout is fixed at 142 bytes: the tag at 0, track 2 in bytes 1 to 37,
					// track 3 in bytes 38 to 141, and unused bytes left at 0xFF. A 40-character
					// track 2 is cut to 37 bytes, and a 20-character track 3 fills bytes 38 to 57.
					int c2 = track2.length();
					int c3 = track3.length();
					if (c2 > 37)
						c2 = 37;
					if (c3 > 104)
						c3 = 104;
					out = new byte[142];
					Arrays.fill(out, (byte) 0xFF);
					out[0] = 1;
					System.arraycopy(track2.getBytes(), 0, out, 1, c2);
					System.arraycopy(track3.getBytes(), 0, out, 38, c3);
					threadController.latch.countDown();
				}

			});

			threadController.latch.await();
			if (threadController.flag != 0) {
				throw new Exception("errCode:" + err + "msg:" + errCode2Msg(err));
			}

			return out;
		} else {
			reader.powerUpICCard((byte) 4, new BasicReaderListeners.PowerUpICCardListener() {

				@Override
				public void onError(int errCode, String errinfo) {
					err = errCode;
					threadController.flag = 1;
					threadController.latch.countDown();
				}

				@Override
				public void onPowerUpICCardSucc(String atrString) {
					ATR = atrString;
					threadController.flag = 0;
					threadController.latch.countDown();
				}

			});
			threadController.latch.await();
			if (threadController.flag != 0) {
				throw new Exception("errCode:" + err + "msg:" + errCode2Msg(err));
			}
			byte[] atr = toByteArray(ATR);
			out = new byte[1 + atr.length];
			out[0] = 4;
			System.arraycopy(atr, 0, out, 1, atr.length);
			return out;
		}

	}

	/**
	 * Returns 9 when not connected, 2 on any wait or read failure with the error text stored in
	 * cardData, and 0 after filling in the card number and tracks.
	 */
	@Override
	public int swipeCard(MagCardData cardData, int timeoutMillis) {
		int ret = 2;
		if (deviceIsWorking())
			return 8;
		if (!deviceIsConnecting())
			return 9;
		final ThreadController threadController = new ThreadController();
		threadController.latch = new CountDownLatch(1);
		mLatch = threadController.latch;
		reader.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_CARD, "00", "请刷卡", timeoutMillis, new BasicReaderListeners.WaitingCardListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				threadController.flag = 1;
				err = errCode;
				errDes = errDesc;
				threadController.latch.countDown();
			}

			@Override
			public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
				threadController.flag = 0;
				threadController.latch.countDown();
			}

		});

		try {
			threadController.latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			cardData.setErrorString(e1.getMessage());
			return 2;
		}
		if (threadController.flag != 0) {
			cardData.setErrorString("errCode:" + err + ",msg:" + errCode2Msg(err));
			return 2;
		}
		// A fresh latch and flag before the track read keep the earlier card-wait success from
		// being mistaken for this step's result.
		threadController.latch = new CountDownLatch(1);
		threadController.flag = -1;
		mLatch = threadController.latch;
		reader.getTrackDataPlain(new BasicReaderListeners.GetTrackDataPlainListener() {

			@Override
			public void onError(int errCode, String errDesc) {
				threadController.flag = 1;
				err = errCode;
				errDes = errDesc;
				threadController.latch.countDown();
			}

			@Override
			public void onGetTrackDataPlainSucc(String track1, String track2, String track3) {
				threadController.flag = 0;
				mtrack2 = track2;
				mtrack3 = track3;
				threadController.latch.countDown();
			}

		});
		try {
			threadController.latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			cardData.setErrorString(e1.getMessage());
			return 2;
		}
		if (threadController.flag != 0) {
			cardData.setErrorString("errCode:" + err + ",msg:" + errCode2Msg(err));
			return 2;
		}


		// The card number is track 2 up to the '=' separator: "6212345678901234=2512" gives
		// "6212345678901234". If track 2 has no '=', indexOf returns -1 and substring throws.
		String cardno = mtrack2.substring(0, mtrack2.indexOf("="));
		cardData.setCardNoString(cardno);
		cardData.setTrack2String(mtrack2);
		cardData.setTrack3String(mtrack3);

		ret = 0;
		return ret;
	}

	/**
	 * Resets the card through pbocReset and selects an application by a five-byte identifier. It
	 * then scans records and collects card number, sequence number, holder name, holder id, expiry
	 * and track 2 from TLV data. It returns 0 as soon as the five fields other than the sequence
	 * number are all found, or when the scan ends, so some fields may still be null on a 0 result.
	 */
	@Override
	public int readIcCard(IcCardData icCardInfo, int timeoutMillis) {
		int ret = 2;
		if (deviceIsWorking())
			return 8;
		if (!deviceIsConnecting())
			return 9;
		byte[] aidArray = new byte[300];
		ApduExchangeData apdu = new ApduExchangeData();
		apdu.reset();
		ret = pbocReset(apdu, timeoutMillis);
		if (ret != 0) {
			icCardInfo.setErrorString(apdu.getErrorString());
			return ret;
		}

        /*
         * 1、选择应用
         */
		apdu.reset();
		aidArray[0] = 0x00;//CLA
		aidArray[1] = (byte) 0xA4;//INS
		aidArray[2] = 0x04;//P1
		aidArray[3] = 0x00;//P2
		aidArray[4] = 0x05;//LC

		aidArray[5] = (byte) 0xA0;
		aidArray[6] = 0x00;
		aidArray[7] = 0x00;
		aidArray[8] = 0x03;
		aidArray[9] = 0x33;
		apdu.setAuduInBytes(aidArray);
		apdu.setInLength(10);
		ret = pbocApdu(apdu);

		if (ret != 0) {
			icCardInfo.setErrorString(apdu.getErrorString());
			return ret;
		}

		// After selection, a status first byte of 0x61 or 0x90 counts as accepted; anything else
		// ends with error text and 2.
		if ((apdu.getStatus()[0] == 0x61) || (apdu.getStatus()[0] == (byte) 0x90)) {
			// The outer loop runs over record numbers 1 to 9 and the inner loop over short file
			// ids 1 to 9, for up to 81 read commands.
			for (int record = 1; record < 10; record++) {
				for (int sfi = 1; sfi < 10; sfi++) {
					/*
					 * 2、读记录
					 */
					apdu.reset();
					aidArray[0] = 0x00;//CLA
					aidArray[1] = (byte) 0xb2;//INS
					aidArray[2] = (byte) record;//P1 记录号
					// P2 carries the file id in its top five bits, with low bits 100 meaning the
					// record number is in P1: sfi 1 gives 0x0C and sfi 2 gives 0x14.
					aidArray[3] = (byte) (((sfi << 3) | 0x04) & 0xFF);//P2 SFI
					aidArray[4] = 0x00;//Le
					apdu.setAuduInBytes(aidArray);
					apdu.setInLength(5);
					ret = pbocApdu(apdu);
					if (ret != 0) {
						icCardInfo.setErrorString(apdu.getErrorString());
						return ret;
					}
					if (apdu.getStatus()[0] == (byte) 0x90) {
						// An empty record ends the inner loop and moves on to the next record
						// number; a record missing from this file goes on to the next file.
						if (apdu.getOutLength() == 0) {
							break;
						}


                        /*
                         * 3、获取信息
                         */
						byte[] tagValue = null;

						//cardNo
						if (icCardInfo.getCardNoString() == null) {
							// Each value byte becomes two lowercase hex digits, and the string is
							// cut at the first 'f' padding nibble: bytes 12 34 5F give "12345f",
							// then "12345". A field is only looked up until it is found, so the
							// first record that holds it wins.
							tagValue = getTlvTagValue(apdu.getAuduOutBytes(), apdu.getOutLength(), 0x5A);
							if (tagValue != null) {
								String str = new String();
								for (int i = 0; i < tagValue.length; i++) {
									str += Integer.toHexString(0xffffff00 | tagValue[i]).substring(6);
								}
								int pos = str.indexOf('f');
								icCardInfo.setCardNoString("point = " + pos);
								if (pos > 0)
									str = str.substring(0, pos);
								pos = str.indexOf('F');
								if (pos > 0)
									str = str.substring(0, pos);
								icCardInfo.setCardNoString(str);
							}
						}
						//cardSerial
						if (icCardInfo.getPanSequenceNoString() == null) {
							tagValue = getTlvTagValue(apdu.getAuduOutBytes(), apdu.getOutLength(), 0x5F34);
							if (tagValue != null && tagValue.length > 0) {
								// Only the first byte is used; for example, 0x01 gives "01".
								String str = Integer.toHexString(0xffffff00 | tagValue[0]).substring(6);
								icCardInfo.setPanSequenceNoString(str.trim());
							}
						}
						//gbkCardHolder
						if (icCardInfo.getHolderNameString() == null) {
							// The 9F0B holder name is tried first; the 5F20 lookup below runs only
							// while the name is still null.
							tagValue = getTlvTagValue(apdu.getAuduOutBytes(), apdu.getOutLength(), 0x9F0B);
							if (tagValue != null) {
								String str = null;
								try {
									str = new String(tagValue, "GBK");
								} catch (UnsupportedEncodingException e) {
									str = new String(tagValue);
								}
								icCardInfo.setHolderNameString(str.trim());
							}
						}
						//cardHolder
						if (icCardInfo.getHolderNameString() == null) {
							tagValue = getTlvTagValue(apdu.getAuduOutBytes(), apdu.getOutLength(), 0x5F20);
							if (tagValue != null) {
								String str = null;
								try {
									str = new String(tagValue, "GBK");
								} catch (UnsupportedEncodingException e) {
									str = new String(tagValue);
								}
								icCardInfo.setHolderNameString(str.trim());
							}
						}

						//stayCardHolderNo
						if (icCardInfo.getHolderIdString() == null) {
							// These bytes are decoded with the platform default charset, unlike
							// the GBK-decoded names above.
							tagValue = getTlvTagValue(apdu.getAuduOutBytes(), apdu.getOutLength(), 0x9F61);
							if (tagValue != null) {
								String str = new String(tagValue);
								icCardInfo.setHolderIdString(str.trim());
							}
						}
						//Expire_Date
						if (icCardInfo.getExpireDateString() == null) {
							// At most three bytes are used; for example, 25 12 31 gives "251231".
							tagValue = getTlvTagValue(apdu.getAuduOutBytes(), apdu.getOutLength(), 0x5F24);
							if (tagValue != null) {
								String str = "";
								for (int i = 0; i < 3 && i < tagValue.length; i++) {
									str += Integer.toHexString(0xffffff00 | tagValue[i]).substring(6);
								}
								icCardInfo.setExpireDateString(str.trim());
							}
						}
						//track2
						if (icCardInfo.getTrack2String() == null) {
							tagValue = getTlvTagValue(apdu.getAuduOutBytes(), apdu.getOutLength(), 0x57);
							if (tagValue != null) {
								String str = "";
								for (int i = 0; i < tagValue.length; i++) {
									str += Integer.toHexString(0xffffff00 | tagValue[i]).substring(6);
								}
								int pos = str.indexOf('f');
								if (pos > 0)
									str = str.substring(0, pos);
								pos = str.indexOf('F');
								if (pos > 0)
									str = str.substring(0, pos);
								icCardInfo.setTrack2String(str.trim());
							}
						}


						// The PAN sequence number is not part of this completion check.
						if ((icCardInfo.getTrack2String() != null)
								&& (icCardInfo.getCardNoString() != null)
								&& (icCardInfo.getHolderNameString() != null)
								&& (icCardInfo.getHolderIdString() != null)
								&& (icCardInfo.getExpireDateString() != null)) {
							ret = 0;
							return ret;
						}
					} else {
						// A status other than 0x90 moves on to the next file id.
						continue;
					}


				}
			}
		} else {
			icCardInfo.setErrorString("应用不支持");
			ret = 2;
			return ret;
		}

		ret = 0;
		return ret;
	}

	/**
	 * Finds one tag's value inside a response template that must begin with 0x70. Returns null
	 * when data is null, shorter than two bytes, not a 0x70 template, or lacks the tag. Trace of
	 * 70 08 5F 34 01 01 5A 02 12 34 looking for 0x5A: the template length is skipped; 5F has all
	 * five low bits set, so the tag becomes 0x5F34 with length 1 and is skipped; then 5A with
	 * length 2 matches and {0x12, 0x34} is returned.
	 */
	private byte[] getTlvTagValue(byte[] data, int len, int tag) {
		int point = 0;
		int innerTag = 0, length = 0;
		byte[] tagValue = null;
		if (data == null)
			return tagValue;
		if (len > data.length)
			len = data.length;
		if (len < 2)
			return tagValue;
		if (data[point++] == (byte) 0x70) {
			// The template length takes one byte, or two when its first byte has the high bit set
			// (0x81 nn); this step moves past it.
			point += (data[point] < 0) ? 2 : 1;
		} else
			return tagValue;

		while (point < len) {
			// Bytes 0x00 and 0xFF between objects are treated as padding and skipped.
			if (data[point] == 0x00) {
				point++;
				continue;
			}
			if (data[point] == (byte) 0xff) {
				point++;
				continue;
			}
			innerTag = (data[point++] & 0x000000ff);
			if ((innerTag & 0x1f) == 0x1f) {
				if (point >= len)
					break;
				innerTag = innerTag * 256 + (data[point++] & 0x000000ff);
			}
			if (point >= len)
				break;
			// A negative length byte means the real length is in the next single byte. A length
			// that runs past len stops the search and returns null.
			length = data[point++];
			if (length < 0) {
				if (point >= len)
					break;
				length = data[point++] & 0x000000ff;
			}
			if (length > len - point)
				break;
			if (innerTag == tag) {
				tagValue = new byte[length];
				for (int j = 0; j < length; j++) {
					tagValue[j] = data[point++];
				}
				break;
			} else {
				point += length;
			}
		}
		return tagValue;

	}

	/**
	 * Maps the reader's battery enum to a rough percentage string: NEED_CHARGE 15, LOW_BATTERY 35,
	 * NORMAL_BATTERY 55, HIGH_BATTERY 75, FULL_BATTERY 95, anything else "BAD_BATTERY". On an
	 * error the message text comes back in the same String, so callers can only tell the cases
	 * apart by its content.
	 */
	@Override
	public String getBatteryLeve() {
		final ThreadController threadController = new ThreadController();
		threadController.latch = new CountDownLatch(1);
		mLatch = threadController.latch;
		reader.getDeviceElectricity(new BasicReaderListeners.GetDeviceElectricityListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				threadController.flag = 1;
				err = errCode;
				errDes = errDesc;
				threadController.latch.countDown();
			}

			@Override
			public void onGetDeviceElectricitySucc(BasicReaderListeners.DeviceElectricity eElectricity) {
				threadController.flag = 0;
				batteryLevel = eElectricity.name();
				threadController.latch.countDown();
			}

		});

		try {
			threadController.latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			return e1.getMessage();
		}

		if (threadController.flag != 0) {
			return "errCode:" + err + ",msg:" + errCode2Msg(err);
		}

		return batteryLevel.equals("NEED_CHARGE") ? "15" :
				batteryLevel.equals("LOW_BATTERY") ? "35" :
						batteryLevel.equals("NORMAL_BATTERY") ? "55" :
								batteryLevel.equals("HIGH_BATTERY") ? "75" :
										batteryLevel.equals("FULL_BATTERY") ? "95" : "BAD_BATTERY";
	}

	/**
	 * Waits for a contact card, powers up slot 0 and stores the ATR bytes in apdu. Returns 9 when
	 * not connected, 2 with an error string on failure, and 0 on success.
	 */
	@Override
	public int pbocReset(ApduExchangeData apdu, int timeoutMillis) {
		if (deviceIsWorking())
			return 8;
		if (!deviceIsConnecting())
			return 9;
		final ThreadController threadController = new ThreadController();
		threadController.latch = new CountDownLatch(1);
		mLatch = threadController.latch;
		reader.waitingCard(BasicReaderListeners.WaitCardType.IC_CARD, "00", "请插IC卡", timeoutMillis, new BasicReaderListeners.WaitingCardListener() {
			@Override
			public void onError(int errCode, String errDesc) {

				threadController.flag = 1;
				err = errCode;
				errDes = errDesc;
				threadController.latch.countDown();
			}

			@Override
			public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
				threadController.flag = 0;
				threadController.latch.countDown();
			}

		});
		try {
			threadController.latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			apdu.setErrorString(e1.getMessage());
			return 2;
		}
		if (threadController.flag != 0) {
			apdu.setErrorString("errCode:" + err + ",msg:" + errCode2Msg(err));
			return 2;
		}

		threadController.latch = new CountDownLatch(1);
		threadController.flag = -1;
		mLatch = threadController.latch;
		reader.powerUpICCard((byte) 0, new BasicReaderListeners.PowerUpICCardListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				threadController.flag = 1;
				err = errCode;
				errDes = errDesc;
				threadController.latch.countDown();

			}

			@Override
			public void onPowerUpICCardSucc(String atrString) {
				ATR = atrString;
				threadController.flag = 0;
				threadController.latch.countDown();

			}
		});

		try {
			threadController.latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			apdu.setErrorString(e1.getMessage());
			return 2;
		}
		if (threadController.flag != 0) {
			apdu.setErrorString("errCode:" + err + ",msg:" + errCode2Msg(err));
			return 2;
		} else {
			// The hex ATR string is converted two characters per byte, printed, and then stored as
			// the reset data.
			byte[] tmp = toByteArray(ATR);
			System.out.println("ATR string:" + ATR);
			System.out.format("ATR:");
			for (int i = 0; i < tmp.length; i++) {
				System.out.format("%02X ", tmp[i]);
			}
			System.out.println();
			apdu.setResetDataBytes(tmp);
			return 0;
		}

	}

	/**
	 * Sends the first getInLength bytes of the input through slot 0 and splits the reply into
	 * status and data: the last two bytes become the status and the rest the data. A 20-byte reply
	 * ending 90 00 gives 18 data bytes and status {0x90, 0x00}; a 2-byte reply gives only a
	 * status, with null data and length 0; an empty reply returns 1.
	 */
	@Override
	public int pbocApdu(ApduExchangeData apdu) {
		if (deviceIsWorking())
			return 8;
		if (!deviceIsConnecting())
			return 9;
		final ThreadController threadController = new ThreadController();
		threadController.latch = new CountDownLatch(1);
		mLatch = threadController.latch;
		reader.sendAPDU((byte) 0, Arrays.copyOf(apdu.getAuduInBytes(), apdu.getInLength()), new BasicReaderListeners.SendAPDUListener() {

			@Override
			public void onError(int errCode, String errDesc) {
				threadController.flag = 1;
				err = errCode;
				errDes = errDesc;
				threadController.latch.countDown();
			}

			@Override
			public void onSendAPDUSucc(byte[] response) {
				threadController.flag = 0;
				out = new byte[response.length];
				System.arraycopy(response, 0, out, 0, response.length);
				System.out.format("onSendAPDUSucc:");
				for (int i = 0; i < out.length; i++) {
					System.out.format("%02X ", out[i]);
				}
				System.out.println();
				threadController.latch.countDown();
			}

		});
		try {
			threadController.latch.await();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			apdu.setErrorString(e1.getMessage());
			return 2;
		}
		if (threadController.flag != 0) {
			apdu.setErrorString("errCode:" + err + ",msg:" + errCode2Msg(err));
			return 2;
		}
		if (out.length > 0) {
			byte[] stuout = {out[out.length - 2], out[out.length - 1]};
			apdu.setStatus(stuout);
			// The data fields are cleared first, so a status-only reply does not keep data from
			// the previous exchange on the same record.
			apdu.setOutLength(0);
			apdu.setAuduOutBytes(null);
			if (out.length > 2) {
				byte[] apduOUT = new byte[out.length - 2];
				System.arraycopy(out, 0, apduOUT, 0, apduOUT.length);
				apdu.setAuduOutBytes(apduOUT);
				apdu.setOutLength(apduOUT.length);
			}
			return 0;
		} else return 1;

	}

	public void activeM1Card() throws Exception {
	}

	/**
	 * With isDefault set, the reader gets an empty line at row 2, column 1, with font off and a
	 * time of 1, and nothing waits for it. Otherwise the text is shown at row and col for time
	 * seconds, and the call waits up to time + 1 seconds (4 seconds for time 3), then returns
	 * whether or not a callback came.
	 */
	public void displayLine(int row, int col, String msg, int time, boolean font, boolean isDefault) {
		if (isDefault) {
			reader.displayLines(2, 1, "", false, 1, new BasicReaderListeners.DisplayLinesListener() {

				@Override
				public void onError(int errCode, String errDesc) {

				}

				@Override
				public void onDisplayLinesSucc() {

				}

			});
		} else {
			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;
			reader.displayLines(row, col, msg, font, time, new BasicReaderListeners.DisplayLinesListener() {
				@Override
				public void onError(int errCode, String errDesc) {
					Log.e("zbh", "error" + errDesc);
					threadController.flag = 1;
					threadController.latch.countDown();
				}

				@Override
				public void onDisplayLinesSucc() {
					threadController.flag = 0;
					threadController.latch.countDown();
				}
			});
			try {
				threadController.latch.await(time + 1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shows msg and waits for a key. Confirm gives 0, cancel gives 1, and an error whose
	 * description equals the reader's timeout text gives 1; other errors and other keys leave the
	 * flag as ThreadController set it.
	 */
	public int Pinpad_WaitKeyPress(String msg, int timeout) {
		final ThreadController threadController = new ThreadController();
		threadController.latch = new CountDownLatch(1);
		mLatch = threadController.latch;
		List<String> listTip = new ArrayList<String>();
		listTip.add(msg);
		reader.waitingDeviceKeyBoard(listTip, new BasicReaderListeners.GetDeviceKeyBoardListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				System.out.println(errDesc);
				if (errDesc.equals("用户操作操时"))
				{
					threadController.flag = 1;
				}
				threadController.latch.countDown();
			}

			@Override
			public void onGetDeviceKeyBoardSucc(MPosKeyBoardData keyBoardData) {
				if (keyBoardData.isInputConfirm())
				{
					threadController.flag = 0;
				} else if (keyBoardData.isInputCancle())
				{
					threadController.flag = 1;
				}
				threadController.latch.countDown();
			}
		}, timeout);

		try {
			threadController.latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return threadController.flag;
	}

	/**
	 * Returns the typed text on success and the error description on failure. The error code only
	 * goes into the flag, which is not returned.
	 */
	public String Pinpad_getInputStr(String msg, byte inputType, int timeout) {
		final ThreadController threadController = new ThreadController();
		threadController.latch = new CountDownLatch(1);
		threadController.msg = new String();
		mLatch = threadController.latch;
		reader.getInputString(msg, inputType, new BasicReaderListeners.WaitForInputDataListener() {
			@Override
			public void onError(int errCode, String errDesc) {
				threadController.flag = errCode;
				threadController.msg = errDesc;
				threadController.latch.countDown();
			}

			@Override
			public void onWaitForInputDataSucc(String inputData) {
				threadController.flag = 0;
				threadController.msg = inputData;
				threadController.latch.countDown();
			}
		}, timeout);

		try {
			threadController.latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return threadController.msg;
	}

	/**
	 * Prints pages copies of a centered triple-size title and a left-aligned normal text, tagging
	 * each pair with its page number 1 to pages, with a 10-second timeout. Returns 2 when
	 * disconnected, 0 on success, 4, 3 or 5 for three specific reader codes, and -10 for any other
	 * error.
	 */
	public int Pinpad_printer(String Title, String text, int textSize, int pages) {
		if (deviceIsConnecting() == false)
			return 2;
		else {
			ArrayList<MPosPrintLine> printData = new ArrayList<MPosPrintLine>();
			// pages is narrowed to a byte both for each line's page tag and for the count passed
			// to printSlip.
			for (int i = 1; i <= pages; i++) {
				MPosPrintTextLine printLine1 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.MID, MPosPrintLine.Font.ZOME3X3, (byte) i, Title);
				MPosPrintTextLine printLine3 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.LEFT, MPosPrintLine.Font.NORMAL, (byte) i, text);

				printData.add(printLine1);
				printData.add(printLine3);
			}

			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;

			int times = 10 * 1000;
			reader.printSlip((byte) pages, printData, times, new BasicReaderListeners.PrintListener() {
				@Override
				public void onError(int errCode, String errInfo) {

					threadController.flag = -10;
					if (errCode == 36400)
						threadController.flag = 4;
					else if (errCode == 36401)
						threadController.flag = 3;
					else if (errCode == 36355)
						threadController.flag = 5;
					threadController.latch.countDown();
				}

				@Override
				public void onPrintSucc() {
					threadController.flag = 0;
					threadController.latch.countDown();
				}

			});
			try {
				threadController.latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return threadController.flag;
		}

	}

	/**
	 * Builds up to four pages from JSON objects with "title", "text" and "textsize" keys. Null
	 * pages are skipped and pages_cout counts the rest, so passing page1 and page3 prints 2, with
	 * every line tagged page 1. A missing key returns -13 before anything is printed; the other
	 * result codes match Pinpad_printer.
	 */
	@Override
	public int Pinpad_MultiPrint(JSONObject page1, JSONObject page2, JSONObject page3, JSONObject page4) {
		if (deviceIsConnecting() == false)
			return 2;
		else {

			ArrayList<MPosPrintLine> printData = new ArrayList<MPosPrintLine>();
			MPosPrintLine.Font font_size = null;
			int pages_cout = 0;
			if (page1 != null) {
				try {
					// "0", "1" and "2" select normal, double and triple size; any other value
					// keeps the previous page's font, which is null on the first page.
					if (page1.getString("textsize").equals("0"))
						font_size = MPosPrintLine.Font.NORMAL;
					else if (page1.getString("textsize").equals("1"))
						font_size = MPosPrintLine.Font.ZOME2X2;
					else if (page1.getString("textsize").equals("2"))
						font_size = MPosPrintLine.Font.ZOME3X3;
					MPosPrintTextLine printLine1 = null;

					MPosPrintTextLine printLine3 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.LEFT, font_size, (byte) 1, page1.getString("text"));
					printLine1 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.MID, MPosPrintLine.Font.ZOME3X3, (byte) 1, page1.getString("title"));

					printData.add(printLine1);
					printData.add(printLine3);

				} catch (JSONException e) {
					e.printStackTrace();
					return -13;
				}
				pages_cout++;
			}
			if (page2 != null) {
				try {

					if (page2.getString("textsize").equals("0"))
						font_size = MPosPrintLine.Font.NORMAL;
					else if (page2.getString("textsize").equals("1"))
						font_size = MPosPrintLine.Font.ZOME2X2;
					else if (page2.getString("textsize").equals("2"))
						font_size = MPosPrintLine.Font.ZOME3X3;
					MPosPrintTextLine printLine1 = null;

					MPosPrintTextLine printLine3 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.LEFT, font_size, (byte) 1, page2.getString("text"));
					printLine1 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.MID, MPosPrintLine.Font.ZOME3X3, (byte) 1, page2.getString("title"));

					printData.add(printLine1);
					printData.add(printLine3);

				} catch (JSONException e) {
					e.printStackTrace();
					return -13;
				}
				pages_cout++;
			}
			if (page3 != null) {
				try {

					if (page3.getString("textsize").equals("0"))
						font_size = MPosPrintLine.Font.NORMAL;
					else if (page3.getString("textsize").equals("1"))
						font_size = MPosPrintLine.Font.ZOME2X2;
					else if (page3.getString("textsize").equals("2"))
						font_size = MPosPrintLine.Font.ZOME3X3;
					MPosPrintTextLine printLine1 = null;

					MPosPrintTextLine printLine3 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.LEFT, font_size, (byte) 1, page3.getString("text"));
					printLine1 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.MID, MPosPrintLine.Font.ZOME3X3, (byte) 1, page3.getString("title"));

					printData.add(printLine1);
					printData.add(printLine3);

				} catch (JSONException e) {
					e.printStackTrace();
					return -13;
				}
				pages_cout++;
			}
			if (page4 != null) {
				try {
					if (page4.getString("textsize").equals("0"))
						font_size = MPosPrintLine.Font.NORMAL;
					else if (page4.getString("textsize").equals("1"))
						font_size = MPosPrintLine.Font.ZOME2X2;
					else if (page4.getString("textsize").equals("2"))
						font_size = MPosPrintLine.Font.ZOME3X3;
					MPosPrintTextLine printLine1 = null;
					MPosPrintTextLine printLine3 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.LEFT, font_size, (byte) 1, page4.getString("text"));
					printLine1 = new MPosPrintTextLine(MPosPrintLine.AlignPosition.MID, MPosPrintLine.Font.ZOME3X3, (byte) 1, page4.getString("title"));

					printData.add(printLine1);
					printData.add(printLine3);

				} catch (JSONException e) {
					e.printStackTrace();
					return -13;
				}
				pages_cout++;
			}

			final ThreadController threadController = new ThreadController();
			threadController.latch = new CountDownLatch(1);
			mLatch = threadController.latch;

			int times = 10 * 1000;
			reader.printSlip((byte) pages_cout, printData, times, new BasicReaderListeners.PrintListener() {
				@Override
				public void onError(int errCode, String errInfo) {


					threadController.flag = -10;
					if (errCode == 36400)
						threadController.flag = 4;
					else if (errCode == 36401)
						threadController.flag = 3;
					else if (errCode == 36355)
						threadController.flag = 5;
					threadController.latch.countDown();
				}

				@Override
				public void onPrintSucc() {

					threadController.flag = 0;
					threadController.latch.countDown();
				}

			});
			try {
				threadController.latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return threadController.flag;
		}

	}


	/**
	 * Parses a hex string two characters per byte: "3B8F" gives {0x3B, 0x8F}. Null or odd-length
	 * input returns null, and a non-hex pair throws NumberFormatException.
	 */
	public byte[] toByteArray(String s) {
		byte[] buffer = null;
		if (s == null)
			return buffer;
		if (s.length() % 2 != 0)
			return buffer;
		int len = s.length() / 2;
		buffer = new byte[len];
		for (int i = 0; i < len; i++) {
			buffer[i] = (byte) (Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16) & 0xFF);
		}
		return buffer;
	}


	/**
	 * Turns a reader error code into display text. Codes 0x03 and 0x08E10 share one message, and
	 * unknown codes keep the default text.
	 */
	private String errCode2Msg(int errorCode) {
		String str = "其它错误";
		switch (errorCode) {
			case 0x002:
				str = "厂商代码错";
				break;
			case 0x010:
				str = "设备未打开或已关闭";
				break;
			case 0x012:
				str = "数据发送失败";
				break;
			case 0x013:
				str = "解析终端响应失败";
				break;
			case 0x015:
				str = "Ic 卡交易失败";
				break;
			case 0x00001:
				str = "Tlv 参数解析错误";
				break;
			case 0x03:
			case 0x08E10:
				str = "用户操作超时";
				break;
			case 0x08E00:
				str = "读卡器通用错误";
				break;
			case 0x08E01:
				str = "整体指令长度出错(指令长度过短)";
				break;
			case 0x08E02:
				str = "数据域和 Lc 不相符";
				break;
			case 0x08E03:
				str = "不支持的指令(CLA、INS 错误)";
				break;
			case 0x08E04:
				str = "非法参数(P1、P2 错误)";
				break;
			case 0x08E05:
				str = "Data 域内容有误";
				break;
			case 0x08E06:
				str = "Le 不为 0";
				break;
			case 0x08E11:
				str = "用户取消操作";
				break;
			case 0x08E12:
				str = "收到取消指令后返回的错误码";
				break;
			case 0x08E13:
				str = "该功能读卡器未实现";
				break;
			case 0x08E40:
				str = "磁条卡数据错误";
				break;
			case 0x08E50:
				str = "卡片不在位";
				break;
			case 0x08E51:
				str = "卡片上电失败";
				break;
			case 0x08E52:
				str = "卡片下电失败";
				break;
			case 0x08E53:
				str = "卡片未上电";
				break;
			case 0x0C10A:
				str = "应用锁定";
				break;
			case 0x0C10B:
				str = "卡片锁定";
				break;
			case 0x0C201:
				str = "整体指令 MAC 校验错";
				break;
			case 0x0C202:
				str = "整体指令加密解密出错";
				break;
			case 0x0C203:
				str = "整体指令计算Mac错";
				break;
			case 0x0CA01:
				str = "密码键盘出错";
				break;
			case 0x0CA02:
				str = "密钥检验出错";
				break;
			case 0x0CA03:
				str = "下装密钥失败";
				break;
			case 0x0CA04:
				str = "选择密钥出错";
				break;
			default:
				break;
		}
		return str;
	}

	/**
	 * Each pass either drops the connected flag and closes the reader while paused, or, when the
	 * reader is down and no open is pending, reports disconnection and starts a search. It then
	 * sleeps two seconds, so exit and pause take effect on the next pass.
	 */
	@Override
	public void run() {

		Log.v("LANDI_BluetoothThread", this + " runing...");
		while (!mThreadExit) {

			if (mPause) {
				//disconnect
				mIsConnected = false;
				if (reader.isConnected()) {
					reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
						@Override
						public void closeSucc() {
							Log.w("M35", "bluetooth device is closed");
							if (mBluetoothLeListener != null)
								mBluetoothLeListener.onConnectionStateChange(BluetoothThread.STATE_DISCONNECTED);
						}
					});
				}
			} else if (!reader.isConnected() && !openning) {
				//connect
				openning = true;
				mIsConnected = false;
				if (mBluetoothLeListener != null)
					mBluetoothLeListener.onConnectionStateChange(BluetoothThread.STATE_DISCONNECTED);
				reader.startSearchDev(new CommunicationManagerBase.DeviceSearchListener() {
					@Override
					public void discoverOneDevice(DeviceInfo device) {
						String deviceName = device.getName();
						CommunicationManagerBase.CommunicationMode mode = CommunicationManagerBase.CommunicationMode.MODE_DUPLEX;
						System.out.println("DeviceInfo:" + deviceName);
						if (deviceName != null) {
							// Only devices whose names contain "M35-" or "M36-" are opened, and
							// the first match stops the search.
							if (deviceName.contains("M35-") || deviceName.contains("M36-")) {
								reader.stopSearchDev();
								deviceinfo = device;
								reader.openDevice(mode, deviceinfo, new BasicReaderListeners.OpenDeviceListener() {


									@Override
									public void openSucc() {
										System.out.println("open success");
										reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
											@Override
											public void onGetDeviceInfoSucc(MPosDeviceInfo info) {
												Mpos = info;
												// The connected flag and STATE_CONNECTED are set
												// only here, after Mpos is stored, so the version
												// and serial methods see info once the flag is true.
												mIsConnected = true;
												System.out.println("GetDeviceInfoSucc");
												if (mBluetoothLeListener != null)
													mBluetoothLeListener.onConnectionStateChange(BluetoothThread.STATE_CONNECTED);
											}

											@Override
											public void onError(int errCode, String errDesc) {
												// closed, so the loop opens the reader again
												reader.closeDevice(null);
											}
										});


										// openning is cleared right after device info is
										// requested, before the reply arrives; if the reader
										// reports disconnected meanwhile, the next pass may start
										// a new search.
										openning = false;
									}

									@Override
									public void openFail() {
										System.out.println("open fail");
										openning = false;

									}
								});
							}
						}
					}

					@Override
					public void discoverComplete() {
						openning = false;
					}
				}, false, true, 60000);
			}

			try {
				sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


		}
	}
}
