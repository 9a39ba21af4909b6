/*
 * Lists book comments in a RecyclerView with author, date, text and a rounded avatar, and routes
 * taps to other screens. onBindViewHolder stores the item position as the tag of both the avatar
 * and the row container, and onClick reads that position back to find the comment in commentList.
 * An avatar tap opens the commenter's home page. A row tap either shows a popup when the comment
 * has no linked status or calls getTimeLineDetail, which fetches the status from the server and
 * opens its detail screen. The list comes from the constructor, setCommentList or addCommentList.
 */
package com.quarivio.client.shaishufang.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quarivio.client.shaishufang.OthersHomeActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.TrendsDetailActivity;
import com.quarivio.client.shaishufang.model.BaseModel;
import com.quarivio.client.shaishufang.model.BookCommentModel;
import com.quarivio.client.shaishufang.model.TimeLineModel;
import com.quarivio.client.shaishufang.util.ApiClient;
import com.quarivio.client.shaishufang.util.JsonUtils;
import com.quarivio.client.shaishufang.view.UpdatePopupWindow;
import com.quarivio.client.shaishufang.model.FriendsTrendModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Avatars fall back to the avatar drawable for an empty URI and on failure; a corner radius of
     * 100 draws them as circles.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.avatar)
            .showImageForEmptyUri(R.drawable.avatar)
            .showImageOnFail(R.drawable.avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .delayBeforeLoading(100)
            .displayer(new RoundedBitmapDisplayer(100))
            .build();
    ImageLoader imageloader = ImageLoader.getInstance();
    /**
     * Stays null after the two-argument constructor until setCommentList or addCommentList runs;
     * getItemCount treats null as empty.
     */
    ArrayList<BookCommentModel> commentList;
    LayoutInflater inflate=null;
    Activity context=null;



    public CommentListAdapter(LayoutInflater inflate,Activity context) {
        this.inflate = inflate;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return commentList == null ? 0 : commentList.size();
    }





    public CommentListAdapter(LayoutInflater inflate, Activity context, ArrayList<BookCommentModel> commentList) {
        this.inflate = inflate;
        this.context = context;
        this.commentList = commentList;
    }

    public ArrayList<BookCommentModel> getCommentList() {
        return commentList;
    }

    /**
     * The previous list object is emptied in place before the reference is swapped, so any other
     * code holding that object also sees it cleared.
     */
    public void setCommentList(ArrayList<BookCommentModel> commentList) {

        if (this.commentList != null) {
            this.commentList.clear();
        }

        this.commentList = commentList;
        notifyDataSetChanged();
    }

    /**
     * With no list yet, newList itself becomes the backing list, so later additions go into the
     * caller's object; otherwise its items are appended to the current list.
     */
    public void addCommentList(ArrayList<BookCommentModel> newList) {
        if (this.commentList == null) {
            this.commentList = newList;
        } else {
            this.commentList.addAll(newList);
            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BookCommentModel model = commentList.get(position);
        holder.tvUserName.setText(model.getAuthor());
        holder.tvCommentTime.setText(model.getDate());
        // BufferType.NORMAL sets plain, non-spannable text.
        holder.commentContent.setText(model.getText(), TextView.BufferType.NORMAL);
        imageloader.displayImage(model.getHeadurl(),
                holder.ivAvatar, options);


        // Positions rather than models are stored as tags, and onClick resolves them against
        // commentList at tap time.
        holder.llContainer.setTag(position);
        holder.llContainer.setOnClickListener(this);

        holder.ivAvatar.setTag(position);
        holder.ivAvatar.setOnClickListener(this);

    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate.inflate( R.layout.include_book_comments_item2 ,parent , false);
        return new MyViewHolder(view);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvUserName;
        TextView tvCommentTime;
        TextView commentContent;
        View llContainer;

        public MyViewHolder(View itemView) {
            super(itemView);

            ivAvatar       = (ImageView) itemView.findViewById(R.id.ivAvatar);
            tvUserName     = (TextView)  itemView.findViewById(R.id.tvUsername);
            tvCommentTime  = (TextView)  itemView.findViewById(R.id.tvCommentTime);
            commentContent = (TextView)  itemView.findViewById(R.id.tvCommentContent);
            llContainer    = itemView.findViewById(R.id.llContainer);
        }
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();

        switch (v.getId()) {

            case R.id.ivAvatar:     //點頭像
                if (tag instanceof Integer) {
                    int position = (Integer) tag;
                    BookCommentModel bookCommentModel = commentList.get(position);
                    Intent intent = new Intent(context, OthersHomeActivity.class);
                    // The "shaishufang.uid" extra carries the commenter's uid to
                    // OthersHomeActivity.
                    intent.putExtra("shaishufang.uid",bookCommentModel.getUid());
                    context.startActivity(intent);
                }
                break;

            case R.id.llContainer:
                if (tag instanceof Integer) {
                    int position = (Integer) tag;
                    BookCommentModel bookCommentModel = commentList.get(position);
                    // A tid of "0" marks a comment with no related status, so only a popup is
                    // shown and no request is sent.
                    if ("0".equals(bookCommentModel.getTid())) {
                        UpdatePopupWindow pop = new UpdatePopupWindow(context);
                        pop.updateFailed(context.getResources().getString(R.string.no_relative_status));
                         return;
                    }
                    getTimeLineDetail(bookCommentModel.getTid());
                }
                break;

        }
    }

    /**
     * 从服务器取得相关信息
     */
    public void getTimeLineDetail(String id) {
        // The status id is placed in the relative path given to ApiClient.get, with a query asking
        // for JSON.
        String url = "/api2/timeline/gettimelinebyid/id/" + id + "?fmt=json";
        ApiClient.get(context, url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The body is parsed into a BaseModel wrapping a TimeLineModel; only code "10000"
                // with a non-null result is acted on, and any other outcome opens nothing and
                // shows no message.
                BaseModel<TimeLineModel> baseModel = JsonUtils.fromJson(responseString, new TypeToken<BaseModel<TimeLineModel>>(){});
                if (baseModel != null && "10000".equals(baseModel.getCode()) && baseModel.getResult() != null) {
                    TimeLineModel timeLineModel = baseModel.getResult();
                    List<FriendsTrendModel> trends = timeLineModel.getTimeline();
                    if (trends != null && trends.size() > 0) {
                        // Only the first trend in the timeline is opened.
                        FriendsTrendModel trend = trends.get(0);
                        Intent intent = new Intent();
                        intent.setClass(context, TrendsDetailActivity.class);
                        intent.putExtra("trends", trend);
                        context.startActivity(intent);
                    } else {
                        UpdatePopupWindow pop = new UpdatePopupWindow(context);
                        pop.updateFailed(context.getResources().getString(R.string.no_relative_status));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Any failed request, whatever the status code, shows the same network-failure
                // toast.
                Toast.makeText(context, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

        });

    }
}
