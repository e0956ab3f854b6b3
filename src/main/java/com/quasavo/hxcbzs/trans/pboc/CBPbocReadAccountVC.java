/*
 * Final screen of the bank card query: it shows the card's account number and holder name, plus
 * the account and available balances that the previous screen filled into the transaction object.
 * Its only button, tag 21, returns to the home screen through homeBarButtonClicked, and canGoBack
 * is cleared for this page.
 */
package com.quasavo.hxcbzs.trans.pboc;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBPbocReadAccountVC extends CBTransBaseActivity {
	private CBPbocTranObject tran;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		// Index 0 holds the object CBPbocReadInfoVC pushed after a successful balance query, so
		// both balance fields are already set.
		tran = getPbocTranObject(0);

		// 1.绘制页面
		createPageWithStyle(CBTransBaseActivity.CBTransPageStyle.CBTransPageStyle_Normal);
		// 2.创建每一个Card和Item
		createCardWithTitle("银行卡信息", 1);
		createLabelFieldWithTitle("主账号", 1, 1, tran.pan, null, null);
		createLabelFieldWithTitle("姓名", 2, 1, tran.holderName, null, null);

		createCardWithTitle(null, 2);
		createLabelFieldWithTitle("账户余额", 5, 2,
				CBMoney.convertFromDouble(tran.accountBalance), "元", null);
		createLabelFieldWithTitle("可用余额", 6, 2,
				CBMoney.convertFromDouble(tran.accountAvailableBalance), "元", null);

		setCardTitleWidthWithTag(1, dpToPx(110));
		setCardTitleWidthWithTag(2, dpToPx(110));

		setCardUnitWidthWithTag(2, dpToPx(30));

		createButtonWithTitle("返回", 21, CBUICardItem.CBUIButtonType.CBUIButtonType_OK,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});

		// 3.设置其他属性
		setTitleText("银行卡查询");
		canGoBack = false;

		// 4.刷新页面
		refreshPage();
	}

	private void next() {
		homeBarButtonClicked();
	}
}
