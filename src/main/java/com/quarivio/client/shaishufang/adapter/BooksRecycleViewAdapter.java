/*
 * Shows a grid of book covers in a RecyclerView, loading each cover through the shared Universal
 * Image Loader instance and falling back to a default cover drawable. While numLimit is on,
 * getItemCount caps the grid at nine cells and onBindViewHolder turns the ninth cell into a "more"
 * tile, which opens the trend detail screen with the trendModel and pos set beforehand. Tapping
 * any other cover opens the book detail screen for the book id kept in that cover's tag. None of
 * the setters notify the adapter, so callers refresh it themselves after changing data.
 */
package com.quarivio.client.shaishufang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;

import java.util.List;

public class BooksRecycleViewAdapter extends RecyclerView.Adapter<BooksRecycleViewAdapter.MyViewHolder> implements View.OnClickListener {

    List<BookModel> books;
    ImageLoader imageloader = ImageLoader.getInstance();
    /**
     * When true, the grid shows at most eight books plus a "more" tile; it starts as true.
     */
    boolean numLimit = true;
    DisplayImageOptions options;
    private LayoutInflater inflate;
    /**
     * pos and trendModel are only handed on to TrendsDetailActivity by the "more" tile, and that
     * tile does nothing on tap while either is null.
     */
    private String pos;
    private FriendsTrendModel trendModel;
    Activity context;

    public BooksRecycleViewAdapter(Activity context) {
        this.context = context;
        inflate = LayoutInflater.from(context);
        // Loading, empty-URI and failed covers all show the same default drawable; RGB_565 uses
        // two bytes per pixel instead of four, and the displayer rounds corners with radius 3.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.book_default_corver)
                .showImageForEmptyUri(R.drawable.book_default_corver)
                .showImageOnFail(R.drawable.book_default_corver)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(10)
                .displayer(new RoundedBitmapDisplayer(3))
                .build();
    }

    public List<BookModel> getBooks() {
        return books;
    }

    public void setBooks(List<BookModel> books) {
        this.books = books;
    }

    public boolean isNumLimit() {
        return numLimit;
    }
    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public FriendsTrendModel getTrendModel() {
        return trendModel;
    }

    public void setTrendModel(FriendsTrendModel trendModel) {
        this.trendModel = trendModel;
    }

    @Override
    public int getItemCount() {

        if (numLimit) {

            if (books != null) {
                // Under the limit, more than eight books give nine cells, otherwise one per book:
                // 20 books give 9 cells, 5 books give 5, and exactly nine books also give 9 with
                // the last shown as the "more" tile.
                return books.size() > 8 ? 9 : books.size();
            }

        } else {

            if (books != null) {
                return books.size();
            }

        }
        // A null list yields no cells in either mode.
        return 0;
    }

    public void setNumLimit(boolean numLimit) {
        this.numLimit = numLimit;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Position 8 is the ninth cell, which under the limit only exists when there are more than
        // eight books.
        if (isNumLimit() && position == 8) {

            holder.tvCoverName.setVisibility(View.VISIBLE);

            StringBuffer sb = new StringBuffer();
            // The tile counts the books not shown as single covers, so 20 books give "+ 更多\n12本".
            sb.append("+ 更多\n").append(books.size() - 8).append("本");

            holder.tvCoverName.setText(sb.toString());
            holder.ivBookItemCover.setImageResource(R.drawable.book_default_corver);
            // The listener is reassigned on every bind because holders are recycled, so a cell
            // that showed a book before must not keep the book-detail listener.
            holder.ivBookItemCover.setOnClickListener(BooksRecycleViewAdapter.this);

        } else {

            BookModel model = books.get(position);
            String bookCoverUrl = model.getImg();

            // A null or empty URL, or this one fixed URL, counts as having no cover, so the book
            // name is drawn over the default image.
            if (bookCoverUrl == null || "".equals(bookCoverUrl)
                    || "http://bookshelf.example/assets/books/none.png".equals(bookCoverUrl)) {
                holder.tvCoverName.setVisibility(View.VISIBLE);
                holder.tvCoverName.setText(model.getName());
            } else {
                holder.tvCoverName.setVisibility(View.INVISIBLE);
                // Clearing the text keeps a recycled holder from still showing a previous book's
                // name.
                holder.tvCoverName.setText("");
            }

            // displayImage runs even for missing URLs so the default drawable from options
            // replaces a cover left over from an earlier binding.
            imageloader.displayImage(bookCoverUrl, holder.ivBookItemCover, options);

            // The book id travels in the view tag and is read back by clickToBookDetail.
            holder.ivBookItemCover.setTag(model.getBid());
            holder.ivBookItemCover.setOnClickListener(clickToBookDetail);

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate.inflate(R.layout.book_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        // Only the "more" tile registers this adapter as its listener, so this branch handles that
        // tile alone.
        switch (v.getId()) {
            case R.id.ivBookItemCover:
                if (trendModel != null && pos != null) {
                    Intent i = new Intent(context, TrendsDetailActivity.class);
                    i.putExtra("trends", trendModel);
                    i.putExtra("position", pos);
                    // Request code 123 lets the hosting activity pick up the result in
                    // onActivityResult.
                    context.startActivityForResult(i, 123);
                }
                break;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivBookItemCover;
        TextView  tvBookItemTitle;
        TextView  tvCoverName;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivBookItemCover = (ImageView) itemView.findViewById(R.id.ivBookItemCover);
            tvBookItemTitle = (TextView) itemView.findViewById(R.id.tvBookItemTitle);
            tvCoverName = (TextView) itemView.findViewById(R.id.tvCoverName);
        }
    }
    //點封面進書籍詳情
    private View.OnClickListener clickToBookDetail = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            // Views whose tag is not a String are ignored.
            if (obj instanceof String) {
                String bid = (String)obj;
                Intent intent = new Intent(context, NewBookDetailActivity.class);
                intent.putExtra("bid",bid);
                context.startActivity(intent);
            }
        }
    };
}
