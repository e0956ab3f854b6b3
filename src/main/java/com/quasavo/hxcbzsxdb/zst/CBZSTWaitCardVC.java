/*
 * Shows a wait screen and, on the button, reads the card's details through a chain of native calls
 * on a worker thread: online preparation, waiting for the reader to connect, then the card read.
 * Each step runs only if the previous one returned 0, and ret carries the result to the main
 * thread. A successful read is packed into a transaction object and pushed to CBZSTReadInfoVC; any
 * nonzero ret shows the error. A logon result of 1 re-runs the same flow.
 */
package com.quasavo.hxcbzsxdb.zst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBZSTWaitCardVC extends CBTransBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		this.createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		this.createImageWithImage(R.drawable.gas_card_wait_bg, 0);
		this.createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		this.createNoteWithTitle("注意事项", 2, "1、请将\u2f3f机蓝\u2f5b打开,并与iCR配对 。\n2、请将中山通卡插\u2f0a到iCR读卡器。\n3、准备好后请按下一步按钮。");
		this.setTitleText("中山通充值");
		this.refreshPage();
	}
	
	private void next() {
		if (this.sessionIsValid()) {
			this.startIndicatorWithMessage("正在读取中山通卡信息");
			this.dispatch_async_thread(new CBBaseActivity.ThreadListener() {
				@Override
				public void onThreadRun() {
					HXCBCommonError error = new HXCBCommonError();
					ret = commonJNI.transOnlinePre(error);
					if (ret == 0) {
						HXCBCommonString serialNumber = new HXCBCommonString();
						// Waits for the reader with the value 10; the serial number is not used
						// afterwards.
						ret = commonJNI.transICRWaitConnect(10, serialNumber, error);
						if (ret == 0) {
							final HXCBCommonString cardType = new HXCBCommonString();
							final HXCBCommonString cardNo = new HXCBCommonString();
							final HXCBCommonString cardName = new HXCBCommonString();
							final Double balance = new Double(0);
							final Double balanceMax = new Double(0);
							final HXCBCommonString expireDate = new HXCBCommonString();
							final Integer tranCount = new Integer(0);
							ret = commonJNI.transZSTReadInfo(CBBusinessUtil.getUserSessionUserId(), cardType, cardNo, cardName, balance, balanceMax, expireDate, tranCount, error);
							dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
								@Override
								public void onMainThreadRun() {
									stopIndicator();
									if (ret == 0) {
										CBZSTTranObject tran = new CBZSTTranObject();
										tran.cardType = cardType.value;
										tran.cardNo = cardNo.value;
										tran.cardName = cardName.value;
										// Balance and ceiling are divided by 100 here, so
										// CBZSTReadInfoVC works in whole units and its 1000
										// fallback compares in those units.
										tran.balance = balance / 100.00;
										tran.balanceMax = balanceMax / 100.00;
										tran.expireDate = expireDate.value;
										tran.tranCount = tranCount;
										push(CBZSTReadInfoVC.class, new String[]{CBGlobal.objectToString(tran)});
									}
								}
							});
						}
					}
					// Runs after every path, success included; it stops the indicator and alerts
					// only when ret is nonzero, so a failure at any of the three steps reaches the
					// user.
					dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
						@Override
						public void onMainThreadRun() {
							stopIndicator();
							if (ret != 0) {
								showAlertWithMessage(error.localizedErrorMessage());
							}
						}
					});
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INTENT_CODE_LOGON) {
			// Result code 1 from the logon screen retries the read without another button press.
			if (resultCode == 1) {
				this.next();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
