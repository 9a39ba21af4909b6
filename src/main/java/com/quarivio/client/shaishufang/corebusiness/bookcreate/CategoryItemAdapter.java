package com.quarivio.client.shaishufang.corebusiness.bookcreate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivio.client.shaishufang.model.CategoryItemBean;

import java.util.ArrayList;
import java.util.List;

/** The category list of the book form: one line per category, showing its name. */
public class CategoryItemAdapter extends BaseAdapter {
    private final Context context;
    private List<CategoryItemBean> items = new ArrayList<>();

    public CategoryItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<CategoryItemBean> items) {
        this.items = items;
    }

    public CategoryItemBean getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(items.get(position).getName());
        return convertView;
    }
}
