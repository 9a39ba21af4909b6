/*
 * Builds the Alipay order text from the given fields and runs PayTask.pay on a new thread; the raw
 * answer goes back through the caller's handler for PayResult to read.
 */
package com.quarivio.client.shaishufang.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/** Alipay payment of an order: the answer of PayTask.pay reaches the handler as message 1. */
public class Some {

    public static void pay(String orderNo, String subject, String body, String price, String notifyUrl,
                           final Handler handler, final Activity activity) {
        final String payInfo = "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\""
                + "&out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl + "\"";
        // pay blocks until the payment flow ends, so it must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // The message runs on the handler's own looper thread, so a main-thread handler
                // lets the caller update views.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
