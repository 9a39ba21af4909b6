/*
 * Shows a list of users, each row with avatar, name, a location line and a follow button. The
 * button's label and the request it sends depend on the `action` string and on each `UserModel`'s
 * following and each_follow flags. A tap on the follow area calls doFocus or doUnFocus, which post
 * the user's uid through HttpUtil. When the response is accepted they flip the matching flag on
 * that same model, redraw the list, tell a hosting FriendShipsActivity through refreshTitle, and
 * show an UpdatePopupWindow. A tap on the row body opens OthersHomeActivity2 for that user. The
 * context must be an Activity, since both request methods cast it to one.
 */
package com.quarivio.client.shaishufang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.FriendShipsActivity;
import com.quarivio.client.shaishufang.OthersHomeActivity2;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.http.HttpUtil;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;

import org.apache.http.Header;

import java.util.List;

public class FriendShipsAdapter extends SSFBaseAdapter implements View.OnClickListener {

	protected static final String TAG = FriendShipsAdapter.class.getSimpleName();
	private Context context;
	private List<UserModel> users;
	/**
	 * When false, the follow area of every row is hidden and gets no click listener, so no follow
	 * requests can start from this adapter.
	 */
	private boolean isMine = false;
	/**
	 * "toFocus" makes the follow button read and write the following flag; any other value,
	 * including null, uses each_follow instead.
	 */
	String action;

	public FriendShipsAdapter(Context context, boolean isMine, String action) {
		super();
		this.context = context;
		this.isMine = isMine;
		this.action = action;
	}

	/**
	 * The first non-null list is kept as the adapter's list itself, and later lists are appended
	 * into it. A null argument is ignored and triggers no redraw.
	 */
	public void addUsers(List<UserModel> users) {
		if (users != null) {
			if (this.users == null) {
				this.users = users;
			} else {
				this.users.addAll(users);
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Reports zero rows until addUsers has stored a list.
		return users == null ? 0 : users.size();
	}

	@Override
	public UserModel getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sends the row user's uid as "id" to the create endpoint. The popup is built before the
	 * request is sent so that the callback can report into it.
	 */
	private void doFocus(final int position) {
		RequestParams params = new RequestParams();
		final UserModel item = getItem(position);
		params.add("id", item.getUid());
		final UpdatePopupWindow updatePopup = new UpdatePopupWindow(
				(Activity) context);
		HttpUtil.request(context, "/api2/friendships/create?fmt=json", params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						SSFLog.d(TAG, arg2);
						BaseModel<FocusModel> base = JsonUtils.fromJson(arg2,
								new TypeToken<BaseModel<FocusModel>>() {
								});
						// A response that does not parse leaves the row and the popup untouched.
						if (base != null) {
							// The row changes only when the code is exactly "10000" and the result
							// carries a message; any other code shows the server error, if there
							// is one.
							if ("10000".equals(base.getCode())) {
								FocusModel result = base.getResult();
								if (result != null && result.getMsg() != null) {
									// Tells the hosting screen to update its follow state before
									// the row itself is redrawn.
									refreshTitle(true);
									if ("toFocus".equals(action)) {
										item.setFollowing(true);
									} else {
										item.setEach_follow(true);
									}
									// The model was changed in place, so a redraw is all getView
									// needs to pick up the new label.
									notifyDataSetChanged();
									updatePopup
											.updateSuccessAutoDismiss(result
													.getMsg());
								}
							} else {
								if (base.getError() != null) {
									updatePopup.updateFailed(base.getError());
								}
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}
				});
	}

	/**
	 * Mirrors doFocus against the destroy endpoint, clearing the flag instead of setting it and
	 * passing false to refreshTitle.
	 */
	private void doUnFocus(final int position) {
		RequestParams params = new RequestParams();
		final UserModel item = getItem(position);
		params.add("id", item.getUid());
		final UpdatePopupWindow updatePopup = new UpdatePopupWindow(
				(Activity) context);
		HttpUtil.request(context, "/api2/friendships/destroy?fmt=json",
				params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						SSFLog.d(TAG, arg2);
						BaseModel<FocusModel> base = JsonUtils.fromJson(
								arg2,
								new TypeToken<BaseModel<FocusModel>>() {
								});
						if (base != null) {
							if ("10000".equals(base.getCode())) {
								FocusModel m = base.getResult();
								if (m != null && m.getMsg() != null) {
									refreshTitle(false);
									if ("toFocus".equals(action)) {
										item.setFollowing(false);
									} else {
										item.setEach_follow(false);
									}
									notifyDataSetChanged();
									updatePopup
											.updateSuccessAutoDismiss(m.getMsg());
								}
							} else {
								if (base.getError() != null) {
									updatePopup.updateFailed(base.getError());
								}
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}
				});
	}

	/**
	 * Does nothing when the adapter lives in any context other than FriendShipsActivity.
	 */
	final void refreshTitle(boolean isFocus) {
		if (context instanceof FriendShipsActivity) {
			((FriendShipsActivity) context).updateFollowState(isFocus);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder holder;
		// Inflates and builds a holder only for a new row; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_friendfriends, parent,
					false);
			holder = new MyViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyViewHolder) convertView.getTag();
		}
		UserModel item = getItem(position);
		if (item != null) {
			imageloader.displayImage(item.getHeadurl(), holder.ivAvatar,
					options);
			holder.tvName.setText(item.getUsername());
			// the password field caches the resolved location text
			if (item.getPassword() == null) {
				item.setPassword(getUserLocation(item.getProvince(),
						item.getCity(), item.getCounty()));
			}
			holder.tvLocation.setText(item.getPassword());
			// With action "toFocus": following with each_follow gives "互相关注", following alone
			// gives "已关注", and not following shows "关注" with the add icon. With any other action
			// only each_follow decides between "互相关注" and "关注". For example, following=true and
			// each_follow=false under "toFocus" hides the icon and shows "已关注".
			boolean isBothFocus = item.isEach_follow();
			if ("toFocus".equals(action)) {
				if (isBothFocus) {
					if (item.getFollowing()) {
						holder.ivAddFocus.setVisibility(View.GONE);
						holder.tvFocus.setText("互相关注");
					} else {
						holder.ivAddFocus.setVisibility(View.VISIBLE);
						holder.tvFocus.setText("关注");
					}
				} else {
					if (item.getFollowing()) {
						holder.ivAddFocus.setVisibility(View.GONE);
						holder.tvFocus.setText("已关注");
					} else {
						holder.ivAddFocus.setVisibility(View.VISIBLE);
						holder.tvFocus.setText("关注");
					}
				}
			} else {
				if (isBothFocus) {
					holder.ivAddFocus.setVisibility(View.GONE);
					holder.tvFocus.setText("互相关注");
				} else {
					holder.ivAddFocus.setVisibility(View.VISIBLE);
					holder.tvFocus.setText("关注");
				}
			}
			// The position is stored as the plain tag, which onClick reads for the follow case.
			if (isMine) {
				holder.llFocus.setOnClickListener(this);
				holder.llFocus.setTag(position);
			} else {
				holder.llFocus.setVisibility(View.GONE);
			}

			// The row body keeps its position under a keyed tag, so its plain tag stays free and
			// onClick can tell the two click targets apart.
			holder.rlContent.setTag(R.id.key_to_position, position);
			holder.rlContent.setOnClickListener(this);
		}
		return convertView;
	}

	/**
	 * Resolves each non-null code through PlaceRepository and joins the names with "-". Province
	 * is prefixed only when exactly one of city and county resolved. Province+city gives "P-C",
	 * province+county gives "P-X", and all three give "C-X" with no province. Province alone gives
	 * the fallback text.
	 */
	private String getUserLocation(String province, String city, String county) {
		StringBuffer location = new StringBuffer();
		PlaceRepository mPlaceManager = PlaceRepository.getInstance(context);
		PlaceBean place_province = null;
		PlaceBean place_city = null;
		PlaceBean place_county = null;
		if (province != null) {
			place_province = mPlaceManager.getPlaceByCode(province);
		}
		if (city != null) {
			place_city = mPlaceManager.getPlaceByCode(city);
			if (place_city != null) {
				String cname = place_city.getName();
				// A city whose name is missing or only one character long is treated as
				// unresolved.
				if (cname == null || cname.length() <= 1) {
					place_city = null;
				}
			}
		}
		if (county != null) {
			place_county = mPlaceManager.getPlaceByCode(county);
		}
		// The province is prefixed only when exactly one of city and county resolved.
		if (place_province != null
				&& ((place_city == null && place_county != null) || (place_city != null && place_county == null))) {
			location.append(place_province.getName()).append("-");
		}
		if (place_city != null) {
			location.append(place_city.getName());
			if (place_county != null) {
				location.append("-");
			}
		}
		if (place_county != null) {
			location.append(place_county.getName());
		}
		// An empty result, including a case where only the province resolved, falls back to the
		// fixed "尚未设置地区" text.
		return location.length() > 0 ? location.toString() : "尚未设置地区";
	}

	static class MyViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvLocation;
		TextView tvFocus;
		ImageView ivAddFocus;
		View llFocus;
		View rlContent;

		public MyViewHolder(View view) {
			ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
			tvName = (TextView) view.findViewById(R.id.tvName);
			tvLocation = (TextView) view.findViewById(R.id.tvLocation);
			ivAddFocus = (ImageView) view.findViewById(R.id.ivAddFocus);
			tvFocus = (TextView) view.findViewById(R.id.tvFocus);
			llFocus = view.findViewById(R.id.llFocus);
			rlContent = view.findViewById(R.id.rlContent);
		}
	}

	@Override
	public void onClick(View v) {
		// -1 marks "no plain position tag", which keeps the follow branch from acting on the row
		// body's view.
		int position = -1;
		Object tag = v.getTag();
		if (tag instanceof Integer) {
			position = (Integer) tag;
		}
		switch (v.getId()) {
		case R.id.llFocus:
			if (position != -1) {
				UserModel item = getItem(position);
				// The flag checked here is the same one that getView used for the label, so the
				// button toggles whatever state it currently shows.
				if ("toFocus".equals(action)) {
					if (item.getFollowing()) {
						doUnFocus(position);
					} else {
						doFocus(position);
					}
				} else {
					if (item.isEach_follow()) {
						doUnFocus(position);
					} else {
						doFocus(position);
					}
				}
			}
			break;
		case R.id.rlContent:
			// The row body's position lives under the keyed tag, not the plain one read above.
			tag = v.getTag(R.id.key_to_position);
			if (tag instanceof Integer) {
				position = (Integer) tag;
				Intent intent = new Intent();
				intent.setClass(context, OthersHomeActivity2.class);
				UserModel item = getItem(position);
				// OthersHomeActivity2 receives the user under the "shaishufang.uid" extra key.
				intent.putExtra("shaishufang.uid", item.getUid());
				context.startActivity(intent);
			}
			break;
		}
	}
}
