/*
 * Fills a horizontal list of book cover images for one sub-order. Covers are loaded with Glide,
 * and tapping any cover reports the parent order row to the shared OrderClickListener, using the
 * row position given at construction.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.mall.entity.OrderBean;

import java.util.List;

public class OrderListBookImgAdapter extends RecyclerView.Adapter {
    private Context context;
    private OrderListAdapter.OrderClickListener orderClickListener;
    private List<OrderBean.Books> books;
    /**
     * This is the parent order row's position, captured when the row was bound. It is not the
     * cover's own index.
     */
    private int position;
    private OrderBean order;



    public OrderListBookImgAdapter(Context context, List<OrderBean.Books> books, OrderListAdapter.OrderClickListener orderClickListener, OrderBean order,int position) {
        this.context = context;
        this.books = books;
        this.orderClickListener = orderClickListener;
        this.order = order;
        this.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_bookimg, parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder!=null){
            bindBookCover((MyViewHolder) holder,position);
        }
    }

    public void bindBookCover(MyViewHolder holder, int position){
        // The default cover shows while the image loads and stays if loading fails.
        Glide.with(context).load(books.get(position).getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(holder.bookCoverImageView);
        holder.bookCoverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderClickListener!=null){
                    // The qualified this.position is needed because the method parameter named
                    // position shadows the field.
                    orderClickListener.onOrderClick(OrderListBookImgAdapter.this.position,order);
                }
            }
        });
    }


    @Override
    public int getItemCount() {

        // books must be non-null, and an empty list shows no covers.
        return books.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.order_bookCoverImageView)
        ImageView bookCoverImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
