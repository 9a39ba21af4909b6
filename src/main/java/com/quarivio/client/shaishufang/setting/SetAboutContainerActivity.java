/*
 * Settings "about" screen that shows the installed app's version name and opens one of two pages
 * when a row is tapped. The version-log row opens the update-log web page in SetAboutActivity, and
 * the agreement row opens AgreementActivity. ButterKnife.bind must run before showVersionName,
 * because that method writes into versionNameTextView.
 */
package com.quarivio.client.shaishufang.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.personal.AgreementActivity;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

public class SetAboutContainerActivity extends BaseActivity{

    @BindView(R.id.customerToolBar)
    CustomerToolBar customerToolBar;

    @BindView(R.id.versionNameTextView)
    TextView versionNameTextView;

    @BindView(R.id.versionLogLayout)
    LinearLayout versionLogLayout;

    @BindView(R.id.userAgreementLayout)
    LinearLayout userAgreementLayout;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setabout_container);
        setPageCode("P140600");
        ButterKnife.bind(this);
        showVersionName();
    }

    //显示当前版本
    private void showVersionName(){
        PackageManager pm = mContext.getPackageManager();
        try {
            // Looks up this app's own package, so NameNotFoundException is not expected. If it is
            // thrown anyway, the stack trace is printed and the text view keeps its layout text.
            PackageInfo pinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            String versionName = pinfo.versionName;
            versionNameTextView.setText("当前版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The binding class routes taps on both rows to this method, and the switch chooses the action
     * by view id.
     */
    @OnClick({R.id.versionLogLayout, R.id.userAgreementLayout})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.versionLogLayout:
                Intent intent1 = new Intent(mContext, SetAboutActivity.class);
                // The key string must match the one SetAboutActivity reads in its onCreate,
                // because the enum constant is passed as a Serializable extra under that key.
                intent1.putExtra("SetAboutPageType", SetAboutActivity.SetAboutPageType.UPDATE_LOG);
                startActivity(intent1);
                break;
            case R.id.userAgreementLayout:
                Intent intent2 = new Intent(mContext, AgreementActivity.class);
                startActivity(intent2);
                break;
        }
    }
}
