/*
 * Lists suggested books as single text lines, showing each ScanBook's name through the
 * TextLineAdapter base.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;

import com.quarivio.client.shaishufang.adapter.TextLineAdapter;
import com.quarivio.client.shaishufang.vo.ScanBook;

import java.util.ArrayList;

/** The book names found for what the user types, one row each. */
public class BookHelpAdapter extends TextLineAdapter<ScanBook> {

	/**
	 * The list is handed to the base as given.
	 */
	public BookHelpAdapter(Context context, ArrayList<ScanBook> books) {
		super(context);
		setItems(books);
	}

	@Override
	protected CharSequence text(ScanBook item) {
		return item.getName();
	}
}
