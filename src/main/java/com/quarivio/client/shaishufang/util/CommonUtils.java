/*
 * Formats prices into yuan strings through app string resources, masks phone numbers and email
 * addresses for display, moves soft-keyboard focus on an activity, and keeps lists of past entries
 * in preferences. The price helpers resolve R.string resources through SSFApplication.application,
 * so that must be set before they run. saveHistory and getHistory work as a pair: a list is
 * flattened into one comma-terminated string under a key chosen by an integer type, and is read
 * back by splitting on commas.
 */
package com.quarivio.client.shaishufang.util;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.app.SSFApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonUtils {

	/**
	 * Parses the text as a float and rounds it to one decimal inside the R.string.yuan pattern, so
	 * "12.36" becomes "12.4". Non-numeric text throws NumberFormatException. Formatting uses the
	 * default locale.
	 */
	public static String getYuanFormat(String record) {
		String price = String.format("%.1f", Float.parseFloat(record));
		if (price == null) {
			return null;
		} else {
			return SSFApplication.application.getString(R.string.yuan, String.format("%.1f", Float.parseFloat(record)));
		}
	}
	
	public static String getYuanFormatNoSymbol(String record) {
		// Removes the currency words "元" and "人民币" first so that labelled prices still parse. For
		// example, "12.5元" becomes 12.5 and is formatted to two decimals as "12.50".
		String price_s = record.replace("元", "").replace("人民币", "");
		String price = String.format("%.2f", Float.parseFloat(price_s));
		if (price == null) {
			return null;
		} else {
			return SSFApplication.application.getString(R.string.yuan_nosymbol, price);
		}
	}

	public static String getYuanFormat(float record) {
		String price = String.format("%.1f", record);
		if (price == null) {
			return null;
		} else {
			return SSFApplication.application.getString(R.string.yuan, String.format("%.1f", record));
		}
	}
	
	/**
	 * Rounds to one decimal and fills R.string.yuan_nosymbol, the same resource the NoSymbol
	 * variants use.
	 */
	public static String getYuanFormat(double record) {
		String price = String.format("%.1f", record);
		if (price == null) {
			return null;
		} else {
			return SSFApplication.application.getString(R.string.yuan_nosymbol, String.format("%.1f", record));
		}
	}
	
	public static String getYuanFormatNoSymbol(float record) {
		String price = String.format("%.2f", record);
		if (price == null) {
			return null;
		} else {
			return SSFApplication.application.getString(R.string.yuan_nosymbol, String.format("%.2f", record));
		}
	}
	
	public static String getYuanFormatNoSymbol(Double record) {
		String price = String.format("%.2f", record);
		if (price == null) {
			return null;
		} else {
			return SSFApplication.application.getString(R.string.yuan_nosymbol, price);
		}
	}


	public static String settingphone(String record) {
		// Keeps the first three and last four digits of each run of eleven digits and masks the
		// middle four, so "13812345678" becomes "138****5678".
		return record.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	public static String settingemail(String record) {

		return record.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
	}

	/**
	 * 显示输入法
	 */
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		// Making the field focusable in touch mode first lets requestFocus succeed. The soft input
		// mode then asks for the keyboard to be shown.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param context
	 */
	public static void setTouchListener(final Activity context, final View view) {
		// On any touch, hides the keyboard using the focused view's window token, or the content
		// view's token when nothing has focus. It then hands focus to the given view.
		context.getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (context.getCurrentFocus() != null) {
					inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
				} else {
					inputMethodManager.hideSoftInputFromWindow(context.findViewById(android.R.id.content)
							.getWindowToken(), 0);
				}
				view.setFocusableInTouchMode(true);
				view.requestFocus();

				// Returning false leaves the touch unconsumed, so the decor view's own handling
				// still runs.
				return false;
			}
		});
	}

	/**
	 * Each entry is written followed by a comma, so ["a","b"] is stored as "a,b,". Types 1 to 8
	 * each pick a preference key, and any other type writes nothing. An entry that itself contains
	 * a comma comes back from getHistory as several entries.
	 */
	public static void saveHistory(int type, List<String> cacheList) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < cacheList.size(); i++) {
			sBuilder.append(cacheList.get(i) + ",");
		}

		if (type == 1) {
			PreferenceUtils.saveHistory(PreferenceKey.BOOKHISTORY, sBuilder.toString());
		}
		if (type == 2) {
			PreferenceUtils.saveHistory(PreferenceKey.BOOKROOMHISTORY, sBuilder.toString());
		}
		if (type == 3) {
			PreferenceUtils.saveHistory(PreferenceKey.TAGHISTORY, sBuilder.toString());
		}
		if (type == 4) {
			PreferenceUtils.saveHistory(PreferenceKey.BOOKNAMEHISTORY, sBuilder.toString());
		}
		if (type == 5) {
			PreferenceUtils.saveHistory(PreferenceKey.BOOKENTERHISTORY, sBuilder.toString());
		}
		if (type == 6) {
			PreferenceUtils.saveHistory(PreferenceKey.BOOKSHELFHISTORY, sBuilder.toString());
		}
		if (type == 7) {
			PreferenceUtils.saveHistory(PreferenceKey.OTHERBOOKROOMHISTORY, sBuilder.toString());
		}
		if (type == 8) {
			PreferenceUtils.saveHistory(PreferenceKey.BOOKSEARCHHISTORY, sBuilder.toString());
		}
	}

	public static ArrayList<String> getHistory(int type) {
		String sb_s = "";

		if (type == 1) {
			sb_s = PreferenceUtils.getHistory(PreferenceKey.BOOKHISTORY, "");
		}
		if (type == 2) {
			sb_s = PreferenceUtils.getHistory(PreferenceKey.BOOKROOMHISTORY, "");
		}
		if (type == 3) {
			sb_s = PreferenceUtils.getHistory(PreferenceKey.TAGHISTORY, "");
		}
		if (type == 4) {
			sb_s = PreferenceUtils.getHistory(PreferenceKey.BOOKNAMEHISTORY, "");
		}

		if (type == 5) {
			sb_s = PreferenceUtils.getHistory(PreferenceKey.BOOKENTERHISTORY, "");
		}
		if (type == 6) {
			sb_s = PreferenceUtils.getHistory(PreferenceKey.BOOKSHELFHISTORY, "");
		}
		if (type == 7) {
			sb_s = PreferenceUtils.getHistory(PreferenceKey.OTHERBOOKROOMHISTORY, "");
		}
		if (type == 8) {
			sb_s = PreferenceUtils.getHistory(PreferenceKey.BOOKSEARCHHISTORY, "");
		}

		// split drops trailing empty strings, so "a,b," yields ["a","b"]. An empty stored value
		// yields one empty element, which the check below removes so the caller gets an empty
		// list.
		String[] sb_ss = sb_s.split(",");
		ArrayList<String> lit = new ArrayList<String>(Arrays.asList(sb_ss));
		if (lit.size() == 1) {
			if (lit.get(0).equals("")) {
				lit.clear();
			}
		}

		return lit;
	}
}
