/*
 * Adapts the corebusiness BookCoverAdapter to being built empty: it keeps the list object it
 * handed to the superclass and refills that list in place in setBooks.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;

import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of book covers as the older home header fills it: built empty, handed its books later.
 */
public class BookCoverAdapter extends com.quarivio.client.shaishufang.corebusiness.adapter.BookCoverAdapter {
	private final ArrayList<BookModel> books;

	public BookCoverAdapter(Context context) {
		this(context, new ArrayList<BookModel>());
	}

	/**
	 * The private constructor lets the field and the superclass get the same list object.
	 */
	private BookCoverAdapter(Context context, ArrayList<BookModel> books) {
		super(context, books);
		this.books = books;
	}

	/**
	 * Does not notify, so redrawing is up to the caller.
	 */
	public void setBooks(List<BookModel> list) {
		books.clear();
		books.addAll(list);
	}
}
