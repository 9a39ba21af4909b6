/*
 * Shows a full-screen, focusable notice popup with a title, a body and a confirm button. The
 * constructor inflates the layout and binds the three text views before anything else touches
 * them. setContent fills the title and body, and showAt wires the confirm button and defers
 * showing to the anchor's message queue.
 */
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

public class NoticePopupWindow extends PopupWindow{

    @BindView(R.id.noticeTitleTextView)
    TextView noticeTitleTextView;
    @BindView(R.id.noticeContentTextView)
    TextView noticeContentTextView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;
    private Context context;

    /**
     * When null, confirm dismisses the popup; when set, confirm only calls it and leaves
     * dismissing to the listener.
     */
    private OnConfirmListener listener;

    public NoticePopupWindow(Context context) {
        super(context);
        this.context = context;

        View dropDownView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_notice_message,null);
        ButterKnife.bind(this, dropDownView);
        setContentView(dropDownView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimationFade);
        update();
        // Black at alpha 0x66, that is 102 of 255 or about 40%, dims the screen behind the
        // full-size window.
        ColorDrawable dw = new ColorDrawable(0x66000000);
        setBackgroundDrawable(dw);
    }

    public void setContent(String title, String content){
        noticeTitleTextView.setText(title);
        noticeContentTextView.setText(content);
    }

    public void showAt(final View anchor){
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onConfirm();
                }else{
                    NoticePopupWindow.this.dismiss();
                }
            }
        });
        // Posting defers showAtLocation until the anchor's queue runs, so showAt can be called
        // while the anchor is still being set up.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                NoticePopupWindow.this.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });
    }

    public interface OnConfirmListener{
        void onConfirm();
    }
}
