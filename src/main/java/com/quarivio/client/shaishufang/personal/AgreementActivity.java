/*
 * Shows the agreement text: onCreate inflates the layout, then showContent parses the agreement
 * string resource as HTML so its markup shows as formatted text.
 */
package com.quarivio.client.shaishufang.personal;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;

public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        showContent();

    }
    public void showContent(){
        TextView tvContent = (TextView)findViewById(R.id.tv_content);
        // Html.fromHtml turns the resource's tags into styled text before it is set on the view.
        tvContent.setText(Html.fromHtml(getResources().getString(R.string.agreement_content)));

    }


}
