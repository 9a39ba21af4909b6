/*
 * Builds a full-screen, focusable popup from the pop_ratting layout over a translucent dark
 * backdrop and wires its three buttons to onClick. onClick records the choice where one applies
 * and always dismisses. showAtCenter defers showing until the anchor's message queue runs.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;

/**
 * Asks the user to rate the app in the market. Rating or declining both stop the prompt from
 * showing again; "later" only closes it.
 */
public class RattingPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Used by the click handler to read the package name and to start the store activity.
     */
    private final Context context;

    public RattingPopupWindow(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_ratting, null);
        view.findViewById(R.id.rateTextView).setOnClickListener(this);
        view.findViewById(R.id.refuseTextView).setOnClickListener(this);
        view.findViewById(R.id.laterTextView).setOnClickListener(this);
        setContentView(view);
        // Filling the whole window lets the background drawable dim everything behind the dialog.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives key events such as back.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    public void showAtCenter(final View anchor) {
        // Posting waits until the anchor has been attached and laid out; showing a popup over a
        // view that has no window token throws.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rateTextView:
                // The flag is cleared before the store is opened, so the prompt stays off even
                // when no store app can be found.
                PreferenceUtils.saveBoolean(PreferenceKey.SHOW_RATTING_DIALOG, false);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                // NEW_TASK is needed because context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no market app available to open the link
                }
                break;
            case R.id.refuseTextView:
                PreferenceUtils.saveBoolean(PreferenceKey.SHOW_RATTING_DIALOG, false);
                break;
        }
        // Every button ends here, including later; later changes no preference, so the prompt may
        // show again.
        dismiss();
    }
}
