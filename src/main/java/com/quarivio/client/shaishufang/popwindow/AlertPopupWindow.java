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
 * A full-screen dimmed dialog with one message and a confirm button. It has no setter for
 * listener, so a confirm tap always falls through to dismiss().
 */
public class AlertPopupWindow extends PopupWindow {

    @BindView(R.id.alertMessageTextView)
    TextView alertMessageTextView;

    @BindView(R.id.confirmTextView)
    TextView confirmTextView;

    private Context context;

    private OnConfirmListener listener;//监听回调

    public AlertPopupWindow(Context context) {
        super(context);
        this.context = context;
        //加载自定义的视图
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_alert_message, null);

        // The bind must run before setMessage or showAtAnchor. Until then the @BindView fields are
        // null.
        ButterKnife.bind(this, view);
        //设置view
        setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable and touchable outside lets a back press or a tap on the dimmed area
        // close the window.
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

    //设置提示文本内容
    public void setMessage(String message) {
        alertMessageTextView.setText(message);
    }

    //让菜单在anchor所在窗口的中央显示
    public void showAtAnchor(final View anchor) {

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the window is not dismissed here, so the listener has to
                // call dismiss itself.
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });

        // Posting waits until the anchor is attached and laid out. Showing a PopupWindow before
        // the anchor has a window token throws.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });

    }

    public void showWithMessage(View anchor, String message) {
        setMessage(message);
        showAtAnchor(anchor);
    }

    /**
     * 确认监听
     */
    public interface OnConfirmListener {
        void onConfirm();
    }


}
