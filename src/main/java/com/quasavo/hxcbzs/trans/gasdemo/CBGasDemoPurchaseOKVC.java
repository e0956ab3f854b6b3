/*
 * Final gas top-up screen, shown after a card write succeeds. It reads back the gas object passed
 * in by the purchase screen and builds a read-only page: a success banner, then the card details
 * with the new balance in emphasis. It ends with a confirm button that leads home.
 */
package com.quasavo.hxcbzs.trans.gasdemo;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBGasDemoPurchaseOKVC extends CBTransBaseActivity {

	private CBGHGasObject GHGasTran;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		setTitleText("燃气充值");
		// Reads position 0, which is where CBGasDemoPurchaseVC places the serialized object when
		// it pushes this screen.
		GHGasTran = getGHGasObject(0);
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createErrorWithTitle("写卡成功", 1, null);
		createCardWithTitle("燃气卡信息", 2);
		createLabelFieldWithTitle("燃气账号", 1, 2, GHGasTran.accountId, null, null);
		createLabelFieldWithTitle("用户姓名", 2, 2, GHGasTran.userName, null, null);
		createLabelFieldWithTitle("账户类型", 3, 2, GHGasTran.userType, null, null);
		// newBalance was copied in by the purchase screen from the write result, so this shows the
		// balance after the top-up, not the old one.
		createLabelFieldWithTitle("燃气余量", 4, 2, CBMoney.convertFromDouble(GHGasTran.newBalance), "方", null);
		setEmphasisedWithTag(4, true);
		
		// The confirm button goes to homeBarButtonClicked rather than back, so the user leaves the
		// flow instead of returning to the purchase form.
		createButtonWithTitle("确认", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				homeBarButtonClicked();
			}
		});

		canGoBack = false;
		refreshPage();
	}
	
	
}
