/*
 * Shows text recognized from a scanned page in an editable field, lets the user correct it, and
 * sends the result on. onCreate reads the OcrResult from the launching intent, and
 * initQuoteEditText fills the field and attaches a character counter that turns red above 1000.
 * Continue scan writes the edited text back into the same OcrResult and returns it to the caller
 * with RESULT_OK. Next step forwards it to RelatedBookActivity when no book model is attached, and
 * to NewCreateTrendActivity otherwise. The activity stays registered on EventBus from onCreate to
 * onDestroy, so a CloseOcrEvent posted elsewhere can finish it.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.CloseOcrEvent;
import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.social.NewCreateTrendActivity;
import com.quarivio.client.shaishufang.util.KeyboardUtils;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.CustomerToolBar;
import com.quarivio.client.shaishufang.view.NullMenuEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OcrResultActivity extends BaseActivity {
    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;
    @BindView(R.id.inputNumTextView)
    TextView inputNumTextView;
    @BindView(R.id.quoteEditText)
    NullMenuEditText quoteEditText;
    @BindView(R.id.continueScanTextView)
    TextView continueScanTextView;
    @BindView(R.id.nextStepTextView)
    TextView nextStepTextView;
    @BindView(R.id.bottomFunctionLayout)
    RelativeLayout bottomFunctionLayout;

    private OcrResult ocrResult;

    /**
     * Going over this limit only recolors the counter while typing; it blocks next step but not
     * continue scan.
     */
    private final int maxTextLength = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_result);
        //绑定Activity到Butterknife上
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; without it onCloseOcr would never receive
        // events.
        EventBus.getDefault().register(this);
        // This is null if the intent has no such extra; initQuoteEditText then catches the
        // exception raised by setText.
        ocrResult = (OcrResult) getIntent().getSerializableExtra("OcrResult");
        initQuoteEditText();
    }

    //初始化quoteEditText
    private void initQuoteEditText() {
        // The watcher is attached before setText, so the counter also reflects the initially
        // recognized text.
        quoteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 1001 characters shows "1001" in red, while 1000 stays in the title
                // color.
                int inputNum = s.length();
                inputNumTextView.setText(String.valueOf(inputNum));
                if (inputNum > maxTextLength) {
                    inputNumTextView.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                } else {
                    inputNumTextView.setTextColor(ContextCompat.getColor(mContext, R.color.textTitle));
                }
            }
        });
        // Any exception here is printed and the field is left as it was, so the screen still
        // opens.
        try {
            quoteEditText.setText(ocrResult.getWordsResult());
            // Puts the cursor after the last character so the user can continue editing at the
            // end.
            quoteEditText.setSelection(quoteEditText.getText().length());
            KeyboardUtils.hideKeyboard(mContext, quoteEditText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread because finish must run there, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(CloseOcrEvent closeOcrEvent) {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Unregistering before super keeps events from arriving while the activity is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports the back press through setTDEvent after the default back handling has run.
        setTDEvent("A11020100");
    }


    @OnClick({R.id.continueScanTextView, R.id.nextStepTextView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.continueScanTextView:
                // Overwrites the recognized text in the same object so the caller receives the
                // user's corrections.
                ocrResult.setWordsResult(quoteEditText.getText().toString());
                setResult(RESULT_OK, new Intent().putExtra("OcrResult", ocrResult));
                finish();
                break;
            case R.id.nextStepTextView:
                if (quoteEditText.getText().toString().length() > maxTextLength)
                    ToastUtils.showToast("书摘最多" + maxTextLength + "字，请删除多余文字");
                else {
                    // Without a book model the user must first choose a related book; otherwise
                    // the flow skips straight to NewCreateTrendActivity. This screen is not
                    // finished here, so it stays until back is pressed or a CloseOcrEvent arrives.
                    if (ocrResult.getBookModel() == null) {
                        Intent intent = new Intent(mContext, RelatedBookActivity.class);
                        // Set before putExtra so the forwarded object carries the edited text.
                        ocrResult.setWordsResult(quoteEditText.getText().toString());
                        intent.putExtra("OcrResult", ocrResult);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, NewCreateTrendActivity.class);
                        ocrResult.setWordsResult(quoteEditText.getText().toString());
                        intent.putExtra("OcrResult", ocrResult);
                        startActivity(intent);
                    }
                }
                break;
        }
    }
}
