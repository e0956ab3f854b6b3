package com.quasavo.hxcb.common;

import android.content.Context;
import android.provider.Settings;

public final class HXCBCommonJNI {
	
	private static HXCBCommonJNI instance = null;
	
	static {
		// The static block loads the native library before any native method can be bound, so the
		// first touch of this class fails if the library is absent.
		System.loadLibrary("javaHXCBCommon");
	}
	
	/**
	 * Lazy singleton with an unsynchronized check, so two threads calling this at once can each
	 * build an instance.
	 */
	public static HXCBCommonJNI share() {
		if(instance == null) {
			instance = new HXCBCommonJNI();
		}
		
		return instance;
	}
	
	/**
	 * Private constructor keeps share() as the only way to get an instance.
	 */
	private HXCBCommonJNI() {
		
	}
	
	public native String version();
	
	public native int versionCode();
	
	/**
	 * Native calls here return int status codes that callers must check, since failures do not
	 * throw in Java.
	 */
	public native int logInit(String logPathURL);
	
	public native int logTurnedOn(boolean flag);
	
	public native int logClear();
	
	public native int prefsInit(String prefsPathURL);
	
	public native int prefsSetString(String key, String value);
	
	public native int prefsSetDouble(String key, double value);
	
	public native int prefsSetInt(String key, int value);
	
	/**
	 * Unlike the other setters, this one returns long.
	 */
	public native long prefsSetLong(String key, long value);
	
	public native int prefsSetData(String key, byte[] data);
	
	public native String prefsGetString(String key, String defaultValue);
	
	public native double prefsGetDouble(String key, double defaultValue);
	
	public native int prefsGetInt(String key, int defaultValue);
	
	public native long prefsGetLong(String key, long defaultValue);
	
	/**
	 * Unlike the other getters, this one takes no default value.
	 */
	public native byte[] prefsGetData(String key);
	
	public native int prefsRemove(String key);
	
	/**
	 * Accepts any device identifier string, and the Context overload below feeds it ANDROID_ID.
	 */
	public native int transInit(String deviceId);
	
	/**
	 * Reads Settings.Secure.ANDROID_ID from the given context and passes it to the native
	 * transInit, so a null from the resolver reaches native code unchanged.
	 */
	public int transInit(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return transInit(deviceId);
	}
	
	public native int setServerAddress(String address);
	
	/**
	 * HXCBCommonError arguments are out-parameters that native code fills when a call fails.
	 */
	public native int transPre(HXCBCommonError error);
	
	public native int transOnlinePre(HXCBCommonError error);
	
	public native int transCancel(HXCBCommonError error);
	
	public native int transPrint(String title, String content, HXCBCommonError error);
	
	public native int transExpectRetCode(int timeout, int expect, int length);
	
	/**
	 * HXCBCommonString wraps a mutable String so native code can hand a string back through an
	 * argument.
	 */
	public native int transGetBusinessName(HXCBCommonString businessName);
	
	public native int transGetBusinessNum(HXCBCommonString businessNum);
	
	public native int transGetSerialNumber(HXCBCommonString serialNumber);
	
	public native void transConnectDevice(int deviceType);
	
	public native void transUserType(int userType);
	
	/**
	 * Boxed Integer and Double arguments are immutable in Java, so native code can only change
	 * their values by writing directly to the object fields.
	 */
	public native int transUserRegister(String userName, String password, String confirmPassword, HXCBCommonString userId, Integer interval, HXCBCommonError error);
	
	public native int transGetUserId(String userName, HXCBCommonString userId, HXCBCommonError error);
	
	public native int transUserLogin(String userName, String password, HXCBCommonString userId, Integer interval, HXCBCommonString errorMessage, HXCBCommonError error);
	
	public native int transGetMobileAuthCode(String mobile, int type, Integer interval, HXCBCommonError error);
	
	public native int transResetPassword(String mobile, String authCode, String password, HXCBCommonError error);
	
	public native int transChangePassword(String oldPassword, String newPassword, String cfmPassword, HXCBCommonError error);
	
	public native int transSignQuery(String cardNo, int signStatus, int termStatus, String termTime, String termDate, Integer termInfo, HXCBCommonString signInfo, HXCBCommonError error);
	
	public native int transWriteCard(String amt,String siu_salt, HXCBCommonString cardRecord, HXCBCommonError error);
	
	public native int transPaymentCardInfo(String amt, int expectMode, String expectData, String referId, HXCBCommonString referData, HXCBCommonError error);
	
	public native int transAccountPaymentReq(String cardNo, String pin, double debitAmt, String debitMsg, int interval, Double creditAmt, HXCBCommonString orderId, HXCBCommonError error);
	
	public native int transXYTInfo(String accountNo, String checkCode, HXCBCommonString accountInfo, Double monthLimit, Double date, HXCBCommonError error);
	
	public native int transXYTPayReq(String accountNo, String payPassword, double amount, int interval, Double balance, HXCBCommonString orderId, HXCBCommonError error);
	
	public native int transXYTRecord(String accountNo, int pageSize, String pageNumber, Integer maxPageNumber, HXCBCommonString xytRecord, HXCBCommonError error);
	
	public native int transGDQuery(String userId, int interval, String reserve, Double balance, Double banlimit, HXCBCommonString planList, HXCBCommonString pointList, HXCBCommonString monList, HXCBCommonError error);
	
	public native int transGDPaymentInfo(String payeeType, String payeeName, int income04, double amt, String battery, int interval, Double income03, HXCBCommonString income01, HXCBCommonError error);
	
	public native int transCGBPay(String amt, String debitNumber, String debitPin, String credit04, HXCBCommonString credit01, HXCBCommonError error);
	
	public native int transCGBReserve(String amt, String credit04, String debitNumber, HXCBCommonError error);
	
	public native String getPinKey();
	
	public native String getKeyDiv();
	
	public native int setTestMode(boolean isTest);
	
	public native int transZSTReadInfo(String password, HXCBCommonString cardNo, HXCBCommonString info, HXCBCommonString param, Double balance, Double limit,
			HXCBCommonString record, Integer count, HXCBCommonError error);
	
	public native int transZSTReadInfo(HXCBCommonString balance, HXCBCommonString info, HXCBCommonString param, HXCBCommonError error);
	
	public native int transZSTWriteCard(String password, Double balance, HXCBCommonError error);
	
	public native int transZSTWriteNotification(String cardNo, String tranNo, double amount, double realCharge, int rechargeNumber, String batch, String orgBatch,
			int remainTimes, String cardParam, HXCBCommonError error);
	
	public native int transZSTPayReq(String cardNo, String psw, double fee, int serial, Double remainingSum, HXCBCommonString orderNo, HXCBCommonError error);
	
	public native int transGASDemoReadInfo(HXCBCommonString cardNo, HXCBCommonString userId, HXCBCommonString info, Double balance, Double buyNum, HXCBCommonError error);
	
	public native int transGASDemoWritePurchase(double amount, double price, double buyNum, Double balance, HXCBCommonError error);
	
	public native int transGHGASCGBPayReserve(String userId, HXCBCommonError error);
	
	public native int transGHGASCGBPay(String userId, String creditRecordHexStr, HXCBCommonString orderNo, HXCBCommonString account, HXCBCommonError error);
	
	public native int transGHGASCreateOrder(String userId, HXCBCommonString declareStr, Double declareAmount, HXCBCommonString declareTime, HXCBCommonString orderNo, HXCBCommonError error);
	
	public native int transGHGASConfirmPurchase(String userId, double totalFee, int deviceType, Double balance, Double buyNum, Double cardCreditAmount, HXCBCommonString cardRecord,
			HXCBCommonString transferData, HXCBCommonString confirmResult, HXCBCommonError error);
	
	public native int transGHGASWaitCard(int interval, HXCBCommonError error);
	
	public native int transGHGASReadInfo(String user, HXCBCommonString keyRandom, HXCBCommonString keyHash, HXCBCommonString keyCheck, HXCBCommonString cardRandom, Double cardBalance, Double cardCreditAmount, Double buyNum, HXCBCommonError error);
	
	public native int transGHGASWritePurchase(String random, Double creditAmount, HXCBCommonError error);
	
	public native int transGHGASWriteNotification(String userId, int deviceType, HXCBCommonError error);
	
	public native int transGHGASRecover(String userId, String keyCheck, String cardRandom, String keyRandom, String keyHash, double realFee, double totalFee, double creditAmount, double cardBalance, double buyNum, double cardSellCreditId, 
			 String result, String reload, String clear, String readCardLog,String cardRecord,HXCBCommonError error);
	
	public native int transGJTBalance(String keyRandom, int deviceType, String userId, String transferData, String result, String confirmResult, String deviceId, String userAddress, Double balance, Double monLimit, HXCBCommonError error);
	
	public native int transGJTGetPayeeInfo(String keyRandom, String confirmResult, double totalFee, int deviceType, HXCBCommonString price, HXCBCommonString address, Integer discount, Double discountFee, HXCBCommonString orderNo, HXCBCommonError error);
	
	public native int transGJTPay(String keyRandom, int deviceType, String info, String userId, String transferData, String businessId, String deviceId, String userAddress, String balance, String orderResult, HXCBCommonString orderNo, HXCBCommonString reload, HXCBCommonError error);
	
	public native int transGJTPayReserve(String keyRandom, int deviceType, String info, int account, String userId, String transferData, String businessId, String deviceId, String userAddress, String balance, String orderResult, HXCBCommonError error);
	
	public native int transGJTPayee(String payeeType, String payeeName, String payeeId, int interval, HXCBCommonError error);
	
	/**
	 * Three mode-related natives differ only in case and argument: transPinpadMode takes none,
	 * transGetPinPadMode returns the mode, and transPinPadMode(int) sets it.
	 */
	public native int transPinpadMode();
	
	public native int transGetPinPadMode();
	
	public native int transPinPadMode(int mode);
	
	public native int transPinpadDownloadMasterKey(int masterKeyIndex, int type, byte[] masterKey, HXCBCommonError error);
	
	public native int transPinpadDownloadWorkingKey(int masterKeyIndex, int workingKeyIndex, int workingKeyType, byte[] workingKey, HXCBCommonError error);
	
	public native int transPinpadVersion(HXCBCommonString version, HXCBCommonError error);
	
	public native int transPinpadReset(int timeout, HXCBCommonError error);
	
	public native int transPinpadCalPinblock(int workingKeyIndex, int workingKeyType, int maxPinBlockLength, String accountNo, String pin, int pbFormat, HXCBCommonString pinBlock, HXCBCommonError error);
	
	public native int transPinpadMac(int workingKeyIndex, int workingKeyType, int maxMacLength, String data, HXCBCommonString mac, HXCBCommonError error);
	
	public native int transPinpadInputPinblock(int workingKeyIndex, int workingKeyType, int maxPinBlockLength, int keepPinLength, int timeOut, String accountNo, int pinbFormat, int pinLength, HXCBCommonString pinBlock, HXCBCommonError error);
	
	public native void transPinpadCancel();
	
	public native int transReadCardInfo(int timeout, int mode, HXCBGJTCardObject cardInfo, HXCBCommonError error);
	public native int transICScript(String lv, String authorizeAmount, int countryCode, String foreignCurrencySign, String terminalCapcity, String terminalSerial,
			HXCBCommonError error);
	public native int transICDetail(String lv, String authorizeAmount, int countryCode, String foreignCurrencySign, String terminalCapcity, String terminalSerial,
			HXCBCommonError error);
	
	public native int transICRWaitConnect(int timeout, HXCBCommonString icrdeviceid, HXCBCommonError error);
	public native int transICRDisconnect(HXCBCommonError error);
	
	/**
	 * The array arguments (date, tran, amt, balance) are filled per record, so callers must size
	 * them for the expected record count.
	 */
	public native int transMLSReadInfo(String amount, int amountForeign, String curencyForeign, int amountIsShow, HXCBCommonString cardNo, 
			HXCBCommonString psamNo, HXCBCommonString info1, Integer count, HXCBCommonString[] date, HXCBCommonString[] tran, 
			Double[] amt, Integer[] balance, HXCBCommonError error);
	
	public native int transMLSChargePre(String tranFee, int tranFeeForeign, String curencyForeign, double amount, int amountIsShow, 
			HXCBCommonString tranSerial, HXCBCommonString random, Double balance, HXCBCommonString terminalInfo, 
			HXCBCommonError error);
	
	public native int transMLSCGBPay(String cardFronInfo, String userSign, String cardMacInfo, String option, double bankAmount,double cardAmount,
			int payType, HXCBCommonString tacCode, HXCBCommonString orderId, HXCBCommonError error);
	
	public native int transMLSCGBPayReserve(String userSign, String cardMacInfo, String option, double bankAmount,double cardInitalAmount,
			int paymentType, HXCBCommonError error);
	
	public native int transPbocReadInfo(HXCBCommonString pan, HXCBCommonString expiryDate, HXCBCommonString tac, HXCBCommonString lastTac, HXCBCommonString userId, HXCBCommonString random, HXCBCommonString exp, Double balance, HXCBCommonError error);
	public native int transPbocHighGetTagValue(String tag, HXCBCommonError error);
	public native int transPbocBalance(String amount, String random, String id, String terminal, String date, String cardNo, Double receive, Double receive2, HXCBCommonError error);
}
