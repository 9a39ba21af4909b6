/*
 * Four swatches set the background colour and tint the edit box as a preview. OK draws the typed
 * text line by line onto a 600 by 600 bitmap and saves it. The screen then closes whether or not
 * the save worked.
 */
package com.quarivio.client.shaishufang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quarivio.client.shaishufang.util.PicUtil;

/**
 * Makes a picture for a note from typed text on a coloured card. The card goes where the crop
 * screen puts its result (cache "CROPED_IMAGE.jpg", MyClassActivity.coverAction 11), so the note
 * screen takes it up when it resumes.
 */
public class ColorBoxActivity extends BaseActivity {
	/**
	 * Index-matched with COLOR_VIEWS: swatch i picks COLORS[i].
	 */
	private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFD54F};
	private static final int[] COLOR_VIEWS = {R.id.color_box_1, R.id.color_box_2, R.id.color_box_3, R.id.color_box_4};
	/**
	 * Starts at the first swatch, so OK without a pick still uses COLORS[0].
	 */
	private int color = COLORS[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_box);
		final EditText textEdit = (EditText) findViewById(R.id.color_box_text);
		for (int i = 0; i < COLORS.length; i++) {
			final int c = COLORS[i];
			findViewById(COLOR_VIEWS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					color = c;
					textEdit.setBackgroundColor(c);
				}
			});
		}
		findViewById(R.id.color_box_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap card = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(card);
				canvas.drawColor(color);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.WHITE);
				paint.setTextSize(36);
				// Each line is drawn separately because drawText does not break lines.
				String[] lines = textEdit.getText().toString().split("\n");
				for (int i = 0; i < lines.length; i++)
					canvas.drawText(lines[i], 40, 80 + i * 48, paint);
				// coverAction is set only when the save succeeds, so a failed save leaves the note
				// screen's state as it was.
				if (PicUtil.saveBytesDataToCache(PicUtil.Bitmap2Bytes(card), "CROPED_IMAGE.jpg"))
					MyClassActivity.coverAction = 11;
				finish();
			}
		});
	}
}
