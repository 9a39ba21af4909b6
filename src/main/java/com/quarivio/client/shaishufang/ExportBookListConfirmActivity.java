/*
 * Shows an export order for the email passed in the launching intent and lets the user pay either
 * in-app through Some.pay or through ExportWebPayActivity. loadOrder asks ExportService for an
 * order, and the in-app button only works once an order number has arrived. The in-app result
 * comes back through payHandler, which stores a message and sets resultReceived. When the activity
 * resumes after a payment attempt, a one-second timer task watches that flag and shows the result
 * dialog on the UI thread. The static paySuccess flag lets the web-pay screen close this one when
 * the user returns.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.service.ExportService;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.OrderInfo;
import com.quarivio.client.shaishufang.util.PayResult;
import com.quarivio.client.shaishufang.util.Some;

import java.util.Timer;
import java.util.TimerTask;

public class ExportBookListConfirmActivity extends BaseActivity {
    private TextView titleText;
    private ProgressBar progressBar;
    private View backButton;
    private View payButton, webPayButton;
    private OrderInfo orderInfo;
    /**
     * Static so that ExportWebPayActivity can set it. onCreate resets it, and onResume finishes
     * this screen whenever it is true.
     */
    public static boolean paySuccess = false;

    private Timer pollTimer;
    private PaymentPollTask pollTask;

    private String resultMessage = "";
    /**
     * Set when an in-app payment starts. The next onResume clears it and turns it into one polling
     * run.
     */
    private boolean payPending = false;
    /**
     * Written by payHandler on the main thread and read by PaymentPollTask on the timer thread.
     */
    private boolean resultReceived = false;
    /**
     * Becomes true only when the order response has a non-empty order number and no error. It
     * guards the in-app pay button.
     */
    private boolean orderReady = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_books_confirm);
        // Reset because the static field outlives the activity. A success left over from an
        // earlier visit would otherwise finish this screen on its first onResume.
        paySuccess = false;
        final String email = getIntent().getStringExtra("shaishufang.email");
        titleText = (TextView) findViewById(R.id.center_text);
        titleText.setText("确认订单");

        progressBar = (ProgressBar) findViewById(R.id.topbar_progress);
        progressBar.setVisibility(View.VISIBLE);

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        payButton = findViewById(R.id.app_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clicks do nothing until loadOrder has received an order number, because
                // orderInfo would still be empty.
                if (orderReady) {
                    payPending = true;
                    // Cleared so that the poll started by the next onResume waits for this
                    // attempt's result, not an earlier one.
                    resultReceived = false;

                    ((ImageView) findViewById(R.id.app_export_select_icon)).setImageResource(R.mipmap.export_select);
                    ((ImageView) findViewById(R.id.web_export_select_icon)).setImageResource(R.mipmap.export_unselect);

                    // The result arrives later, as a message to payHandler with what 1 and a
                    // result string in obj.
                    Some.pay(orderInfo.getOrderNo(), orderInfo.getSubject(), orderInfo.getBody(), orderInfo.getPrice(),
                            orderInfo.getNotifyUrl(), payHandler, ExportBookListConfirmActivity.this);
                }
            }
        });

        webPayButton = findViewById(R.id.web_pay);
        webPayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ImageView) findViewById(R.id.app_export_select_icon)).setImageResource(R.mipmap.export_unselect);
                ((ImageView) findViewById(R.id.web_export_select_icon)).setImageResource(R.mipmap.export_select);
                // The web flow receives the same email under its own extra key, which is the key
                // ExportWebPayActivity checks for.
                Intent intent = new Intent(ExportBookListConfirmActivity.this, ExportWebPayActivity.class);
                intent.putExtra("shaishufang.export.email", email);
                startActivity(intent);
            }
        });

        loadOrder(email);
    }

    private void loadOrder(String email) {
        // With a null or empty email no request is made. The progress bar then stays visible and
        // orderReady stays false.
        if (email == null || "".equals(email))
            return;

        // The new OrderInfo is passed to requestOrder as its last argument. onSuccess reads this
        // object rather than the ApiResponse, so the outcome depends on what the service writes
        // into it.
        orderInfo = new OrderInfo();

        ExportService.getInstance().requestOrder(email, new ResponseCallback() {

            @Override
            public void onSuccess(ApiResponse response) {
                progressBar.setVisibility(View.GONE);
                // An error text is checked before the order number. Only a non-empty order number
                // with no error makes the pay controls visible and sets orderReady.
                if (orderInfo.getError() != null && !"".equals(orderInfo.getError()))
                {
                    Toast.makeText(ExportBookListConfirmActivity.this, orderInfo.getError(), Toast.LENGTH_LONG).show();
                }
                else if (orderInfo.getOrderNo() != null && !"".equals(orderInfo.getOrderNo())) {
                    findViewById(R.id.export_confirm_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.app_pay_bg).setVisibility(View.VISIBLE);
                    orderReady = true;
                }
                else {
                    Toast.makeText(ExportBookListConfirmActivity.this, "无订单号返回", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(ExportBookListConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);

            }

        }, orderInfo);
    }

    @Override
    public void onResume() {
        super.onResume();

        // paySuccess is set by the web-pay success dialog, so coming back from that screen closes
        // this one as well.
        if (paySuccess) {
            finish();
        } else {
            // Only a resume that follows an in-app attempt starts polling. The flag is cleared so
            // that later resumes do not start it again.
            if (payPending) {
                payPending = false;
                startPolling();
            }
        }
    }

    /**
     * stopPolling runs first, so only one timer exists at a time. Delay 0 with period 1000 ms
     * makes the first check run at once and then once a second. If scheduling throws, the
     * exception is swallowed and no poll runs.
     */
    private synchronized void startPolling()
    {
        stopPolling();

        try
        {
            pollTask = new PaymentPollTask();
            pollTimer = new Timer();
            pollTimer.schedule(pollTask, 0, 1000);
        } catch (Exception e)
        {
        }
    }

    /**
     * Cancels the task and the timer and nulls both fields. It is also called from the timer
     * thread inside PaymentPollTask.run.
     */
    private void stopPolling()
    {
        if (pollTask != null)
            pollTask.cancel();
        pollTask = null;

        if (pollTimer != null)
            pollTimer.cancel();
        pollTimer = null;
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * Only what 1 is handled; any other message is ignored.
     */
    public Handler payHandler = new Handler() {
        public void handleMessage(Message msg) {
            PayResult result = new PayResult((String) msg.obj);
            switch (msg.what) {
                case 1: {
                    resultReceived = true;
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Each of the three matched status strings sets the text for the later dialog.
                    // Only the first one also sets ExportBookListActivity.finishOnResume. Any
                    // other status, including null, gives the failure text without a toast.
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        Toast.makeText(ExportBookListConfirmActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        resultMessage = "操作成功！我们会将藏书书目投递到你的邮箱中。";
                        ExportBookListActivity.finishOnResume = true;
                    }
                    else if (TextUtils.equals(resultStatus, "8000"))
                    {
                        Toast.makeText(ExportBookListConfirmActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        resultMessage = "支付结果确认中";
                    }
                    else if (TextUtils.equals(resultStatus, "4000"))
                    {
                        Toast.makeText(ExportBookListConfirmActivity.this, "支付失败,未检测到客户端", Toast.LENGTH_SHORT).show();
                        resultMessage = "支付失败";
                    }
                    else
                    {
                        resultMessage = "支付失败";
                    }
                    break;
                }
            }
        }
    };

    // 每秒检查一次是否已收到支付结果，收到后显示结果对话框
    private class PaymentPollTask extends TimerTask
    {
        public void run()
        {
            // Runs on the Timer thread. Every tick before resultReceived turns true does nothing.
            if (resultReceived)
            {
                // Polling stops before the dialog is posted, so the dialog is shown only once per
                // poll.
                stopPolling();
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        showResultDialog();
                    }
                });

            }
        }
    }

    private void showResultDialog()
    {
        // Not cancelable, so the only way out is the OK button, which finishes the activity.
        new AlertDialog.Builder(ExportBookListConfirmActivity.this).setCancelable(false)
                .setTitle("提示").setMessage(resultMessage)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ExportBookListConfirmActivity.this.finish();
                    }
                }).show();
    }

}
