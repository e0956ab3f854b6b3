/*
 * Drives the 广电充值 top-up flow end to end under Robolectric through the Screens helper, each test
 * starting a new app rooted in its own temporary folder. The query helper logs in, opens the tile,
 * may pick a query type and submits a number, so each test begins on the query screen or, after
 * waitForScreen, the account screen. Tests type into labelled fields, click buttons and assert on
 * the top screen's bracketed texts: validation messages, fee and order totals, the purse before
 * and after paying, and the bank.data file in the temporary folder.
 */
package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.model.CBGDTranObject;
import com.quasavo.hxcbzsxdb.gd.CBGDPaymentFailVC;
import com.quasavo.hxcbzsxdb.gd.CBGDPaymentOKVC;
import com.quasavo.hxcbzsxdb.gd.CBGDPaymentPayVC;
import com.quasavo.hxcbzsxdb.gd.CBGDQueryVC;
import com.quasavo.hxcbzsxdb.gd.CBGDReadInfoVC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Every screen here renders at 360×1600 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class GdTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Clicks 下一步 but does not wait for the next screen. Callers that expect the account screen
	 * must call waitForScreen; callers testing validation read the query screen's message at once.
	 * A null type keeps the default query type, which the 11-digit message at the next test shows
	 * to be a mobile number.
	 */
	private Screens query(String type, String number) throws Exception {
		Screens app = new Screens(tmp.getRoot()).start();
		app.logIn(Screens.MOBILE, Screens.PASSWORD);
		app.click("广电充值");
		if (type != null) {
			app.pick("查询类型", type);
		}
		app.type("查询号码", number);
		app.click("下一步");
		return app;
	}

	@Test
	public void topUpByMobileRaisesThePurse() throws Exception {
		// Paying 100 costs 102.00 with the 2.00 fee, and the purse is read back afterwards.
		Screens app = query(null, "13900139000");
		app.waitForScreen(CBGDReadInfoVC.class);
		assertTrue(app.texts(), app.texts().contains("[客户编号] [1001] [客户姓名] [张三] [客户地址] [中山市石岐区孙文中路1号] [欠费总额] [0.00] [元] [钱袋余额] [1200.00] [元] [最大充值金额] [3800.00]"));
		app.type("充值金额", "100");
		app.click("下一步");
		app.waitForScreen(CBGDPaymentPayVC.class);
		assertTrue(app.texts(), app.texts().contains("[充值金额] [100] [元] [手续费] [2.00] [元] [订单金额] [102.00]"));
		// The pay code field takes the signed mobile number, the same one used to log in.
		app.type("支付验证码", Screens.MOBILE);
		app.click("签约卡支付");
		app.waitForScreen(CBGDPaymentOKVC.class);
		assertTrue(app.texts(), app.texts().contains("充值成功"));
		app.click("确定");
		assertEquals(XDBMainViewController.class, app.top().getClass());

		// A second query reads the purse again: 1200.00 plus the 100 top-up gives 1300.00, so the
		// fee never reaches the purse.
		app.click("广电充值");
		app.type("查询号码", "13900139000");
		app.click("下一步");
		app.waitForScreen(CBGDReadInfoVC.class);
		assertTrue(app.texts(), app.texts().contains("[钱袋余额] [1300.00]"));
	}

	@Test
	public void eachQueryTypeChecksItsNumber() throws Exception {
		// A 10-digit number fails the default type's 11-digit length check before any query is
		// sent.
		Screens app = query(null, "1390013900");
		assertTrue(app.texts(), app.texts().contains("请输入11位手机号码"));
		app.pick("查询类型", "身份证号码");
		app.type("查询号码", "4401011985");
		app.click("下一步");
		assertTrue(app.texts(), app.texts().contains("请输入正确长度的身份证号码"));
		app.pick("查询类型", "客户编号");
		app.type("查询号码", "");
		app.click("下一步");
		assertTrue(app.texts(), app.texts().contains("请输入客户编号"));
		// 9999 passes the local checks, so only the lookup can reject it; the dialog shows 资料不存在
		// and the app stays on the query screen.
		app.type("查询号码", "9999");
		app.click("下一步");
		assertEquals("资料不存在", app.answer("确认"));
		assertEquals(CBGDQueryVC.class, app.top().getClass());
	}

	@Test
	public void amountRules() throws Exception {
		Screens app = query("智能卡号", "8001234567890");
		app.waitForScreen(CBGDReadInfoVC.class);
		// Each pair is an input and the message it must raise. 4000 is a multiple of 10 above 50,
		// so only the limit rejects it; 55 is at least 50 and within the limit, so only the
		// multiple-of-10 rule rejects it.
		String[][] rules = { { "", "请输入充值金额" }, { "40", "请输入50元及以上金额" }, { "4000", "金额超出最大限额" }, { "55", "请输入10的整数倍金额" } };
		for (String[] rule : rules) {
			app.type("充值金额", rule[0]);
			app.click("下一步");
			assertTrue(rule[0] + ": " + app.texts(), app.texts().contains(rule[1]));
		}
	}

	@Test
	public void arrearsMustBePaidAndADotStandsForX() throws Exception {
		// The 18-character ID number ends in a dot, which the query accepts where an X would be.
		Screens app = query("身份证号码", "44010119850202345.");
		app.waitForScreen(CBGDReadInfoVC.class);
		assertTrue(app.texts(), app.texts().contains("[欠费总额] [123.45]"));
		// Arrears of 123.45 make the screen ask for at least 130.00. 60 is a multiple of 10 above
		// 50, so only the arrears rule rejects it.
		assertTrue(app.texts(), app.texts().contains("当前账户已欠费,需充值130.00元及以上!"));
		app.type("充值金额", "60");
		app.click("下一步");
		assertTrue(app.texts(), app.texts().contains("充值金额应大于欠费金额"));
	}

	@Test
	public void aWrongPayCodeFailsThePaymentTheRightOnePaysOnce() throws Exception {
		Screens app = query(null, "13900139000");
		app.waitForScreen(CBGDReadInfoVC.class);
		app.type("充值金额", "100");
		app.click("下一步");
		app.waitForScreen(CBGDPaymentPayVC.class);
		// Ten digits fail the length check with no dialog; eleven wrong digits then reach the
		// check and get the 验证码错误 dialog.
		app.type("支付验证码", "1380013800");
		app.click("签约卡支付");
		assertTrue(app.texts(), app.texts().contains("输入签约手机号"));
		app.type("支付验证码", "13800138001");
		app.click("签约卡支付");
		assertEquals("验证码错误", app.answer("确认"));
		assertEquals(CBGDPaymentPayVC.class, app.top().getClass());
		app.type("支付验证码", Screens.MOBILE);
		app.click("签约卡支付");
		app.waitForScreen(CBGDPaymentOKVC.class);
		// The payment record is read from bank.data in the temporary folder after the OK screen
		// appears.
		String bank = new String(Files.readAllBytes(new File(tmp.getRoot(), "bank.data").toPath()), StandardCharsets.UTF_8);
		assertTrue(bank, bank.contains("|123456|489800|469800") && bank.contains("|8001234567890|0|130000"));
	}

	@Test
	public void failPageShowsTheReasonAndTheOrder() throws Exception {
		// Builds the transaction by hand and opens the fail screen with its serialized form and a
		// reason, so no query or payment runs first.
		CBGDTranObject tran = new CBGDTranObject();
		tran.customNo = "1001";
		tran.customName = "张三";
		tran.amount = "100.00";
		tran.realFee = 2;
		Screens app = new Screens(tmp.getRoot()).start().start(CBGDPaymentFailVC.class, CBGlobal.objectToString(tran), "支付失败");
		assertTrue(app.texts(), app.texts().contains("[支付失败] [充值信息] [客户编号] [1001] [客户姓名] [张三] [充值金额] [100.00] [元] [手续费] [2.00]"));
		app.click("确定");
		assertEquals(XDBMainViewController.class, app.top().getClass());
	}
}
