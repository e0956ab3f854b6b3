/*
 * Wraps native transaction calls from HXCBCommonJNI in an asynchronous, callback-based API. Most
 * req methods start a new thread, make the native call (the GHGAS and MLS ones call transPre
 * first), pack the outcome into an ArrayList and post it to one of two Handlers. Those Handlers
 * are built in the constructor on the thread that first calls getInstance; they unpack the list
 * and call the listener on that thread. TransListener requests go through mHandler with the layout
 * [listener, payload], and TransListenerNew requests go through mHandlerNew with [listener, native
 * result code, payload, extras]. A native return of 0 means success; any other value is sent as
 * RSP_ERROR along with the HXCBCommonError the call filled in.
 */
package com.quasavo.hxcbzs.main;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcb.common.HXCBGJTCardObject;
import com.quasavo.hxcbzs.trans.model.CBGDTranObject;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBGJTBalanceObject;
import com.quasavo.hxcbzs.trans.model.CBGJTPayeeObject;
import com.quasavo.hxcbzs.trans.model.CBMLSTranObject;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBXYTTranObject;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;

import java.util.ArrayList;

/**
 * UseValueOf silences the lint warning for the boxed new Integer and new Double constructors used
 * for result holders. HandlerLeak silences the warning for the two anonymous Handler subclasses,
 * which hold a reference to this instance.
 */
@SuppressLint({"UseValueOf", "HandlerLeak"})
public class CBTransRequest {
	
	// Callback for the older request methods. It is invoked on the looper thread of mHandler,
	// never on the worker thread that made the native call.
	public interface TransListener
	{
		/**
		 * On success isSuccess is true, obj is the request's payload (which may be null) and error
		 * is null. On failure isSuccess is false, obj is null and error is the HXCBCommonError
		 * filled by the native layer.
		 */
		public void transReqResult(boolean isSuccess, Object obj, HXCBCommonError error);
	}
	
	// Callback for the newer request methods, delivered through mHandlerNew. Unlike TransListener,
	// it also gets the raw native return code and any extra list entries the request appended.
	public interface TransListenerNew
	{
		/**
		 * result is the native return code, which is 0 on success; a caller can use it to tell
		 * failures apart without reading error. otherDatas is the posted list with its first three
		 * entries removed, so it is empty unless the request appended more values.
		 */
		public void transReqResult(int result, Object obj, HXCBCommonError error, ArrayList<Object> otherDatas);
	}

	// Values for Message.what that both Handlers switch on. Any other value is ignored and no
	// callback is made.
	static final int RSP_OK = 1001;
	static final int RSP_ERROR = 1002;

	// Holds the shared instance. Because the field is public and static, assigning it from outside
	// replaces the instance that getInstance returns.
	public static CBTransRequest s_transApi = null;
	
	// Creates the instance lazily on the first call and returns the same object afterwards. The
	// first call also builds the Handlers, so it decides which thread receives every callback.
	public static CBTransRequest getInstance()
	{
		if (s_transApi == null)
		{
			s_transApi = new CBTransRequest();
		}
		
		return s_transApi;
	}
	
	// Native bridge obtained once from HXCBCommonJNI.share(). Every worker thread in this class
	// uses it.
	private HXCBCommonJNI mCommonJNI = null;
	// Delivers results for TransListener requests. The posted Message.obj must be an ArrayList
	// whose element 0 is the listener and whose element 1 is the payload or the error.
	private Handler mHandler = null;
	// Delivers results for TransListenerNew requests. Element 1 of the posted list must be an
	// Integer result code, because the handler unboxes it without checking.
	private Handler mHandlerNew = null;

	// Both Handlers use the no-argument constructor, which binds them to the current thread's
	// Looper. This thread must therefore have a prepared Looper (the Android main thread does), or
	// construction throws.
	private CBTransRequest()
	{
		mCommonJNI = HXCBCommonJNI.share();
		
		// Reads element 0 as the listener and element 1 as either the success payload or the
		// HXCBCommonError, depending on what.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				
				Object obj = msg.obj;
				// Messages whose obj is not an ArrayList are passed on to the base handler and
				// produce no callback.
				if (obj instanceof ArrayList<?>)
				{
					ArrayList<Object> array = (ArrayList<Object>)obj;
					// The cast assumes every poster put the listener first. The req methods
					// guarantee this by adding it right after creating the list.
					TransListener listener = (TransListener)(array.get(0));
					
					boolean isSuccess = false;
					Object rspObj = null;
					HXCBCommonError error = null;
					
					switch (msg.what)
					{
						// Element 1 is passed through unchanged. It may be null (for example after
						// a password change) or a model object built on the worker thread.
						case CBTransRequest.RSP_OK:
						{
							isSuccess = true;
							rspObj = array.get(1);
							listener.transReqResult(isSuccess, rspObj, error);
							break;
						}
						// The worker thread put the error object at element 1 on this path, so the
						// cast holds for every request that posts RSP_ERROR here.
						case CBTransRequest.RSP_ERROR:
						{
							isSuccess = false;
							error = (HXCBCommonError)(array.get(1));
							listener.transReqResult(isSuccess, rspObj, error);
							break;
						}
						default:
							break;
					}
				}
				
				// Runs after the listener returns, so anything the listener throws stops the call
				// to the base handler.
				super.handleMessage(msg);
			}
		};
		
		// Decodes the extended layout. Element 1 is the Integer result code and element 2 is the
		// payload on success or the error on failure. Anything after element 2 becomes otherDatas.
		mHandlerNew = new Handler() {
			public void handleMessage(Message msg) {
				
				Object obj = msg.obj;
				if (obj instanceof ArrayList<?>)
				{
					ArrayList<Object> array = (ArrayList<Object>)obj;
					TransListenerNew listener = (TransListenerNew)(array.get(0));
					
					int result = 1;
					Object rspObj = null;
					HXCBCommonError error = null;
					
					// This overwrites the default of 1 with the code the worker thread boxed when
					// it called array.add(result).
					result = (Integer) array.get(1);
					rspObj = array.get(2);
					
					// drop listener, result code and response; the rest are extra data
					array.remove(0);
					array.remove(0);
					array.remove(0);
					
					// The three removals happen before the switch, so even when what has an
					// unknown value the posted list has already lost its first three entries.
					switch (msg.what)
					{
						case CBTransRequest.RSP_OK:
						{
							listener.transReqResult(result, rspObj, error, array);
							break;
						}
						case CBTransRequest.RSP_ERROR:
						{
							// On the error path element 2 was the HXCBCommonError. It is moved
							// into error and obj is cleared, which matches the TransListener
							// convention.
							error = (HXCBCommonError)rspObj;
							rspObj = null;
							listener.transReqResult(result, rspObj, error, array);
							break;
						}
						default:
							break;
					}
				}
				
				super.handleMessage(msg);
			}
		};
	}

	// Asks the native layer to send an authentication code to phoneNum. On success the payload is
	// null, so the listener only learns whether the request succeeded.
	public void reqMobileAuthCode(final String phoneNum, final int authCodeType, final TransListener transListener)
	{
		// Like every request method here, this returns without starting a thread or calling native
		// code when no listener is given.
		if (transListener == null)
			return;
		
		// The error holder is created on the calling thread and captured by the worker thread. The
		// native call fills it only on failure, and it is forwarded only then.
		final HXCBCommonError error = new HXCBCommonError();
		final Integer seconds = new Integer(0);
		// Each request runs on a new, unmanaged thread, so calls made in quick succession can
		// overlap in the native layer and their callbacks can arrive in any order.
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transGetMobileAuthCode(phoneNum, authCodeType, seconds, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				// Native calls in this class report success with 0. Any non-zero value, positive
				// or negative, takes the error branch.
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
					message.obj = array;
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
					message.obj = array;
				}
				
				// sendMessage queues the result on the Handler's looper thread, so the listener
				// runs there after this worker thread ends.
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Looks up the user id registered for phoneNum. On success the payload is the HXCBCommonString
	// holder itself, not its string, so the listener must read .value from it.
	public void reqTransGetUserId(final String phoneNum, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final HXCBCommonString userId = new HXCBCommonString();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transGetUserId(phoneNum, userId, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(userId);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Registers a new account. On success it stores a session (phone number, user id and expiry)
	// before notifying the listener, so the listener can read that session right away.
	public void reqTransUserRegister(final String phoneNum, final String password, final String captcha, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final HXCBCommonString userId = new HXCBCommonString();
		final Integer seconds = new Integer(0);
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				// The native call takes the captcha before the password, which is the reverse of
				// this method's parameter order.
				int result = mCommonJNI.transUserRegister(phoneNum, captcha, password, userId, seconds, error);

				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					// The preference writes happen on the worker thread before sendMessage, so
					// they are finished by the time the callback runs.
					mCommonJNI.prefsSetString(CBGlobal.PREF_SESSION_MOBILE, phoneNum);
					mCommonJNI.prefsSetString(CBGlobal.PREF_SESSION_USERID, userId.value);
					// The expiry is the current time plus the lifetime the native call returned.
					// For example, a current time of 1000 and seconds of 3600 store 4600.0.
					mCommonJNI.prefsSetDouble(CBGlobal.PREF_SESSION_EXPIRES, CBUtil.getCurrentTime() + seconds.intValue());
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Resets the password for phoneNum using a captcha. It stores nothing locally, and its success
	// payload is null.
	public void reqTransUserResetPassword(final String phoneNum, final String password, final String captcha, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				// As in registration, the captcha goes before the password in the native call.
				int result = mCommonJNI.transResetPassword(phoneNum, captcha, password, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Waits for a card reader connection for up to waitSeconds. Success is delivered with a null
	// payload, and the serial number holder is not passed on to the listener.
	public void reqTransICRWaitConnect(final int waitSeconds, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final HXCBCommonString serialNumber = new HXCBCommonString();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transICRWaitConnect(waitSeconds, serialNumber, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Closes the card reader connection. This call has no parameters other than the listener, and
	// success carries a null payload.
	public void reqTransICRDisconnect(final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transICRDisconnect(error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Reads card data through the native layer and, on success, copies each filled holder into a
	// single CBPbocTranObject.
	public void reqTransPbocReadInfo(final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final HXCBCommonString pan = new HXCBCommonString();
		final HXCBCommonString panSeqNo = new HXCBCommonString();
		final HXCBCommonString track2 = new HXCBCommonString();
		final HXCBCommonString field55 = new HXCBCommonString();
		final HXCBCommonString holderName = new HXCBCommonString();
		final HXCBCommonString idType = new HXCBCommonString();
		final HXCBCommonString idNo = new HXCBCommonString();
		// The same Double object passed to the native call is assigned to tran.balance below.
		final Double balance = new Double(0.0);
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transPbocReadInfo(pan, panSeqNo, track2, field55, holderName, idType, idNo, balance, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					
					// The model object is built only on success, so on failure the listener gets
					// no partial card data.
					CBPbocTranObject tran = new CBPbocTranObject();
					tran.pan = pan.value;
					tran.panSeqNo = panSeqNo.value;
					tran.track2 = track2.value;
					tran.field55 = field55.value;
					tran.holderName = holderName.value;
					tran.idType = idType.value;
					tran.idNo = idNo.value;
					tran.balance = balance;
					
					array.add(tran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}

	// Requests a balance inquiry for the given card data and PIN under userId. On success the
	// payload has only the balance and available balance set.
	public void reqTransPbocBalance(final String userId, final String pan, final String panSeqNo, final String track2, final String field55, final String pin, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final Double balance = new Double(0.0);
		final Double availableBalance = new Double(0.0);
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transPbocBalance(userId, pan, panSeqNo, track2, field55, pin, balance, availableBalance, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					
					// Fields of CBPbocTranObject that this request does not fill are left at
					// whatever defaults that class gives them.
					CBPbocTranObject tran = new CBPbocTranObject();
					tran.balance = balance;
					tran.accountAvailableBalance = availableBalance;
					
					array.add(tran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Reads card type, card id and issue date through the native layer and returns them in a
	// CBZSTTranObject. This overload takes a TransListener; a separate overload takes a userId and
	// a TransListenerNew.
	public void reqTransZSTReadInfo(final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final HXCBCommonString cardType = new HXCBCommonString();
		final HXCBCommonString cardId = new HXCBCommonString();
		final HXCBCommonString issueDate = new HXCBCommonString();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transZSTReadInfo(cardType, cardId, issueDate, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					
					CBZSTTranObject tran = new CBZSTTranObject();
					tran.cardType = cardType.value;
					tran.cardId = cardId.value;
					tran.issueDate = issueDate.value;
					
					array.add(tran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Reads account, user and price details through transGASDemoReadInfo and returns them in a
	// CBGHGasObject. Unlike the GHGAS methods, it does not call transPre first.
	public void reqTransGASDemoReadInfo(final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final HXCBCommonString accountId = new HXCBCommonString();
		final HXCBCommonString userName = new HXCBCommonString();
		final HXCBCommonString userType = new HXCBCommonString();
		final Double balance = new Double(0.0);
		final Double price = new Double(0.0);
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transGASDemoReadInfo(accountId, userName, userType, balance, price, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					
					CBGHGasObject gas = new CBGHGasObject();
					gas.accountId = accountId.value;
					gas.userName = userName.value;
					gas.userType = userType.value;
					gas.balance = balance;
					gas.price = price;
					
					array.add(gas);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Sends volume, price and amount to transGASDemoWritePurchase. On success the payload is a
	// CBGHGasObject with only newBalance set.
	public void reqTransGASDemoWritePurchase(final double volumn, final double newPrice, final double amount, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final Double newBalance = new Double(0.0);
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transGASDemoWritePurchase(volumn, newPrice, amount, newBalance, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					
					CBGHGasObject gas = new CBGHGasObject();
					gas.newBalance = newBalance;
					
					array.add(gas);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Changes the password of userId from oldPassword to newPassword. The stored session is not
	// touched, and success carries a null payload.
	public void reqTransChangePassword(final String userId, final String oldPassword, final String newPassword, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transChangePassword(userId, oldPassword, newPassword, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Logs in and, on success, stores the same session values as registration plus the latest app
	// version the native call returned.
	public void reqTransUserLogin(final String phoneNum, final String password, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		final HXCBCommonError error = new HXCBCommonError();
		final HXCBCommonString userId = new HXCBCommonString();
		final HXCBCommonString appVersion = new HXCBCommonString();
		final Integer seconds = new Integer(0);
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transUserLogin(phoneNum, password, userId, seconds, appVersion, error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					mCommonJNI.prefsSetString(CBGlobal.PREF_SESSION_MOBILE, phoneNum);
					mCommonJNI.prefsSetString(CBGlobal.PREF_SESSION_USERID, userId.value);
					mCommonJNI.prefsSetDouble(CBGlobal.PREF_SESSION_EXPIRES, CBUtil.getCurrentTime() + seconds.intValue());
					// Stored alongside the session so other code can compare it with the running
					// version; this method makes no such comparison itself.
					mCommonJNI.prefsSetString(CBGlobal.PREF_LATEST_VERSION, appVersion.value);
					
					array.add(null);
					message.obj = array;
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
					message.obj = array;
				}
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Runs synchronously and takes no listener. It resets only the stored expiry to 0.0; the
	// stored mobile number and user id remain.
	public void reqTransUserLogonOut()
	{
		mCommonJNI.prefsSetDouble(CBGlobal.PREF_SESSION_EXPIRES, 0.0);
	}
	
	// Runs transOnlinePre on a worker thread. Here the error holder is created inside the thread,
	// so each call gets its own holder.
	public void reqTransOnlinePre(final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				int result = mCommonJNI.transOnlinePre(error);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Calls transExpectRetCode with step and the expected codes. That native call takes no error
	// holder, so failures are reported through a holder built here.
	public void reqTransErrorStep(final int step, final int expectedRetCode, final int expectedErrorCode, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				int result = mCommonJNI.transExpectRetCode(step, expectedRetCode, expectedErrorCode);
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					
					// The holder carries only the returned code. For example, a native return of 7
					// gives error.ret == 7, and the holder's other fields keep their defaults.
					HXCBCommonError error = new HXCBCommonError();
					error.ret = result;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Calls transPre and, only if it returns 0, reads the gas account details for userId.
	// Whichever of the two calls fails decides the error the listener receives.
	public void reqTransGHGASReadInfo(final String userId, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				// transPre and the call after it share one error holder, so on failure the holder
				// reflects whichever call returned non-zero.
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					final HXCBCommonString gasAccountId = new HXCBCommonString();
					final HXCBCommonString gasUserId = new HXCBCommonString();
					final HXCBCommonString userName = new HXCBCommonString();
					final HXCBCommonString userType = new HXCBCommonString();
					final Double balance = new Double(0.0);
					final Double price = new Double(0.0);
					final Double maxPurchase = new Double(0.0);
					
					result = mCommonJNI.transGHGASReadInfo(userId, gasAccountId, gasUserId, userName, userType, balance, price, maxPurchase, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						CBGHGasObject gas = new CBGHGasObject();
						gas.accountId = gasAccountId.value;
						gas.userName = userName.value;
						// The gas user id from the native call goes into gas.userId, while the
						// userId parameter is only an input to the call.
						gas.userId = gasUserId.value;
						gas.userType = userType.value;
						gas.balance = balance;
						gas.price = price;
						gas.maxPurchase = maxPurchase;
						
						array.add(gas);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// After transPre, confirms a purchase of volume with paymentType. On success it returns the
	// actual amount, volume and fee plus the line ids and tranKey the native call issued.
	public void reqTransGHGASConfirmPurchase(final String userId, final double volume, final int paymentType, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					final Double realAmount = new Double(0.0);
					final Double realVolume = new Double(0.0);
					final Double realFee = new Double(0.0);
					final HXCBCommonString busiLineId = new HXCBCommonString();
					final HXCBCommonString tranLineId = new HXCBCommonString();
					final HXCBCommonString tranKey = new HXCBCommonString();
					
					result = mCommonJNI.transGHGASConfirmPurchase(userId, volume, paymentType, realAmount, realVolume, realFee, busiLineId, tranLineId, tranKey, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						CBGHGasObject gas = new CBGHGasObject();
						gas.realAmount = realAmount;
						gas.realVolume = realVolume;
						gas.realFee = realFee;
						gas.busiLineId = busiLineId.value;
						gas.tranLineId = tranLineId.value;
						gas.tranKey = tranKey.value;
						
						array.add(gas);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// After transPre, pays with checkCode. On success it returns the paying card id and the system
	// reference id in a CBGHGasObject.
	public void reqTransGHGASCGBPay(final String userId, final String checkCode, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					final HXCBCommonString cgbCardId = new HXCBCommonString();
					final HXCBCommonString sysRefId = new HXCBCommonString();
					result = mCommonJNI.transGHGASCGBPay(userId, checkCode, cgbCardId, sysRefId, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						CBGHGasObject gas = new CBGHGasObject();
						// The native output names differ from the model fields: cgbCardId becomes
						// payCardId and sysRefId becomes paySysRefId.
						gas.payCardId = cgbCardId.value;
						gas.paySysRefId = sysRefId.value;
						
						array.add(gas);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// After transPre, calls transGHGASCGBPayReserve for userId with no other inputs. Success
	// carries a null payload.
	public void reqTransGHGASCGBPayReserve(final String userId, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					result = mCommonJNI.transGHGASCGBPayReserve(userId, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						array.add(null);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}

				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// Takes the sixteen values that reqTransGHGASReadInfo, reqTransGHGASConfirmPurchase and
	// reqTransGHGASCGBPay deliver in CBGHGasObject and passes them in the same order to
	// transGHGASRecover after transPre. Success carries a null payload.
	public void reqTransGHGASRecover(final String userId, final String gasAccountId, final String gasUserId, final String gasUserName, final String gasUserType, final double balance, final double price, 
			final double maxPurchase, final double realAmount, final double realVolume, final double realFee, final String busiLineId, final String tranLineId, final String tranKey, 
			final String cgbCardId, final String sysRefId, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					result = mCommonJNI.transGHGASRecover(userId, gasAccountId, gasUserId, gasUserName, gasUserType, balance, price, 
							maxPurchase, realAmount, realVolume, realFee, busiLineId, tranLineId, tranKey, cgbCardId, sysRefId, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						array.add(null);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}

				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// After transPre, calls transGHGASWritePurchase for userId and returns the new balance in a
	// CBGHGasObject.
	public void reqTransGHGASWritePurchase(final String userId, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					final Double newBalance = new Double(0.0);
					result = mCommonJNI.transGHGASWritePurchase(userId, newBalance, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						CBGHGasObject gas = new CBGHGasObject();
						gas.newBalance = newBalance;
						
						array.add(gas);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}

				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// After transPre, passes writeResult to the native layer for userId. Success carries a null
	// payload.
	public void reqTransGHGASWriteNotification(final String userId, final int writeResult, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					result = mCommonJNI.transGHGASWriteNotification(userId, writeResult, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						array.add(null);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}

				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}

	// After transPre, reads the account holder's details for a card. It preallocates maxCount
	// slots for each per-account list, which the native call fills, and returns the first
	// accountCount entries of each list in a CBMLSTranObject.
	public void reqTransMLSReadInfo(final String userId, final int cardType, final String cardId, final int maxCount, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					final HXCBCommonString workerId = new HXCBCommonString();
					final HXCBCommonString name = new HXCBCommonString();
					final HXCBCommonString identityCardNo = new HXCBCommonString();
					final Integer accountCount = new Integer(0);
					
					// Four arrays of maxCount holders each are allocated before the native call. A
					// maxCount of 0 gives empty arrays, and a negative maxCount makes the
					// allocation throw NegativeArraySizeException on this worker thread.
					HXCBCommonString []ids = new HXCBCommonString[maxCount];
					for (int i = 0 ; i < maxCount ; i ++)
						ids[i] = new HXCBCommonString();
					
					HXCBCommonString []serialNoes = new HXCBCommonString[maxCount];
					for (int i = 0 ; i < maxCount ; i ++)
						serialNoes[i] = new HXCBCommonString();
					
					Double []balances = new Double[maxCount];
					for (int i = 0 ; i < maxCount ; i ++)
						balances[i] = new Double(0.0);
					
					Integer []accountStatuses = new Integer[maxCount];
					for (int i = 0 ; i < maxCount ; i ++)
						accountStatuses[i] = new Integer(0);
					
					result = mCommonJNI.transMLSReadInfo(userId, cardType, cardId, maxCount, workerId, name, identityCardNo, accountCount, ids, serialNoes, balances, accountStatuses, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						CBMLSTranObject tranObject = new CBMLSTranObject();
						tranObject.workId = workerId.value;
						tranObject.name = name.value;
						tranObject.identityCardNo = identityCardNo.value;
						
						// Each of the four loops copies only indexes 0 to accountCount-1. For
						// example, with maxCount 5 and accountCount 2, slots 0 and 1 are copied
						// and slots 2 to 4 are ignored.
						for (int i = 0 ; i < accountCount.intValue() ; i ++)
						{
							// Card ids and serial numbers are trimmed of leading and trailing
							// whitespace before they are stored.
							tranObject.accountCardIds.add(ids[i].value.trim());
						}
						for (int i = 0 ; i < accountCount.intValue() ; i ++)
						{
							tranObject.accountCardSerailNoes.add(serialNoes[i].value.trim());
						}
						for (int i = 0 ; i < accountCount.intValue() ; i ++)
						{
							tranObject.accountBalances.add(balances[i]);
						}
						for (int i = 0 ; i < accountCount.intValue() ; i ++)
						{
							tranObject.accountStatuses.add(accountStatuses[i]);
						}
						
						array.add(tranObject);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}

				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// After transPre, prepares a charge of amount to the given card with paymentType. On success
	// it returns the charged card id, holder name, fee and tranKey.
	public void reqTransMLSChargePre(final String userId, final int cardType, final String cardId, final double amount, final int paymentType, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					final HXCBCommonString chargedCardId = new HXCBCommonString();
					final HXCBCommonString name = new HXCBCommonString();
					final HXCBCommonString tranKey = new HXCBCommonString();
					final Double realFee = new Double(0.0);

					result = mCommonJNI.transMLSChargePre(userId, cardType, cardId, amount, paymentType, chargedCardId, name, realFee, tranKey, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						CBMLSTranObject tranObject = new CBMLSTranObject();
						// All three strings are trimmed, so trailing padding in the native output
						// does not reach the listener.
						tranObject.chargedCardId = chargedCardId.value.trim();
						tranObject.name = name.value.trim();
						tranObject.fee = realFee;
						tranObject.tranKey = tranKey.value.trim();
						
						array.add(tranObject);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// After transPre, makes the payment for tranKey using payCheckCode, amount, fee and
	// chargeMode. On success it returns the trimmed pay card id and system reference id.
	public void reqTransMLSCGBPay(final String userId, final String tranKey, final String payCheckCode, final String cardId, final double amount, final double fee, final int chargeMode, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{
					final HXCBCommonString payCardId = new HXCBCommonString();
					final HXCBCommonString paySysRefId = new HXCBCommonString();
					
					result = mCommonJNI.transMLSCGBPay(userId, tranKey, payCheckCode, cardId, amount, fee, chargeMode, payCardId, paySysRefId, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						
						CBMLSTranObject tranObject = new CBMLSTranObject();
						tranObject.payCardId = payCardId.value.trim();
						tranObject.paySysRefId = paySysRefId.value.trim();
						
						array.add(tranObject);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}
	
	// After transPre, calls transMLSCGBPayReserve with the same tranKey, card, amount, fee and
	// chargeMode used for the payment. Success carries a null payload.
	public void reqTransMLSCGBPayReserve(final String userId, final String tranKey, final String cardId, final double amount, final double fee, final int chargeMode, final TransListener transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPre(error);
				if (result == 0)
				{	
					result = mCommonJNI.transMLSCGBPayReserve(userId, tranKey, cardId, amount, fee, chargeMode, error);
					if (result == 0)
					{
						message.what = CBTransRequest.RSP_OK;
						array.add(null);
					}
					else
					{
						message.what = CBTransRequest.RSP_ERROR;
						array.add(error);
					}
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandler.sendMessage(message);
			}
		}.start();
	}

	// Asks the PIN pad for a PIN block using the given key indexes, amount, card number, PIN
	// length and timeout. This is the first TransListenerNew request, so its result goes through
	// mHandlerNew.
	public void reqPinpadInputPinblock(final int is3Des, final int isAutoReturn, final int masterIndex, final int workingIndex, final int amount, final String cardNo, final int pinLength, final int timeout, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final HXCBCommonString pinBlock = new HXCBCommonString();
				
				int result = mCommonJNI.transPinpadInputPinblock(is3Des, isAutoReturn, masterIndex, workingIndex, amount, cardNo, pinLength, timeout, pinBlock, error);
				// The code is appended right after the listener, on both paths, so it sits at
				// index 1 as mHandlerNew expects, and the listener gets it even on success.
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					// On success the payload is the PIN block string itself, not its holder.
					array.add(pinBlock.value);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Sends a title and text to transPrint. The payload is null on success, and the result code
	// still tells success from failure.
	public void reqPinpadPrint(final String title, final String text, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transPrint(title, text, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Reads a card for eventId within timeout. On success the filled HXCBGJTCardObject is
	// delivered as is.
	public void reqTransReadCardInfo(final int eventId, final int timeout, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				HXCBGJTCardObject gjtCard = new HXCBGJTCardObject();
				int result = mCommonJNI.transReadCardInfo(eventId, timeout, gjtCard, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(gjtCard);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Writes payeeField55 to the card for userId. On success the payload is the field-55 string
	// the native call returned.
	public void reqTransWriteCard(final String userId, final String payeeField55, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				HXCBCommonString outField55 = new HXCBCommonString();
				int result = mCommonJNI.transWriteCard(userId, payeeField55, outField55, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(outField55.value);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				try {
					// Delivery to the listener is held back by two seconds after the native call,
					// whether the call succeeded or failed.
					Thread.sleep(2*1000);
				}
				catch (InterruptedException e) {
					// If the sleep is interrupted, the stack trace is printed and the message is
					// sent immediately.
					e.printStackTrace();
				}

				mHandlerNew.sendMessage(message);
			}
		}.start();
	}

	// Looks up payee details for a payment from payCardNo. On success it returns payee card
	// number, holder name, payee day, fee and tranKey in a CBGJTPayeeObject.
	public void reqTransGJTGetPayeeInfo(final String userId, final String payCardNo, final double payAmount, final int paymentType, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final HXCBCommonString payeeCardNo = new HXCBCommonString();
				final HXCBCommonString payeeHolderName = new HXCBCommonString();
				final HXCBCommonString tranKey = new HXCBCommonString();
				final Double realFee = new Double(0.0);
				final Integer payeeDay = new Integer(0);

				int result = mCommonJNI.transGJTGetPayeeInfo(userId, payCardNo, payAmount, paymentType, payeeCardNo, payeeHolderName, payeeDay, realFee, tranKey, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBGJTPayeeObject gjtPayee = new CBGJTPayeeObject();
					gjtPayee.payeeCardNo = payeeCardNo.value;
					gjtPayee.payeeHolderName = payeeHolderName.value;
					gjtPayee.tranKey = tranKey.value;
					gjtPayee.payeeDay = payeeDay;
					gjtPayee.realFee = realFee;
					array.add(gjtPayee);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Makes a payment with the card data, PIN block and tranKey. On success it returns tranInfo
	// and the payee field 55. On failure it also returns tranInfo as extra data.
	public void reqTransGJTPay(final String userId, final int cardType, final String payCardNo, final String panSeqNo, final String track2, 
			final String track3, final String phone, final String pinBlock, final String field55, final String tranKey, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final HXCBCommonString tranInfo = new HXCBCommonString();
				final HXCBCommonString payeeField55 = new HXCBCommonString();

				int result = mCommonJNI.transGJTPay(userId, cardType, payCardNo, panSeqNo, track2, track3, phone, pinBlock, field55, tranKey, tranInfo, payeeField55, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBGJTPayeeObject gjtPayee = new CBGJTPayeeObject();
					gjtPayee.tranInfo = tranInfo.value;
					gjtPayee.payeeField55 = payeeField55.value;
					array.add(gjtPayee);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
					// This fourth entry is left in the list after mHandlerNew removes the first
					// three, so the listener receives tranInfo as otherDatas.get(0) alongside the
					// error.
					array.add(tranInfo.value);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Calls transGJTPayReserve with the same card data, tranKey and tranInfo as reqTransGJTPay,
	// with userPassword added as an int. Success carries a null payload.
	public void reqTransGJTPayReserve(final String userId, final int cardType, final String payCardNo, final int userPassword, final String panSeqNo, 
			final String track2, final String track3, final String pinBlock, final String field55, final String tranKey, final String tranInfo, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transGJTPayReserve(userId, cardType, payCardNo, userPassword, panSeqNo, track2, track3, pinBlock, field55, tranKey, tranInfo, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Calls transICScript for the card with panSeqNo, field55 and tranKey. Only the result code
	// and the error, if any, come back.
	public void reqTransICScript(final String userId, final String cardNo, final int userPwd, final String panSeqNo, final String field55, 
			final String tranKey, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transICScript(userId, cardNo, userPwd, panSeqNo, field55, tranKey, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Calls transICDetail with the same argument list as reqTransICScript. Success carries a null
	// payload.
	public void reqTransICDetail(final String userId, final String cardNo, final int userPwd, final String panSeqNo, final String field55, 
			final String tranKey, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transICDetail(userId, cardNo, userPwd, panSeqNo, field55, tranKey, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Calls transGJTPayee with tranKey, tranInfo and payeementType. Success carries a null
	// payload.
	public void reqTransGJTPayee(final String userId, final String tranKey, final String tranInfo, final int payeementType, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transGJTPayee(userId, tranKey, tranInfo, payeementType, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Requests a balance inquiry with the card data and PIN block. On success it returns the
	// balance and available balance in a CBGJTBalanceObject.
	public void reqTransGJTBalance(final String userId, final int cardType, final String pan, final String panSeqNo, final String track2, 
			final String track3, final String field55, final String pinBlock, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final Double balance = new Double(0.0);
				final Double availableBalance = new Double(0.0);
				
				int result = mCommonJNI.transGJTBalance(userId, cardType, pan, panSeqNo, track2, track3, field55, pinBlock, balance, availableBalance, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBGJTBalanceObject gjtBalance = new CBGJTBalanceObject();
					gjtBalance.accountBalance = balance;
					gjtBalance.accountAvailableBalance = availableBalance;
					array.add(gjtBalance);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Queries records by queryType and queryNo. On success it returns the record count and the
	// record string in a CBXYTTranObject.
	public void reqTransXYTRecord(final String userId, final int queryType, final String queryNo, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final HXCBCommonString signRecord = new HXCBCommonString();
				final Integer recordNum = new Integer(0);
				
				int result = mCommonJNI.transXYTRecord(userId, queryType, queryNo, recordNum, signRecord, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBXYTTranObject xytTran = new CBXYTTranObject();
					xytTran.recordNum = recordNum;
					xytTran.signRecord = signRecord.value;
					array.add(xytTran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Reads card name, balance and maximum balance for cardNo and returns them in a
	// CBXYTTranObject.
	public void reqTransXYTInfo(final String userId, final String cardNo, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final HXCBCommonString cardName = new HXCBCommonString();
				final Double balance = new Double(0.0);
				final Double balanceMax = new Double(0.0);
				
				int result = mCommonJNI.transXYTInfo(userId, cardNo, cardName, balance, balanceMax, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBXYTTranObject xytTran = new CBXYTTranObject();
					xytTran.cardName = cardName.value;
					xytTran.balance = balance;
					xytTran.balanceMax = balanceMax;
					array.add(xytTran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Requests a payment of amount to cardNo with paymentType. On success it returns tranKey and
	// the fee in a CBXYTTranObject.
	public void reqTransXYTPayReq(final String userId, final String cardNo, final double amount, final int paymentType, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final HXCBCommonString tranKey = new HXCBCommonString();
				final Double realFee = new Double(0.0);
				
				int result = mCommonJNI.transXYTPayReq(userId, cardNo, amount, paymentType, realFee, tranKey, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBXYTTranObject xytTran = new CBXYTTranObject();
					xytTran.tranKey = tranKey.value;
					xytTran.realFee = realFee;
					array.add(xytTran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Pays with payChk for tranKey and tranInfo. On success the payload is the tranPayInfo string
	// the native call returned.
	public void reqTransCGBPay(final String userId, final String payChk, final String tranKey, final String tranInfo, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final HXCBCommonString tranPayInfo = new HXCBCommonString();
				
				int result = mCommonJNI.transCGBPay(userId, payChk, tranKey, tranInfo, tranPayInfo, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(tranPayInfo.value);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Calls transCGBReserve with the same tranKey and tranInfo as reqTransCGBPay. Success carries
	// a null payload.
	public void reqTransCGBReserve(final String userId, final String tranKey, final String tranInfo, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				int result = mCommonJNI.transCGBReserve(userId, tranKey, tranInfo, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					array.add(null);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Has the same shape as the other queries, but the result is fixed before any holder is
	// filled, so the listener gets RSP_ERROR with a result code of 1.
	public void reqTransGDQuery(final String userId, final int queryType, final String queryNo, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final Double totalArrears = new Double(0.0);
				final Double balance = new Double(0.0);
				final HXCBCommonString customNo = new HXCBCommonString();
				final HXCBCommonString customName = new HXCBCommonString();
				
				// no native query is made; always reported as failed
				int result = 1;
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBGDTranObject gdTran = new CBGDTranObject();
					gdTran.totalArrears = totalArrears;
					gdTran.balance = balance;
					gdTran.customNo = customNo.value;
					gdTran.customName = customName.value;
					array.add(gdTran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					// No native call received this holder, so the error the listener gets has its
					// default field values.
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Sends payment details for customNo, including paymentAmount, paymentCardNo and bankType. On
	// success it returns the fee and tranKey in a CBGDTranObject.
	public void reqTransGDPaymentInfo(final String userId, final String customNo, final int paymentType, final double paymentAmount, final String paymentCardNo, final int bankType, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final Double realFee = new Double(0.0);
				final HXCBCommonString tranKey = new HXCBCommonString();
				
				int result = mCommonJNI.transGDPaymentInfo(userId, customNo, paymentType, paymentAmount, paymentCardNo, bankType, realFee, tranKey, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBGDTranObject gdTran = new CBGDTranObject();
					gdTran.realFee = realFee;
					gdTran.tranKey = tranKey.value;
					array.add(gdTran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	public void reqTransZSTReadInfo(final String userId, final TransListenerNew transListener)
	{
	}
	
	// Requests a payment of amount to cardNo with paymentType. On success it returns tranKey and
	// the fee in a CBZSTTranObject.
	public void reqTransZSTPayReq(final String userId, final String cardNo, final double amount, final int paymentType, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final Double realFee = new Double(0.0);
				final HXCBCommonString tranKey = new HXCBCommonString();
				
				int result = mCommonJNI.transZSTPayReq(userId, cardNo, amount, paymentType, realFee, tranKey, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBZSTTranObject zstTran = new CBZSTTranObject();
					zstTran.tranKey = tranKey.value;
					zstTran.realFee = realFee;
					array.add(zstTran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
	
	// Writes to the card for userId and returns the resulting balance in a CBZSTTranObject.
	public void reqTransZSTWriteCard(final String userId, final TransListenerNew transListener)
	{
		if (transListener == null)
			return;
		
		new Thread() {
			@Override
			public void run() {
				Message message = new Message();
				HXCBCommonError error = new HXCBCommonError();
				
				ArrayList<Object> array = new ArrayList<Object>();
				array.add(transListener);
				
				final Double newBalance = new Double(0.0);
				
				int result = mCommonJNI.transZSTWriteCard(userId, newBalance, error);
				array.add(result);
				
				if (result == 0)
				{
					message.what = CBTransRequest.RSP_OK;
					CBZSTTranObject zstTran = new CBZSTTranObject();
					// The native balance is divided by 100 before it is stored. For example, a
					// native value of 1250 becomes 12.5.
					zstTran.newBalance = newBalance / 100.0;
					array.add(zstTran);
				}
				else
				{
					message.what = CBTransRequest.RSP_ERROR;
					array.add(error);
				}
				
				message.obj = array;
				
				mHandlerNew.sendMessage(message);
			}
		}.start();
	}
}
