/*
 * Shows the success screen of a top-up: card number, name, amount, fee and the card's new balance.
 * The only button leads home through homeBarButtonClicked, and back navigation is turned off with
 * canGoBack.
 */
package com.quasavo.hxcbzsxdb.zst;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBZSTTranObject;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBZSTPayOKVC extends CBTransBaseActivity {
	
	private CBZSTTranObject tran;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		tran = (CBZSTTranObject) getTranObject(0);
		
		if (tran != null) {
			createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
			createSuccessWithTitle(null, 1, "充值成功");
			
			createCardWithTitle("充值信息", 2);
			createLabelFieldWithTitle("卡号", 21, 2, tran.cardNo, null, null);
			createLabelFieldWithTitle("卡名称", 22, 2, tran.cardName, null, null);
			createLabelFieldWithTitle("充值金额", 23, 2, CBMoney.convertFromDouble(tran.amount), "元", null);
			createLabelFieldWithTitle("手续费", 24, 2, CBMoney.convertFromDouble(tran.realFee), "元", null);
			// Uses newBalance, which CBZSTPayVC sets from the card's reply in cents divided by
			// 100. It is not tran.balance, the balance before the top-up.
			createLabelFieldWithTitle("余额", 25, 2, CBMoney.convertFromDouble(tran.newBalance), "元", null);
			setEmphasisedWithTag(25, true);
			
			createButtonWithTitle("确定", 31, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					next();
				}
				
			});
			
			canGoBack = false;
			setTitleText("中山通充值");
			setCardTitleWidthWithTag(2, dpToPx(110));
			refreshPage();
		}
	}
	
	/**
	 * This class does not override homeBarButtonClicked, so the base class decides where home
	 * leads.
	 */
	private void next() {
		homeBarButtonClicked();
	}

}
