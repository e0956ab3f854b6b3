/*
 * Second step of the bank card query: shows the card number, holder name and electronic cash
 * balance, collects the card PIN and requests the account balance. PIN entry runs through
 * devicePinpad, which stores a PIN block on the edit box item with tag 11, while
 * valueChangedWithTag keeps password in step with that field. next requires a six-character
 * password and a PIN block, then sends the balance request. It copies the returned balances into
 * tran and pushes CBPbocReadAccountVC with tran serialized as a string.
 */
package com.quasavo.hxcbzs.trans.pboc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView;
import com.quasavo.hxcbzs.main.CBBusinessUtil;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBMoney;
import com.quasavo.hxcbzs.main.CBTransRequest;
import com.quasavo.hxcbzs.trans.model.CBPbocTranObject;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.trans.model.CBUICardItemEditBox;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.pinkb.SafePinEditText;

public class CBPbocReadInfoVC extends CBTransBaseActivity {
	private CBPbocTranObject tran;
	private String password = "";
	private String pinBlock = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tableview);

		tran = getPbocTranObject(0);

		// 1.绘制页面
		createPageWithStyle(CBTransBaseActivity.CBTransPageStyle.CBTransPageStyle_Normal);
		// 2.创建每一个Card和Item
		createCardWithTitle("银行卡信息", 1);
		createLabelFieldWithTitle("主账号", 1, 1, tran.pan, null, null);
		createLabelFieldWithTitle("姓名", 2, 1, tran.holderName, null, null);

		createCardWithTitle(null, 2);
		createLabelFieldWithTitle("电子现金余额", 5, 2,
				CBMoney.convertFromDouble(tran.balance), "元", null);
		setEmphasisedWithTag(5, true);

		createCardWithTitle(null, 3);
		createEditBoxWithTitle("卡密码:", 11, CBUICardItem.CBUIEditBoxType.CBUIEditBox_Pinpad, 3,
				"请输入卡密码", null, null);
		// In pinpad mode 1 the edit box is loaded with the PIN key, the key div value and the card
		// number from commonJNI.
		if(commonJNI.transGetPinPadMode() == 1){
			setEditBoxWithTag(11, commonJNI.getPinKey(), commonJNI.getKeyDiv(), tran.pan);
		}

		setCardTitleWidthWithTag(1, dpToPx(110));
		setCardTitleWidthWithTag(2, dpToPx(150));
		setCardUnitWidthWithTag(2, dpToPx(30));
		setCardTitleWidthWithTag(3, dpToPx(110));

		createButtonWithTitle("查询账户余额", 21,
				CBUICardItem.CBUIButtonType.CBUIButtonType_OK,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						next();
					}
				});

		// 3.设置其他属性
		setTitleText("银行卡查询");

		// 4.刷新页面
		refreshPage();
	}

	private void next() {
		if (checkValidation()) {
			CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(11);
			pinBlock = item.pinpadPinblock;
			// With a null PIN block the request is skipped silently, with no message to the user.
			if (pinBlock != null) {
				startIndicatorWithMessage("查询账户余额");
				mCBTrans.reqTransPbocBalance(CBBusinessUtil.getUserSessionUserId(),
						tran.pan, tran.panSeqNo, tran.track2, tran.field55,
						pinBlock, new CBTransRequest.TransListener() {
							@Override
							public void transReqResult(boolean isSuccess,
									Object object, HXCBCommonError error) {
								stopIndicator();
								if (isSuccess) {
									if (object instanceof CBPbocTranObject) {
										CBPbocTranObject pbocObj = (CBPbocTranObject) object;
										// The account balance is taken from the response's balance
										// field, not its accountBalance.
										tran.accountBalance = pbocObj.balance;
										tran.accountAvailableBalance = pbocObj.accountAvailableBalance;
										push(CBPbocReadAccountVC.class,
												new String[] { CBGlobal.objectToString(tran) });
									}
								} else {
									// In pinpad mode 1 the edit box is reloaded with the same keys
									// and card number as in onCreate, before handleError reports
									// the failure.
									if (1 == commonJNI.transGetPinPadMode()) {
										setEditBoxWithTag(11,
												commonJNI.getPinKey(),
												commonJNI.getKeyDiv(),
												tran.pan);
									}
									handleError(error);
								}
							}
						});

			}
		}

	}

	private boolean checkValidation() {
		boolean result = true;
		// password holds whatever valueChangedWithTag last saw for tag 11, or six bullets after an
		// external pinpad entry; any other length marks the field with an alert note and blocks
		// the request.
		if (password.length() != 6) {
			setEditBoxWithTag(11, "请输入6位卡密码", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Alert);
			result = false;
		} else {
			setEditBoxWithTag(11, "", CBUICardItem.CBUINoteStyle.CBUINoteStyle_Normal);
		}
		return result;
	}

	@Override
	protected void valueChangedWithTag(int tag, String value) {
		if (tag == 11) {
			password = value;
		}
	}

	/**
	 * 通知子类，方便实现各自的密码键盘
	 * 
	 * @param model
	 *            密码键盘模式
	 */
	@Override
	protected void devicePinpad(int model, final View view) {
		final CBUICardItemEditBox item = (CBUICardItemEditBox) getCardItemWithTag(11);
		// ICR mode: off the main thread, the plain PIN typed into the SafePinEditText is turned
		// into a PIN block. Back on the main thread, the result is stored on the item, or an alert
		// is shown.
		if (model == CBGlobal.PINPAD_MODEL_ICR) {
			dispatch_async_thread(new CBBaseActivity.ThreadListener() {
				@Override
				public void onThreadRun() {
					final HXCBCommonError error = new HXCBCommonError();
					final HXCBCommonString pinBlock = new HXCBCommonString();
					String pwd = ((SafePinEditText) view).getInputPlain();
					ret = commonJNI.transPinpadCalPinblock(1, 0, 0,
							tran.pan, pwd, pwd.length(), pinBlock, error);

					dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
						@Override
						public void onMainThreadRun() {
							stopIndicator();
							if (ret == 0) {
								item.pinpadPinblock = pinBlock.value;
							} else {
								showAlertWithMessage(error.localizedErrorMessage());
							}
						}
					});
				}
			});

		} else if (model == CBGlobal.PINPAD_MODEL_LIANDI) {
			// External pinpad mode: any earlier entry is cleared first, so password and the item's
			// value hold no stale PIN while the device prompt runs.
			if (view instanceof EditText) {
				((EditText) view).setText("");
				password = "";
				item.value = "";
			}
			startIndicatorWithMessage("输入密码");
			dispatch_async_thread(new CBBaseActivity.ThreadListener() {
				@Override
				public void onThreadRun() {
					final HXCBCommonError error = new HXCBCommonError();
					final HXCBCommonString pinBlock = new HXCBCommonString();
					ret = commonJNI.transPinpadInputPinblock(1, 1, 0, 0, -1,
							tran.pan, 6, 20, pinBlock, error);

					dispatch_async_main_thread(new CBBaseActivity.MainThreadListener() {
						@Override
						public void onMainThreadRun() {
							stopIndicator();
							if (ret == 0) {
								item.pinpadPinblock = pinBlock.value;
								String text = "";
								// Six bullets fill the field and password so that
								// checkValidation's six-character check passes; next is then
								// called directly to send the query.
								for (int i = 0; i < 6; i++) {
									text += "\u2022";
								}
								EditText editText = (EditText) view;
								editText.setText(text);
								password = text;
								item.value = password;
								next();
							} else {
								showAlertWithMessage("密码输入无效",
										null, "重输密码", "取消交易", new UIAlertView.AlertViewInterface() {
											@Override
											public void buttonWithIndex(int index) {
												// Index 0 leaves for the home screen; index 1
												// restarts the same pinpad entry with the same model
												// and view.
												if (index == 0) {
													homeBarButtonClicked();
												} else if (index == 1) {
													devicePinpad(model, view);
												}
											}
										});
							}
						}
					});
				}
			});

		}
	}
}
