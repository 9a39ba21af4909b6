/*
 * Handles MiPush SDK callbacks for registration, commands and notifications, and keeps the latest
 * registration id, alias, topic, user account and accept-time window in instance fields. When a
 * notification is clicked, its content is parsed as JSON into a PushPayload, and the payload's
 * type picks the screen to open, with the value passed as an extra. A successful registration
 * result stores the id and, if the user is logged in, sends it with the stored uid to the server
 * through bindPhone. The request runs on an IO thread and delivers its result on the main thread.
 */
package com.quarivio.client.shaishufang.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quarivio.client.shaishufang.CommonWebViewActivity;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.mall.PaidOrderDetailActivity;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.MessageDetailActivity;
import com.quarivio.client.shaishufang.social.TrendDetailActivity;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

public class XMPushMessageReceiver extends PushMessageReceiver {

    /**
     * Set only when a "register" result has result code 0, in either onCommandResult or
     * onReceiveRegisterResult.
     */
    private String mRegId;

    /**
     * Raw content of the latest arrived or clicked notification, expected to be PushPayload JSON.
     */
    private String mMessage;

    /**
     * Topic, alias and user account are also taken from messages, but each message updates at most
     * one of them.
     */
    private String mTopic;

    private String mAlias;

    private String mUserAccount;

    /**
     * Start and end of the accept-time window, taken from the first and second arguments of a
     * successful "accept-time" command.
     */
    private String mStartTime;

    private String mEndTime;

    private String mCommand;

    private String mReason;

    private long mResultCode = -1;


    /**
     * Pass-through messages are received but ignored, so nothing is parsed, logged or opened for
     * them.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {

    }

    /**
     * Runs when the user taps a notification. Every started intent sets FLAG_ACTIVITY_NEW_TASK
     * because Android requires it when an activity is started from a context that is not an
     * Activity.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        mMessage = miPushMessage.getContent();
        // The checks run in priority order: a non-empty topic wins over an alias, and an alias
        // wins over a user account. A message carrying a topic and an alias updates only mTopic.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
        SSFLog.e("===", mMessage);
        PushPayload pushPayload;
        // Malformed JSON makes Gson throw a subclass of JsonParseException, so a bad payload
        // returns quietly instead of crashing the receiver.
        try {
            pushPayload = new Gson().fromJson(mMessage, PushPayload.class);
        } catch (JsonParseException e) {
            return;
        }
        if (pushPayload == null || pushPayload.getType() == null) {
            return;
        }
        SSFLog.e("+++", pushPayload.getType());
        SSFLog.e("+++", pushPayload.getValue());
        SSFLog.e("+++", pushPayload.getTitle());
        SSFLog.e("+++", pushPayload.getExtra());
        // Content that does not parse to a payload with a non-null type opens nothing. Gson returns
        // null for null or empty content, and a null type would make the string switch throw. Types
        // not listed fall through to default and open nothing.
        switch(pushPayload.getType()){
            case "BOOK":
            {
                Intent intent = new Intent(context, BookDetailActivity.class);
                // Each target screen reads the payload value under its own extra key. Here the
                // value is a book id under "bid".
                intent.putExtra("bid", pushPayload.getValue());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            case "BOOKROOM":
            {
                Intent intent = new Intent(context, OthersHomeActivity.class);
                // BOOKROOM and MESSAGE both treat the value as a user id under "UserId", but they
                // open different screens.
                intent.putExtra("UserId", pushPayload.getValue());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            case "BOOKPOST":
            // Both post types share the trend detail screen, which receives the value as
            // "TrendId".
            case "TIMELINE":
            {
                Intent intent = new Intent(context, TrendDetailActivity.class);
                intent.putExtra("TrendId", pushPayload.getValue());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            case "MESSAGE":
            {
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("UserId", pushPayload.getValue());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            case "WEBVIEW":{
                Intent intent = new Intent(context, CommonWebViewActivity.class);
                // The value is passed on unchanged as the page URL.
                intent.putExtra("Url", pushPayload.getValue());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            case "DEALORDER":{
                // value holds the order number and the order status, separated by a comma
                String[] value = pushPayload.getValue().split(",");
                Intent intent = new Intent(context, PaidOrderDetailActivity.class);
                // The value must contain a comma, or value[1] throws. For "12345,2", OrderNumber
                // is "12345" and status is 2. Anything after a second comma is dropped.
                intent.putExtra("OrderNumber", value[0]);
                // The status part must be a bare integer, because parseInt does not trim.
                // "12345,2" gives 2, while "12345, 2" throws NumberFormatException.
                intent.putExtra("status", Integer.parseInt(value[1]));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Logs the content and parsed fields of a notification as it arrives. Nothing is opened until
     * the user clicks it.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }
        SSFLog.e("===", mMessage);
        PushPayload pushPayload = new Gson().fromJson(mMessage, PushPayload.class);
        SSFLog.e("+++", pushPayload.getType());
        SSFLog.e("+++", pushPayload.getValue());
        SSFLog.e("+++", pushPayload.getTitle());
        SSFLog.e("+++", pushPayload.getExtra());
    }

    /**
     * A command counts as successful only when its result code is 0. On success, the command's
     * arguments overwrite the matching fields. After "unset-alias", mAlias holds the alias that
     * was just removed.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // A null or short argument list gives null rather than throwing. One argument ["a"] gives
        // cmdArg1 "a" and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // A missing preference reads as false, so a fresh install counts as logged out and
                // skips binding.
                boolean logined = PreferenceUtils.getBoolean2(PreferenceKey.LOGINED, false);
                if(logined){
                    bindPhone(mRegId);
                }
                SSFLog.e("===mRegId", mRegId);
            }
        }
    }

    /**
     * The uid falls back to an empty string when none is stored. It is sent with the registration
     * id, the platform "android" and the action "bind".
     */
    private void bindPhone(String mRegId) {
        String uid = PreferenceUtils.getString2(PreferenceKey.UID, "");
        // The call runs on an IO thread and its callbacks run on the main thread. Completion and
        // errors are received without any action.
        ApiServiceHolder.getService().bindPhone(uid, mRegId, "android", "bind")
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Subscriber<HttpResult<Object>>() {
                      @Override
                      public void onCompleted() {

                      }

                      @Override
                      public void onError(Throwable e) {

                      }

                      @Override
                      public void onNext(HttpResult<Object> objectHttpResult) {
                          handleResult(objectHttpResult);
                      }

                      // Called only from onNext with the server reply. Its body does nothing, so
                      // the reply has no effect.
                      public void handleResult(HttpResult<Object> objectHttpResult) {

                      }
                  });
    }
}
