/*
 * Home screen activity with a top pager of image banners and a lower pager of icon grids, plus a
 * row of radio buttons kept in step with the lower pager. getAdvsData, getListData and
 * getViewPagerTitle return empty lists here, so pages appear only where they are overridden. Each
 * time the screen appears, it sets the login or logout bar button from the stored session and
 * offers to finish an interrupted gas top-up. The left bar button opens settings.
 */
package com.quasavo.hxcbzs.main;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCardReader;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.custom.control.dialog.UIAlertView.AlertViewInterface;
import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzs.main.CBTransRequest.TransListener;
import com.quasavo.hxcbzs.settings.CBSettingsViewController;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWriteConfirmVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWriteFailVC;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;
import com.quasavo.hxcbzs.uilayer.CBBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CBMainViewController extends CBBaseActivity implements OnItemClickListener {

	public static final String ITEM_TEXT = "text";
	public static final String ITEM_ICON = "icon";

	/**
	 * Time in ms of the last back press that showed the exit toast; it is 0 until the first press.
	 */
	private long mExitTime;
	private ViewPager mNavViewPager = null;
	private ViewPager mBusinessViewPager = null;
	private RadioGroup mRadioGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		// The card reader's static context is set to the application context, which outlives this
		// activity.
		HXCardReader.mContext = getApplicationContext();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setLeftBg(R.drawable.barbutton_settings);

		setTitleText("社区银行");

		initTabViewPager();

		initNavViewPager();

		rootClass = getClass();

	}

	// Nav ViewPager
	private void initNavViewPager() {

		// Builds one full-size ImageView per drawable id, with that drawable as its background.
		mNavViewPager = (ViewPager) findViewById(R.id.nav_viewPager);
		List<Integer> listNav = getAdvsData();
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < listNav.size(); i++) {
			ImageView imageView = new ImageView(this);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setBackgroundResource(listNav.get(i));
			imageView.setLayoutParams(params);
			views.add(imageView);
		}
		mNavViewPager.setAdapter(new CBViewPagerAdapter(views));
	}

	protected List<Integer> getAdvsData() {
		List<Integer> listNav = new ArrayList<Integer>();
		return listNav;
	}

	protected List<List<Map<String, Object>>> getListData() {
		List<List<Map<String, Object>>> listData = new ArrayList<List<Map<String, Object>>>();
		return listData;
	}

	protected List<String> getViewPagerTitle() {
		List<String> listText = new ArrayList<String>();
		return listText;
	}

	// GridView ViewPager
	@SuppressLint("InflateParams")
	private void initTabViewPager() {

		List<List<Map<String, Object>>> listData = getListData();
		final ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < listData.size(); i++) {
			// Each inner list becomes one grid page and must be an ArrayList for this cast. Its
			// maps supply the icon and text under ITEM_ICON and ITEM_TEXT.
			View view = new CBGridView(this, R.layout.gridview_home, R.layout.gridview_item, (ArrayList<Map<String, Object>>) listData.get(i), new String[] { ITEM_ICON, ITEM_TEXT }, new int[] {
					R.id.item_imageview, R.id.item_textview }).getGridView();
			// The page index becomes the grid's id, so onItemClick can tell pages apart through
			// parent.getId().
			view.setId(i);
			((GridView) view).setOnItemClickListener(this);
			views.add(view);
		}

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		List<String> radioText = getViewPagerTitle();
		// One button per page, zero width with weight 1, so all buttons share the bar equally.
		// getViewPagerTitle must return at least as many titles as there are pages.
		for (int i = 0; i < listData.size(); i++) {
			RadioButton radioBtn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_btn, null);
			radioBtn.setPadding(0, 0, 0, 0);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, LayoutParams.MATCH_PARENT);
			params.weight = 1;
			final int index = i;
			radioBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The pager field is read at click time, by which point it has been assigned
					// below.
					mBusinessViewPager.setCurrentItem(index);
				}
			});
			radioBtn.setText(radioText.get(i));
			mRadioGroup.addView(radioBtn, params);
		}
		// The base screen, started by name, has no pages and so no first button.
		if (mRadioGroup.getChildCount() > 0) {
			((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
		}

		mBusinessViewPager = (ViewPager) findViewById(R.id.businessViewPager);
		mBusinessViewPager.setAdapter(new CBViewPagerAdapter(views));
		mBusinessViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int id) {
				// Selecting a page by swiping checks the button at the same index, so buttons and
				// pages stay in step both ways.
				RadioButton radioBtn = (RadioButton) mRadioGroup.getChildAt(id);
				if (radioBtn != null) {
					radioBtn.setChecked(true);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Helper for business items that are not yet offered; it shows a notice alert.
	 */
	protected void uncompleted() {

		showAlertWithMessage("对不起，此业务目前尚未开通。", "提示");
	}

	@Override
	protected void backBarButtonClicked() {

		push(CBSettingsViewController.class);
	}

	@Override
	protected void homeBarButtonClicked() {

		// With a live session, ask before logging out, and only index 1 logs out and updates the
		// bar button. With an expired session, go straight to the login screen.
		if (!CBBusinessUtil.userSessionExpired()) {
			showAlertWithMessage("是否注销登录状态？", "提示", "注销", "不注销", new AlertViewInterface() {

				@Override
				public void buttonWithIndex(int index) {

					if (index == 1) {
						mCBTrans.reqTransUserLogonOut();
						refreshView();
					}
				}
			});
		} else {
			refreshView();
			presentView(CBLoginViewController.class);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit the process. A press at t shows the toast,
			// another at t+1500 exits, and one at t+2500 shows the toast again and restarts the
			// window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	protected void viewAppear() {

		super.viewAppear();
		// Runs on every appearance, so the bar button and the pending-transaction check follow the
		// current stored state.
		refreshView();
		recoverTran();
	}

	protected void recoverTran() {

		// A pending gas top-up is stored as serialized text under PREF_GHGAS_RECOVER_TRAN. Nothing
		// happens if it is absent, is not a CBGHGasObject, is marked Nothing, or the session is
		// not valid.
		byte[] data = HXCBCommonJNI.share().prefsGetData(CBGlobal.PREF_GHGAS_RECOVER_TRAN);
		if (data != null) {
			Object obj = CBGlobal.StringToOjbect(new String(data));
			if (obj instanceof CBGHGasObject) {
				final CBGHGasObject tr = (CBGHGasObject) obj;
				if (tr.recoverAction != CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_Nothing && sessionIsValid()) {
					showAlertWithMessage("有未完成的燃气充值交易，请按继续键将交易做完。", "提示", "继续", null, new AlertViewInterface() {

						@Override
						public void buttonWithIndex(int index) {
							// The alert has a single button, so any answer resumes: the stored
							// transaction fields plus the current user id go to the recovery
							// request.
							startIndicatorWithMessage("正在处理未完成交易");
							mCBTrans.reqTransGHGASRecover(CBBusinessUtil.getUserSessionUserId(), tr.accountId, tr.userId, tr.userName, tr.userType, tr.balance, tr.price, tr.maxPurchase, tr.realAmount,
									tr.realVolume, tr.realFee, tr.busiLineId, tr.tranLineId, tr.tranKey, tr.payCardId, tr.paySysRefId, new TransListener() {

										@Override
										public void transReqResult(boolean isSuccess, Object object, HXCBCommonError error) {
											// The next screen is chosen by the stored
											// recoverAction. Reverse leads to the failure screen
											// and WriteConfirm to the write-confirm screen, each
											// given the transaction serialized again.
											stopIndicator();
											if (tr.recoverAction == CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_Reverse) {
												push(CBGHGasWriteFailVC.class, CBGlobal.objectToString(tr), "支付失败");
											} else if (tr.recoverAction == CBGHGasObject.CBGHGasRecoverAction.CBGHGasRecoverAction_WriteConfirm) {
												push(CBGHGasWriteConfirmVC.class, new String[] { CBGlobal.objectToString(tr) });
											}
										}
									});
						}
					});
				}
			}
		}
	}

	/**
	 * In demo mode the right bar image is set to -1. Otherwise it shows login while the session is
	 * expired and logout while it is live.
	 */
	private void refreshView() {
        if (CBGlobal.isAppDemo) {
            setRightBg(-1);
        } else {
            if (CBBusinessUtil.userSessionExpired()) {
                setRightBg(R.drawable.barbutton_login);
            } else {
                setRightBg(R.drawable.barbutton_logout);
            }
        }
	}
}
