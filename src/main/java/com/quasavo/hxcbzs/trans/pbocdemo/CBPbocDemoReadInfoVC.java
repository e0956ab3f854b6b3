/*
 * Shows the PBOC card data handed over by the wait-card screen. The first serialized object in the
 * intent is read back, and its account, holder name, ID number and electronic cash balance are
 * laid out on two cards. The single button returns to the root screen.
 */
package com.quasavo.hxcbzs.trans.pbocdemo;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBPbocDemoReadInfoVC extends CBTransBaseActivity {
	private CBPbocTranObject tran;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		// Index 0 matches the one-element array pushed by the wait-card screen. A missing or
		// mistyped entry yields an empty object, so tran itself is never null.
		tran = getPbocTranObject(0);
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createCardWithTitle("PBOC卡信息", 1);
		createLabelFieldWithTitle("主账号", 1, 1, tran.pan, null, null);
		createLabelFieldWithTitle("姓名", 2, 1, tran.holderName, null, null);
		createLabelFieldWithTitle("证件号码", 3, 1, tran.idNo, null, null);
		
		createCardWithTitle(null, 2);
		createLabelFieldWithTitle("电子现金余额", 5, 2, CBMoney.convertFromDouble(tran.balance.doubleValue()), "元", null);
		setEmphasisedWithTag(5, true);
		
		setCardTitleWidthWithTag(1, dpToPx(90));
		setCardTitleWidthWithTag(2, dpToPx(150));
		setCardUnitWidthWithTag(2, dpToPx(30));
		
		createButtonWithTitle("返回", 21, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			public void onClick(View view) {
				next();
			}
		});
		
		setTitleText("Pboc查询");
		refreshPage();
	}
	private void next(){
		homeBarButtonClicked();
	}
}
