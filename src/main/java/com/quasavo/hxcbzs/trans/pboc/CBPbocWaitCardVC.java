/*
 * First step of the bank card query: shows a waiting image, a next button and a note, and on tap
 * checks the session and reads the card. readPbocCard chains three asynchronous requests, each
 * started only from the previous one's success callback: online preparation, waiting for the iCR
 * reader connection, then reading the card. The read result is serialized and pushed to
 * CBPbocReadInfoVC. Any failure stops the progress indicator and passes the error to handleError.
 */
package com.quasavo.hxcbzs.trans.pboc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBPbocWaitCardVC extends CBTransBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		// 设置其他属性
		setTitleText("银行卡查询");

		// 绘制页面
		createPageWithStyle(CBTransBaseActivity.CBTransPageStyle.CBTransPageStyle_Normal);
		// 创建每一个Card和Item
		createImageWithImage(R.drawable.gas_card_wait_bg, 0);

		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						next();
					}
				});

		createNoteWithTitle(
				"注意事项",
				2,
				"1\u3001\u8bf7\u5c06\u2f3f\u673a\u84dd\u2f5b\u6253\u5f00,\u5e76\u4e0eiCR\u914d\u5bf9 \u3002\n2\u3001\u8bf7\u5c06\u94f6\u884c\u5361\u63d2\u2f0a\u5230iCR\u8bfb\u5361\u5668\uff0c\u8bf7\u6ce8\u610fIC\u82af\u2f5a\u9762\u5e94\u671d\u4e0a\u3002\n3\u3001\u51c6\u5907\u597d\u540e\u8bf7\u6309\u4e0b\u4e00\u6b65\u6309\u94ae\u3002");
		// 刷新页面
		refreshPage();
	}

	private void readPbocCard() {
		startIndicatorWithMessage("正在检测iCR");
		mCBTrans.reqTransOnlinePre(new CBTransRequest.TransListener() {
			@Override
			public void transReqResult(boolean isSuccess, Object object,
					HXCBCommonError error) {
				if (isSuccess) {
					// The indicator started before online preparation stays up across this call;
					// it is only relabelled at the read step.
					mCBTrans.reqTransICRWaitConnect(10, new CBTransRequest.TransListener() {

						@Override
						public void transReqResult(boolean isSuccess,
								Object object, HXCBCommonError error) {
							if (isSuccess) {
								startIndicatorWithMessage("正在读取银行卡信息");
								mCBTrans.reqTransPbocReadInfo(new CBTransRequest.TransListener() {

									@Override
									public void transReqResult(
											boolean isSuccess, Object object,
											HXCBCommonError error) {
										stopIndicator();
										if (isSuccess) {
											// A successful result that is not a CBPbocTranObject
											// stops the indicator and stays on this page.
											if (object instanceof CBPbocTranObject) {
												push(CBPbocReadInfoVC.class,
														new String[] { CBGlobal.objectToString(object) });
											}
										} else {
											handleError(error);
										}
									}
								});
							} else {
								stopIndicator();
								handleError(error);
							}
						}
					});
				} else {
					stopIndicator();
					handleError(error);
				}
			}
		});
	}

	private void next() {
		if (sessionIsValid()) {
			readPbocCard();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the logon screen returns with result code 1, next runs again, so the session check
		// and card read are retried.
		if (requestCode == INTENT_CODE_LOGON) {
			if (resultCode == 1) {
				next();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
