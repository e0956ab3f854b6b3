/*
 * Covers the 银行卡查询 bank card balance flow: the login prompt shown when not logged in, the secure
 * PIN field's checks, reader keypad mode chosen through system properties, a missing card, and the
 * demo flow. readCard opens the tile and clicks 下一步; enterPin types on SafePinEditText key by key
 * and query waits for the PIN block before asking for the balance. Assertions read the screen
 * texts, the dialog messages and the top screen class.
 */
package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzs.trans.pboc.CBPbocReadAccountVC;
import com.quasavo.hxcbzs.trans.pboc.CBPbocReadInfoVC;
import com.quasavo.hxcbzs.trans.pboc.CBPbocWaitCardVC;
import com.quasavo.hxcbzs.trans.pbocdemo.CBPbocDemoReadInfoVC;
import com.quasavo.hxcbzs.trans.pbocdemo.CBPbocDemoWaitCardVC;
import com.quasavo.hxcbzs.R;
import com.quasavo.pinkb.SafePinEditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class PbocTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * With logIn false, the card step meets a prompt to log in, which the first test answers.
	 */
	private Screens readCard(boolean logIn) throws Exception {
		Screens app = new Screens(tmp.getRoot()).start();
		if (logIn) {
			app.logIn(Screens.MOBILE, Screens.PASSWORD);
		}
		app.click("银行卡查询");
		app.click("下一步");
		return app;
	}

	/**
	 * Types the PIN on the secure keypad and closes it, as a user does.
	 */
	private static void enterPin(Screens app, String pin) {
		SafePinEditText box = (SafePinEditText) app.field("卡密码:");
		// Cleared first, so a retry replaces the earlier PIN and does not append to it.
		box.setText("");
		for (char digit : pin.toCharArray()) {
			box.onKey(digit, null);
		}
		box.onKey(-3, null);
	}

	private static void query(Screens app) throws Exception {
		// the PIN block is made in the background once the keypad closes
		Thread.sleep(200);
		app.click("查询账户余额");
	}

	@Test
	public void balanceOfTheCardInTheReaderAfterLoggingIn() throws Exception {
		Screens app = readCard(false);
		// Without a login the query stops at a prompt whose 登录 choice leads to the login screen.
		// After logging in, the flow carries on to the card info screen without a second 下一步.
		app.answer("登录");
		app.waitForScreen(CBLoginViewController.class);
		app.type(R.id.phone_edittext, Screens.MOBILE);
		app.type(R.id.password_edittext, Screens.PASSWORD);
		app.click("登录");
		app.waitForScreen(CBPbocReadInfoVC.class);
		assertTrue(app.texts(), app.texts().contains("[主账号] [6222020200000000001] [姓名] [张三] [电子现金余额] [12.34] [元]"));

		enterPin(app, "123456");
		query(app);
		app.waitForScreen(CBPbocReadAccountVC.class);
		assertTrue(app.texts(), app.texts().contains("[账户余额] [5000.00] [元] [可用余额] [4800.00]"));
		app.click("返回");
		assertEquals(XDBMainViewController.class, app.top().getClass());
	}

	@Test
	public void pinRulesShortThenWrongThenRight() throws Exception {
		Screens app = readCard(true);
		app.waitForScreen(CBPbocReadInfoVC.class);
		// Five digits fail locally with a message and no dialog, and the same screen stays so the
		// next PIN can be typed.
		enterPin(app, "12345");
		query(app);
		assertTrue(app.texts(), app.texts().contains("请输入6位卡密码"));

		enterPin(app, "654321");
		query(app);
		// A wrong PIN leaves the card screen open, and the right PIN is then accepted, so one
		// wrong try does not end the flow.
		assertEquals("密码错误", app.answer("确认"));
		assertEquals(CBPbocReadInfoVC.class, app.top().getClass());

		enterPin(app, "123456");
		query(app);
		app.waitForScreen(CBPbocReadAccountVC.class);
	}

	@Test
	public void balanceOverTheLandiReadersKeypadAfterAWrongPin() throws Exception {
		// The reader choice is made while readCard runs; the property is cleared in finally so a
		// failure cannot leak it into later tests.
		System.setProperty("hxcb.reader", "1");
		Screens app;
		try {
			app = readCard(true);
		} finally {
			System.clearProperty("hxcb.reader");
		}
		app.waitForScreen(CBPbocReadInfoVC.class);
		// hxcb.reader.pin supplies what is typed on the reader's keypad, and tapping the PIN field
		// starts entry there.
		System.setProperty("hxcb.reader.pin", "654321");
		app.tap(app.field("卡密码:"));
		// the reader's keypad takes the PIN: the app's own stays closed
		assertNull(app.popup());
		assertEquals("密码错误", app.answer("确认"));
		assertEquals(CBPbocReadInfoVC.class, app.top().getClass());
		System.setProperty("hxcb.reader.pin", "123456");
		app.tap(app.field("卡密码:"));
		app.waitForScreen(CBPbocReadAccountVC.class);
		assertTrue(app.texts(), app.texts().contains("[账户余额] [5000.00] [元] [可用余额] [4800.00]"));
	}

	@Test
	public void noCardInTheReaderShowsTheReadersError() throws Exception {
		// The card is taken out before start, so the reader has no card from the first screen on.
		Screens app = new Screens(tmp.getRoot());
		app.removeCard();
		app.start();
		app.logIn(Screens.MOBILE, Screens.PASSWORD);
		app.click("银行卡查询");
		app.click("下一步");
		assertEquals("未检测到卡", app.answer("确认"));
		assertEquals(CBPbocWaitCardVC.class, app.top().getClass());
	}

	@Test
	public void demoReadsTheCard() throws Exception {
		// The demo wait-card screen is opened directly, without a login.
		Screens app = new Screens(tmp.getRoot()).start().start(CBPbocDemoWaitCardVC.class);
		app.click("下一步");
		app.waitForScreen(CBPbocDemoReadInfoVC.class);
		assertTrue(app.texts(), app.texts().contains("[主账号] [6222020200000000001] [姓名] [张三] [证件号码] [440101199001011234] [电子现金余额] [12.34]"));
		app.click("返回");
		assertEquals(XDBMainViewController.class, app.top().getClass());
	}
}
