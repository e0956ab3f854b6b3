/*
 * Displays the ZST card number and issue date decoded from the first entry passed by the wait-card
 * screen. The back button pops to the root screen rather than to the previous page.
 */
package com.quasavo.hxcbzs.trans.zstdemo;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBZSTDemoReadInfoVC extends CBTransBaseActivity {
	CBZSTTranObject tran;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		// Falls back to an empty object when no valid entry is present, so the field reads below
		// never dereference a null tran.
		tran = getZSTTranObject(0);
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createCardWithTitle(getString(R.string.zst_read_info_title), 1);
		createLabelFieldWithTitle(getString(R.string.zst_read_info_card_num), 1, 1, tran.cardId, null, null);
		createLabelFieldWithTitle(getString(R.string.zst_read_info_card_date), 2, 1, tran.issueDate, null, null);
		
		createButtonWithTitle(getString(R.string.btn_back), 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});
		setTitleText(getString(R.string.zst_read_info_title));
		refreshPage();
	}
	private void next(){
		homeBarButtonClicked();
	}
}
