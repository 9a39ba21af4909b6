/*
 * Shows a settings screen as one RecyclerView list built from SettingItem entries, where each
 * entry's item type picks one of three rows: a profile head, a section title or a clickable
 * setting row. onCreateViewHolder inflates the layout for the view type. onBindViewHolder fills it
 * from the matching SettingItem and, for the head row, from the shared userModel and headBitmap
 * fields. Taps on setting rows reach the OnItemClickListener as adapter positions, while the
 * head's edit link opens UserInfoActivity directly. setHeaderData refreshes only position 0, so
 * the head entry is expected first in items.
 */
package com.quarivio.client.shaishufang.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.region.PlaceRepository;
import com.quarivio.client.shaishufang.model.PlaceBean;
import com.quarivio.client.shaishufang.model.UserModel;
import com.quarivio.client.shaishufang.personal.UserInfoActivity;
import com.quarivio.client.shaishufang.personal.entity.SettingItem;
import com.quarivio.client.shaishufang.util.DisplayUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SettingAdapter extends RecyclerView.Adapter {

    /**
     * This is the callback for taps on setting rows, and it receives the row's position at the
     * time of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This holds the header data and may be null, in which case the head row is not filled.
     */
    private UserModel userModel;
    private Bitmap headBitmap;
    /**
     * The list is kept by reference, not copied, so its order is the display order and its size is
     * the item count.
     */
    private ArrayList<SettingItem> items;
    private Context context;
    private OnItemClickListener listener;

    public SettingAdapter(UserModel userModel, Bitmap headBitmap
            , ArrayList<SettingItem> items, Context context) {
        this.userModel = userModel;
        this.headBitmap = headBitmap;
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the header data and redraws only position 0. A head entry placed anywhere else would
     * not be refreshed.
     */
    public void setHeaderData(UserModel userModel, Bitmap headBitmap) {
        this.userModel = userModel;
        this.headBitmap = headBitmap;
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        // Maps a view type to its layout and holder. Any viewType other than these three leaves
        // holder null, and null is what gets returned.
        if (viewType == SettingItem.VIEW_TYPE_HEAD) {
            View view = inflater.inflate(R.layout.item_setting_head, parent, false);
            holder = new HeadViewHolder(view);
        } else if (viewType == SettingItem.VIEW_TYPE_TITLE) {
            View view = inflater.inflate(R.layout.item_setting_title, parent, false);
            holder = new TitleViewHolder(view);
        } else if (viewType == SettingItem.VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_setting_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The row type is read from the item rather than from the holder, so it agrees with what
        // getItemViewType reported for this position.
        SettingItem settingItem = items.get(position);
        int type = settingItem.getItemType().getTypeNum();
        if (type == SettingItem.VIEW_TYPE_HEAD) {
            DisplayUtil.getStatusBarHeight(context);
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            // With no user, the head row's views keep whatever they were already showing.
            if (userModel != null) {
                headViewHolder.headBgImageView.setImageBitmap(headBitmap);
                // The avatar is loaded from the user's head URL, with the default user icon shown
                // while loading and after a failed load.
                Glide.with(context).load(userModel.getHeadurl())
                        .placeholder(R.mipmap.icon_user_head)
                        .error(R.mipmap.icon_user_head)
                        .into(headViewHolder.userHeadImageView);
                headViewHolder.userNameTextView.setText(userModel.getUsername());
                // All three region codes are looked up, and a district label is built only when
                // every one of them resolves.
                PlaceRepository cityDataManager = PlaceRepository.getInstance(context);
                PlaceBean provincePlaceBean = cityDataManager.getPlaceByCode(userModel.getProvince());
                PlaceBean cityPlaceBean = cityDataManager.getPlaceByCode(userModel.getCity());
                PlaceBean countyPlaceBean = cityDataManager.getPlaceByCode(userModel.getCounty());
                if (provincePlaceBean != null && cityPlaceBean != null && countyPlaceBean != null) {
                    // When isMunicipality is true for the province code, the label is province and
                    // county names joined by "-". Otherwise it is province and city, for example
                    // "A-B".
                    if (PlaceRepository.isMunicipality(userModel.getProvince())) {
                        String district = provincePlaceBean.getName() + "-" + countyPlaceBean.getName();
                        headViewHolder.userDistrictTextView.setText(district);
                    } else {
                        String district = provincePlaceBean.getName() + "-" + cityPlaceBean.getName();
                        headViewHolder.userDistrictTextView.setText(district);
                    }

                } else {
                    // This fallback text is used when any of the three codes does not resolve.
                    headViewHolder.userDistrictTextView.setText("尚未设置地区");
                }
                // A fixed suffix is appended to the raw create_time value as it is, with no date
                // formatting.
                headViewHolder.userRegisterTimeTextView.setText(userModel.getCreate_time() + "入驻");
                headViewHolder.editProfileTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, UserInfoActivity.class));
                    }
                });
            }
        } else if (type == SettingItem.VIEW_TYPE_TITLE) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.itemTitleTextView.setText(settingItem.getTitle());
        } else if (type == SettingItem.VIEW_TYPE_ITEM) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The position is read at tap time through getAdapterPosition, so it stays correct
            // after rows move. It can be RecyclerView.NO_POSITION while the row is being removed.
            itemViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            Glide.with(context).load(settingItem.getIconId()).into(itemViewHolder.itemIconImageView);
            itemViewHolder.itemTitleTextView.setText(settingItem.getTitle());

            // A null, empty or "0" count hides both the number and the badge image. Any other
            // value shows both.
            if (!TextUtils.isEmpty(settingItem.getNotificationNum())) {
                if (!settingItem.getNotificationNum().equals("0")) {
                    itemViewHolder.itemNotifyNumTextView.setVisibility(View.VISIBLE);
                    itemViewHolder.itemNotifyImageView.setVisibility(View.VISIBLE);
                    Glide.with(context).load(settingItem.getNotificationUrl())
                            .placeholder(R.mipmap.icon_user_head)
                            .error(R.mipmap.icon_user_head)
                            .into(itemViewHolder.itemNotifyImageView);
                    // A count longer than one character, such as "12", gets the wide background. A
                    // single character, such as "5", gets the small background in a box 20 dp
                    // square, converted to pixels.
                    if (settingItem.getNotificationNum().length() > 1) {
                        itemViewHolder.itemNotifyNumTextView.setVisibility(View.VISIBLE);
                        itemViewHolder.itemNotifyNumTextView.setText(settingItem.getNotificationNum());
                        itemViewHolder.itemNotifyNumTextView.setBackgroundResource(R.mipmap.bg_set_notify_big);
                    } else {
                        itemViewHolder.itemNotifyNumTextView.setVisibility(View.VISIBLE);
                        itemViewHolder.itemNotifyNumTextView.setText(settingItem.getNotificationNum());
                        itemViewHolder.itemNotifyNumTextView.setBackgroundResource(R.mipmap.bg_set_notify_small);
                        itemViewHolder.itemNotifyNumTextView.getLayoutParams().width = DisplayUtil.dp2px(context, 20);
                        itemViewHolder.itemNotifyNumTextView.getLayoutParams().height = DisplayUtil.dp2px(context, 20);
                    }
                } else {
                    itemViewHolder.itemNotifyNumTextView.setVisibility(View.GONE);
                    itemViewHolder.itemNotifyImageView.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.itemNotifyNumTextView.setVisibility(View.GONE);
                itemViewHolder.itemNotifyImageView.setVisibility(View.GONE);
            }
            // The divider is hidden when the next row starts a new section. For the last row,
            // position + 1 is past the end and getItemViewType returns VIEW_TYPE_TITLE, so that
            // row has no divider either. With 5 items, position 4 asks about 5 and gets the title
            // type.
            if (getItemViewType(position + 1) == SettingItem.VIEW_TYPE_TITLE) {
                itemViewHolder.dividerView.setVisibility(View.GONE);
            } else {
                itemViewHolder.dividerView.setVisibility(View.VISIBLE);
            }
            // Only the final row shows the trailing spacer.
            if (position == items.size() - 1) {
                itemViewHolder.spaceView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.spaceView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A position at or past the end yields VIEW_TYPE_TITLE instead of throwing, and
        // onBindViewHolder relies on this when it looks one row ahead.
        return position < items.size() ? items.get(position).getItemType().getTypeNum() : SettingItem.VIEW_TYPE_TITLE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holder for the profile head row, with its fields filled by ButterKnife.bind in the
     * constructor.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.maskView)
        View maskView;
        @BindView(R.id.statesBarCompactView)
        View statesBarCompactView;
        @BindView(R.id.headBgImageView)
        ImageView headBgImageView;
        @BindView(R.id.userHeadImageView)
        CircleImageView userHeadImageView;
        @BindView(R.id.userNameTextView)
        TextView userNameTextView;
        @BindView(R.id.userDistrictTextView)
        TextView userDistrictTextView;
        @BindView(R.id.userRegisterTimeTextView)
        TextView userRegisterTimeTextView;
        @BindView(R.id.editProfileTextView)
        TextView editProfileTextView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }

    /**
     * Holder for a setting row with an icon, title, notification badge, divider and trailing
     * spacer.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rootView)
        View rootView;
        @BindView(R.id.itemIconImageView)
        ImageView itemIconImageView;
        @BindView(R.id.itemTitleTextView)
        TextView itemTitleTextView;
        @BindView(R.id.itemNotifyNumTextView)
        TextView itemNotifyNumTextView;
        @BindView(R.id.itemNotifyImageView)
        CircleImageView itemNotifyImageView;
        @BindView(R.id.dividerView)
        View dividerView;
        @BindView(R.id.spaceView)
        View spaceView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.itemTitleTextView)
        TextView itemTitleTextView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
