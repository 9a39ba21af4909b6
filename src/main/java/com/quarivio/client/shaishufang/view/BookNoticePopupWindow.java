/*
 * Adapts the popwindow package's book notice to the older screens' calls: setlimitNums passes the
 * counts on to updateCounts, and show fills in the message and centers the popup on the activity's
 * window.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

/**
 * The book-limit notice of the older screens: a message above the book and active-day counts.
 */
public class BookNoticePopupWindow extends com.quarivio.client.shaishufang.popwindow.BookNoticePopupWindow {
    private final Activity activity;

    public BookNoticePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setlimitNums(String bookCount, String loginDayCount) {
        updateCounts(bookCount, loginDayCount);
    }

    public void show(String content) {
        // The activity is kept for this check and to anchor the popup on its decor view.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TextView contentTextView = (TextView) getContentView().findViewById(R.id.bookNoticeContentTextView);
        contentTextView.setText(content);
        // Made visible on every show, whatever state the view was in before.
        contentTextView.setVisibility(View.VISIBLE);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
