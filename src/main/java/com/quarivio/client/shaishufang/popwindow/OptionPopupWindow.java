/*
 * Builds a bottom sheet of options. The constructor inflates the layout, wires cancel to dismiss,
 * and makes the window full width, focusable and closable by an outside touch. addItem inflates
 * one row per option into the container, and show places the window at the bottom of the
 * activity's decor view. The context must be an Activity, because show casts it.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

/**
 * Options listed at the bottom of the screen above a cancel button. A tap on an option goes to
 * its listener, which decides whether to dismiss.
 */
public class OptionPopupWindow extends PopupWindow {
    private final Context context;
    private final LinearLayout container;

    public OptionPopupWindow(Context context) {
        super(context);
        this.context = context;
        // Inflated with a null parent, so the window's own width and height set below decide its
        // size.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_items_to_select, null);
        container = (LinearLayout) view.findViewById(R.id.selectItemContainerLayout);
        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimationFade);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    public void addItem(String label, final PopupItemClickListener listener) {
        // Inflated against container with attachToRoot false, so the row gets the container's
        // layout params but is only attached by addView below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select, container, false);
        ((TextView) itemView.findViewById(R.id.itemTextView)).setText(label);
        // Each row captures its own listener, so adding the same label twice gives two independent
        // rows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(OptionPopupWindow.this);
            }
        });
        container.addView(itemView);
    }

    public void show() {
        // Throws ClassCastException if the window was built with a context that is not an
        // Activity, such as the application context.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public interface PopupItemClickListener {
        void onItemClick(OptionPopupWindow popupWindow);
    }
}
