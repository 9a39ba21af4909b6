/*
 * Asks for an ISBN typed by hand and returns it, trimmed, to the caller as extra "isbnStr" with
 * result code 2021.
 */
package com.quarivio.client.shaishufang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ManualActivity extends Activity {

	/**
	 * Set by the first add or cancel that acts, so repeated taps cannot set a result or finish
	 * twice.
	 */
	private boolean resultSent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_input);

		final EditText isbnInput = (EditText) findViewById(R.id.etISBN);
		Button addBookButton = (Button) findViewById(R.id.dialog_btn_add);
		addBookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Blank or whitespace-only input shows a field error and keeps the screen open.
				if (isbnInput.getText().toString().trim().equals("")) {
					isbnInput.setError("请输入ISBN号");
				}else if (!resultSent){
					resultSent = true;
					String res = isbnInput.getText().toString().trim();
					Intent intent1 = new Intent();
					intent1.putExtra("isbnStr", res);
					ManualActivity.this.setResult(2021, intent1);
					finish();
				}
				
			}
		});
		Button cancelButton = (Button) findViewById(R.id.dialog_btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!resultSent){
					resultSent = true;
					finish();
				}
			}
		});
	}

	public void onPause() {
		super.onPause();
		// Leaving the screen closes it; with no setResult call, the caller sees the default
		// cancelled result.
		finish();
	}

}
