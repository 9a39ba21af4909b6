/*
 * Editable counterpart of NullMenuTextView that reuses its action-mode callback, so selecting text
 * opens no menu.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText whose text selection shows no copy/paste menu.
 */
public class NullMenuEditText extends AppCompatEditText {

    public NullMenuEditText(Context context) {
        this(context, null);
    }

    public NullMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The callback keeps no state, so a new one for each view is all that is needed.
        setCustomSelectionActionModeCallback(new NullMenuTextView.NullActionModeCallback());
    }
}
