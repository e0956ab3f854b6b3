/*
 * Shows an order's number, amount, time and description from the purchase object at index 0 on a
 * confirmation-style page. On 确认支付 it hands the serialised object to push for
 * CBGHGasConfirmPurchaseVC.
 */
package com.quasavo.hxcbzs.trans.ghgas;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class GasCreateOrder extends CBTransBaseActivity {

	private CBGHGasObject GHGasTran;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		setTitleText("燃气充值");
		GHGasTran = getGHGasObject(0);
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Confirmation);
		
		createCardWithTitle("支付详情", 1);
		createLabelFieldWithTitle("订单号", 1, 1, GHGasTran.orderId, null, null);
		// orderAmount is concatenated as stored, without the division by 100 that the card screens
		// apply to their amounts.
		createLabelFieldWithTitle("订单金额", 2, 1, "" + GHGasTran.orderAmount, "元", null);
		createLabelFieldWithTitle("订单时间", 3, 1, GHGasTran.orderTime, null, null);
		createLabelFieldWithTitle("订单描述", 4, 1, GHGasTran.orderDesc, null, null);
		
		createButtonWithTitle("确认支付", 21, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				writeGasCard();
			}
		});
		
		refreshPage();
	}

	private void writeGasCard() {
		// Here push receives the serialised string directly, not wrapped in an array as the other
		// screens pass it.
		push(CBGHGasConfirmPurchaseVC.class, CBGlobal.objectToString(GHGasTran));
	}
}
