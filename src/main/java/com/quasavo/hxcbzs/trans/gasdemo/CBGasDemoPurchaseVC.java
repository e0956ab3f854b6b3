/*
 * Gas purchase form. It shows the card details and the unit price, then takes a purchase volume in
 * an edit box with tag 21. valueChangedWithTag parses each edit, works out the price into the
 * amount label with tag 22, and sets isValidInput. The next button only starts the card write
 * while isValidInput is true. On success, the new balance is merged into the local object, which
 * is passed to CBGasDemoPurchaseOKVC.
 */
package com.quasavo.hxcbzs.trans.gasdemo;

import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class CBGasDemoPurchaseVC extends CBTransBaseActivity {

	private CBGHGasObject GHGasTran;
	/**
	 * Gate for confirmPurchase. It is false until an edit parses to at least 0.01, and it drops
	 * back to false on any later bad edit.
	 */
	private boolean isValidInput = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);
		setTitleText("燃气充值");
		GHGasTran = getGHGasObject(0);
		createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Normal);
		
		
		createCardWithTitle("输入购气量", 1);
		createLabelFieldWithTitle("燃气账号", 1, 1, GHGasTran.accountId, null, null);
		createLabelFieldWithTitle("用户姓名", 2, 1, GHGasTran.userName, null, null);
		createLabelFieldWithTitle("账户类型", 3, 1, GHGasTran.userType, null, null);
		createLabelFieldWithTitle("卡内剩余⽓量", 4, 1, CBMoney.convertFromDouble(GHGasTran.balance), "方", null);
		setEmphasisedWithTag(4, true);
		
		
		createCardWithTitle(null, 2);
		createLabelFieldWithTitle("当前燃⽓价格", 1, 2, CBMoney.convertFromDouble(GHGasTran.price), "元/方", null);
		
		createCardWithTitle(null, 3);
		// Tag 21 is the key that valueChangedWithTag matches to recompute the amount.
		createEditBoxWithTitle("购气量", 21, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Amount, 3, "请输入购气量", "(方)", null);
		setEmphasisedWithTag(21, true);
		
		createCardWithTitle(null, 4);
		// The amount label starts empty; valueChangedWithTag fills it or clears it.
		createLabelFieldWithTitle("金额", 22, 4, null, "元", null);
		setEmphasisedWithTag(22, true);
		
		createButtonWithTitle("下一步", 1, CBUICardItem.CBUIButtonType.CBUIButtonType_OK, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmPurchase();
			}
		});
		
		refreshPage();
		
	}

	@Override
	protected void valueChangedWithTag(int tag, String value) {
		if (tag == 21) {
			try {
				// Cleared before parsing so that a ParseException leaves the form marked invalid.
				isValidInput = false;
				// The box takes a decimal point whatever the phone's language; the parse accepts a
				// leading number and ignores trailing text, e.g. "12.5abc" gives 12.5.
				Number number = NumberFormat.getNumberInstance(Locale.US).parse(value);
				double purchaseVolume = number.doubleValue();
				// The volume is stored even when it is rejected below; isValidInput is what stops
				// it from being used.
				GHGasTran.volume = purchaseVolume;
				// For example, 0.005 is rejected with a prompt; 2 at a price of 3.5 shows an
				// amount of 7.0, subject to CBMoney formatting.
				if (purchaseVolume < 0.01) {
					setEditBoxWithTag(tag, "请输入购气量", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
					setLabelWithTag(22, "");
				} else {
					isValidInput = true;
					setLabelWithTag(22, CBMoney.convertFromDouble(purchaseVolume*GHGasTran.price));
					setEditBoxWithTag(tag, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
				}
			} catch (ParseException e) {
				setLabelWithTag(22, "");
				setEditBoxWithTag(tag, "请输入正确购气量", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			}
		}
	}

	private void confirmPurchase() {
		if (isValidInput) {
			startIndicatorWithMessage("写卡中");
			// The amount is recomputed from the stored volume and price at confirm time instead of
			// being read back from the label.
			GHGasTran.realAmount = GHGasTran.volume*GHGasTran.price;
			mCBTrans.reqTransGASDemoWritePurchase(GHGasTran.volume, GHGasTran.price, GHGasTran.realAmount, new CBTransRequest.TransListener() {
				
				@Override
				public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
					stopIndicator();
					if (isSuccess) {
						// If the result is not a gas object, nothing moves on; the indicator has
						// already stopped and no error is shown.
						if (object instanceof CBGHGasObject) {
							GHGasTran.newBalance = ((CBGHGasObject)object).newBalance;
							push(CBGasDemoPurchaseOKVC.class, new String[] { CBGlobal.objectToString(GHGasTran) });
						}
					} else {
						handleError(error);
					}
				}
			});
		}
	}
}
