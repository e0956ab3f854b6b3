/*
 * Drives the gas top-up end to end with the Screens helper: a card inserted through the helper,
 * the login gate, reading the card, typing a volume, paying with a pay code and writing the gas
 * onto the card. Each result is checked in three places: the screen texts, the card's balance
 * field and the account line in bank.data. Failure cases use transExpectRetCode on the native stub
 * to make a numbered step return an error, then check that the payment is reversed, or finished
 * later from the record kept under PREF_GHGAS_RECOVER_TRAN.
 */
package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcbzs.logon.CBLoginViewController;
import com.quasavo.hxcbzs.main.CBGlobal;
import com.quasavo.hxcbzs.trans.gasdemo.CBGasDemoPurchaseOKVC;
import com.quasavo.hxcbzs.trans.gasdemo.CBGasDemoPurchaseVC;
import com.quasavo.hxcbzs.trans.gasdemo.CBGasDemoReadInfoVC;
import com.quasavo.hxcbzs.trans.gasdemo.CBGasDemoWaitCardVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasConfirmPurchaseVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasInputVolumeVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasReadInfoVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWriteConfirmVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWriteFailVC;
import com.quasavo.hxcbzs.trans.ghgas.CBGHGasWriteOKVC;
import com.quasavo.hxcbzs.trans.ghgas.GasCreateOrder;
import com.quasavo.hxcbzs.trans.model.CBGHGasObject;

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
public class GasTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Screens app;

	/**
	 * Logged in, from the main screen to the input of the volume for the gas card.
	 */
	private void toVolume() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		app.logIn(Screens.MOBILE, Screens.PASSWORD);
		app.insert("gas");
		app.click("燃气充值");
		app.click("下一步");
		app.waitForScreen(CBGHGasReadInfoVC.class);
		app.click("下一步");
		app.waitForScreen(CBGHGasInputVolumeVC.class);
	}

	/**
	 * Orders 10 m³ with the pay code typed, up to 签约卡支付.
	 */
	private void order(String code) throws Exception {
		toVolume();
		app.type("购气量", "10");
		app.click("下一步");
		app.waitForScreen(CBGHGasConfirmPurchaseVC.class);
		app.type("支付验证码", code);
	}

	/**
	 * Pays 10 m³, and the card's answer to the credit (step 4 from the payment) is lost.
	 */
	private void payAndLoseTheWriteAnswer() throws Exception {
		order(Screens.MOBILE);
		// Makes the 4th step after the payment return -113, which leaves the write with no known
		// result and leads to the write confirm screen.
		HXCBCommonJNI.share().transExpectRetCode(4, -113, 0);
		app.click("签约卡支付");
		app.waitForScreen(CBGHGasWriteConfirmVC.class);
	}

	private void assertShows(String texts) {
		assertTrue(app.texts(), app.texts().contains(texts));
	}

	/**
	 * The balance of the signed bank card at the bank, in fen.
	 */
	private String account() throws Exception {
		for (String line : Files.readAllLines(new File(app.dir, "bank.data").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("account|")) {
				// Lines are split on |, and the fourth field is the balance; the seed's 500000 fen
				// is 5000.00 元.
				return line.split("\\|")[3];
			}
		}
		return null;
	}

	private byte[] recoverRecord() {
		return HXCBCommonJNI.share().prefsGetData(CBGlobal.PREF_GHGAS_RECOVER_TRAN);
	}

	@Test
	public void topUpWritesTheGasOntoTheCard() throws Exception {
		app = new Screens(tmp.getRoot()).start();
		app.insert("gas");
		app.click("燃气充值");
		app.click("下一步");
		app.answer("登录");
		app.waitForScreen(CBLoginViewController.class);
		app.type(com.quasavo.hxcbzs.R.id.phone_edittext, Screens.MOBILE);
		app.type(com.quasavo.hxcbzs.R.id.password_edittext, Screens.PASSWORD);
		app.click("登录");
		app.waitForScreen(CBGHGasReadInfoVC.class);
		// The card holds 12.50 m³ before the top-up, stored in its balance field in hundredths as
		// 1250.
		assertShows("[燃气账号] [1234567890] [用户姓名] [李四] [账户类型] [民用] [燃气余量] [12.50] [方]");
		assertShows("[3.50] [元/方] [最⼤购气气量] [200.00] [方]");
		app.click("下一步");
		app.waitForScreen(CBGHGasInputVolumeVC.class);
		app.type("购气量", "10");
		assertShows("[金额] [35.00] [元]");
		app.click("下一步");
		app.waitForScreen(CBGHGasConfirmPurchaseVC.class);
		assertShows("[实际购气量] [10.00] [方] [手续费] [1.00] [元/方] [订单金额] [35.00] [元]");
		// This pay code is not the signed mobile, so nothing is paid and the screen asks for the
		// signed mobile.
		app.type("支付验证码", "1380013800");
		app.click("签约卡支付");
		assertShows("[输入签约手机号]");
		app.type("支付验证码", Screens.MOBILE);
		app.click("签约卡支付");
		app.waitForScreen(CBGHGasWriteOKVC.class);
		assertShows("[写卡成功]");
		// 12.50 plus 10 gives 22.50 m³, stored on the card as 2250.
		assertShows("[卡内余量] [22.50] [方]");
		assertEquals("2250", app.cardField("balance"));
		// 35.00 元 and the fee of 1.00 元 paid
		assertEquals("496400", account());
		// A successful write leaves no recovery record behind.
		assertNull(recoverRecord());

		app.click("确认");
		assertEquals(XDBMainViewController.class, app.top().getClass());
		app.click("燃气充值");
		app.click("下一步");
		app.waitForScreen(CBGHGasReadInfoVC.class);
		// Reading the card again shows the new volume, so the write changed the card itself.
		assertShows("[燃气余量] [22.50] [方]");
	}

	@Test
	public void aRefusedPayCodeIsReversedAndTheRightOnePaysOnce() throws Exception {
		// The order goes in with a pay code that is not the signed mobile.
		order("13900139000");
		app.click("签约卡支付");
		assertEquals("验证码错误", app.answer("确认"));
		assertEquals(CBGHGasConfirmPurchaseVC.class, app.top().getClass());
		// The refused payment leaves the account at 500000 and the card at 1250; the correct code
		// then takes 3600 fen once.
		assertEquals("500000", account());
		assertNull(recoverRecord());
		assertEquals("1250", app.cardField("balance"));
		app.type("支付验证码", Screens.MOBILE);
		app.click("签约卡支付");
		app.waitForScreen(CBGHGasWriteOKVC.class);
		assertEquals("2250", app.cardField("balance"));
		assertEquals("496400", account());
	}

	@Test
	public void failedWriteFailsTheTopUpAndReversesThePayment() throws Exception {
		order(Screens.MOBILE);
		// Removing the card before paying makes the write fail; the top-up is cancelled, the
		// payment reversed and no record kept.
		app.removeCard();
		app.click("签约卡支付");
		app.waitFor(() -> app.top() instanceof CBGHGasWriteFailVC, "充值失败");
		assertEquals("燃气充值交易已取消", app.answer("确认"));
		assertShows("[充值失败]");
		assertShows("[购气量] [10.00] [方] [购气金额] [35.00] [元]");
		assertEquals("500000", account());
		assertNull(recoverRecord());
		app.click("确认");
		assertEquals(XDBMainViewController.class, app.top().getClass());
	}

	@Test
	public void uncertainWriteIsConfirmedWithTheSameCardOnly() throws Exception {
		payAndLoseTheWriteAnswer();
		assertShows("[写卡确认] [请重新插⼊原燃⽓卡确认写卡是否成功。]");
		assertShows("[购气量] [10.00] [方] [购气金额] [35.00] [元]");
		// Another card, gas2, is refused with an alert, and the screen waits for the card that was
		// paid for.
		app.insert("gas2");
		app.click("确认");
		assertEquals("这不是原来的燃气卡，请换卡重试。", app.answer("取消"));
		// the credit reached the card
		app.insert("gas");
		// Setting the card's balance to 2250 makes it look credited, so the confirm ends in
		// success and the payment stands.
		app.cardField("balance", "2250");
		app.click("确认");
		app.waitForScreen(CBGHGasWriteOKVC.class);
		assertShows("[卡内余量] [22.50] [方]");
		assertEquals("496400", account());
		assertNull(recoverRecord());
	}

	@Test
	public void topUpStoppedAfterPaymentIsFinishedAtTheNextStart() throws Exception {
		payAndLoseTheWriteAnswer();
		// The payment was already taken before the restart.
		assertEquals("496400", account());
		// restart returns a helper for the relaunched app, which finds the recovery record and
		// offers to continue.
		app = app.restart();
		// the bank cannot be reached: the top-up waits for the next start
		HXCBCommonJNI.share().transExpectRetCode(1, -103, 0);
		app.answer("继续");
		assertEquals("无法连接服务端，请检查网络", app.answer("确认"));
		assertEquals(XDBMainViewController.class, app.top().getClass());
		app = app.restart();
		// At the second start the prompt names the unfinished top-up.
		assertEquals("有未完成的燃气充值交易，请按继续键将交易做完。", app.answer("继续"));
		app.waitForScreen(CBGHGasWriteConfirmVC.class);
		// the card was not credited
		app.click("确认");
		app.waitFor(() -> app.top() instanceof CBGHGasWriteFailVC, "充值失败");
		assertEquals("燃气充值交易已取消", app.answer("确认"));
		// With the card still at 1250 the write counts as failed, so the payment is reversed to
		// 500000 and the record removed.
		assertEquals("500000", account());
		assertNull(recoverRecord());
		assertEquals("1250", app.cardField("balance"));
	}

	@Test
	public void volumeOverTheMaximumUnderTheMinimumOrNoNumberIsRefused() throws Exception {
		toVolume();
		// 200.01 is over the 200 maximum, 0.001 is refused while 0.01 is taken, and abc is no
		// number; each keeps the screen and, on 下一步, asks for a correct volume.
		String[][] refused = { { "200.01", "不能大于最大购气量" }, { "0.001", "请输入购气量" }, { "abc", "请输入正确购气量" } };
		for (String[] volume : refused) {
			app.type("购气量", volume[0]);
			assertShows("[" + volume[0] + "] [(方)] [" + volume[1] + "]");
			app.click("下一步");
			assertShows("[请输入正确购气量]");
			assertEquals(CBGHGasInputVolumeVC.class, app.top().getClass());
		}
		app.type("购气量", "200");
		// The amount is volume times 3.50: 200 gives 700.00, and 0.01 gives 0.035, shown as 0.04.
		assertShows("[(方)] [金额] [700.00] [元]");
		app.type("购气量", "0.01");
		assertShows("[(方)] [金额] [0.04] [元]");
	}

	@Test
	@Config(qualifiers = "de-rDE-w360dp-h1600dp")
	public void aVolumeTypedWithADecimalPointIsReadSoWhereNumbersTakeADecimalComma() throws Exception {
		toVolume();
		// In a locale that writes decimals with a comma, 0.001 is still refused as too small and
		// not read as 1 with a grouping point.
		app.type("购气量", "0.001");
		assertShows("[0.001] [(方)] [请输入购气量]");
		app.start(CBGasDemoWaitCardVC.class);
		app.click("下一步");
		app.waitForScreen(CBGasDemoReadInfoVC.class);
		app.click("下一步");
		app.waitForScreen(CBGasDemoPurchaseVC.class);
		app.type("购气量", "2.5");
		app.click("下一步");
		app.waitForScreen(CBGasDemoPurchaseOKVC.class);
		// 12.50 plus 2.5 gives 15.00 m³, 1500 on the card, so 2.5 was read with its point and not
		// as 25.
		assertEquals("1500", app.cardField("balance"));
	}

	@Test
	public void demoBuysGasOntoTheCard() throws Exception {
		// nothing opens the demo: it is opened by name over the main screen, which set up the reader
		app = new Screens(tmp.getRoot()).start();
		app.insert("gas");
		app.start(CBGasDemoWaitCardVC.class);
		app.click("下一步");
		app.waitForScreen(CBGasDemoReadInfoVC.class);
		assertShows("[燃气账号] [1234567890] [用户姓名] [李四] [账户类型] [民用] [卡内剩余气量] [12.50] [方]");
		assertShows("[3.50] [元/方]");
		app.click("下一步");
		app.waitForScreen(CBGasDemoPurchaseVC.class);
		app.type("购气量", "10");
		assertShows("[金额] [35.00] [元]");
		app.click("下一步");
		app.waitForScreen(CBGasDemoPurchaseOKVC.class);
		assertShows("[写卡成功]");
		assertShows("[燃气余量] [22.50] [方]");
		assertEquals("2250", app.cardField("balance"));
	}

	@Test
	public void orderPagePaysTheOrderOntoTheCard() throws Exception {
		toVolume();
		app.type("购气量", "10");
		app.click("下一步");
		app.waitForScreen(CBGHGasConfirmPurchaseVC.class);
		// Takes the transaction text that the confirm screen received in its Values extra, so the
		// order below carries the same transaction.
		CBGHGasObject order = (CBGHGasObject) CBGlobal.StringToOjbect(app.top().getIntent().getStringArrayExtra("Values")[0]);
		order.orderId = order.tranKey;
		// The order page shows the 36.0 given here, while the confirm screen it leads to still
		// shows 35.00 worked out from the volume.
		order.orderAmount = 36.0;
		order.orderTime = "2024-01-01 10:00:00";
		order.orderDesc = "购气 10 方";
		app.start(GasCreateOrder.class, CBGlobal.objectToString(order));
		assertShows("[支付详情] [订单号] [" + order.tranKey + "] [订单金额] [36.0] [元] [订单时间] [2024-01-01 10:00:00] [订单描述] [购气 10 方] [确认支付]");
		app.click("确认支付");
		app.waitForScreen(CBGHGasConfirmPurchaseVC.class);
		assertShows("[实际购气量] [10.00] [方] [手续费] [1.00] [元/方] [订单金额] [35.00] [元]");
		app.type("支付验证码", Screens.MOBILE);
		app.click("签约卡支付");
		app.waitForScreen(CBGHGasWriteOKVC.class);
		assertShows("[卡内余量] [22.50] [方]");
		assertEquals("2250", app.cardField("balance"));
	}
}
