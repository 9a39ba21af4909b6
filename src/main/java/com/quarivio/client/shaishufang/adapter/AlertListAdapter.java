/*
 * Shows a list of notifications and handles taps on its rows; each row is built from an
 * AlertModel's sender, type and creation time. getView writes a uid or a row position into view
 * tags and registers the adapter itself as the click listener. onClick reads those tags back by
 * view id to open a user's home page, fetch and open a timeline entry, or follow the sender.
 * Follow responses from ApiClient set the following flag on every alert from that sender before
 * the list refreshes, and progress appears only when the host Activity is an AlertListActivity.
 */
package com.quarivio.client.shaishufang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quarivio.client.shaishufang.AlertListActivity;
import com.quarivio.client.shaishufang.OthersHomeActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity;
import com.quarivio.client.shaishufang.model.AlertModel;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.FocusModel;
import com.quarivio.client.shaishufang.model.TimeLineModel;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.util.ApiClient;
import com.quarivio.client.shaishufang.util.DateFormatter;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 通知Adapter.
 */
public class AlertListAdapter extends SSFBaseAdapter implements View.OnClickListener{
	private static final String TAG = "AlertListAdapter";

	/**
	 * The four type strings compared with AlertModel.getType(): NEW_FRIEND rows get a follow icon,
	 * the other three get a tappable row, and any other value leaves tvUsername unset.
	 */
	private static final String TYPE_TIMELINE_COMMENT = "TIMELINE_COMMENT";
	private static final String TYPE_TIMELINE_LIKE = "TIMELINE_LIKE";
	private static final String TYPE_NEW_FRIEND = "NEW_FRIEND";
    private static final String TYPE_TIMELINE_REPLY = "TIMELINE_REPLY";

	private String category;

	/**
	 * Kept as an Activity because rows start activities and show toasts and popups, and
	 * showProgress casts it to AlertListActivity.
	 */
	protected Activity context;

	public AlertListAdapter(Activity context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Backing list. getCount treats null as zero rows, but getItem needs a non-null list and a
	 * valid index.
	 */
	ArrayList<AlertModel> alertList;

	@Override
	public int getCount() {
		return alertList == null ? 0 : alertList.size();
	}

	public ArrayList<AlertModel> getAlertList() {
		return alertList;
	}

	/**
	 * Empties the list held so far before switching to the new one, so anyone still holding the
	 * old reference, for instance from getAlertList, sees it cleared.
	 */
	public void setAlertList(ArrayList<AlertModel> alertList) {
		if (this.alertList != null)
			this.alertList.removeAll(this.alertList);
		this.alertList = alertList;
		notifyDataSetChanged();
	}

	/**
	 * Appends a page of alerts to the current list. Nothing is appended while no list has been
	 * set, yet the refresh still happens.
	 */
	public void addAlertList(ArrayList<AlertModel> alertList) {
		if(this.alertList != null && alertList != null)
			this.alertList.addAll(alertList);
		notifyDataSetChanged();
	}

	@Override
	public AlertModel getItem(int i) {
		return alertList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	
	public void setCategory(String category){
		this.category  = category;
	}

	@Override
	public View getView(final int i, View v, ViewGroup viewGroup) {
		MyViewholder holder;
		// Rows are recycled and the holder caches their child views, so every branch below must
		// reset whatever state it touches; a recycled row may have shown a different type.
		if(v == null){
            v = inflater.inflate(R.layout.alert_list_item, viewGroup,false);
			holder = new MyViewholder(this, v);
			v.setTag(holder);
		}
		else {
			holder = (MyViewholder) v.getTag();
		}

		final AlertModel alertModel = getItem(i);

        String type = alertModel.getType();

		UserModel userSimple = alertModel.getFrom();

		// imageloader and options come from SSFBaseAdapter. The avatar tag carries the sender uid,
		// which the ivAvatar case in onClick expects as a String.
		imageloader.displayImage(userSimple.getHeadurl(),holder.ivAvater, options);


		String nickname = userSimple.getUsername();

        // tvContent holds the formatted creation time, not a message body.
        holder.tvContent.setText(DateFormatter.format(alertModel.getCreate_time()));
		holder.ivAvater.setTag(userSimple.getUid());
		holder.ivAvater.setOnClickListener(this);

		// NEW_FRIEND rows clear the container tag. A click on the container, whose listener may
		// remain from a recycled row, then fails the Integer check in onClick and does nothing.
		if(TYPE_NEW_FRIEND.equals(type)){
			holder.tvUsername.setText(
					Html.fromHtml(String.format(context.getString(R.string.notify_friends_new),nickname))
			);
			holder.llContainer.setTag(null);
			holder.ivFocusStatus.setVisibility(View.VISIBLE);

			// A sender who is already followed gets the mutual icon on a non-clickable view.
			// Otherwise the uid and the row position are stored under two tag keys, so onClick can
			// call createFocus(uid, position).
			if(userSimple.getFollowing()){
				holder.ivFocusStatus.setClickable(false);
				holder.ivFocusStatus.setImageResource(R.drawable.icon_focus_each);
			}else{
				holder.ivFocusStatus.setTag(userSimple.getUid());
				holder.ivFocusStatus.setTag(R.id.key_to_position, i);
				holder.ivFocusStatus.setOnClickListener(this);
				holder.ivFocusStatus.setClickable(true);
				holder.ivFocusStatus.setImageResource(R.drawable.icon_focus_on);
			}
		}else{
			// The container tag is the row position, which the llContainer case in onClick uses to
			// look up the alert's ref id.
			holder.llContainer.setTag(i);
			holder.llContainer.setOnClickListener(this);

			// Hidden here; the NEW_FRIEND branch makes it visible again on a recycled view.
			holder.ivFocusStatus.setVisibility(View.GONE);

			if(TYPE_TIMELINE_LIKE.equals(type)){
				Spanned flaged = Html.fromHtml(String.format(context.getString(R.string.type_timeline_like),nickname));
				holder.tvUsername.setText(flaged);

			}else if(TYPE_TIMELINE_COMMENT.equals(type)){
				holder.tvUsername.setText(
						Html.fromHtml(String.format(context.getString(R.string.type_time_comment),nickname))
				);
			}else if(TYPE_TIMELINE_REPLY.equals(type)){
				holder.tvUsername.setText(
						Html.fromHtml(String.format(context.getString(R.string.type_timeline_reply),nickname))
				);
			}
		}
		return v;
	}

	/**
	 * Posts a follow request for uid; position names the row whose sender is marked as followed.
	 * The loop copies the flag to every alert from the same uid, so two NEW_FRIEND rows from one
	 * user both switch to the mutual icon after one tap.
	 */
	private void createFocus(final String uid, final int position){
		RequestParams params = new RequestParams();
		params.add("id", uid);
		ApiClient.post(context, "/api2/friendships/create?fmt=json", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				SSFLog.d(TAG, s);
				// Refreshes once for any successful HTTP response, before the body is parsed, so
				// the row redraws even when the server returns an error code.
				notifyDataSetChanged();
				BaseModel<FocusModel> result = JsonUtils.fromJson(s, new com.google.gson.reflect.TypeToken<BaseModel<FocusModel>>() {});
				if(result != null){
					// Only code "10000" together with a non-null message updates the model. Any
					// other code shows the server's error text, if there is one.
					if("10000".equals(result.getCode())){
						FocusModel friendModel = result.getResult();
						if(friendModel != null && friendModel.getMsg() != null) {
							Toast.makeText(context, friendModel.getMsg(), Toast.LENGTH_SHORT).show();
							UserModel userSimple = getItem(position).getFrom();
							userSimple.setFollowing(true);

							for (AlertModel alertModel : alertList){
								UserModel u = alertModel.getFrom();
								if(u.getUid().equals(userSimple.getUid())){
									u.setFollowing(true);
								}
							}

							notifyDataSetChanged();
						}
					}else{
						if(result.getError() != null){
							Toast.makeText(context, result.getError(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}
		});
	}

	/**
	 * Mirrors createFocus against the destroy endpoint and clears the following flag on every
	 * alert from the sender.
	 */
	private void destroyFocus(final String uid, final int position){
		RequestParams params = new RequestParams();
		params.add("id", uid);
		ApiClient.post(context, "/api2/friendships/destroy?fmt=json", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				SSFLog.d(TAG, s);
				notifyDataSetChanged();
				BaseModel<FocusModel> result = JsonUtils.fromJson(s, new com.google.gson.reflect.TypeToken<BaseModel<FocusModel>>() {});
				if(result != null){
					if("10000".equals(result.getCode())){
						FocusModel friendModel = result.getResult();
						if(friendModel != null && friendModel.getMsg() != null) {
							Toast.makeText(context, friendModel.getMsg(), Toast.LENGTH_SHORT).show();
							UserModel userSimple = getItem(position).getFrom();
							userSimple.setFollowing(false);

							for (AlertModel alertModel : alertList){
								UserModel u = alertModel.getFrom();
								if(u.getUid().equals(userSimple.getUid())){
									u.setFollowing(false);
								}
							}

							notifyDataSetChanged();
						}
					}else{
						if(result.getError() != null){
							Toast.makeText(context, result.getError(), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}
		});
	}


	@Override
	public void onClick(View view) {
		// Dispatches by view id. Each case checks the tag type first, because recycled views can
		// carry stale or null tags.
		Object tag = view.getTag();
		switch (view.getId()) {
			case R.id.ivAvatar:
				if(tag instanceof String){
					String id = (String)tag;
					Intent intent = new Intent(context, OthersHomeActivity.class);
					intent.putExtra("shaishufang.uid", id);
					context.startActivity(intent);
				}
				break;
			case R.id.llContainer:
				if(tag instanceof Integer){
					AlertModel alertModel = getItem((Integer) tag);
					String refId = alertModel.getRef_id();

					// A ref id of "0" shows the no_relative_status popup without making a request;
					// any other value is fetched by getTimeLineDetail.
					if ("0".equals(refId)) {
						UpdatePopupWindow update = new UpdatePopupWindow(context);
						update.updateFailed(context.getResources().getString(R.string.no_relative_status));
					}else {
						getTimeLineDetail(refId);
					}
				}
				break;

			case R.id.focus_status:
				if(tag instanceof String){
					String uid = (String)tag;
					Object position = view.getTag(R.id.key_to_position);
					if(position instanceof Integer){
						int i = (int)position;
						AlertModel alertModel = getItem(i);
						UserModel userModel = alertModel.getFrom();
						// Checked again here because a recycled focus view may still carry a
						// listener and tags from an earlier row.
						if(!userModel.getFollowing()){
							createFocus(uid, i);
						}
					}
				}
				break;
			default:
				break;
		}
	}

    /**
     * Fetches one timeline entry by id and opens the first element of its timeline list in
     * TrendsDetailActivity. Progress is turned off on both success and failure. A code other than
     * "10000" or a null result does nothing further, and an empty list shows the same popup as a
     * ref id of "0".
     */
    public void getTimeLineDetail(final String id) {
        showProgress(true);
        String uri = "/api2/timeline/gettimelinebyid/id/"+id+"?fmt=json";
        ApiClient.get(context, uri, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                showProgress(false);
                BaseModel<TimeLineModel> result = JsonUtils.fromJson(s, new com.google.gson.reflect.TypeToken<BaseModel<TimeLineModel>>() {});
                if (result != null && "10000".equals(result.getCode())) {
                    TimeLineModel timeLineModel = result.getResult();
                    if(timeLineModel != null){
                        List<FriendsTrendModel> timeLineList = timeLineModel.getTimeline();
                        if(timeLineList != null && timeLineList.size() > 0){
                            FriendsTrendModel trendModel = timeLineList.get(0);
                            Intent intent = new Intent();
                            intent.setClass(context, TrendsDetailActivity.class);
                            intent.putExtra("trends", trendModel);
                            context.startActivity(intent);
                        }else{
                            UpdatePopupWindow update = new UpdatePopupWindow(context);
                            update.updateFailed(context.getResources().getString(R.string.no_relative_status));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
                showProgress(false);
            }
        });
    }

	/**
	 * Caches the child views of one alert_list_item, so getView does not repeat findViewById on
	 * recycled rows.
	 */
	static class MyViewholder {
		public MyViewholder(AlertListAdapter adapter, View v){
			this.adapter = adapter;
			ivAvater = (ImageView)v.findViewById(R.id.ivAvatar);
			tvUsername = (TextView)v.findViewById(R.id.username);
			tvContent = (TextView)v.findViewById(R.id.content);
			ivFocusStatus = (ImageView)v.findViewById(R.id.focus_status);
			llContainer = v.findViewById(R.id.llContainer);
		}

		final AlertListAdapter adapter;

		ImageView ivAvater;

		TextView tvUsername;

		ImageView ivFocusStatus;

		TextView tvContent;

		View llContainer;
	}


	/**
	 * Does nothing unless the context is an AlertListActivity, which owns the progress indicator.
	 */
	final void showProgress(boolean show) {
		if(context instanceof AlertListActivity){
			((AlertListActivity)context).showProgress(show);
		}
	}
}
