/*
 * Shows a small chooser with two options that reports the pick as result 10088 or 10087, logs a
 * TCAgent event for each, and animates the close icon in and out.
 */
package com.quarivio.client.shaishufang;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.tendcloud.tenddata.TCAgent;

public class BookChoiceActivity extends BaseActivity {
	private View closeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.alpha_up, 0);
		setContentView(R.layout.activity_book_choice);
		closeView = findViewById(R.id.ivClose);
		// The icon animation runs only on Ice Cream Sandwich and later; older devices just show
		// the icon.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		closeView.animate().rotation(-90).setDuration(500).alpha(1).start();
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.tvBookSummary).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(BookChoiceActivity.this, "A01060128");
				// The result is set before closing so the calling activity receives it.
				setResult(10088);
				onBackPressed();
			}
		});
		
		findViewById(R.id.tvBookReview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(BookChoiceActivity.this, "A01060124");
				setResult(10087);
				onBackPressed();
			}
		});
		// Tapping the background closes without setting a result.
		findViewById(R.id.activity_book_choice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	@Override
	public void onBackPressed() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		closeView.animate().rotation(45).setDuration(500).alpha(0).start();
		super.onBackPressed();
		overridePendingTransition(0, R.anim.alpha_hide);
	}
	
	

}
