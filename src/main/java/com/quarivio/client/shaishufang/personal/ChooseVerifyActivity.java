/*
 * Lets a user choose between getting a verification code by mobile or a reset link by email.
 * initVerifyState reads the UserBean extra and shows both options with mobile preselected, or only
 * the option whose value is non-empty, with its toggle disabled. onClick flips both selection
 * marks together and, on confirm, opens VerifyCodeActivity or ConfirmEmailActivity with the chosen
 * address. The activity registers with EventBus in onCreate, unregisters in onDestroy, and
 * finishes when an OcrCloseEvent arrives.
 */
package com.quarivio.client.shaishufang.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.event.OcrCloseEvent;
import com.quarivio.client.shaishufang.model.IsNewUserBean;
import com.quarivio.client.shaishufang.util.ToastUtils;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 安全验证
 */

public class ChooseVerifyActivity extends BaseActivity {

    @BindView(R.id.mobileVerifyImageView)
    ImageView mobileVerifyImageView;
    @BindView(R.id.mobileVerifyTextView)
    TextView mobileVerifyTextView;
    @BindView(R.id.mobileVerifyLayout)
    LinearLayout mobileVerifyLayout;
    @BindView(R.id.emailVerifyImageView)
    ImageView emailVerifyImageView;
    @BindView(R.id.emailVerifyTextView)
    TextView emailVerifyTextView;
    @BindView(R.id.emailVerifyLayout)
    LinearLayout emailVerifyLayout;
    @BindView(R.id.confirmButton)
    Button confirmButton;
    /**
     * Read from the intent in initVerifyState; confirm later takes the mobile number, head URL or
     * email from it.
     */
    private IsNewUserBean.UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_verify);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        initVerifyState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseOcr(OcrCloseEvent event){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void initVerifyState() {
        // Expects a serializable "UserBean" extra; it is used without a null check.
        user = (IsNewUserBean.UserBean) getIntent().getSerializableExtra("UserBean");
        String email = user.getEmail();
        String mobile = user.getMobile();
        boolean hasEmail = !TextUtils.isEmpty(email);
        boolean hasMobile = !TextUtils.isEmpty(mobile);
        // With both values present, mobile starts selected and email does not, so exactly one mark
        // is on. With neither present, no branch runs, both marks stay off, and confirm does
        // nothing.
        if (hasEmail && hasMobile) {

            mobileVerifyTextView.setText("发送验证码到" + mobile);
            emailVerifyTextView.setText("发送重置链接到" + email);
            mobileVerifyImageView.setSelected(true);
            emailVerifyImageView.setSelected(false);

        } else if (hasEmail) {

            mobileVerifyLayout.setVisibility(View.GONE);
            emailVerifyImageView.setSelected(true);
            // The only option's toggle is disabled; a disabled view does not deliver clicks, so
            // its mark cannot be switched off.
            emailVerifyImageView.setEnabled(false);
            emailVerifyTextView.setText("发送重置链接到" + email);

        } else if (hasMobile) {

            emailVerifyLayout.setVisibility(View.GONE);
            mobileVerifyImageView.setSelected(true);
            mobileVerifyImageView.setEnabled(false);
            mobileVerifyTextView.setText("发送验证码到" + mobile);

        }
    }

    @OnClick({R.id.mobileVerifyImageView, R.id.emailVerifyImageView, R.id.confirmButton})
    public void onClick(View view) {
        // Read before any toggle, so for confirm these hold the current choices.
        boolean mobileSelected = mobileVerifyImageView.isSelected();
        boolean emailSelected = emailVerifyImageView.isSelected();
        switch (view.getId()) {
            case R.id.mobileVerifyImageView:
                // Each image tap flips both marks. Starting from mobile on and email off, a tap on
                // either image gives mobile off and email on, so the two stay mutually exclusive
                // as long as they started that way.
                mobileVerifyImageView.setSelected(!mobileSelected);
                emailVerifyImageView.setSelected(!emailSelected);
                break;
            case R.id.emailVerifyImageView:
                mobileVerifyImageView.setSelected(!mobileSelected);
                emailVerifyImageView.setSelected(!emailSelected);
                break;
            case R.id.confirmButton:
                // Both marks on cannot come from the toggling above; if it happens, an error toast
                // is shown and the screen closes.
                if (mobileSelected && emailSelected) {
                    ToastUtils.showToast("程序出现错误");
                    finish();
                } else if (mobileSelected) {
                    Intent intentMobile = new Intent(mContext, VerifyCodeActivity.class);
                    intentMobile.putExtra("Mobile", user.getMobile());
                    intentMobile.putExtra("HeadUrl", user.getHeadurl());
                    intentMobile.putExtra("PageType", 2);
                    startActivity(intentMobile);
                } else if (emailSelected) {
                    Intent intentEmail = new Intent(mContext, ConfirmEmailActivity.class);
                    intentEmail.putExtra("Email", user.getEmail());
                    intentEmail.putExtra("PageType", 3);
                    startActivity(intentEmail);
                }
                break;
        }
    }
}
