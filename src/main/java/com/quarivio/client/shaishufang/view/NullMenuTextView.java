/*
 * Installs a callback whose onCreateActionMode returns false, so the text-selection action mode
 * never starts. NullMenuEditText uses the same static callback class.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * TextView whose text selection shows no copy/paste menu.
 */
public class NullMenuTextView extends AppCompatTextView {

    public NullMenuTextView(Context context) {
        this(context, null);
    }

    public NullMenuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomSelectionActionModeCallback(new NullActionModeCallback());
    }

    /**
     * Refuses every action mode, so no selection menu appears.
     */
    static class NullActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework to cancel the action mode, so no copy/paste bar
            // appears.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing in the menu is changed, hence false.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No item is handled here, and since creation is refused no item can be clicked
            // anyway.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }
}
