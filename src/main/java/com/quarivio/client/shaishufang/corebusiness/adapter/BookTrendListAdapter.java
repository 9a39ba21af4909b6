/*
 * Shows a book's feed in one RecyclerView: the app's own trend posts first, then review entries
 * (doubanComments) appended after them. Positions below trendItems.size() are trend rows; the
 * remaining positions index into doubanComments, offset by that size. getItemViewType,
 * getItemCount and onBindViewHolder must all agree on this split. Taps on a trend row or on its
 * comment count go to an OnTrendClickListener set by the caller. A like tap updates the row and
 * the trend object at once and sends a like or unlike request. A tap on a review row opens a
 * detail screen, passing the entry's fields as extras.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.DouBanCommentDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.BookDBComment;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.NullMenuTextView;
import com.quarivio.client.shaishufang.view.TrendImagesView;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class BookTrendListAdapter extends RecyclerView.Adapter {
    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder; any value
     * other than trendViewType builds a review holder.
     */
    private final int trendViewType = 1;
    private final int doubanViewType = 2;
    private Context context;
    private ArrayList<TrendItem> trendItems;
    /**
     * Stays null until setBookData is called; getItemCount treats null as having no review rows.
     */
    private ArrayList<BookDBComment.EntryBean> doubanComments;
    private OnTrendClickListener clickListener;
    private String bookName;

    /**
     * items is kept by reference and must be non-null, because getItemCount and getItemViewType
     * read its size without a check.
     */
    public BookTrendListAdapter(Context context, ArrayList<TrendItem> items) {
        this.context = context;
        trendItems = items;
    }

    /**
     * Neither assignment triggers a notify, so the caller must refresh the adapter afterwards for
     * the review rows to appear.
     */
    public void setBookData(String bookName, ArrayList<BookDBComment.EntryBean> comments) {
        this.bookName = bookName;
        doubanComments = comments;
    }

    /**
     * The listener may stay null, and then row and comment-count taps do nothing, not even the
     * analytics event.
     */
    public void setOnTrendClickListener(OnTrendClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Example: with 3 trends and 2 reviews, positions 0 to 2 get type 1 and an
        // item_book_trend_list row, while positions 3 and 4 get type 2 and a review row.
        if (viewType == trendViewType) {
            View view = inflater.inflate(R.layout.item_book_trend_list, parent, false);
            viewHolder = new SSFTrendViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_book_douban_comment, parent, false);
            viewHolder = new DBTrendViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == doubanViewType) {
            // The review index is the position minus the trend count. For example, position 4 with
            // 3 trends reads doubanComments index 1.
            int pos = position - trendItems.size();
            DBTrendViewHolder trendViewHolder = (DBTrendViewHolder) holder;
            final BookDBComment.EntryBean entry = doubanComments.get(pos);
            trendViewHolder.commentTitleTextView.setText(entry.getTitle().get$t());
            trendViewHolder.commentContentTextView.setText(entry.getSummary().get$t());
            // The listener captures this entry and is replaced on every rebind, so a recycled row
            // always opens the entry it currently shows.
            trendViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DouBanCommentDetailActivity.class);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("CommentTitle", entry.getTitle().get$t());
                    intent.putExtra("CommentAuthor", entry.getAuthor().getName().get$t());
                    intent.putExtra("CommentTime", entry.getUpdated().get$t());
                    // Reads the link at index 1, so each entry is expected to carry at least two
                    // links.
                    intent.putExtra("CommentLink", entry.getLink().get(1).get_$Href66());
                    intent.putExtra("CommentText", entry.getSummary().get$t());
                    context.startActivity(intent);
                }
            });
        } else {
            final TrendItem trend = trendItems.get(position);
            final SSFTrendViewHolder trendViewHolder = (SSFTrendViewHolder) holder;
            // The listener reports getAdapterPosition at tap time rather than the bound position,
            // so the index stays correct after items above this row are inserted or removed.
            trendViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        //接口埋点
                        TCAgent.onEvent(context, "A03010200");
                        clickListener.onTrendClick(trendViewHolder.getAdapterPosition(), trend);
                    }
                }
            });
            // The recommend label is hidden on every trend row.
            trendViewHolder.recommendTextView.setVisibility(View.GONE);

            final UserModel user = trend.getUser();
            if (user == null) {
                // Returns early with no user, after clearing what the previous trend left in the
                // recycled row.
                Glide.clear(trendViewHolder.userHeadImageView);
                trendViewHolder.userHeadImageView.setImageResource(R.mipmap.icon_user_head);
                trendViewHolder.userHeadImageView.setOnClickListener(null);
                trendViewHolder.userNameTextView.setText("");
                trendViewHolder.timeTextView.setText("");
                trendViewHolder.ratingBar.setVisibility(View.GONE);
                trendViewHolder.trendContentTextView.setVisibility(View.GONE);
                trendViewHolder.seeAllContentTextView.setVisibility(View.GONE);
                trendViewHolder.quoteLayout.setVisibility(View.GONE);
                trendViewHolder.seeAllQuoteTextView.setVisibility(View.GONE);
                trendViewHolder.trendImagesView.setVisibility(View.GONE);
                trendViewHolder.likeCheckBox.setChecked(false);
                trendViewHolder.likeCheckBox.setText("赞");
                trendViewHolder.likeCheckBox.setOnClickListener(null);
                trendViewHolder.quotePageTextView.setVisibility(View.GONE);
                trendViewHolder.commentNumTextView.setText("评论");
                trendViewHolder.commentNumTextView.setOnClickListener(null);
                return;
            }
            Glide.with(context).load(user.getHeadurl())
                    .error(R.mipmap.icon_user_head).placeholder(R.mipmap.icon_user_head).into(trendViewHolder.userHeadImageView);
            trendViewHolder.userHeadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OthersHomeActivity.class);
                    intent.putExtra("UserId", user.getUid());
                    context.startActivity(intent);
                }
            });
            trendViewHolder.userNameTextView.setText(user.getUsername());
            // The time text is built from the creation time plus whether the trend was edited (a
            // getHasEdited() value of 1).
            String timeDesc = TimeUtil.getTimeLineTimeDescription(trend.getCreateTime(), trend.getHasEdited() == 1);
            trendViewHolder.timeTextView.setText(timeDesc);

            // A score of 0 means no rating, so the bar is hidden rather than showing zero stars.
            if (trend.getScore() != 0) {
                trendViewHolder.ratingBar.setVisibility(View.VISIBLE);
                trendViewHolder.ratingBar.setRating(trend.getScore());
            } else {
                trendViewHolder.ratingBar.setVisibility(View.GONE);
            }

            final String content = trend.getContent();
            String quote = trend.getQuote();
            // This cast requires getImages to return an ArrayList or null.
            ArrayList<String> images = (ArrayList<String>) trend.getImages();
            if (TextUtils.isEmpty(content)) {
                trendViewHolder.trendContentTextView.setVisibility(View.GONE);
                trendViewHolder.seeAllContentTextView.setVisibility(View.GONE);
            } else {
                trendViewHolder.trendContentTextView.setVisibility(View.VISIBLE);
                trendViewHolder.trendContentTextView.setText(content);
                // The check is posted because the TextView's Layout exists only after a layout
                // pass. Running it immediately would usually find a null layout.
                trendViewHolder.trendContentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = trendViewHolder.trendContentTextView.getLayout();
                        if (layout != null) {
                            // getEllipsisCount on the last line is above 0 only when the text was
                            // cut off, and only then is the see-all link shown.
                            int lines = layout.getEllipsisCount(trendViewHolder.trendContentTextView.getLineCount() - 1);
                            if (lines > 0) {
                                //"内容显示不全"
                                trendViewHolder.seeAllContentTextView.setVisibility(View.VISIBLE);
                            } else {
                                trendViewHolder.seeAllContentTextView.setVisibility(View.GONE);
                            }
                        }

                    }
                });
            }
            if (TextUtils.isEmpty(quote)) {
                trendViewHolder.quoteLayout.setVisibility(View.GONE);
                trendViewHolder.seeAllQuoteTextView.setVisibility(View.GONE);
            } else {
                trendViewHolder.quoteLayout.setVisibility(View.VISIBLE);
                trendViewHolder.quoteContentTextView.setText(quote);
                // Runs the same deferred ellipsis check on the quote text, which decides whether
                // its see-all link is shown.
                trendViewHolder.quoteContentTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        Layout layout = trendViewHolder.quoteContentTextView.getLayout();
                        if (layout != null) {
                            int lines = layout.getEllipsisCount(trendViewHolder.quoteContentTextView.getLineCount() - 1);
                            if (lines > 0) {
                                //"内容显示不全"
                                trendViewHolder.seeAllQuoteTextView.setVisibility(View.VISIBLE);
                            } else {
                                trendViewHolder.seeAllQuoteTextView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
            //显示图片
            if (images == null || images.size() <= 0) {
                // A null or empty image list hides the image grid; setImageList is called only
                // when there is at least one image.
                trendViewHolder.trendImagesView.setVisibility(View.GONE);
            } else {
                trendViewHolder.trendImagesView.setImageList(images);
                trendViewHolder.trendImagesView.setVisibility(View.VISIBLE);
            }

            // A getHasLike() value of 1 means this trend is shown as already liked.
            if (trend.getHasLike() == 1) {
                trendViewHolder.likeCheckBox.setChecked(true);
            } else {
                trendViewHolder.likeCheckBox.setChecked(false);
            }
            // A zero count shows the word label instead of "0". The like handler below depends on
            // this, because it reads the count back from the checkbox text.
            if (trend.getLikeCount() == 0) {
                trendViewHolder.likeCheckBox.setText("赞");
            } else {
                trendViewHolder.likeCheckBox.setText(trend.getLikeCount() + "");
            }

            int page = trend.getPage();
            if (page > 0) {
                trendViewHolder.quotePageTextView.setText("P" + page);
                trendViewHolder.quotePageTextView.setVisibility(View.VISIBLE);
            } else {
                trendViewHolder.quotePageTextView.setVisibility(View.GONE);
            }

            // The trend id is turned into a string once here and captured by the like handler.
            final String tid = trend.getTid() + "";
            trendViewHolder.likeCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //接口埋点
                    TCAgent.onEvent(context, "A03010400");
                    // The CheckBox has already toggled before onClick runs, so isChecked() returns
                    // the new state: checked means the user has just liked the trend.
                    String numStr = trendViewHolder.likeCheckBox.getText().toString();
                    if (trendViewHolder.likeCheckBox.isChecked()) {
                        sendLikeAction("like", tid);
                        trend.setHasLike(1);
                        // Example: the word label plus a new like becomes "1", and "4" becomes
                        // "5". The trend's count is set to match, so a later rebind shows the same
                        // number.
                        if (numStr.equals("赞")) {
                            trendViewHolder.likeCheckBox.setText("1");
                            trend.setLikeCount(1);
                        } else {
                            int num = Integer.parseInt(numStr);
                            trendViewHolder.likeCheckBox.setText((num + 1) + "");
                            trend.setLikeCount(num + 1);
                        }
                    } else {
                        // Example: unliking at "5" shows "4", and unliking at "1" reaches 0 and
                        // shows the word label again. The trend object is updated as well, so a
                        // rebind stays consistent with the row.
                        sendLikeAction("unlike", tid);
                        trend.setHasLike(0);
                        int num = Integer.parseInt(numStr);
                        num = num - 1;
                        trend.setLikeCount(num);
                        if (num == 0) {
                            trendViewHolder.likeCheckBox.setText("赞");
                        } else {
                            trendViewHolder.likeCheckBox.setText(num + "");
                        }
                    }
                }
            });

            // Follows the same rule as likes: a count of zero shows the word label, otherwise the
            // number.
            if (trend.getCommentCount() == 0) {
                trendViewHolder.commentNumTextView.setText("评论");
            } else {
                trendViewHolder.commentNumTextView.setText(trend.getCommentCount() + "");
            }

            // A comment-count tap goes to the same listener as a row tap, but logs its own
            // analytics event.
            trendViewHolder.commentNumTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        //接口埋点
                        TCAgent.onEvent(context, "A03010500");
                        clickListener.onTrendClick(trendViewHolder.getAdapterPosition(), trend);
                    }
                }
            });
        }
    }

    //点赞或取消点赞
    private void sendLikeAction(String type, String id) {
        // The request runs on an io thread and delivers on the main thread. All three callbacks
        // are empty, so the row's like state comes only from the click handler, never from this
        // response.
        ApiServiceHolder.getService().operateTimeline(type, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(HttpResult<Object> result) {
                    }
                });
    }

    @Override
    public int getItemCount() {
        // Review rows are counted only after setBookData has supplied a non-null list. For
        // example, 3 trends and no review list give a count of 3.
        return doubanComments == null ? trendItems.size() : trendItems.size() + doubanComments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position at or past the trend count is a review row; getItemCount keeps such
        // positions within doubanComments.
        if (position < trendItems.size()) {
            return trendViewType;
        } else {
            return doubanViewType;
        }
    }

    /**
     * Holder for a trend row; the constructor fills its fields, and onBindViewHolder uses them
     * directly.
     */
    class SSFTrendViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.recommendTextView)
        TextView recommendTextView;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.ratingBar)
        RatingBar ratingBar;
        @BindView(R.id.trendContentTextView)
        TextView trendContentTextView;
        @BindView(R.id.quoteContentTextView)
        NullMenuTextView quoteContentTextView;
        @BindView(R.id.quoteLayout)
        RelativeLayout quoteLayout;
        @BindView(R.id.trendImagesView)
        TrendImagesView trendImagesView;
        @BindView(R.id.quotePageTextView)
        TextView quotePageTextView;
        @BindView(R.id.likeCheckBox)
        CheckBox likeCheckBox;
        @BindView(R.id.commentNumTextView)
        TextView commentNumTextView;
        @BindView(R.id.rootView)
        LinearLayout rootView;
        @BindView(R.id.seeAllContentTextView)
        TextView seeAllContentTextView;
        @BindView(R.id.seeAllQuoteTextView)
        TextView seeAllQuoteTextView;

        public SSFTrendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for a review row, with only the title and summary text views.
     */
    class DBTrendViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.commentTitleTextView)
        TextView commentTitleTextView;
        @BindView(R.id.commentContentTextView)
        TextView commentContentTextView;

        public DBTrendViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Called for both row taps and comment-count taps, with the adapter position at tap time and
     * the tapped trend.
     */
    public interface OnTrendClickListener {
        void onTrendClick(int position, TrendItem trendItem);
    }
}
