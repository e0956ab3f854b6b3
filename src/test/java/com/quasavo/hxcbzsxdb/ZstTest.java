/*
 * Robolectric tests that drive the transit-card top-up through Screens. Each test runs from the
 * card's info screen to an order paid with a verification code. It then checks the visible texts,
 * the card's fields, the bank.data file in the temporary folder and the recover record in prefs.
 * The helpers build on each other: readCard sets app, toPay continues from it, and pay and the
 * checks on bank and card need that state. offline makes a later native step fail, and restart
 * then shows how the app resumes a trade it left unfinished, either by completing a written top-up
 * or by reversing a failed one.
 */
package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.zstdemo.CBZSTDemoReadInfoVC;
import com.quasavo.hxcbzs.trans.zstdemo.CBZSTDemoWaitCardVC;
import com.quasavo.hxcbzsxdb.zst.CBZSTPayFailVC;
import com.quasavo.hxcbzsxdb.zst.CBZSTPayOKVC;
import com.quasavo.hxcbzsxdb.zst.CBZSTPayVC;
import com.quasavo.hxcbzsxdb.zst.CBZSTReadInfoVC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ZstTest {

	/** The signed bank card's balance and available balance in fen, before any payment. */
	private static final String UNPAID = "|123456|500000|480000";

	/**
	 * JUnit creates a fresh folder for each test; it is the root handed to Screens and the folder
	 * bank() reads bank.data from.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by readCard or by the demo test; every helper except offline and recoverRecord uses it.
	 */
	private Screens app;

	/**
	 * From the main screen, with the transit card in the reader (50.00 of 1000.00), to its info.
	 */
	private void readCard() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		app.insert("transit");
		app.logIn(Screens.MOBILE, Screens.PASSWORD);
		app.click("中山通充值");
		app.click("下一步");
		app.waitForScreen(CBZSTReadInfoVC.class);
	}

	/**
	 * Tops up 100 yuan, up to the order's payment.
	 */
	private void toPay() throws Exception {
		readCard();
		// 100 yuan on a card holding 50.00 of 1000.00 stays within the 950.00 maximum and leads to
		// the 150.00 balance checked later.
		app.type("充值金额", "100");
		app.click("下一步");
		app.waitForScreen(CBZSTPayVC.class);
	}

	/**
	 * The code that pays is Screens.MOBILE; other codes are refused, as
	 * failedPaymentShowsItsErrorAndTheRightCodePaysOnce shows.
	 */
	private void pay(String code) {
		app.type("支付验证码", code);
		app.click("签约卡支付");
	}

	/**
	 * The native call step calls from now (1 pay, 2 write, 3 notice, 4 reversal) cannot reach the bank.
	 */
	private static void offline(int step) {
		HXCBCommonJNI.share().transExpectRetCode(step, -103, 0);
	}

	private String bank() throws Exception {
		// Read as UTF-8; tests look for a "|id|balance|available" record inside it with contains
		// rather than comparing the whole file.
		return new String(Files.readAllBytes(new File(tmp.getRoot(), "bank.data").toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] recoverRecord() {
		// Null means no interrupted top-up is left for start to resume; every test that ends a
		// trade checks it.
		return HXCBCommonJNI.share().prefsGetData(CBGlobal.PREF_ZST_RECOVER_TRAN);
	}

	@Test
	public void topUpWritesTheCard() throws Exception {
		toPay();
		pay(Screens.MOBILE);
		app.waitForScreen(CBZSTPayOKVC.class);
		assertTrue(app.texts(), app.texts().contains("[充值成功] [充值信息] [卡号] [3100123456789012] [卡名称] [王五] [充值金额] [100.00] [元] [手续费] [0.00] [元] [余额] [150.00]"));
		// The card balance is in fen: 5000 before plus 10000 paid gives 15000.
		assertEquals("15000", app.cardField("balance"));
		assertEquals("4", app.cardField("count"));
		// Paying 100 yuan takes 10000 fen off both figures of UNPAID: 500000 becomes 490000 and
		// 480000 becomes 470000.
		assertTrue(bank().contains("|123456|490000|470000"));
		assertNull(recoverRecord());
		app.click("确定");
		assertEquals(XDBMainViewController.class, app.top().getClass());
		app.click("中山通充值");
		app.click("下一步");
		app.waitForScreen(CBZSTReadInfoVC.class);
		// The new maximum is 1000.00 less the balance, 1000.00 - 150.00 = 850.00, just as it was
		// 950.00 on a balance of 50.00.
		assertTrue(app.texts(), app.texts().contains("[余额] [150.00] [元] [最大充值金额] [850.00]"));
	}

	@Test
	public void amountMustBeAMultipleOfTenUpToTheMaximum() throws Exception {
		readCard();
		// Each pair is an amount and the message it brings: 0 asks for an amount, 960 is over the
		// 950.00 allowed on a 50.00 balance, and 25 is not a multiple of ten.
		String[][] refused = { { "0", "请输入充值金额" }, { "960", "金额超出最大限额" }, { "25", "请输入10的整数倍金额" } };
		for (String[] amount : refused) {
			app.type("充值金额", amount[0]);
			app.click("下一步");
			assertTrue(app.texts(), app.texts().contains("[" + amount[1] + "]"));
			// The refusal keeps the read-info screen on top, so the next pair is typed into the
			// same field.
			assertEquals(CBZSTReadInfoVC.class, app.top().getClass());
		}
		// 950 is exactly the maximum and is accepted as the order amount 950.00.
		app.type("充值金额", "950");
		app.click("下一步");
		app.waitForScreen(CBZSTPayVC.class);
		assertTrue(app.texts(), app.texts().contains("[订单金额] [950.00]"));
	}

	@Test
	public void failedPaymentShowsItsErrorAndTheRightCodePaysOnce() throws Exception {
		toPay();
		// A ten-digit code brings the 输入签约手机号 prompt, and an eleven-digit one other than
		// Screens.MOBILE gets the 验证码错误 alert; neither moves money, as the UNPAID check shows.
		pay("1380013800");
		assertTrue(app.texts(), app.texts().contains("[输入签约手机号]"));
		pay("13900139000");
		assertEquals("验证码错误", app.answer("确认"));
		assertEquals(CBZSTPayVC.class, app.top().getClass());
		assertTrue(bank().contains(UNPAID));
		assertNull(recoverRecord());
		// After both refusals the pay screen still takes the right code, and the bank is debited
		// only once, to 490000.
		pay(Screens.MOBILE);
		app.waitForScreen(CBZSTPayOKVC.class);
		assertEquals("15000", app.cardField("balance"));
		assertTrue(bank().contains("|123456|490000|470000"));
	}

	@Test
	public void failedWriteReversesThePayment() throws Exception {
		toPay();
		// With the card taken out after reaching the pay screen, the payment goes through but the
		// write fails, so the app must reverse the debit; the test then finds UNPAID again.
		app.removeCard();
		pay(Screens.MOBILE);
		assertEquals("交易已取消", app.answer("确认"));
		assertEquals(CBZSTPayFailVC.class, app.top().getClass());
		assertTrue(app.texts(), app.texts().contains("[写卡失败]") && !app.texts().contains("充值成功"));
		assertTrue(bank().contains(UNPAID));
		assertNull(recoverRecord());
	}

	@Test
	public void startSendsTheResultOfAWriteTheAppEndedAfter() throws Exception {
		toPay();
		// Step 3 is the notice, sent after the card is written, so the card already shows 15000
		// when the notice's error alert appears.
		offline(3);
		pay(Screens.MOBILE);
		app.waitFor(() -> app.alert() != null, "the notice's error");
		assertEquals("15000", app.cardField("balance"));
		// After restart the unfinished trade is offered for completion; continuing ends on the
		// success screen with the debit kept and the record cleared.
		app.restart();
		assertEquals("中山通交易未取消，请按继续键将交易做完。", app.answer("继续"));
		app.waitForScreen(CBZSTPayOKVC.class);
		assertTrue(app.texts(), app.texts().contains("[余额] [150.00]"));
		assertTrue(bank().contains("|123456|490000|470000"));
		assertNull(recoverRecord());
	}

	@Test
	public void startReversesAFailedWriteTheAppEndedAfter() throws Exception {
		toPay();
		app.removeCard();
		// The missing card fails the write and step 4 fails the reversal, so the bank stays at
		// 490000 until restart lets the reversal through and UNPAID returns.
		offline(4);
		pay(Screens.MOBILE);
		app.waitFor(() -> app.alert() != null, "the reversal's error");
		assertEquals("无法连接服务端，请检查网络", app.alertText());
		assertTrue(bank().contains("|123456|490000|470000"));
		app.restart();
		assertEquals("中山通交易未取消，请按继续键将交易做完。", app.answer("继续"));
		assertEquals("交易已取消", app.answer("确认"));
		assertEquals(CBZSTPayFailVC.class, app.top().getClass());
		assertTrue(bank().contains(UNPAID));
		assertNull(recoverRecord());
	}

	@Test
	public void demoShowsTheCardNumberAndIssueDate() throws Exception {
		// nothing opens the demo: it is opened by name over the main screen, which set up the reader
		app = new Screens(tmp.getRoot()).start();
		app.insert("transit");
		app.start(CBZSTDemoWaitCardVC.class).click("下一步");
		app.waitForScreen(CBZSTDemoReadInfoVC.class);
		assertTrue(app.texts(), app.texts().contains("[中山通卡信息] [卡号] [3100123456789012] [发卡日期] [20210601]"));
	}
}
