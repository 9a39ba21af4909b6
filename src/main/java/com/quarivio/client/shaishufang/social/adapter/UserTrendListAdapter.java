/*
 * Feeds a RecyclerView with a user's trend timeline, optionally topped by a header row of that
 * user's recently active books. getItemCount and getItemViewType both test userBooks, and
 * onBindViewHolder shifts positions by one whenever the header exists. So setUserBooks and the
 * trendItems list together decide what each position shows. Trend rows show the item alone or with
 * a like or comment on it, then its text, quote, images and attached books, with bindBookLayout
 * and bindBookInfo filling the book areas. Taps open other activities, report TCAgent events, call
 * the OnTrendItemClickListener, or toggle a like locally while sendLikeRequest informs the server.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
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
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.BookTrendListActivity;
import com.quarivio.client.shaishufang.social.BookWithTrendNumActivity;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.social.entity.UserTrendListResult;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.NullMenuTextView;
import com.quarivio.client.shaishufang.view.TrendImagesView;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Declared with a raw ViewHolder type, so onBindViewHolder casts the holder to the class that
 * matches the view type.
 */
public class UserTrendListAdapter extends RecyclerView.Adapter {

    /**
     * These values are returned by getItemViewType and compared again in onCreateViewHolder and
     * onBindViewHolder. They must stay distinct.
     */
    private final int viewTypeBookInfo = 0;
    private final int viewTypeTrend = 1;
    private Context context;
    /**
     * Held by reference, as passed to the constructor. The caller's later changes show through,
     * but only after a RecyclerView notify call.
     */
    private ArrayList<TrendItem> trendItems;
    private OnTrendItemClickListener listener;
    /**
     * Null until setUserBooks runs. Null and empty both mean no header row.
     */
    private List<UserTrendListResult.UserDynamicBooksBean> userBooks;

    /**
     * A null argument becomes an empty list, so bindBookInfo can call size() without a null check.
     * Nothing here notifies the RecyclerView, so the caller must refresh for the header to appear
     * or vanish.
     */
    public void setUserBooks(List<UserTrendListResult.UserDynamicBooksBean> userBooks) {
        if (userBooks == null) {
            this.userBooks = new ArrayList<>();
        } else {
            this.userBooks = userBooks;
        }
    }

    public UserTrendListAdapter(Context context, ArrayList<TrendItem> trendItems) {
        this.context = context;
        this.trendItems = trendItems;

    }

    /**
     * With no listener set, row taps and comment-count taps do nothing and send no TCAgent event.
     */
    public void setListener(OnTrendItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;

        if (viewType == viewTypeBookInfo) {
            view = inflater.inflate(R.layout.item_trend_recentbook, parent, false);
            holder = new BookInfoHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_user_trend_list, parent, false);
            holder = new TrendViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);
        final TrendItem trendItem;

        // getItemViewType(0) reports whether a header occupies position 0. Example: with userBooks
        // non-empty and three trend items there are four positions, and position 2 reads
        // trendItems.get(1).
        if (getItemViewType(0) != viewTypeBookInfo) {
            //上面没有图书信息布局，就用position
            trendItem = trendItems.get(position);
        } else {
            //上面有图书信息布局，就用position - 1
            if (viewType != viewTypeBookInfo) {
                trendItem = trendItems.get(position - 1);
            } else {
                // The header row has no trend item, so trendItem stays null and only the header
                // branch below uses the holder.
                trendItem = null;
            }
        }

        if (viewType == viewTypeBookInfo) {

            bindBookInfo((BookInfoHolder) holder);

        } else {

            final TrendViewHolder trendHolder = (TrendViewHolder) holder;
            // Listeners are set again on every bind, so a recycled row never keeps the click
            // target of the item it showed before.
            trendHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        TCAgent.onEvent(context,"A03010200");
                        // getAdapterPosition is read at tap time and counts the header. With a
                        // header, the first trend item reports position 1. It can be
                        // RecyclerView.NO_POSITION while the row is being removed.
                        listener.onItemClick(holder.getAdapterPosition(),trendItem);
                    }
                }
            });

            // A null user skips all content binding and goes to the blanking branch at the end.
            final UserModel user = trendItem.getUser();

            if(user!=null){
                TrendItem.LikeBean like = trendItem.getLike();
                TrendItem.CommentBean comment = trendItem.getComment();
                // When both a like and a comment are present, the like wins below, and the comment
                // text stays hidden.
                if(like != null || comment != null){
                    trendHolder.othersLayout.setVisibility(View.VISIBLE);
                    // In this layout, timeTextView carries the like or comment time, while
                    // othersTimeTextView and othersRatingBar show the trend's own time and score.
                    trendHolder.ratingBar.setVisibility(View.GONE);

                    //点赞或评论了此动态
                    Glide.with(context)
                            .load(user.getHeadurl())
                            .error(R.mipmap.icon_user_head)
                            .placeholder(R.mipmap.icon_user_head)
                            .into(trendHolder.othersUserHeadImageView);

                    // Opens that user's home page, passing getUid() under the "UserId" extra.
                    trendHolder.othersUserHeadImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OthersHomeActivity.class);
                            intent.putExtra("UserId",user.getUid());
                            context.startActivity(intent);
                        }
                    });


                    trendHolder.othersUserNameTextView.setText(user.getUsername());

                    // A score of 0 means no rating, so the bar is hidden rather than shown empty.
                    if(trendItem.getScore()!=0){
                        trendHolder.othersRatingBar.setVisibility(View.VISIBLE);
                        trendHolder.othersRatingBar.setRating(trendItem.getScore());
                    }else {
                        trendHolder.othersRatingBar.setVisibility(View.GONE);
                    }

                    // hasEdited is stored as an int, and only the value 1 sets the flag passed to
                    // TimeUtil.
                    String timeString = TimeUtil.getTimeLineTimeDescription(
                            trendItem.getCreateTime(), trendItem.getHasEdited() == 1);
                    trendHolder.othersTimeTextView.setText(timeString);

                    if(like != null){
                        String likeTimeString = TimeUtil.getTimeLineTimeDescription(like.getCreateTime(),false);
                        trendHolder.timeTextView.setText(likeTimeString+" 赞了此动态");
                        trendHolder.friendCommentContentTextView.setVisibility(View.GONE);
                    }else if(comment != null){
                        String commentTimeString = TimeUtil.getTimeLineTimeDescription(comment.getCreateTime(),false);
                        trendHolder.timeTextView.setText(commentTimeString+" 评论了此动态");
                        trendHolder.friendCommentContentTextView.setVisibility(View.VISIBLE);
                        // The comment's user and content fill the two format arguments of
                        // R.string.trend_friend_comment in that order. Html.fromHtml then renders
                        // the resource's markup as styled text.
                        String username = comment.getUserX().getUsername();
                        String commentContent = comment.getContentX();
                        Spanned result = Html.fromHtml(String.format(
                                context.getString(R.string.trend_friend_comment), username, commentContent));
                        trendHolder.friendCommentContentTextView.setText(result);
                    }

                }else{
                    // Neither a like nor a comment: the trend's own time and rating go on the main
                    // row, and the other-user area is hidden.
                    trendHolder.othersLayout.setVisibility(View.GONE);
                    trendHolder.friendCommentContentTextView.setVisibility(View.GONE);
                    String timeString = TimeUtil.getTimeLineTimeDescription(
                            trendItem.getCreateTime(), trendItem.getHasEdited() == 1);
                    trendHolder.timeTextView.setText(timeString);

                    if(trendItem.getScore()!=0){
                        trendHolder.ratingBar.setVisibility(View.VISIBLE);
                        trendHolder.ratingBar.setRating(trendItem.getScore());
                    }else {
                        trendHolder.ratingBar.setVisibility(View.GONE);
                    }

                }

                // Only a positive page is shown. For example, page 37 is displayed as "P37".
                int page = trendItem.getPage();
                if (page > 0) {
                    trendHolder.quotePageTextView.setText("P"+page);
                    trendHolder.quotePageTextView.setVisibility(View.VISIBLE);
                }else {
                    trendHolder.quotePageTextView.setVisibility(View.GONE);
                }

                // hasLike uses 1 for liked. A zero count shows the label "赞" instead of "0", and
                // the like click handler relies on the label being either that word or a plain
                // number.
                trendHolder.likeCheckBox.setChecked(trendItem.getHasLike() == 1);
                if(trendItem.getLikeCount() == 0){
                    trendHolder.likeCheckBox.setText("赞");
                }else {
                    trendHolder.likeCheckBox.setText(trendItem.getLikeCount()+"");
                }


                // A CheckBox toggles itself before calling this listener, so isChecked below
                // already holds the new state.
                trendHolder.likeCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TCAgent.onEvent(context,"A03010400");
                        // The current count is parsed back from the label rather than read from
                        // trendItem.
                        String oldLikeNum = trendHolder.likeCheckBox.getText().toString();
                        if(trendHolder.likeCheckBox.isChecked()){
                            // The request runs in the background and its result is ignored, so the
                            // on-screen count is not reverted if the request fails. trendItem is
                            // updated too, so a later rebind shows the same like state and count.
                            sendLikeRequest("like", trendItem.getTid() + "");
                            trendItem.setHasLike(1);
                            if(oldLikeNum.equals("赞")){
                                trendHolder.likeCheckBox.setText("1");
                                trendItem.setLikeCount(1);
                            }else {
                                // Example: label "4" on a like becomes 5 on both the label and
                                // trendItem. Label "赞" becomes 1.
                                int newLikeNum = Integer.parseInt(oldLikeNum) + 1;
                                trendHolder.likeCheckBox.setText(newLikeNum+"");
                                trendItem.setLikeCount(newLikeNum);
                            }
                        }else {
                            sendLikeRequest("unlike", trendItem.getTid() + "");
                            trendItem.setHasLike(0);
                            // Example: label "1" on an unlike gives 0, which switches the label
                            // back to "赞".
                            int newLikeNum = Integer.parseInt(oldLikeNum) - 1;
                            trendItem.setLikeCount(newLikeNum);
                            if(newLikeNum == 0){
                                trendHolder.likeCheckBox.setText("赞");
                            }else {
                                trendHolder.likeCheckBox.setText(newLikeNum+"");
                            }
                        }
                    }
                });

                // Same labelling rule as the like count: "评论" for zero, otherwise the number.
                if(trendItem.getCommentCount() == 0){
                    trendHolder.commentNumTextView.setText("评论");
                }else{
                    trendHolder.commentNumTextView.setText(trendItem.getCommentCount()+"");
                }

                trendHolder.commentNumTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            TCAgent.onEvent(context,"A03010500");
                            listener.onItemClick(holder.getAdapterPosition(),trendItem);
                        }
                    }
                });

                /**
                 * 動態內容
                 */
                String content = trendItem.getContent();
                String quote = trendItem.getQuote();
                // The casts require the getters to return ArrayList instances or null. Any other
                // List type throws a ClassCastException here.
                final ArrayList<String> images = (ArrayList<String>) trendItem.getImages();
                final ArrayList<BookModel> books = (ArrayList<BookModel>) trendItem.getBooks();

                if(TextUtils.isEmpty(content)){
                    trendHolder.trendContentTextView.setVisibility(View.GONE);
                    trendHolder.seeAllContentTextView.setVisibility(View.GONE);
                }else{
                    trendHolder.trendContentTextView.setVisibility(View.VISIBLE);
                    trendHolder.trendContentTextView.setText(content);
                    // Posting defers the check until the TextView has been laid out. Before that,
                    // getLayout returns null and the line count is unknown.
                    trendHolder.trendContentTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            Layout layout = trendHolder.trendContentTextView.getLayout();
                            if(layout!=null){
                                int lN = trendHolder.trendContentTextView.getLineCount();
                                // A positive ellipsis count on the last line means the text was
                                // cut off, so the see-all link is shown.
                                int ellipsisCount = layout.getEllipsisCount(lN - 1);
                                if (ellipsisCount > 0) {
                                    //文本有省略时，说明需要展开全文按钮
                                    trendHolder.seeAllContentTextView.setVisibility(View.VISIBLE);
                                } else {
                                    trendHolder.seeAllContentTextView.setVisibility(View.GONE);
                                }

                            }

                        }
                    });

                }

                // An empty or null quote hides the whole quote block and its see-all link
                // together.
                if(TextUtils.isEmpty(quote)){
                    trendHolder.quoteLayout.setVisibility(View.GONE);
                    trendHolder.seeAllQuoteTextView.setVisibility(View.GONE);
                }else{
                    trendHolder.quoteLayout.setVisibility(View.VISIBLE);
                    trendHolder.quoteContentTextView.setText(quote);
                    // Same deferred ellipsis check as for the content, applied to the quote text.
                    trendHolder.quoteContentTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            Layout layout = trendHolder.quoteContentTextView.getLayout();
                            if(layout!=null){
                                int lN = trendHolder.quoteContentTextView.getLineCount();
                                int ellipsisCount = layout.getEllipsisCount(lN - 1);
                                if (ellipsisCount > 0) {
                                    //文本有省略时，说明需要展开全文按钮
                                    trendHolder.seeAllQuoteTextView.setVisibility(View.VISIBLE);
                                } else {
                                    trendHolder.seeAllQuoteTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                }

                // A null or empty image list hides the image grid. Otherwise the list is handed to
                // TrendImagesView before the grid is made visible.
                if(images!= null && images.size() > 0){
                    trendHolder.trendImagesView.setImageList(images);
                    trendHolder.trendImagesView.setVisibility(View.VISIBLE);
                }else{
                    trendHolder.trendImagesView.setVisibility(View.GONE);
                }

                // books may be null here. bindBookLayout then hides both book areas.
                bindBookLayout(trendHolder,books);

            }else{
                // Without a user the recycled row shows nothing of the previously bound item.
                trendHolder.othersLayout.setVisibility(View.GONE);
                trendHolder.friendCommentContentTextView.setVisibility(View.GONE);
                trendHolder.timeTextView.setText("");
                trendHolder.ratingBar.setVisibility(View.GONE);
                trendHolder.quotePageTextView.setVisibility(View.GONE);
                trendHolder.likeCheckBox.setChecked(false);
                trendHolder.likeCheckBox.setText("赞");
                trendHolder.likeCheckBox.setOnClickListener(null);
                trendHolder.commentNumTextView.setText("评论");
                trendHolder.commentNumTextView.setOnClickListener(null);
                trendHolder.trendContentTextView.setVisibility(View.GONE);
                trendHolder.seeAllContentTextView.setVisibility(View.GONE);
                trendHolder.quoteLayout.setVisibility(View.GONE);
                trendHolder.seeAllQuoteTextView.setVisibility(View.GONE);
                trendHolder.trendImagesView.setVisibility(View.GONE);
                // Passing null hides both book layouts through the same path used for items
                // without books.
                bindBookLayout(trendHolder,null);
            }

        }

    }

    /**
     * Fills the header's four book slots from the first four userBooks entries and shows the
     * look-more entry once there are at least five. Example: five books fill all slots and show
     * look-more, while two books fill slots 0 and 1 and hide slots 2 and 3. Only bound when
     * getItemViewType gave the header type, which requires userBooks to be non-empty.
     */
    private void bindBookInfo(BookInfoHolder holder) {

        if (userBooks != null && userBooks.size() >= 5) {
            holder.lookMoreLayout.setVisibility(View.VISIBLE);
            holder.lookMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BookWithTrendNumActivity.class);
                    // The user id comes from the first trend item, so trendItems must be non-empty
                    // and its first item must have a user.
                    intent.putExtra("UserId", trendItems.get(0).getUser().getId());
                    context.startActivity(intent);
                    TCAgent.onEvent(context,"timeline_user_morebooks");
                }
            });
        } else {
            holder.lookMoreLayout.setVisibility(View.GONE);
        }

        // Slot 0 is reported to TCAgent on tap, unlike slots 1 to 3.
        if (userBooks.size() > 0) {
            final BookModel book = userBooks.get(0).getBook();
            int trendNum = userBooks.get(0).getDynamicCount();

            // dontAnimate shows the cover without Glide's default transition. The default cover is
            // used while loading and when loading fails.
            Glide.with(context)
                    .load(book.getImg())
                    .error(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .dontAnimate()
                    .placeholder(R.mipmap.book_default_cover)
                    .into(holder.bookCoverImageView);

            holder.trendNumTextView.setText(trendNum + "");
            holder.bookNameTextView.setText(book.getName());

            holder.bookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BookTrendListActivity.class);
                    intent.putExtra("BookId", book.getBid());
                    context.startActivity(intent);
                    TCAgent.onEvent(context,"timeline_user_booklist");
                }
            });
        } else {
            // With no books at all, the entire header row is hidden instead of showing empty
            // slots.
            holder.itemView.setVisibility(View.GONE);
        }

        // Slots 1 to 3 repeat slot 0's binding with the next entry and hide their own layout when
        // the list is too short.
        if (userBooks.size() > 1) {
            final BookModel book = userBooks.get(1).getBook();
            int trendNum = userBooks.get(1).getDynamicCount();

            Glide.with(context)
                    .load(book.getImg())
                    .dontAnimate()
                    .error(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .into(holder.bookCoverImageView1);

            holder.trendNumTextView1.setText(trendNum + "");
            holder.bookNameTextView1.setText(book.getName());
            holder.bookLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BookTrendListActivity.class);
                    intent.putExtra("BookId", book.getBid());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.bookLayout1.setVisibility(View.GONE);
        }

        if (userBooks.size() > 2) {
            final BookModel book = userBooks.get(2).getBook();
            int trendNum = userBooks.get(2).getDynamicCount();

            Glide.with(context)
                    .load(book.getImg())
                    .dontAnimate()
                    .error(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .into(holder.bookCoverImageView2);

            holder.trendNumTextView2.setText(trendNum + "");
            holder.bookNameTextView2.setText(book.getName());
            holder.bookLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BookTrendListActivity.class);
                    intent.putExtra("BookId", book.getBid());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.bookLayout2.setVisibility(View.GONE);
        }

        if (userBooks.size() > 3) {
            final BookModel book = userBooks.get(3).getBook();
            int trendNum = userBooks.get(3).getDynamicCount();

            Glide.with(context)
                    .load(book.getImg())
                    .dontAnimate()
                    .error(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .into(holder.bookCoverImageView3);

            holder.trendNumTextView3.setText(trendNum + "");
            holder.bookNameTextView3.setText(book.getName());
            holder.bookLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BookTrendListActivity.class);
                    intent.putExtra("BookId", book.getBid());
                    context.startActivity(intent);

                }
            });

        } else {
            holder.bookLayout3.setVisibility(View.GONE);
        }

    }

    /**
     * One book shows the single-book layout with cover, name and author. Two or more books rebuild
     * the multi-book strip with one cover per book. A null or empty list hides both layouts.
     */
    private void bindBookLayout(final TrendViewHolder holder,List<BookModel> books) {
        if (books != null && books.size() >= 1) {

            if(books.size() == 1){
                holder.singleBookLayout.setVisibility(View.VISIBLE);
                holder.multiBookLayout.setVisibility(View.GONE);

                final BookModel book = books.get(0);
                Glide.with(context).load(book.getImg())
                        .error(R.mipmap.book_default_cover)
                        .placeholder(R.mipmap.book_default_cover)
                        .into(holder.bookCoverImageView);

                holder.bookNameTextView.setText(book.getName());
                holder.bookAuthorTextView.setText(book.getAuthor());
                // A tap opens the book detail page, passing the book's bid under the "bid" extra.
                holder.singleBookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,BookDetailActivity.class);
                        intent.putExtra("bid",book.getBid());
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.singleBookLayout.setVisibility(View.GONE);
                holder.multiBookLayout.setVisibility(View.VISIBLE);

                // The first child's layout params are taken before removeAllViews so each new
                // cover gets the same size and margins. The strip must therefore already hold an
                // ImageView with LinearLayout params, and after the first rebuild that child is a
                // cover added here.
                ImageView imageView = (ImageView) holder.multiBookLayout.getChildAt(0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                // Clearing the strip first stops covers from a recycled row's earlier item from
                // piling up with the new ones.
                holder.multiBookLayout.removeAllViews();

                // Example: three books give three covers in list order, each loading its own
                // image.
                for (int i = 0; i < books.size(); i++) {

                    ImageView cover = new ImageView(context);
                    cover.setLayoutParams(params);
                    cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.multiBookLayout.addView(cover);

                    com.bumptech.glide.Glide.with(context).load(books.get(i).getImg())
                            .error(R.mipmap.book_default_cover)
                            .placeholder(R.mipmap.book_default_cover)
                            .into(cover);

                    // A separate bid per iteration makes each cover open its own book, not the
                    // last one in the list.
                    String bid = books.get(i).getBid();
                    cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BookDetailActivity.class);
                            intent.putExtra("bid", bid);
                            context.startActivity(intent);
                        }
                    });
                }


            }

        } else {
            // Both layouts are hidden so a recycled row shows none of the previous item's books.
            holder.singleBookLayout.setVisibility(View.GONE);
            holder.multiBookLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends "like" or "unlike" for the trend id given as a string. The call runs on the io
     * scheduler and delivers to the main thread, where every callback is empty.
     */
    private void sendLikeRequest(String action, String tid) {

        ApiServiceHolder.getService().operateTimeline(action, tid)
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
                    public void onNext(HttpResult<Object> objectHttpResult) {
                    }
                });
    }


    @Override
    public int getItemCount() {
        if (userBooks != null && userBooks.size() > 0) {
            return trendItems.size() + 1;
        } else {
            return trendItems.size();
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && userBooks != null && userBooks.size() > 0) {
            return viewTypeBookInfo;
        } else {
            return viewTypeTrend;
        }
    }

    /**
     * Views of one trend row, bound through the matching _ViewBinding class. The fields must stay
     * non-private because that class assigns them directly.
     */
    class TrendViewHolder extends RecyclerView.ViewHolder{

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
        @BindView(R.id.othersUserHeadImageView)
        CircleImageView othersUserHeadImageView;
        @BindView(R.id.othersUserNameTextView)
        TextView othersUserNameTextView;
        @BindView(R.id.othersTimeTextView)
        TextView othersTimeTextView;
        @BindView(R.id.othersRatingBar)
        RatingBar othersRatingBar;
        @BindView(R.id.othersLayout)
        RelativeLayout othersLayout;
        @BindView(R.id.friendCommentContentTextView)
        TextView friendCommentContentTextView;
        @BindView(R.id.spaceView)
        View spaceView;

        public TrendViewHolder(View itemView) {
            super(itemView);
            // Fills every @BindView field at construction, so the fields are ready before the
            // first onBindViewHolder.
            ButterKnife.bind(this,itemView);
        }

    }

    /**
     * Views of the header row. Some ids share names with the trend row, but they resolve inside
     * item_trend_recentbook because binding searches only this holder's itemView.
     */
    class BookInfoHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.bookRootView)
        LinearLayout bookRootView;
        @BindView(R.id.lookMoreLayout)
        LinearLayout lookMoreLayout;
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.trendNumTextView)
        TextView trendNumTextView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.bookLayout)
        LinearLayout bookLayout;
        @BindView(R.id.bookCoverImageView1)
        ImageView bookCoverImageView1;
        @BindView(R.id.trendNumTextView1)
        TextView trendNumTextView1;
        @BindView(R.id.bookNameTextView1)
        TextView bookNameTextView1;
        @BindView(R.id.bookLayout1)
        LinearLayout bookLayout1;
        @BindView(R.id.bookCoverImageView2)
        ImageView bookCoverImageView2;
        @BindView(R.id.trendNumTextView2)
        TextView trendNumTextView2;
        @BindView(R.id.bookNameTextView2)
        TextView bookNameTextView2;
        @BindView(R.id.bookLayout2)
        LinearLayout bookLayout2;
        @BindView(R.id.bookCoverImageView3)
        ImageView bookCoverImageView3;
        @BindView(R.id.trendNumTextView3)
        TextView trendNumTextView3;
        @BindView(R.id.bookNameTextView3)
        TextView bookNameTextView3;
        @BindView(R.id.bookLayout3)
        LinearLayout bookLayout3;

        public BookInfoHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

    }

    /**
     * Receives the adapter position, which counts the header, together with the tapped trend item.
     * Called from both the row tap and the comment-count tap.
     */
    public interface OnTrendItemClickListener{
        void onItemClick(int position, TrendItem trendItem);
    }

}
