/*
 * Shows a failed gas top-up and cancels the transaction through commonJNI.transCGBReserve,
 * retrying until the cancel reports success. The intent extra "Values" must hold the serialised
 * purchase object and a reason string at index 1, as CBGHGasWriteConfirmVC sends. reversal runs
 * the native call on a worker thread and handles the result on the main thread, where success sets
 * reservalOK and removes the PREF_GHGAS_RECOVER_TRAN preference. Each appearance without a
 * finished cancel starts reversal again, and both the confirm and home buttons leave only once
 * reservalOK is true, otherwise offering a retry.
 */
package com.quasavo.hxcbzs.trans.ghgas;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBGHGasWriteFailVC extends CBTransBaseActivity{

	/**
	 * Set only on the main thread after a zero return from the cancel call.
	 */
	private boolean reservalOK = false;
	private String failedReason = null;
	private CBGHGasObject GHGasTran;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		GHGasTran = getGHGasObject(0);
		String[] values = getIntent().getStringArrayExtra("Values");
		// A missing extra or an array with fewer than two entries throws here.
		failedReason = values[1];
		
		setTitleText("燃气充值");
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createErrorWithTitle("充值失败", 1, "请在下⼀个⼯作日查询银⾏卡交易或余额，如果已经扣账，请与银⾏联系。");
		
		createCardWithTitle("充值信息", 2);
		createLabelFieldWithTitle("燃气账号", 1, 2, GHGasTran.accountId, null, null);
		createLabelFieldWithTitle("用户姓名", 2, 2, GHGasTran.userName, null, null);
		createLabelFieldWithTitle("账户类型", 3, 2, GHGasTran.userType, null, null);
		createLabelFieldWithTitle("购气量", 4, 2, "" + CBMoney.convertFromDouble(GHGasTran.volume.doubleValue()/100.0), "方", null);
		createLabelFieldWithTitle("购气金额", 5, 2, "" + CBMoney.convertFromDouble(GHGasTran.realAmount.doubleValue()/100.0), "元", null);
		setEmphasisedWithTag(5, true);
		
		createButtonWithTitle("确认", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				next();
			}
		});
		
		canGoBack = false;
		
		refreshPage();
	}

	private void next() {
		if ( reservalOK ) {
			super.homeBarButtonClicked();
		}else {
			showAlertWithMessage("交易取消还未完成，请再重试一次。", "提醒", "重试", "取消", new UIAlertView.AlertViewInterface(){
				@Override
				public void buttonWithIndex(int index) {
					if ( index == 1 ) {
						reversal();
					}
				}
			});
		}
	}
	
	@Override
	protected void viewAppear() {
		super.viewAppear();
		// Runs on every appearance, so returning to this page with the cancel still pending starts
		// another attempt.
		if ( !reservalOK ) {
			reversal();
		}
	}

	@Override
	protected void homeBarButtonClicked() {
		if ( reservalOK ) {
			super.homeBarButtonClicked();
		}else {
			showAlertWithMessage("交易取消还未完成，请再重试一次。", "提醒", "重试", "取消", new UIAlertView.AlertViewInterface(){
				@Override
				public void buttonWithIndex(int index) {
					if ( index == 1 ) {
						reversal();
					}
				}
			});
		}
	}
	
	private void reversal() {
		if ( failedReason != null ) {
			// With failedReason 写卡失败, the indicator reads "写卡失败, 正在取消交易".
			startIndicatorWithMessage(failedReason + ", 正在取消交易");
		}else {
			startIndicatorWithMessage("正在取消交易");
		}
		dispatch_async_thread(new CBBaseActivity.ThreadListener() {
			@Override
			public void onThreadRun() {
				HXCBCommonError error = new HXCBCommonError();
				// Runs off the main thread, and the same error object is read for its message in
				// the main-thread callback.
				ret = commonJNI.transCGBReserve(CBBusinessUtil.getUserSessionUserId(), GHGasTran.tranKey, GHGasTran.getTranInfo(), error);
				dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
					@Override
					public void onMainThreadRun() {
						stopIndicator();
						// Zero means the cancel succeeded. Any other value keeps reservalOK false
						// and offers a retry.
						if ( ret == 0 ) {
							// 取消成功
							reservalOK = true;
							HXCBCommonJNI.share().prefsRemove(CBGlobal.PREF_GHGAS_RECOVER_TRAN);
							showAlertWithMessage("燃气充值交易已取消");
						}else {
							// 交易取消失败
							showAlertWithMessage(error.localizedErrorMessage(), "交易失败", "重试", "取消", new UIAlertView.AlertViewInterface(){
								@Override
								public void buttonWithIndex(int index) {
									if ( index == 1 ) {
										reversal();
									}
								}
							});
						}
					}
				});
			}
		});
	}
}
