/*
 * First screen of the gas top-up flow. It shows an instruction image and notes, then on the next
 * button runs two requests in a chain. The first waits for the card reader to connect, and only on
 * success does it read the gas card. The indicator stays up from the first request until the
 * second one ends, and any failure goes to handleError. A successful read pushes
 * CBGasDemoReadInfoVC with the serialized result.
 */
package com.quasavo.hxcbzs.trans.gasdemo;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBGasDemoWaitCardVC extends CBTransBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		setTitleText("燃气充值");
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createImageWithImage(R.drawable.gas_card_wait_bg, 0);
		
		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				next();
			}
		});
		
		createNoteWithTitle("注意事项", 2, "1、请将⼿机蓝⽛打开,并与iCR配对 。\n"
				+ "2、请将燃气卡插⼊到iCR读卡器，请注意IC芯⽚面应朝上。\n"
				+ "3、准备好后请按继续按钮。");
		
		refreshPage();
	}
	
	/**
	 * The indicator is started once and only relabelled between the steps, so stopIndicator runs
	 * on each final path: a failed connect, or the end of the read.
	 */
	private void readGasCard() {
		startIndicatorWithMessage("正在检测iCR");
		// The 10 is passed straight through to reqTransICRWaitConnect; its meaning is defined by
		// that call.
		mCBTrans.reqTransICRWaitConnect(10, new CBTransRequest.TransListener() {
			
			@Override
			public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
				if (isSuccess) {
					startIndicatorWithMessage("正在读取燃⽓卡信息");
					mCBTrans.reqTransGASDemoReadInfo(new CBTransRequest.TransListener() {
						
						@Override
						public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
							stopIndicator();
							if (isSuccess) {
								// A successful read that returns some other type pushes nothing
								// and shows no error.
								if (object instanceof CBGHGasObject) {
									push(CBGasDemoReadInfoVC.class, new String[] { CBGlobal.objectToString(object) });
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
	
	
	/**
	 * Target of the next button.
	 */
	private void next() {

		readGasCard();
	}
}
