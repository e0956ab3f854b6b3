// Stand-in for the native transaction library libjavaHXCBCommon: a Robolectric shadow of
// HXCBCommonJNI. Preferences and the log are kept in the files the app names, the bank's back end
// is the Host stand-in, and cards are reached through the project's own card stack (Reader).
package com.quasavo.stub;

import android.util.Base64;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcb.common.HXCBGJTCardObject;
import com.quasavo.hxcb.common.HXCardReader;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.valravex.icrinterface.BluetoothThread;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(HXCBCommonJNI.class)
public class ShadowHXCBCommonJNI {

	private static Prefs sPrefs = new Prefs();
	private static int sPinPadMode = 1;
	private static int[][] sExpected = new int[8][];
	private static int sStep = 8;

	/**
	 * Forgets all a process keeps in memory, as when the app ends; the files stay.
	 */
	public static void reset() {
		sPrefs = new Prefs();
		sPinPadMode = 1;
		sExpected = new int[8][];
		sStep = 8;
		NativeLog.reset();
		Host.reset();
	}

	/**
	 * Robolectric runs this empty method in place of the static initializer of HXCBCommonJNI, so
	 * none of that class's static set-up runs.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/**
	 * Each back-end or card step starts here: the steps are counted from the last
	 * transExpectRetCode, and a step given a code answers it instead of doing its work.
	 */
	private static synchronized int step(HXCBCommonError error) {
		if (sStep >= 7) {
			return 0;
		}
		sStep++;
		int[] expected = sExpected[sStep];
		if (expected == null || expected[0] == 0) {
			return 0;
		}
		NativeLog.write("step " + sStep + " answers " + expected[0]);
		return Host.fail(error, expected[0], expected[1]);
	}

	private static int unsupported(HXCBCommonError error) {
		error.errorMessage = "不支持的交易";
		return Host.fail(error, Host.FAIL, 0);
	}

	// ---- library, log and preferences ----

	@Implementation
	protected int logInit(String logPathURL) {
		return NativeLog.init(logPathURL);
	}

	@Implementation
	protected int logTurnedOn(boolean flag) {
		return NativeLog.turnedOn(flag);
	}

	@Implementation
	protected int logClear() {
		return NativeLog.clear();
	}

	@Implementation
	protected int prefsInit(String prefsPathURL) {
		return sPrefs.init(prefsPathURL);
	}

	@Implementation
	protected int prefsSetString(String key, String value) {
		return sPrefs.set(key, 'S', value);
	}

	@Implementation
	protected int prefsSetDouble(String key, double value) {
		return sPrefs.set(key, 'D', String.valueOf(value));
	}

	@Implementation
	protected int prefsSetInt(String key, int value) {
		return sPrefs.set(key, 'I', String.valueOf(value));
	}

	@Implementation
	protected int prefsSetData(String key, byte[] data) {
		return sPrefs.setData(key, data);
	}

	@Implementation
	protected String prefsGetString(String key, String defaultValue) {
		String value = sPrefs.get(key, 'S');
		return value == null ? defaultValue : value;
	}

	@Implementation
	protected double prefsGetDouble(String key, double defaultValue) {
		String value = sPrefs.get(key, 'D');
		return value == null ? defaultValue : Double.parseDouble(value);
	}

	@Implementation
	protected int prefsGetInt(String key, int defaultValue) {
		String value = sPrefs.get(key, 'I');
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	@Implementation
	protected byte[] prefsGetData(String key) {
		return sPrefs.getData(key);
	}

	@Implementation
	protected int prefsRemove(String key) {
		return sPrefs.remove(key);
	}

	// ---- set-up ----

	/**
	 * Binds the reader of system property hxcb.reader: 0 (the default) the iCR, 1 the Landi reader.
	 */
	@Implementation
	protected int transInit(String deviceId) {
		NativeLog.write("transInit " + deviceId);
		HXCardReader.bindingDevice(Integer.getInteger("hxcb.reader", 0));
		return 0;
	}

	/**
	 * The bank stand-in answers in this process, whatever the user type; it is taken and has no
	 * effect.
	 */
	@Implementation
	protected void transUserType(int userType) {
	}

	@Implementation
	protected int transPinPadMode(int mode) {
		sPinPadMode = mode;
		return 0;
	}

	@Implementation
	protected int transGetPinPadMode() {
		return sPinPadMode;
	}

	/**
	 * The pin pad is the reader's: the iCR's keypad is the app's own, the Landi reader has one.
	 */
	@Implementation
	protected int transPinpadMode() {
		return HXCardReader.bindingDeviceId == BluetoothThread.DEVICE_HXSMARTIMATE ? CBGlobal.PINPAD_MODEL_ICR : CBGlobal.PINPAD_MODEL_LIANDI;
	}

	@Implementation
	protected int transExpectRetCode(int step, int expect, int errorCode) {
		synchronized (ShadowHXCBCommonJNI.class) {
			if (step < 1 || step > 7) {
				return -1;
			}
			sExpected[step] = new int[] { expect, errorCode };
			sStep = 0;
		}
		return 0;
	}

	@Implementation
	protected int transPre(HXCBCommonError error) {
		return step(error);
	}

	@Implementation
	protected int transOnlinePre(HXCBCommonError error) {
		return step(error);
	}

	@Implementation
	protected int transGetBusinessName(HXCBCommonString businessName) {
		businessName.value = Host.get().setting("business").split("\\|")[0];
		return 0;
	}

	// ---- users ----

	@Implementation
	protected int transUserRegister(String mobile, String authCode, String password, HXCBCommonString userId, Integer interval, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().register(mobile, authCode, password, userId, interval, error);
	}

	@Implementation
	protected int transGetUserId(String mobile, HXCBCommonString userId, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().getUserId(mobile, userId, error);
	}

	@Implementation
	protected int transUserLogin(String mobile, String password, HXCBCommonString userId, Integer interval, HXCBCommonString appVersion, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().login(mobile, password, userId, interval, appVersion, error);
	}

	@Implementation
	protected int transGetMobileAuthCode(String mobile, int type, Integer interval, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().authCode(mobile, type, interval, error);
	}

	@Implementation
	protected int transResetPassword(String mobile, String authCode, String password, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().resetPassword(mobile, authCode, password, error);
	}

	@Implementation
	protected int transChangePassword(String userId, String oldPassword, String newPassword, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().changePassword(userId, oldPassword, newPassword, error);
	}

	// ---- reader and pin pad ----

	/**
	 * Connects the reader; the app waits timeout seconds, HXCardReader counts milliseconds.
	 */
	@Implementation
	protected int transICRWaitConnect(int timeout, HXCBCommonString icrdeviceid, HXCBCommonError error) {
		int ret = step(error);
		if (ret != 0) {
			return ret;
		}
		String serial = Reader.connect(timeout * 1000);
		if (serial == null) {
			return Host.fail(error, Host.READER_FAIL, HXCardReader.HXCardReaderStatusDisconnected);
		}
		icrdeviceid.value = serial;
		if (HXCardReader.bindingDeviceId == BluetoothThread.DEVICE_LANDIREADER) {
			loadPinKey();
		}
		return 0;
	}

	/**
	 * The Landi reader's keypad makes PIN blocks under the bank's PIN key: as the library's sign-in
	 * would, the connected reader gets the terminal's master key and, under it, the PIN key.
	 */
	private static void loadPinKey() {
		String master = Host.get().setting("masterkey");
		String key = Host.get().setting("pinkey").split("\\|")[0];
		// each half on its own: one block of CBC from a zero IV is ECB
		String encrypted = PinCrypto.encrypt(key.substring(0, 16), master, null, 0) + PinCrypto.encrypt(key.substring(16), master, null, 0);
		HXCBCommonError error = new HXCBCommonError();
		bridge("Pinpad_DownloadMasterKey", error, "is3des", 1, "index", 0, "keyLength", 16, "masterKey", PinCrypto.hexToBytes(master));
		bridge("Pinpad_DownloadWorkingKey", error, "is3des", 1, "masterIndex", 0, "workingIndex", 0, "keyLength", 16, "workingKey", PinCrypto.hexToBytes(encrypted));
	}

	@Implementation
	protected int transICRDisconnect(HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : new HXCardReader().disconnect();
	}

	@Implementation
	protected void transConnectDevice(int deviceType) {
		HXCardReader.bindingDevice(deviceType);
	}

	@Implementation
	protected int transPrint(String title, String content, HXCBCommonError error) {
		int ret = step(error);
		if (ret != 0) {
			return ret;
		}
		if (HXCardReader.bluetoothThread == null) {
			return Host.fail(error, -204, 1);
		}
		switch (new HXCardReader().printTitle(title, content)) {
			case 0:
				return 0;
			case 2:
				return Host.fail(error, -204, 1);
			case 3:
			case 4:
				return Host.fail(error, -205, 1);
			default:
				return Host.fail(error, -205, 0);
		}
	}

	/**
	 * Waits for a card event; a swiped card gives its tracks, an IC card is read as well.
	 */
	@Implementation
	protected int transReadCardInfo(int eventId, int timeout, HXCBGJTCardObject cardInfo, HXCBCommonError error) {
		int ret = step(error);
		if (ret != 0) {
			return ret;
		}
		if (HXCardReader.bluetoothThread == null) {
			return Host.fail(error, Host.READER_FAIL, HXCardReader.HXCardReaderStatusDisconnected);
		}
		HXCardReader reader = new HXCardReader();
		ret = reader.waitEvent(eventId, timeout);
		if (ret == 1) {
			return Host.fail(error, Host.READER_FAIL, HXCardReader.HXCardReaderStatusDisconnected);
		} else if (ret != 0) {
			error.errorMessage = reader.cardError;
			return Host.fail(error, Host.NO_CARD, 0);
		}
		cardInfo.cardType = reader.cardType;
		if (reader.cardType == 1) {
			// 37 bytes of track 2 and 104 of track 3, hex, padding shown as spaces
			String tracks = new String(PinCrypto.hexToBytes(reader.cardData));
			cardInfo.track2 = tracks.substring(0, 37).trim();
			cardInfo.track3 = tracks.substring(37).trim();
			cardInfo.pan = cardInfo.track2.split("=")[0];
			return 0;
		}
		HXCBCommonString pan = new HXCBCommonString();
		HXCBCommonString panSeqNo = new HXCBCommonString();
		HXCBCommonString track2 = new HXCBCommonString();
		HXCBCommonString field55 = new HXCBCommonString();
		HXCBCommonString holderName = new HXCBCommonString();
		HXCBCommonString idType = new HXCBCommonString();
		HXCBCommonString idNo = new HXCBCommonString();
		Double balance = new Double(0);
		ret = Host.get().pbocReadInfo(pan, panSeqNo, track2, field55, holderName, idType, idNo, balance, error);
		if (ret == 0) {
			cardInfo.pan = pan.value;
			cardInfo.panSeqNo = panSeqNo.value;
			cardInfo.track2 = track2.value;
			cardInfo.field55 = field55.value;
			cardInfo.holderName = holderName.value;
			cardInfo.idType = idType.value;
			cardInfo.idNo = idNo.value;
			cardInfo.balance = balance;
		}
		return ret;
	}

	/**
	 * The Landi reader's pin pad, through the reader's JSON bridge; null when the reader has none.
	 */
	private static JSONObject bridge(String method, HXCBCommonError error, Object... params) {
		BluetoothThread thread = BluetoothThread.getInstance();
		if (thread == null) {
			Host.fail(error, -204, 1);
			return null;
		}
		try {
			JSONObject in = new JSONObject();
			in.put("methodName", method);
			for (int i = 0; i < params.length; i += 2) {
				in.put((String) params[i], params[i + 1] instanceof byte[] ? Base64.encodeToString((byte[]) params[i + 1], Base64.NO_WRAP) : params[i + 1]);
			}
			byte[] out = new byte[4096];
			int length = thread.javaBrige(in.toString(), in.toString().length(), out);
			if (length == -999) {
				// a method this reader model does not have
				Host.fail(error, Host.READER_FAIL, HXCardReader.HXCardReaderStateUnsupported);
				return null;
			}
			if (length < 0) {
				Host.fail(error, -204, 2);
				return null;
			}
			return new JSONObject(new String(out, 0, length));
		} catch (JSONException e) {
			Host.fail(error, -204, 2);
		}
		return null;
	}

	/**
	 * The bridge answers a positive length or 1 for success, 0 for a failure on the device.
	 */
	private static int bridgeRet(JSONObject answer, HXCBCommonError error) {
		if (answer == null) {
			return error.ret;
		}
		return answer.optInt("methodReturnCode") > 0 ? 0 : Host.fail(error, -204, 11);
	}

	@Implementation
	protected int transPinpadDownloadMasterKey(int masterKeyIndex, int type, byte[] masterKey, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : bridgeRet(bridge("Pinpad_DownloadMasterKey", error, "is3des", type, "index", masterKeyIndex, "keyLength", masterKey.length, "masterKey", masterKey), error);
	}

	@Implementation
	protected int transPinpadDownloadWorkingKey(int masterKeyIndex, int workingKeyIndex, int workingKeyType, byte[] workingKey, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : bridgeRet(bridge("Pinpad_DownloadWorkingKey", error, "is3des", workingKeyType, "masterIndex", masterKeyIndex, "workingIndex", workingKeyIndex,
				"keyLength", workingKey.length, "workingKey", workingKey), error);
	}

	@Implementation
	protected int transPinpadMac(int is3des, int masterIndex, int workingIndex, String data, HXCBCommonString mac, HXCBCommonError error) {
		int ret = step(error);
		if (ret != 0) {
			return ret;
		}
		byte[] bytes = PinCrypto.hexToBytes(data);
		if (bytes == null) {
			return Host.fail(error, -102, 0);
		}
		JSONObject answer = bridge("Pinpad_Mac", error, "is3des", is3des, "masterIndex", masterIndex, "workingIndex", workingIndex, "dataLength", bytes.length, "data", bytes);
		ret = bridgeRet(answer, error);
		if (ret == 0) {
			mac.value = PinCrypto.bytesToHex(Base64.decode(answer.optString("mac"), Base64.NO_WRAP));
		}
		return ret;
	}

	/**
	 * The PIN typed on the reader's keypad; a negative amount asks for no amount.
	 */
	@Implementation
	protected int transPinpadInputPinblock(int is3des, int isAutoReturn, int masterIndex, int workingIndex, int amount, String cardNo, int pinLength, int timeout,
			HXCBCommonString pinBlock, HXCBCommonError error) {
		int ret = step(error);
		if (ret != 0) {
			return ret;
		}
		byte[] pan = cardNo.getBytes();
		JSONObject answer = amount < 0
				? bridge("Pinpad_InputPinblock", error, "is3des", is3des, "isAutoReturn", isAutoReturn, "masterIndex", masterIndex, "workingIndex", workingIndex,
						"pinLength", pinLength, "timeout", timeout, "cardNo", pan)
				: bridge("Pinpad_InputPinblockWithAmount", error, "is3des", is3des, "isAutoReturn", isAutoReturn, "masterIndex", masterIndex, "workingIndex", workingIndex,
						"pinLength", pinLength, "timeout", timeout, "amount", amount, "cardNo", pan);
		ret = bridgeRet(answer, error);
		if (ret == 0) {
			pinBlock.value = PinCrypto.bytesToHex(Base64.decode(answer.optString("pinblock"), Base64.NO_WRAP));
		}
		return ret;
	}

	/**
	 * The app's own secure keypad gave the PIN: the block is made under the working key.
	 */
	@Implementation
	protected int transPinpadCalPinblock(int is3des, int masterIndex, int workingIndex, String accountNo, String pin, int pinLength, HXCBCommonString pinBlock,
			HXCBCommonError error) {
		int ret = step(error);
		if (ret != 0) {
			return ret;
		}
		String block = pin == null || pin.length() != pinLength ? null : PinCrypto.calPinBlock(accountNo, pin, getPinKey(), getKeyDiv());
		if (block == null) {
			return Host.fail(error, Host.WRONG_PASSWORD, 0);
		}
		pinBlock.value = block;
		return 0;
	}

	@Implementation
	protected String getPinKey() {
		return Host.get().setting("pinkey").split("\\|")[0];
	}

	@Implementation
	protected String getKeyDiv() {
		return Host.get().setting("pinkey").split("\\|")[1];
	}

	// ---- bank card ----

	@Implementation
	protected int transPbocReadInfo(HXCBCommonString pan, HXCBCommonString panSeqNo, HXCBCommonString track2, HXCBCommonString field55, HXCBCommonString holderName,
			HXCBCommonString idType, HXCBCommonString idNo, Double balance, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().pbocReadInfo(pan, panSeqNo, track2, field55, holderName, idType, idNo, balance, error);
	}

	@Implementation
	protected int transPbocBalance(String userId, String pan, String panSeqNo, String track2, String field55, String pinBlock, Double balance, Double available,
			HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().pbocBalance(userId, pan, pinBlock, balance, available, error);
	}

	// ---- payment ----

	@Implementation
	protected int transCGBPay(String userId, String payCheckCode, String tranKey, String tranInfo, HXCBCommonString tranPayInfo, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().pay(userId, payCheckCode, tranKey, tranInfo, tranPayInfo, error);
	}

	@Implementation
	protected int transCGBReserve(String userId, String tranKey, String tranInfo, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().reverse(userId, tranKey, tranInfo, error);
	}

	// ---- gas ----

	@Implementation
	protected int transGHGASReadInfo(String userId, HXCBCommonString accountId, HXCBCommonString gasUserId, HXCBCommonString userName, HXCBCommonString userType,
			Double balance, Double price, Double maxPurchase, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gasReadInfo(userId, accountId, gasUserId, userName, userType, balance, price, maxPurchase, error);
	}

	@Implementation
	protected int transGHGASConfirmPurchase(String userId, double volume, int paymentType, Double realAmount, Double realVolume, Double realFee,
			HXCBCommonString busiLineId, HXCBCommonString tranLineId, HXCBCommonString tranKey, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gasConfirmPurchase(userId, volume, realAmount, realVolume, realFee, busiLineId, tranLineId, tranKey, error);
	}

	@Implementation
	protected int transGHGASWritePurchase(String userId, Double newBalance, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gasWritePurchase(userId, newBalance, error);
	}

	@Implementation
	protected int transGHGASWriteNotification(String userId, int writeResult, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gasWriteNotification(userId, writeResult, error);
	}

	@Implementation
	protected int transGHGASRecover(String userId, String accountId, String gasUserId, String userName, String userType, double balance, double price,
			double maxPurchase, double realAmount, double realVolume, double realFee, String busiLineId, String tranLineId, String tranKey, String payCardId,
			String paySysRefId, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gasRecover(userId, accountId, balance, tranKey, error);
	}

	@Implementation
	protected int transGASDemoReadInfo(HXCBCommonString accountId, HXCBCommonString userName, HXCBCommonString userType, Double balance, Double price, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gasDemoReadInfo(accountId, userName, userType, balance, price, error);
	}

	@Implementation
	protected int transGASDemoWritePurchase(double volume, double price, double amount, Double newBalance, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gasDemoWritePurchase(volume, newBalance, error);
	}

	// ---- transit card ----

	@Implementation
	protected int transZSTReadInfo(String userId, HXCBCommonString cardType, HXCBCommonString cardNo, HXCBCommonString cardName, Double balance, Double balanceMax,
			HXCBCommonString expireDate, Integer tranCount, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().zstReadInfo(userId, cardType, cardNo, cardName, balance, balanceMax, expireDate, tranCount, error);
	}

	@Implementation
	protected int transZSTReadInfo(HXCBCommonString cardType, HXCBCommonString cardId, HXCBCommonString issueDate, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().zstDemoReadInfo(cardType, cardId, issueDate, error);
	}

	@Implementation
	protected int transZSTPayReq(String userId, String cardNo, double amount, int paymentType, Double realFee, HXCBCommonString tranKey, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().zstPayReq(userId, cardNo, amount, realFee, tranKey, error);
	}

	@Implementation
	protected int transZSTWriteCard(String userId, Double newBalance, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().zstWriteCard(userId, newBalance, error);
	}

	@Implementation
	protected int transZSTWriteNotification(String userId, String cardNo, double amount, double balance, int tranCount, String cardType, String expireDate,
			int writeResult, String tranKey, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().zstWriteNotification(userId, cardNo, amount, writeResult, tranKey, error);
	}

	// ---- cable TV ----

	@Implementation
	protected int transGDQuery(String userId, int queryType, String queryNo, Double totalArrears, Double balance, HXCBCommonString customNo, HXCBCommonString customName,
			HXCBCommonString customAddr, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gdQuery(userId, queryType, queryNo, totalArrears, balance, customNo, customName, customAddr, error);
	}

	@Implementation
	protected int transGDPaymentInfo(String userId, String customNo, int paymentType, double amount, String paymentCardNo, int bankType, Double realFee,
			HXCBCommonString tranKey, HXCBCommonError error) {
		int ret = step(error);
		return ret != 0 ? ret : Host.get().gdPaymentInfo(userId, customNo, amount, realFee, tranKey, error);
	}

	// ---- services this back end does not offer ----

	@Implementation
	protected int transWriteCard(String userId, String payeeField55, HXCBCommonString outField55, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transXYTInfo(String userId, String cardNo, HXCBCommonString cardName, Double balance, Double balanceMax, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transXYTPayReq(String userId, String cardNo, double amount, int paymentType, Double realFee, HXCBCommonString tranKey, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transXYTRecord(String userId, int queryType, String queryNo, Integer recordNum, HXCBCommonString signRecord, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transGHGASCGBPayReserve(String userId, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transGHGASCGBPay(String userId, String payCheckCode, HXCBCommonString payCardId, HXCBCommonString paySysRefId, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transGJTBalance(String userId, int cardType, String pan, String panSeqNo, String track2, String track3, String field55, String pinBlock, Double balance, Double availableBalance, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transGJTGetPayeeInfo(String userId, String payCardNo, double payAmount, int paymentType, HXCBCommonString payeeCardNo, HXCBCommonString payeeHolderName, Integer payeeDay, Double realFee, HXCBCommonString tranKey, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transGJTPay(String userId, int cardType, String payCardNo, String panSeqNo, String track2, String track3, String phone, String pinBlock, String field55, String tranKey, HXCBCommonString tranInfo, HXCBCommonString payeeField55, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transGJTPayReserve(String userId, int cardType, String payCardNo, int userPassword, String panSeqNo, String track2, String track3, String pinBlock, String field55, String tranKey, String tranInfo, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transGJTPayee(String userId, String tranKey, String tranInfo, int paymentType, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transICScript(String userId, String cardNo, int userPwd, String panSeqNo, String field55, String tranKey, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transICDetail(String userId, String cardNo, int userPwd, String panSeqNo, String field55, String tranKey, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transMLSReadInfo(String userId, int cardType, String cardId, int maxCount, HXCBCommonString workerId, HXCBCommonString name, HXCBCommonString identityCardNo, Integer accountCount, HXCBCommonString[] ids, HXCBCommonString[] serialNos, Double[] balances, Integer[] accountStatuses, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transMLSChargePre(String userId, int cardType, String cardId, double amount, int paymentType, HXCBCommonString chargedCardId, HXCBCommonString name, Double realFee, HXCBCommonString tranKey, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transMLSCGBPay(String userId, String tranKey, String payCheckCode, String cardId, double amount, double fee, int chargeMode, HXCBCommonString payCardId, HXCBCommonString paySysRefId, HXCBCommonError error) {
		return unsupported(error);
	}

	@Implementation
	protected int transMLSCGBPayReserve(String userId, String tranKey, String cardId, double amount, double fee, int chargeMode, HXCBCommonError error) {
		return unsupported(error);
	}
}
