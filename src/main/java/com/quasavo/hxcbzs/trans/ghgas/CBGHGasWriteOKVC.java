/*
 * Shows the successful card write with the account details and the new card balance, taken from
 * the serialised purchase object at index 0. Creating the page removes the PREF_GHGAS_RECOVER_TRAN
 * preference, the same key CBGHGasWriteFailVC clears after a successful cancel, and back
 * navigation is turned off.
 */
package com.quasavo.hxcbzs.trans.ghgas;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBGHGasWriteOKVC extends CBTransBaseActivity{
	
	private CBGHGasObject GHGasTran;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		
		GHGasTran = getGHGasObject(0);
		
		setTitleText("燃气充值");
		
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		createSuccessWithTitle("写卡成功", 1, null);
		
		createCardWithTitle("燃气卡信息", 2);
		createLabelFieldWithTitle("燃气账号", 1, 2, GHGasTran.accountId, null, null);
		createLabelFieldWithTitle("用户姓名", 2, 2, GHGasTran.userName, null, null);
		createLabelFieldWithTitle("账户类型", 3, 2, GHGasTran.userType, null, null);
		// newBalance is in hundredths, so 700 reaches convertFromDouble as 7.0 方. It must be set
		// beforehand, as CBGHGasWriteConfirmVC does before pushing here.
		createLabelFieldWithTitle("卡内余量", 4, 2, "" + CBMoney.convertFromDouble(GHGasTran.newBalance.doubleValue()/100.0), "方", null);
		setEmphasisedWithTag(4, true);
		
		createButtonWithTitle("确认", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				homeBarButtonClicked();
			}
		});
		
		canGoBack = false;
		HXCBCommonJNI.share().prefsRemove(CBGlobal.PREF_GHGAS_RECOVER_TRAN);
		
		refreshPage();
	}
}
