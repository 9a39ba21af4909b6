/*
 * Chooser screen with a quit button and two options. One option starts OcrActivity and the other
 * starts MultiplePictureSelectActivity; either one then closes this screen and records an event
 * code through setTDEvent.
 */
package com.quarivio.client.shaishufang.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.OcrActivity;

/**
 * 选择晒书还是书摘
 */

public class ChooseSSOrSZActivity extends BaseActivity {

    @BindView(R.id.quitImageView)
    ImageView quitImageView;
    @BindView(R.id.shaishuLayout)
    LinearLayout shaishuLayout;
    @BindView(R.id.shuzhaiLayout)
    LinearLayout shuzhaiLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the alpha_up/alpha_hide pair to the entry transition, matching the pair
        // onBackPressed applies on exit.
        overridePendingTransition(R.anim.alpha_up,R.anim.alpha_hide);
        setContentView(R.layout.activity_choose_shor_sz);
        // Binding must follow setContentView because ButterKnife looks the views up in the content
        // view that was just set.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.quitImageView, R.id.shuzhaiLayout, R.id.shaishuLayout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quitImageView:
                onBackPressed();
                break;
            case R.id.shuzhaiLayout:
                Intent intent1 = new Intent(mContext, OcrActivity.class);
                startActivity(intent1);
                // The chooser finishes right after launching the next screen, so pressing back
                // there skips past it.
                onBackPressed();
                setTDEvent("A03010801");
                break;
            case R.id.shaishuLayout:
                Intent intent = new Intent(mContext, MultiplePictureSelectActivity.class);
                startActivity(intent);
                onBackPressed();
                setTDEvent("A03010802");
                break;
        }
    }

    /**
     * Overridden so that every way of closing, including quit and both options, finishes with the
     * custom transition instead of the default one.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.alpha_up,R.anim.alpha_hide);
    }
}
