/*
 * Gives TextLineAdapter each CategoryItemBean's name as the text for its line; a null name is
 * returned as it is.
 */
package com.quarivio.client.shaishufang.corebusiness.bookcreate;

import android.content.Context;

import com.quarivio.client.shaishufang.adapter.TextLineAdapter;
import com.quarivio.client.shaishufang.model.CategoryItemBean;

/** The category list of the book form: one line per category, showing its name. */
public class CategoryItemAdapter extends TextLineAdapter<CategoryItemBean> {

    public CategoryItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected CharSequence text(CategoryItemBean item) {
        return item.getName();
    }
}
