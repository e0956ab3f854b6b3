package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertTrue;

import com.quasavo.hxcbzs.trans.pboc.CBPbocReadAccountVC;
import com.quasavo.hxcbzs.trans.pboc.CBPbocReadInfoVC;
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

	@Test
	public void balanceOfTheCardInTheReader() throws Exception {
		Screens app = new Screens(tmp.getRoot()).start();
		app.logIn(Screens.MOBILE, Screens.PASSWORD);
		app.click("银行卡查询");
		app.click("下一步");
		app.waitForScreen(CBPbocReadInfoVC.class);
		SafePinEditText pin = (SafePinEditText) app.field("卡密码:");
		for (char c : "123456".toCharArray()) {
			pin.onKey(c, null);
		}
		pin.onKey(-3, null);
		app.settle();
		Thread.sleep(300);
		app.click("查询账户余额");
		app.waitForScreen(CBPbocReadAccountVC.class);
		assertTrue(app.texts(), app.texts().contains("[账户余额] [5000.00] [元] [可用余额] [4800.00]"));
	}
}
