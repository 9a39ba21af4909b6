package com.quarivio.client.shaishufang;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivio.client.shaishufang.vo.ScanBook;

import java.util.ArrayList;

/** The book names found for what the user types, one row each. */
public class BookHelpAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<ScanBook> books;

	public BookHelpAdapter(Context context, ArrayList<ScanBook> books) {
		this.context = context;
		this.books = books;
	}

	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view).setText(books.get(position).getName());
		return view;
	}
}
