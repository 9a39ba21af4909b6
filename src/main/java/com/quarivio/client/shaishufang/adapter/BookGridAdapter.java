package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TopBookBean;

import java.util.ArrayList;

/**
 * The cover grid of the old discovery page; with showName the name stands under each cover. The
 * type ("new", "hot") says which list the grid shows; a cell opens the book.
 */
public class BookGridAdapter extends BaseListAdapter {
    private final Context context;
    private final boolean showName;
    private String type;
    private ArrayList<TopBookBean> books = new ArrayList<>();

    public BookGridAdapter(Context context, boolean showName) {
        this.context = context;
        this.showName = showName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBooks(ArrayList<TopBookBean> books) {
        this.books = books == null ? new ArrayList<TopBookBean>() : books;
        notifyDataSetChanged();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_discovery_book_grid, parent, false);
        }
        final TopBookBean book = books.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tvName);
        name.setText(book.getName());
        name.setVisibility(showName ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage(book.getCover(), (ImageView) convertView.findViewById(R.id.ivCover));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewBookDetailActivity.class);
                intent.putExtra("bid", book.getBid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
