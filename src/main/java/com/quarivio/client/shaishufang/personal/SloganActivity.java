/*
 * Edits a slogan of up to 100 characters and returns it to the caller. The starting text comes
 * from the "Slogan" extra. A watcher keeps a live character count that turns red past the limit.
 * The toolbar's right button either shows an over-limit popup, or sets RESULT_OK with the text as
 * the "Slogan" extra and finishes.
 */
package com.quarivio.client.shaishufang.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class SloganActivity extends BaseActivity {


    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.sloganEditText)
    EditText sloganEditText;

    @BindView(R.id.inputNumTextView)
    TextView inputNumTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slogan);
        ButterKnife.bind(this);

        initView();

    }

    private void initView() {

        customerToolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // A 100-character slogan is accepted; at 101 characters the popup is shown and the
                // activity stays open.
                if (sloganEditText.getText().length() > 100) {
                    mUpdatePopupWindow.showNoIcon(customerToolBar, "字数超过限制");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("Slogan", sloganEditText.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    setTDEvent("");
                    finish();
                }
            }
        });

        sloganEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses the raw Editable length, so spaces and line breaks count as
                // characters too.
                int length = s.length();
                if (length > 100) {
                    inputNumTextView.setTextColor(ContextCompat.getColor(mContext, R.color.brightRed));
                } else {
                    inputNumTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
                }
                inputNumTextView.setText("" + length);
            }
        });

        // The watcher is attached before setText, so the initial slogan already updates the
        // counter; setSelection then moves the cursor to the end of the text.
        String slogan = getIntent().getStringExtra("Slogan");
        sloganEditText.setText(slogan);
        sloganEditText.setSelection(slogan.length());

    }


}
