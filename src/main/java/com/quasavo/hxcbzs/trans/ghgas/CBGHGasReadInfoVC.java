/*
 * Shows the gas card details and the price and purchase limit for the current top-up, then hands
 * the same transaction object on to the volume-entry page.
 */
package com.quasavo.hxcbzs.trans.ghgas;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

/**
 * 燃气充值交易 - 读取卡内信息
 * 
 */
public class CBGHGasReadInfoVC extends CBTransBaseActivity {
	// 交易对象
	private CBGHGasObject GHGasTran;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		// 获取当前交易对象
		GHGasTran = getGHGasObject(0);

		createPageWithStyle(CBTransBaseActivity.CBTransPageStyle.CBTransPageStyle_Normal);
		// 卡内信息
		createCardWithTitle("燃气卡信息", 1);
		createLabelFieldWithTitle("燃气账号", 1, 1, GHGasTran.accountId, null, null);
		createLabelFieldWithTitle("用户姓名", 2, 1, GHGasTran.userName, null, null);
		createLabelFieldWithTitle("账户类型", 3, 1, GHGasTran.userType, null, null);
		// Balance, price and maximum purchase are stored in hundredths and shown divided by 100,
		// so a maxPurchase of 5000 appears as 50.
		createLabelFieldWithTitle("燃气余量", 4, 1, CBMoney.convertFromDouble(GHGasTran.balance / 100.00) + "", "方", null);
		setEmphasisedWithTag(4, true);

		// 气价信息
		createCardWithTitle(null, 2);
		createLabelFieldWithTitle("当前燃⽓价格", 5, 2, CBMoney.convertFromDouble(GHGasTran.price / 100.00) + "", "元/方", null);
		createLabelFieldWithTitle("最⼤购气气量", 6, 2, CBMoney.convertFromDouble(GHGasTran.maxPurchase / 100.00) + "", "方", null);

		// 下一步
		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到输入购气量页面
				push(CBGHGasInputVolumeVC.class, CBGlobal.objectToString(GHGasTran));
			}
		});

		refreshPage();
	}
}
