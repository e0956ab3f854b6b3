/*
 * Builds the settings list with rows for the version, an update check, a password change and
 * contact, each row tag wired to a private handler. The update check compares the installed
 * version name with a latest version stored in preferences, and opens the store page for this
 * package when they differ. Password change needs a valid session and resumes after a login
 * through onActivityResult.
 */
package com.quasavo.hxcbzsxdb.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.logon.CBChangePasswordVC;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;
import com.quasavo.hxcbzsxdb.R;

public class CBSettingsViewController extends CBTransBaseActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_tableview);
		
		this.setTitleText("设置");
		
		this.createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);
		
		this.createCardWithTitle(null, 1);
		this.createLabelFieldWithTitle("版本号", 1, 1,getVersionNum(), null, null);
		this.createLabelFieldWithTitle("检测新版本", 2, 1, null, null, null);
		this.setAccessaryTypeWithTag(2, CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator, new View.OnClickListener(){
			public void onClick(View v) {
				downloadLatestVersion();
			}
		});
		// The password row (tag 3) exists only outside demo mode, so the tags go from 2 to 4
		// there.
		if(!CBGlobal.isAppDemo) {
			this.createLabelFieldWithTitle("修改用户密码", 3, 1, null, null, null);
			this.setAccessaryTypeWithTag(3, CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator, new View.OnClickListener(){
				public void onClick(View v) {
					changePassword();
				}
			});
		}
		this.createLabelFieldWithTitle("联系我们", 4, 1,null, null, null);
		this.setAccessaryTypeWithTag(4, CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator, new View.OnClickListener(){
			public void onClick(View v) {
				contactUs();
			}
		});
		
        canGoHome = false;
		this.refreshPage();
	}
	
	private void contactUs() {
		push(CBSettingsContactUsVC.class);
	}
	
	private void downloadLatestVersion() {
		String bundleVersion = getVersionNum();
		// An empty stored value means no newer version is known, so it counts as up to date; the
		// comparison ignores case.
		String latestVersion = HXCBCommonJNI.share().prefsGetString(CBGlobal.PREF_LATEST_VERSION,"");
		if(0 == latestVersion.length() || latestVersion.equalsIgnoreCase(bundleVersion)) {
			showAlertWithMessage("当前版本已经是最新版本了。");
		} else {
			try{
			     PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
			     Intent intent = new Intent(Intent.ACTION_VIEW);
			     String appid = pi.packageName;
			     System.out.println("appid = " + appid);
			     intent.setData(Uri.parse(String.format("market://details?id=%s", appid)));
			     startActivity(intent);
		    } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
		        e.printStackTrace();
		    }
		}
	}
	
	private void changePassword() {
		// The password screen opens only while the session is valid; a login started from here
		// comes back through onActivityResult.
		if(sessionIsValid()) {
			push(CBChangePasswordVC.class);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login (result 1) carries on to the password screen.
		if (requestCode == INTENT_CODE_LOGON && resultCode == 1) {
			changePassword();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Reads the installed versionName; any exception leaves an empty string, which shows as a
	 * blank version row.
	 */
	public String getVersionNum() {
		String versionName = "";
		try {
		    PackageManager manager = this.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		    versionName = info.versionName;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		return versionName;
	}
}
