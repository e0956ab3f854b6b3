/*
 * Shows a non-cancelable Dialog with a frame animation and a caption while work is pending. The
 * constructor inflates the layout once and keeps the image's AnimationDrawable and the caption
 * view for reuse. showWaitDialog sets the caption and shows the dialog, and dismiss hides it and
 * stops the animation. The two-argument showWaitDialog shows the dialog without starting the
 * animation, then calls the listener's WaitHandle synchronously on the calling thread.
 */
package com.quasavo.hxcbzs.custom.control.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasavo.hxcbzs.R;

/**
 * MBProgressHUD为进度类浮动控件，显示等待动画及提示文字
 * */
public class MBProgressHUD {
	
	private Dialog mLoadingDialog = null;
	private ImageView mLoadImg = null;
	private TextView mLoadText = null;
	private Context mContext = null;
	private WaitListener mWaitLisenter = null;
	private AnimationDrawable animationDrawable = null;
	
	public interface WaitListener{
		 public void WaitHandle();
	}
	
	/**
	 * MBProgressHUD()
	 * 构造函数，参数context为调用方的Context
	 * */
	@SuppressLint("InflateParams")
	public MBProgressHUD(Context context){
		mContext = context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View currentView = inflater.inflate(R.layout.wait_anim, null);
		LinearLayout viewLayout = (LinearLayout)currentView.findViewById(R.id.dialog_view);
		
		// wait_anim.xml中的ImageView
		mLoadImg = (ImageView)currentView.findViewById(R.id.load_img);
		// The ImageView's background in the layout must be an animation-list drawable, or this
		// cast throws ClassCastException.
		animationDrawable = (AnimationDrawable) mLoadImg.getBackground();
		// wait_anim.xml中的TextView
		mLoadText = (TextView)currentView.findViewById(R.id.load_text);
		
		// 创建自定义样式dialog
		mLoadingDialog = new Dialog(context, R.style.loading_dialog);
		// 不可以用“返回键”取消
		mLoadingDialog.setCancelable(false);
		// 设置布局
		mLoadingDialog.setContentView(
				viewLayout,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * showWaitDialog()
	 * 显示等待框并启动动画，参数msgWord为显示的信息
	 * */
	public void showWaitDialog(String msgWord){
		// A null message keeps whatever caption the previous call set.
		if (msgWord != null) {
			mLoadText.setText(msgWord);	
		}
		
		// The dialog is shown and the animation started only when the dialog is hidden, so
		// repeated calls just change the caption.
		if ((mLoadingDialog != null) && (!mLoadingDialog.isShowing())) {
			mLoadingDialog.show();
			// 启动动画
			animationDrawable.start();
		}
	}
	
	/**
	 * showWaitDialog()
	 * 显示等待框后执行任务，参数msgWord为显示的信息，waitListener为执行的方法
	 * */
	public void showWaitDialog(String msgWord, WaitListener waitListener){
		if (msgWord != null) {
			mLoadText.setText(msgWord);	
		}
		
		mWaitLisenter = waitListener;
		
		if ((mLoadingDialog != null) && (!mLoadingDialog.isShowing())) {
			mLoadingDialog.show();
		}
		
		// The listener runs on every call, even when the dialog was already showing.
		mWaitLisenter.WaitHandle();
	}
	
	/**
	 * dismiss()
	 * 关闭dialog及动画
	 * */
	public void dismiss(){
		// The guard means calling dismiss on a hidden HUD does nothing, including leaving the
		// animation state untouched.
		if ((mLoadingDialog != null) && (mLoadingDialog.isShowing())) {
			mLoadingDialog.dismiss();
			// 关闭动画
			animationDrawable.stop();
		}
	}
	
}
