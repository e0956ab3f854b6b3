/*
 * Shows a custom keyboard in a popup at the bottom of an Activity and types into one EditText. It
 * has two modes: Normal, with letter, symbol and shifted-symbol pages, and Pswd, a digit pad whose
 * digits can be shuffled. showKeyboard stores the instance in the static sg_cbSafeKB, so the
 * static onKeyDown can close it on Back, and release drops that reference for a given context.
 * Before the popup shows, the field is brought above it, by scrolling the table view when the
 * layout has one or by sliding the root view up otherwise. Each hide resets the keyboard through
 * clearKeyboard.
 */
package com.quasavo.hxcbzs.custom.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.uilayer.GroupTableView;
import com.quasavo.hxcbzs.uilayer.TableView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CBSafeKeyBoard {


    public enum CBSafeKeyBoardType {
        CBSafeKeyBoardType_Normal,
        CBSafeKeyBoardType_Pswd,
    };

    private Context mContext;

    private EditText mEditText = null;
    /**
     * First child of the Activity's content view; this view is moved and laid out again to keep
     * the field visible.
     */
    private View mRootView;
    /**
     * Non-null only when the layout under mRootView has a view with id tableview; scrolling it
     * then replaces sliding mRootView.
     */
    private GroupTableView tableView = null;

    /**
     * Normal mode fills all three keyboards; Pswd mode fills only mNumbersKB, from a digit layout.
     */
    private Keyboard mWordsKB = null;
    private Keyboard mNumbersKB = null;
    private Keyboard mNumbersShiftKB = null;

    private KeyboardView mKeyboardView = null;
    private View mView;
    public PopupWindow mPopupWindow = null;
    private CBSafeKeyBoardType mKeyBoardType = CBSafeKeyBoardType.CBSafeKeyBoardType_Normal;
    private boolean isNum = false;//控制现实字母键盘还是数字键盘
    private boolean isShiftNum = false;//控制小键盘大写还是小写
    /**
     * Set only by the isUnordered constructor, which always uses Pswd mode. It decides whether the
     * digit pad is shuffled on each reset.
     */
    private boolean isUnordered = false;

    /**
     * The keyboard that showKeyboard last ran on; onKeyDown reads it.
     */
    public static CBSafeKeyBoard sg_cbSafeKB = null;

    /**
     * Lets go of the keyboard shown last when its activity is destroyed.
     */
    public static void release(Context context) {
        // Compares by identity, so only an instance created with this same context is dropped.
        if (sg_cbSafeKB != null && sg_cbSafeKB.mContext == context) {
            sg_cbSafeKB = null;
        }
    }

    public CBSafeKeyBoard(Context context, int keyboardlayoutResID, EditText editText) {
        initSafeKeyBoard(context, keyboardlayoutResID, editText, mKeyBoardType);
        if (mKeyboardView != null) {
            mKeyboardView.setOnKeyboardActionListener(listener);
        }
    }

    public CBSafeKeyBoard(Context context, int keyboardlayoutResID, EditText editText, CBSafeKeyBoardType keyBoardType) {
        initSafeKeyBoard(context, keyboardlayoutResID, editText, keyBoardType);
        if (mKeyboardView != null) {
            mKeyboardView.setOnKeyboardActionListener(listener);
        }
    }

    public CBSafeKeyBoard(Context context, int keyboardlayoutResID, EditText editText, boolean isUnordered) {
        // Set before initSafeKeyBoard because that call already shuffles the pad according to this
        // flag.
        this.isUnordered = isUnordered;
        initSafeKeyBoard(context, keyboardlayoutResID, editText, CBSafeKeyBoardType.CBSafeKeyBoardType_Pswd);
        if (mKeyboardView != null) {
            mKeyboardView.setOnKeyboardActionListener(listener);
        }
    }

    @SuppressWarnings("deprecation")
    private void initSafeKeyBoard(Context context, int keyboardlayoutResID, EditText editText, CBSafeKeyBoardType keyBoardType) {
        mContext = context;
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(keyboardlayoutResID, null);
            if (mView != null) {
                mKeyboardView = (KeyboardView) mView.findViewById(R.id.keyboard_view);
                if (mKeyboardView != null) {
                    mKeyboardView.setEnabled(true);
                    mKeyboardView.setPreviewEnabled(false);
                    mKeyboardView.setOnKeyboardActionListener(listener);

                    mEditText = editText;
                    mKeyBoardType = keyBoardType;
                    // In Pswd mode mWordsKB and mNumbersShiftKB stay null; changedWordsKeyboard
                    // checks for that.
                    switch (mKeyBoardType) {
                        case CBSafeKeyBoardType_Normal: {
                            mWordsKB = new Keyboard(mContext, R.xml.all_words);
                            mNumbersKB = new Keyboard(mContext, R.xml.number_sign);
                            mNumbersShiftKB = new Keyboard(mContext, R.xml.number_sign_shift);
                            mKeyboardView.setKeyboard(mWordsKB);
                            break;
                        }
                        case CBSafeKeyBoardType_Pswd: {
                            mNumbersKB = new Keyboard(mContext, R.xml.numbers);
                            changedPswdNumber(isUnordered);
                        }
                        default:
                            break;
                    }
                }
            }
            // Casts the context to Activity, so an Activity context is required. This lookup runs
            // even when the layout or the KeyboardView was not found.
            mRootView = ((ViewGroup) ((Activity) mContext).findViewById(android.R.id.content)).getChildAt(0);
            tableView = (TableView) mRootView.findViewById(R.id.tableview);
        }
    }

    /**
     * Returns true only when Back closed a showing keyboard, so the caller can treat the key as
     * handled. Any other key, or no registered keyboard, gives false.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && sg_cbSafeKB != null) {
            if (sg_cbSafeKB.mPopupWindow.isShowing()) {
                sg_cbSafeKB.hideKeyboard();
                result = true;
            }
        }
        return result;
    }

    public void hideKeyboard() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            // The dismiss listener runs clearKeyboard as well. Both runs do the same reset, but in
            // Pswd mode with isUnordered each run shuffles the digits again.
            clearKeyboard();
        }
    }

    /**
     * Returns to the starting page: lowercase letters in Normal mode, or the digit pad in Pswd
     * mode, reshuffled when isUnordered is set.
     */
    private void clearKeyboard() {
        isNum = false;
        isShiftNum = false;
        switch (mKeyBoardType) {
            case CBSafeKeyBoardType_Normal: {
                changedWordsKeyboard(false);
                break;
            }
            case CBSafeKeyBoardType_Pswd: {
                changedPswdNumber(isUnordered);
            }
            default:
                break;
        }
    }

    /**
     * Returns how far the given bottom edge lies below the display height, or 0 for input that is
     * not positive; the result is negative when the edge fits. E.g. 2200 on a 1920-pixel display
     * gives 280, and 1500 gives -420.
     */
    private int containY(int deltaY) {
        int dY = 0;
        if (deltaY > 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            dY = deltaY - height;
        }
        return dY;
    }

    public void showKeyboard() {
        // Registered on every call, so onKeyDown and release act on the keyboard shown most
        // recently.
        sg_cbSafeKB = this;
        if (mKeyboardView != null) {
            if (mPopupWindow == null) {
                mPopupWindow = new PopupWindow(mView, android.view.WindowManager.LayoutParams.MATCH_PARENT,
                        android.view.WindowManager.LayoutParams.WRAP_CONTENT, true);

                mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
                mPopupWindow.setBackgroundDrawable(new PaintDrawable());
                System.out.println("api = " + Build.VERSION.SDK_INT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mPopupWindow.setFocusable(false);
                } else {
                    mPopupWindow.setFocusable(false);
                }
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Resets the pages on any dismissal, including outside touches. mRootView
                        // is laid back at top 0 only when there is no table view, since only then
                        // was it moved.
                        clearKeyboard();
                        if (tableView == null) {
                            mRootView.layout(0, 0, mRootView.getWidth(), mRootView.getHeight());
                        }
                    }
                });
            }
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);

                // 开始移动布局
                mPopupWindow.getContentView().measure(0, 0);
                // Measuring with 0 specs, which are UNSPECIFIED, gives the popup content's natural
                // height.
                final int popHeight = mPopupWindow.getContentView().getMeasuredHeight();

                int[] location = new int[2];
                mEditText.getLocationInWindow(location);
                // For a field at y 1500 that is 100 high, with a 600-pixel keyboard on a
                // 1920-pixel display, containY(2200) gives dY 280.
                final int dY = containY(popHeight + location[1] + mEditText.getHeight());
                // With dY 280 the root slides up 310, which adds a 30-pixel margin, while the
                // table scroll uses dY alone. No move happens when the field bottom plus the popup
                // stays at least 30 pixels above the display height.
                if (dY + 30 > 0) {
                    if (tableView != null) {
                        tableView.smoothScrollBy(dY, 0);
                    } else {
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

                                // The animation only shifts drawing, so it is cleared and the view
                                // is laid out at the raised top. This keeps the shown position and
                                // moves the touch targets with it.
                                mRootView.clearAnimation();
                                mRootView.layout(left, top, left + width, top + height);

                            }
                        });
                        mRootView.startAnimation(moveAnimation);
                    }
                }
            }
        }
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = mEditText.getText();
            int start = mEditText.getSelectionStart();
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:// 回退键
                    if (editable != null && editable.length() > 0) {
                        // A cursor at 0 has no character before it, so delete then does nothing.
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                    break;
                case Keyboard.KEYCODE_CANCEL:
                    hideKeyboard();
                    break;
                // Shift flips the symbol page between plain and shifted, or flips the letter
                // case.
                case Keyboard.KEYCODE_SHIFT:
                    if (isNum) {
                        changedNumberSignKeyboard(isShiftNum ? false : true);
                    } else {
                        changedWordsKeyboard(mWordsKB.isShifted() ? false : true);
                    }
                    break;
                // Mode change switches between letters and symbols. Letters always come back
                // lowercase and symbols unshifted.
                case Keyboard.KEYCODE_MODE_CHANGE:
                    if (isNum) {
                        isNum = false;
                        changedWordsKeyboard(false);
                    } else {
                        changedNumberSignKeyboard(false);
                        isNum = true;
                    }
                    break;
                // Code 501 inserts one fixed character instead of the character whose value is
                // 501.
                case 501:
                    char keyCodeSign = 0xffe5;
                    editable.insert(start, Character.toString(keyCodeSign));
                    break;
                default:
                    // Any other code is inserted as the character with that value, so after a
                    // shift the letter keys send uppercase codes.
                    editable.insert(start, Character.toString((char) primaryCode));
                    break;
            }
        }
    };

    /**
     * 打乱数字键盘
     */
    private void changedPswdNumber(boolean isDisorder) {
        if (mNumbersKB != null) {
            if (isDisorder) {
                // Each key whose first code is a digit takes the next value from a shuffled 0..9.
                // Label and code change together, so each key types what it shows. E.g. if the
                // shuffle starts 7, 2, the first two digit keys in layout order become 7 and 2.
                // The codes stay digits, so later calls can reshuffle the keys.
                List<Key> keylist = mNumbersKB.getKeys();
                Integer[] randInt = getRandomId(9);
                int randCnt = 0;
                for (int i = 0; i < keylist.size(); i++) {
                    Key key = keylist.get(i);
                    if (key.codes[0] >= '0' && key.codes[0] <= '9') {
                        // Digit keys past the tenth are left as they are.
                        if (randCnt <= 9) {
                            key.codes[0] = randInt[randCnt] + '0';
                            key.label = String.valueOf(randInt[randCnt]);
                        }
                        randCnt++;
                    }
                }
            }
            mKeyboardView.setKeyboard(mNumbersKB);
        }

    }

    private Integer[] getRandomId(int number) {
        Integer[] arryRandom = new Integer[number + 1];
        for (int i = 0; i <= number; i++) {
            arryRandom[i] = i;
        }
        // Arrays.asList is backed by the array, so shuffling the list reorders arryRandom, which
        // is the array returned.
        List<Integer> list = Arrays.asList(arryRandom);
        Collections.shuffle(list);
        return arryRandom;
    }

    /**
     * 修改数字键盘大小写,记录当前键盘是大写还是小写
     */
    private void changedNumberSignKeyboard(boolean shift) {
        // Records which symbol page is on, so the next shift key switches to the other one.
        isShiftNum = shift;
        if (isShiftNum) {
            mKeyboardView.setKeyboard(mNumbersShiftKB);
        } else {
            mKeyboardView.setKeyboard(mNumbersKB);
        }
    }

    /**
     * 修改字母键盘大小写
     */
    private void changedWordsKeyboard(boolean shift) {
        if (mWordsKB != null) {
            mWordsKB.setShifted(shift);
            // 取得键盘上的所有键
            List<Key> keylist = mWordsKB.getKeys();
            // 重写该键盘上shift按键的图案
            Key shiftKey = keylist.get(mWordsKB.getShiftKeyIndex());
            if (shift) {
                shiftKey.icon = mContext.getResources().getDrawable(R.drawable.keyboard_upper); // 把新的图片写上
                for (Key key : keylist) {// 重写每个英文字母键的大小写
                    // Keys without a label are skipped. Letter codes move by 32, the gap between
                    // lowercase and uppercase ASCII, e.g. 'a' 97 becomes 'A' 65.
                    if (key.label != null && key.codes[0] >= 'a' && key.codes[0] <= 'z') {
                        key.label = key.label.toString().toUpperCase(); // 改label
                        key.codes[0] = key.codes[0] - 32; // 改codes[0]
                    }
                }
            } else {
                shiftKey.icon = mContext.getResources().getDrawable(R.drawable.keyboard_lower);
                for (Key key : keylist) {
                    if (key.label != null && key.codes[0] >= 'A' && key.codes[0] <= 'Z') {
                        key.label = key.label.toString().toLowerCase();
                        key.codes[0] = key.codes[0] + 32;
                    }
                }
            }
            // Setting the keyboard again makes the view show the changed labels and icon.
            mKeyboardView.setKeyboard(mWordsKB);
        }
    }


}
