/*
 * Drives the whole app through the Screens helper against a bank file in a temporary folder: login
 * and logout from the main screen's right bar button, registration and password reset with SMS
 * codes, password change and the version and contact items in settings, and the session check in
 * front of a transaction. Each test starts a fresh app on that folder; helpers type into fields,
 * tap buttons by their text and answer alerts, and checks compare the alert text, the screen shown
 * or the bar button icon. The login state is read from the drawable the right bar button was
 * created from.
 */
package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.main.CBUtil;
import com.quasavo.hxcbzs.logon.CBChangePasswordVC;
import com.quasavo.hxcbzs.logon.CBForgetPasswordVC;
import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzs.logon.CBRegisterViewController;
import com.quasavo.hxcbzs.trans.pboc.CBPbocReadInfoVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasReadInfoVC;
import com.quasavo.hxcbzsxdb.settings.CBSettingsContactUsVC;
import com.quasavo.hxcbzsxdb.settings.CBSettingsViewController;
import com.quasavo.stub.Host;
import com.quasavo.stub.ShadowHXCBCommonJNI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's account from the main screen: log in and out, register, reset and change the
 * password, the settings page and the session gate of a transaction.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AccountTest {

	/**
	 * A mobile that is not registered at the start, used to register and for the not-registered
	 * case of the password reset.
	 */
	private static final String NEW = "13900000001";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Screens app;

	/** Opens the login screen from the main screen's right bar button. */
	private void openLogin() {
		app.top().findViewById(R.id.right_button).performClick();
		app.waitForScreen(CBLoginViewController.class);
	}

	/** Fills the login screen and taps 登录; the password is typed on the app's keyboard. */
	private void logIn(String mobile, String password) {
		app.type(R.id.phone_edittext, mobile);
		app.keyIn(R.id.password_edittext, password);
		app.click("登录");
	}

	private void loggedIn() {
		app.waitForScreen(XDBMainViewController.class);
		// Reaching the main screen is not enough: the bar button must also have switched to the
		// logout icon.
		assertEquals(R.drawable.barbutton_logout, bar());
	}

	/** Logs out from the main screen and logs in as that user. */
	private void logInAgain(String mobile, String password) {
		logOut();
		openLogin();
		logIn(mobile, password);
		loggedIn();
	}

	private int bar() {
		// Reads the resource the button's left compound drawable was created from, which is how
		// these tests tell logged in from logged out.
		return shadowOf(((Button) app.top().findViewById(R.id.right_button)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	private void logOut() {
		app.top().findViewById(R.id.right_button).performClick();
		assertEquals("是否注销登录状态？", app.answer("注销"));
	}

	private void bank(String latestVersion) throws Exception {
		String data = new String(Files.readAllBytes(Paths.get(Host.SEED)), StandardCharsets.UTF_8);
		// Copies the seed bank data with its version entry changed, so the app sees latestVersion
		// as the newest release; an empty string leaves no latest version at all.
		Files.write(new File(tmp.getRoot(), "bank.data").toPath(), data.replace("version|1.0", "version|" + latestVersion).getBytes(StandardCharsets.UTF_8));
	}

	/** Types the mobile and asks for an SMS code; the code "sent", or null. */
	private String requestCode(String mobile) throws Exception {
		app.type(R.id.phone_edittext, mobile);
		app.click("获取验证码");
		// Waits for either an alert or a code recorded for that mobile, because a refused request
		// shows an alert and records no code.
		app.waitFor(() -> app.alert() != null || sms(mobile) != null, "the code");
		return sms(mobile);
	}

	private String sms(String mobile) {
		try {
			return app.smsCode(mobile);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String wrong(String code) {
		// Changes only the first digit, 0 to 1 and anything else to 0, so the result keeps its
		// length but never equals the code; for 123456 it gives 023456.
		return (code.charAt(0) == '0' ? "1" : "0") + code.substring(1);
	}

	private void passwords(String password, String again) {
		app.keyIn(R.id.password_edittext, password);
		app.keyIn(R.id.password_again_edittext, again);
	}

	@Test
	public void logInChecksTheFieldsAndThePassword() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		// Before any login the bar shows the login icon.
		assertEquals(R.drawable.barbutton_login, bar());
		openLogin();
		logIn("", "");
		assertEquals("请输入手机号码", app.answer("确认"));
		logIn(Screens.MOBILE, "");
		assertEquals("请输入密码", app.answer("确认"));
		logIn(Screens.MOBILE, "654321");
		// Each refusal is an alert that has to be answered with 确认 before the next try; the same
		// screen keeps the typed fields for it.
		assertEquals("手机号码或密码无效", app.answer("确认"));
		logIn(Screens.MOBILE, Screens.PASSWORD);
		loggedIn();
	}

	@Test
	public void aNewerVersionIsRemindedUntil不再提醒AndOfferedInSettings() throws Exception {
		app = new Screens(tmp.getRoot());
		// The seed's version 1.0 becomes 1.1, newer than the version 1.0 the app shows, so the
		// login brings the reminder.
		bank("1.1");
		app.start();
		openLogin();
		logIn(Screens.MOBILE, Screens.PASSWORD);
		assertEquals("亲，有新版本了，请到设置页面下载更新。", app.answer("知道了"));
		loggedIn();
		logOut();
		openLogin();
		logIn(Screens.MOBILE, Screens.PASSWORD);
		// 知道了 dismisses the reminder only this time, so it comes again at the next login; 不再提醒
		// stops it, which the plain login that follows relies on.
		assertEquals("亲，有新版本了，请到设置页面下载更新。", app.answer("不再提醒"));
		loggedIn();
		logInAgain(Screens.MOBILE, Screens.PASSWORD);

		app.top().findViewById(R.id.left_button).performClick();
		app.click("检测新版本");
		// The first tap hands a market Intent to the system, which the helper records.
		assertEquals("market://details?id=com.quasavo.hxcbzsxdb", app.outside.get(0).getData().toString());
		// no app on the phone opens the market link
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		app.click("检测新版本");
		// When nothing can handle the Intent, a second tap must leave settings open and not fail.
		assertEquals(CBSettingsViewController.class, app.top().getClass());
	}

	@Test
	public void settingsShowTheVersionTheLatestAndTheContact() throws Exception {
		// the bank reports no latest version: no reminder at login, and settings find none newer
		app = new Screens(tmp.getRoot());
		bank("");
		app.start();
		openLogin();
		logIn(Screens.MOBILE, Screens.PASSWORD);
		loggedIn();
		app.top().findViewById(R.id.left_button).performClick();
		app.waitForScreen(CBSettingsViewController.class);
		assertTrue(app.texts(), app.texts().contains("[版本号] [1.0]"));
		app.click("检测新版本");
		assertEquals("当前版本已经是最新版本了。", app.answer("确认"));
		app.click("联系我们");
		app.waitForScreen(CBSettingsContactUsVC.class);
		assertTrue(app.texts(), app.texts().contains("[亲爱的小店宝便民服务店您好，感谢您使用小店宝App"));
	}

	@Test
	public void registerWithTheSmsCodeLogsInAndTheUserOutlivesARestart() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		openLogin();
		app.click("注册");
		app.waitForScreen(CBRegisterViewController.class);
		requestCode("");
		assertEquals("请先输入手机号码", app.answer("确认"));
		requestCode("1390000000");
		assertEquals("请输入长度为11的手机号码", app.answer("确认"));
		// A registered mobile gets an alert and no code, so requestCode returns null.
		assertEquals(null, requestCode(Screens.MOBILE));
		assertEquals("该用户已经注册", app.answer("确认"));
		String code = requestCode(NEW);
		TextView button = (TextView) app.top().findViewById(R.id.request_captcha_button);
		// Once a code is sent the button counts down as (Ns)重新获取 and is disabled; after 60 s of
		// main-looper time it reads 重新获取 and is enabled again.
		assertTrue(button.getText().toString(), button.getText().toString().matches("\\(\\d+s\\)重新获取"));
		assertFalse(button.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", button.getText().toString());
		assertTrue(button.isEnabled());

		app.type(R.id.captcha_edittext, code);
		passwords("2468", "2469");
		app.click("注册");
		assertEquals("两次密码输入不一致，请重新输入", app.answer("确认"));
		app.type(R.id.captcha_edittext, wrong(code));
		passwords("2468", "2468");
		app.click("注册");
		app.waitFor(() -> app.alert() != null, "an alert");
		assertEquals("手机验证码不正确", app.answer("确认"));
		app.type(R.id.captcha_edittext, code);
		app.click("注册");
		loggedIn();
		// A depth of 1 shows the login and register screens were closed on the way back to the
		// main screen.
		assertEquals(1, app.depth());

		// the app starts again: the bank keeps its users, the app its session
		ShadowHXCBCommonJNI.reset();
		RuntimeEnvironment.getApplication().onCreate();
		app = new Screens(tmp.getRoot()).start();
		logInAgain(NEW, "2468");

		// the new user acts as itself: its own password changes, the seeded user's stays
		app.top().findViewById(R.id.left_button).performClick();
		app.click("修改用户密码");
		app.waitForScreen(CBChangePasswordVC.class);
		// Both password rows include the same layout, so each field is looked up inside its own
		// container by the shared inner id.
		app.keyIn((EditText) app.top().findViewById(R.id.old_password).findViewById(R.id.password_edittext), "2468");
		app.keyIn((EditText) app.top().findViewById(R.id.new_password).findViewById(R.id.password_edittext), "1357");
		app.keyIn(R.id.password_again_edittext, "1357");
		app.click("提交");
		assertEquals("密码修改成功。", app.answer("OK"));
		app.waitForScreen(CBSettingsViewController.class);
		app.back();
		logInAgain(NEW, "1357");
		logInAgain(Screens.MOBILE, Screens.PASSWORD);
	}

	@Test
	public void resetAForgottenPasswordWithTheSmsCode() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		openLogin();
		app.click("忘记密码");
		app.waitForScreen(CBForgetPasswordVC.class);
		assertEquals(null, requestCode(NEW));
		assertEquals("该用户未注册", app.answer("确认"));
		String code = requestCode(Screens.MOBILE);
		app.type(R.id.captcha_edittext, wrong(code));
		passwords("654321", "654321");
		app.click("提交");
		app.waitFor(() -> app.alert() != null, "an alert");
		assertEquals("手机验证码不正确", app.answer("确认"));
		app.type(R.id.captcha_edittext, code);
		app.click("提交");
		assertEquals("密码设置成功，请重新登录。", app.answer("重新登陆"));
		app.waitForScreen(CBLoginViewController.class);
		logIn(Screens.MOBILE, "654321");
		loggedIn();
	}

	@Test
	public void aCodesCountdownEndsWithItsScreen() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		openLogin();
		// a code asked for on each screen, which is left before the 60 s are up
		String[][] screens = { { "注册", NEW }, { "忘记密码", Screens.MOBILE } };
		List<TextView> buttons = new ArrayList<TextView>();
		List<String> shown = new ArrayList<String>();
		for (String[] screen : screens) {
			app.click(screen[0]);
			requestCode(screen[1]);
			buttons.add((TextView) app.top().findViewById(R.id.request_captcha_button));
			shown.add(buttons.get(buttons.size() - 1).getText().toString());
			app.back();
			app.waitForScreen(CBLoginViewController.class);
		}
		// Sixty seconds pass after both screens are closed; each button must still show what it
		// showed when left, so a countdown stops with its screen and does not update a closed
		// screen's views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		for (int i = 0; i < buttons.size(); i++) {
			assertEquals(shown.get(i), buttons.get(i).getText().toString());
		}
	}

	@Test
	public void logOutEndsTheSessionTheGateAsksToLogInAgain() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		openLogin();
		logIn(Screens.MOBILE, Screens.PASSWORD);
		loggedIn();
		app.top().findViewById(R.id.right_button).performClick();
		// 不注销 cancels the logout, and the bar keeps the logout icon.
		assertEquals("是否注销登录状态？", app.answer("不注销"));
		assertEquals(R.drawable.barbutton_logout, bar());
		logOut();
		assertEquals(R.drawable.barbutton_login, bar());
		app.click("银行卡查询");
		app.click("下一步");
		// After logout the transaction's session check asks to log in again, and the login screen
		// comes prefilled with the last mobile.
		assertEquals("会话超时，是否需要继续操作？", app.answer("重新登录"));
		app.waitForScreen(CBLoginViewController.class);
		assertEquals(Screens.MOBILE, app.field(R.id.phone_edittext).getText().toString());
		logIn(Screens.MOBILE, Screens.PASSWORD);
		// Logging in carries on to the card reading screen of the transaction instead of returning
		// to the main screen.
		app.waitForScreen(CBPbocReadInfoVC.class);
	}

	@Test
	public void changePasswordFromSettingsAfterTheLoginPrompt() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		app.top().findViewById(R.id.left_button).performClick();
		app.click("修改用户密码");
		// The alert is first checked as shown on screen, then answered with 登录, which opens login
		// and afterwards the change screen itself.
		assertTrue(app.texts(), app.texts().contains("alert: [提示] [你还没有登录"));
		assertEquals("你还没有登录，是否需要继续操作？", app.answer("登录"));
		app.waitForScreen(CBLoginViewController.class);
		logIn(Screens.MOBILE, Screens.PASSWORD);
		app.waitForScreen(CBChangePasswordVC.class);
		assertTrue(app.texts(), app.texts().contains("[" + Screens.MOBILE + "]"));
		EditText old = (EditText) app.top().findViewById(R.id.old_password).findViewById(R.id.password_edittext);
		EditText next = (EditText) app.top().findViewById(R.id.new_password).findViewById(R.id.password_edittext);
		app.click("提交");
		assertEquals("请输入原密码", app.answer("确认"));
		app.keyIn(old, "111111");
		app.click("提交");
		assertEquals("请输入新密码", app.answer("确认"));
		app.keyIn(next, "2468");
		app.keyIn(R.id.password_again_edittext, "2469");
		app.click("提交");
		assertEquals("两次密码输入不一致，请重新输入", app.answer("确认"));
		app.keyIn(R.id.password_again_edittext, "2468");
		app.click("提交");
		app.waitFor(() -> app.alert() != null, "an alert");
		// The new passwords match but the old one is wrong, so the submit is answered with 密码错误
		// and the password stays unchanged.
		assertEquals("密码错误", app.answer("确认"));
		app.keyIn(old, Screens.PASSWORD);
		app.click("提交");
		assertEquals("密码修改成功。", app.answer("OK"));
		app.waitForScreen(CBSettingsViewController.class);
		app.back();
		logInAgain(Screens.MOBILE, "2468");
	}

	@Test
	public void aSessionWithin90sOfItsExpiryAsksToLogInAgainAndCarriesOn() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		openLogin();
		logIn(Screens.MOBILE, Screens.PASSWORD);
		loggedIn();
		// Sets the stored session expiry to 60 s from now, inside the 90 s margin, so the check
		// treats the session as over although it has not yet run out.
		HXCBCommonJNI.share().prefsSetDouble(CBGlobal.PREF_SESSION_EXPIRES, CBUtil.getCurrentTime() + 60);
		app.insert("gas");
		app.click("燃气充值");
		app.click("下一步");
		assertEquals("会话超时，是否需要继续操作？", app.answer("重新登录"));
		app.waitForScreen(CBLoginViewController.class);
		logIn(Screens.MOBILE, Screens.PASSWORD);
		// After logging in again the gas transaction goes on at its reading screen.
		app.waitForScreen(CBGHGasReadInfoVC.class);
	}
}
