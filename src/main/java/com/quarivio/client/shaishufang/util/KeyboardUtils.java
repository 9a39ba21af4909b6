/*
 * Opens and closes the soft keyboard through the input method service, and guesses whether it is
 * open from the window's visible frame.
 */
package com.quarivio.client.shaishufang.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when either the service or the view is missing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        // Focus comes first because the keyboard is shown for the view that has focus.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Shows the keyboard once the view is laid out, for views shown in the same frame. */
    public static void showKeyboard2(final Context context, final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, view);
            }
        }, 200);
    }

    /** The keyboard counts as shown when it covers more than a quarter of the window. */
    public static boolean isKeyboardShown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // Example: a window 1920 px high with its visible bottom at 1100 has 820 px hidden, more
        // than 480, so the keyboard counts as shown.
        return root.getHeight() - visible.bottom > root.getHeight() / 4;
    }
}
