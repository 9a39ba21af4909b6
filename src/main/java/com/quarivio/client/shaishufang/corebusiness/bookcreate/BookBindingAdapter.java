/*
 * Hands each binding-type string to TextLineAdapter unchanged, as the text shown for that item.
 */
package com.quarivio.client.shaishufang.corebusiness.bookcreate;

import android.content.Context;

import com.quarivio.client.shaishufang.adapter.TextLineAdapter;

/** The binding types of the book form (paperback, hardcover...), one line each. */
public class BookBindingAdapter extends TextLineAdapter<String> {

    public BookBindingAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence text(String item) {
        return item;
    }
}
