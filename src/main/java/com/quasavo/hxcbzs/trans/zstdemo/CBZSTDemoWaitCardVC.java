/*
 * Runs the same two-step flow as the PBOC wait screen, with text taken from string resources. The
 * button first waits for the iCR reader to connect, then reads the ZST card, and on success pushes
 * CBZSTDemoReadInfoVC with the result serialized as its only value. The indicator is stopped on
 * each path before any alert or navigation.
 */
package com.quasavo.hxcbzs.trans.zstdemo;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBZSTDemoWaitCardVC extends CBTransBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		setTitleText(getString(R.string.zst_wait_card_title));
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		createImageWithImage(R.drawable.gas_card_wait_bg, 0);
		createButtonWithTitle(getString(R.string.btn_next), 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			public void onClick(View view) {
				next();
			}
		});
		createNoteWithTitle(getString(R.string.zst_wait_card_note_title), 2, getString(R.string.zst_wait_card_note_msg));
		refreshPage();
	}
	
	private void readZSTCard() {
		startIndicatorWithMessage(getString(R.string.zst_wait_card_check_icr));
		mCBTrans.reqTransICRWaitConnect(10, new CBTransRequest.TransListener() {
			public void transReqResult(boolean result, Object content, HXCBCommonError error) {
				if (result) {
					startIndicatorWithMessage(getString(R.string.zst_wait_card_show_msg));
					// Nested in the connect callback so that reading starts only after the reader
					// connects.
					mCBTrans.reqTransZSTReadInfo(new CBTransRequest.TransListener() {
						public void transReqResult(boolean result, Object content, HXCBCommonError error) {
							stopIndicator();
							if (result) {
								if (content instanceof CBZSTTranObject) {
									// push takes a class; the instance created here serves only to
									// obtain it.
									CBZSTDemoReadInfoVC readInfoVC = new CBZSTDemoReadInfoVC();
									// The single-element array is read back at index 0 by
									// getZSTTranObject in the next screen.
									push(readInfoVC.getClass(), new String[]{CBGlobal.objectToString(content)});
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
		readZSTCard();
	}
}
