/*
 * Builds a full-screen share popup from the popup_share layout and routes its buttons to a single
 * click handler that can share text to QQ through the Tencent SDK. The constructor inflates and
 * configures the window, and togglePopupWindow shows or hides it. setQQShare must be called before
 * the QQ button responds, because it stores the text and only then attaches that button's
 * listener. A QQ click posts the share to the main thread and reports the outcome in a toast. Each
 * public method first returns early if the activity is null or finishing.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.SSFToast;
import com.quarivio.client.shaishufang.util.ThreadManager;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享的popupwindow
 * 
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private View view;
	String shareContent;

	private View ivShareByWechat;
	private View ivShareByFriends;
	private View ivShareByQq;
	private View ivShareBySina;
	private Tencent mTencent;
	public static String QQ_APPID = "YOUR_QQ_APP_ID";

	Activity context;

	public SharePopupWindow(Activity context) {
		super(context);

		// After this early return, view and context stay null, and the guards in the other methods
		// then turn every call into a no-op.
		if (context == null || context.isFinishing()) {
			return;
		}

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.popup_share, null);

		initView();
	}

	private void initView() {
		View llBg = view.findViewById(R.id.llBg);
		llBg.setOnClickListener(this);

		ivShareBySina = view.findViewById(R.id.pop_iv_share_sina);
		ivShareBySina.setOnClickListener(this);
		ivShareByQq = view.findViewById(R.id.pop_iv_share_qq);

		ivShareByWechat = view.findViewById(R.id.pop_iv_share_wechat);
		ivShareByFriends = view.findViewById(R.id.pop_iv_share_wechat_friends);

		view.findViewById(R.id.pop_tv_close).setOnClickListener(this);

		// 设置弹出窗口的View
		this.setContentView(view);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// MATCH_PARENT in both directions makes the popup cover the whole screen.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setAnimationStyle(R.anim.anim_zoom_in);

		// 刷新状态
		this.update();
		// The transparent drawable gives the window a background without painting an opaque
		// backdrop over the activity.
		this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	/**
	 * 显示或关闭popupWindow
	 * 
	 * @param parent
	 */
	public void togglePopupWindow(View parent) {

		if (context == null || context.isFinishing()) {
			return;
		}

		// A second call while the popup is showing dismisses it, so one control can both open and
		// close it. The content is centred in the window that parent belongs to.
		if (isShowing()) {
			dismiss();
		} else {
			// Anchored on the parent argument.
			this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	public void setQQShare(String content) {

		if (context == null || context.isFinishing()) {
			return;
		}
		this.shareContent = content;
		// The QQ button gets its listener only here, so it ignores taps until share content has
		// been set.
		ivShareByQq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (context == null || context.isFinishing()) {
			return;
		}

		switch (v.getId()) {
		case R.id.pop_tv_close:
			dismiss();
			break;
		case R.id.pop_iv_share_qq:
			SSFToast.showToast(context, shareContent);
			shareByQQ();
			break;
		case R.id.pop_iv_share_wechat:
			break;
		case R.id.pop_iv_share_sina:
			break;
		case R.id.pop_iv_share_wechat_friends:
			break;
		default:
			break;
		}
	}

	private void shareByQQ() {

		if (context == null || context.isFinishing()) {
			return;
		}
		// A new Tencent instance is created for each share. The Bundle is final so that the posted
		// Runnable can read it.
		mTencent = Tencent.createInstance(QQ_APPID, context);
		final Bundle b = new Bundle();
		b.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		b.putString("title", "晒书房读书笔记");
		b.putString("summary", shareContent);

		b.putString("targetUrl", "http://www.bookshelf.example");
		b.putString("imageUrl",
				"http://bookshelf.example/assets/books/none.png");
		b.putString("appName", "晒书房" + QQ_APPID);

		// Posting to the main handler runs shareToQQ on the UI thread. The Runnable holds the
		// listener, which turns cancel, success and error into long toasts, and the error toast
		// includes the SDK's message.
		ThreadManager.getMainHandler().post(new Runnable() {
			IUiListener qqListener = new IUiListener() {
				@Override
				public void onCancel() {
					Toast.makeText(context, "取消QQ分享  ", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onComplete(Object response) {
					Toast.makeText(context, "QQ分享成功  ", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(context, "QQ分享失败  :" + e.errorMessage, Toast.LENGTH_LONG).show();
				}
			};

			@Override
			public void run() {
				if (mTencent != null) {
					mTencent.shareToQQ(SharePopupWindow.this.context, b, qqListener);
				}
			}

		});

	}

}
