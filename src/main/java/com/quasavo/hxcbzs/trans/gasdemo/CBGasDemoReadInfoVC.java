/*
 * Shows the gas card details read by CBGasDemoWaitCardVC: account, user name, type, the balance in
 * emphasis and the current price. The next button passes the same object on, serialized, to the
 * purchase form. Unlike the other gas screens, it sets no title text.
 */
package com.quasavo.hxcbzs.trans.gasdemo;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBGasDemoReadInfoVC extends CBTransBaseActivity {

	private CBGHGasObject GHGasTran;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		// Position 0 holds the object that CBGasDemoWaitCardVC serialized from the card-read
		// result.
		GHGasTran = getGHGasObject(0);
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		
		createCardWithTitle("燃气卡信息", 1);
		createLabelFieldWithTitle("燃气账号", 1, 1, GHGasTran.accountId, null, null);
		createLabelFieldWithTitle("用户姓名", 2, 1, GHGasTran.userName, null, null);
		createLabelFieldWithTitle("账户类型", 3, 1, GHGasTran.userType, null, null);
		createLabelFieldWithTitle("卡内剩余气量", 4, 1, CBMoney.convertFromDouble(GHGasTran.balance), "方", null);
		setEmphasisedWithTag(4, true);
		
		
		createCardWithTitle(null, 2);
		// The price row uses tag 5, so it stays apart from tags 1 to 4 on the first card.
		createLabelFieldWithTitle("当前燃⽓价格", 5, 2, CBMoney.convertFromDouble(GHGasTran.price), "元/方", null);
		
		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The object is passed on unchanged; the purchase screen reads the same fields
				// again from its own copy.
				push(CBGasDemoPurchaseVC.class, new String[] { CBGlobal.objectToString(GHGasTran) });
			}
		});
		
		refreshPage();
	}
}
