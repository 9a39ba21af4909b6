/*
 * Shows a swipeable gallery of book cards fetched page by page from /api2/cart/gallery and lets
 * the user add the centred card to the cart by dragging it upward. The launch intent supplies the
 * start page and the start position. Selecting the last card appends the next page, and selecting
 * the first card prepends the page before it. Both loaders share the isLoading flag, which drops
 * calls while a request is in flight. The upglide listener moves the bottom bar and cart list with
 * the drag and snaps them back to bounds captured in onCreateView. A long enough drag animates the
 * card and then adds it through addToCart, which marks the card as in the cart and redraws the
 * adapter.
 */
package com.quarivio.client.shaishufang;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookGalleryCard;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.CartMsgModel;
import com.quarivio.client.shaishufang.model.TopBookBean;
import com.quarivio.client.shaishufang.util.HttpUtils;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.SSFResponseHandler;
import com.quarivio.client.shaishufang.view.SwipeGalleryFlow;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.apache.http.Header;

public class BookGalleryCardActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = BookGalleryCardActivity.class
			.getSimpleName();
	/**
	 * Sent as page_size; the prepend handler's fixed index 6 lines up with this value.
	 */
	private int pageSize = 6;
	/**
	 * Next page to request, starting at 1 unless the intent gives page_index; every successful
	 * response advances it, whatever its content.
	 */
	private int pageIndex = 1;
	/**
	 * Page just before the first page shown; 0 means there is nothing earlier to fetch. Launching
	 * with page_index 3 gives pageIndex 3 and previousPageIndex 2.
	 */
	private int previousPageIndex = 0;

	private SwipeGalleryFlow galleryFlow;
	private BookGalleryAdapter adapter;
	private View cartListView;
	private View bottomView;
	/**
	 * -100000 marks a bound that has not been captured yet. onCreateView fills each one once, from
	 * the first value read once the view reports a non-zero edge, and the upglide handler later lays views back out
	 * to these saved bounds.
	 */
	private int menuLeft = -100000;
	private int menuRight = -100000;
	private int menuTop = -100000;
	private int menuBottom = -100000;
	int bottomTop = -100000;
	int bottomBottom = -100000;
	private View successView;

	private ArrayList<TopBookBean> books;
	private int position;
	private boolean canOpenDetail = true;
	private boolean isLoading = false;
	private boolean noMoreData = false;

	private boolean initialSelectionDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SSFLog.i(TAG, "onCreate");
		overridePendingTransition(R.anim.activity_enter_from_bottom, 0);
		setContentView(R.layout.activity_book_gallery_card);
		books = (ArrayList<TopBookBean>) getIntent().getSerializableExtra(
				"books");
		// -1 when the extra is absent, which leaves the gallery unpositioned.
		position = getIntent().getIntExtra("pos", -1);
		source = getIntent().getStringExtra("src");
		// page_index是分页查询的“页码”
		int page_index = getIntent().getIntExtra("page_index", -1);
		// A page_index of 0 gives previousPageIndex -1, which loadPreviousPage treats the same as
		// 0.
		if (page_index > -1) {
			pageIndex = page_index;
			previousPageIndex = page_index;
			previousPageIndex--;
		}
		SSFLog.i(TAG, "page_index:" + pageIndex);
		SSFLog.i(TAG, "page_index-pos:" + position);

		// initViews must come first, because the response handler in loadNextPage writes into the
		// adapter and gallery that setupGallery creates.
		initViews();
		loadNextPage();
	}

	/**
	 * @param card
	 *            : 添加失败的藏书
	 */
	private void showAddCartFailedDialog(final BookGalleryCard card) {
		// Reached when the dragged card has a non-zero hold; confirm retries addToCart with the
		// same card. The layout is set after show(), because AlertDialog installs its own content
		// when first shown and would replace a layout set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentView(R.layout.add_cart_failed);
		dialog.findViewById(R.id.tvCancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		dialog.findViewById(R.id.tvConfirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						addToCart(card);
					}
				});
	}

	/**
	 * 藏书已满，无法添加
	 */
	private void showCartLimitDialog() {
		// Shown by addToCart when a response with a code other than "10000" carries error text. It
		// reuses the failed-add layout with the cancel button hidden, and its confirm button opens
		// CartActivity.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentView(R.layout.add_cart_failed);
		final ImageView ivTop = (ImageView) dialog.findViewById(R.id.ivTop);
		ivTop.setImageResource(R.mipmap.delete_red);

		dialog.findViewById(R.id.tvCancel).setVisibility(View.GONE);
		final TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
		tvMsg.setText(getString(R.string.add_cart_num_limit));
		final TextView tvConfirm = (TextView) dialog
				.findViewById(R.id.tvConfirm);
		tvConfirm.setText("查看");
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Intent intent = new Intent();
				intent.setClass(BookGalleryCardActivity.this,
						CartActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs for each view inflated through this activity's inflater, including the adapter's card
	 * views inflated after layout. That lets the later calls read real edges of the bottom bar and
	 * cart list, and each bound is stored only the first time its edge is non-zero.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(View parent, String name, final Context context,
			AttributeSet attrs) {
		SSFLog.i(TAG, "onCreateView");
		SSFLog.i(TAG, "name= " + name);
		if (bottomView != null) {
			if (bottomTop == -100000 && bottomView.getTop() != 0) {
				bottomTop = bottomView.getTop();
			}
			if (bottomBottom == -100000 && bottomView.getBottom() != 0) {
				bottomBottom = bottomView.getBottom();
			}
		}
		if (cartListView != null) {
			if (menuLeft == -100000 && cartListView.getRight() != 0) {
				menuLeft = cartListView.getLeft();
			}
			if (menuRight == -100000 && cartListView.getRight() != 0) {
				menuRight = cartListView.getRight();
			}
			if (menuTop == -100000 && cartListView.getTop() != 0) {
				menuTop = cartListView.getTop();
			}
			if (menuBottom == -100000 && cartListView.getBottom() != 0) {
				menuBottom = cartListView.getBottom();
			}
			SSFLog.i(TAG, "left=" + menuLeft);

			SSFLog.i(TAG, "menuRight=" + menuRight);
			SSFLog.i(TAG, "menuTop=" + menuTop);

			SSFLog.i(TAG, "menuBottom=" + menuBottom);
		}

		// Returning the base result leaves inflation itself unchanged; this override only records
		// bounds.
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onStart() {
		SSFLog.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		SSFLog.i(TAG, "onResume");
		super.onResume();

	}

	private void initViews() {

		findViewById(R.id.ivClose).setOnClickListener(this);
		findViewById(R.id.flBottom).setOnClickListener(this);
		bottomView = findViewById(R.id.flBottom);
		cartListView = findViewById(R.id.llCartList);
		SSFLog.i(TAG, "" + bottomTop);

		successView = findViewById(R.id.iSuccess);
		// Any touch on the success hint stops its animation and hides it at once, and the touch is
		// consumed.
		successView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.clearAnimation();
				view.setVisibility(View.GONE);
				return true;
			}
		});
		setupGallery();
	}

	/**
	 * Appends the page at pageIndex. The isLoading flag, set in onStart and cleared in onFinish,
	 * drops calls that arrive while a request is in flight. Once an empty page has set noMoreData,
	 * this method returns at once for the rest of the activity.
	 */
	private void loadNextPage() {
		if (isLoading || noMoreData) {
			return;
		}
		RequestParams params = new RequestParams();
		params.add("fmt", "json");
		// source is "new" unless onCreate replaced it with the intent's "src" extra.
		params.add("src", source);
		params.add("page_index", String.valueOf(pageIndex));
		params.add("page_size", String.valueOf(pageSize));
		HttpUtils.get(this, "/api2/cart/gallery", params,
				new SSFResponseHandler(this) {

					@Override
					public void onStart() {
						isLoading = true;
						super.onStart();
					}

					@Override
					public void onFinish() {
						isLoading = false;
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						BaseModel<ArrayList<BookGalleryCard>> model = JsonUtils
								.fromJson(
										responseString,
										new TypeToken<BaseModel<ArrayList<BookGalleryCard>>>() {
										});
						// Advanced before the body is checked, so a page that fails to parse or
						// returns an error code is not requested again.
						pageIndex++;
						if (model != null) {
							if ("10000".equals(model.getCode())) {
								ArrayList<BookGalleryCard> books = model
										.getResult();
								// An empty or null result ends forward paging for the rest of the
								// activity.
								if (books == null || books.size() < 1) {
									noMoreData = true;
									return;
								}
								adapter.appendCards(books);
								// Applies the launch position once, against the first page that
								// arrives, because setupGallery's own setSelection ran on an empty
								// adapter. Only a position inside the page passes this check.
								if (!initialSelectionDone && position > -1
										&& books.size() > position) {
									initialSelectionDone = true;
									galleryFlow.setSelection(position);
								}
							} else {
								// A toast appears only when the error text is non-empty; otherwise
								// the failure is silent.
								if (!TextUtils.isEmpty(model.getError())) {
									Toast.makeText(BookGalleryCardActivity.this,
											model.getError(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
						super.onSuccess(statusCode, headers, responseString);
					}
				});
	}

	/**
	 * Runs only for a selection at index 0 while an earlier page remains and no request is in
	 * flight. Unlike loadNextPage, it does not check noMoreData.
	 */
	private void loadPreviousPage(final int position) {
		if (previousPageIndex <= 0 || position != 0 || isLoading) {
			return;
		}
		RequestParams params = new RequestParams();
		params.add("fmt", "json");
		params.add("src", source);
		params.add("page_index", String.valueOf(previousPageIndex));
		params.add("page_size", String.valueOf(pageSize));
		HttpUtils.get(this, "/api2/cart/gallery", params,
				new SSFResponseHandler(this) {

					@Override
					public void onStart() {
						isLoading = true;
						super.onStart();
					}

					@Override
					public void onFinish() {
						isLoading = false;
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						BaseModel<ArrayList<BookGalleryCard>> model = JsonUtils
								.fromJson(
										responseString,
										new TypeToken<BaseModel<ArrayList<BookGalleryCard>>>() {
										});
						// Decremented on every parsed or unparsed response, so each earlier page
						// is requested at most once, and paging stops at 0.
						previousPageIndex--;
						if (model != null) {
							if ("10000".equals(model.getCode())) {
								ArrayList<BookGalleryCard> books = model
										.getResult();

								// books is passed on even when it is empty; a null result is
								// skipped.
								if (books != null) {
								adapter.prependCards(books);
								// Before the prepend the selected card sits at index 0. A full
								// page of 6 cards moves it to index 6, so selecting 6 keeps the
								// same card centred. A shorter page shifts it by fewer places.
								if (6 < adapter.getCount()) {
									galleryFlow.setSelection(6);
								}
								}

								if (previousPageIndex <= 0) {
									return;
								}
							} else {
								if (!TextUtils.isEmpty(model.getError())) {
									Toast.makeText(BookGalleryCardActivity.this,
											model.getError(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
						super.onSuccess(statusCode, headers, responseString);
					}
				});
	}

	/**
	 * Clearing any running animation first lets a second hint restart from the beginning. The
	 * listener shows the view when the animation starts and hides it when it ends.
	 */
	private void showSuccessHint() {
		successView.clearAnimation();
		Animation translateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.alpha_show_and_auto_hide);
		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						successView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						successView.setVisibility(View.GONE);
					}
				});
		successView.setAnimation(translateAnimation);
		translateAnimation.start();
	}

	private void setupGallery() {
		galleryFlow = (SwipeGalleryFlow) findViewById(R.id.galleryFlow);
		adapter = new BookGalleryAdapter(this);
		galleryFlow.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		if (position != -1) {
			galleryFlow.setSelection(position);
		}

		galleryFlow
				.setOnupglideListener(new SwipeGalleryFlow.IUpglideListener() {
					// The card's top and bottom at ACTION_DOWN. A drag moves the card, and these
					// values are used to put it back.
					private int downTop = 0;
					private int downBottom = 0;
					private boolean moved = false;

					@Override
					public void onUpglideListener(View currentView, int dx,
							MotionEvent motionEvent, int dHeight) {
						switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							downTop = currentView.getTop();
							downBottom = currentView.getBottom();
							break;
						case MotionEvent.ACTION_MOVE:
							// Move handling runs only when no add animation is running and dHeight
							// is positive.
							if (isAnimating == false && moved == false
									&& dHeight > 0) {
								// Each move event shifts the bars from wherever they already are,
								// so the offsets add up. With dx 80, both the bottom bar and the
								// cart list move 10 px per event.
								int dTranslationY = (dx / 8);
								SSFLog.i(TAG, "dHeight=" + dHeight);
								bottomView
										.layout(bottomView.getLeft(),
												bottomView.getTop()
														- dTranslationY,
												bottomView.getRight(),
												bottomView.getBottom()
														- dTranslationY);
								SSFLog.i(TAG, "llCartList.getTop()="
										+ cartListView.getTop());
								// The horizontal edges are pinned to the captured menu bounds, and
								// only the vertical position follows the drag.
								cartListView.layout(menuLeft, cartListView
										.getTop() - dTranslationY, menuRight,
										cartListView.getBottom()
												- dTranslationY);
								// Integer division sets the threshold. A card 540 px tall needs a
								// dHeight of at least 30 before the add is triggered.
								if (Math.abs(dHeight) >= currentView.getHeight() / 18) {
									// The gallery is flagged as animating immediately, before the
									// animator's start callback also sets isAnimating.
									galleryFlow.setAnimation(true);
									// The card is put back at its down bounds and then translated
									// from dHeight to 0. It therefore starts where the finger left
									// it and eases back over 1000 ms.
									currentView.layout(currentView.getLeft(),
											downTop, currentView.getRight(),
											downBottom);
									currentView.clearAnimation();
									ObjectAnimator animatorUp = ObjectAnimator
											.ofFloat(currentView,
													"translationY",
													new float[] { dHeight, 0.0f });
									animatorUp.setDuration(1000);
									currentView.clearAnimation();
									animatorUp
											.setInterpolator(new AccelerateDecelerateInterpolator());

									animatorUp
											.addListener(new Animator.AnimatorListener() {
												@Override
												public void onAnimationStart(
														Animator animation) {
													isAnimating = true;
													galleryFlow
															.setAnimation(true);
												}

												@Override
												public void onAnimationEnd(
														Animator animation) {
													// Acts on whichever card is selected when the
													// animation ends. A card not yet in the cart with
													// hold 0 is added, one with a hold opens the retry
													// dialog, and one already in the cart just shows the
													// success hint.
													int pos = galleryFlow
															.getSelectedItemPosition();
													BookGalleryCard card = adapter
															.getCard(pos);
													if (card.getIn_cart() == 0) {
														if (card.getHold() == 0) {
															// 可以添加
															addToCart(card);
														} else {
															// 不能添加
															showAddCartFailedDialog(card);
														}
													} else {
														// 已经添加过了
														showSuccessHint();
													}
													// Clearing these flags here and in onAnimationCancel
													// lets move and up events be handled again.
													isAnimating = false;
													galleryFlow
															.setAnimation(false);
												}

												@Override
												public void onAnimationCancel(
														Animator animation) {
													isAnimating = false;
													galleryFlow
															.setAnimation(false);
												}

												@Override
												public void onAnimationRepeat(
														Animator animation) {
												}
											});
									animatorUp.start();

									// How far the cart list has been dragged from its captured
									// top. topY is that distance negated, so translating from topY
									// keeps the bars where the drag left them after they are laid
									// back at their saved bounds.
									int dContentHeight = Math
											.abs(cartListView.getTop()
													- menuTop);
									int topY = -dContentHeight;
									bottomView
											.layout(bottomView.getLeft(),
													bottomTop,
													bottomView.getRight(),
													bottomBottom);
									cartListView.layout(menuLeft, menuTop,
											menuRight, menuBottom);

									AnimatorSet animatorSet = new AnimatorSet();

									// For a 40 px drag and a 120 px bottom bar, the cart list goes
									// from -40 to -160 in 700 ms, then back to 0 in 300 ms.
									ObjectAnimator animatorTopUp = ObjectAnimator
											.ofFloat(cartListView,
													"translationY",
													new float[] { topY,
															topY
																	- bottomView
																			.getHeight() });
									animatorTopUp.setDuration(700);
									ObjectAnimator animatorTopBack = ObjectAnimator
											.ofFloat(cartListView,
													"translationY",
													new float[] {
															topY
																	- bottomView
																			.getHeight(),
															0.0f });
									animatorTopBack.setDuration(300);
									animatorSet
											.playSequentially(animatorTopUp,
													animatorTopBack);

									ObjectAnimator animatorBottomListUp = ObjectAnimator
											.ofFloat(bottomView,
													"translationY",
													new float[] { topY,
															topY
																	- bottomView
																			.getHeight() });
									animatorBottomListUp.setDuration(700);

									ObjectAnimator animatorBottomListBack = ObjectAnimator
											.ofFloat(bottomView,
													"translationY",
													new float[] {
															topY
																	- bottomView
																			.getHeight(),
															0.0f });
									animatorBottomListBack.setDuration(300);

									// This second call adds a separate chain, so the bottom bar's
									// up-and-back runs alongside the cart list's rather than after
									// it.
									animatorSet.playSequentially(
											animatorBottomListUp,
											animatorBottomListBack);
									animatorSet.start();
								}
							}
							break;
						case MotionEvent.ACTION_UP:
							SSFLog.i(TAG, "dHeight=" + dHeight);
							// Any vertical movement in this gesture stops the following item click
							// from opening details.
							if (dHeight == 0) {
								canOpenDetail = true;
							} else {
								canOpenDetail = false;
							}
							// While the add animation runs, the animators own the views'
							// positions, so the snap-back is skipped.
							if (isAnimating == false) {
								bottomView.layout(bottomView.getLeft(),
										bottomTop, bottomView.getRight(),
										bottomBottom);
								currentView.layout(currentView.getLeft(),
										downTop, currentView.getRight(),
										downBottom);
								cartListView.layout(menuLeft, menuTop,
										menuRight, menuBottom);

							}

							break;
						}
					}
				});
		// 这个监听用来查看跳转到下个页面
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap opens details only for the card that is already selected and only when the
				// last gesture had no vertical movement.
				if (galleryFlow.getSelectedItemPosition() == position
						&& canOpenDetail) {
					TCAgent.onEvent(BookGalleryCardActivity.this, "A06010300");
					Intent intent = new Intent(
							BookGalleryCardActivity.this,
							NewBookDetailActivity.class);
					// The detail screen gets a BookModel built from the card, with status and hold
					// fixed to "0".
					BookGalleryCard book = adapter.getCard(position);
					BookModel bookModel = new BookModel();
					bookModel.setBid(book.getBid());
					bookModel.setAuthor(book.getAuthor());
					bookModel.setName(book.getName());
					bookModel.setImg(book.getImage());
					bookModel.setDesc(book.getDesc());
					bookModel.setIn_cart(book.getIn_cart());
					bookModel.setStatus("0");
					bookModel.setHold("0");
					intent.putExtra("book", bookModel);
					intent.putExtra("bid", adapter.getCard(position).getBid());
					startActivity(intent);
					adapter.setSelectedPosition(position);
				}
			}
		});

		galleryFlow
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						SSFLog.i(TAG, "onItemSelected position=" + position);
						adapter.setSelectedPosition(position);
						// Reaching the last card asks for the next page. Reaching the first card
						// asks for an earlier one only while previousPageIndex is positive.
						if (position == adapter.getCount() - 1) {
							loadNextPage();
						} else if (position == 0 && previousPageIndex > 0) {
							loadPreviousPage(position);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						SSFLog.i(TAG, "onNothingSelected");
					}
				});
	}

	/**
	 * Default request source, replaced in onCreate by the intent's "src" extra.
	 */
	private String source = "new";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			onBackPressed();
			break;
		case R.id.flBottom:
			TCAgent.onEvent(BookGalleryCardActivity.this, "A06010200");
			startActivity(new Intent(this, CartActivity.class));
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after the base call finishes the activity, so the exit slides out toward the top.
		overridePendingTransition(0, R.anim.activity_out_from_top);
	}

	/**
	 * Posts the card's bid. A "10000" code with a non-null result shows the success hint and sets
	 * in_cart to 1, so getView switches the card's icon. Other codes with error text show the
	 * cart-limit dialog, and a transport failure shows the HTTP status code in a toast.
	 */
	private void addToCart(final BookGalleryCard card) {
		RequestParams params = new RequestParams();
		params.add("bids", card.getBid());
		HttpUtils
				.post(this, "/api2/cart/add?fmt=json", params,
						new SSFResponseHandler(null) {
							@Override
							public void onSuccess(final int statusCode,
									final Header[] headers,
									final String responseString) {
								SSFLog.i(TAG, responseString);
								BaseModel<CartMsgModel> model = JsonUtils
										.fromJson(
												responseString,
												new TypeToken<BaseModel<CartMsgModel>>() {
												});
								if (model != null) {
									if ("10000".equals(model.getCode())) {
										CartMsgModel cartMsgModel = model
												.getResult();
										if (cartMsgModel != null) {
											TCAgent.onEvent(
													BookGalleryCardActivity.this,
													"A06010100");
											showSuccessHint();
											card.setIn_cart(1);
											adapter.notifyDataSetChanged();
										}
									} else {
										if (!TextUtils.isEmpty(model.getError())) {
											showCartLimitDialog();
										}
									}
								}
								super.onSuccess(statusCode, headers,
										responseString);
							};

							@Override
							public void onFailure(final int statusCode,
									final Header[] headers,
									final String responseString,
									final Throwable throwable) {
								Toast.makeText(BookGalleryCardActivity.this,
										"code:" + statusCode,
										Toast.LENGTH_SHORT).show();
								super.onFailure(statusCode, headers,
										responseString, throwable);
							};
						});
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			isAnimating = true;
			galleryFlow.setAnimation(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			isAnimating = false;
			galleryFlow.setAnimation(false);
		}
	};
	/**
	 * True while the card's add animation runs; it blocks move handling and the snap-back on
	 * ACTION_UP.
	 */
	private boolean isAnimating = false;

	/** The cards of the gallery, pages appended or prepended; the centred card is drawn opaque. */
	static class BookGalleryAdapter extends BaseAdapter {
		private final Context context;
		private final ArrayList<BookGalleryCard> cards = new ArrayList<BookGalleryCard>();
		/**
		 * -1 until the first selection, so every card starts drawn at 0.6 alpha.
		 */
		private int selectedPosition = -1;

		BookGalleryAdapter(Context context) {
			this.context = context;
		}

		void appendCards(ArrayList<BookGalleryCard> page) {
			cards.addAll(page);
			notifyDataSetChanged();
		}

		/**
		 * Inserting at the front shifts every existing index by the page size, which is why the
		 * caller selects the card again afterwards.
		 */
		void prependCards(ArrayList<BookGalleryCard> page) {
			cards.addAll(0, page);
			notifyDataSetChanged();
		}

		BookGalleryCard getCard(int position) {
			return cards.get(position);
		}

		void setSelectedPosition(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so a card's id changes whenever a page is prepended.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is, so each field below must be set on every call.
			View view = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.item_book_find, parent, false);
			BookGalleryCard card = cards.get(position);
			((TextView) view.findViewById(R.id.bookNameTextView)).setText(card.getName());
			((TextView) view.findViewById(R.id.bookAuthorTextView)).setText(card.getAuthor());
			Glide.with(context).load(card.getImage()).placeholder(R.mipmap.book_default_cover)
					.into((ImageView) view.findViewById(R.id.bookCoverImageView));
			((ImageView) view.findViewById(R.id.cartStatusImageView)).setImageResource(card.getIn_cart() == 1
					? R.mipmap.icon_book_find_yes : card.getHold() == 1 ? R.mipmap.icon_book_find_null : R.mipmap.icon_book_find_add);
			view.setAlpha(position == selectedPosition ? 1f : 0.6f);
			return view;
		}
	}
}
