package com.quarivio.client.shaishufang.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.R;

/**
 * A full-screen dimmed dialog with a message and confirm and cancel buttons. It shares its setup
 * with AlertPopupWindow but uses a different layout.
 */
public class ConfirmPopupWindow extends PopupWindow {
    @BindView(R.id.alertMessageTextView)
    TextView alertMessageTextView;
    @BindView(R.id.cancelTextView)
    TextView cancelTextView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;

    private OnActionListener listener;//监听回调

    public ConfirmPopupWindow(Context context) {
        super(context);
        //加载自定义的视图
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_confirm_message, null);

        // The views are bound before any setter can run. Calling the text setters before this
        // point would hit null fields.
        ButterKnife.bind(this, view);
        //设置view
        setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus and outside touch let the back key and taps on the dim area close the window, and
        // neither fires onCancel.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimationFade);
        //刷新状态
        this.update();
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x66000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    //设置提示文本内容
    public void setMessage(String message) {
        alertMessageTextView.setText(message);
    }

    public void setButtonTexts(String confirm, String cancel) {
        confirmTextView.setText(confirm);
        cancelTextView.setText(cancel);
    }

    public void setConfirmText(String confirm) {
        confirmTextView.setText(confirm);
    }

    public void setCancelText(String cancel) {
        cancelTextView.setText(cancel);
    }

    //设置提示文本后显示菜单
    public void showWithMessage(View anchor, String message) {
        setMessage(message);
        showAtAnchor(anchor);
    }

    //让菜单在anchor所在窗口的中央显示
    public void showAtAnchor(final View anchor) {

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the click is handed off without dismissing, so the
                // listener decides whether to close through the window it is passed.
                if (listener != null) {
                    listener.onCancel(ConfirmPopupWindow.this);
                } else {
                    dismiss();
                }
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ConfirmPopupWindow.this);
                } else {
                    dismiss();
                }
            }
        });

        // Showing is deferred until the anchor is attached, because showAtLocation needs its
        // window token.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * 确认/取消监听
     */
    public interface OnActionListener {
        void onConfirm(ConfirmPopupWindow popupWindow);

        void onCancel(ConfirmPopupWindow popupWindow);
    }


}
