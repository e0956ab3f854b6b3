/*
 * Shows the gas top-up waiting screen with a card image, a next button and a note, and on next
 * checks the session, connects to the card reader and reads the gas card. The connect and read
 * requests are chained: the read is sent only from the connect callback on success, and one
 * progress indicator stays up across both until the read returns or the connect fails. A read that
 * yields a CBGHGasObject is serialised with CBGlobal.objectToString and handed to push for
 * CBGHGasReadInfoVC as a one-element array, while errors go to handleError. When a logon activity
 * returns with result code 1, next runs again.
 */
package com.quasavo.hxcbzs.trans.ghgas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBGHGasWaitCardVC extends CBTransBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		setTitleText("燃气充值");
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createImageWithImage(R.drawable.gas_card_wait_bg, 0);
		
		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				next();
			}
		});
		
		createNoteWithTitle("注意事项", 2, "1、请将手机蓝⽛打开,并与iCR配对 。\n2、请将燃⽓IC卡插入到iCR读卡器，请注意IC芯⽚面应朝上。\n3、准备好后请按下一步按钮。");
		
		refreshPage();
	}

	/**
	 * When sessionIsValid is false nothing happens here, and the retry comes from onActivityResult
	 * once logon returns.
	 */
	private void next() {
		if ( sessionIsValid() ) {
			// 已登录
			readGasCard();
		}
	}
	
	/**
	 * 读燃气卡
	 */
	private void readGasCard() {
		startIndicatorWithMessage("正在检测燃气卡");
		mCBTrans.reqTransICRWaitConnect(10, new CBTransRequest.TransListener() {
			@Override
			public void transReqResult(boolean isSuccess, Object object,
					HXCBCommonError error) {
				if ( isSuccess ) {
					// 和设备建立连接成功
					startIndicatorWithMessage("正在读取燃⽓卡信息");
					// The session user id is what the card read request receives as its userId
					// argument.
					String userId = CBBusinessUtil.getUserSessionUserId();
					mCBTrans.reqTransGHGASReadInfo(userId, new CBTransRequest.TransListener() {
						@Override
						public void transReqResult(boolean isSuccess, Object object,
								HXCBCommonError error) {
							stopIndicator();
							if ( isSuccess ) {
								// 读燃气卡成功
								if ( object instanceof CBGHGasObject ) {
									// A successful read whose object is not a CBGHGasObject ends
									// here with the indicator stopped and no error shown. The new
									// instance only supplies its class to push.
									CBGHGasReadInfoVC cardInfo = new CBGHGasReadInfoVC();
									String obj = CBGlobal.objectToString(object);
									push(cardInfo.getClass(), new String[]{obj});
								}
							}else {
								// 读燃气卡失败
								handleError(error);
							}
						}
					});
				}else {
					// 和设备连接失败
					stopIndicator();
					handleError(error);
				}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( requestCode == INTENT_CODE_LOGON ) {
			// 登录完成
			if ( resultCode == 1 ) {
				// 登录成功，继续读卡
				next();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
