/*
 * Holds the collapsed state in one flag and turns it into a line limit: 4 lines with a trailing
 * ellipsis when collapsed, no limit when expanded. The click listener and outside callers both go
 * through setCollapsed.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Text shown collapsed to a few lines; a tap expands it to full length and another collapses it.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 4;
    private boolean collapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ellipsis appears only while the 4-line limit cuts the text short.
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCollapsed(!collapsed);
            }
        });
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
    }

    public boolean isCollapsed() {
        return collapsed;
    }
}
