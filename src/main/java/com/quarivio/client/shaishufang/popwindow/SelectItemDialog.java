/*
 * Bottom-sheet list of text options with a cancel row. Callers register label and listener pairs
 * with addItem in display order, then call show, which builds one row per pair. Tapping a row
 * passes the dialog to that pair's listener, which decides whether to dismiss. The two lists stay
 * index-aligned because addItem is the only place that appends to them.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

import java.util.ArrayList;
import java.util.List;

public class SelectItemDialog extends BottomSheetDialog {

    private LinearLayout container;
    private Context context;
    /**
     * Parallel with listeners: index i in each list belongs to the same row.
     */
    private List<String> labels = new ArrayList<>();
    private List<OnSelectItemListener> listeners = new ArrayList<>();

    public SelectItemDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_items_to_select);
        container = (LinearLayout) findViewById(R.id.selectItemContainerLayout);
        findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void addItem(String label, @NonNull OnSelectItemListener listener) {
        labels.add(label);
        listeners.add(listener);
    }

    /**
     * Rows are rebuilt on every show after clearing the container.
     */
    @Override
    public void show() {
        // Clearing first keeps repeated show calls from stacking duplicate rows, and items added
        // since the last show appear now.
        container.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select, container, false);
            // Copied to a final local so each click handler captures its own row's index rather
            // than the loop variable.
            final int index = i;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is not dismissed here; the listener must call dismiss if a
                    // selection should close it.
                    listeners.get(index).onItemSelected(SelectItemDialog.this);
                }
            });
            TextView itemTextView = (TextView) itemView.findViewById(R.id.itemTextView);
            itemTextView.setText(labels.get(i));
            // The last row hides its divider, so with three items only the first two show one, and
            // a single item shows none.
            if (i == labels.size() - 1) itemView.findViewById(R.id.itemDividerView).setVisibility(View.GONE);
            container.addView(itemView);
        }
        super.show();
    }

    public interface OnSelectItemListener {
        void onItemSelected(SelectItemDialog dialog);
    }

}
