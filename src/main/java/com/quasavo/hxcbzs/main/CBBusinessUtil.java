/*
 * Reads the stored login session through the shared native preference store: the mobile number,
 * the user id, and whether the session counts as expired.
 */
package com.quasavo.hxcbzs.main;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.trans.common.DLog;

public class CBBusinessUtil {

	public static String getUserSessionMobile() {

		return HXCBCommonJNI.share().prefsGetString(CBGlobal.PREF_SESSION_MOBILE, "");
	}

	public static String getUserSessionUserId() {

		return HXCBCommonJNI.share().prefsGetString(CBGlobal.PREF_SESSION_USERID, "");
	}

	public static boolean userSessionExpired() {

		String userId = HXCBCommonJNI.share().prefsGetString(CBGlobal.PREF_SESSION_USERID, "");
		if (userId.length() == 0) {
			DLog.println("userId.length() == 0");
			return true;
		}
		// Times are in seconds, and the 90-second margin ends a session early: with expires 1000,
		// now 911 gives 1001 > 1000, so it is expired, while now 910 is still live. A missing
		// value reads as 0 and counts as expired.
		double expires = HXCBCommonJNI.share().prefsGetDouble(CBGlobal.PREF_SESSION_EXPIRES, 0d);
		if (CBUtil.getCurrentTime() + 90d > expires) {
			DLog.println("timeout - 90 ----");
			return true;
		}
		DLog.println("expires date");
		return false;
	}
}
