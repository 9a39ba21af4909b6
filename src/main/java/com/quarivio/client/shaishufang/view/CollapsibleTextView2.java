/*
 * Inflates collapsible_text_view into this vertical layout and keeps the description and the
 * switch in step through the collapsed flag. setDesc first shows the whole text with the switch
 * hidden. After layout it decides whether the switch is needed. setCollapsed is the one place that
 * changes the line limit and the switch label together, so the two never disagree.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

/**
 * Description text with a "全文"/"收起" switch below it. Text longer than a few lines shows
 * collapsed with the switch; the switch expands and collapses it.
 */
public class CollapsibleTextView2 extends LinearLayout {
    private static final int COLLAPSED_LINES = 5;
    private TextView descTextView;
    private TextView switchTextView;
    private boolean collapsed = true;

    public CollapsibleTextView2(Context context) {
        this(context, null);
    }

    public CollapsibleTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.collapsible_text_view, this);
        descTextView = (TextView) findViewById(R.id.collapsibleDescTextView);
        switchTextView = (TextView) findViewById(R.id.collapsibleSwitchTextView);
        switchTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCollapsed(!collapsed);
            }
        });
    }

    public void setDesc(CharSequence text, TextView.BufferType type) {
        // The limit is cleared before the new text goes in, so text of five lines or fewer is
        // shown whole and no earlier collapse remains.
        descTextView.setMaxLines(Integer.MAX_VALUE);
        descTextView.setText(text, type);
        switchTextView.setVisibility(GONE);
        // The line count is known only after the text is laid out.
        descTextView.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 7-line text exceeds COLLAPSED_LINES (5), so it collapses to 5 lines
                // and the switch appears. A 5-line text stays whole with no switch.
                if (descTextView.getLineCount() > COLLAPSED_LINES) {
                    switchTextView.setVisibility(VISIBLE);
                    setCollapsed(true);
                }
            }
        });
    }

    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        descTextView.setMaxLines(collapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
        switchTextView.setText(collapsed ? R.string.views_text_expand : R.string.views_text_collapse);
    }
}
