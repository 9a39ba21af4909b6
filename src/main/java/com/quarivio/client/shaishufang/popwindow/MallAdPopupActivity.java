/*
 * Full-screen activity that shows a mall advertisement image, loaded with Glide from the
 * "ImageUrl" intent extra. Tapping the backdrop or the close button just closes it, while tapping
 * the image opens the cart screen first.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.suggest.CartActivity;

public class MallAdPopupActivity extends BaseActivity {

    @BindView(R.id.closeAdImageView)
    ImageView closeAdImageView;
    @BindView(R.id.adImageView)
    ImageView adImageView;
    @BindView(R.id.rootView)
    RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_ad_popup);
        ButterKnife.bind(this);

        String imageUrl = getIntent().getStringExtra("ImageUrl");
        Glide.with(mContext).load(imageUrl).into(adImageView);
    }

    /**
     * Each branch finishes the activity and then replaces the exit transition with the alpha_hide
     * fade and no enter animation.
     */
    @OnClick({R.id.rootView, R.id.closeAdImageView, R.id.adImageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rootView:
            case R.id.closeAdImageView:
                finish();
                overridePendingTransition(0, R.anim.alpha_hide);
                break;
            case R.id.adImageView:
                // The cart screen is launched and this ad is closed in the same click.
                startActivity(new Intent(mContext, CartActivity.class));
                finish();
                overridePendingTransition(0, R.anim.alpha_hide);
                break;
        }
    }
}
