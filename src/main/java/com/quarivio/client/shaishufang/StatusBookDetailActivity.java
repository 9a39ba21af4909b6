/*
 * Shows the detail screen for one status post: a title and relative time, up to six linked books,
 * up to nine preview pictures, the avatars of users who liked it, and its comments and replies as
 * tappable text. The caller must set the static statusInfo before starting the activity, and
 * onCreate reads it together with the user id and status type passed as intent extras. Avatars and
 * pictures load on background threads and are added to the views through runOnUiThread. When the
 * viewer owns the post they can delete it, and they can delete their own comments. After a comment
 * is deleted, the view is rebuilt from the same shared statusInfo.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.api.StatusApi;
import com.quarivio.client.shaishufang.http.ResponseCallback;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.RequestParams2;
import com.quarivio.client.shaishufang.parse.UserInfo;
import com.quarivio.client.shaishufang.util.PicUtil;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.image.ImagePagerActivity;
import com.quarivio.client.shaishufang.vo.ManualBook;
import com.quarivio.client.shaishufang.vo.StatusComment;
import com.quarivio.client.shaishufang.vo.StatusInfo;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

/**
 * Screen for a single status. The static statusInfo acts as the data hand-off from whichever
 * screen opened it.
 */
public class StatusBookDetailActivity extends BaseActivity{
	
	/**
	 * The owner of the status, taken from the intent. It is compared with meID to decide whether
	 * the delete control appears.
	 */
	private String userId;
	/**
	 * Set in onCreate from the meID comparison. Nothing in this class reads it afterwards.
	 */
	private boolean isOwner = false;
	private int state = 1;
	private RequestParams2 requestParams;
	private String statusType;
	private String title;
	private String time;
	private String statusId;
	private View backButton;
	
	/**
	 * Shared input that the caller must assign before launching. onDestroy resets it to null, so
	 * each launch needs a freshly set value or populateViews draws nothing.
	 */
	public static StatusInfo statusInfo;
	public static int displayMode = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_bookdetail);

		// The extra keys use the "shangshufang" prefix. These are the same keys the screen uses
		// when it opens MyStatusActivity for a user, so the spelling must stay in step.
		userId = getIntent().getStringExtra("shangshufang.user.id");
		statusType = getIntent().getStringExtra("shangshufang.status.type");
		
		// If no status was handed over, title, time and statusId stay null. The later null checks
		// keep the screen empty instead of crashing.
		if(statusInfo != null){
			title = statusInfo.getTitle();
			
			time = statusInfo.getTime();
			statusId = statusInfo.getId();
		}

		// Only the status owner sees the header delete button. Tapping it asks for confirmation
		// before any request is sent.
		if (meID != null && meID.equals(userId)) {
			isOwner = true;
			
			ImageView set_buttonimg = (ImageView) findViewById(R.id.set_buttonimg);
			set_buttonimg.setImageResource(R.mipmap.status_detail_remove);
			set_buttonimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDelete(statusId);
				}
			});
			findViewById(R.id.set_button).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.set_button).setVisibility(View.GONE);
			isOwner = false;
		}

		((TextView) findViewById(R.id.center_text)).setText("信息详情");
		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// msg.what 1 only hides the progress spinner. Any other value also shows msg.obj as a long
		// toast, so senders must put a String there.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				switch (msg.what) {
				case 1:
					break;
				default:
					Toast.makeText(StatusBookDetailActivity.this, (String)msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		
		// Runs after the header and handler are set up, because populateViews hides the progress
		// indicator itself.
		populateViews();
	}

	/**
	 * Shows the progress bar and sends the delete request. On success the screen closes. On
	 * failure it stays open, shows the server message and hides the progress bar again.
	 */
	private void deleteStatus(String statusId){		
		findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
		requestParams = new RequestParams2();

		// The callback runs asynchronously. RequestParams2 is created fresh for each call and kept
		// in the requestParams field.
		StatusApi.getInstance().deleteStatus(statusId, new ResponseCallback() {
			
			@Override
			public void onSuccess(ApiResponse t) {
				Toast.makeText(StatusBookDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onFailure(String message) {
				Toast.makeText(StatusBookDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			}


		}, requestParams);
		
	}
	
	@Override
	public void onDestroy() {
		// Clearing the shared static here drops the reference to the status data and its bitmaps
		// once the screen goes away.
		statusInfo = null;
		super.onDestroy();
	}
	
	/**
	 * Cancellation is disabled, so the dialog closes only through one of its two buttons. Only the
	 * positive button calls deleteStatus.
	 */
	private void confirmDelete(final String statusId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要删除吗？").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deleteStatus(statusId);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Builds every section from statusInfo and does nothing when it is null. removeComment calls
	 * it again, so each container it fills is cleared first to avoid duplicated avatars and
	 * comments.
	 */
	private void populateViews() {
		if (statusInfo != null) {
			// getPictures feeds the preview grid, while getBooks feeds the linked book slots,
			// despite what the local names suggest.
			final ArrayList<UserInfo> likers = statusInfo.getLikers();
			final ArrayList<ManualBook> books = statusInfo.getPictures();
			final ArrayList<StatusComment> comments = statusInfo.getComments();
			final ArrayList<ManualBook> noteBooks = statusInfo.getBooks();

			// Hides the header progress indicator, which also ends the spinner shown by
			// removeComment on success.
			findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			final LayoutInflater inflater = LayoutInflater.from(this);

			// bookname
			((TextView) findViewById(R.id.status_book_title)).setText(title);
			
			// time
			((TextView) findViewById(R.id.comment_contents_time)).setText(TimeUtil.getTimeOffset(time));
			
			((ViewGroup) findViewById(R.id.status_comments_names)).removeAllViews();
			
			// statuses of type "4" show no book list
			if("4".equals(statusType)){
				// Type "4" keeps the title line and drops the book row. Every other type does the
				// opposite and shows the book row.
				findViewById(R.id.status_books_container).setVisibility(View.GONE);

			}else {
				// Non-"4" statuses hide the title and the note-image row. The books below take
				// their place.
				findViewById(R.id.status_book_title).setVisibility(View.GONE);	
				findViewById(R.id.status_contents_note_im_layout).setVisibility(View.GONE);

				if(noteBooks != null && noteBooks.size() > 0){

					// With fewer than four books the second row of slots is hidden. For example,
					// three books fill slots one to three and the big_2 row is gone.
					if(noteBooks.size() < 4){
						findViewById(R.id.note_preview_image_big_2).setVisibility(View.GONE);
					}
					
					// Capped at six because only six slots exist. For example, eight books give
					// six iterations and three books give three.
					int maxNoteBook;
					if(noteBooks.size() < 6){
						maxNoteBook = noteBooks.size();
					}else {
						maxNoteBook = 6;
					}
					
					// Each index is bound to its own fixed slot view, so the slot order follows
					// the list order. Books past index five get no slot.
					for (int i = 0; i < maxNoteBook; i++) {
						
						final ManualBook noteBook = noteBooks.get(i);
						
						if(i == 0){
							ImageView imageView = (ImageView)findViewById(R.id.face_note_preview_image1);
							imageView.setImageBitmap(noteBooks.get(i).getImage());
							((TextView)findViewById(R.id.note_preview_image1_text1)).setText(noteBooks.get(i).getName());
							
							findViewById(R.id.note_preview_image1_bg).setVisibility(View.VISIBLE);
							
							// The index is copied into a final local so the click listener opens
							// the book at this slot's position.
							final int position = i;
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(StatusBookDetailActivity.this, NewBookDetailActivity.class);
									intent.putExtra("bid", noteBooks.get(position).getBid());
									startActivity(intent);
								}
							});
							
						}else if (i == 1) {
							
							ImageView imageView = (ImageView)findViewById(R.id.face_note_preview_image2);
							imageView.setImageBitmap(noteBooks.get(i).getImage());
							((TextView)findViewById(R.id.note_preview_image2_text2)).setText(noteBooks.get(i).getName());

							findViewById(R.id.note_preview_image2_bg).setVisibility(View.VISIBLE);
							
							
							final int position = i;
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(StatusBookDetailActivity.this, NewBookDetailActivity.class);
									intent.putExtra("bid", noteBooks.get(position).getBid());
									startActivity(intent);
								}
							});
							
						}else if (i == 2) {
							ImageView imageView = (ImageView)findViewById(R.id.face_note_preview_image3);
							imageView.setImageBitmap(noteBooks.get(i).getImage());
							((TextView)findViewById(R.id.note_preview_image3_text3)).setText(noteBooks.get(i).getName());

							findViewById(R.id.note_preview_image3_bg).setVisibility(View.VISIBLE);
							
							final int position = i;
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(StatusBookDetailActivity.this, NewBookDetailActivity.class);
									intent.putExtra("bid", noteBooks.get(position).getBid());
									startActivity(intent);
								}
							});
							
						}else if (i == 3) {
							ImageView imageView = (ImageView)findViewById(R.id.face_note_preview_image4);
							imageView.setImageBitmap(noteBooks.get(i).getImage());
							((TextView)findViewById(R.id.note_preview_image4_text4)).setText(noteBooks.get(i).getName());

							findViewById(R.id.note_preview_image4_bg).setVisibility(View.VISIBLE);
							
							final int position = i;
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(StatusBookDetailActivity.this, NewBookDetailActivity.class);
									intent.putExtra("bid", noteBooks.get(position).getBid());
									startActivity(intent);
								}
							});
							
						}else if (i == 4) {
							ImageView imageView = (ImageView)findViewById(R.id.face_note_preview_image5);
							imageView.setImageBitmap(noteBooks.get(i).getImage());
							((TextView)findViewById(R.id.note_preview_image5_text5)).setText(noteBooks.get(i).getName());

							findViewById(R.id.note_preview_image5_bg).setVisibility(View.VISIBLE);
							
							final int position = i;
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(StatusBookDetailActivity.this, NewBookDetailActivity.class);
									intent.putExtra("bid", noteBooks.get(position).getBid());
									startActivity(intent);
								}
							});
							
						}else if (i == 5) {
							// The sixth slot does not show a cover or a name. Instead it becomes
							// an entry point to the full book list.
							ImageView imageView = (ImageView)findViewById(R.id.face_note_preview_image6);
							findViewById(R.id.note_preview_image6_bg).setVisibility(View.VISIBLE);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The full list is handed over through a static field on the
									// target activity, the same pattern this screen uses for
									// statusInfo.
									StatusBookListActivity.bookList = noteBooks;
									Intent intent = new Intent(StatusBookDetailActivity.this, StatusBookListActivity.class);
									startActivity(intent);
								}
							});
						}
					}
				}else {
					// When the status has no linked books, the whole book row is hidden instead of
					// showing empty slots.
					findViewById(R.id.status_books_container).setVisibility(View.GONE);
				}
				
			}
			
			// Avatars are fetched off the main thread, one liker at a time in list order. Each one
			// is added to the layout as soon as it is ready.
			if (likers != null && likers.size() > 0) {
				new Thread() {
					public void run() {
						for (int i = 0; i < likers.size(); i++) {
							// getPicture is called with the liker's avatar URL and the result is
							// rounded. A null result skips that liker, so a failed download shows
							// no avatar at all.
							final Bitmap roundedCornerBitmap = PicUtil.getRoundedCornerBitmap(getPicture(likers.get(i).getAvatarUrl(), 1));
							final String userId = likers.get(i).getUserId();
							// Views can only be touched on the main thread, so the bitmap and user
							// id are captured as finals and the view work is posted with
							// runOnUiThread.
							if (roundedCornerBitmap != null) {
								runOnUiThread(new Runnable() {
									public void run() {
										// Each avatar gets its own inflated item. Tapping it opens
										// that liker's status page with their user id under the
										// shared extra key.
										final View item = inflater.inflate(R.layout.status_bookdetail_item, null);
										ViewGroup commentlayout = (ViewGroup) findViewById(R.id.status_comments_names);
										ImageView button = (ImageView) item.findViewById(R.id.status_icon);
										button.setImageBitmap(roundedCornerBitmap);
										button.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent myStatusIntent = new Intent(StatusBookDetailActivity.this, MyStatusActivity.class);
												myStatusIntent.putExtra("shangshufang.user.id", userId);
												startActivity(myStatusIntent);
											}
										});

										commentlayout.addView(item);
									}
								});
							}
						}
					}
				}.start();
			}

			// Comments

			LinearLayout commentStatus = (LinearLayout) findViewById(R.id.status_comment_container);
			// The comment list is cleared first because removeComment rebuilds the whole screen
			// after a deletion.
			commentStatus.removeAllViews();

			// A comment with a replyUser is drawn as a reply and one without is drawn as a plain
			// comment. Entries with no user are skipped either way.
			if (comments != null && comments.size() > 0) {
				for (int i = 0; i < comments.size(); i++) {
					if (comments.get(i).getReplyUser() == null) {
						if (comments.get(i).getUser() != null) {
							addCommentView(commentStatus, comments.get(i), statusInfo);
						}
					} else {
						if (comments.get(i).getUser() != null) {
							addReplyView(commentStatus, comments.get(i), statusInfo);
						}
					}
				}
			}

			// The comments block appears when there are likes or comments. The like row needs
			// likers, and the divider shows only when both are present.
			if ((comments != null && comments.size() > 0) || (likers != null && likers.size() > 0)) {
				if (likers != null && likers.size() > 0) {
					findViewById(R.id.status_comments_like_bg).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.status_comments_like_bg).setVisibility(View.GONE);
				}

				if (comments != null && comments.size() > 0 && likers != null && likers.size() > 0) {
					findViewById(R.id.status_comments_line_icon).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.status_comments_line_icon).setVisibility(View.GONE);
				}

				findViewById(R.id.status_comments_bg).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.status_comments_bg).setVisibility(View.GONE);
			}
			
			// Missing preview bitmaps are downloaded in the background and stored back on each
			// ManualBook. This way a later rebuild finds the image already present and does not
			// download it again.
			if (books != null && books.size() > 0) {
				new Thread() {
					public void run() {
						for (int i = 0; i < books.size(); i++) {
							final ManualBook book = books.get(i);
							if (book.getImage() == null) {
								Bitmap preponedPic = getPicture(book.getUrl(), 1);
								book.setImage(preponedPic);
							}
							// The grid is redrawn after each picture is processed, so previews
							// appear one by one as they load. Entries still waiting to load get a
							// null bitmap until their turn.
							runOnUiThread(new Runnable() {
								public void run() {
									showPreviewImages(books);
								}
							});
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Fills up to nine preview slots in list order and makes each one visible. Items past the
	 * ninth are not shown, but they are still included in the URL array used by the pager.
	 */
	private void showPreviewImages(final ArrayList<ManualBook> books) {
		if (books != null) {
			// The array holds every picture URL, so the full-screen pager can swipe through all of
			// them. Tapping a slot starts the pager at that slot's index.
			String[] imageUrls = new String[books.size()];
			for(int i = 0; i < books.size(); i++){
				imageUrls[i] = books.get(i).getUrl();
			}

			for (int i = 0; i < books.size(); i++) {
				
				if(i == 0){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image1);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
					
				}else if (i == 1){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image2);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
					
				}else if (i == 2){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image3);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
					
				}else if (i == 3){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image4);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
					
				}else if (i == 4){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image5);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
					
				}else if (i == 5){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image6);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
				}else if (i == 6){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image7);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
				}else if (i == 7){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image8);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
				}else if (i == 8){
					ImageView imageView = (ImageView)findViewById(R.id.note_preview_image9);
					imageView.setImageBitmap(books.get(i).getImage());
					imageView.setVisibility(View.VISIBLE);
					final int position = i;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePager(imageUrls, position);
						}
					});
				}
			}
		}
	}

	/**
	 * 打开imagePager
	 */
	private void openImagePager(String[] imageUrls, int position) {
		// Passes the URL array under "images" and the starting position under "image_index" to the
		// image pager.
		Intent intent = new Intent(StatusBookDetailActivity.this, ImagePagerActivity.class);
		intent.putExtra("images", imageUrls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * 添加一条comment
	 */
	private void addCommentView(LinearLayout commentStatus, final StatusComment comment, final StatusInfo statusInfo) {
		// The text is built as "nickname: content". For "Ann: hi", the first space is at index 4,
		// so the name span covers "Ann:", colon included.
		String content = comment.getUser().getNickname() + ": " + comment.getContent();
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		// The name ends at the first space, so a nickname that itself contains a space ends the
		// name span at that space.
		int nameEnd = content.indexOf(" ");

		final String linkUserId = comment.getUser().getUserId();
		final String name = comment.getUser().getNickname();
		final String id = comment.getStatusId();
		final String commentId = comment.getId();

		// 评论人
		style.setSpan(new LinkSpan(linkUserId) {
			@Override
			public void onClick(View v) {
				Intent myStatusIntent = new Intent(StatusBookDetailActivity.this, MyStatusActivity.class);
				myStatusIntent.putExtra("shangshufang.user.id", linkUserId);
				startActivity(myStatusIntent);
			}
		}, 0, nameEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// 评论内容
		style.setSpan(new LinkSpan(linkUserId) {
			@Override
			public void onClick(View v) {
				// Tapping the comment body does something only for the comment's author. It asks
				// for confirmation and then deletes the comment by id, and any other viewer gets
				// no response.
				if (meID != null && meID.equals(linkUserId)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(StatusBookDetailActivity.this);
					builder.setMessage("您确定要删除吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeComment(commentId);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}, nameEnd, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// The name range also gets the liker color, so it stands apart from the body text, which
		// LinkSpan and the TextView paint in the comment color.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.friend_status_liker)), 0, nameEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		TextView commentItem = new TextView(StatusBookDetailActivity.this);
		commentItem.setTextColor(getResources().getColor(R.color.friend_status_comment));
		commentItem.setText(style);
		// LinkMovementMethod is required for the ClickableSpans to receive taps.
		commentItem.setMovementMethod(LinkMovementMethod.getInstance());
		commentItem.setBackgroundResource(R.drawable.manual_input_item_bg);

		commentStatus.addView(commentItem);
	}

	/**
	 * 添加一条回复
	 */
	private void addReplyView(LinearLayout commentStatus, final StatusComment comment, final StatusInfo statusInfo) {

		// The separator is " 回复  ", with one space before and two spaces after, and the index
		// arithmetic below depends on that exact spacing.
		String content = comment.getUser().getNickname() + " 回复  " + comment.getReplyUser().getNickname() + ": " + comment.getContent();
		SpannableStringBuilder style = new SpannableStringBuilder(content);
		int nameEnd = content.indexOf(" ");
		// skip "回复" and the two spaces after it
		int replynameStart = content.indexOf("回复") + 4;
		// Worked example for "Ann 回复  Bob: hi": nameEnd is 3, and "回复" sits at index 4, so
		// replynameStart is 4 + 4 = 8. The next space after index 8 is at 12, which makes the
		// reply-name span "Bob:".
		int replynameEnd = content.indexOf(" ", replynameStart);

		final String linkUserId = comment.getUser().getUserId();
		final String name = comment.getUser().getNickname();

		final String replyLinkUserId = comment.getReplyUser().getUserId();

		final String commentId = comment.getId();
		final String id = comment.getStatusId();

		// 评论人
		style.setSpan(new LinkSpan(linkUserId) {
			@Override
			public void onClick(View v) {
				Intent myStatusIntent = new Intent(StatusBookDetailActivity.this, MyStatusActivity.class);
				myStatusIntent.putExtra("shangshufang.user.id", linkUserId);
				startActivity(myStatusIntent);
			}
		}, 0, nameEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// 回复人
		style.setSpan(new LinkSpan(linkUserId) {
			// This span opens the profile of the user being replied to, not the commenter's.
			@Override
			public void onClick(View v) {
				Intent myStatusIntent = new Intent(StatusBookDetailActivity.this, MyStatusActivity.class);
				myStatusIntent.putExtra("shangshufang.user.id", replyLinkUserId);
				startActivity(myStatusIntent);
			}
		}, replynameStart, replynameEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// 评论内容
		style.setSpan(new LinkSpan(linkUserId) {
			@Override
			public void onClick(View v) {
				if (meID != null && meID.equals(linkUserId)) {

					AlertDialog.Builder builder = new AlertDialog.Builder(StatusBookDetailActivity.this);
					builder.setMessage("您确定要删除吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							removeComment(commentId);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}, replynameEnd, content.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		// Both the commenter's name and the reply target's name get the liker color. The body
		// after the reply name does not.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.friend_status_liker)), 0, nameEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.friend_status_liker)), replynameStart, replynameEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		TextView commentItem = new TextView(StatusBookDetailActivity.this);
		commentItem.setTextColor(getResources().getColor(R.color.friend_status_comment));
		commentItem.setText(style);
		commentItem.setMovementMethod(LinkMovementMethod.getInstance());
		commentItem.setBackgroundResource(R.drawable.manual_input_item_bg);

		commentStatus.addView(commentItem);

	}

	/**
	 * 删除评论接口
	 */
	final void removeComment(final String commentId) {
		// A null id sends nothing. Otherwise the progress bar shows until the callback hides it on
		// failure or populateViews hides it on success.
		if (commentId != null) {
			findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
			requestParams = new RequestParams2();
			StatusApi.getInstance().deleteComment(commentId, new ResponseCallback() {
				
				@Override
				public void onSuccess(ApiResponse t) {
					Toast.makeText(StatusBookDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					
					// Comments whose id matches are removed from the shared statusInfo, so the
					// rebuild below no longer draws them.
					if (statusInfo != null && statusInfo.getComments() != null && statusInfo.getComments().size() > 0) {
						for (int i = 0; i < statusInfo.getComments().size(); i++) {
							if (commentId.equals(statusInfo.getComments().get(i).getId())) {
								statusInfo.getComments().remove(i);
							}
						}
					}
					// Rebuilding clears and redraws the comments and reloads the avatars from
					// statusInfo. That keeps the counts and the visibility of the like and comment
					// sections in step with what remains.
					populateViews();
					
				}
				
				@Override
				public void onFailure(String message) {
					Toast.makeText(StatusBookDetailActivity.this, message, Toast.LENGTH_SHORT).show();
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				}
			}, requestParams);
		}
	}

	/**
	 * A ClickableSpan whose default click does nothing. Callers override onClick, and the stored
	 * value is not read inside the span.
	 */
	class LinkSpan extends ClickableSpan {
		String value;

		public LinkSpan(String value) {
			this.value = value;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Overrides the default link look, so the span takes the comment color and has no
			// underline.
			ds.setColor(getResources().getColor(R.color.friend_status_comment));
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // Starts page tracking under this screen's constant. onPause ends it with the same
	    // constant, so each visit is counted between resume and pause.
	    TCAgent.onPageStart(this, TalkingDataConstants.StatusBookDetailActivity);

	}

	@Override
	protected void onPause() {
		super.onPause();
	    // Ends the page tracking that onResume started, using the same constant so start and end
	    // pair up.
	    TCAgent.onPageEnd(this, TalkingDataConstants.StatusBookDetailActivity);

	}

}
