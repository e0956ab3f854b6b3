/*
 * Confirms a top-up order, takes an 11-character value from edit box 21, then runs three
 * worker-thread calls in order: transCGBPay, transZSTWriteCard and transZSTWriteNotification, each
 * handled on the main thread. Before and after the card write, the transaction is serialized into
 * PREF_ZST_RECOVER_TRAN with the next recoverAction, Reverse and then WriteNotification, so an
 * interrupted flow leaves a record of what remains. A delivered notification with writeResult 1
 * clears that record and opens CBZSTPayOKVC. With writeResult 0 it saves Reverse and opens
 * CBZSTPayFailVC, which performs the reversal. The inherited ret field carries each call's result
 * from the worker thread to the main-thread callback.
 */
package com.quasavo.hxcbzsxdb.zst;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBZSTPayVC extends CBTransBaseActivity {
	
	private CBZSTTranObject tran;
	/**
	 * Holds the latest text of edit box 21 and stays null until the user types.
	 */
	private String payChk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		tran = (CBZSTTranObject) getTranObject(0);
		
		if (tran != null) {
			createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Confirmation);
			
			createCardWithTitle("订单详情", 1);
			createLabelFieldWithTitle("卡号", 11, 1, tran.cardNo, null, null);
			createLabelFieldWithTitle("卡名称", 12, 1, tran.cardName, null, null);
			createLabelFieldWithTitle("充值金额", 13, 1, CBMoney.convertFromDouble(tran.amount), "元", null);
			setEmphasisedWithTag(13, true);
			setSeparateLineWithTag(13, false);
			createLabelFieldWithTitle("手续费", 14, 1, CBMoney.convertFromDouble(tran.realFee), "元", null);
			setSeparateLineWithTag(14, false);
			// The order total is amount plus fee, for example 100.00 + 0.50 = 100.50.
			createLabelFieldWithTitle("订单金额", 15, 1, CBMoney.convertFromDouble(tran.amount + tran.realFee), "元", null);
			setEmphasisedWithTag(15, true);
			
			createCardWithTitle(null, 2);
			createEditBoxWithTitle("支付验证码", 21, CBUICardItem.CBUIEditBoxType.CBUIEditBox_CardNumber, 2, "签约手机号码", null, null);
			setEmphasisedWithTag(21, true);
			
			createButtonWithTitle("签约卡支付", 31, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					next();
				}
				
			});
			
			setTitleText("中山通充值");
			setCardTitleWidthWithTag(1, dpToPx(110));
			setCardTitleWidthWithTag(2, dpToPx(110));
			setCardUnitWidthWithTag(2, 0);
			refreshPage();
		}
	}
	
	@Override
	protected void valueChangedWithTag(int tag, String value) {
		// Only tag 21 is tracked, and it feeds checkValidation and transCGBPay.
		if (tag == 21) {
			payChk = value;
		}
	}
	
	private void next() {
		stopEditing();
		
		if (checkValidation()) {
			startIndicatorWithMessage("支付中");
			
			dispatch_async_thread(new CBBaseActivity.ThreadListener() {
				
				@Override
				public void onThreadRun() {
					HXCBCommonString tranPayInfo = new HXCBCommonString();
					HXCBCommonError error = new HXCBCommonError();
					
					ret = commonJNI.transCGBPay(CBBusinessUtil.getUserSessionUserId(), 
							payChk, tran.tranKey, tran.getTranInfo(), tranPayInfo, error);
					
					dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
						
						@Override
						public void onMainThreadRun() {
							// error code 93 still goes on to write the card
							if (ret == 0 || error.errorCode == 93) {
								if (ret == 0)
									tran.tranPayInfo = tranPayInfo.value;
								
								// Reverse is saved before the card is touched, so if the flow
								// stops during the write, the saved record points to a reversal.
								tran.recoverAction = CBZSTTranObject.CBZSTRecoverAction.CBZSTRecoverAction_Reverse;
								commonJNI.prefsSetData(CBGlobal.PREF_ZST_RECOVER_TRAN, CBGlobal.objectToString(tran).getBytes());
								writeCard();
							} else {
								stopIndicator();
								showAlertWithMessage(error.localizedErrorMessage());
							}
						}
						
					});
				}
				
			});
		}
	}
	
	private void writeCard() {
		startIndicatorWithMessage("正在写卡,请不要拔卡");
		
		dispatch_async_thread(new CBBaseActivity.ThreadListener() {
			
			@Override
			public void onThreadRun() {
				Double newBalance = new Double(0.0);
				HXCBCommonError error = new HXCBCommonError();
				
				ret = commonJNI.transZSTWriteCard(CBBusinessUtil.getUserSessionUserId(), newBalance, error);

				dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
					
					@Override
					public void onMainThreadRun() {
						stopIndicator();
						
						// The result is kept on tran, and the saved record and the success or
						// failure page read it from there.
						if (ret == 0)
							tran.writeResult = 1;
						else
							tran.writeResult = 0;
						// The card reports cents, so 12345 becomes 123.45. It is kept before the record
						// is saved, so a recovered success page shows it too.
						tran.newBalance = newBalance / 100.0;
						
						// After the write, the next step is the notification. Saving it here means
						// the notification can be redone from the record.
						tran.recoverAction = CBZSTTranObject.CBZSTRecoverAction.CBZSTRecoverAction_WriteNotification;
						commonJNI.prefsSetData(CBGlobal.PREF_ZST_RECOVER_TRAN, CBGlobal.objectToString(tran).getBytes());

						if (ret == 0) {
							writeNotification(1, null);
						} else {
							writeNotification(0, error);
						}
					}
					
				});
			}
			
		});
	}
	
	/**
	 * Reports the write result to the server. The amount and the old balance are passed through
	 * convertScaleFromDouble with factor 100, along with the card's count, type, expiry and
	 * tranKey.
	 */
	private void writeNotification(final int writeResult, final HXCBCommonError error) {
		String startMessage = "写卡结果通知";
		
		// On failure, the progress message adds the card write's error code and text.
		if (writeResult == 0 || error != null)
			startMessage = String.format("写卡结果通知(%d, %s)", error.errorCode, error.errorMessage);
		
		startIndicatorWithMessage(startMessage);
		
		dispatch_async_thread(new CBBaseActivity.ThreadListener() {

			@Override
			public void onThreadRun() {
				// This local error hides the parameter. The failure alert shows this one, while a
				// retry passes the original parameter on, so the progress message keeps the
				// card-write error.
				HXCBCommonError error = new HXCBCommonError();
				
				ret = commonJNI.transZSTWriteNotification(CBBusinessUtil.getUserSessionUserId(),
						tran.cardNo, CBMoney.convertScaleFromDouble(tran.amount, 100),
						CBMoney.convertScaleFromDouble(tran.balance, 100), 
						tran.tranCount, tran.cardType,
						tran.expireDate, writeResult, 
						tran.tranKey, error);
				
				dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
					
					@Override
					public void onMainThreadRun() {
						stopIndicator();
						
						// a return code of -109 counts as a delivered notification
						if (ret == 0 || ret == -109) {
							if (writeResult == 1) {
								commonJNI.prefsRemove(CBGlobal.PREF_ZST_RECOVER_TRAN);
								push(CBZSTPayOKVC.class, new String[] { CBGlobal.objectToString(tran) });
							} else {
								// On a failed write, the record is switched back to Reverse before
								// the failure page opens. That page deletes the record once its
								// reversal succeeds.
								tran.recoverAction = CBZSTTranObject.CBZSTRecoverAction.CBZSTRecoverAction_Reverse;
								commonJNI.prefsSetData(CBGlobal.PREF_ZST_RECOVER_TRAN, CBGlobal.objectToString(tran).getBytes());
								push(CBZSTPayFailVC.class, new String[] { CBGlobal.objectToString(tran), "写卡失败" });
							}
						} else {
							// The alert offers only retry, and the callback retries whatever index
							// it gets, so the flow cannot end before the notification is
							// delivered.
							showAlertWithMessage(error.localizedErrorMessage(), null, "重试", null, new UIAlertView.AlertViewInterface() {
								
								@Override
								public void buttonWithIndex(int buttonIndex) {
									writeNotification(writeResult, error);
								}
								
							});
						}
					}
					
				});
			}
			
		});
	}
	
	private boolean checkValidation() {
		// Exactly 11 characters are required. For example, 10 characters puts an alert note on box
		// 21 and stops the payment.
		if (payChk == null || payChk.length() != 11) {
			setEditBoxWithTag(21, "输入签约手机号", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			return false;
		} else {
			// Clears an earlier alert note once the value passes.
			setEditBoxWithTag(21, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
		}
		
		return true;
	}
	
}
