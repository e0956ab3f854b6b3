package com.quasavo.hxcbzsxdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.quasavo.hxcb.common.HXCBCommonError;
import com.quasavo.hxcb.common.HXCBCommonJNI;
import com.quasavo.hxcb.common.HXCBCommonString;
import com.quasavo.hxcb.common.HXCardReader;
import com.quasavo.hxcbzs.R;
import com.quasavo.stub.ShadowHXCBCommonJNI;
import com.valravex.icrinterface.BluetoothThread;
import com.valravex.icrinterface.LandiBlueThread;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's screens as Android would: a screen started by another is created on top of it, a
 * finished one is closed and the one below comes back with its result, and CLEAR_TOP closes the
 * screens above its target. Background work is waited for; the card in the reader, the bank's
 * data and the printer are files in a folder of the test's own.
 */
public class Screens {

	public static final String MOBILE = "13800138000";
	public static final String PASSWORD = "123456";

	/**
	 * mStack and mRequests run in step. Entry i of mRequests is the request code the screen at i
	 * was started with, or -1 when it was started by name. The two lists are always added to and
	 * removed from together.
	 */
	private final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> mRequests = new ArrayList<Integer>();
	/**
	 * Intents for another app, or with no component, are kept here and never run, so a test can
	 * read what the app asked the phone to open.
	 */
	public final List<Intent> outside = new ArrayList<Intent>();
	public final File dir;

	public Screens(File dir) throws Exception {
		this.dir = dir;
		System.setProperty("hxcb.bank", new File(dir, "bank.data").getPath());
		System.setProperty("hxcb.card", new File(dir, "card").getPath());
		System.setProperty("hxcb.printer", new File(dir, "printer.txt").getPath());
		// Every test starts with the "bank" sample card in the reader.
		insert("bank");
		newProcess();
	}

	/**
	 * The native layer and the reader stack keep their state in statics, as a process does; each
	 * test is a new process, whose application sets the native layer up again.
	 */
	private void newProcess() throws Exception {
		// The statics are cleared before the application's onCreate, so it binds a fresh native
		// layer and reader rather than finding the last test's.
		ShadowHXCBCommonJNI.reset();
		set(HXCardReader.class, "threadStarted", false);
		HXCardReader.bluetoothThread = null;
		BluetoothThread.THIS = null;
		HXCardReader.mContext = null;
		// the application binds the reader of hxcb.reader
		RuntimeEnvironment.getApplication().onCreate();
		// The Landi thread that onCreate leaves running is told to exit before its singleton is
		// dropped.
		if (LandiBlueThread.getInstance() != null) {
			LandiBlueThread.getInstance().exitThread();
		}
		set(LandiBlueThread.class, "LANDI_OBJECT", null);
		set(LandiMPos.class, "mBasicSimpleReader", null);
		// The phone's Bluetooth is on; the Landi reader's keypad types its default PIN.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		System.clearProperty("hxcb.reader.pin");
	}

	/**
	 * Writes a static field, private ones too. The null receiver means the name of an instance
	 * field fails with NullPointerException.
	 */
	static void set(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Puts one of the sample cards of stubs/cards into the reader.
	 */
	public void insert(String sample) throws Exception {
		// The path is relative to the working directory, and a card already in the reader is
		// replaced.
		Files.copy(new File("stubs/cards/" + sample + ".card").toPath(), card().toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void removeCard() {
		card().delete();
	}

	public File card() {
		return new File(dir, "card");
	}

	/**
	 * Returns the value of the first "key=value" line of the card, so "key=42" gives "42". The "="
	 * keeps key "ab" from matching a line "abc=1". Returns null when no line has the key, and
	 * throws when no card is in the reader.
	 */
	public String cardField(String key) throws Exception {
		for (String line : Files.readAllLines(card().toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith(key + "=")) {
				return line.substring(key.length() + 1);
			}
		}
		return null;
	}

	/**
	 * The app's log, where the bank's SMS codes are "sent".
	 */
	public String log() throws Exception {
		return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "output2.log").toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The last matching line wins, so the newest code for that number is returned: "SMS
	 * 13800138000: 123456" gives "123456". Returns null when no code was sent.
	 */
	public String smsCode(String mobile) throws Exception {
		String code = null;
		for (String line : log().split("\n")) {
			if (line.contains("SMS " + mobile + ": ")) {
				code = line.substring(line.indexOf(": ") + 2).trim();
			}
		}
		return code;
	}

	public Screens start() {
		return start(XDBMainViewController.class);
	}

	public Screens start(Class<? extends Activity> cls, String... values) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (values.length > 0) {
			intent.putExtra("Values", values);
		}
		// started by name over the running app, as from a shortcut
		if (!mStack.isEmpty()) {
			// The screen below is paused and stopped before the new one is created, in Android's
			// order.
			mStack.get(mStack.size() - 1).pause().stop();
		}
		mStack.add(Robolectric.buildActivity(cls, intent).setup());
		// -1 marks a screen started by name, so closing it hands no result down.
		mRequests.add(-1);
		settle();
		return this;
	}

	public Activity top() {
		return mStack.get(mStack.size() - 1).get();
	}

	public int depth() {
		return mStack.size();
	}

	/**
	 * Runs what is due on the main thread and follows the screens started and finished.
	 */
	public void settle() {
		// At most 100 rounds. A screen that keeps starting others ends the loop there without
		// failing.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!step()) {
				return;
			}
		}
	}

	/**
	 * Each round takes one start or one finish, starts first, searching from the top down; settle
	 * idles the looper between rounds so work posted by the change runs before the next one.
	 * getNextStartedActivityForResult takes the intent off the shadow, so each start is opened
	 * once.
	 */
	private boolean step() {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			ShadowActivity.IntentForResult next = shadowOf(mStack.get(i).get()).getNextStartedActivityForResult();
			if (next != null) {
				open(next.intent, next.requestCode);
				return true;
			}
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (mStack.get(i).get().isFinishing()) {
				close(i);
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		// An intent for another package, like the market link, is recorded rather than run.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(top().getPackageName())) {
			outside.add(intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// With CLEAR_TOP the nearest screen of that class from the top is kept, and the screens
		// above it are destroyed without results. With no such screen the intent starts a new one.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = mStack.size() - 1; i >= 0; i--) {
				if (mStack.get(i).get().getClass() == cls) {
					while (mStack.size() > i + 1) {
						ActivityController<? extends Activity> above = mStack.remove(mStack.size() - 1);
						mRequests.remove(mRequests.size() - 1);
						above.pause().stop().destroy();
					}
					mStack.get(i).newIntent(intent).restart().resume();
					return;
				}
			}
		}
		// A plain startActivity arrives here with request code -1, so closing that screen delivers
		// no result.
		mStack.get(mStack.size() - 1).pause().stop();
		mStack.add(Robolectric.buildActivity(cls, intent).setup());
		mRequests.add(requestCode);
	}

	private void close(int index) {
		ActivityController<? extends Activity> closed = mStack.remove(index);
		int requestCode = mRequests.remove(index);
		Activity activity = closed.get();
		// A screen below the top that finishes is only destroyed: nothing is resumed and no result
		// is delivered.
		if (index < mStack.size()) {
			closed.destroy();
			return;
		}
		// This follows Android's order: the closing screen pauses, the one below gets
		// onActivityResult before it restarts and resumes, and only then is the closed one stopped
		// and destroyed.
		closed.pause();
		// After the last screen closes the stack is empty, and top() throws until start is called.
		if (!mStack.isEmpty()) {
			ActivityController<? extends Activity> below = mStack.get(mStack.size() - 1);
			if (requestCode >= 0) {
				ShadowActivity shadow = shadowOf(activity);
				try {
					// onActivityResult is protected, hence the reflection.
					Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					result.setAccessible(true);
					result.invoke(below.get(), requestCode, shadow.getResultCode(), shadow.getResultIntent());
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
			below.restart().resume();
		}
		closed.stop().destroy();
	}

	/**
	 * Settles until the condition holds, giving background threads up to 15 seconds.
	 */
	public void waitFor(java.util.function.BooleanSupplier condition, String what) {
		// The deadline is wall-clock time. Each round settles the main thread, then sleeps 20 ms
		// so background threads can move on. On timeout the failure shows the screen's texts.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			settle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("waited for " + what + ", screen: " + texts());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void waitForText(final String text) {
		waitFor(() -> texts().contains(text), "\"" + text + "\"");
	}

	public void waitForScreen(final Class<? extends Activity> cls) {
		// A screen hidden under an alert does not count as reached.
		waitFor(() -> cls.isInstance(top()) && alert() == null, cls.getSimpleName());
	}

	/**
	 * Waits for an alert and answers it with the button of that text.
	 */
	public String answer(String button) {
		waitFor(() -> alert() != null, "an alert");
		// The message is read before the click, which dismisses the alert.
		String message = alertText();
		click(alert(), button);
		settle();
		return message;
	}

	/**
	 * The showing alert of the top screen, or null.
	 */
	public Dialog alert() {
		// Dialogs are checked latest shown first. Only dialogs holding alert_message count, so
		// pickers and other dialogs are skipped. The shown list is cleared only by restart, hence
		// the isShowing check.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			Dialog dialog = dialogs.get(i);
			if (dialog.isShowing() && dialog.getWindow().getDecorView().findViewById(R.id.alert_message) != null) {
				return dialog;
			}
		}
		return null;
	}

	public String alertText() {
		Dialog alert = alert();
		return alert == null ? null : ((TextView) alert.getWindow().getDecorView().findViewById(R.id.alert_message)).getText().toString();
	}

	/**
	 * The shown texts of the top screen and its alert.
	 */
	public String texts() {
		StringBuilder texts = new StringBuilder();
		texts(top().getWindow().getDecorView(), texts);
		Dialog alert = alert();
		if (alert != null) {
			texts.append(" | alert: ");
			texts(alert.getWindow().getDecorView(), texts);
		}
		return texts.toString();
	}

	private static void texts(View view, StringBuilder texts) {
		// Anything not VISIBLE, INVISIBLE included, is left out together with all it holds.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Each nonempty text is written as "[text] " in tree order, e.g. "[设置] [版本号] ", and tests
		// match these bracketed runs.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Clicks the view showing text: in the alert when one shows, else on the top screen; a row of
	 * a table is clicked as the table's item.
	 */
	public void click(String text) {
		settle();
		Dialog alert = alert();
		if (alert != null) {
			click(alert, text);
		} else {
			View view = find(top().getWindow().getDecorView(), text);
			assertTrue("no \"" + text + "\" on " + texts(), view != null);
			click(view);
		}
		settle();
	}

	private void click(Dialog dialog, String text) {
		View view = find(dialog.getWindow().getDecorView(), text);
		assertTrue("no \"" + text + "\" in the alert " + texts(), view != null);
		click(view);
	}

	private static void click(View view) {
		// Climbs from the view to the first ancestor with a click listener. A listener inside a
		// list row is taken before the row's item click.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		fail("nothing to click at " + view);
	}

	/**
	 * The last view showing text, so that a screen's own button wins over the bar's of that name.
	 */
	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		View found = null;
		// The whole text must match, not just a part of it.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			found = view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View inside = find(((ViewGroup) view).getChildAt(i), text);
				// A later match in tree order replaces an earlier one.
				found = inside != null ? inside : found;
			}
		}
		return found;
	}

	/**
	 * The edit box of the table row titled title.
	 */
	public EditText field(String title) {
		settle();
		View label = find(top().getWindow().getDecorView(), title);
		assertTrue("no row \"" + title + "\" on " + texts(), label != null);
		// The first ancestor of the title that holds any EditText gives its first box in tree
		// order. That is the row's own box when the row has one.
		for (View v = label; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			EditText edit = edit(v);
			if (edit != null) {
				return edit;
			}
		}
		throw new AssertionError("no edit box in row " + title);
	}

	private static EditText edit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText edit = edit(((ViewGroup) view).getChildAt(i));
				if (edit != null) {
					return edit;
				}
			}
		}
		return null;
	}

	public void type(String title, String value) {
		EditText edit = field(title);
		edit.requestFocus();
		edit.setText(value);
		settle();
	}

	public EditText field(int id) {
		// Returns null when no view has the id, and throws ClassCastException when the view is not
		// an EditText.
		return (EditText) top().findViewById(id);
	}

	public void type(int id, String value) {
		EditText edit = field(id);
		edit.requestFocus();
		edit.setText(value);
		settle();
	}

	/**
	 * Logs in from the main screen's right bar button.
	 */
	public void logIn(String mobile, String password) {
		top().findViewById(R.id.right_button).performClick();
		waitForScreen(com.quasavo.hxcbzs.logon.CBLoginViewController.class);
		type(R.id.phone_edittext, mobile);
		type(R.id.password_edittext, password);
		click("登录");
		waitFor(() -> !(top() instanceof com.quasavo.hxcbzs.logon.CBLoginViewController), "login");
	}

	public void back() {
		// Goes through the screen's own onKeyDown, so its back-key handling runs.
		top().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		settle();
	}

	/**
	 * Chooses choice in the picker of the row titled title.
	 */
	public void pick(String title, String choice) {
		tap(field(title));
		clickInPopup(choice);
	}

	/**
	 * Sets a field of the card in the reader, as a change made to the card outside the app.
	 */
	public void cardField(String key, String value) throws Exception {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(card().toPath(), StandardCharsets.UTF_8)) {
			// Only keys already on the card are changed; a missing key is not added.
			lines.add(line.startsWith(key + "=") ? key + "=" + value : line);
		}
		Files.write(card().toPath(), lines, StandardCharsets.UTF_8);
	}

	/**
	 * Ends the app as the end of its process does, telling no screen, and starts it again at the
	 * main screen: the app's files, the bank's and the card in the reader stay.
	 */
	public Screens restart() throws Exception {
		// Pending work finishes first. The screens are then dropped with no lifecycle calls, and
		// ShadowDialog.reset keeps the old process's dialogs from being taken as alerts.
		settle();
		mStack.clear();
		mRequests.clear();
		ShadowDialog.reset();
		newProcess();
		return start();
	}

	/**
	 * Types digits as a user does into a field with the app's own keyboard (PassWordEditText): a
	 * touch opens the keyboard, 删除 clears the field, the keys showing the digits are tapped,
	 * then 完成.
	 */
	public void keyIn(int id, String digits) {
		keyIn(field(id), digits);
	}

	public void keyIn(EditText edit, String digits) {
		tap(edit, 1, 1);
		settle();
		// The keyboard is taken from the latest pop-up window, so the touch at (1, 1) must have
		// shown it.
		KeyboardView keyboard = (KeyboardView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.keyboard_view);
		List<String> labels = new ArrayList<String>();
		// One 删除 is tapped per character already in the field, so field "12" with digits "345"
		// taps 删除, 删除, 3, 4, 5, 完成.
		for (int i = 0; i < edit.length(); i++) {
			labels.add("删除");
		}
		for (char c : digits.toCharArray()) {
			labels.add(String.valueOf(c));
		}
		labels.add("完成");
		for (String label : labels) {
			Keyboard.Key key = null;
			try {
				// mKeys is private in KeyboardView. When two keys share a label, the last one
				// wins.
				Field keys = KeyboardView.class.getDeclaredField("mKeys");
				keys.setAccessible(true);
				for (Keyboard.Key k : (Keyboard.Key[]) keys.get(keyboard)) {
					if (label.contentEquals(k.label)) {
						key = k;
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			assertTrue("no key " + label, key != null);
			// Key coordinates lie inside the keyboard's padding, so the padding is added:
			// paddingLeft 4, key.x 100 and width 60 tap at x = 134.
			tap(keyboard, keyboard.getPaddingLeft() + key.x + key.width / 2, keyboard.getPaddingTop() + key.y + key.height / 2);
		}
		settle();
	}

	/**
	 * Touches the middle of the view and lifts the finger, as a tap does.
	 */
	public void tap(View view) {
		tap(view, view.getWidth() / 2, view.getHeight() / 2);
		settle();
	}

	private static void tap(View view, int x, int y) {
		long t = android.os.SystemClock.uptimeMillis();
		// Both events share the down time, and the lift comes 50 ms after it.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Connects the reader of that type (0 the iCR, 1 the Landi reader) as the native library does;
	 * the reader's serial number.
	 */
	public static String connect(int readerType) {
		// Set only when missing, so a context bound by the application stays.
		if (HXCardReader.mContext == null) {
			HXCardReader.mContext = RuntimeEnvironment.getApplication();
		}
		HXCBCommonJNI.share().transConnectDevice(readerType);
		HXCBCommonString serial = new HXCBCommonString();
		// The test requires a return of 0, and the serial number is filled into serial.
		assertEquals(0, HXCBCommonJNI.share().transICRWaitConnect(10, serial, new HXCBCommonError()));
		return serial.value;
	}

	/**
	 * Calls a method of the reader's JSON bridge; binary values are given and answered Base64.
	 */
	public static JSONObject bridge(String method, Object... params) throws Exception {
		JSONObject in = new JSONObject().put("methodName", method);
		// params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException.
		// byte[] values go in as Base64 without line breaks.
		for (int i = 0; i < params.length; i += 2) {
			in.put((String) params[i], params[i + 1] instanceof byte[] ? android.util.Base64.encodeToString((byte[]) params[i + 1], android.util.Base64.NO_WRAP) : params[i + 1]);
		}
		// The answer must fit in 4096 bytes, and a length of zero or less fails the test.
		byte[] out = new byte[4096];
		int length = BluetoothThread.getInstance().javaBrige(in.toString(), in.toString().length(), out);
		assertTrue(method + " " + length, length > 0);
		return new JSONObject(new String(out, 0, length));
	}

	public static byte[] base64(JSONObject answer, String name) {
		return android.util.Base64.decode(answer.optString(name), android.util.Base64.NO_WRAP);
	}

	/**
	 * The content of the pop-up window shown last (a picker, a drop-down list), or null when none shows.
	 */
	public View popup() {
		settle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null also when the latest window was dismissed; an earlier window still showing
		// is not looked at.
		return popup != null && popup.isShowing() ? popup.getContentView() : null;
	}

	/**
	 * Clicks the view showing text in the pop-up window shown last.
	 */
	public void clickInPopup(String text) {
		View popup = popup();
		assertTrue("no pop-up showing", popup != null);
		View view = find(popup, text);
		assertTrue("no \"" + text + "\" in the pop-up", view != null);
		click(view);
		settle();
	}
}
