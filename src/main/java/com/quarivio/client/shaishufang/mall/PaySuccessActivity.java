/*
 * Shows the order number and the formatted order time that PayActivity passes in the OrderNumber
 * and OrderTime extras after a successful payment.
 */
package com.quarivio.client.shaishufang.mall;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.util.TimeUtil;

/**
 *  支付成功页面
 *
 */
public class PaySuccessActivity extends BaseActivity {
    @BindView(R.id.orderNumberTextView)
    TextView orderNumberTextView;
    @BindView(R.id.orderTimeTextView)
    TextView orderTimeTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ButterKnife.bind(this);


        Intent intent=getIntent();
        String orderNumber=intent.getStringExtra("OrderNumber");
        // A missing extra is concatenated after the label as the text "null".
        orderNumberTextView.setText("订单编号："+orderNumber);
        String orderTime=intent.getStringExtra("OrderTime");
        // OrderTime is the value PayActivity took from the order response; TimeUtil.getOrderTime
        // formats it for display.
        orderTimeTextView.setText("下单时间："+ TimeUtil.getOrderTime(orderTime));

    }
}
