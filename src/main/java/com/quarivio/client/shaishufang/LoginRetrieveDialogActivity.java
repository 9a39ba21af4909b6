/*
 * Lets the user request a password reset by email: the retrieve button validates the typed
 * address, shows a progress dialog and starts a worker thread that posts it. requestPassword
 * reports back with sendMessage, using code 0 with an error text or code 1 with the server's
 * result text. The handler built in onCreate dismisses the dialog and either toasts the error or
 * switches the screen to its sent state. The email field is written on the UI thread before the
 * thread starts and is read by requestPassword on that thread.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.util.RegularValidateUtils;
import com.quarivio.client.shaishufang.parse.AccountForgetParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.view.ProgressDialogSSF;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRetrieveDialogActivity extends BaseActivity {

    private View backButton;
    private View retrieveButton;
    private ProgressDialogSSF progressDialog;
    /**
     * Set from the input field on each tap and again by checkInput; requestPassword reads it on
     * the worker thread.
     */
    private String email;
    /**
     * Replaced with a fresh parser on each request, so values from an earlier attempt are not
     * reused.
     */
    private AccountForgetParser parser;
    /**
     * Holds the last toast shown, so onBackPressed can cancel it before the screen closes.
     */
    private Toast toast;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_retrieve);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = ProgressDialogSSF.createDialog(this);
        retrieveButton = findViewById(R.id.retrieve);

        retrieveButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                EditText editText = (EditText) findViewById(R.id.email);
                email = editText.getText().toString();
                // 检查输入
                if (checkInput()) {
                    progressDialog.show();
                    // requestPassword runs on a new thread, and its outcome comes back only
                    // through the handler below.
                    new Thread(){
                        @Override
                        public void run() {
                            requestPassword();
                        }
                    }.start();
                }
            }
        });

        // Created on the UI thread in onCreate, so handleMessage runs there and may touch views;
        // every message first dismisses the progress dialog.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                progressDialog.dismiss();
                switch (msg.what) {
                case 0:
                    showToast((String) msg.obj);
                    break;
                // Success hides the input views, shows the sent notice and rebinds the retrieve
                // button to close the screen, so a second tap does not send another request.
                case 1:
                    findViewById(R.id.unsend_msg).setVisibility(View.GONE);
                    findViewById(R.id.email).setVisibility(View.GONE);
                    findViewById(R.id.email_container).setVisibility(View.GONE);
                    findViewById(R.id.sended_email).setVisibility(View.VISIBLE);
                    findViewById(R.id.sended_msg).setVisibility(View.VISIBLE);
                    retrieveButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    break;
                default:
                    break;
                }
            }
        };
    }
    
    private void requestPassword() {

        parser = new AccountForgetParser();
        List<NameValuePair> nvps =new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("email", email));
        Network.getNetwork(this).httpPostUpdate(
                "http://books.example/index.php/api2/account/forget/",
                nvps ,
                parser,
                LoginRetrieveDialogActivity.this);

        // Checked in order: a structured ErrorInfo wins, then a non-empty error string, then the
        // result message; if none of them is set, no message is sent.
        ErrorInfo erro = parser.getErrorInfo();
        if (erro != null) {
            sendMessage(0, erro.getMessage());
        } else if (parser.getErrorMessage() != null && !parser.getErrorMessage().equals("")) {
            sendMessage(0, parser.getErrorMessage());
        } else if (parser.getResultMessage() != null){
            sendMessage(1, parser.getResultMessage());
        }
    }

    /**
     * 检查输入
     */
    private boolean checkInput() {
        // Stays true only when the address is non-empty and passes RegularValidateUtils.isEmail;
        // each failure shows its own toast.
        boolean flower = true;
        EditText editText = (EditText) findViewById(R.id.email);
        email = editText.getText().toString();

        if (null == email || email.equals("")) {
            showToast(getString(R.string.check_email_none));
            flower = false;
        } else if (!RegularValidateUtils.isEmail(email)) {
            showToast(getString(R.string.check_email_error));
            flower = false;
        }

        return flower;
    }

    /**
     * 显示提示
     * 
     * @param toastMsg
     */
    private void showToast(String toastMsg) {
        // Inflates the custom toast layout so the text appears in it, centered on screen.
        View layout = LayoutInflater.from(this).inflate(R.layout.notice_toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(toastMsg);

        // The reference is stored in the field and replaces any earlier one, so cancelToast only
        // reaches the most recent toast.
        toast = Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /*
     * 取消提示
     */
    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 按返回键
     */
    @Override
    public void onBackPressed() {

        // Cancelled first so the toast does not stay on screen after the activity is gone.
        cancelToast();
        super.onBackPressed();
    }
}
