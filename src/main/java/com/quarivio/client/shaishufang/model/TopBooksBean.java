/*
 * Wraps a single ArrayList of TopBookBean entries, which is null until setBooks is called and is
 * serialized with the object.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TopBooksBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<TopBookBean> books;

	public ArrayList<TopBookBean> getBooks() {
		return books;
	}

	public void setBooks(ArrayList<TopBookBean> books) {
		this.books = books;
	}
}
