/*
 * Shows every book of the given list in a grid and lets the user toggle which books belong to the
 * favorite shelf. Tapping an item adds or removes its book in the shared selected list, up to
 * maxSelectCount, then tells the optional listener and refreshes the item's check icon. A tap past
 * the cap shows an alert instead. Selection is read from list membership on each bind, so it stays
 * right as holders are recycled.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.popwindow.AlertPopupWindow;

import java.util.ArrayList;

/**
 * 最爱书架列表的适配器
 */
public class FavoriteBookGridAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<BookModel> bookList;//全部的书
    /**
     * The caller's list is kept by reference and changed in place, so the caller sees each tap's
     * result; contains and remove rely on BookModel.equals.
     */
    private ArrayList<BookModel> selectedBooks;//已加入最爱书架的书
    /**
     * A book can be added only while fewer than this many are selected: with the default 10 and
     * ten already selected, the eleventh tap is refused.
     */
    private int maxSelectCount = 10;
    private OnSelectChangeListener selectListener;

    public FavoriteBookGridAdapter(Context context, ArrayList<BookModel> bookList, ArrayList<BookModel> selectedBooks){
        this.context = context;
        this.bookList = bookList;
        this.selectedBooks = selectedBooks;
    }

    /**
     * The click handler reads this field at tap time, so a new value applies from the next tap;
     * books already selected past a lowered limit stay selected.
     */
    public void setMaxSelectCount(int maxSelectCount){
        this.maxSelectCount = maxSelectCount;
    }

    /**
     * Called with true after an add and false after a removal, and never when the limit refuses a
     * tap.
     */
    public interface OnSelectChangeListener{
        void onSelectChanged(boolean select);
    }

    public void setSelectListener(OnSelectChangeListener selectListener){
        this.selectListener = selectListener;
    }

    public MyViewHolder createBookViewHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.item_favorite_book_list,parent,false);
        return new MyViewHolder(contentView);
    }

    public void bindBookItem(MyViewHolder holder, int position){
        final BookModel book = bookList.get(position);
        Glide.with(context).load(book.getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(holder.bookCoverImageView);
        holder.bookNameTextView.setText(book.getName());

        holder.selectBookImageView.setVisibility(View.VISIBLE);
        holder.selectBookImageView.setSelected(selectedBooks.contains(book));

        // Each bind installs a new listener that captures this position's book, so a recycled
        // holder acts on the book it now shows.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedBooks.contains(book)){
                    selectedBooks.remove(book);
                    if(selectListener != null){
                        selectListener.onSelectChanged(false);
                    }
                } else{
                    if(selectedBooks.size()<maxSelectCount){
                        selectedBooks.add(book);
                        if(selectListener != null){
                            selectListener.onSelectChanged(true);
                        }
                    } else{
                        // Over the limit the list is left unchanged and an alert popup is anchored
                        // on the check icon.
                        AlertPopupWindow window = new AlertPopupWindow(context);
                        window.showWithMessage(holder.selectBookImageView,"我的最爱书架最多可放10本书");
                    }
                }
                // Runs after every branch, so the icon matches the list whether the tap added,
                // removed or was refused.
                holder.selectBookImageView.setSelected(selectedBooks.contains(book));
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBookViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createBookViewHolder is the only source of holders.
        bindBookItem((MyViewHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.selectBookImageView)
        ImageView selectBookImageView;
        @BindView(R.id.rootView)
        RelativeLayout rootView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
}
