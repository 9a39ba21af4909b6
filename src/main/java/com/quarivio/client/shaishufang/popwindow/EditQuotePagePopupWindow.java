/*
 * Shows a full-screen popup that fades in and out and edits a quote page value. The constructor
 * inflates and binds the layout. show() wires the confirm button and displays the window, then
 * fills the field and opens the keyboard. getQuotePage() reads back what the user typed, and
 * confirmation goes to the listener set through setConfirmListener.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.KeyboardUtils;

public class EditQuotePagePopupWindow extends PopupWindow {

    @BindView(R.id.quotePageEditText)
    EditText quotePageEditText;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;

    private Context context;
    /**
     * Optional; while it is null, the confirm button only dismisses the popup.
     */
    private OnConfirmListener listener;

    public EditQuotePagePopupWindow(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_edit_quote_page, null);
        // Binding fills the two annotated views, which stay null until this call.
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimationFade);
        update();
        // A translucent black ARGB ColorDrawable, drawn behind the content as the dimmed backdrop.
        ColorDrawable dw = new ColorDrawable(0x66000000);
        setBackgroundDrawable(dw);
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void show(View view, final String text) {
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a listener present the popup is not dismissed here, so the listener must
                // call dismiss() itself, typically after reading getQuotePage().
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
        showAtLocation(view, Gravity.CENTER, 0, 0);
        // Posted so the text, cursor and keyboard are applied after the show request, once the
        // field sits in a displayed window.
        quotePageEditText.post(new Runnable() {
            @Override
            public void run() {
                quotePageEditText.setText(text);
                // Puts the cursor after the last character; a null text makes text.length() throw,
                // which is caught so the keyboard still opens.
                try {
                    quotePageEditText.setSelection(text.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                KeyboardUtils.showKeyboard(context, quotePageEditText);
            }
        });

    }

    public String getQuotePage() {
        return quotePageEditText.getText().toString();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
