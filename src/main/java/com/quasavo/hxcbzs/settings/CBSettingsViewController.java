/*
 * Builds the settings menu as one card: a row with the installed version name, then tappable rows
 * that check for a newer version, change the password and open the contact page. Each tap goes
 * through a click listener to a private handler. The password row is created only when
 * CBGlobal.isAppDemo is false, so otherwise the rows keep tags 1, 2 and 4 and tag 3 is absent. The
 * update check compares a latest-version string read from preferences with the package's
 * versionName.
 */
package com.quasavo.hxcbzs.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.logon.CBChangePasswordVC;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBUICardItem;
import com.quasavo.hxcbzs.uilayer.CBTransBaseActivity;

public class CBSettingsViewController extends CBTransBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tableview);

        setTitleText("设置");
        createPageWithStyle(CBTransPageStyle.CBTransPageStyle_Setting);

        createCardWithTitle(null, 1);
        // getVersionNum runs while the page is built, so a failed package lookup shows an empty
        // version value without stopping page creation.
        createLabelFieldWithTitle("版本号", 1, 1, getVersionNum(), null, null);

        createLabelFieldWithTitle("下载最新版本", 2, 1, null, null, null);
        setAccessaryTypeWithTag(2,
                CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        downloadLatestVersion();
                    }
                });

        if (!CBGlobal.isAppDemo) {
            createLabelFieldWithTitle("修改用户密码", 3, 1, null, null, null);
            setAccessaryTypeWithTag(
                    3,
                    CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            changePassword();
                        }
                    });
        }

        createLabelFieldWithTitle("联系我们", 4, 1, null, null, null);
        setAccessaryTypeWithTag(4,
                CBUICardItem.CBUICardItemAccessoryType.CBUICardItemAccessory_DisclosureIndicator,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactUs();
                    }
                });

        canGoHome = false;
        refreshPage();
    }

    private void contactUs() {
        push(CBSettingsContactUsVC.class);
    }

    private void downloadLatestVersion() {
        String currentVersion = getVersionNum();
        String latestVersion = HXCBCommonJNI.share().prefsGetString(CBGlobal.PREF_LATEST_VERSION, "");

        // An empty stored version counts as current. Otherwise the two strings must match ignoring
        // case: stored "1.3.0" against installed "1.2.0" falls through and opens the store.
        if (latestVersion.length() == 0 || latestVersion.equalsIgnoreCase(currentVersion)) {
            showAlertWithMessage("当前版本已经是最新版本了。");
            return;
        }

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);

            // 打开应用市场中本应用的详情页
            Intent intent = new Intent(Intent.ACTION_VIEW);

            String packageName = info.packageName;
            System.out.println("appid = " + packageName);
            String url = "market://details?id=%s";
            intent.setData(Uri.parse(String.format(url, packageName)));
            startActivity(intent);
        }
        catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void changePassword() {
        // The password page is pushed only when sessionIsValid returns true; otherwise this
        // handler does nothing more.
        if (!sessionIsValid()) {
            return;
        }

        push(CBChangePasswordVC.class);
    }

    /**
     * Returns the installed versionName, or "" if the package lookup throws. Both the version row
     * and the update check use it.
     */
    public String getVersionNum() {
        String versionName = "";
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
