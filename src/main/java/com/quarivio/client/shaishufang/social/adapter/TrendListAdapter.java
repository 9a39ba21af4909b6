/*
 * Supplies a RecyclerView with trend items, with an optional banner row built from ads at the top
 * and an optional notice row placed after a chosen number of items. getItemCount and
 * getItemViewType decide which rows exist, and onCreateViewHolder inflates one layout per row
 * type. onBindViewHolder maps a row back to an index in trendItems and fills a TrendViewHolder.
 * ads, showNotice and noticePosition are read by all of these methods, so changing them changes
 * both the row count and the mapping. Row, content and comment clicks go to the caller's
 * listeners, while avatar, book and banner clicks start activities directly.
 */
package com.quarivio.client.shaishufang.social.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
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

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.CommonWebViewActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.OthersHomeActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.entity.TimelineBean;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.social.entity.TrendListResult;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.NullMenuTextView;
import com.quarivio.client.shaishufang.view.TrendImagesView;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 动态RecyclerView的Adapter
 */
public class TrendListAdapter extends RecyclerView.Adapter
{
    /**
     * Row type ids returned by getItemViewType. TYPE_TREND covers every row that is neither the
     * banner nor the notice.
     */
    public final int TYPE_BANNER = 0;
    private final int TYPE_TREND = 1;
    public final int TYPE_NOTICE = 2;

    /**
     * Used to inflate rows, to load images with Glide, to start activities and to log analytics
     * events.
     */
    private Context context;
    /**
     * The caller's own list is stored, not a copy. Rows other than the banner and notice index
     * into it after the offset mapping in onBindViewHolder.
     */
    private ArrayList<TrendItem> trendItems;
    /**
     * Banner pages. A non-empty list adds the banner as row 0 and pushes every other row down by
     * one.
     */
    private ArrayList<TrendListResult.AdsBean> ads;


    private NoticeClickListener noticeClickListener;
    private ItemClickListener itemClickListener;
    private RecommendClickListener recommendClickListener;
    /**
     * The number of trend items shown above the notice row, not its adapter row. The notice exists
     * only while showNotice is true and this value is above 0.
     */
    private int noticePosition = 0;
    private boolean showNotice = false;

    public TrendListAdapter(Context context, ArrayList<? extends TrendItem> trendItems)
    {
        this.context = context;
        // Unchecked cast of the wildcard list. The adapter only reads items from the list and
        // calls setters on them; it never inserts into it.
        this.trendItems = (ArrayList<TrendItem>) trendItems;
    }

    public void setAds(ArrayList<TrendListResult.AdsBean> ads)
    {
        // Only the first non-null list is kept. Once ads is set, later calls are ignored, so the
        // banner pages cannot be replaced through this method.
        if (this.ads == null)
        {
            this.ads = ads;
        }
    }

    public void setNoticeClickListener(NoticeClickListener noticeClickListener)
    {
        this.noticeClickListener = noticeClickListener;
    }

    public void setShowNotice(boolean showNotice)
    {
        // No change notification is sent here, yet getItemCount and the row mapping both read this
        // flag.
        this.showNotice = showNotice;
    }

    /**
     * Sets both notice values together. For example, (true, 5) places the notice after the fifth
     * trend item, while a position of 0 or less hides it just as showNotice false does.
     */
    public void setNoticeState(boolean showNotice, int noticePosition)
    {
        this.showNotice = showNotice;
        this.noticePosition = noticePosition;
    }

    public int getNoticePosition()
    {
        // With a banner the notice's adapter row is this value plus one; without a banner it is
        // this value.
        return noticePosition;
    }

    public void setItemClickListener(ItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /** The older trends tab (TrendFragment) lists timelines and is told of a click with one. */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener)
    {
        // Replaces any ItemClickListener set earlier. Each clicked item is cast to TimelineBean,
        // so every item in the list must be one while this wrapper is in use.
        setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, TrendItem item) {
                onItemClickListener.onItemClick(position, (TimelineBean) item);
            }
        });
    }

    public void setRecommendClickListener(RecommendClickListener recommendClickListener)
    {
        this.recommendClickListener = recommendClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays null only for a view type outside the three constants, and getItemViewType never
        // returns such a type.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_BANNER)
        {
            View view = inflater.inflate(R.layout.item_trend_banner, parent, false);
            holder = new BannerHolder(view);
        } else if (viewType == TYPE_NOTICE)
        {
            View view = inflater.inflate(R.layout.item_trend_notice_last_position, parent, false);
            holder = new NoticeHolder(view);
        } else if (viewType == TYPE_TREND)
        {
            View view = inflater.inflate(R.layout.item_trend_list, parent, false);
            holder = new TrendViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // The type is recomputed from the position with the same rules that chose the holder in
        // onCreateViewHolder, so each cast below matches the holder kind.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_BANNER)
        {
            bindBanner((BannerHolder) holder);
        } else if (viewType == TYPE_NOTICE)
        {
            NoticeHolder noticeHolder = (NoticeHolder) holder;
            // The listener reads noticeClickListener when it is clicked, so a listener set after
            // binding is still used. While the field is null the click does nothing.
            noticeHolder.noticeTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (noticeClickListener != null)
                    {
                        noticeClickListener.onNoticeClick();
                    }
                }
            });
        } else
        {
            // Assigned only once the mapped index is known to be inside trendItems.
            final TrendViewHolder trendHolder;
            //首先检查是否存在banner
            boolean hasBanner = getItemViewType(0) == TYPE_BANNER;

            // Maps the adapter row back to a trendItems index. With a banner and noticePosition 3,
            // rows 1 to 3 become items 0 to 2, row 4 is the notice, and row 5 becomes item 3 by
            // subtracting 2.
            if (hasBanner)
            {
                //检查是否显示通知栏
                if (showNotice && noticePosition > 0)
                {
                    /*
                        目录：|----0-----|---1~n1----|-----(n1+1)-----|-----(n1+2)------|
                            banner        b1~bn1        Notice          b(n1+1)~b(n1+n2)
                        条目：|--0------|--------1~(n1+n2)---------|
                    */
                    if (position >= 1 && position <= noticePosition)
                    {
                        position -= 1;
                    } else if (position >= noticePosition + 2)
                    {
                        position -= 2;
                    }
                } else
                {
                    // Banner but no notice: row 1 is item 0, so every trend row shifts back by
                    // one.
                    position -= 1;
                }
            } else
            {
                //检查是否显示通知栏
                if (showNotice && noticePosition > 0)
                {
                    // No banner, notice at row noticePosition. With noticePosition 3, rows 0 to 2
                    // stay items 0 to 2, row 3 is the notice, and row 4 and later lose one.
                    if (position < 0 || position > noticePosition - 1)
                    {
                        //通知栏之后的条目索引减1
                        if (position >= noticePosition + 1)
                        {
                            position -= 1;
                        }
                    }
                }
            }

            // A row whose mapped index falls outside trendItems is not bound at all, so its holder
            // keeps whatever it showed before.
            if (position >= 0 && position < trendItems.size())
            {
                final TrendItem item = trendItems.get(position);
                trendHolder = (TrendViewHolder) holder;

                //条目的点击事件
                trendHolder.rootView.setOnClickListener(new View.OnClickListener()
                {
                    // Every listener in this block captures this item. getAdapterPosition is read
                    // at click time and gives the row number counting banner and notice rows, not
                    // the trendItems index. It can be RecyclerView.NO_POSITION while a layout
                    // update is pending.
                    @Override
                    public void onClick(View v)
                    {
                        if (itemClickListener != null)
                        {
                            // The analytics event is logged only when a listener is set, together
                            // with the click report.
                            TCAgent.onEvent(context,"A03010200");
                            itemClickListener.onItemClick(holder.getAdapterPosition(), item);
                        }
                    }
                });

                //用户
                bindUser(trendHolder, item.getUser());

                //推荐
                if (item.getDisplay() == 1)
                {
                    // The recommend label appears only when display is 1; any other value hides
                    // it.
                    trendHolder.recommendTextView.setVisibility(View.VISIBLE);
                    trendHolder.recommendTextView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            int x, y;
                            int[] location = new int[2];
                            trendHolder.recommendTextView.getLocationInWindow(location);
                            x = location[0];
                            // Reports the label's height on screen below the status bar. A window
                            // y of 600 with a 72-pixel status bar gives 528, which is passed on as
                            // cy.
                            y = location[1] - DisplayUtil.getStatusBarHeight(context);
                            if (recommendClickListener != null)
                            {
                                recommendClickListener.onRecommendClick(holder.getAdapterPosition(), y, item);
                            }
                        }
                    });
                } else
                {
                    trendHolder.recommendTextView.setVisibility(View.GONE);
                }

                //发布时间
                String timeDesc = TimeUtil.getTimeLineTimeDescription(item.getCreateTime(), item.getHasEdited() == 1);
                // The edited flag, hasEdited == 1, is passed along so the description can reflect
                // an edited trend.
                trendHolder.timeTextView.setText(timeDesc);
                //打分
                if (item.getScore() != 0)
                {
                    // A score of 0 means no rating, so the bar is hidden instead of showing zero
                    // stars.
                    trendHolder.ratingBar.setVisibility(View.VISIBLE);
                    trendHolder.ratingBar.setRating(item.getScore());
                } else
                {
                    trendHolder.ratingBar.setVisibility(View.GONE);
                }
                //页码
                int page = item.getPage();
                if (page > 0)
                {
                    // Page 12 is shown as P12. A page of 0 or less hides the label.
                    trendHolder.quotePageTextView.setText("P" + page);
                    trendHolder.quotePageTextView.setVisibility(View.VISIBLE);
                } else
                {
                    trendHolder.quotePageTextView.setVisibility(View.GONE);
                }
                //[like 是否已点赞]
                trendHolder.likeCheckBox.setChecked(item.getHasLike() == 1);
                //[likeCount 点赞数量] 0表示赞
                if (item.getLikeCount() == 0)
                {
                    // A count of 0 shows the word 赞 in place of a number. The like handler below
                    // relies on the label holding either that word or a number.
                    trendHolder.likeCheckBox.setText("赞");
                } else
                {
                    trendHolder.likeCheckBox.setText("" + item.getLikeCount());
                }
                //点赞checkbox的点击事件
                trendHolder.likeCheckBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        TCAgent.onEvent(context,"A03010400");
                        // The current count is read back from the label, not from item, and then
                        // the label and item are both set to the new value so they stay equal.
                        String infoStr = trendHolder.likeCheckBox.getText().toString();//like 1 2 3
                        // A CheckBox toggles its checked state before this listener runs, so
                        // isChecked is the new state: checked means a like was just added.
                        if (trendHolder.likeCheckBox.isChecked())
                        {
                            // The request is sent without waiting for a reply, and its result and
                            // errors are ignored. item is updated too, so rebinding shows the same
                            // values.
                            sendLikeRequest("like", "" + item.getTid());
                            item.setHasLike(1);
                            if (infoStr.equals("赞"))
                            {
                                // Going from no likes to one turns the placeholder word into 1.
                                trendHolder.likeCheckBox.setText("1");
                                item.setLikeCount(1);
                            } else
                            {
                                int likeCount = Integer.parseInt(infoStr);
                                // For example, label 4 becomes 5, and item likeCount becomes 5 as
                                // well.
                                trendHolder.likeCheckBox.setText("" + (likeCount + 1));
                                item.setLikeCount(likeCount + 1);
                            }
                        } else
                        {
                            sendLikeRequest("unlike", "" + item.getTid());
                            item.setHasLike(0);
                            int likeCount = Integer.parseInt(infoStr);
                            likeCount--;
                            item.setLikeCount(likeCount);
                            // Unliking from 1 gives 0, which shows the placeholder word again
                            // instead of 0.
                            if (likeCount == 0)
                            {
                                trendHolder.likeCheckBox.setText("赞");
                            } else
                            {
                                trendHolder.likeCheckBox.setText("" + likeCount);
                            }
                        }
                    }
                });

                //评论数 [commentCount]
                if (item.getCommentCount() == 0)
                {
                    // A count of 0 shows the word 评论 instead of a number.
                    trendHolder.commentNumTextView.setText("评论");
                } else
                {
                    trendHolder.commentNumTextView.setText("" + item.getCommentCount());
                }
                //点击评论图标的事件
                trendHolder.commentNumTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Tapping the comment count reports the same item click as tapping the
                        // row.
                        if (itemClickListener != null)
                        {
                            TCAgent.onEvent(context,"A03010500");
                            itemClickListener.onItemClick(holder.getAdapterPosition(), item);
                        }
                    }
                });

                //好友喜欢 [like]
                TrendItem.LikeBean like = item.getLike();
                // The friend-like line appears only when the like has a user. That user's name
                // goes before the fixed suffix.
                if (like != null && like.getUserX() != null)
                {
                    trendHolder.friendLikeTextView.setVisibility(View.VISIBLE);
                    String likeName = like.getUserX().getUsername();
                    trendHolder.friendLikeTextView.setText(likeName + " 赞了此动态");
                } else
                {
                    trendHolder.friendLikeTextView.setVisibility(View.GONE);
                }

                //好友的评论[comment]
                TrendItem.CommentBean comment = item.getComment();
                // The friend comment needs both a user and content; if either is missing, both
                // lines are hidden.
                if (comment != null && comment.getUserX() != null && comment.getContentX() != null)
                {
                    trendHolder.friendCommentTextView.setVisibility(View.VISIBLE);
                    trendHolder.friendCommentContentTextView.setVisibility(View.VISIBLE);
                    String userName = comment.getUserX().getUsername();
                    String content = comment.getContentX();
                    // The trend_friend_comment resource is formatted with the user name first and
                    // the content second, then parsed as HTML, so markup in the resource is
                    // rendered as styling.
                    Spanned comments = Html.fromHtml(String.format(context.getString(R.string.trend_friend_comment), userName, content));
                    trendHolder.friendCommentTextView.setText(userName + " 评论了此动态");
                    trendHolder.friendCommentContentTextView.setText(comments);
                } else
                {
                    trendHolder.friendCommentTextView.setVisibility(View.GONE);
                    trendHolder.friendCommentContentTextView.setVisibility(View.GONE);
                }

                //动态的内容 [content]
                final String content = item.getContent();
                //引用
                final String quote = item.getQuote();
                //图片集
                ArrayList<String> imageList = (ArrayList<String>) item.getImages();
                //书籍
                ArrayList<BookModel> bookList = (ArrayList<BookModel>) item.getBooks();

                // Null or empty content hides both the text and its see-all link.
                if (TextUtils.isEmpty(content))
                {
                    trendHolder.trendContentTextView.setVisibility(View.GONE);
                    trendHolder.seeAllContentTextView.setVisibility(View.GONE);
                } else
                {
                    trendHolder.trendContentTextView.setVisibility(View.VISIBLE);
                    trendHolder.trendContentTextView.setText(content);
                    // Posted so it runs after the TextView has been laid out with the new text;
                    // only then does getLayout report where the text was cut.
                    trendHolder.trendContentTextView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Layout layout = trendHolder.trendContentTextView.getLayout();
                            // While no layout exists yet, the see-all link keeps its previous
                            // visibility.
                            if (layout != null)
                            {
                                int lines = trendHolder.trendContentTextView.getLineCount();
                                // A nonzero ellipsis count on the last visible line means the text
                                // was truncated, and that is when see-all is shown.
                                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                                if (ellipsisCount > 0)
                                {
                                    //存在省略号
                                    trendHolder.seeAllContentTextView.setVisibility(View.VISIBLE);
                                } else
                                {
                                    trendHolder.seeAllContentTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
                //长按动态内容监听事件
                trendHolder.trendContentTextView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the full content as plain text. The label only describes the
                        // clip.
                        ClipData clipData = ClipData.newPlainText("提示", content);
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtils.showToast("复制成功");
                        // Returning true consumes the long press, so the content's click listener
                        // does not also fire.
                        return true;
                    }
                });
                //设置动态内容的点击事件
                trendHolder.trendContentTextView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (itemClickListener != null)
                        {
                            // A tap on the content counts as a row click and logs the same event
                            // as a tap on the root view.
                            TCAgent.onEvent(context,"A03010200");
                            itemClickListener.onItemClick(holder.getAdapterPosition(), item);
                        }
                    }
                });

                //设置引用
                if (TextUtils.isEmpty(quote))
                {
                    // Same rule as content: an empty quote hides the quote block and its see-all
                    // link.
                    trendHolder.quoteLayout.setVisibility(View.GONE);
                    trendHolder.seeAllQuoteTextView.setVisibility(View.GONE);
                } else
                {
                    trendHolder.quoteLayout.setVisibility(View.VISIBLE);
                    trendHolder.quoteContentTextView.setText(quote);
                    // Same ellipsis check as for content, run after layout, and it toggles
                    // seeAllQuoteTextView.
                    trendHolder.quoteContentTextView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Layout layout = trendHolder.quoteContentTextView.getLayout();
                            if (layout != null)
                            {
                                int lines = trendHolder.quoteContentTextView.getLineCount();
                                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                                if (ellipsisCount > 0)
                                {
                                    //存在省略号
                                    trendHolder.seeAllQuoteTextView.setVisibility(View.VISIBLE);
                                } else
                                {
                                    trendHolder.seeAllQuoteTextView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }

                //处理图片
                if (imageList != null && imageList.size() > 0)
                {
                    // Only a non-empty image list is passed to TrendImagesView. Otherwise the view
                    // is just hidden, and its previous list is left in place.
                    trendHolder.trendImagesView.setImageList(imageList);
                    trendHolder.trendImagesView.setVisibility(View.VISIBLE);
                } else
                {
                    trendHolder.trendImagesView.setVisibility(View.GONE);
                }

                //处理书籍
                bindBooks(trendHolder, bookList);
            }
        }
    }

    //绑定用户信息
    private void bindUser(TrendViewHolder holder, final UserModel user)
    {
        //头像
        Glide.with(context).load(user.getHeadurl()).error(R.mipmap.icon_user_head).placeholder(R.mipmap.icon_user_head).into(holder.userHeadImageView);
        //设置头像的点击事件
        holder.userHeadImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the user's home page with uid under UserId. The user must not be null,
                // because bindUser reads getHeadurl from it before this point.
                Intent intent = new Intent(context, OthersHomeActivity.class);
                intent.putExtra("UserId", user.getUid());
                context.startActivity(intent);
            }
        });
        //用户名称
        holder.userNameTextView.setText(user.getUsername());
    }

    /**
     * Chooses one of three displays by list size. A null or empty list shows nothing, one book
     * shows the single layout with cover, name and author, and more books show a row of covers.
     */
    private void bindBooks(TrendViewHolder holder, List<BookModel> list)
    {
        if (list == null || list.size() < 1)
        {
            holder.singleBookLayout.setVisibility(View.GONE);
            holder.multiBookLayout.setVisibility(View.GONE);
            //list == null || size == 0 单个书籍 多个书籍都不显示
            return;
        }

        if (list.size() == 1)
        {
            //size == 1 显示单个书籍
            //设置单个书籍的可见性
            holder.singleBookLayout.setVisibility(View.VISIBLE);
            holder.multiBookLayout.setVisibility(View.GONE);
            // The cover shows book_default_cover while loading and on error. Tapping the layout
            // opens BookDetailActivity with the book's bid.
            final BookModel book = list.get(0);
            //封面
            Glide.with(context).load(book.getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(holder.bookCoverImageView);
            //书名
            holder.bookNameTextView.setText(book.getName());
            //作者
            holder.bookAuthorTextView.setText(book.getAuthor());
            //单个书籍的点击事件
            holder.singleBookLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", book.getBid());
                    context.startActivity(intent);
                }
            });
        } else
        {
            //size > 1 显示多个书籍
            holder.singleBookLayout.setVisibility(View.GONE);
            holder.multiBookLayout.setVisibility(View.VISIBLE);
            //记录一个布局参数
            ImageView imageView = (ImageView) holder.multiBookLayout.getChildAt(0);
            // Every new cover reuses the first child's layout params, so multiBookLayout needs an
            // ImageView at index 0 in the inflated layout. Later binds find one of the covers
            // added here instead, since this branch always adds at least two.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            //移除所有View
            holder.multiBookLayout.removeAllViews();
            for (final BookModel book : list)
            {
                // removeAllViews above keeps covers from piling up when the holder is rebound.
                // Each book gets a fresh ImageView.
                ImageView image = new ImageView(context);
                image.setLayoutParams(layoutParams);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.multiBookLayout.addView(image);
                Glide.with(context).load(book.getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(image);
                final String bookId = book.getBid();
                // Each cover opens BookDetailActivity with its own bid.
                image.setOnClickListener(new View.OnClickListener()
                {//单个书籍的点击事件
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, BookDetailActivity.class);
                        intent.putExtra("bid", bookId);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    private void bindBanner(BannerHolder holder)
    {
        // The creator makes one BannerItemView per page, and the pages show the entries of ads.
        holder.convenientBanner.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator<BannerItemView>()
        {
            @Override
            public BannerItemView createHolder()
            {
                return new BannerItemView();
            }
        }, ads);
        // The first drawable marks unselected pages and the second marks the selected one.
        holder.convenientBanner.setPageIndicator(new int[]{R.drawable.banner_indicator_default, R.drawable.banner_indicator_selected});
        holder.convenientBanner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position)
            {
                // The bounds check ignores a click on a position with no matching ad.
                if(ads.size() > position){
                    TrendListResult.AdsBean adsBean = ads.get(position);
                    // Type "1" opens a book by bid. Any other type, including null, opens the ad's
                    // Url in the web view. Calling equals on the literal keeps a null type from
                    // throwing.
                    if("1".equals(adsBean.getType())){
                        //进入图书详情
                        Intent toBookDetail = new Intent(context, BookDetailActivity.class);
                        toBookDetail.putExtra("bid", adsBean.getBid());
                        // FLAG_ACTIVITY_NEW_TASK lets the start work even when context is not an
                        // Activity.
                        toBookDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(toBookDetail);
                    }else{
                        Intent intent = new Intent(context, CommonWebViewActivity.class);
                        intent.putExtra("Url", adsBean.getUrl());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    //发起点赞请求
    private void sendLikeRequest(String type, String tid)
    {
        // The request runs on the io scheduler and its callbacks on the main thread. type is
        // "like" or "unlike", as passed by the checkbox handler.
        ApiServiceHolder.getService()
            .operateTimeline(type, tid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new rx.Subscriber<HttpResult<Object>>()
            {
                @Override
                public void onCompleted()
                {
                }

                @Override
                public void onError(Throwable e)
                {
                }

                @Override
                public void onNext(HttpResult<Object> objectHttpResult)
                {
                }
            });
    }

    @Override
    public int getItemCount()
    {
        // Each extra row is counted: the banner when there are ads, and the notice row when it is
        // shown.
        int itemCount = trendItems.size();
        if (ads != null && ads.size() > 0)
        {
            itemCount++;
        }
        if (showNotice && noticePosition > 0)
        {
            itemCount++;
        }
        // For example, 10 items with ads present and the notice shown give 12 rows.
        return itemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Must agree with getItemCount and with the mapping in onBindViewHolder. With ads, the
        // notice sits one row later because row 0 is the banner.
        if (ads != null && ads.size() > 0)
        {
            if (position == 0)
            {
                return TYPE_BANNER;
            } else
            {
                if (showNotice && noticePosition > 0)
                {
                    // With a banner and noticePosition 3, rows 1 to 3 are trends and row 4 is the
                    // notice.
                    if (position == noticePosition + 1)
                    {
                        return TYPE_NOTICE;
                    } else
                    {
                        return TYPE_TREND;
                    }
                } else
                {
                    return TYPE_TREND;
                }
            }
        } else
        {
            if (showNotice && noticePosition > 0)
            {
                // Without a banner, noticePosition 3 puts the notice at row 3, right after items 0
                // to 2.
                if (position == noticePosition)
                {
                    return TYPE_NOTICE;
                } else
                {
                    return TYPE_TREND;
                }
            } else
            {
                return TYPE_TREND;
            }
        }
    }

    /**
     * Page holder for ConvenientBanner. createView makes the ImageView kept in imageView, and
     * UpdateUI loads the ad image into it, so each instance needs createView before UpdateUI.
     */
    public class BannerItemView implements com.bigkoo.convenientbanner.holder.Holder<TrendListResult.AdsBean>
    {
        private ImageView imageView;

        @Override
        public void UpdateUI(Context context, int position, TrendListResult.AdsBean data)
        {
            bindImage(context, position, data);
        }

        @Override
        public View createView(Context context)
        {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        public void bindImage(Context context, int position, TrendListResult.AdsBean data)
        {
            // Loads with the adapter's context rather than the context argument. position is not
            // used.
            Glide.with(TrendListAdapter.this.context).load(data.getImage()).into(imageView);
        }
    }

    class TrendViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.rootView)
        View rootView;
        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.recommendTextView)
        TextView recommendTextView;
        @BindView(R.id.timeTextView)
        TextView timeTextView;
        @BindView(R.id.trendContentTextView)
        TextView trendContentTextView;
        @BindView(R.id.quoteContentTextView)
        NullMenuTextView quoteContentTextView;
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

        @BindView(R.id.ratingBar)
        RatingBar ratingBar;

        @BindView(R.id.seeAllContentTextView)
        TextView seeAllContentTextView;
        @BindView(R.id.seeAllQuoteTextView)
        TextView seeAllQuoteTextView;

        @BindView(R.id.friendLikeTextView)
        TextView friendLikeTextView;
        @BindView(R.id.friendCommentTextView)
        TextView friendCommentTextView;
        @BindView(R.id.friendCommentContentTextView)
        TextView friendCommentContentTextView;

        public TrendViewHolder(View itemView)
        {
            super(itemView);
            // Fills every @BindView field from itemView through
            // TrendListAdapter$TrendViewHolder_ViewBinding, which throws if item_trend_list lacks
            // any of the ids.
            ButterKnife.bind(this, itemView);
        }
    }

    class BannerHolder extends RecyclerView.ViewHolder
    {

        @BindView(R.id.convenientBanner)
        ConvenientBanner convenientBanner;

        public BannerHolder(View itemView)
        {
            super(itemView);
            // Fills convenientBanner from the inflated item_trend_banner view.
            ButterKnife.bind(this, itemView);
        }
    }

    class NoticeHolder extends RecyclerView.ViewHolder
    {

        @BindView(R.id.noticeTextView)
        TextView noticeTextView;

        public NoticeHolder(View itemView)
        {
            super(itemView);
            // Fills noticeTextView from the inflated item_trend_notice_last_position view.
            ButterKnife.bind(this, itemView);
        }
    }

    public interface NoticeClickListener
    {
        /**
         * Called with no arguments when the notice text is tapped.
         */
        void onNoticeClick();
    }

    public interface ItemClickListener
    {
        /**
         * position is the adapter row, counting banner and notice rows, not an index into the item
         * list.
         */
        void onItemClick(int position, TrendItem item);
    }

    public interface OnItemClickListener
    {
        /**
         * timeline is the clicked item after the cast made in setOnItemClickListener.
         */
        void onItemClick(int position, TimelineBean timeline);
    }

    public interface RecommendClickListener
    {
        /**
         * cy is the recommend label's y in the window minus the status bar height.
         */
        void onRecommendClick(int position, int cy, TrendItem item);
    }
}
