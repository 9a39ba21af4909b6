/*
 * Shows one book's details in a RecyclerView. The book given to setBook is drawn into a header row
 * with title, author, publisher, publication time, category and a cover loaded by Universal Image
 * Loader. View types come from position (0 header, 1 item header, 2 and later items);
 * onCreateViewHolder inflates a layout per type, MyViewHolder looks up that layout's views, and
 * onBindViewHolder fills the header. Tapping the cover opens ImagePagerActivity with the cover
 * URL. A header bound while the book is still null keeps its inflated defaults until it is bound
 * again.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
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
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;

public class MotifyBookRecycleViewAdapter extends RecyclerView.Adapter<MotifyBookRecycleViewAdapter.MyViewHolder> {
    LayoutInflater inflater = null;
    Context context = null;

    /**
     * Source of all header data. It is read at bind time and again when the cover is tapped, so a
     * later setBook changes what a tap opens. setBook does not notify the adapter, so the list
     * redraws only after a separate notify call.
     */
    BookModel book = null;

    public MotifyBookRecycleViewAdapter(LayoutInflater inflater, Context context) {
        this.inflater = inflater;
        this.context = context;
    }

    public void setBook(BookModel book) {
        this.book = book;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one, so RecyclerView asks only for position 0 and only the book
        // header row is created and bound.
        return 1;
    }

    //0 图书信息头部, 1 条目头部, 其余为条目
    @Override
    public int getItemViewType(int position) {
        // Position maps straight to type: 0 gives 0, 1 gives 1, and any other position, e.g. 5,
        // gives 2.
        int viewType = 0;
        switch (position) {
            case 0:
                viewType = 0;
                break;
            case 1:
                viewType = 1;
                break;
            default:
                viewType = 2;
                break;
        }
        return viewType;
    }

    public BookModel getBook() {
        return book;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // A null book skips binding, so a header created before setBook keeps its layout
                // defaults.
                if (book != null) bindBook(holder);
                break;
            case 1:
                break;
            default:
                // For item rows at or past the item count the divider image is hidden.
                if (position >= getItemCount()) {
                    holder.ivCutLine.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void bindBook(MyViewHolder holder) {
        setTextView(holder.tvTitle, book.getName(), holder.titleContainer);
        setTextView(holder.tvAuthor, book.getAuthor(), holder.authorContaoner);
        setTextView(holder.tvPublisher, book.getPress(), holder.publisherContainer);
        setTextView(holder.tvPublisherTime, book.getPublictime(), holder.publisherTimeContainer);
        setTextView(holder.tvCategory, book.getCategoryname(), holder.categoryContainer);

        // The cover counts as missing when the URL is null or equals the site's placeholder image
        // address. In that case the book name is shown over the cover area; otherwise the name
        // view is hidden. Both branches set visibility because the header view can be bound more
        // than once.
        boolean img_none = false;
        String img = book.getImg();
        if ("http://bookshelf.example/assets/books/none.png".equals(img) || img == null) {
            img_none = true;
        }
        if (img_none) {
            holder.tvBookName.setVisibility(View.VISIBLE);
            holder.tvBookName.setText(book.getName());
        } else {
            holder.tvBookName.setVisibility(View.GONE);
        }

        // The loader is called even for a missing cover. A null URI falls back to the empty-URI
        // drawable set in options, and the placeholder URL is loaded like any other.
        ImageLoader.getInstance().displayImage(book.getImg(), holder.ivCover, options);

        holder.ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read when the cover is tapped, not when it is bound, and is passed as
                // a one-element array with 1 as the image_index extra.
                gotoImagePage(new String[]{book.getImg()}, 1);
            }
        });
    }


    /**
     * Builds an explicit intent for ImagePagerActivity carrying the URLs under "images" and the
     * int under "image_index", then starts it from the adapter's context.
     */
    final void gotoImagePage(String[] images, int type) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("image_index", type);
        context.startActivity(intent);
    }

    /**
     * Null or empty text becomes a fixed placeholder string, so a rebound header never keeps a
     * previous book's value.
     */
    private void setTextView(TextView textView, String text, View container) {
        if (isEmpty(text)) {
            textView.setText("暂无信息");
        } else {
            textView.setText(text);
        }
    }

    /**
     * True for null or zero length; text made only of whitespace counts as present.
     */
    private boolean isEmpty(String value) {
        boolean result = false;

        if (value == null || value.length() <= 0) {
            result = true;
        }

        return result;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        // The view type is passed through getItemViewType as if it were a position. Since 0, 1 and
        // 2 map to themselves (e.g. 2 falls to default and gives 2), the chosen layout matches the
        // type.
        switch (getItemViewType(viewType)) {
            case 0:
                View viewHead = inflater.inflate(R.layout.include_book_more_head, parent, false);
                holder = new MyViewHolder(viewHead, 0);
                break;
            case 1:
                View vItemHead = inflater.inflate(R.layout.include_book_more_item_head, parent, false);
                // Adapter types and holder types differ here: the header and the item header both
                // build a holder of type 0, so both look up the header view ids, while items build
                // type 1.
                holder = new MyViewHolder(vItemHead, 0);
                break;
            default:
                View vBooItem = inflater.inflate(R.layout.book_more_motify_item, parent, false);
                holder = new MyViewHolder(vBooItem, 1);
                break;
        }
        return holder;
    }

    /**
     * Shared by every cover load. The same default drawable shows while loading, for an empty URI
     * and on failure. Results are cached in memory and on disk, stretched to the view size,
     * decoded as RGB_565 (two bytes per pixel, no alpha) and drawn with 5-pixel rounded corners.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.book_default_corver) //设置图片在下载期间显示的图片
            .showImageForEmptyUri(R.drawable.book_default_corver)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.book_default_corver)  //设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)//设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            //设置图片以如何的编码方式显示
            .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型//
            .displayer(new RoundedBitmapDisplayer(5)) //圆角
            .build();//构建完成

    /**
     * Holds view references for one row. Only the group matching the constructor's type is filled
     * and the rest stay null, so binding code may touch only the fields of its own row type.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvAuthor;
        TextView tvPublisher;
        TextView tvCategory;
        TextView tvTitle;
        ImageView ivCover;
        View authorContaoner;
        View publisherContainer;
        View categoryContainer;
        View titleContainer;
        TextView tvBookName;

        TextView tvPublisherTime;
        View publisherTimeContainer;
        //评论
        TextView tvTime;
        TextView tvContent;
        ImageView ivCutLine;


        public MyViewHolder(View itemView, int viewType) {
            super(itemView);

            // Type 0 looks up the book header views, type 1 looks up none, and any other type
            // looks up the comment row's time, content and divider.
            switch (viewType) {
                case 0:
                    tvTitle = (TextView)itemView.findViewById(R.id.tv_book_more_title_content);
                    tvAuthor = (TextView)itemView.findViewById(R.id.tv_book_more_author_content);
                    tvPublisher = (TextView)itemView.findViewById(R.id.tv_book_more_publisher_content);
                    tvPublisherTime = (TextView)itemView.findViewById(R.id.tv_book_more_publisher_time_content);
                    tvCategory = (TextView)itemView.findViewById(R.id.tv_book_more_category_content);
                    ivCover = (ImageView)itemView.findViewById(R.id.ivBookCover);

                    titleContainer = itemView.findViewById(R.id.ll_title);
                    authorContaoner = itemView.findViewById(R.id.ll_author);
                    publisherContainer = itemView.findViewById(R.id.ll_publisher);
                    publisherTimeContainer = itemView.findViewById(R.id.ll_publisher_time);
                    categoryContainer = itemView.findViewById(R.id.ll_category);

                    tvBookName = (TextView)itemView.findViewById(R.id.tvBookName);
                    break;
                case 1:
                    break;
                default:
                    tvTime = (TextView)itemView.findViewById(R.id.tvTime);
                    tvContent = (TextView)itemView.findViewById(R.id.tvContent);
                    ivCutLine = (ImageView)itemView.findViewById(R.id.ivCutLine);
                    break;
            }
        }

        /**
         * Looks up only the comment row views, the same as the default branch of the typed
         * constructor.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            //书评内容
            tvTime = (TextView)itemView.findViewById(R.id.tvTime);
            tvContent = (TextView)itemView.findViewById(R.id.tvContent);
            ivCutLine = (ImageView)itemView.findViewById(R.id.ivCutLine);

        }
    }
}
