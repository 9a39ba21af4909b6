/*
 * Shows the user agreement from a string resource under the title "用户协议", with the back icon going
 * through onBackPressed.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class AgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		initViews();
	}

	public void initViews(){
		TextView tv = (TextView) findViewById(R.id.tv_content);
		// Html.fromHtml turns the markup in the string resource into styled text.
		tv.setText(Html.fromHtml(getResources().getString(R.string.agreement_content)));
		tv = (TextView) findViewById(R.id.includeTvTitle);
		tv.setText("用户协议");
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
