/*
 * Exposes a native library to Java as one shared object. A static initializer loads the library
 * once, and share() hands out a single lazily created instance. Every method except share(), the
 * private constructor and transInit(Context) is a native declaration whose body lives in that
 * library. The one piece of Java logic is transInit(Context), which reads the device's ANDROID_ID
 * and forwards it to the native transInit(String). Most methods return an int, and many take
 * HXCBCommonString holders and an HXCBCommonError object next to their inputs. The declarations
 * fix no order between the init, setup and transaction calls, so any ordering rule comes from the
 * native side.
 */
package com.quasavo.hxcb.common;

import android.content.Context;
import android.provider.Settings;

public final class HXCBCommonJNI {
	
	/**
	 * Stays null until the first share() call; because it is static, every caller in the process
	 * sees the same instance afterwards.
	 */
	private static HXCBCommonJNI instance = null;
	
	static {
		// Runs once when the class is initialised, so the library is loaded before any native
		// method here can be reached. If the library cannot be found, class initialisation fails
		// with UnsatisfiedLinkError and no member of the class can be used.
		System.loadLibrary("javaHXCBCommon");
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on each later call.
	 */
	public static HXCBCommonJNI share() {
		if(instance == null) {
			instance = new HXCBCommonJNI();
		}
		
		return instance;
	}
	
	/**
	 * Private and empty, so share() is the only way to obtain an instance.
	 */
	private HXCBCommonJNI() {
		
	}
	
	/**
	 * version() returns text and versionCode() an int, both taken straight from the native library
	 * with no caching on the Java side.
	 */
	public native String version();
	
	public native int versionCode();
	
	/**
	 * logInit, prefsInit and transInit each take one setup string (a log path, a prefs path or a
	 * device id) and return an int passed straight through from native code.
	 */
	public native int logInit(String logPathURL);
	
	public native int logTurnedOn(boolean flag);
	
	public native int logClear();
	
	public native int prefsInit(String prefsPathURL);
	
	public native int prefsSetString(String key, String value);
	
	public native int prefsSetDouble(String key, double value);
	
	public native int prefsSetInt(String key, int value);
	
	/**
	 * Unlike the other prefs setters, this one returns a long rather than an int.
	 */
	public native long prefsSetLong(String key, long value);
	
	public native int prefsSetData(String key, byte[] data);
	
	/**
	 * The string, double, int and long getters each take a defaultValue argument; which value a
	 * missing key yields is decided in native code.
	 */
	public native String prefsGetString(String key, String defaultValue);
	
	public native double prefsGetDouble(String key, double defaultValue);
	
	public native int prefsGetInt(String key, int defaultValue);
	
	public native long prefsGetLong(String key, long defaultValue);
	
	/**
	 * Takes only the key, with no default, unlike the typed getters above.
	 */
	public native byte[] prefsGetData(String key);
	
	public native int prefsRemove(String key);
	
	public native int transInit(String deviceId);
	
	/**
	 * Looks up Settings.Secure.ANDROID_ID through the Context's ContentResolver and passes it to
	 * the native transInit(String), returning that call's result unchanged.
	 */
	public int transInit(Context context) {
		// Settings.Secure.getString returns null when no value is stored, and that null is
		// forwarded as is.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return transInit(deviceId);
	}
	
	public native int setServerAddress(String address);
	
	public native int transPre(HXCBCommonError error);
	
	public native int transOnlinePre(HXCBCommonError error);
	
	public native int transCancel(HXCBCommonError error);
	
	public native int transPrint(String title, String content, HXCBCommonError error);
	
	public native int transExpectRetCode(int timeout, int expect, int length);
	
	/**
	 * These getters take a holder instead of returning text. A String argument cannot carry a new
	 * value back to the caller, so the holder's public value field is the only way a text result
	 * can return.
	 */
	public native int transGetBusinessName(HXCBCommonString businessName);
	
	public native int transGetBusinessNum(HXCBCommonString businessNum);
	
	public native int transGetSerialNumber(HXCBCommonString serialNumber);
	
	/**
	 * transConnectDevice, transUserType and transPinpadCancel return void, so these calls give the
	 * caller no result to check.
	 */
	public native void transConnectDevice(int deviceType);
	
	public native void transUserType(int userType);
	
	/**
	 * Most trans* methods below share one shape: inputs as String and primitive values, then
	 * HXCBCommonString holders for text output, then an HXCBCommonError as the last argument.
	 */
	public native int transUserRegister(String userName, String password, String confirmPassword, HXCBCommonString userId, Integer interval, HXCBCommonError error);
	
	public native int transGetUserId(String mobile, HXCBCommonString userId, HXCBCommonError error);
	
	public native int transUserLogin(String userName, String password, HXCBCommonString userId, Integer interval, HXCBCommonString errorMessage, HXCBCommonError error);
	
	public native int transGetMobileAuthCode(String mobile, int type, Integer interval, HXCBCommonError error);
	
	public native int transResetPassword(String mobile, String authCode, String password, HXCBCommonError error);
	
	public native int transChangePassword(String userId, String oldPassword, String newPassword, HXCBCommonError error);
	
	public native int transSignQuery(String cardNo, int signStatus, int termStatus, String termTime, String termDate, Integer termInfo, HXCBCommonString signInfo, HXCBCommonError error);
	
	public native int transWriteCard(String userId,String payeeField55, HXCBCommonString outField55, HXCBCommonError error);
	
	public native int transPaymentCardInfo(String amt, int expectMode, String expectData, String referId, HXCBCommonString referData, HXCBCommonError error);
	
	public native int transAccountPaymentReq(String cardNo, String pin, double debitAmt, String debitMsg, int interval, Double creditAmt, HXCBCommonString orderId, HXCBCommonError error);
	
	public native int transXYTInfo(String userId, String cardNo, HXCBCommonString cardName, Double balance, Double balanceMax, HXCBCommonError error);
	
	public native int transXYTPayReq(String userId, String cardNo, double amount, int paymentType, Double realFee, HXCBCommonString tranKey, HXCBCommonError error);
	
	public native int transXYTRecord(String userId, int queryType, String queryNo, Integer recordNum, HXCBCommonString signRecord, HXCBCommonError error);
	
	public native int transGDQuery(String userId, int queryType, String queryNo, Double totalArrears, Double balance, HXCBCommonString customNo, HXCBCommonString customName, HXCBCommonString customAddr, HXCBCommonError error);
	
	public native int transGDPaymentInfo(String userId, String customNo, int paymentType, double amount, String paymentCardNo, int bankType, Double realFee, HXCBCommonString tranKey, HXCBCommonError error);
	
	public native int transCGBPay(String userId, String payCheckCode, String tranKey, String tranInfo, HXCBCommonString tranPayInfo, HXCBCommonError error);
	
	public native int transCGBReserve(String userId, String tranKey, String tranInfo, HXCBCommonError error);
	
	public native String getPinKey();
	
	public native String getKeyDiv();
	
	public native int setTestMode(boolean isTest);
	
	/**
	 * Two overloads share the name transZSTReadInfo, and Java picks one by argument list. This
	 * nine-argument form starts with a userId; the four-argument form below takes only holders and
	 * an error object.
	 */
	public native int transZSTReadInfo(String userId, HXCBCommonString cardType, HXCBCommonString cardNo, HXCBCommonString cardName, Double balance, Double balanceMax,
			HXCBCommonString expireDate, Integer tranCount, HXCBCommonError error);
	
	public native int transZSTReadInfo(HXCBCommonString cardType, HXCBCommonString cardId, HXCBCommonString issueDate, HXCBCommonError error);
	
	public native int transZSTWriteCard(String userId, Double newBalance, HXCBCommonError error);
	
	public native int transZSTWriteNotification(String userId, String cardNo, double amount, double balance, int tranCount, String cardType, String expireDate,
			int writeResult, String tranKey, HXCBCommonError error);
	
	public native int transZSTPayReq(String userId, String cardNo, double amount, int paymentType, Double realFee, HXCBCommonString tranKey, HXCBCommonError error);
	
	public native int transGASDemoReadInfo(HXCBCommonString accountId, HXCBCommonString userName, HXCBCommonString userType, Double balance, Double price, HXCBCommonError error);
	
	public native int transGASDemoWritePurchase(double volume, double price, double amount, Double newBalance, HXCBCommonError error);
	
	public native int transGHGASCGBPayReserve(String userId, HXCBCommonError error);
	
	public native int transGHGASCGBPay(String userId, String payCheckCode, HXCBCommonString payCardId, HXCBCommonString paySysRefId, HXCBCommonError error);
	
	public native int transGHGASCreateOrder(String userId, HXCBCommonString declareStr, Double declareAmount, HXCBCommonString declareTime, HXCBCommonString orderNo, HXCBCommonError error);
	
	public native int transGHGASConfirmPurchase(String userId, double volume, int paymentType, Double realAmount, Double realVolume, Double realFee, HXCBCommonString busiLineId,
			HXCBCommonString tranLineId, HXCBCommonString tranKey, HXCBCommonError error);
	
	public native int transGHGASWaitCard(int interval, HXCBCommonError error);
	
	public native int transGHGASReadInfo(String userId, HXCBCommonString accountId, HXCBCommonString gasUserId, HXCBCommonString userName, HXCBCommonString userType, Double balance, Double price, Double maxPurchase, HXCBCommonError error);
	
	public native int transGHGASWritePurchase(String userId, Double newBalance, HXCBCommonError error);
	
	public native int transGHGASWriteNotification(String userId, int writeResult, HXCBCommonError error);
	
	/**
	 * Its parameter names match outputs handed back through holders by transGHGASReadInfo,
	 * transGHGASCGBPay and transGHGASConfirmPurchase (accountId, gasUserId, payCardId,
	 * paySysRefId, busiLineId, tranLineId, tranKey). A caller therefore has to keep those results
	 * to pass them here as plain values.
	 */
	public native int transGHGASRecover(String userId, String accountId, String gasUserId, String userName, String userType, double balance, double price, double maxPurchase, double realAmount, double realVolume, double realFee, 
			 String busiLineId, String tranLineId, String tranKey, String payCardId,String paySysRefId,HXCBCommonError error);
	
	public native int transGJTBalance(String userId, int cardType, String pan, String panSeqNo, String track2, String track3, String field55, String pinBlock, Double balance, Double availableBalance, HXCBCommonError error);
	
	public native int transGJTGetPayeeInfo(String userId, String payCardNo, double payAmount, int paymentType, HXCBCommonString payeeCardNo, HXCBCommonString payeeHolderName, Integer payeeDay, Double realFee, HXCBCommonString tranKey, HXCBCommonError error);
	
	public native int transGJTPay(String userId, int cardType, String payCardNo, String panSeqNo, String track2, String track3, String phone, String pinBlock, String field55, String tranKey, HXCBCommonString tranInfo, HXCBCommonString payeeField55, HXCBCommonError error);
	
	public native int transGJTPayReserve(String userId, int cardType, String payCardNo, int userPassword, String panSeqNo, String track2, String track3, String pinBlock, String field55, String tranKey, String tranInfo, HXCBCommonError error);
	
	public native int transGJTPayee(String userId, String tranKey, String tranInfo, int paymentType, HXCBCommonError error);
	
	/**
	 * transPinpadMode(), transGetPinPadMode() and transPinPadMode(int) differ in letter case. Java
	 * treats that as distinct names, so these are three separate native entry points, not
	 * overloads of one.
	 */
	public native int transPinpadMode();
	
	public native int transGetPinPadMode();
	
	public native int transPinPadMode(int mode);
	
	public native int transPinpadDownloadMasterKey(int masterKeyIndex, int type, byte[] masterKey, HXCBCommonError error);
	
	public native int transPinpadDownloadWorkingKey(int masterKeyIndex, int workingKeyIndex, int workingKeyType, byte[] workingKey, HXCBCommonError error);
	
	public native int transPinpadVersion(HXCBCommonString version, HXCBCommonError error);
	
	public native int transPinpadReset(int timeout, HXCBCommonError error);
	
	public native int transPinpadCalPinblock(int workingKeyIndex, int workingKeyType, int maxPinBlockLength, String accountNo, String pin, int pinLength, HXCBCommonString pinBlock, HXCBCommonError error);
	
	public native int transPinpadMac(int workingKeyIndex, int workingKeyType, int maxMacLength, String data, HXCBCommonString mac, HXCBCommonError error);
	
	public native int transPinpadInputPinblock(int is3des, int isAutoReturn, int masterIndex, int workingIndex, int amount, String cardNo, int pinLength, int timeout, HXCBCommonString pinBlock, HXCBCommonError error);
	
	public native void transPinpadCancel();
	
	/**
	 * The passed HXCBGJTCardObject starts with every string field set to an empty string, so any
	 * field the native side does not fill reads as empty rather than null.
	 */
	public native int transReadCardInfo(int eventId, int timeout, HXCBGJTCardObject cardInfo, HXCBCommonError error);
	public native int transICScript(String userId, String cardNo, int userPwd, String panSeqNo, String field55, String tranKey,
			HXCBCommonError error);
	public native int transICDetail(String userId, String cardNo, int userPwd, String panSeqNo, String field55, String tranKey,
			HXCBCommonError error);
	
	public native int transICRWaitConnect(int timeout, HXCBCommonString icrdeviceid, HXCBCommonError error);
	public native int transICRDisconnect(HXCBCommonError error);
	
	/**
	 * The array arguments (ids, serialNos, balances, accountStatuses) are filled per record, so
	 * callers must size them for the expected record count.
	 */
	public native int transMLSReadInfo(String userId, int cardType, String cardId, int maxCount, HXCBCommonString workerId, 
			HXCBCommonString name, HXCBCommonString identityCardNo, Integer accountCount, HXCBCommonString[] ids, HXCBCommonString[] serialNos, 
			Double[] balances, Integer[] accountStatuses, HXCBCommonError error);
	
	public native int transMLSChargePre(String userId, int cardType, String cardId, double amount, int paymentType, 
			HXCBCommonString chargedCardId, HXCBCommonString name, Double realFee, HXCBCommonString tranKey, 
			HXCBCommonError error);
	
	public native int transMLSCGBPay(String userId, String tranKey, String payCheckCode, String cardId, double amount,double fee,
			int chargeMode, HXCBCommonString payCardId, HXCBCommonString paySysRefId, HXCBCommonError error);
	
	public native int transMLSCGBPayReserve(String userId, String tranKey, String cardId, double amount,double fee,
			int chargeMode, HXCBCommonError error);
	
	/**
	 * Takes seven HXCBCommonString holders plus a Double and an error object. transPbocBalance
	 * below takes pan, panSeqNo, track2 and field55 as plain strings, matching the names of these
	 * holders.
	 */
	public native int transPbocReadInfo(HXCBCommonString pan, HXCBCommonString panSeqNo, HXCBCommonString track2, HXCBCommonString field55, HXCBCommonString holderName, HXCBCommonString idType, HXCBCommonString idNo, Double balance, HXCBCommonError error);
	public native int transPbocHighGetTagValue(String tag, HXCBCommonError error);
	public native int transPbocBalance(String userId, String pan, String panSeqNo, String track2, String field55, String pinBlock, Double balance, Double availableBalance, HXCBCommonError error);
}
