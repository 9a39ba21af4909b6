/*
 * Full-screen popup that shows a notice with two progress counts and closes when its confirm view
 * is tapped. The constructor inflates the layout and configures the window only when given an
 * Activity that is not finishing. Otherwise activity and contentView stay null, and updateCounts
 * returns early without touching any view. Callers build the window, call updateCounts to fill the
 * counts, and then show it themselves.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class BookNoticePopupWindow extends PopupWindow {

    /**
     * Set only when the constructor accepted the Activity; null here means no content view was
     * built.
     */
    Activity activity;
    private View contentView;

    public BookNoticePopupWindow(final Activity activity) {
        super(activity);
        // Skipping a null or finishing Activity avoids inflating views for a window that is going
        // away, and leaves the popup with no content.
        if (activity != null && !activity.isFinishing()) {
            this.activity = activity;
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.dialog_book_notices, null);
            initView();
        }
    }

    private void initView() {
        setContentView(contentView);
        // 设置PopupWindow的宽度
        setWidth(MATCH_PARENT);
        // 设置PopupWindow的高度
        setHeight(MATCH_PARENT);
        // 设置PopupWindow可获得焦点
        setFocusable(true);
        // Combined with focusable and the background drawable set below, this lets touches outside
        // the content reach the window so it can be dismissed.
        setOutsideTouchable(true);
        setTouchable(true);
        //设置PopupWindow的动画效果
        setAnimationStyle(R.style.AnimationFade);
        update();
        //设置PopupWindow的背景
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        contentView.findViewById(R.id.confirmTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void updateCounts(String bookCount, String loginDayCount) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final TextView bookCountLimitTextView = (TextView) contentView.findViewById(R.id.bookCountLimitTextView);
        final TextView loginDayLimitTextView = (TextView) contentView.findViewById(R.id.loginDayLimitTextView);
        // Passing bookCount "12" and loginDayCount "3" gives "藏书总量：12/50" and "活跃天数：3/10". The
        // denominators are fixed in the text, and the inputs are concatenated without parsing, so
        // any string passes through unchanged.
        bookCountLimitTextView.setText("藏书总量：" + bookCount + "/50");
        loginDayLimitTextView.setText("活跃天数：" + loginDayCount + "/10");
    }

}
