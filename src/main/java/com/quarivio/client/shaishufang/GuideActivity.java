/*
 * Shows a full-screen guide page whose background is the drawable resource id passed under
 * resourceExtraKey. Tapping the page goes back.
 */
package com.quarivio.client.shaishufang;

import android.os.Bundle;
import android.view.View;

public class GuideActivity extends BaseActivity {

	public static String resourceExtraKey = "shaishufang.guide.resource";
	private View bgView;
	private int backgroundRes;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.guide_page);

		// Defaults to 0 when the extra is absent, and setBackgroundResource(0) removes the
		// background.
		backgroundRes = getIntent().getIntExtra(resourceExtraKey, 0);

		bgView = findViewById(R.id.bg);

        bgView.setBackgroundResource(backgroundRes);
        findViewById(R.id.bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
	}

}
