/*
 * Shows a bottom payment sheet where the user picks Alipay or WeChat Pay, then drives the payment
 * and opens the next screen. It starts either from a CreateOrderToken extra, which is
 * RSA-encrypted and sent to create the order, or from an existing order number, which is sent with
 * the chosen pay way. Both requests return a CreateOrderResult whose Alipay or WeChat parameters
 * decide which SDK is launched. The Alipay outcome comes back as a Position event on the EventBus,
 * and toOrderDetail turns it into the next screen before closing. The activity stays registered on
 * the EventBus from onCreate to onDestroy so that this hand-off can reach it.
 */
package com.quarivio.client.shaishufang.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.OrderCancelEvent;
import com.quarivio.client.shaishufang.event.Position;
import com.quarivio.client.shaishufang.app.AppConstants;
import com.quarivio.client.shaishufang.mall.entity.CreateOrderResult;
import com.quarivio.client.shaishufang.mall.entity.CreateOrderToken;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.util.Base64;
import com.quarivio.client.shaishufang.util.RSAUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.interfaces.RSAPublicKey;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 *  支付页面
 *
 */
public class PayActivity extends BaseActivity {
    @BindView(R.id.aliPayLayout)
    LinearLayout aliPayLayout;
    @BindView(R.id.wechatPayLayout)
    LinearLayout wechatPayLayout;
    @BindView(R.id.cancelTextView)
    TextView cancelTextView;
    @BindView(R.id.payLayout)
    LinearLayout payLayout;

    /**
     * Set from each server response and read by toOrderDetail for the order time on the success
     * path.
     */
    private CreateOrderResult orderResult;//订单创建结果
    private CreateOrderToken orderToken;//订单创建token
    /**
     * Starts as the intent extra but is replaced by the number in each server response, so the
     * screens opened later receive the server's value.
     */
    private String orderNumber;// 订单号
    private final int tokenMode = 1;//根据token支付
    private final int orderNumberMode = 2;//根据orderNumber支付
    /**
     * Chosen once in onCreate. When neither a token nor a non-empty order number is passed, it
     * keeps its default 0, and choosePayWay then takes the payOrder branch.
     */
    private int payMode;//当前使用哪种支付方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dialog);
        ButterKnife.bind(this);
        //注册EventBus
        EventBus.getDefault().register(this);

        // Slides the sheet in from the bottom; choosePayWay and onBackPressed play the matching
        // exit animation.
        payLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pay_layout_bottom_enter));

         orderToken = (CreateOrderToken) getIntent().getSerializableExtra("CreateOrderToken");
         orderNumber = getIntent().getStringExtra("OrderNumber");
        // The token is checked first, so if both extras are present the token flow is used.
        if (orderToken != null) {//需要发送请求准备支付
            payMode = tokenMode;
        } else if( !TextUtils.isEmpty(orderNumber)){//直接根据订单编号支付
            payMode = orderNumberMode;
        } else {
            ToastUtils.showToast("参数错误");
        }
    }

    /**
     * 根据支付结果打开对应页面
     * @param position 1:支付失败 2:支付成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toOrderDetail(Position position) {
        // Runs on the main thread after payWithAlipay posts Position(1) or Position(2). Any value
        // other than 1 counts as success: the success screen opens, an OrderCancelEvent is posted,
        // and orderResult must already hold the server response for its order time. In both
        // branches the result is RESULT_OK and the sheet closes with a fade.
        if (position != null) {
            if (position.getPosition() == 1) {//支付失败，到已付款订单详情页面
                Intent intent = new Intent(mContext, PaidOrderDetailActivity.class);
                intent.putExtra("OrderNumber", orderNumber);
                mContext.startActivity(intent);
            } else {//其他情况，打开支付成功页面
                Intent intent = new Intent(mContext, PaySuccessActivity.class);
                intent.putExtra("OrderNumber", orderNumber);
                intent.putExtra("OrderTime", orderResult.getOrderTime());
                mContext.startActivity(intent);

                EventBus.getDefault().post(new OrderCancelEvent());
            }
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(0, R.anim.alpha_hide);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register call in onCreate, so Position events no
        // longer reach this activity once it is destroyed.
        super.onDestroy();
        //取消注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @OnClick({ R.id.aliPayLayout, R.id.wechatPayLayout,R.id.cancelTextView,R.id.rootView})
    public void onViewClicked(View view) {
        // The cancel text and the root view both go through onBackPressed so the exit animation
        // plays; the two pay options differ only in the pay-way string they pass on.
        switch (view.getId()) {
            case R.id.cancelTextView:
                onBackPressed();
                break;
            case R.id.rootView:
                onBackPressed();
                break;
            case R.id.aliPayLayout://使用阿里支付
                choosePayWay("aliPay");
                break;
            case R.id.wechatPayLayout://使用微信支付
                choosePayWay("wxPay");
                break;
        }
    }

    private void choosePayWay(String payWay) {
        // In token mode the pay way is written into the token before it is serialised and
        // encrypted. In the other mode it travels as a separate argument next to the order number.
        if (payMode == tokenMode) {//提交token
            orderToken.setPayWay(payWay);
            submitOrderToken(orderToken);
        } else {//通过支付接口
            payOrder(payWay);
        }

        // The sheet slides out at once while the request is still running; the activity itself
        // stays open until a later step finishes it.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.pay_layout_bottom_out);
        payLayout.startAnimation(animation);
    }

    /**
     * 提交订单创建信息，创建订单，获取支付所需参数
     * @param orderToken
     */
    public void submitOrderToken(CreateOrderToken orderToken){
        // The token goes out as JSON encrypted with an RSA public key rebuilt from the Base64
        // constant in AppConstants; only the ciphertext is sent.
        String cryptTokenText;
        Gson gson = new Gson();
        String tokenText = gson.toJson(orderToken);
        RSAPublicKey key= (RSAPublicKey) RSAUtil.restorePublicKey(Base64.decode(AppConstants.encodedKey));
        cryptTokenText=RSAUtil.RSAEncode(key,tokenText.getBytes());
        SSFLog.e(cryptTokenText);
       //提交token,创建订单
        ApiServiceHolder.getService().payOrder(cryptTokenText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<CreateOrderResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<CreateOrderResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the error message, reports RESULT_CANCELED and
                        // closes the sheet with a fade.
                        ToastUtils.showToast(e.getMessage());
                        setResult(RESULT_CANCELED);
                        finish();
                        overridePendingTransition(0, R.anim.alpha_hide);

                    }

                    @Override
                    public void onNext(HttpResult<CreateOrderResult> resultHttpResult) {
                        handleResult(resultHttpResult);

                    }

                    public void handleResult(HttpResult<CreateOrderResult> resultHttpResult) {
                        // The response decides the SDK. An empty or null Alipay string means the
                        // WeChat parameters are used, and any other string goes to the Alipay SDK
                        // as its order info. For example, an Alipay value of "" leads to
                        // payWithWechat.
                        orderResult = resultHttpResult.getResult();
                        orderNumber = orderResult.getOrderNumber();
                        //根据创建订单结果，选择调用哪种支付接口
                        if(TextUtils.isEmpty(orderResult.getAliPayResult())){//微信支付
                            CreateOrderResult.WxPayResultBean wxInfo=orderResult.getWxPayResult();
                            payWithWechat(wxInfo);
                        }else if(orderResult.getAliPayResult()!=null){//阿里支付
                            String orderInfo=orderResult.getAliPayResult();
                            payWithAlipay(orderInfo);
                        }else{//接口返回数据有误
                            ToastUtils.showToast("返回数据异常");
                        }
                    }

                });
    }

    /**
     * 在已创建订单情况下，直接提交支付信息,支付
     * @param payWay
     */
    public void payOrder(String payWay){
        // Sends the existing order number with the chosen pay way; the reply has the same
        // CreateOrderResult shape as order creation and is handled the same way.
        ApiServiceHolder.getService().payPreOrder(orderNumber, payWay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<HttpResult<CreateOrderResult>>bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<CreateOrderResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                        setResult(RESULT_CANCELED);
                        finish();
                        overridePendingTransition(0, R.anim.alpha_hide);

                    }

                    @Override
                    public void onNext(HttpResult<CreateOrderResult> resultHttpResult) {
                        handleResult(resultHttpResult);

                    }

                    public void handleResult(HttpResult<CreateOrderResult> resultHttpResult) {
                        orderResult = resultHttpResult.getResult();
                        orderNumber = orderResult.getOrderNumber();
                        // Same branching as in submitOrderToken, so both entry modes end in the
                        // same two SDK calls.
                        if(TextUtils.isEmpty(orderResult.getAliPayResult())){//微信支付
                            CreateOrderResult.WxPayResultBean wxInfo=orderResult.getWxPayResult();
                            payWithWechat(wxInfo);
                        }else if(orderResult.getAliPayResult()!=null){//阿里支付
                            String orderInfo=orderResult.getAliPayResult();
                            payWithAlipay(orderInfo);
                        }else{//接口返回数据有误
                            ToastUtils.showToast("返回数据异常");
                        }
                    }

                });
    }

    /**
     * 阿里支付
     * @param orderInfo
     */
    private void payWithAlipay(final String orderInfo) {
        // payV2 blocks until the Alipay flow returns, so it runs on a new thread and only the
        // outcome is passed back to the UI thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                final String resultInfo = result.get("result");
                final String resultStatus = result.get("resultStatus");
                final String memo = result.get("memo");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the status "9000" is treated as success. Any other value, including
                        // a missing one, posts Position(1) and leads to the paid-order detail
                        // screen.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtils.showToast("支付成功");
                            EventBus.getDefault().post(new Position(2));
                        } else {
                            ToastUtils.showToast("支付失败");
                            EventBus.getDefault().post(new Position(1));
                        }
                    }
                });
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     * @param wxInfo
     */
    private void payWithWechat(CreateOrderResult.WxPayResultBean wxInfo) {
        // Both checks below close the activity without setting a result: one when WeChat is not
        // installed, the other when its supported API level is below the SDK's pay minimum.
        IWXAPI iWxApi = WXAPIFactory.createWXAPI(mContext,null);
        iWxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!iWxApi.isWXAppInstalled()) {
            ToastUtils.showToast("你还未安装微信");
            finish();
            return;
        }
        if (iWxApi.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            ToastUtils.showToast("当前微信版本不支持");
            finish();
            return;
        }
        // The request fields are copied from the server response, with a fixed package value and
        // the numeric timestamp turned into a string.
        PayReq request = new PayReq();
        request.appId = wxInfo.getAppId();
        request.partnerId = wxInfo.getMchId();
        request.prepayId = wxInfo.getPrepayId();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wxInfo.getNonceStr();
        request.timeStamp = String.valueOf(wxInfo.getTimestamp());
        request.sign = wxInfo.getSign();
        // A failed checkArgs only shows a toast; sendReq below still runs.
        if(!request.checkArgs()){
            ToastUtils.showToast("request有错误");
        }
        // No outcome is read back here; this activity only reacts to Position events and request
        // errors.
        iWxApi.sendReq(request);

    }

    @Override
    public void onBackPressed() {
       // The exit animation plays first, and the activity is finished only in onAnimationEnd, so
       // the sheet slides out before the fade transition.
       Animation animation=AnimationUtils.loadAnimation(mContext,R.anim.pay_layout_bottom_out);
        payLayout.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                    PayActivity.super.onBackPressed();
                    overridePendingTransition(0, R.anim.alpha_hide);
                    setResult(RESULT_CANCELED);//在finish之后调用，不起作用
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
