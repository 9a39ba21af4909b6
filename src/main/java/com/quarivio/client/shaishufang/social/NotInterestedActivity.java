/*
 * Shows a popup of tags for one feed item so the user can mark the tags they dislike. onCreate
 * reads the item id from the launching intent and disables the confirm button. Each onResume
 * fetches that item's tags, fills the tag group, hooks selection changes to the confirm button,
 * and then places the popup above or below the tap position passed in the intent. Confirming posts
 * the chosen tag ids; when the server reports success the screen returns RESULT_OK with an
 * IsDeleted flag and closes with a fade. Tapping the root layout closes without a result.
 */
package com.quarivio.client.shaishufang.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.personal.entity.SuccessResult;
import com.quarivio.client.shaishufang.social.entity.TrendTagResult;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.util.ToastUtils;
import com.quarivio.client.shaishufang.view.RandomTagGroupView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotInterestedActivity extends BaseActivity {

    @BindView(R.id.randomTagGroupView)
    RandomTagGroupView randomTagGroupView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;
    @BindView(R.id.popupLayoutView)
    RelativeLayout popupLayoutView;
    @BindView(R.id.rootView)
    LinearLayout rootView;

    /**
     * Item id from the "TrendId" intent extra, used both when fetching tags and when submitting
     * dislikes; it is null if the extra is absent.
     */
    private String trendId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_interested);
        ButterKnife.bind(this);
        // Confirm starts disabled until the selection listener installed in showTags reports at
        // least one selected tag.
        initConfirmButton();
        trendId = getIntent().getStringExtra("TrendId");
        randomTagGroupView.setGravity(Gravity.LEFT);
    }

    private void initConfirmButton() {
        confirmTextView.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen fetches the tags again, replaces the
        // list and repeats the positioning.
        loadTagList(trendId);
    }

    private void loadTagList(String trendId) {
        // The request runs on the io scheduler and delivers on the main thread; bindToLifecycle
        // ties the subscription to the activity's lifecycle.
        ApiServiceHolder.getService().getTrendTags(trendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<TrendTagResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only show a toast; the popup stays hidden because positionPopup
                        // is reached only from showTags.
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<TrendTagResult> trendTagResultHttpResult) {
                        showTags(trendTagResultHttpResult);
                    }

                    public void showTags(HttpResult<TrendTagResult> trendTagResultHttpResult) {
                        TrendTagResult result = trendTagResultHttpResult.getResult();
                        randomTagGroupView.setTagList(result.getTags());
                        randomTagGroupView.setOnSelectChangeListener(new RandomTagGroupView.OnSelectChangeListener() {
                            @Override
                            public void onSelectChange(int selectedCount) {
                                // The button tracks the selection count, e.g. deselecting the last
                                // tag reports 0 and disables it again.
                                if (selectedCount > 0) {
                                    confirmTextView.setEnabled(true);
                                } else {
                                    confirmTextView.setEnabled(false);
                                }
                            }
                        });
                        // Positioning waits until the tags are set, because the popup's height
                        // depends on them.
                        positionPopup();
                    }
                });
    }

    /*
    * 根据点击位置把弹出框放在其下方或上方
    * */
    private void positionPopup() {
        // Forces a fresh measure and layout for the new tags; the 50 ms delay gives that pass time
        // to run before the popup's height is read.
        randomTagGroupView.invalidate();
        randomTagGroupView.requestLayout();
        randomTagGroupView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Vertical tap position in pixels from the "Position" extra, compared with half
                // the screen height; it defaults to 250 when the extra is missing.
                int position = getIntent().getIntExtra("Position", 250);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) popupLayoutView.getLayoutParams();
                int topMargin;
                // Upper half places the popup below the tap, lower half above it. Example on a
                // 1920 px screen: position 800 ≤ 960 gives 800 + 25dp; position 1500 with a 400 px
                // popup and 10dp = 30 px gives 1500 − 400 − 30 = 1070.
                if(position <= DisplayUtil.getScreenHeight(mContext) / 2){
                    topMargin = position + DisplayUtil.dp2px(mContext, 25);
                }else {
                    int height = popupLayoutView.getHeight();
                    SSFLog.e("===height", height + "");
                    topMargin = position - height - DisplayUtil.dp2px(mContext, 10);
                }
                // Only the top margin changes; the existing left, right and bottom margins are
                // passed back unchanged.
                layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                popupLayoutView.setLayoutParams(layoutParams);
                // The popup becomes visible only after its margin is applied.
                popupLayoutView.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    /*
    * 提交不喜欢标签
    * */
    private void submitDislike(String banType, int[] tagIds, String trendId){
        // The event name goes to the base activity's setTDEvent before the request is sent, so it
        // is passed even when the request later fails.
        setTDEvent("recommend_timeline_dislike");
        ApiServiceHolder.getService().operateTags(banType, tagIds, trendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Subscriber<HttpResult<SuccessResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<SuccessResult> successResultHttpResult) {
                        handleSuccess(successResultHttpResult);
                    }

                    public void handleSuccess(HttpResult<SuccessResult> result){
                        String success = result.getResult().getSuccess();
                        // Only the string "1" counts as success; any other value leaves the popup
                        // open with no message.
                        if(success.equals("1")){

                            ToastUtils.showToast("将减少此标签动态的推荐");
                            // The IsDeleted extra tells the caller that the dislike was accepted.
                            setResult(RESULT_OK, new Intent().putExtra("IsDeleted", true));
                            onBackPressed();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: finishes with no enter animation and the alpha_hide
        // exit animation.
        finish();
        overridePendingTransition(0, R.anim.alpha_hide);
    }

    @OnClick({R.id.confirmTextView, R.id.rootView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.confirmTextView:
                // An empty selection shows a hint instead of sending a request.
                int[] selectedTag = randomTagGroupView.getSelectedTag();
                if(selectedTag.length > 0){
                    submitDislike("dislike", selectedTag, trendId);
                }else {
                    ToastUtils.showToast("您还未选择标签");
                }
                break;
            // A tap on the root layout closes the screen without setting a result.
            case R.id.rootView:
                onBackPressed();
                break;
        }
    }
}
