/*
 * Inflates customer_search_title into this layout and wires its back, search and clear controls.
 * Every search path ends in search(), which passes the trimmed box text to the OnSearchListener
 * when one is set. The clear button empties the box and then calls the OnCancelListener. A
 * TextWatcher shows the clear button only while the box holds text.
 */
package com.quarivio.client.shaishufang.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

/**
 * Search title bar: back button, search box with a clear button, and a search button. A search
 * (button, keyboard search key or setTextAndSearch) reports the box's text to OnSearchListener;
 * clearing the box reports to OnCancelListener.
 */
public class CustomerSearchTitle extends LinearLayout {
    private EditText searchEditText;
    private ImageView searchClearImageView;
    private OnSearchListener onSearchListener;
    private OnCancelListener onCancelListener;

    public CustomerSearchTitle(Context context) {
        this(context, null);
    }

    public CustomerSearchTitle(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.customer_search_title, this);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchClearImageView = (ImageView) findViewById(R.id.searchClearImageView);
        // Hidden at the start because the box starts empty. The watcher below controls its
        // visibility from the first edit on.
        searchClearImageView.setVisibility(GONE);
        findViewById(R.id.searchBackImageView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can go back; with any other context the back button
                // does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        findViewById(R.id.searchTextView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchClearImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires the watcher, which hides the clear button before onCancel
                // runs.
                searchEditText.setText("");
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and an Enter key. The event is null
                // for editor actions that come without a key event, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                // Other editor actions are left to the default handling.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchClearImageView.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
            }
        });
    }

    private void search() {
        if (onSearchListener != null) {
            // The listener always gets trimmed text, which may be empty: "  " arrives as "".
            onSearchListener.onSearch(getSearchText());
        }
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.onSearchListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    /**
     * This adds a watcher rather than replacing one, so the internal watcher keeps the clear
     * button working.
     */
    public void addTextChangeListener(TextWatcher watcher) {
        searchEditText.addTextChangedListener(watcher);
    }

    public String getSearchText() {
        return searchEditText.getText().toString().trim();
    }

    public void setSearchText(String text) {
        searchEditText.setText(text);
        // Puts the cursor after the last character so typing continues at the end.
        searchEditText.setSelection(searchEditText.getText().length());
    }

    public void setSearchHint(String hint) {
        searchEditText.setHint(hint);
    }

    /**
     * Puts the text in the box and searches it as if it were typed.
     */
    public void setTextAndSearch(String text) {
        setSearchText(text);
        // The text is read back through getSearchText, so the listener gets it trimmed even if it
        // was passed in with spaces.
        search();
    }

    public interface OnSearchListener {
        void onSearch(String text);
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
