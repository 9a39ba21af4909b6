/*
 * Lays out a post's detail page as one RecyclerView list of BookPostListItem rows: header, text,
 * quotes, pictures, books, a like strip, comments and a more-comments row. getItemViewType reads
 * each item's type, onCreateViewHolder inflates the layout and holder for it, and onBindViewHolder
 * sends the holder to one bind method per type. The item list is shared with the caller; the
 * detail model, comment total and comment listener come through setters and are read while binding
 * or on taps. Taps on books, avatars, the more icon and the more-comments row start other
 * activities with ids as extras.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.quarivio.client.shaishufang.corebusiness.BookReviewCommentListActivity;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.BookPostCommentModel;
import com.quarivio.client.shaishufang.model.BookPostDetailModel;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UploadImageModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.social.LikeListActivity;
import com.quarivio.client.shaishufang.social.entity.BookPostListItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * 书评详情页列表适配器
 */

public class BookPostDetailAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating, for Glide requests, for string lookup and to start each activity a tap
     * opens.
     */
    private Context mContext;
    /**
     * The caller's list itself, not a copy; item count, types and bound data are all read from it
     * by position, so the caller must notify the adapter after changing it.
     */
    private ArrayList<BookPostListItem> mItemsList;
    /**
     * Optional; comment taps do nothing while it is null.
     */
    private OnCommentClickListener mCommentClickListener;
    /**
     * Must be set before the header row binds or the more-comments row is tapped, as both read it
     * without a null check.
     */
    private BookPostDetailModel mDetailModel;
    /**
     * Total shown in the first comment's count line; set by the caller and not derived from how
     * many comment rows the list holds.
     */
    private int commentCount;

    public BookPostDetailAdapter(Context context, ArrayList<BookPostListItem> itemsList) {
        mContext = context;
        mItemsList = itemsList;
    }

    public void setCommentClickListener(OnCommentClickListener listener) {
        mCommentClickListener = listener;
    }

    public void setDetailModel(BookPostDetailModel model) {
        mDetailModel = model;
    }

    public void setCommentCount(int count) {
        commentCount = count;
    }

    /**
     * Each case must match a case in onBindViewHolder, which casts the holder to the class built
     * here for the same type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case BookPostListItem.TYPE_HEAD:
                holder = new HeadHolder(inflater.inflate(R.layout.book_review_detail_head, parent, false));
                break;

            case BookPostListItem.TYPE_TEXT:
                holder = new TextHolder(inflater.inflate(R.layout.book_review_detail_item_text, parent, false));
                break;

            case BookPostListItem.TYPE_BOOK:
                holder = new BookHolder(inflater.inflate(R.layout.book_review_detail_item_relate_book, parent, false));
                break;

            case BookPostListItem.TYPE_IMAGE:
                holder = new ImageHolder(inflater.inflate(R.layout.book_review_detail_item_pic, parent, false));
                break;

            case BookPostListItem.TYPE_QUOTE:
                holder = new QuoteHolder(inflater.inflate(R.layout.book_review_detail_item_quote, parent, false));
                break;

            case BookPostListItem.TYPE_POST_BOOK:
                // Uses a different layout from TYPE_BOOK but a holder with the same four view ids,
                // so both bind the same way.
                holder = new PostBookHolder(inflater.inflate(R.layout.book_review_detail_item_book, parent, false));
                break;

            case BookPostListItem.TYPE_LIKE_LIST:
                holder = new LikeHolder(inflater.inflate(R.layout.book_review_detail_item_like, parent, false));
                break;

            case BookPostListItem.TYPE_COMMENT:
                holder = new CommentHolder(inflater.inflate(R.layout.book_review_detail_item_comment, parent, false));
                break;

            case BookPostListItem.TYPE_COMMENT_MORE:
                holder = new MoreCommentHolder(inflater.inflate(R.layout.book_review_detail_item_comment_more, parent, false));
                break;

            default:
                break;
        }

        return holder;

    }

    /**
     * Reads the type again for this position; the casts below hold because onCreateViewHolder made
     * this holder for the same type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case BookPostListItem.TYPE_HEAD:
                bindHead((HeadHolder) holder, mItemsList.get(position).getUserModel());
                break;

            case BookPostListItem.TYPE_TEXT:
                bindText((TextHolder) holder, mItemsList.get(position).getText());
                break;

            case BookPostListItem.TYPE_BOOK:
                bindBook((BookHolder) holder, mItemsList.get(position).getBookModel());
                break;

            case BookPostListItem.TYPE_IMAGE:
                bindImage((ImageHolder) holder, mItemsList.get(position).getImageModel());
                break;

            case BookPostListItem.TYPE_QUOTE:
                bindQuote((QuoteHolder) holder, mItemsList.get(position).getQuote());
                break;

            case BookPostListItem.TYPE_POST_BOOK:
                bindPostBook((PostBookHolder) holder, mItemsList.get(position).getBookModel());
                break;

            case BookPostListItem.TYPE_LIKE_LIST:
                bindLike((LikeHolder) holder, mItemsList.get(position).getLikeUserModels());
                break;

            case BookPostListItem.TYPE_COMMENT:
                // Comments get the position itself, because the count header and the divider
                // depend on where the comment sits in the list.
                bindComment((CommentHolder) holder, position);
                break;

            case BookPostListItem.TYPE_COMMENT_MORE:
                bindMoreComment((MoreCommentHolder) holder, mItemsList.get(position).isHasMoreComment());
                break;

            default:
                break;
        }
    }

    /**
     * Avatar and name come from the item's user model, while time, rating, title and the
     * visibility flag come from mDetailModel, so setDetailModel must have run first.
     */
    private void bindHead(HeadHolder holder, UserModel model) {
        // The default avatar shows while loading and if the load fails.
        Glide.with(mContext)
                .load(model.getHeadurl())
                .error(R.mipmap.icon_user_head)
                .placeholder(R.mipmap.icon_user_head)
                .into(holder.userHeadImageView);
        holder.userNameTextView.setText(model.getUsername());
        holder.timeTextView.setText(mDetailModel.getCreated_at());
        // The score is stored as a string and parsed here, so "4.5" becomes a rating of 4.5; text
        // that isn't a number throws NumberFormatException.
        holder.ratingBar.setRating(Float.parseFloat(mDetailModel.getScore()));
        holder.titleTextView.setText(mDetailModel.getTitle());
        // Both branches are set, because a recycled header may still show the state of the
        // previous binding.
        if (mDetailModel.isDisclose()) {
            holder.checkedTextView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedTextView.setVisibility(View.GONE);
        }
    }

    private void bindText(TextHolder holder, String text) {
        holder.contentTextView.setText(text);
    }

    /**
     * The listener is set on every bind, so a recycled row opens the book it now shows, captured
     * through the final parameter.
     */
    private void bindBook(BookHolder holder, final BookModel book) {
        Glide.with(mContext)
                .load(book.getImg())
                .placeholder(R.mipmap.book_default_cover)
                .error(R.mipmap.book_default_cover)
                .into(holder.bookCoverImageView);
        holder.bookNameTextView.setText(book.getName());
        holder.bookAuthorTextView.setText(book.getAuthor());
        holder.singleBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BookDetailActivity.class);
                // BookDetailActivity receives the book's id under the key "bid".
                intent.putExtra("bid", book.getBid());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * No placeholder is set; Glide's into() replaces any earlier request on this view, so a
     * recycled row does not later receive the previous picture.
     */
    private void bindImage(ImageHolder holder, UploadImageModel model) {
        Glide.with(mContext)
                .load(model.getUrl())
                .into(holder.pictureImageView);
    }

    private void bindQuote(QuoteHolder holder, String text) {
        holder.quoteContentTextView.setText(text);
    }

    /**
     * Same steps as bindBook, for the post's own book row; both open BookDetailActivity with the
     * "bid" extra.
     */
    private void bindPostBook(PostBookHolder holder, final BookModel book) {
        Glide.with(mContext)
                .load(book.getImg())
                .placeholder(R.mipmap.book_default_cover)
                .error(R.mipmap.book_default_cover)
                .into(holder.bookCoverImageView);
        holder.bookNameTextView.setText(book.getName());
        holder.bookAuthorTextView.setText(book.getAuthor());

        holder.singleBookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, BookDetailActivity.class);
                intent.putExtra("bid", book.getBid());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Rebuilds the avatar strip from scratch on each bind. Trace: with 8 likes, isMore is true,
     * slots 0 to 4 get avatars and slot 5 the more icon; with 6 likes the same happens; with 3
     * likes three avatars appear and slots 3 to 5 add nothing.
     */
    private void bindLike(LikeHolder holder, final ArrayList<LikeUserModel> likeUsers) {
        // Shows the full list size after the label, such as 8 for eight likes, even though at most
        // five avatars appear.
        holder.likeCountTextView.setText("赞 " + likeUsers.size());

        CircleImageView imageView = (CircleImageView) holder.likeUserLayout.getChildAt(0);
        // Every avatar added below shares this one params object, taken from the layout's first
        // child when the holder was made.
        LinearLayout.LayoutParams params = holder.avatarParams;
        // The params are kept on the holder, because a cleared row may have no child left to read
        // them from.
        holder.likeUserLayout.removeAllViews();

        // isMore is true for six or more likes; the strip was cleared just above because a
        // recycled holder still holds the avatars of its last binding, which would otherwise pile
        // up.
        boolean isMore = likeUsers.size() > 5;

        // up to five avatars, the sixth slot is either a sixth avatar or a "more" button
        for (int i = 0; i < 6; i++) {
            if (i < likeUsers.size()) {
                imageView = new CircleImageView(mContext);
                imageView.setLayoutParams(params);
                holder.likeUserLayout.addView(imageView);

                // Slots 0 to 4 show a liker's avatar that opens that user's home page with the id
                // under "UserId".
                if (i < 5 || (i == 5 && !isMore)) {
                    final UserModel user = likeUsers.get(i).getUser();
                    Glide.with(mContext)
                            .load(user.getHeadurl())
                            .placeholder(R.mipmap.icon_user_head)
                            .error(R.mipmap.icon_user_head)
                            .into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, OthersHomeActivity.class);
                            intent.putExtra("UserId", user.getId());
                            mContext.startActivity(intent);
                        }
                    });
                } else if (i == 5) {
                    Glide.with(mContext)
                            .load(R.mipmap.icon_recent_collect_more)
                            .placeholder(R.mipmap.icon_recent_collect_more)
                            .error(R.mipmap.icon_recent_collect_more)
                            .into(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, LikeListActivity.class);
                            // The whole list goes along as a Serializable extra, since ArrayList
                            // implements Serializable.
                            intent.putExtra("LikeUserList", likeUsers);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds one comment row; the position decides whether the count header and the bottom divider
     * show.
     */
    private void bindComment(CommentHolder holder, final int position) {
        final BookPostCommentModel comment = mItemsList.get(position).getBookPostCommentModel();
        // The click re-reads the item at the captured position when tapped and hands it, with the
        // comment, to the listener if one is set.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onCommentClick(mItemsList.get(position), comment);
                }

            }
        });
        Glide.with(mContext)
                .load(comment.getUser().getHeadurl())
                .placeholder(R.mipmap.icon_user_head)
                .error(R.mipmap.icon_user_head)
                .into(holder.userHeadImageView);
        holder.userNameTextView.setText(comment.getUser().getUsername());
        holder.timeTextView.setText(comment.getCreated_at());

        // A reply to another user is formatted through the trend_replay string with the target's
        // name and the content, then parsed as HTML; a plain comment shows its content as is.
        if (comment.getTo_user() != null) {
            UserModel to_user = comment.getTo_user();
            holder.commentTextView.setText(Html.fromHtml(String.format(
                    mContext.getString(R.string.trend_replay), to_user.getUsername(), comment.getContent())));
        } else {
            holder.commentTextView.setText(comment.getContent());
        }

        // The count line shows only for a comment at list position 0; with commentCount 12 it
        // reads 评论 12 条. Every other comment row hides it.
        if (position == 0) {
            holder.commentNumTextView.setVisibility(View.VISIBLE);
            holder.commentNumTextView.setText("评论 " + commentCount + " 条");
        } else {
            holder.commentNumTextView.setVisibility(View.GONE);
        }

        // If the last list item is the more-comments row, every comment shows its divider;
        // otherwise only the comment in the last position hides it. With 10 items where item 9 is
        // a comment, the comment at 9 hides its divider and the one at 8 shows it.
        if (getItemViewType(mItemsList.size() - 1) == BookPostListItem.TYPE_COMMENT_MORE) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else if (position == mItemsList.size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the row opens BookReviewCommentListActivity with the detail model's id as "id", read
     * from mDetailModel at tap time.
     */
    private void bindMoreComment(MoreCommentHolder holder, boolean hasMoreComment) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mContext, BookReviewCommentListActivity.class);
                intent.putExtra("id", mDetailModel.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemsList.size();
    }

    /**
     * Types come from the items themselves and must be one of the BookPostListItem constants
     * handled in both switches above.
     */
    @Override
    public int getItemViewType(int position) {
        return mItemsList.get(position).getType();
    }

    /**
     * Called with the tapped comment's list item and its comment model.
     */
    public interface OnCommentClickListener {
        void onCommentClick(BookPostListItem postListItem, BookPostCommentModel commentModel);
    }

    /**
     * Fields are package-private because ButterKnife.bind assigns them from the matching
     * _ViewBinding class in this package, which throws if a view is missing.
     */
    class HeadHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.userHeadImageView) CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView) TextView userNameTextView;
        @BindView(R.id.timeTextView) TextView timeTextView;
        @BindView(R.id.ratingBar) RatingBar ratingBar;
        @BindView(R.id.titleTextView) TextView titleTextView;
        @BindView(R.id.checkedTextView) TextView checkedTextView;

        public HeadHolder(View itemView) {
            super(itemView);
            // Must follow super; after it every annotated field is set.
            ButterKnife.bind(this, itemView);
        }
    }

    class TextHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.contentTextView) TextView contentTextView;

        public TextHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Same fields as PostBookHolder; the two differ only by the layout inflated for them.
     */
    class BookHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView) ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView) TextView bookNameTextView;
        @BindView(R.id.bookAuthorTextView) TextView bookAuthorTextView;
        @BindView(R.id.singleBookLayout) RelativeLayout singleBookLayout;

        public BookHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.pictureImageView) ImageView pictureImageView;

        public ImageHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class QuoteHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.quoteContentTextView) TextView quoteContentTextView;
        @BindView(R.id.quoteLayout) LinearLayout quoteLayout;

        public QuoteHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class PostBookHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bookCoverImageView) ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView) TextView bookNameTextView;
        @BindView(R.id.bookAuthorTextView) TextView bookAuthorTextView;
        @BindView(R.id.singleBookLayout) RelativeLayout singleBookLayout;

        public PostBookHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Besides the bound views it keeps the first avatar's layout params, so bindLike can size new
     * avatars after removing all children.
     */
    class LikeHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.likeCountTextView) TextView likeCountTextView;
        @BindView(R.id.likeUserLayout) LinearLayout likeUserLayout;
        LinearLayout.LayoutParams avatarParams;

        public LikeHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Reads params once at creation, while the inflated layout still has its first child;
            // the layout must contain one, or getChildAt(0) returns null and this throws.
            avatarParams = (LinearLayout.LayoutParams) likeUserLayout.getChildAt(0).getLayoutParams();
        }
    }

    class CommentHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.commentNumTextView) TextView commentNumTextView;
        @BindView(R.id.userHeadImageView) CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView) TextView userNameTextView;
        @BindView(R.id.timeTextView) TextView timeTextView;
        @BindView(R.id.commentTextView) TextView commentTextView;
        @BindView(R.id.commentLayout) RelativeLayout commentLayout;
        @BindView(R.id.dividerView) View dividerView;

        public CommentHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Has no annotated fields, so ButterKnife.bind is not called; its click listener goes on
     * itemView.
     */
    class MoreCommentHolder extends RecyclerView.ViewHolder {
        public MoreCommentHolder(View itemView) {
            super(itemView);
        }
    }
}
