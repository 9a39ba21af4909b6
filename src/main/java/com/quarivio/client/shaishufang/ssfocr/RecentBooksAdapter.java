/*
 * Reuses RelateBookAdapter for display. It starts from an empty list so it can be attached before
 * any data exists, and the screen swaps in real data later through setBooks.
 */
package com.quarivio.client.shaishufang.ssfocr;

import android.content.Context;

import com.quarivio.client.shaishufang.corebusiness.ssfocr.RelateBookAdapter;
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;

/** The row of recently added books on the OCR result screen: cover and name of each. */
public class RecentBooksAdapter extends RelateBookAdapter {

    public RecentBooksAdapter(Context context) {
        super(context, new ArrayList<BookModel>());
    }

    public void setBooks(ArrayList<BookModel> books) {
        // Replaces the inherited books reference rather than copying the list. Later changes to
        // the caller's list therefore show through, and nothing here asks the view to redraw.
        this.books = books;
    }
}
