/*
 * Runs one 60-second countdown with one-second ticks and forwards each tick and the finish to a
 * listener. All state is static, so every TimerHelper drives the same timer, and getTimerHelper
 * replaces the listener for all of them. startCount does nothing while counting, and cancle does
 * nothing when idle.
 */
package com.quarivio.client.shaishufang.util;

import android.os.CountDownTimer;

public final class TimerHelper {
	private static boolean isCounting = false; // 记录是否正在倒数
	private static int countTime = 60; // 倒数的时间
	private static CountDownTimer mCountDownTimer = new CountDownTimer(countTime * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			countTime = (int) (millisUntilFinished / 1000);
			if (mOnCountChangeListener != null) {
				mOnCountChangeListener.onTick(countTime);
			}
		}

		@Override
		public void onFinish() {
			isCounting = false;
			// Only finishing resets countTime to 60. After cancle, getCountTime keeps the last
			// tick value.
			countTime = 60;
			if (mOnCountChangeListener != null) {
				mOnCountChangeListener.onFinish();
			}
		}
	};
	private static OnCountChangeListener mOnCountChangeListener = null;

	private TimerHelper() {
	}

	public interface OnCountChangeListener {
		public void onTick(int seconds);

		public void onFinish();
	}

	public static TimerHelper getTimerHelper(OnCountChangeListener listener) {
		mOnCountChangeListener = listener;
		return new TimerHelper();
	}

	public boolean isCounting() {
		return isCounting;
	}

	public void startCount() {
		if (!isCounting) {
			mCountDownTimer.start();
			isCounting = true;
		}
	}

	public void cancle() {
		if (isCounting) {
			mCountDownTimer.cancel();
			isCounting = false;
		}
	}

	public int getCountTime() {
		return countTime;
	}

}
