/*
 * These tests drive screens that no menu reaches, through the Screens helper, with each test
 * working in its own temporary folder. Screens sets the bank data, card and printer files into
 * that folder, so no test sees another's changes. The tall qualifiers let the screen lay out whole
 * tables at once, because a ListView only builds the rows that fit. Assertions read the bracketed
 * text dump of the top screen and any alert showing on it.
 */
package com.quasavo.hxcbzsxdb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.SocketClientAsyncTask;
import com.quasavo.hxcbzs.TestListDetailVC;
import com.quasavo.hxcbzs.TestTableViewAllCell;
import com.quasavo.hxcbzs.logon.CBChangePasswordVC;
import com.quasavo.hxcbzs.main.CBMainViewController;
import com.quasavo.hxcbzs.settings.CBSettingsContactUsVC;
import com.quasavo.hxcbzs.settings.CBSettingsRetCodesVC;
import com.quasavo.hxcbzs.settings.CBSettingsServerAddressVC;
import com.quasavo.hxcbzs.settings.CBSettingsViewController;
import com.quasavo.hxcbzs.trans.pboc.CBPbocReadInfoVC;
import com.quasavo.hxcbzs.trans.pboc.CBPbocWaitCardVC;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Screens no menu reaches, started by name as another app built on them would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UnreachedScreensTest {

	/**
	 * The rule gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each fragment must be a substring of the dump. Every visible text is bracketed in tree
	 * order, so "[a] [b]" also checks that b directly follows a.
	 */
	private static void has(Screens app, String... shown) {
		String texts = app.texts();
		for (String text : shown) {
			assertTrue(text + " in " + texts, texts.contains(text));
		}
	}

	@Test
	public void sharedSettingsFromTheBaseMainScreen() throws Exception {
		// the bank reports a newer version at login
		String seed = new String(Files.readAllBytes(Paths.get("stubs/bank.data")), UTF_8);
		// The bank's data is written before Screens is built, so the login answers version 1.1.
		// This only changes anything if the seed holds "version|1.0" exactly; otherwise no alert
		// comes and answer() fails.
		Files.write(new File(tmp.getRoot(), "bank.data").toPath(), seed.replace("version|1.0", "version|1.1").getBytes(UTF_8));
		Screens app = new Screens(tmp.getRoot()).start(CBMainViewController.class);
		app.top().findViewById(R.id.right_button).performClick();
		app.settle();
		app.type(R.id.phone_edittext, Screens.MOBILE);
		app.type(R.id.password_edittext, Screens.PASSWORD);
		app.click("登录");
		// answer() waits for the alert, returns its message and clicks 知道了.
		assertEquals("亲，有新版本了，请到设置页面下载更新。", app.answer("知道了"));

		app.top().findViewById(R.id.left_button).performClick();
		app.settle();
		assertEquals(CBSettingsViewController.class, app.top().getClass());
		has(app, "[设置] [版本号] [1.0] [下载最新版本] [修改用户密码] [联系我们]");
		app.click("下载最新版本");
		// The market intent is for no screen of the app's package, so Screens records it in
		// outside rather than building a screen; the last entry is the one just sent.
		assertEquals("market://details?id=com.quasavo.hxcbzsxdb", app.outside.get(app.outside.size() - 1).getDataString());
		// no app on the phone opens the market link
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		app.click("下载最新版本");
		assertEquals(CBSettingsViewController.class, app.top().getClass());
		app.click("修改用户密码");
		assertEquals(CBChangePasswordVC.class, app.top().getClass());
		app.back();
		app.click("联系我们");
		assertEquals(CBSettingsContactUsVC.class, app.top().getClass());
		has(app, "[邮箱地址] [contact@company.example] [联系电话] [0000-00000000] [亲爱的用户您好");
		// The first 返回 goes from contact us back to settings, and the second goes back to the main
		// screen.
		app.click("返回");
		app.click("返回");
		assertEquals(CBMainViewController.class, app.top().getClass());
	}

	@Test
	public void settingsWithoutLoginOrNewerVersion() throws Exception {
		Screens app = new Screens(tmp.getRoot()).start(CBSettingsViewController.class);
		app.click("下载最新版本");
		assertEquals("当前版本已经是最新版本了。", app.answer("确认"));
		// No newer version is known, so no market intent was sent.
		assertTrue(app.outside.isEmpty());
		app.click("修改用户密码");
		// Answering 退出 leaves settings on top, as the next line checks.
		assertEquals("你还没有登录，是否需要继续操作？", app.answer("退出"));
		assertEquals(CBSettingsViewController.class, app.top().getClass());
	}

	@Test
	public void serverAddressIsKeptAndTheSocketCheckRunsAgainstIt() throws Exception {
		// Port 0 picks a free port. The timeout makes accept() throw after 5 seconds if the check
		// never connects, so the test fails instead of hanging.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			server.setSoTimeout(5000);
			String address = "127.0.0.1:" + server.getLocalPort();
			Screens app = new Screens(tmp.getRoot()).start(CBSettingsServerAddressVC.class);
			app.type("服务器地址", address);
			// an emptied box keeps the address
			app.type("服务器地址", "");
			app.back();
			// This pushes a new settings instance on top, so the address read back is the one
			// kept, not the one left in the old box.
			app.start(CBSettingsServerAddressVC.class);
			assertEquals(address, app.field("服务器地址").getText().toString());

			final List<Integer> reports = new ArrayList<Integer>();
			// Messages reach this handler only when the main looper runs, which waitFor's settle
			// does. Only the count of reports is checked, whatever their what.
			Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					reports.add(msg.what);
				}
			};
			new SocketClientAsyncTask(app.top(), handler).execute();
			// the test's own server at the address typed takes the check's connection, or times out
			server.accept().close();
			app.waitFor(() -> reports.size() == 1, "the check's report");

			// a host typed without its port is tried at port 81, and the check still reports
			app.type("服务器地址", "127.0.0.1");
			new SocketClientAsyncTask(app.top(), handler).execute();
			app.waitFor(() -> reports.size() == 2, "the check's report");
		}
	}

	@Test
	public void retCodeSetHereIsTheErrorOfThatStepOfTheNextTransaction() throws Exception {
		Screens app = new Screens(tmp.getRoot()).start();
		app.logIn(Screens.MOBILE, Screens.PASSWORD);
		app.start(CBSettingsRetCodesVC.class);
		// Every step starts at 0.
		has(app, "[第1步] [0] [第2步] [0] [第3步] [0]", "[第7步] [0]");
		// the bank-card read: online check, reader, then the card (step 3)
		app.type("第3步", "-201");
		app.click("返回");
		app.click("银行卡查询");
		app.click("下一步");
		// After 确认 the flow stays on the wait-card screen.
		assertEquals("访问IC卡失败，无支持的应用", app.answer("确认"));
		assertEquals(CBPbocWaitCardVC.class, app.top().getClass());
		// only that transaction: the next read goes through
		app.click("下一步");
		app.waitForScreen(CBPbocReadInfoVC.class);

		app.start(CBSettingsRetCodesVC.class);
		assertEquals("-201", app.field("第3步").getText().toString());
	}

	/**
	 * This collects every view depth first, parent before children, hidden ones included. Views
	 * that are not groups end the loop through its condition.
	 */
	private static List<View> views(View view, Predicate<View> which, List<View> found) {
		if (which.test(view)) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), which, found);
		}
		return found;
	}

	private static List<View> views(Screens app, Predicate<View> which) {
		return views(app.top().getWindow().getDecorView(), which, new ArrayList<View>());
	}

	private static Predicate<View> showing(String text) {
		// contentEquals compares the characters alone, so styled and plain texts match alike.
		return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
	}

	/**
	 * The toggle image of the last check box row.
	 */
	private static int toggle(Screens app) {
		// The title of the last check box row is used.
		List<View> titles = views(app, showing("单选框"));
		View row = titles.get(titles.size() - 1);
		// The climb stops at the list's direct child, which is the row. A title outside any list
		// climbs to a non-View parent and fails the cast.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		View image = views(row, v -> v instanceof ImageView && v.getBackground() != null, new ArrayList<View>()).get(0);
		// This gives the resource id the drawable was loaded from, compared below with the on and
		// off images.
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "w360dp-h5000dp")
	public void controlTestEveryKindOfRow() throws Exception {
		// At 5000dp every row is built, so all texts and boxes can be found.
		Screens app = new Screens(tmp.getRoot()).start(TestTableViewAllCell.class);
		has(app, "[注意事项] [测试]", "[错误信息] [测试]", "[Label测试] [内容] [单位] [提醒]", "[输入框] [(方)]", "[页数] [1/2]");
		// The boxes are captured once: box 0 is the select box and box 1 is the one with 单位. They
		// are queried again after the page is rebuilt.
		List<View> boxes = views(app, v -> v instanceof EditText);
		((EditText) boxes.get(1)).setText("12.50");
		app.settle();
		has(app, "[12.50] [单位]");

		// the select box: its list, a choice, a deleted entry
		app.top().findViewById(R.id.imageView).performClick();
		app.clickInPopup("下拉 --3");
		assertEquals("下拉 --3", ((EditText) boxes.get(0)).getText().toString());
		// Choosing an entry closes the drop-down.
		assertNull(app.popup());
		app.top().findViewById(R.id.imageView).performClick();
		ListView list = (ListView) app.popup().findViewById(R.id.listView);
		list.getChildAt(0).findViewById(R.id.del_imageView).performClick();
		app.settle();
		// The delete keeps the drop-down open with one entry fewer, so the next choice is still
		// made in it.
		assertEquals(9, list.getCount());
		app.clickInPopup("下拉 --1");

		// date, time, date and time
		app.tap(app.field("日期选择"));
		assertEquals("请选择日期", ((TextView) app.popup().findViewById(R.id.select_title)).getText().toString());
		((DatePicker) app.popup().findViewById(R.id.datePicker)).updateDate(2015, 2, 4);
		app.clickInPopup("确定");
		assertEquals("2015-03-04", app.field("日期选择").getText().toString());
		app.tap(app.field("时间选择"));
		TimePicker time = (TimePicker) app.popup().findViewById(R.id.timePicker);
		time.setHour(9);
		time.setMinute(5);
		app.clickInPopup("确定");
		// The hour is padded to two digits: 9 becomes 09.
		assertEquals("09:05", app.field("时间选择").getText().toString());
		app.tap(app.field("日期时间选择"));
		((DatePicker) app.popup().findViewById(R.id.datePicker)).updateDate(2016, 11, 31);
		time = (TimePicker) app.popup().findViewById(R.id.timePicker);
		time.setHour(23);
		time.setMinute(59);
		app.clickInPopup("确定");
		assertEquals("2016-12-31 23:59", app.field("日期时间选择").getText().toString());
		// reopened, the picker starts from the box; 取消 leaves the box
		app.tap(app.field("日期选择"));
		DatePicker date = (DatePicker) app.popup().findViewById(R.id.datePicker);
		// The reopened picker starts from 2015 in the box; 取消 drops the 2020-01-01 set after.
		assertEquals(2015, date.getYear());
		date.updateDate(2020, 0, 1);
		app.clickInPopup("取消");
		assertEquals("2015-03-04", app.field("日期选择").getText().toString());

		// a check box turns on and off
		assertEquals(R.drawable.settings_toggleoff, toggle(app));
		app.click("单选框");
		assertEquals(R.drawable.settings_toggleon, toggle(app));
		app.click("单选框");
		assertEquals(R.drawable.settings_toggleoff, toggle(app));

		// the buttons: the page built anew (in the confirmation style), then the list
		app.click("切换风格");
		// The rebuilt page has one 切换风格 again, and box 1 is empty, so 12.50 is gone.
		assertEquals(1, views(app, showing("切换风格")).size());
		assertEquals("", ((EditText) views(app, v -> v instanceof EditText).get(1)).getText().toString());
		// The Button filter skips a plain label that has the same text.
		views(app, showing("列表测试").and(v -> v instanceof Button)).get(0).performClick();
		app.settle();
		assertEquals(TestListDetailVC.class, app.top().getClass());
	}

	@Test
	@Config(qualifiers = "w360dp-h2800dp")
	public void aPickerLowOnTheScreenMovesTheContentUpAndBackWhole() throws Exception {
		Screens app = new Screens(tmp.getRoot()).start(TestTableViewAllCell.class);
		// This is the root of the screen's content, whose top and height are tracked.
		View content = ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
		int height = content.getHeight();
		app.tap(app.field("日期选择"));
		// The clock is advanced so the upward move can finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue("moved up: " + content.getTop(), content.getTop() < 0);
		assertEquals(height, content.getHeight());
		app.clickInPopup("取消");
		// Cancelling brings the content back to 0 with its height unchanged.
		assertEquals(0, content.getTop());
		assertEquals(height, content.getHeight());
	}

	@Test
	@Config(qualifiers = "w360dp-h5000dp")
	public void listPagesNineRowsAtATime() throws Exception {
		// Rows 0 to 45 at nine a page give six pages: page 2 holds rows 9 to 17 and page 6 only
		// row 45.
		Screens app = new Screens(tmp.getRoot()).start(TestListDetailVC.class);
		has(app, "[交易日期0]", "[交易日期8]", "[当前第1/6页] [下一页]");
		assertFalse(app.texts().contains("上一页"));
		app.click("下一页");
		has(app, "[上一页] [下一页]", "[交易日期9]", "[交易日期17]", "[当前第2/6页]");
		assertFalse(app.texts().contains("[交易日期8]"));
		// Four more clicks go from page 2 to page 6.
		for (int i = 0; i < 4; i++) {
			app.click("下一页");
		}
		has(app, "[交易日期45] [2015-03-04 12:00:00] [交易类型] [入账] [金额] [120.00] [余额] [120000.00] [当前第6/6页] [上一页]");
		// The last page has no 下一页, just as the first page had no 上一页.
		assertFalse(app.texts().contains("下一页"));
		app.click("上一页");
		has(app, "[交易日期36]", "[交易日期44]", "[当前第5/6页] [上一页] [下一页]");
	}
}
