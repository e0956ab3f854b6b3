/*
 * Prompts the user to insert a PBOC card, then on the button press runs two chained requests: wait
 * for the iCR reader to connect, then read the card. A progress indicator covers both steps and is
 * stopped on every outcome. Errors go to handleError, and a successful read pushes the detail
 * screen with the result serialized.
 */
package com.quasavo.hxcbzs.trans.pbocdemo;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBPbocDemoWaitCardVC extends CBTransBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		setTitleText("Pboc查询");
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createImageWithImage(R.drawable.gas_card_wait_bg, 0);
		
		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			public void onClick(View view) {
				next();
			}
		});
		
		createNoteWithTitle("注意事项", 2, "1、请将\u2f3f机蓝\u2f5b打开,并与iCR配对 。\n2、请将Pboc卡插\u2f0a到iCR读卡器，请注意IC芯\u2f5a面应朝上。\n3、准备好后请按继续按钮。");
		
		refreshPage();
	}
	
	private void readPbocCard() {
		startIndicatorWithMessage("正在检测iCR");
		
		// The read is started only inside the connect callback, so it never runs before the reader
		// is reported connected.
		mCBTrans.reqTransICRWaitConnect(10, new CBTransRequest.TransListener() {
			public void transReqResult(boolean result, Object content, HXCBCommonError error) {
				if (result) {
					startIndicatorWithMessage("正在读取Pboc卡信息");
					
					mCBTrans.reqTransPbocReadInfo(new CBTransRequest.TransListener() {
						public void transReqResult(boolean result, Object content, HXCBCommonError error) {
							stopIndicator();
							
							if (result) {
								// A successful result of another type is ignored; the indicator is
								// already stopped, so the user stays on this screen.
								if (content instanceof CBPbocTranObject) {
									push(CBPbocDemoReadInfoVC.class, new String[]{CBGlobal.objectToString(content)});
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
	}
	
	private void next(){
		readPbocCard();
	}
}
