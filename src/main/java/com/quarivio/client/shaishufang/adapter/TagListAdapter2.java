/*
 * Extends the tag list so that a missing list shows no rows, and after the base row is built,
 * colours the typed keyword within each tag name.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;

/**
 * The tag list of the tag search: no list means no rows, and the typed keyword is marked in each
 * tag name (the "新建…标签" row of type -1 included).
 */
public class TagListAdapter2 extends TagListAdapter {
	private String keyword = "";

	public TagListAdapter2(Context mContext, LayoutInflater inflater) {
		super(mContext, inflater);
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return tags == null ? 0 : tags.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		String name = tags.get(position).getName();
		// Only the first occurrence is marked; for the name "科幻小说" and the keyword "小说", start is
		// 2 and characters 2 to 4 are coloured.
		int start = name.indexOf(keyword);
		// An empty keyword would match at index 0, so the length check skips marking in that case.
		if (start >= 0 && keyword.length() > 0) {
			SpannableString marked = new SpannableString(name);
			marked.setSpan(new ForegroundColorSpan(0xff3f7f5f), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) view.findViewById(R.id.tvTag)).setText(marked);
		}
		return view;
	}
}
