/*
 * Keeps a counter label and a submit image in step with a text field that allows 140 characters.
 * Before each edit it works out the length the text will have, then shows either how many
 * characters remain or how many are over. It also swaps the submit image between the two drawables
 * passed in. Only beforeTextChanged does any work.
 */
package com.quarivio.client.shaishufang;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 继承TextWatcher.用来监听输入字数的变化的
 * 
 */
public class WordsCountWatcher implements TextWatcher {
	private TextView mViewShowTextCount;// 保存字数长度的数字的TextView
	private ImageView submitIV;
	private Drawable okDrawable;
	private Drawable unDrawable;

	/*
	 * 传入显示textCount的text,监听显示textCount的的text
	 */
	public WordsCountWatcher(TextView viewShowTextCount, ImageView subIv,
			Drawable un, Drawable ok) {
		mViewShowTextCount = viewShowTextCount;
		submitIV = subIv;
		unDrawable = un;
		okDrawable = ok;
	}

	public void afterTextChanged(Editable s) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/*
	 * 文本改变之前调用，根据改变后的字数更新剩余字数提示和提交按钮图片
	 */
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		/* 这里的s指的是改变之前的EditText的内容 */

		/* 根据用户输入文本长度均显示当前的输入的字数 */
		int nowWordsCt = s.length() + after - count;

		// The new length is the old length plus the inserted characters minus the replaced ones.
		// For example, 10 characters with 3 replaced by 1 gives 8, so 132 remain.
		int remainWordsCt = 140 - nowWordsCt;

		// Exactly 140 left means the field will be empty, so the count is shown but the submit
		// image stays the un drawable.
		if (remainWordsCt == 140) {
			mViewShowTextCount.setTextColor(Color.BLACK);
			mViewShowTextCount.setText("还可以输入"
					+ String.valueOf(remainWordsCt) + "个字");
			submitIV.setImageDrawable(unDrawable);

		} else if ((remainWordsCt) >= 0) {
			mViewShowTextCount.setTextColor(Color.BLACK);
			mViewShowTextCount.setText("还可以输入"
					+ String.valueOf(remainWordsCt) + "个字");
			submitIV.setImageDrawable(okDrawable);

		} else {
			mViewShowTextCount.setTextColor(Color.RED);
			mViewShowTextCount
					.setText("已超出" + String.valueOf(Math.abs(remainWordsCt)) + "个字");
			submitIV.setImageDrawable(unDrawable);

		}
	}
}
