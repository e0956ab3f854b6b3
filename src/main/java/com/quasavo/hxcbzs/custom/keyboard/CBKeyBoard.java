/*
 * Shows a digit keypad in a popup at the bottom of the screen and types into one EditText. A
 * constructor inflates the layout, finds its KeyboardView, and attaches an UnorderedKeyboard and a
 * key listener. showKeyboard builds the popup once, shows it, and slides the BasicActivity root
 * view up when the field would sit under the popup. The listener inserts digits at the cursor,
 * deletes the character before the cursor on delete, and hides the popup on cancel. Dismissing the
 * popup lays the root view back at the top.
 */
package com.quasavo.hxcbzs.custom.keyboard;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quasavo.hxcbzs.R;
import com.quasavo.hxcbzs.trans.common.BasicActivity;

public class CBKeyBoard {

    private Context mContext;
    private UnorderedKeyboard mKeyboard;
    private EditText mEditText = null;
    private KeyboardView mKeyboardView = null;
    private View mView;
    private PopupWindow mPopupWindow = null;
    /**
     * Set only by the constructor that takes isUnordered without a listener; the dismiss handler
     * reads it to hand mKeyboard to the view again.
     */
    private boolean mIsUnordered = false;

    public CBKeyBoard(Context context, int keyboardlayoutResID, int keyboardXmlID, EditText editText) {
        initLYMKeyBoard(context, keyboardlayoutResID, keyboardXmlID, editText);
        if (mKeyboardView != null) {
            mKeyboardView.setOnKeyboardActionListener(listener);
        }
    }

    /**
     * Replaces the built-in listener with the caller's, so digit, delete and cancel handling
     * become the caller's job.
     */
    public CBKeyBoard(Context context, int keyboardlayoutResID, int keyboardXmlID, EditText editText,
                      KeyboardView.OnKeyboardActionListener onKeyboardActionListener) {
        initLYMKeyBoard(context, keyboardlayoutResID, keyboardXmlID, editText);
        if (mKeyboardView != null) {
            mKeyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
        }
    }

    public CBKeyBoard(Context context, int keyboardlayoutResID, int keyboardXmlID, EditText editText, KeyboardView.OnKeyboardActionListener onKeyboardActionListener, boolean isUnordered) {
        initLYMKeyBoard(context, keyboardlayoutResID, keyboardXmlID, editText);
        if (mKeyboardView != null) {
            mKeyboardView.setOnKeyboardActionListener(onKeyboardActionListener);
        }
        if (mKeyboard != null) {
            mKeyboard.setUnordered(isUnordered);
        }
    }

    public CBKeyBoard(Context context, int keyboardlayoutResID, int keyboardXmlID, EditText editText, boolean isUnordered) {
        initLYMKeyBoard(context, keyboardlayoutResID, keyboardXmlID, editText);
        if (mKeyboardView != null) {
            mKeyboardView.setOnKeyboardActionListener(listener);
        }
        if (mKeyboard != null) {
            mKeyboard.setUnordered(isUnordered);
            mIsUnordered = isUnordered;
            // Gives the keyboard to the view again after setUnordered has changed it.
            mKeyboardView.setKeyboard(mKeyboard);
        }
    }

    /**
     * With a null context only the EditText is stored and mKeyboardView stays null, so
     * showKeyboard then does nothing. The listener field is already set here because field
     * initializers run before any constructor body.
     */
    private void initLYMKeyBoard(Context context, int keyboardlayoutResID, int keyboardXmlID, EditText editText) {
        mContext = context;
        if (mContext != null) {
            mKeyboard = new UnorderedKeyboard(mContext, keyboardXmlID);

            mView = BasicActivity.getMainLayoutInflater().inflate(keyboardlayoutResID, null);
            if (mView != null) {
                mKeyboardView = (KeyboardView) mView.findViewById(R.id.keyboard_view);
                if (mKeyboardView != null) {
                    mKeyboardView.setKeyboard(mKeyboard);
                    mKeyboardView.setEnabled(true);
                    mKeyboardView.setPreviewEnabled(false);
                    mKeyboardView.setOnKeyboardActionListener(listener);
                }
            }
        }
        mEditText = editText;
    }

    public void hideKeyboard() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public void showKeyboard() {
        if (mKeyboardView != null) {
            if (mPopupWindow == null) {
                // Created on the first call only and reused after that; the last argument makes
                // the popup focusable.
                mPopupWindow = new PopupWindow(mView, android.view.WindowManager.LayoutParams.MATCH_PARENT,
                        android.view.WindowManager.LayoutParams.WRAP_CONTENT, true);
                mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
                mPopupWindow.setBackgroundDrawable(new PaintDrawable());
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(true);

                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        if (mIsUnordered)
                            mKeyboardView.setKeyboard(mKeyboard);
                        View mainLayout = BasicActivity.getRootView();
                        // Undoes the upward shift made in onAnimationEnd by laying the root view
                        // out again at top 0 with its own size.
                        mainLayout.layout(0, 0, mainLayout.getWidth(), mainLayout.getHeight());
                    }
                });
            }
            if (!mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(BasicActivity.getRootView(), Gravity.BOTTOM, 0, 0);

                // 开始移动布局
                mPopupWindow.getContentView().measure(0, 0);
                // Measuring with 0 specs, which are UNSPECIFIED, gives the keypad's natural height
                // even before the popup has laid it out.
                final int popHeight = mPopupWindow.getContentView().getMeasuredHeight();

                int[] location = new int[2];
                mEditText.getLocationInWindow(location);
                // Passes the bottom edge the popup would reach if it sat right below the field,
                // e.g. 1500 + 100 + 600 = 2200 for a field at y 1500 that is 100 high and a
                // 600-pixel keypad; containY turns this into the offset dY.
                final int dY = BasicActivity.containY(popHeight + location[1] + mEditText.getHeight());

                // The view moves only when dY + 30 is positive, and then it travels dY + 30 pixels
                // up, e.g. 310 when dY is 280.
                if (dY + 30 > 0) {
                    TranslateAnimation moveAnimation = new TranslateAnimation(0, 0, 0, -dY - 30);
                    moveAnimation.setDuration(200);

                    final View rootView = BasicActivity.getRootView();

                    moveAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            int left = rootView.getLeft();
                            int top = rootView.getTop() - dY - 30;
                            int width = rootView.getWidth();
                            int height = rootView.getHeight();

                            // A TranslateAnimation only shifts drawing, so when it ends the
                            // animation is cleared and the view is laid out at the raised top.
                            // This keeps both the drawn position and the touch targets in place.
                            rootView.clearAnimation();
                            rootView.layout(left, top, left + width, top + height);

                        }
                    });
                    rootView.startAnimation(moveAnimation);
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
            // Edits happen at the selection start.
            int start = mEditText.getSelectionStart();
            switch (primaryCode) {
                case UnorderedKeyboard.KEYCODE_DELETE:// 回退键
                    if (editable != null && editable.length() > 0) {
                        // A cursor at 0 has no character before it, so delete then leaves the text
                        // unchanged.
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                    break;
                case UnorderedKeyboard.KEYCODE_CANCEL:
                    hideKeyboard();
                    mKeyboardView.setKeyboard(mKeyboard);// 无序元素
                    break;
                // Codes 48 to 57 are the characters '0' to '9' and are inserted at the cursor; all
                // other codes are ignored.
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    editable.insert(start, Character.toString((char) primaryCode));
                    break;
                default:
                    break;
            }
        }
    };
}
