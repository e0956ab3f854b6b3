package com.quasavo.pinkb;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.common.BasicActivity;
import com.quasavo.hxcbzs.custom.keyboard.UnorderedKeyboard;

/**
 * 银行安全输入框：使用底部弹出的乱序数字键盘输入密码。
 * With encrypt input on, the text holds one mask character per digit and the digits themselves
 * stay in a private buffer, from which the PIN block is formed. The view is itself the keypad's
 * key listener, so onKey types into it.
 */
public class SafePinEditText extends EditText implements KeyboardView.OnKeyboardActionListener {

	/**
	 * Called when editing ends: the keypad is closed (its done key, a touch outside it) or the box
	 * loses focus.
	 */
	public interface OnEndEditingListener {
		public void finishEditing();
	}

	/**
	 * 密文显示的字符
	 */
	private static final char MASK_CHAR = '\u25CF';

	private View mView = null;
	private KeyboardView mKeyboardView = null;
	private TextView mNoteView = null;
	private UnorderedKeyboard mNumbersKB = null;
	private PopupWindow mPopupWindow = null;
	private View mRootView = null;
	private AbsListView mTableView = null;

	private String mNoteText = null;
	private boolean mEncryptInput = false;
	/**
	 * The text with every mask character replaced by the digit it hides, so it always has the
	 * length of the text.
	 */
	private StringBuilder mInputPlain = new StringBuilder();
	/**
	 * The digit of the key being typed, while its character goes into the text.
	 */
	private char mKeyDigit = 0;
	private boolean mEditing = false;
	private OnEndEditingListener mEndEditingListener = null;

	public SafePinEditText(Context context) {
		super(context);

		initSafePin();
	}

	public SafePinEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		initSafePin();
	}

	public SafePinEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initSafePin();
	}

	private void initSafePin() {
		// 不弹出系统软键盘，不可长按
		setShowSoftInputOnFocus(false);
		setLongClickable(false);

		// Text set before the watcher exists, such as from the layout, is taken as plain digits.
		mInputPlain.append(getText());
		// Added here, before any watcher of the caller, so the buffer is up to date when those run.
		addTextChangedListener(mPlainWatcher);
	}

	public void setNoteText(String text) {
		mNoteText = text;
		if (mNoteView != null) {
			mNoteView.setText(mNoteText);
		}
	}

	public void setEncryptInput(boolean encrypt) {
		// Only keys typed afterwards are masked; text already there stays as it is. getInputPlain
		// reads the buffer only while this is on.
		mEncryptInput = encrypt;
	}

	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void setOnEndEditingListener(OnEndEditingListener listener) {
		mEndEditingListener = listener;
	}

	/**
	 * 输入的明文，never null
	 */
	public String getInputPlain() {
		if (mEncryptInput) {
			return mInputPlain.toString();
		}
		// Unmasked, the text itself holds the digits.
		return getText().toString();
	}

	/**
	 * Returns the PIN block of the plain input under the working key, with keyDiv as the IV, or
	 * null when an argument is missing or the block cannot be formed.
	 */
	public String getPinBlock(String workingKey, String keyDiv, String pan) {
		if (workingKey == null || keyDiv == null || pan == null) {
			return null;
		}
		try {
			// The library takes pan first, in a different order from this method.
			return SafePinKeyLib.CalPinBlock(pan, getInputPlain(), workingKey, keyDiv);
		} catch (Throwable e) {
			// Also a missing native library
			return null;
		}
	}

	/**
	 * ANSI X9.19 MAC of the first dataLen bytes of data; div (hex) is the IV. Returns the MAC as
	 * hex text, or "" on failure.
	 */
	public static String mac_x_9_19(String key, String div, byte[] data, int dataLen) {
		String result = null;
		try {
			byte[] iv = hexToBytes(div);
			// Data goes as upper-case hex; the IV length goes with it, 0 when div is null.
			result = SafePinKeyLib.Mac_X9_19(bytesToHex(data, dataLen), key, iv,
					iv == null ? 0 : iv.length);
		} catch (Throwable e) {
			result = null;
		}
		return result == null ? "" : result;
	}

	/**
	 * Encrypts the first dataLen bytes of data under key in CBC mode with div (hex) as the IV.
	 * Returns the cipher text as hex text, or "" on failure.
	 */
	public static String encrypt(String key, String div, byte[] data, int dataLen) {
		String result = null;
		try {
			byte[] iv = hexToBytes(div);
			result = SafePinKeyLib.Encrypt(bytesToHex(data, dataLen), key, iv, 0);
		} catch (Throwable e) {
			result = null;
		}
		return result == null ? "" : result;
	}

	private static String bytesToHex(byte[] data, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			// Example: bytes {0x0A, 0xFF} give "0AFF"; & 0xFF keeps a negative byte to two digits.
			// len must not exceed data.length.
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		// An odd length drops the last digit: "ABC" gives the one byte 0xAB. A non-hex pair throws
		// NumberFormatException, which the callers turn into "".
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Keeps mInputPlain in step with every change of the text, whoever makes it: a key of the
	 * keypad, a delete, or setText from outside (setting the same masked text keeps the digits).
	 */
	private TextWatcher mPlainWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			StringBuilder plain = new StringBuilder();
			// For each new character: a mask added by onKey takes mKeyDigit; a mask over a
			// position that held text keeps the old digit, so setting the same masked text keeps
			// the digits; anything else is taken as it is.
			for (int i = start; i < start + count; i++) {
				char c = s.charAt(i);
				if (c == MASK_CHAR && mKeyDigit != 0) {
					plain.append(mKeyDigit);
				} else if (c == MASK_CHAR && i < start + before && i < mInputPlain.length()) {
					plain.append(mInputPlain.charAt(i));
				} else {
					plain.append(c);
				}
			}
			// The old span from start to start + before is replaced, clamped to the buffer.
			// Example: deleting the last of 4 characters gives start 3, before 1, count 0, so
			// replace(3, 4, "") leaves 3 digits.
			int end = Math.min(start + before, mInputPlain.length());
			mInputPlain.replace(Math.min(start, end), end, plain.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	//
	// Keypad
	//

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInputMethod() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			hideSoftInputMethod();
			// 打开安全键盘
			showKeyboard();
		} else {
			// 关闭安全键盘
			hideKeyboard();
			// Does nothing unless an editing had begun.
			endEditing();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The super call runs first so focus and cursor are placed before the keypad opens and the
		// cursor moves to the end.
		boolean result = super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			hideSoftInputMethod();
			if (isFocused()) {
				showKeyboard();
			}
			// Keys always go to the end of the text.
			setSelection(getText().length());
		}
		return result;
	}

	/**
	 * Calls the listener once per editing, which begins when the keypad is shown or a key is
	 * typed.
	 */
	private void endEditing() {
		// This guard keeps the listener to one call when the dismiss callback and focus loss or
		// the done key both end the same editing.
		if (mEditing) {
			mEditing = false;
			if (mEndEditingListener != null) {
				mEndEditingListener.finishEditing();
			}
		}
	}

	/**
	 * Builds the keypad on first use. The foreground screen's root view is moved, or the list with
	 * id tableview is scrolled in its place.
	 */
	@SuppressWarnings("deprecation")
	private void initKeyboard() {
		Context context = getContext();
		// Inflated without a parent, since it goes into a popup.
		mView = LayoutInflater.from(context).inflate(R.layout.pin_keyboard, null);
		mKeyboardView = (KeyboardView) mView.findViewById(R.id.keyboard_view);
		mNoteView = (TextView) mView.findViewById(R.id.keyboard_text);
		if (mNoteView != null && mNoteText != null) {
			mNoteView.setText(mNoteText);
		}

		// 数字总是乱序
		mNumbersKB = new UnorderedKeyboard(context, R.xml.safe_numbers);
		// Stays unordered for the life of this box; each setKeyboard deals new digits.
		mNumbersKB.setUnordered(true);
		mKeyboardView.setKeyboard(mNumbersKB);
		mKeyboardView.setEnabled(true);
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(this);

		// Taken from the screen in front when the keypad is first built and kept for every later
		// show.
		mRootView = BasicActivity.getRootView();
		View tableView = mRootView.findViewById(R.id.tableview);
		if (tableView instanceof AbsListView) {
			mTableView = (AbsListView) tableView;
		}

		mPopupWindow = new PopupWindow(mView, android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// A background lets touches outside dismiss the popup on older platforms.
		mPopupWindow.setBackgroundDrawable(new PaintDrawable());
		// Not focusable, so the box keeps focus and its cursor.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mTableView == null) {
					// Puts the root view back at 0, 0 at its own size, undoing the shift made in
					// onAnimationEnd.
					mRootView.layout(0, 0, mRootView.getWidth(), mRootView.getHeight());
				}
				// However the keypad is closed (done, focus lost, a touch outside), editing ends.
				endEditing();
			}
		});
	}

	private void showKeyboard() {
		// Only a box in a window can anchor the popup; a box that takes no typing (TYPE_NULL: the PIN
		// is typed on the reader's keypad) opens none.
		if (getWindowToken() == null || getInputType() == InputType.TYPE_NULL) {
			return;
		}
		if (mPopupWindow == null) {
			initKeyboard();
		}
		// Editing begins even when the keypad is already showing.
		mEditing = true;
		// The digits are dealt and the layout moved only when the keypad opens, not on every tap
		// while it is open.
		if (!mPopupWindow.isShowing()) {
			// Setting the keyboard again deals the digits anew for this show.
			mKeyboardView.setKeyboard(mNumbersKB);
			mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);

			// 开始移动布局
			mPopupWindow.getContentView().measure(0, 0);
			final int popHeight = mPopupWindow.getContentView().getMeasuredHeight();

			int[] location = new int[2];
			getLocationInWindow(location);
			// Example: box top 1500, box height 100, keypad 600, display 1920 gives a bottom of
			// 2200 and dY of 280.
			final int dY = BasicActivity.containY(popHeight + location[1] + getHeight());
			// A 30-pixel margin: a box less than 30 pixels above the keypad still moves, ending 30
			// pixels clear. The list scrolls by dY only, without the margin.
			if (dY + 30 > 0) {
				if (mTableView != null) {
					mTableView.smoothScrollBy(dY, 0);
				} else {
					// The animation moves only the drawing, so onAnimationEnd lays the root out at
					// the same offset to keep it there and take touches where it is drawn.
					TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0, -dY - 30);
					moveAnimation.setDuration(200);
					moveAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							int left = mRootView.getLeft();
							int top = mRootView.getTop() - dY - 30;
							int width = mRootView.getWidth();
							int height = mRootView.getHeight();

							mRootView.clearAnimation();
							mRootView.layout(left, top, left + width, top + height);
						}
					});
					mRootView.startAnimation(moveAnimation);
				}
			}
		}
	}

	private void hideKeyboard() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Editable editable = getText();
		switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:// 回退键
				mEditing = true;
				if (editable.length() > 0) {
					// Removes only the last character; the watcher drops the matching digit.
					editable.delete(editable.length() - 1, editable.length());
				}
				break;
			case Keyboard.KEYCODE_CANCEL:// 完成
				hideKeyboard();
				endEditing();
				break;
			default:
				// Digits '0' to '9' go to the end of the text; other codes are ignored.
				if (primaryCode >= '0' && primaryCode <= '9') {
					mEditing = true;
					// Set only around the append, so the watcher takes this digit for the mask it
					// adds; reset at once so a mask from anywhere else is never read as this
					// digit.
					mKeyDigit = (char) primaryCode;
					editable.append(mEncryptInput ? MASK_CHAR : mKeyDigit);
					mKeyDigit = 0;
				}
				break;
		}
		setSelection(getText().length());
	}

	/**
	 * The remaining listener callbacks are not used and stay empty.
	 */
	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
