/*
 * Shows one trend post as a list: a header row with author, text, quote, images, books and rating,
 * an optional row of users who liked it, then one row per comment. Every count, type and bind
 * reads the post given to setTrendItem; with none set, getItemCount returns 0. Positions are
 * derived, not stored: 0 is the header, 1 is the like row only when the like list is non-empty,
 * and later positions map to comments by subtracting one or two. Taps open a user's home page, a
 * book page or the full like list, and comment taps go to the listener.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.social.TrendLikeListActivity;
import com.quarivio.client.shaishufang.social.entity.CommentItem;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.NullMenuTextView;
import com.quarivio.client.shaishufang.view.TrendImagesView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情列表 Adapter
 */

public class TrendDetailAdapter extends RecyclerView.Adapter{

    /**
     * Used for inflating rows, Glide loads, reading format strings and every startActivity call in
     * the click listeners.
     */
    private Context context;

    /**
     * The single source for all rows; null means an empty list.
     */
    private TrendItem trendItem;

    /**
     * Row type codes returned by getItemViewType and switched on when creating and binding
     * holders; they only need to be distinct.
     */
    private final int TYPE_TREND = 1;
    private final int TYPE_LIKE = 2;
    private final int TYPE_COMMENT = 3;

    /**
     * Optional; while it is null, taps on a comment do nothing.
     */
    private OnCommentClickListener commentClickListener;

    public TrendDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only stores the post; the list redraws only after the caller notifies the adapter.
     */
    public void setTrendItem(TrendItem trendItem) {
        this.trendItem = trendItem;
    }

    public void setCommentClickListener(OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Stays null for any other view type; getItemViewType only ever returns the three types
        // handled below.
        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_TREND) {
            holder = new TrendViewHolder(inflater.inflate(R.layout.item_trend_detail_trend, parent, false));
        } else if (viewType == TYPE_LIKE) {
            holder = new LikeHolder(inflater.inflate(R.layout.item_trend_like, parent, false));
        } else if (viewType == TYPE_COMMENT) {
            holder = new CommentHolder(inflater.inflate(R.layout.item_trend_comment, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_TREND) {
            bindTrendHolder((TrendViewHolder) holder);
        } else if (itemViewType == TYPE_LIKE) {
            bindLikeHolder((LikeHolder) holder, trendItem.getUserLikeList());
        } else if (itemViewType == TYPE_COMMENT) {

            // Comment index is the position minus the rows above the comments. Example: with
            // likers, position 2 is comment 0; without likers, position 1 is comment 0.
            int realPosition = 0;
            List<LikeUserModel> likeUserList = trendItem.getUserLikeList();
            if (likeUserList != null && likeUserList.size() > 0) {
                realPosition = position - 2;
            } else {
                realPosition = position - 1;
            }

            // realPosition picks the comment from the list, while position is what the click
            // listener receives.
            bindCommentHolder((CommentHolder) holder, realPosition, position);
        }
    }

    private void bindCommentHolder(CommentHolder holder, int realPosition, final int position) {

        // The comment list is non-empty whenever a comment row exists, because getItemCount adds
        // comment rows only for a non-null, non-empty list.
        final CommentItem comment = trendItem.getComments().get(realPosition);
        final UserModel commentUser = comment.getCommentUser();
        final UserModel replyUser = comment.getReplyUser();

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is read when the tap happens, so one set after binding still
                // receives taps.
                if (commentClickListener != null) {
                    commentClickListener.onCommentClick(comment, position);
                }
            }
        });

        // Placeholder and error use the same default head image, so a missing or failing URL shows
        // the same avatar.
        Glide.with(context)
                .load(commentUser.getHeadurl())
                .placeholder(R.mipmap.icon_user_head)
                .error(R.mipmap.icon_user_head)
                .into(holder.userHeadImageView);
        holder.userHeadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the avatar opens the commenter's home page with their uid under the
                // "UserId" extra.
                String commentUserId = commentUser.getUid();
                Intent intent = new Intent(context, OthersHomeActivity.class);
                intent.putExtra("UserId", commentUserId);
                context.startActivity(intent);
            }
        });
        holder.userNameTextView.setText(commentUser.getUsername());

        // The second argument is false here, while the header row passes whether the post's
        // hasEdited value is 1.
        String commentTime = TimeUtil.getTimeLineTimeDescription(comment.getCreateTime(), false);
        holder.timeTextView.setText(commentTime);

        // A reply puts the replied-to user's name and the content into the trend_replay format
        // string, which is then parsed as HTML; a plain comment shows its content as is.
        if (replyUser != null) {

            holder.commentTextView.setText(Html.fromHtml(
                    String.format(context.getString(R.string.trend_replay), replyUser.getUsername(),
                            comment.getContent())));
        } else {
            holder.commentTextView.setText(comment.getContent());
        }

        // Only the first comment shows the "评论 N 条" heading, with N taken from getCommentCount
        // rather than the list size; other rows hide it, so a recycled holder does not keep a
        // stale heading.
        if (realPosition == 0) {

            holder.commentNumTextView.setVisibility(View.VISIBLE);
            holder.commentNumTextView.setText("评论 " + trendItem.getCommentCount() + " 条");
        } else {
            holder.commentNumTextView.setVisibility(View.GONE);
        }

        // The divider is hidden on the comment at index getCommentCount() - 1; with 3 comments
        // that is index 2. The count and the list size must agree for the last row to lose its
        // divider.
        if (realPosition == trendItem.getCommentCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the avatar row on every bind: it clears the container, then adds one avatar per
     * liker up to six, and the sixth slot becomes a "more" icon when there are more than five
     * likers.
     */
    private void bindLikeHolder(LikeHolder holder, List<LikeUserModel> likeUserList) {

        // The label shows the full number of likers, even though at most six avatars appear.
        holder.likeCountTextView.setText("赞 " + likeUserList.size());

        // 先获取模版的头像 LayoutParams
        CircleImageView circleImageView = (CircleImageView) holder.likeUserLayout.getChildAt(0);
        // The params are read before removeAllViews. On a rebind the first child is an avatar
        // added earlier with this same params object, so the size carries over. Every new avatar
        // shares this one object.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) circleImageView.getLayoutParams();

        // Clearing first stops avatars from an earlier bind of this recycled holder from piling
        // up.
        holder.likeUserLayout.removeAllViews();

        // 如果用户头像多于 5 个，第 6 个位置显示“更多”图标
        boolean hasMore = likeUserList.size() > 5;

        // 最多添加 6 个圆角头像
        for (int i = 0; i < 6; i++) {

            // With fewer than six likers, the later passes of the loop add nothing.
            if (i < likeUserList.size()) {

                final CircleImageView imageView = new CircleImageView(context);
                imageView.setLayoutParams(layoutParams);
                holder.likeUserLayout.addView(imageView);

                // Example: with 6 likers hasMore is false, so slot 5 shows the sixth user; with 7
                // likers slots 0 to 4 show users and slot 5 shows the more icon.
                if (i < 5 || (i == 5 && !hasMore)) {

                    final UserModel user = likeUserList.get(i).getUser();
                    com.bumptech.glide.Glide.with(context)
                            .load(user.getHeadurl())
                            .placeholder(R.mipmap.icon_user_head)
                            .error(R.mipmap.icon_user_head)
                            .into(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OthersHomeActivity.class);
                            intent.putExtra("UserId", user.getId());
                            context.startActivity(intent);
                        }
                    });
                } else if (i == 5) {

                    // Loads a drawable resource id instead of a URL, so the icon comes from the
                    // app's own resources.
                    com.bumptech.glide.Glide.with(context)
                            .load(Integer.valueOf(R.mipmap.icon_recent_collect_more))
                            .placeholder(R.mipmap.icon_recent_collect_more)
                            .error(R.mipmap.icon_recent_collect_more)
                            .into(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(context, TrendLikeListActivity.class);
                            // The cast needs getUserLikeList to return an ArrayList; the whole
                            // list is sent to the like list screen, not just the six shown.
                            intent.putExtra("LikeUserList", (ArrayList<LikeUserModel>)likeUserList);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Fills the header row from the post. When the post has no user, nothing in the row is set,
     * and it keeps whatever the layout or an earlier bind left.
     */
    private void bindTrendHolder(TrendViewHolder holder) {

         // 用户信息
        final UserModel user = trendItem.getUser();
        if (user != null) {

            Glide.with(context)
                    .load(user.getHeadurl())
                    .error(R.mipmap.icon_user_head)
                    .placeholder(R.mipmap.icon_user_head)
                    .into(holder.userHeadImageView);
            // Opens the author's home page with their uid under the "UserId" extra.
            holder.userHeadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, OthersHomeActivity.class);
                    intent.putExtra("UserId", user.getUid());
                    context.startActivity(intent);
                }
            });
            holder.userNameTextView.setText(user.getUsername());

            // 发布时间
            String submitString = TimeUtil.getTimeLineTimeDescription(
                    trendItem.getCreateTime(), trendItem.getHasEdited() == 1);
            holder.timeTextView.setText(submitString);

            // 评分
            int score = trendItem.getScore();
            // A score of 0 means no rating and hides the bar; any other value goes straight to
            // setRating.
            if (score != 0) {
                holder.ratingBar.setVisibility(View.VISIBLE);
                holder.ratingBar.setRating(trendItem.getScore());
            } else {
                holder.ratingBar.setVisibility(View.GONE);
            }

            String content = trendItem.getContent();
            String quote = trendItem.getQuote();
            // These casts need getImages and getBooks to return ArrayList or null; any other List
            // type throws ClassCastException here.
            ArrayList<String> images = (ArrayList<String>) trendItem.getImages();
            ArrayList<BookModel> books = (ArrayList<BookModel>) trendItem.getBooks();

            // 文字
            if (TextUtils.isEmpty(content)) {
                // An empty or null text hides its view; a non-empty text only sets the text and
                // leaves visibility as it is.
                holder.trendContentTextView.setVisibility(View.GONE);
            } else {
                holder.trendContentTextView.setText(content);
            }
            if (TextUtils.isEmpty(quote)) {
                // An empty quote hides the whole quote block, not just its text view.
                holder.quoteLayout.setVisibility(View.GONE);
            } else {
                holder.quoteContentTextView.setText(quote);
            }

            // 图片
            if (images != null && images.size() > 0) {
                // The image view receives a list only when it is non-empty; otherwise it is hidden
                // and keeps any earlier list.
                holder.trendImagesView.setImageList(images);
                holder.trendImagesView.setVisibility(View.VISIBLE);
            } else {
                holder.trendImagesView.setVisibility(View.GONE);
            }

            // 书
            bindBookList(holder, books);

            // 页数
            int page = trendItem.getPage();
            // A positive page shows as "P" plus the number, so 12 becomes "P12"; zero or a
            // negative value hides it.
            if (page > 0) {
                holder.quotePageTextView.setText("P" + page);
                holder.quotePageTextView.setVisibility(View.VISIBLE);
            } else {
                holder.quotePageTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks a layout by book count: no books hides both book areas, one book shows the detailed
     * card with cover, name and author, and two or more show a row of covers only.
     */
    private void bindBookList(TrendViewHolder holder, List<BookModel> bookList) {

        // 书信息
        if (bookList != null && bookList.size() >= 1) {

            if (bookList.size() == 1) {

                holder.singleBookLayout.setVisibility(View.VISIBLE);
                holder.multiBookLayout.setVisibility(View.GONE);

                final BookModel book = bookList.get(0);

                Glide.with(context)
                        .load(book.getImg())
                        .error(R.mipmap.book_default_cover)
                        .placeholder(R.mipmap.book_default_cover)
                        .into(holder.bookCoverImageView);
                holder.bookNameTextView.setText(book.getName());
                holder.bookAuthorTextView.setText(book.getAuthor());
                holder.singleBookLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, BookDetailActivity.class);
                        // The book's bid goes to the detail page under the "bid" extra.
                        intent.putExtra("bid", book.getBid());
                        context.startActivity(intent);
                    }
                });
            } else {

                holder.singleBookLayout.setVisibility(View.GONE);
                holder.multiBookLayout.setVisibility(View.VISIBLE);

                // 先获取模版的封面 LayoutParams
                ImageView bookCoverImageView = (ImageView) holder.multiBookLayout.getChildAt(0);
                // Same template approach as the like row: the first child's params are read before
                // clearing and shared by every new cover.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bookCoverImageView.getLayoutParams();

                // Removes covers left over from an earlier bind of this recycled holder.
                holder.multiBookLayout.removeAllViews();

                for (final BookModel book : bookList) {

                    final ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(layoutParams);
                    // CENTER_CROP fills each fixed-size slot, cropping covers whose aspect ratio
                    // differs.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.multiBookLayout.addView(imageView);

                    Glide.with(context)
                            .load(book.getImg())
                            .error(R.mipmap.book_default_cover)
                            .placeholder(R.mipmap.book_default_cover)
                            .into(imageView);

                    // Each cover's listener holds its own book's id, so a tap opens the matching
                    // book.
                    final String bookId = book.getBid();
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, BookDetailActivity.class);
                            intent.putExtra("bid", bookId);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else {

            holder.singleBookLayout.setVisibility(View.GONE);
            holder.multiBookLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        // With no post, the list is empty, so the other methods, which read trendItem without a
        // null check, are not reached for any row.
        if (trendItem == null) {
            return 0;
        } else {

            // Example: 3 likers and 4 comments give 1 + 1 + 4 = 6 rows; no likers and no comments
            // give the header alone.
            int count = 1;
            List<LikeUserModel> likeUserList = trendItem.getUserLikeList();
            List<CommentItem> commentList = trendItem.getComments();

            if (likeUserList != null && likeUserList.size() > 0) {
                count++;
            }

            if (commentList != null && commentList.size() > 0) {
                count += commentList.size();
            }

            return count;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The like row test here must match the ones in getItemCount and onBindViewHolder: all
        // three require a non-null, non-empty like list.
        List<LikeUserModel> likeUserList = trendItem.getUserLikeList();

        if (position == 0) {
            return TYPE_TREND;
        } else if (position == 1 && likeUserList != null && likeUserList.size() > 0) {
            return TYPE_LIKE;
        } else {
            return TYPE_COMMENT;
        }
    }

    /**
     * Receives the tapped comment and its adapter position, which is not its index in the comment
     * list.
     */
    public interface OnCommentClickListener {
        void onCommentClick(CommentItem comment, int position);
    }

    /**
     * Holder for the header row. The fields are package-private because the binding class in this
     * package assigns them directly, so names and types must match that class.
     */
    class TrendViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.trendContentTextView)
        TextView trendContentTextView;
        @BindView(R.id.quoteContentTextView)
        NullMenuTextView quoteContentTextView;
        @BindView(R.id.quoteLayout)
        LinearLayout quoteLayout;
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
        @BindView(R.id.ratingBar)
        RatingBar ratingBar;
        @BindView(R.id.quotePageTextView)
        TextView quotePageTextView;

        public TrendViewHolder(View itemView) {
            super(itemView);
            // Binding in the constructor fills every field before onBindViewHolder first uses the
            // holder.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the like row; its avatar container is emptied and refilled on every bind.
     */
    class LikeHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.likeCountTextView)
        TextView likeCountTextView;
        @BindView(R.id.likeUserLayout)
        LinearLayout likeUserLayout;

        public LikeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for one comment row; the heading and divider inside it are shown or hidden on each
     * bind by the comment's index.
     */
    class CommentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.commentTextView)
        TextView commentTextView;
        @BindView(R.id.commentNumTextView)
        TextView commentNumTextView;
        @BindView(R.id.commentLayout)
        View commentLayout;
        @BindView(R.id.dividerView)
        View dividerView;

        public CommentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
