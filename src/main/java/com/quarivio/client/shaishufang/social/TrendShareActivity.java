/*
 * Renders one trend, read from the "TrendDetail" intent extra, and turns the saveLayout part of
 * the screen into a shareable image file. onCreate binds the views and calls showTrend, which
 * fills in the user, time, rating, text, quote, images and books, and fetches a QR image when
 * exactly one book is present. Each bottom-bar button goes through onClick to generateShareImage,
 * which draws saveLayout into a bitmap, writes it to external storage on a background thread and
 * passes the path to a ShareCallback. The file is kept in shareFile and reused on later clicks.
 */
package com.quarivio.client.shaishufang.social;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.ShareActivity;
import com.quarivio.client.shaishufang.ShareCallback;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.QRImgModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.social.entity.TrendItem;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.TrendImagesView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 社区动态分享
 */

public class TrendShareActivity extends BaseActivity {

	@BindView(R.id.bookCoverImageView)
	ImageView bookCoverImageView;
	@BindView(R.id.bookNameTextView)
	TextView bookNameTextView;
	@BindView(R.id.bookAuthorTextView)
	TextView bookAuthorTextView;
	@BindView(R.id.ratingBar)
	RatingBar ratingBar;
	@BindView(R.id.ratingLayout)
	LinearLayout ratingLayout;
	@BindView(R.id.bookQrImageView)
	ImageView bookQrImageView;
	@BindView(R.id.singleBookLayout)
	RelativeLayout singleBookLayout;
	@BindView(R.id.bookLayout)
	LinearLayout bookLayout;
	@BindView(R.id.trendContentTextView)
	TextView trendContentTextView;
	@BindView(R.id.quoteContentTextView)
	TextView quoteContentTextView;
	@BindView(R.id.quoteLayout)
	LinearLayout quoteLayout;
	@BindView(R.id.trendImagesView)
	TrendImagesView trendImagesView;
	@BindView(R.id.userHeadImageView)
	CircleImageView userHeadImageView;
	@BindView(R.id.userNameTextView)
	TextView userNameTextView;
	@BindView(R.id.timeTextView)
	TextView timeTextView;
	@BindView(R.id.saveLayout)
	LinearLayout saveLayout;

	@BindView(R.id.weiboTextView)
	TextView weiboTextView;
	@BindView(R.id.qqTextView)
	TextView qqTextView;
	@BindView(R.id.weChatTextView)
	TextView weChatTextView;
	@BindView(R.id.weChatMomentTextView)
	TextView weChatMomentTextView;
	@BindView(R.id.saveTextView)
	TextView saveTextView;
	@BindView(R.id.cancelTextView)
	TextView cancelTextView;
	@BindView(R.id.bottomLayout)
	LinearLayout bottomLayout;

	private ProgressDialog progressDialog;//加载文本框
	private TrendItem trendItem;
	private File shareFile;
	/**
	 * Every ShareActivity launch uses this request code, and onActivityResult matches on it to
	 * close this screen when sharing returns.
	 */
	private final int requestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero animation ids turn off the enter transition; onBackPressed supplies its own exit
		// animation.
		overridePendingTransition(0, 0);
		setContentView(R.layout.activity_trend_share);
		ButterKnife.bind(this);

		// Created once here and reused by every generateShareImage call.
		progressDialog = new ProgressDialog(mContext);

		// A missing extra yields null, which showTrend handles by finishing; an extra of another
		// type throws ClassCastException here.
		trendItem = (TrendItem) getIntent().getSerializableExtra("TrendDetail");
		showTrend();
	}

	private void showTrend() {
		// Without a trend there is nothing to render, so the screen shows a toast and finishes
		// before touching any bound view.
		if (trendItem == null) {
			ToastUtils.showToast("动态为空");
			finish();
			return;
		}

		//显示用户信息
		UserModel user = trendItem.getUser();
		// With a null user, the avatar and name views keep whatever the layout gives them.
		if (user != null) {
			Glide.with(mContext).load(user.getHeadurl()).error(R.mipmap.icon_user_head).placeholder(R.mipmap.icon_user_head).into(userHeadImageView);
			userNameTextView.setText(user.getUsername());
		}

		//显示时间
		timeTextView.setText(TimeUtil.getTrendShareTime(trendItem.getCreateTime()));

		//评分
		if (trendItem.getScore() != 0) {
			// A score of 0 counts as no rating and hides the whole rating row; any other score is
			// set on the bar as is.
			ratingLayout.setVisibility(View.VISIBLE);
			ratingBar.setRating(trendItem.getScore());
		} else {
			ratingLayout.setVisibility(View.GONE);
		}

		//动态内容
		String content = trendItem.getContent();
		String quote = trendItem.getQuote();
		// These casts need getImages and getBooks to return ArrayList instances; any other List
		// type throws ClassCastException.
		ArrayList<String> images = (ArrayList<String>) trendItem.getImages();
		ArrayList<BookModel> books = (ArrayList<BookModel>) trendItem.getBooks();

		// Null or empty content hides the view. For non-empty content only the text is set, and
		// visibility stays as the layout defines it; the quote works the same way.
		if (TextUtils.isEmpty(content)) {
			trendContentTextView.setVisibility(View.GONE);
		} else {
			trendContentTextView.setText(content);
		}

		if (TextUtils.isEmpty(quote)) {
			quoteLayout.setVisibility(View.GONE);
		} else {
			quoteContentTextView.setText(quote);
		}

		trendImagesView.setImageList(images);

		bindBooks(books);
	}

	/**
	 * Picks one of three layouts by book count. With none, bookLayout is hidden. With one,
	 * singleBookLayout shows the cover, name and author, opens BookDetailActivity on click and
	 * loads a QR image. With two or more, one inflated row per book is added to bookLayout, up to
	 * ten, and singleBookLayout is hidden; for example, 12 books add rows for indices 0 to 9
	 * before the break.
	 */
	private void bindBooks(List<BookModel> books) {
		if (books == null || books.size() == 0) {
			bookLayout.setVisibility(View.GONE);
		} else if (books.size() == 1) {
			singleBookLayout.setVisibility(View.VISIBLE);
			// Declared final so the anonymous click listener can capture it.
			final BookModel book = books.get(0);
			Glide.with(mContext).load(book.getImg()).error(R.mipmap.book_default_cover).placeholder(R.mipmap.book_default_cover).into(bookCoverImageView);
			bookNameTextView.setText(book.getName());
			bookAuthorTextView.setText(book.getAuthor());
			singleBookLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BookDetailActivity.class);
					// The detail screen gets the book's bid under the "bid" extra.
					intent.putExtra("bid", book.getBid());
					mContext.startActivity(intent);
				}
			});

			loadQrCode(bookQrImageView, book.getBid());
		} else {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			for (int index = 0; index < books.size(); index++) {
				if (index < 10) {
					BookModel book = books.get(index);
					View view = inflater.inflate(R.layout.item_trend_share_book, null);
					// These locals shadow the bound fields of the same names, so each inflated
					// row's own views are filled, not the single-book views.
					ImageView bookCoverImageView = (ImageView) view.findViewById(R.id.bookCoverImageView);
					TextView bookNameTextView = (TextView) view.findViewById(R.id.bookNameTextView);
					TextView bookAuthorTextView = (TextView) view.findViewById(R.id.bookAuthorTextView);

					// Unlike the single-book path, no placeholder or error image is set for these
					// rows.
					Glide.with(mContext).load(book.getImg()).into(bookCoverImageView);
					bookNameTextView.setText(book.getName());
					bookAuthorTextView.setText(book.getAuthor());

					bookLayout.addView(view);
				} else {
					break;
				}
			}
			singleBookLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests a QR image of type "book" for the given bid, with an empty second argument. The
	 * call runs on the io scheduler and is delivered on the main thread, and the stream is
	 * composed with BaseActivity's bindToLifecycle.
	 */
	private void loadQrCode(final ImageView imageView, String bid) {
		ApiServiceHolder.getService().getQrImage("book", "", bid).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).subscribe(new rx.Subscriber<HttpResult<QRImgModel>>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// The error message is shown through mUpdatePopupWindow, anchored on
				// userHeadImageView.
				mUpdatePopupWindow.showError(userHeadImageView, e.getMessage());
			}

			@Override
			public void onNext(HttpResult<QRImgModel> qrImgModelHttpResult) {
				showQrCode(qrImgModelHttpResult);
			}

			public void showQrCode(HttpResult<QRImgModel> qrImgModelHttpResult) {
				// Only the result's img is used. It loads into the ImageView passed in, which
				// bindBooks sets to bookQrImageView.
				final QRImgModel result = qrImgModelHttpResult.getResult();
				Glide.with(mContext).load(result.getImg()).into(imageView);
			}
		});
	}

	/**
	 * All six bottom-bar buttons share this handler. The four share buttons differ only in the
	 * ShareType extra (1, 3, 2 or 4) sent with the image path; save just confirms.
	 */
	@OnClick({R.id.cancelTextView, R.id.weiboTextView, R.id.qqTextView, R.id.weChatTextView, R.id.weChatMomentTextView, R.id.saveTextView})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancelTextView:
				// Goes through onBackPressed so cancel gets the same exit animation as the back
				// key.
				onBackPressed();
				break;

			case R.id.weiboTextView:
				generateShareImage(new ShareCallback() {
					@Override
					public void onResult(String picPath) {
						Intent intent = new Intent(mContext, ShareActivity.class);
						intent.putExtra("ShareType", 1);
						intent.putExtra("PicturePath", picPath);
						// Started for a result so that onActivityResult can close this screen once
						// ShareActivity returns.
						startActivityForResult(intent, requestCode);
					}
				});
				// The four share buttons all report this event id; the save button reports a
				// different one.
				setTDEvent("A13010100");
				break;

			case R.id.qqTextView:
				generateShareImage(new ShareCallback() {
					@Override
					public void onResult(String picPath) {
						Intent intent = new Intent(mContext, ShareActivity.class);
						intent.putExtra("ShareType", 3);
						intent.putExtra("PicturePath", picPath);
						startActivityForResult(intent, requestCode);
					}
				});
				setTDEvent("A13010100");
				break;

			case R.id.weChatTextView:
				generateShareImage(new ShareCallback() {
					@Override
					public void onResult(String picPath) {
						Intent intent = new Intent(mContext, ShareActivity.class);
						intent.putExtra("ShareType", 2);
						intent.putExtra("PicturePath", picPath);
						startActivityForResult(intent, requestCode);
					}
				});
				setTDEvent("A13010100");
				break;

			case R.id.weChatMomentTextView:
				generateShareImage(new ShareCallback() {
					@Override
					public void onResult(String picPath) {
						Intent intent = new Intent(mContext, ShareActivity.class);
						intent.putExtra("ShareType", 4);
						intent.putExtra("PicturePath", picPath);
						startActivityForResult(intent, requestCode);
					}
				});
				setTDEvent("A13010100");
				break;

			case R.id.saveTextView:
				generateShareImage(new ShareCallback() {
					@Override
					public void onResult(String picPath) {
						// The callback runs only after the file has been written, so saving needs
						// nothing more than a confirmation.
						mUpdatePopupWindow.showSuccess(userHeadImageView, "图片保存成功");
					}
				});
				setTDEvent("A13010200");
				break;
		}
	}

	/**
	 * Produces the image at most once per activity instance. If shareFile already exists, the
	 * callback runs at once on the calling thread. Otherwise saveLayout is drawn here, and only
	 * the compress-and-write step moves to a new thread.
	 */
	protected void generateShareImage(final ShareCallback shareCallback) {
		// shareFile is assigned before the write starts, so this check can pass only once a file
		// actually exists at that path.
		if (shareFile != null && shareFile.exists()) {
			if (shareCallback != null) {
				shareCallback.onResult(shareFile.getAbsolutePath());
			}
			return;
		}

		progressDialog.setMessage("正在生成图片");
		progressDialog.show();

		// The bitmap takes saveLayout's current size, so this only works after layout; a zero
		// width or height makes createBitmap throw IllegalArgumentException. RGB_565 stores no
		// alpha.
		final Bitmap bitmap = Bitmap.createBitmap(saveLayout.getWidth(), saveLayout.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		saveLayout.draw(canvas);


		//校验SD卡
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Without mounted external storage the dialog closes, a toast explains why, no file is
			// created and the callback never runs.
			progressDialog.dismiss();
			ToastUtils.showToast("");
			Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
			return;
		}
		// The folder sits directly under the external storage root, so mkdir only has to create
		// one level.
		File appDir = new File(Environment.getExternalStorageDirectory(),
				"晒书房");
		if (!appDir.exists()) {
			if (!appDir.mkdir()) {
				progressDialog.dismiss();
				Toast.makeText(this, "SD卡存储异常，请检查SD卡后重试", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// The millisecond timestamp keeps file names distinct across generations.
		String fileName = "SSF" + System.currentTimeMillis() + ".jpg";
		// Set here, before the write, and tested by the reuse check at the top of this method.
		shareFile = new File(appDir, fileName);

		// The write runs on a thread from Schedulers.newThread; onNext and onCompleted arrive on
		// the main thread.
		Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(rx.Subscriber<? super String> observer) {
				try {
					FileOutputStream fos = new FileOutputStream(shareFile);
					// PNG is lossless, so the quality argument of 100 does not change the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

					fos.flush();
					fos.close();
					//更新图库
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(shareFile);
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				} catch (Exception e) {
					// After a failure the subscriber gets neither onNext nor onCompleted, so the
					// dialog is dismissed here and the callback never runs.
					e.printStackTrace();
					progressDialog.dismiss();
					ToastUtils.showToast("图片生成失败，请稍后重试");
					return;
				}
				// Emits the path once and then completes; onCompleted dismisses the dialog.
				observer.onNext(shareFile.getAbsolutePath());
				observer.onCompleted();
			}
		}).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<String>() {
			@Override
			public void onCompleted() {
				progressDialog.dismiss();
			}

			@Override
			public void onError(Throwable e) {
				progressDialog.dismiss();
			}

			@Override
			public void onNext(String path) {
				notifyPath(path);
			}

			public void notifyPath(String path) {
				if (shareCallback != null) {
					shareCallback.onResult(path);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the exit animation to activity_out_from_bottom, with no animation for the screen
		// being revealed.
		overridePendingTransition(0, R.anim.activity_out_from_bottom);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for the share request code closes this screen, whatever resultCode is.
		if (requestCode == this.requestCode) {
			onBackPressed();
		}
	}

}
