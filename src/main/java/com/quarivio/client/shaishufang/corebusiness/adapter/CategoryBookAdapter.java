/*
 * Shows one row per entry of a category list in a RecyclerView, each with a count, a label, the
 * joined names of its books and a cover. onCreateViewHolder inflates the row layout and
 * MyViewHolder binds its views; onBindViewHolder then chooses text, count color and image from the
 * entry's type. Taps are reported through the one OnItemClickListener set by setListener, with the
 * holder's current adapter position. The list passed to the constructor is kept by reference and
 * read on every bind and count.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.CategoryBookList;

import java.util.ArrayList;
import java.util.List;

public class CategoryBookAdapter extends RecyclerView.Adapter<CategoryBookAdapter.MyViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied; its size is read on each getItemCount call.
     */
    private ArrayList<CategoryBookList.BookRoomBean> bookRooms;
    /**
     * Null until setListener is called; click handlers check it at tap time, so it can be set
     * after rows are bound.
     */
    private OnItemClickListener listener;

    public CategoryBookAdapter(Context context, ArrayList<CategoryBookList.BookRoomBean> bookRooms) {
        this.context = context;
        this.bookRooms = bookRooms;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it; RecyclerView adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_book,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CategoryBookList.BookRoomBean bookRoom = bookRooms.get(position);
        // A null entry leaves the holder's views and click handler untouched.
        if (bookRoom != null) {
            String type = bookRoom.getType();
            // type must be non-null here; private entries get fixed label texts, a fixed count
            // color and a bundled cover instead of data from their books.
            if (type.equals("private")) {
                //私密书籍
                String bookNum = bookRoom.getAttributes().getTotal();
                holder.categoryBookNumTextView.setText(bookNum);
                holder.categoryBookNumTextView.setTextColor(Color.parseColor("#323232"));

                holder.categoryNameTextView.setText("隐藏书籍");

                holder.bookNamesTextView.setText("仅自己可见");

                //设置静态封面
                Glide.with(context)
                        .load(R.mipmap.img_private_book)
                        .error(R.mipmap.img_private_book)
                        .fallback(R.mipmap.img_private_book)
                        .into(holder.bookCoverImageView);

                // The handler reads getAdapterPosition at tap time, so the reported position stays
                // right after items move, unlike the position parameter.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            listener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });

            } else {
                // Stays empty when type matches none of the cases below, and the count color then
                // keeps whatever this recycled holder last had.
                String name = "";
                switch (type) {
                    case "category":
                        String categoryName = bookRoom.getAttributes().getCategoryname();
                        name = categoryName;
                        // Category and tag entries share one rule: the entry whose name equals the
                        // fixed label tested here gets its own count color, every other name a
                        // second one.
                        if (name.equals("总藏书"))
                            holder.categoryBookNumTextView.setTextColor(Color.parseColor("#45bcc0"));
                        else
                            holder.categoryBookNumTextView.setTextColor(Color.parseColor("#4f769a"));
                        break;
                    case "tag":
                        String tagName = bookRoom.getAttributes().getCategoryname();
                        name = tagName;
                        if (name.equals("总藏书"))
                            holder.categoryBookNumTextView.setTextColor(Color.parseColor("#45bcc0"));
                        else
                            holder.categoryBookNumTextView.setTextColor(Color.parseColor("#4f769a"));
                        break;
                    // Cart and undeal entries use a fixed label instead of an attribute, each with
                    // its own count color.
                    case "cart":
                        name = "购书单";
                        holder.categoryBookNumTextView.setTextColor(Color.parseColor("#ef7778"));
                        break;
                    case "status":
                        // Status entries take their name from statusname rather than categoryname.
                        String statusName = bookRoom.getAttributes().getStatusname();
                        name = statusName;
                        holder.categoryBookNumTextView.setTextColor(Color.parseColor("#e09f4d"));
                        break;
                    case "undeal":
                        name = "未识别";
                        holder.categoryBookNumTextView.setTextColor(Color.parseColor("#909090"));
                        break;
                }

                // The total comes from attributes for every non-private type, so attributes must
                // be non-null.
                String bookNum = bookRoom.getAttributes().getTotal();
                holder.categoryBookNumTextView.setText(bookNum);

                holder.categoryNameTextView.setText(name);

                //设置书名
                if (!"undeal".equals(type)) {
                    StringBuilder sb = new StringBuilder("");
                    List<CategoryBookList.BookRoomBean.AttributesBean.BooksBean>
                            books = bookRoom.getAttributes().getBooks();
                    // Builds a comma-joined list: books named A and B give "A,B," here, and the
                    // trailing comma is removed below to give "A,B".
                    for (CategoryBookList.BookRoomBean.AttributesBean.BooksBean book : books) {
                        sb.append(book.getName())
                                .append(",");
                    }
                    // An empty books list leaves sb empty, and the text is cleared explicitly so a
                    // recycled row shows no old names.
                    if (sb.length() > 0) {
                        // lastIndexOf finds the comma appended after the last name, even when a
                        // name itself contains commas.
                        sb.deleteCharAt(sb.lastIndexOf(","));
                        holder.bookNamesTextView.setText(sb);
                    } else {
                        holder.bookNamesTextView.setText("");
                    }
                } else {
                    // Undeal entries skip the book names and show a fixed label instead.
                    holder.bookNamesTextView.setText("未识别");
                }

                //设置封面
                String bookImageUrl = bookRoom.getAttributes().getImg();
                // A null URL shows the fallback cover and a failed load the error cover; both are
                // the default book cover.
                Glide.with(context)
                        .load(bookImageUrl)
                        .error(R.mipmap.book_default_cover)
                        .fallback(R.mipmap.book_default_cover)
                        .into(holder.bookCoverImageView);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(listener != null){
                            listener.onItemClick(holder.getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per list entry, null entries included.
        return bookRooms.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position at tap time, which is RecyclerView.NO_POSITION while the row
     * is being removed.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Fields are package-private so the binding class in this package can assign them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.categoryBookNumTextView)
        TextView categoryBookNumTextView;
        @BindView(R.id.categoryNameTextView)
        TextView categoryNameTextView;
        @BindView(R.id.bookNamesTextView)
        TextView bookNamesTextView;
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameOnCoverTextView)
        TextView bookNameOnCoverTextView;
        @BindView(R.id.itemRoot)
        LinearLayout itemRoot;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Assigns every @BindView field from itemView; must run before onBindViewHolder reads
            // them.
            ButterKnife.bind(this, itemView);
        }
    }
}
