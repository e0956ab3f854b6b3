/*
 * Shows the failure screen after a top-up whose card write failed, then keeps trying to cancel the
 * transaction until that succeeds. onCreate fills a details card from the transaction object and
 * takes the reason from index 1 of the "Values" extra. viewAppear starts reversal while reservalOK
 * is false. reversal calls transCGBReserve on a worker thread, then on the main thread either
 * deletes the saved recovery record and sets reservalOK, or offers a retry. The OK button and the
 * home button lead home only once reservalOK is true.
 */
package com.quasavo.hxcbzsxdb.zst;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBZSTPayFailVC extends CBTransBaseActivity {
	/**
	 * Starts empty and is replaced by the intent's reason. It is shown in the error header and put
	 * in front of the reversal progress message.
	 */
	private String failedReason = "";
	
	private CBZSTTranObject tran;
	
	/**
	 * Starts false and is set true only when reversal returns 0 or -109. Until then, both ways off
	 * this page just offer another reversal.
	 */
	private boolean reservalOK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		tran = (CBZSTTranObject) getTranObject(0);
		
		if (tran != null) {
			
			// CBZSTPayVC pushes this page with the serialized transaction at index 0 and "写卡失败" at
			// index 1.
			failedReason = getIntent().getStringArrayExtra("Values")[1];
			
			createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
			createErrorWithTitle(null, 1, failedReason);
			
			createCardWithTitle("充值信息", 2);
			createLabelFieldWithTitle("卡号", 21, 2, tran.cardNo, null, null);
			createLabelFieldWithTitle("卡名称", 22, 2, tran.cardName, null, null);
			createLabelFieldWithTitle("充值金额", 23, 2, CBMoney.convertFromDouble(tran.amount), "元", null);
			createLabelFieldWithTitle("手续费", 24, 2, CBMoney.convertFromDouble(tran.realFee), "元", null);
			// Shows tran.balance, the balance before the top-up, because the write failed. The
			// success page shows newBalance instead.
			createLabelFieldWithTitle("余额", 25, 2, CBMoney.convertFromDouble(tran.balance), "元", null);
			setEmphasisedWithTag(25, true);
			
			createButtonWithTitle("确定", 31, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					next();
				}
				
			});
			
			canGoBack = false;
			setTitleText("中山通充值");
			setCardTitleWidthWithTag(2, dpToPx(110));
			refreshPage();
			
			reservalOK = false;
		}
	}
	
	/**
	 * Alert button index 1 starts another reversal. Any other index just closes the alert and
	 * leaves the user here.
	 */
	private void next() {
		if (reservalOK)
			super.homeBarButtonClicked();
		else
			showAlertWithMessage("交易取消还未完成，请再重试一次。", "提醒", "重试", "取消", new UIAlertView.AlertViewInterface() {

				@Override
				public void buttonWithIndex(int buttonIndex) {
					if (buttonIndex == 1)
						reversal();
				}
				
			});
	}
	
	@Override
	protected void viewAppear() {
		super.viewAppear();

		if (!reservalOK)
			reversal();
	}
	
	@Override
	protected void homeBarButtonClicked() {
		if (reservalOK)
			super.homeBarButtonClicked();
		else
			showAlertWithMessage("交易取消还未完成，请再重试一次。", "提醒", "重试", "取消", new UIAlertView.AlertViewInterface() {

				@Override
				public void buttonWithIndex(int buttonIndex) {
					if (buttonIndex == 1)
						reversal();
				}
				
			});
	}
	
	private void reversal() {
		if (failedReason != null)
			startIndicatorWithMessage(failedReason + ", 正在取消交易");
		else
			startIndicatorWithMessage("正在取消交易");
		
		dispatch_async_thread(new CBBaseActivity.ThreadListener() {
			
			@Override
			public void onThreadRun() {
				HXCBCommonError error = new HXCBCommonError();
				
				// ret is an inherited field. It is written on the worker thread and read in the
				// main-thread callback, and error is filled by the same call.
				ret = commonJNI.transCGBReserve(CBBusinessUtil.getUserSessionUserId(), tran.tranKey, tran.getTranInfo(), error);
				
				dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
					
					@Override
					public void onMainThreadRun() {
						stopIndicator();
						
						// a return code of -109 counts as a completed reversal
						if (ret == 0 || ret == -109) {
							// Deletes the record that CBZSTPayVC saved with the Reverse action, so
							// nothing is left to recover once the cancel is done.
							commonJNI.prefsRemove(CBGlobal.PREF_ZST_RECOVER_TRAN);
							reservalOK = true;
							showAlertWithMessage("交易已取消");
						} else {
							// A retry calls reversal again, which starts a new progress message
							// and a new call with the same tranKey.
							showAlertWithMessage(error.localizedErrorMessage(), null, "重试", "取消", new UIAlertView.AlertViewInterface() {

								@Override
								public void buttonWithIndex(int buttonIndex) {
									if (buttonIndex == 1)
										reversal();
								}
								
							});
						}
					}
					
				});
			}
			
		});
	}

}
