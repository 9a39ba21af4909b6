/*
 * Feeds a list that shows one activity-feed entry in detail: a header row with the poster, an
 * action sentence, a note and photos, then one row per attached book, a row with the entry time
 * and its likers, and one row per comment. getCount, getItem and getItemViewType map positions to
 * rows by arithmetic on the book count. getView inflates and binds each row through a view holder
 * chosen by that type. Views get tags while binding, and onClick reads them to open other screens,
 * ask the hosting TrendsDetailActivity to start a reply, or post a comment deletion and then ask
 * that activity to reload the entry.
 */
package com.quarivio.client.shaishufang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarivio.client.shaishufang.LikeListActivity;
import com.quarivio.client.shaishufang.NewBookDetailActivity;
import com.quarivio.client.shaishufang.OthersHomeActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity;
import com.quarivio.client.shaishufang.app.AppPrefs;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.CommentModel;
import com.quarivio.client.shaishufang.model.Like;
import com.quarivio.client.shaishufang.model.LikeUserModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.ApiClient;
import com.quarivio.client.shaishufang.util.DateFormatter;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.List;

public class TrendsDetialListAdapter extends SSFBaseAdapter implements
		OnClickListener {
	/**
	 * Avatar images are rounded with a corner radius of 100 pixels and cached in memory and on
	 * disk. The tx drawable is shown when the URL is empty or loading fails.
	 */
	DisplayImageOptions options = new Builder()
			.showImageForEmptyUri(R.drawable.tx)
			.showImageForEmptyUri(R.drawable.tx)
			.showImageOnFail(R.drawable.tx)
			.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
			.displayer(new RoundedBitmapDisplayer(100)).build();

	/**
	 * Header photo thumbnails are stretched to the view, faded in over 300 ms and cached on disk
	 * only. Each view is cleared before loading so a recycled view doesn't keep the previous
	 * picture.
	 */
	DisplayImageOptions optionsComment = new Builder()
	.showImageForEmptyUri(R.drawable.book_default_corver)
	.showImageOnFail(R.drawable.book_default_corver)
	.resetViewBeforeLoading(true)
	.cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(false)
	.displayer(new FadeInBitmapDisplayer(300))
	.build();

	/**
	 * The single entry being shown, read on every position lookup; null makes the list empty.
	 */
	FriendsTrendModel trendModels;
	Activity mContext;
	String TAG = TrendsDetialListAdapter.class.getSimpleName();
	/**
	 * The current user's id, read from preferences under the key NAME. Comment clicks compare it
	 * with the author's uid to choose between deleting and replying.
	 */
	String uid;

	public TrendsDetialListAdapter(FriendsTrendModel trendModels, Activity mContext) {
		super();
		this.trendModels = trendModels;
		this.mContext = mContext;
		uid = AppPrefs.getString(mContext, "NAME", null);
	}

	/**
	 * Only swaps the model and doesn't refresh the list, so the caller has to call
	 * notifyDataSetChanged afterwards.
	 */
	public void setTrendModels(FriendsTrendModel trendModels) {
		this.trendModels = trendModels;
	}

	@Override
	public int getCount() {
		// The rows are one header, one per book, one like row and one per comment. Books, the like
		// row and comments are counted only when the comment list is non-null. Example: 2 books
		// and 3 comments give 1+2+3+1 = 7 rows, while a null comment list gives the header alone.
		int type0 = trendModels == null ? 0 : 1;
		int type1 = trendModels == null||trendModels.getComments()==null ? 0 : trendModels.getBooks()
				.size();
		int type2 = trendModels == null||trendModels.getComments()==null ? 0 : trendModels.getComments()
				.size();
		int type3 = trendModels == null||trendModels.getComments()==null ? 0 : 1;
		return type0+type1+type2+type3;
	}

	@Override
	public Object getItem(int position) {
		// Position 0, the header, falls through to null. With 2 books, positions 1 and 2 are books
		// 0 and 1, and position 3 is the like row, which returns the whole model. Position 4 maps
		// to comment 4-2-1-1 = 0.
		final int size = trendModels.getBooks().size();
		if (position > 0&&position<=size) {
			return trendModels.getBooks().get(position - 1);
		} else if (position == size+1) {
			return trendModels;
		} else if (position > size+1&&position<=getCount()) {
			return trendModels.getComments().get(position - size-1 - 1);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the header, 1 a book, 2 a comment and 3 the like row; position 0 and any
		// unmatched position stay 0. The instanceof checks go through getItem, so these ranges
		// match the ones getItem uses.
		int type = 0;
		int p1 = trendModels.getBooks().size();
		if (position > 0 && position<=p1+1 && getItem(position) instanceof BookModel) {
			type = 1;
		} else if (position > p1+1 && position < getCount() && getItem(position) instanceof CommentModel) {
			int p2 = getCount() - p1;
			type = 2;
		} else if (position == ++p1){
			type = 3;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value returned by getItemViewType to be below this count, and the
		// values produced here are 0 to 3.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView comes from a row of the same type, so its tagged holder already
		// holds the views that this type's binder uses.
		View view = convertView;
		MyViewHolder holder = null;
		if(view==null){
			int type = 0;
			type = getItemViewType(position);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (type) {
			case 0:
				view = inflater.inflate(R.layout.trends_detail_head, parent, false);
				holder = new HeadHolder(this,view,position);
				break;
			case 1:
				view = inflater.inflate(R.layout.book_short_detail, parent, false);
				holder = new BookHolder(this,view,position);
				break;
			case 2:
				view = inflater.inflate(R.layout.trends_detail_item, parent, false);
				holder = new CommentHolder(this,view,position);
				break;
			case 3:
				view = inflater.inflate(R.layout.timeline_like_content, parent, false);
				holder = new LikeHolder(this,view,position);
				break;
			default:
				break;
			}
			view.setTag(holder);
		}else{
			holder = (MyViewHolder)view.getTag();
		}
		// Binding runs for fresh and recycled rows alike, so each binder has to reset any view
		// state it changes.
		switch(getItemViewType(position)){
		case 0:
			setHeader(position, holder);
			break;
		case 1:
			setBooks(position,holder);
			break;
		case 2:
			//只有当解析过来的模型中有数据时才显示评论
			if(trendModels.getComments()!=null&&trendModels.getComments().size()>0) 
				setCommentItem(position,holder);
			break;
		case 3:
			setLikeContent(holder);
			break;
		}
		return view;
	}
	/**
	 * Shows the entry's time. When anyone liked the entry, the liker list goes to the horizontal
	 * avatar adapter; with no likers the container is hidden. The list, possibly null, is set as
	 * the tag on likeNotice, and onClick opens LikeListActivity only when that tag is an
	 * ArrayList.
	 */
	private void setLikeContent(MyViewHolder holder) {
		holder.tvTime.setText(DateFormatter.format(trendModels.getDateline()));
		List<LikeUserModel> list = trendModels.getLike().getUserlist();
		if(list!=null && list.size()>0){
			holder.llLikeContainer.setVisibility(View.VISIBLE);
			SSFLog.d(TAG, "点赞的人:"+list.get(0).getUser().toString());
			holder.avatarAdapter.setUserSimples(list);
			holder.avatarAdapter.notifyDataSetChanged();
		}else{
			holder.llLikeContainer.setVisibility(View.GONE);			
		}
		holder.likeNotice.setTag(list);
		holder.likeNotice.setOnClickListener(this);
	}

	/**
	 * Binds a book row with a cover, a title and a description. The cover is tagged with the book
	 * id so onClick can open NewBookDetailActivity. The type checks keep a holder of another kind
	 * from being filled.
	 */
	private void setBooks(int position,MyViewHolder holder) {
		if(holder instanceof BookHolder && getItem(position) instanceof BookModel){
			BookModel book2 = (BookModel) getItem(position);
			final String imgUrl = book2.getImg();
			imageloader.displayImage(imgUrl, holder.ivBookCover2, optionsBook);
			holder.ivBookCover2.setTag(book2.getBid());
			holder.ivBookCover2.setOnClickListener(this);
			// The name label over the cover is shown only when the cover URL equals this fixed
			// placeholder address. Otherwise it is hidden, so a recycled row doesn't keep a stale
			// label.
			if("http://books.example/assets/books/none.png".equals(imgUrl)){
				holder.tvBookName2.setVisibility(View.VISIBLE);
				holder.tvBookName2.setText(book2.getName());
			}else{
				holder.tvBookName2.setVisibility(View.GONE);
			}
			holder.tvBookTitle2.setText(book2.getName());
			String desc = book2.getDesc();
			// A null, empty or whitespace-only description shows a fixed fallback text instead.
			if (desc != null && !"".equals(desc.trim())) {
				holder.tvDesc2.setText(desc);
			} else {
				holder.tvDesc2.setText("暂无简介");
			}
		}
	}

	/**
	 * Binds a comment row. Tapping the row and tapping the comment text lead to the same choice:
	 * on the current user's own comment a deletion dialog appears, and on anyone else's comment
	 * the activity is asked to start a reply to its author.
	 */
	private void setCommentItem(final int position,MyViewHolder holder) {
		if(getItem(position) instanceof CommentModel){
			// The position is stored under a key so onClick can look the comment up again through
			// getItem.
			holder.llComment.setTag(R.id.key_to_position, position);
			holder.llComment.setOnClickListener(this);
			final CommentModel item = (CommentModel)getItem(position);
			final UserModel user = item.getUser();
			imageloader.displayImage(user.getHeadurl(), holder.ivCommentAvatar,
					options);
			holder.ivCommentAvatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goToMyTrends(user.getUid());
				}
			});
			holder.tvCommentUserName.setText(user.getUsername());
			holder.tvCommentTime.setText(DateFormatter.format(item.getDateline()));
			/**
			 * 设置 Span;
			 */
			String content = item.getContent();
			final UserModel reply_user = item.getReply_user();
			// With no reply target, the whole comment is one grey clickable span without
			// underline. LinkMovementMethod is needed for the span to receive taps.
			if(reply_user==null){
				SpannableStringBuilder ss = new SpannableStringBuilder(content);
				ss.setSpan(new NoLineClickSpan(user.getUid()) {
					public void onClick(View v) {
						if(TrendsDetialListAdapter.this.uid.equals(user.getUid())){
							AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
							ad.setTitle("是否删除");
							// The negative button is the one that deletes, and the positive button
							// only closes the dialog.
							ad.setNegativeButton("确认", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									removeComment(item.getId());
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
						}else{
							replayComment(position, user.getUsername(), user.getUid());							
						}
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(0xff909090);
						/** 设置文本的颜色*/
						ds.setUnderlineText(false); /** 去掉下划线*/
					}
				},0, content.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tvCommentItem.setText(ss);
				holder.tvCommentItem.setMovementMethod(LinkMovementMethod.getInstance()); 
			}else{
				// The text is built as a two-character prefix, the target's name, a colon, a space
				// and then the content. Example: target Ann and content hi put the first space at
				// index 6. The name span then covers 2 to 6 (Ann:) and the delete-or-reply span
				// covers 7 to the end (hi). A name that contains a space ends the first span at
				// that space.
				String comment = "回复"+reply_user.getUsername()+": "+content;
				SpannableStringBuilder ss = new SpannableStringBuilder(comment);
				int index_end = comment.indexOf(" ");
				// This span keeps NoLineClickSpan's green colour and opens the reply target's
				// profile.
				ss.setSpan(new NoLineClickSpan(user.getUid()) {
					public void onClick(View v) {
						goToMyTrends(reply_user.getUid());
					}
					
					
				},2, index_end,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				ss.setSpan(new NoLineClickSpan(user.getUid()) {
					public void onClick(View v) {
						if(TrendsDetialListAdapter.this.uid.equals(user.getUid())){
							AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
							ad.setTitle("是否删除");
							ad.setNegativeButton("确认", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									removeComment(item.getId());
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
						}else{
							replayComment(position, user.getUsername(), user.getUid());							
						}
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(0xff909090);
						/** 设置文本的颜色*/
						ds.setUnderlineText(false); /** 去掉下划线*/
					}
				},index_end+1, comment.length(),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.tvCommentItem.setText(ss);
				holder.tvCommentItem.setMovementMethod(LinkMovementMethod.getInstance()); 
			}
		}
	}
	
	/**
	 * Hands the reply to the host activity; nothing happens when the adapter is hosted by any
	 * other activity.
	 */
	protected void replayComment(int position, String username, String uid) {
		if(mContext instanceof TrendsDetailActivity){
			TrendsDetailActivity ac = (TrendsDetailActivity)mContext;
			ac.replyTo(position, username, uid);
		}
	}
	/**
	 * 删除评论方法
	 * @param id
	 */
	protected void removeComment(String id) {
	
		// Posts the comment id to the uncomment endpoint. On success the whole entry is reloaded
		// from the server instead of the row being removed locally. On failure the list is left as
		// it was.
		showProgress(true);
		RequestParams params = new RequestParams();
		params.add("id", id);
		ApiClient.post(mContext, "/api2/timeline/uncomment?fmt=json", params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				SSFLog.d(TAG, responseString);
				showProgress(false);
				refreshData();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showProgress(false);
			}
		});
	
	}

	/**
	 * Reloading works only when the host is TrendsDetailActivity, which is asked to load this
	 * entry again by its id.
	 */
	final void refreshData() {
		if (mContext instanceof TrendsDetailActivity) {
			TrendsDetailActivity ac = (TrendsDetailActivity) mContext;
			ac.loadTrend(false,trendModels.getId());
		}
		
	}

	final void showProgress(boolean b) {
	}

	/**
	 * Action types 2, 3, 4 and 6 need at least one book, because they use the first book's
	 * name. Action types 1 and 5 show the server's action text, while 2, 3, 4 and 6 build a
	 * sentence around the first book's name.
	 */
	private void setHeader(int position, MyViewHolder h) {
		// Only a HeadHolder has the header views, and a null poster leaves the row unbound.
		if(h instanceof HeadHolder){
			UserModel user = trendModels.getUser();
			
			if (user != null) {
				String userImg = user.getHeadurl();
				imageloader.displayImage(userImg, h.ivUser,
						options);
				h.ivUser.setTag(user.getUid());
				h.ivUser.setOnClickListener(this);
				String action_type = trendModels.getAction_type();
				StringBuffer buf = new StringBuffer();
				BookModel book = trendModels.getBooks().isEmpty() ? null : trendModels.getBooks().get(0);
				if("1".equals(action_type)){
					buf.append(trendModels.getAction_text());
				}else if("2".equals(action_type)){
					buf.append("在读《").append(book.getName()).append("》。");
				}else if("3".equals(action_type)){
					buf.append("想读《").append(book.getName()).append("》。");
				}else if("4".equals(action_type)){
					buf.append("为《").append(book.getName())
							.append("》写了笔记。");
				}else if("5".equals(action_type)){
					buf.append(trendModels.getAction_text());
				}else if("6".equals(action_type)){
					buf.append("已读《").append(book.getName())
					.append("》。");
				}
				// An action type outside 1 to 6 leaves buf empty, so the title shows only the
				// username.
				h.tvUserName.setText(user.getUsername() + buf.toString());

				String note_text = trendModels.getNote_text();
				// tvNote is hidden first so a recycled header doesn't keep a stale note. Type 4
				// then shows the note text if it isn't blank.
				h.tvNote.setVisibility(View.GONE);

				if ("4".equals(action_type)) {
					if (note_text != null && note_text.trim().length() > 0) {
						h.tvNote.setVisibility(View.VISIBLE);
						h.tvNote.setText(note_text);
						
					} else {
						h.tvNote.setVisibility(View.GONE);
					}
				}
				// The photo container and all four photo views are reset before the note photos
				// are shown, so photos from a previous entry don't linger.
				if (trendModels.getBooks() != null){
					h.setNotePicGone();
					setCommentPhotos(h,trendModels.getNote_url());
				}
				/**
				 *  2 --正在读 6--已读过 3--想读
				 */
				if(trendModels.getBooks()!=null){
					String book_status_text = trendModels.getBook_status_text();
					//书籍状态的图片
					List<String> book_status_imgs = trendModels.getBook_status_imgs();
					// For types 2, 6 and 3 the book status text replaces the note. A non-empty
					// list of status images then goes into the same image views, overwriting the
					// note photos.
					if ("2".equals(action_type) ||"6".equals(action_type) ||"3".equals(action_type)) {
						if (book_status_text != null && book_status_text.length() > 0) {
							h.tvNote.setVisibility(View.VISIBLE);
							h.tvNote.setText(book_status_text);
						} else {
							h.tvNote.setVisibility(View.GONE);
						}
					}
					if(book_status_imgs!=null && book_status_imgs.size()>0){
						setCommentPhotos(h,book_status_imgs);
					}
				}
			} 
		}
		
	}
	/**
	 * URL i fills picList view i, so the list can hold at most as many URLs as picList has views,
	 * which is four in HeadHolder. A non-null empty list still makes the container visible. Each
	 * image opens ImagePagerActivity with the full URL array and its own index.
	 */
	private void setCommentPhotos(MyViewHolder h,List<String> urls) {
		if (urls != null ) {
			h.includeCommentPic.setVisibility(View.VISIBLE);
			final String[] strings = new String[urls.size()];
			for (int i = 0; i < urls.size(); i++) {
				strings[i] = urls.get(i);
			}
			for (int i = 0; i < urls.size(); i++) {
				final int position = i;
				h.picList.get(i).setVisibility(View.VISIBLE);
				imageloader.displayImage(urls.get(i), h.picList.get(i),
						optionsComment);
				h.picList.get(i).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						gotoImagePage(strings,position);
					}
				});
			}
		}
		
	}
	/**
	 * Opens OthersHomeActivity for the given user id, passed under the extra key shaishufang.uid.
	 */
	final void goToMyTrends(String uid){
		Intent toTrends = new Intent(mContext, OthersHomeActivity.class);
		toTrends.putExtra("shaishufang.uid", uid);
		mContext.startActivity(toTrends);
	}
	final void gotoImagePage(String[] strings,int position){
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("images", strings);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Each case reads the data that binding put in the view's tag,
		// and the instanceof checks skip views whose tag is missing or of another type.
		Object obj = v.getTag();
		switch(v.getId()){
		case R.id.iv_like:
			if(obj instanceof ArrayList<?>){
				ArrayList<?> list = (ArrayList<?>)obj;
				Intent intent = new Intent();
				// The ArrayList is passed to the intent as a Serializable extra.
				intent.putExtra("likeUserList", list);
				intent.setClass(mContext, LikeListActivity.class);
				mContext.startActivity(intent);
			}
			break;
		case R.id.ivShortBookCover:
			if(obj instanceof String){
				String bid = (String)obj;
				Intent toIntent = new Intent(mContext,NewBookDetailActivity.class);
				toIntent.putExtra("bid", bid);
				mContext.startActivity(toIntent);
			}
			break;
		case R.id.ivUser:
			if(obj instanceof String){
				String uid = (String)obj;
				goToMyTrends(uid);
			}
			break;
			/**
			 * 点击评论，回复评论者
			 */
		case R.id.llComment:
			// The position stored by setCommentItem is resolved again here, so the comment comes
			// from the model as it is at click time, not at bind time.
			Object p = v.getTag(R.id.key_to_position);
			if(p instanceof Integer){
				int position = (Integer)p;
				if(getItem(position) instanceof CommentModel){
					CommentModel item = (CommentModel)getItem(position);
					final UserModel user = item.getUser();
					if(uid.equals(user.getUid())){
						AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
						ad.setTitle("是否删除");
						ad.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeComment(item.getId());
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
					}else{
					replayComment(position,user.getUsername(),user.getUid());
					}
				}
			}
			break;
		default:
			break;
		}
		
	}


	/**
	 * One holder type carries fields for all four row kinds. Each subclass fills only the fields
	 * in its own layout and leaves the rest null, so a binder may only touch the fields of the
	 * holder kind it was given.
	 */
	static class MyViewHolder {
		protected ImageView ivUser;
		protected TextView tvUserName;
		protected TextView tvNote;

		protected ImageView ivCommentAvatar;
		protected TextView tvCommentUserName;
		protected TextView tvCommentTime;
		protected TextView tvCommentItem;
		protected View llComment;

		protected ImageView ivBookCover2;
		protected TextView tvBookName2;
		protected TextView tvBookTitle2;
		protected TextView tvDesc2;
		protected RecyclerView rvLike;
		protected UserAvatarAdapter avatarAdapter;

		protected TextView tvTime;
		protected View llLikeContainer;
		protected View likeNotice;
		
		protected View includeCommentPic;
		protected List<ImageView> picList;

		final TrendsDetialListAdapter adapter;

		/**
		 * The ids of the four header photo views in display order, which HeadHolder uses to build
		 * picList.
		 */
		protected int[] picIdRes ;
		
		public MyViewHolder(TrendsDetialListAdapter adapter,View view,int position) {
			this.adapter = adapter;
			picIdRes = new int[] { R.id.ivCameraShow1,
					R.id.ivCameraShow2, R.id.ivCameraShow3, R.id.ivCameraShow4 };
		}

		/**
		 * Hides the photo container and makes each photo view invisible. It only works on a
		 * HeadHolder, the only holder that builds picList.
		 */
		public void setNotePicGone() {
			includeCommentPic.setVisibility(View.GONE);
			for (int i = 0; i < picList.size(); i++) {
				picList.get(i).setVisibility(View.INVISIBLE);
			}
		}
		
	}
	/**
	 * The header holder finds the poster avatar, the title, the note and the four photo views
	 * inside include_comment_photos.
	 */
	static class HeadHolder extends MyViewHolder{
		final TrendsDetialListAdapter adapter;
		
		public HeadHolder(TrendsDetialListAdapter adapter,View view,int position) {
			super(adapter,view,position);
			this.adapter = adapter;
			ivUser = (ImageView) view.findViewById(R.id.ivUser);
			tvUserName = (TextView) view.findViewById(R.id.tvUserName);
			tvNote = (TextView) view.findViewById(R.id.tvNote);
			LinearLayoutManager ll = new LinearLayoutManager(adapter.mContext);
			ll.setOrientation(LinearLayoutManager.HORIZONTAL);
			picList = new ArrayList<ImageView>();
			includeCommentPic = view.findViewById(R.id.include_comment_photos);
			/* 添加图片 */
			for (int i = 0; i < picIdRes.length; i++) {
				picList.add(i, (ImageView) view.findViewById(picIdRes[i]));
			}
		}

	}
	/**
	 * The book row holder finds the cover, the name label over it, the title and the description.
	 */
	static class BookHolder extends MyViewHolder{
		final TrendsDetialListAdapter adapter;

		public BookHolder(TrendsDetialListAdapter adapter,View view,int position) {
			super(adapter,view, position);
			this.adapter = adapter;
			tvBookName2 = (TextView) view.findViewById(R.id.tvBookName);
			tvBookTitle2 = (TextView) view.findViewById(R.id.tvBookTitle);
			tvDesc2 = (TextView) view.findViewById(R.id.tvBookDesc);
			ivBookCover2 = (ImageView) view.findViewById(R.id.ivShortBookCover);
		}
	}
	/**
	 * The comment row holder finds the avatar, author name, time, comment text and the clickable
	 * row container.
	 */
	static class CommentHolder extends MyViewHolder{
		final TrendsDetialListAdapter adapter;
		public CommentHolder(TrendsDetialListAdapter adapter,View view,int position) {
			super(adapter,view,position);
			this.adapter = adapter;
		ivCommentAvatar = (ImageView) view.findViewById(R.id.ivCommentAvatar);
		tvCommentUserName = (TextView) view
				.findViewById(R.id.tvCommentUserName);
		tvCommentTime = (TextView) view
				.findViewById(R.id.tvCommentTime);
		tvCommentItem = (TextView) view
				.findViewById(R.id.tvCommentItem);
		llComment = view.findViewById(R.id.llComment);
		}
	}
	/**
	 * The like row holder holds a horizontal RecyclerView of liker avatars backed by its own
	 * UserAvatarAdapter, which setLikeContent refills on each bind.
	 */
	static class LikeHolder extends MyViewHolder{
		final TrendsDetialListAdapter adapter;
		public LikeHolder(TrendsDetialListAdapter adapter,View view,int position) {
			super(adapter,view,position);
			this.adapter = adapter;
			/**
			 * tvTime,rvLike,adapter LinearLayoutManager
			 */
			tvTime = (TextView) view.findViewById(R.id.tvTime);
			LinearLayoutManager ll = new LinearLayoutManager(adapter.mContext);
			ll.setOrientation(LinearLayoutManager.HORIZONTAL);
			rvLike = (RecyclerView) view.findViewById(R.id.rvLike);
			avatarAdapter = new UserAvatarAdapter(adapter.mContext);
			rvLike.setLayoutManager(ll);
			rvLike.setAdapter(avatarAdapter);
		
			llLikeContainer = view.findViewById(R.id.ll_like_container);
			likeNotice = view.findViewById(R.id.iv_like);
		}
	}
	/**
	 * A clickable span drawn in green without underline. Its own click does nothing, so each use
	 * in setCommentItem overrides onClick.
	 */
	static class NoLineClickSpan extends ClickableSpan {
		String text;

		public NoLineClickSpan(String text) {
			super();
			this.text = text;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			
			ds.setColor(0xff7f9b73);
			/** 设置字体颜色 **/
			ds.setUnderlineText(false); /** 去掉下划线 **/
		}

		@Override
		public void onClick(View v) {
		}
	}
}
