/*
 * Shows one book's trends in a RecyclerView: an optional header row for the book, then one row per
 * trend item. When book is non-null, position 0 is the header and trend positions are shifted by
 * one into items; getItemViewType, getItemCount and onBindViewHolder all rely on that same offset.
 * Binding a trend row fills its time, rating, page, like and comment counts, text, quote, images
 * and linked books, and hides each part that has no data. Row and comment taps go to an optional
 * listener. A like tap updates the checkbox label and the item at once and sends the like or
 * unlike request in the background.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.NullMenuTextView;
import com.quarivio.client.shaishufang.view.TrendImagesView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 某本书引发的动态列表
 */

public class BookTrendListAdapter extends RecyclerView.Adapter {
    /**
     * Header row type; only position 0 can have it, and only when book is non-null.
     */
    private final int viewTypeBook = 1;
    /**
     * Type for every trend row, and for position 0 as well when there is no book.
     */
    private final int viewTypeTrend = 2;
    private Context context;
    /**
     * When null, no header row exists and adapter positions index items directly.
     */
    private BookModel book;
    /**
     * Stored by reference, so the counts and positions always follow the caller's current list
     * contents.
     */
    private List<TrendItem> items;
    /**
     * May be null; row and comment taps then do nothing, though like taps still work.
     */
    private OnTrendItemClickListener listener;

    public void setOnTrendItemClickListener(OnTrendItemClickListener listener) {
        this.listener = listener;
    }

    public BookTrendListAdapter(Context context, BookModel book, List<TrendItem> items) {
        this.context = context;
        this.book = book;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == viewTypeBook) {
            view = inflater.inflate(R.layout.item_book_trend_book, parent, false);
            holder = new BookInfoHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_user_trend_list, parent, false);
            holder = new TrendViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Maps the adapter position to a trend item. getItemViewType(0) is viewTypeBook exactly
        // when book is non-null, so with a header, position 3 reads items.get(2); without one,
        // position 3 reads items.get(3).
        int viewType = getItemViewType(position);
        final TrendItem clickedItem;
        if (getItemViewType(0) != viewTypeBook) {
            clickedItem = items.get(position);
        } else {
            if (viewType != viewTypeBook) {
                clickedItem = items.get(position - 1);
            } else {
                // The header row has no trend item; it is bound from book instead.
                clickedItem = null;
            }
        }

        if (viewType == viewTypeBook) {
            bindBookInfo((BookInfoHolder) viewHolder);
        } else {
            final TrendViewHolder holder = (TrendViewHolder) viewHolder;

            //动态的点击事件
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        TCAgent.onEvent(context, "A03010200");
                        // The position is read at tap time, so it reflects inserts or removals
                        // made after binding; it counts the header row when one exists.
                        listener.onTrendItemClick(viewHolder.getAdapterPosition(), clickedItem);
                    }
                }
            });

            //先隐藏其他用户处理的相关view
            holder.othersLayout.setVisibility(View.GONE);
            holder.friendCommentContentTextView.setVisibility(View.GONE);
            //设置最后一个item间隔
            if (viewHolder.getAdapterPosition() == (getItemCount() - 1)) {
                // Only the last adapter row shows the spacer. With a book and 4 items,
                // getItemCount is 5, so position 4 gets it.
                holder.spaceView.setVisibility(View.VISIBLE);
            } else {
                holder.spaceView.setVisibility(View.GONE);
            }
            //动态详细信息
            if (clickedItem.getUser() == null) {    //不是某人的动态
                // Reset the trend details so a recycled holder shows nothing from the previously
                // bound item.
                holder.timeTextView.setText("");
                holder.ratingBar.setVisibility(View.GONE);
                holder.quotePageTextView.setVisibility(View.GONE);
                holder.likeCheckBox.setChecked(false);
                holder.likeCheckBox.setText("赞");
                holder.likeCheckBox.setOnClickListener(null);
                holder.commentNumTextView.setText("评论");
                holder.commentNumTextView.setOnClickListener(null);
                holder.trendContentTextView.setVisibility(View.GONE);
                holder.seeAllContentTextView.setVisibility(View.GONE);
                holder.quoteLayout.setVisibility(View.GONE);
                holder.seeAllQuoteTextView.setVisibility(View.GONE);
                holder.trendImagesView.setVisibility(View.GONE);
                // Passing null sends bindBooks down its empty path, which hides both book layouts;
                // the return skips every later step, which would read user data.
                bindBooks(holder, null);
                return;
            }

            //时间
            String timeDes = TimeUtil.getTimeLineTimeDescription(clickedItem.getCreateTime(), clickedItem.getHasEdited() == 1);
            holder.timeTextView.setText(timeDes);

            //评分
            if (clickedItem.getScore() != 0) {
                // A score of 0 means unrated, so the bar is hidden rather than shown empty.
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.ratingBar.setRating(clickedItem.getScore());
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }

            //引用页码
            int pageNum = clickedItem.getPage();
            // Only positive pages are shown; page 12 displays as "P12", while 0 or a negative page
            // hides the label.
            if (pageNum > 0) {
                holder.quotePageTextView.setText("P" + pageNum);
                holder.quotePageTextView.setVisibility(View.VISIBLE);
            } else {
                holder.quotePageTextView.setVisibility(View.GONE);
            }

            //点赞数及评论数
            holder.likeCheckBox.setChecked(clickedItem.getHasLike() == 1);
            // A count of 0 shows the word "赞" instead of a number; a count of 7 shows "7".
            if (clickedItem.getLikeCount() == 0) {
                holder.likeCheckBox.setText("赞");
            } else {
                holder.likeCheckBox.setText(clickedItem.getLikeCount() + "");
            }
            holder.likeCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(context, "A03010400");
                    // The current count is read back from the label text, not from the item, so
                    // the label must hold either "赞" or a plain integer.
                    String likeNumStr = holder.likeCheckBox.getText().toString();
                    // CheckBox toggles itself before its click listener runs, so checked here
                    // means this tap just liked the trend.
                    if (holder.likeCheckBox.isChecked()) {
                        sendLikeRequest("like", clickedItem.getTid() + "");
                        // Going from "赞" to liked shows "1"; from "5" it shows "6". The request is
                        // sent without waiting; the item's own state and count are updated too, so
                        // a rebind shows the same values.
                        clickedItem.setHasLike(1);
                        if (likeNumStr.equals("赞")) {
                            holder.likeCheckBox.setText("1");
                            clickedItem.setLikeCount(1);
                        } else {
                            int likeNum = Integer.parseInt(likeNumStr);
                            holder.likeCheckBox.setText((likeNum + 1) + "");
                            clickedItem.setLikeCount(likeNum + 1);
                        }
                    } else {
                        sendLikeRequest("unlike", clickedItem.getTid() + "");
                        clickedItem.setHasLike(0);
                        // Unliking from a label of "3" stores and shows 2; from "1" it stores 0
                        // and shows "赞" again.
                        int likeNum = Integer.parseInt(likeNumStr) - 1;
                        clickedItem.setLikeCount(likeNum);
                        if (likeNum == 0) {
                            holder.likeCheckBox.setText("赞");
                        } else {
                            holder.likeCheckBox.setText(likeNum + "");
                        }
                    }
                }
            });
            // Same labelling as likes: 0 shows "评论", any other count shows the number.
            if (clickedItem.getCommentCount() == 0) {
                holder.commentNumTextView.setText("评论");
            } else {
                holder.commentNumTextView.setText(clickedItem.getCommentCount() + "");
            }
            holder.commentNumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        TCAgent.onEvent(context, "A03010500");
                        // A comment tap reports through the same callback and arguments as a row
                        // tap; only the analytics event differs.
                        listener.onTrendItemClick(viewHolder.getAdapterPosition(), clickedItem);
                    }
                }
            });

            //动态内容
            String contentStr = clickedItem.getContent();
            String quoteStr = clickedItem.getQuote();
            // Both casts require the item to return ArrayList instances or null; a null value
            // passes the cast and is handled by the checks below.
            ArrayList<String> images = (ArrayList<String>) clickedItem.getImages();
            final ArrayList<BookModel> books = (ArrayList<BookModel>) clickedItem.getBooks();
            //动态文本
            if (TextUtils.isEmpty(contentStr)) {
                holder.trendContentTextView.setVisibility(View.GONE);
                holder.seeAllContentTextView.setVisibility(View.GONE);
            } else {
                holder.trendContentTextView.setVisibility(View.VISIBLE);
                holder.trendContentTextView.setText(contentStr);
                // The check is posted so that it runs after the TextView has been laid out, when
                // getLayout can return a value.
                holder.trendContentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = holder.trendContentTextView.getLayout();
                        // If layout has not happened yet, the see-all label keeps whatever
                        // visibility it already had.
                        if (layout != null) {
                            // Looks at the last displayed line; a count above zero means text was
                            // cut off with an ellipsis, so a see-all label is offered.
                            int ellipsisCount = layout.getEllipsisCount(holder.trendContentTextView.getLineCount() - 1);
                            if (ellipsisCount > 0) {
                                holder.seeAllContentTextView.setVisibility(View.VISIBLE);
                            } else {
                                holder.seeAllContentTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            //引用内容
            if (TextUtils.isEmpty(quoteStr)) {
                holder.quoteLayout.setVisibility(View.GONE);
                holder.seeAllQuoteTextView.setVisibility(View.GONE);
            } else {
                holder.quoteLayout.setVisibility(View.VISIBLE);
                holder.quoteContentTextView.setText(quoteStr);
                // Same deferred truncation check as for the trend text, applied to the quote and
                // its own see-all label.
                holder.quoteContentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = holder.quoteContentTextView.getLayout();
                        if (layout != null) {
                            int ellipsisCount = layout.getEllipsisCount(holder.quoteContentTextView.getLineCount() - 1);
                            if (ellipsisCount > 0) {
                                holder.seeAllQuoteTextView.setVisibility(View.VISIBLE);
                            } else {
                                holder.seeAllQuoteTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            //图片内容
            if (images != null && images.size() > 0) {
                // The image list is handed over only when it has at least one entry; otherwise the
                // view is just hidden.
                holder.trendImagesView.setImageList(images);
                holder.trendImagesView.setVisibility(View.VISIBLE);
            } else {
                holder.trendImagesView.setVisibility(View.GONE);
            }
            //书籍内容
            bindBooks(holder, books);
        }
    }

    /**
     * Fills the header row from book and does nothing when book is null. That case does not arise,
     * because the header row exists only when book is set.
     */
    private void bindBookInfo(BookInfoHolder holder) {
        if (book != null) {
            // Tapping the header opens the book detail screen with the book id under the "BookId"
            // extra.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("BookId", book.getBid());
                    context.startActivity(intent);
                }
            });

            //书封面
            Glide.with(context).load(book.getImg()).error(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover).dontAnimate().placeholder(R.mipmap.book_default_cover)
                    .into(holder.bookCoverImageView);
            holder.bookNameTextView.setText(book.getName());
            holder.bookAuthorTextView.setText(book.getAuthor());
            //评分
            if (book.getMy_score() > 0) {
                // Only a personal score above 0 is shown; 0 or less hides the bar.
                holder.ratingBar.setRating(book.getMy_score());
                holder.ratingBar.setVisibility(View.VISIBLE);
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * View fields for the header row, filled in the constructor by ButterKnife.bind and released
     * by the matching binding's unbind.
     */
    class BookInfoHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;
        @BindView(R.id.ratingBar)
        RatingBar ratingBar;

        public BookInfoHolder(View itemView) {
            super(itemView);
            // After bind returns, every annotated field is non-null, or bind has thrown because a
            // view was missing.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds every view of a trend row, looked up once per inflated row and reused as the row is
     * recycled for other items.
     */
    class TrendViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.ratingBar)
        RatingBar ratingBar;
        @BindView(R.id.trendContentTextView)
        TextView trendContentTextView;
        @BindView(R.id.seeAllContentTextView)
        TextView seeAllContentTextView;
        @BindView(R.id.quoteContentTextView)
        NullMenuTextView quoteContentTextView;
        @BindView(R.id.seeAllQuoteTextView)
        TextView seeAllQuoteTextView;
        @BindView(R.id.quoteLayout)
        RelativeLayout quoteLayout;
        @BindView(R.id.trendImagesView)
        TrendImagesView trendImagesView;
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.bookAuthorTextView)
        TextView bookAuthorTextView;
        @BindView(R.id.singleBookLayout)
        RelativeLayout singleBookLayout;
        @BindView(R.id.multiBookLayout)
        LinearLayout multiBookLayout;
        @BindView(R.id.quotePageTextView)
        TextView quotePageTextView;
        @BindView(R.id.likeCheckBox)
        CheckBox likeCheckBox;
        @BindView(R.id.commentNumTextView)
        TextView commentNumTextView;
        @BindView(R.id.rootView)
        LinearLayout rootView;
        @BindView(R.id.spaceView)
        View spaceView;

        //他人信息
        @BindView(R.id.othersLayout)
        RelativeLayout othersLayout;
        @BindView(R.id.friendCommentContentTextView)
        TextView friendCommentContentTextView;

        public TrendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Chooses the book area by count: none or null hides both layouts, exactly one fills the
     * single-book layout, and two or more build one cover image per book in the multi-book row.
     */
    private void bindBooks(TrendViewHolder holder, List<BookModel> books) {
        if (books == null || books.size() < 1) {
            holder.singleBookLayout.setVisibility(View.GONE);
            holder.multiBookLayout.setVisibility(View.GONE);
            return;
        }
        if (books.size() == 1) {  //只有一本书
            holder.singleBookLayout.setVisibility(View.VISIBLE);
            holder.multiBookLayout.setVisibility(View.GONE);
            final BookModel singleBook = books.get(0);

            Glide.with(context).load(singleBook.getImg()).error(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover).into(holder.bookCoverImageView);
            holder.bookNameTextView.setText(singleBook.getName());
            holder.bookAuthorTextView.setText(singleBook.getAuthor());
            holder.singleBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    // The single book opens its detail screen with its id under the "bid" extra.
                    intent.putExtra("bid", singleBook.getBid());
                    context.startActivity(intent);
                }
            });
        } else {                    //大于一本书
            holder.singleBookLayout.setVisibility(View.GONE);
            holder.multiBookLayout.setVisibility(View.VISIBLE);
            // The layout params of the first child serve as the template for every new cover, so
            // multiBookLayout must contain at least one ImageView child before any views are added
            // here.
            ImageView imageView = (ImageView) holder.multiBookLayout.getChildAt(0);
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Clears covers left from an earlier bind of this recycled holder. After this, the
            // first child on the next bind is one of the covers added here, and it carries the
            // same params.
            holder.multiBookLayout.removeAllViews();
            // One ImageView per book, in list order; three books give three covers.
            for (BookModel temp : books) {
                ImageView tempImg = new ImageView(context);
                tempImg.setLayoutParams(imageLayoutParams);
                tempImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.multiBookLayout.addView(tempImg);

                Glide.with(context).load(temp.getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover)
                        .into(tempImg);
                // Each listener captures its own book id, so every cover opens its own book.
                final String bid = temp.getBid();
                tempImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, BookDetailActivity.class);
                        intent.putExtra("bid", bid);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only when book is non-null; every other position
        // is a trend.
        if (position == 0) {
            if (book != null) {
                return viewTypeBook;
            } else {
                return viewTypeTrend;
            }
        } else {
            return viewTypeTrend;
        }
    }

    @Override
    public int getItemCount() {
        // The header adds one row; a book with 4 items gives 5 rows, and no book gives 4.
        if (book != null) {
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    /**
     * Receives the adapter position at tap time, which includes the header offset, and the tapped
     * trend item.
     */
    public interface OnTrendItemClickListener {
        void onTrendItemClick(int position, TrendItem item);
    }

    /**
     * Sends a like or unlike for the trend whose id is given as target. The call runs on the io
     * scheduler and reports back on the main thread, while the caller has already updated the
     * label and the item without waiting.
     */
    private void sendLikeRequest(String method, String target) {
        ApiServiceHolder.getService().operateTimeline(method, target)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<Object> result) {
                        handleResult(result);
                    }

                    public void handleResult(HttpResult<Object> result) {
                    }
                });
    }
}
