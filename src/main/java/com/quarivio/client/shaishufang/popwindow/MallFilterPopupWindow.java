/*
 * Shows a full-screen popup that lists two collapsible filter sections, sort and category, in one
 * RecyclerView and records the user's choice in each. buildItems() turns the two FilterBean lists
 * into a flat row list: per section, a title row followed by its option rows. It keeps the option
 * rows in sortItems and categoryItems, so the titles can hide and reinsert them. The title rows
 * sortBean and categoryBean also hold the result: option clicks write the chosen filter into them,
 * and getSelectedFilters() reads it back. Sort takes one option; category takes the option keyed
 * "all" alone, or any mix of the others joined with commas.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.mall.entity.MallFilterAdapterBean;
import com.quarivio.client.shaishufang.mall.entity.MallHomeInfo.FilterBean;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class MallFilterPopupWindow extends PopupWindow {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rootView)
    RelativeLayout rootView;


    private Context context;
    private FilterAdapter adapter;
    /**
     * The rows currently shown, in display order; the adapter holds this same list and changes it
     * when sections expand or collapse.
     */
    private ArrayList<MallFilterAdapterBean> adapterItems;
    /**
     * Sort title row: its selected flag means the section is expanded, and its FilterBean holds
     * the chosen sort option.
     */
    private MallFilterAdapterBean sortBean;
    /**
     * Category title row: its FilterBean is its own object, whose key and val are overwritten with
     * the current category choice.
     */
    private MallFilterAdapterBean categoryBean;
    /**
     * Every sort option row, kept while hidden so that re-expanding restores the rows with their
     * selection intact.
     */
    private ArrayList<MallFilterAdapterBean> sortItems = new ArrayList<>();
    private ArrayList<MallFilterAdapterBean> categoryItems = new ArrayList<>();

    public MallFilterPopupWindow(Context context, ArrayList<FilterBean> sortFilters, ArrayList<FilterBean> categoryFilters) {
        super(context);
        this.context = context;
        // Runs before the adapter exists and also sets sortBean, categoryBean, sortItems and
        // categoryItems, which the click handlers rely on.
        adapterItems = buildItems(sortFilters, categoryFilters);

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_mall_filter, null);
        ButterKnife.bind(this, contentView);
        // Tapping the backdrop closes the popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimationFade);
        update();
        ColorDrawable dw = new ColorDrawable(0x66000000);
        setBackgroundDrawable(dw);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(MallFilterPopupWindow.this.context));
        adapter = new FilterAdapter(context, adapterItems);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the sort choice first, then the category choice. After any sort click, the sort
     * entry is the clicked option's own FilterBean.
     */
    public ArrayList<FilterBean> getSelectedFilters() {
        ArrayList<FilterBean> filters = new ArrayList<>();
        filters.add(sortBean.getFilterBean());
        filters.add(categoryBean.getFilterBean());
        return filters;
    }

    // View types: 1 sort title, 2 category title, 3 sort item, 4 category item
    class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        /**
         * The same list as adapterItems; the title click handlers insert and remove rows in it
         * directly.
         */
        private ArrayList<MallFilterAdapterBean> items;

        public FilterAdapter(Context context, ArrayList<MallFilterAdapterBean> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Both title types share the title layout and both option types share the option layout;
         * an unknown view type yields a null holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
                case MallFilterAdapterBean.TYPE_SORT_TITLE:
                    view = inflater.inflate(R.layout.item_mall_filter_title, parent, false);
                    holder = new TitleHolder(view);
                    break;
                case MallFilterAdapterBean.TYPE_CATEGORY_TITLE:
                    view = inflater.inflate(R.layout.item_mall_filter_title, parent, false);
                    holder = new TitleHolder(view);
                    break;
                case MallFilterAdapterBean.TYPE_SORT:
                    view = inflater.inflate(R.layout.item_mall_filter_item, parent, false);
                    holder = new ItemHolder(view);
                    break;
                case MallFilterAdapterBean.TYPE_CATEGORY:
                    view = inflater.inflate(R.layout.item_mall_filter_item, parent, false);
                    holder = new ItemHolder(view);
                    break;
            }
            return holder;
        }

        /**
         * Dispatches on the row type, so each cast matches the layout chosen in
         * onCreateViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case MallFilterAdapterBean.TYPE_SORT_TITLE:
                    bindSortTitle((TitleHolder) holder, position);
                    break;
                case MallFilterAdapterBean.TYPE_CATEGORY_TITLE:
                    bindCategoryTitle((TitleHolder) holder, position);
                    break;
                case MallFilterAdapterBean.TYPE_SORT:
                    bindSortItem((ItemHolder) holder, position);
                    break;
                case MallFilterAdapterBean.TYPE_CATEGORY:
                    bindCategoryItem((ItemHolder) holder, position);
                    break;
            }
        }

        private void bindSortItem(ItemHolder holder, int position) {
            final MallFilterAdapterBean item = items.get(position);
            final FilterBean filterBean = item.getFilterBean();
            holder.contentNameTextView.setText(filterBean.getVal());
            holder.selectItemImageView.setSelected(item.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the option already chosen does nothing, so exactly one sort option
                    // stays selected. A new choice clears every sort row, and the sort title takes
                    // this option's FilterBean, which it shows as its current value.
                    if (!item.isSelected()) {
                        for (MallFilterAdapterBean bean : items) {
                            if (bean.getType() == MallFilterAdapterBean.TYPE_SORT)
                                bean.setSelected(false);
                            if (bean.getType() == MallFilterAdapterBean.TYPE_SORT_TITLE)
                                bean.setFilterBean(filterBean);
                        }
                        item.setSelected(true);
                        notifyDataSetChanged();
                    }
                }
            });

        }

        private void bindCategoryItem(ItemHolder holder, int position) {
            final MallFilterAdapterBean item = items.get(position);
            final FilterBean filterBean = item.getFilterBean();
            holder.contentNameTextView.setText(filterBean.getVal());
            holder.selectItemImageView.setSelected(item.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Choosing "all" clears every category option and copies its key and val into
                    // the category title; clicking it again while it is selected is ignored.
                    if (filterBean.getKey().equals("all")) {
                        if (!item.isSelected()) {
                            for (MallFilterAdapterBean bean : categoryItems) {
                                bean.setSelected(false);
                            }
                            item.setSelected(true);
                            categoryBean.getFilterBean().setKey(filterBean.getKey());
                            categoryBean.getFilterBean().setVal(filterBean.getVal());
                            notifyDataSetChanged();
                        }
                    } else {
                        // Any other option deselects the first category option and toggles itself,
                        // and the title's key and val are rebuilt from the selected options in
                        // list order.
                        categoryItems.get(0).setSelected(false);
                        item.setSelected(!item.isSelected());
                        FilterBean selectedFilter = categoryBean.getFilterBean();
                        selectedFilter.setKey("");
                        selectedFilter.setVal("");
                        String keys = "";
                        String vals = "";
                        // Example: with options keyed a, b, c and only b and c selected, keys
                        // becomes "b,c" and vals holds the matching names joined the same way.
                        for (MallFilterAdapterBean bean : categoryItems) {
                            if (bean.isSelected()) {
                                if (TextUtils.isEmpty(keys)) {
                                    keys = bean.getFilterBean().getKey();
                                    vals = bean.getFilterBean().getVal();
                                } else {
                                    keys += ("," + bean.getFilterBean().getKey());
                                    vals += ("," + bean.getFilterBean().getVal());
                                }
                            }
                        }
                        // Deselecting the last chosen option falls back to the first category
                        // option, so the category choice is never left empty.
                        if (TextUtils.isEmpty(keys)) {
                            categoryItems.get(0).setSelected(true);
                            keys = categoryItems.get(0).getFilterBean().getKey();
                            vals = categoryItems.get(0).getFilterBean().getVal();
                        } else {
                            categoryItems.get(0).setSelected(false);
                        }
                        selectedFilter.setKey(keys);
                        selectedFilter.setVal(vals);
                        notifyDataSetChanged();
                    }
                }
            });
            // The last row of the list gets no divider.
            if (position == items.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        private void bindSortTitle(final TitleHolder holder, int position) {
            final MallFilterAdapterBean item = items.get(position);
            FilterBean filterBean = item.getFilterBean();
            holder.titleTextView.setText("排序");
            // Shows the current choice next to the fixed section label.
            holder.titleContentTextView.setText(filterBean.getVal());
            holder.filterImageView.setSelected(item.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The new state comes from the indicator image and is stored on the title row
                    // too, so rebinding keeps it.
                    boolean newState = !holder.filterImageView.isSelected() ? true : false;
                    holder.filterImageView.setSelected(newState);
                    item.setSelected(newState);
                    if (!newState) {
                        items.removeAll(sortItems);
                        notifyDataSetChanged();
                    } else {
                        // The sort title is never removed and is always row 0, so its options go
                        // back in directly after it, at index 1.
                        items.addAll(1, sortItems);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        private void bindCategoryTitle(final TitleHolder holder, int position) {
            final MallFilterAdapterBean item = items.get(position);
            FilterBean filterBean = item.getFilterBean();
            holder.titleTextView.setText("分类");
            holder.titleContentTextView.setText(filterBean.getVal());
            holder.filterImageView.setSelected(item.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean newState = !holder.filterImageView.isSelected() ? true : false;
                    holder.filterImageView.setSelected(newState);
                    item.setSelected(newState);
                    // Category options go directly after the category title, whose index depends
                    // on whether the sort section at row 0 is expanded.
                    if (newState) {
                        if (items.get(0).isSelected()) {
                            // With sort expanded, the category title sits at sortItems.size() + 1:
                            // for 3 sort options that is row 4, so the options start at row 5.
                            // With sort collapsed, the title is row 1 and the options start at row
                            // 2.
                            items.addAll(sortItems.size() + 2, categoryItems);
                        } else {
                            items.addAll(2, categoryItems);
                        }
                        notifyDataSetChanged();
                    } else {
                        items.removeAll(categoryItems);
                        notifyDataSetChanged();
                    }
                }
            });
            // While its section is collapsed, the category title is the last row and hides its
            // divider.
            if (position == items.size() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The row's own type drives both the layout choice and the bind method.
            return items.get(position).getType();
        }

        /**
         * Views of a section title row; filterImageView's selected state shows whether the section
         * is expanded.
         */
        class TitleHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.titleTextView)
            TextView titleTextView;
            @BindView(R.id.titleContentTextView)
            TextView titleContentTextView;
            @BindView(R.id.filterImageView)
            ImageView filterImageView;
            @BindView(R.id.dividerView)
            View dividerView;

            public TitleHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * Views of one option row; selectItemImageView's selected state marks a chosen option.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.contentNameTextView)
            TextView contentNameTextView;
            @BindView(R.id.selectItemImageView)
            ImageView selectItemImageView;
            @BindView(R.id.dividerView)
            View dividerView;

            public ItemHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Both lists must be non-empty, because the first entry of each seeds its title row and is
     * preselected. Titles start expanded and get their own new FilterBean holding the first
     * entry's key and val, so later writes to the category title leave that option untouched.
     * Example: 3 sort and 4 category filters give row 0 sort title, rows 1 to 3 sort options, row
     * 4 category title and rows 5 to 8 category options.
     */
    private ArrayList<MallFilterAdapterBean> buildItems(ArrayList<FilterBean> sortFilters, ArrayList<FilterBean> categoryFilters) {
        ArrayList<MallFilterAdapterBean> items = new ArrayList<>();
        FilterBean sortFilter = new FilterBean();
        sortFilter.setKey(sortFilters.get(0).getKey());
        sortFilter.setVal(sortFilters.get(0).getVal());
        sortBean = new MallFilterAdapterBean.Builder().setItemType(MallFilterAdapterBean.TYPE_SORT_TITLE)
                .setFilterBean(sortFilter).setSelected(true).build();
        FilterBean categoryFilter = new FilterBean();
        categoryFilter.setKey(categoryFilters.get(0).getKey());
        categoryFilter.setVal(categoryFilters.get(0).getVal());
        categoryBean = new MallFilterAdapterBean.Builder().setItemType(MallFilterAdapterBean.TYPE_CATEGORY_TITLE)
                .setFilterBean(categoryFilter).setSelected(true).build();
        for (FilterBean filterBean : sortFilters) {
            // Option rows wrap the caller's FilterBean objects directly rather than copies.
            MallFilterAdapterBean adapterBean = new MallFilterAdapterBean.Builder().setItemType(MallFilterAdapterBean.TYPE_SORT)
                    .setFilterBean(filterBean).setSelected(false).build();
            sortItems.add(adapterBean);
        }
        for (FilterBean filterBean : categoryFilters) {
            MallFilterAdapterBean adapterBean = new MallFilterAdapterBean.Builder().setItemType(MallFilterAdapterBean.TYPE_CATEGORY)
                    .setFilterBean(filterBean).setSelected(false).build();
            categoryItems.add(adapterBean);
        }
        sortItems.get(0).setSelected(true);
        categoryItems.get(0).setSelected(true);

        items.add(sortBean);
        items.addAll(sortItems);
        items.add(categoryBean);
        items.addAll(categoryItems);
        return items;
    }

    /**
     * Shows the popup centered over the anchor's window, posted to the anchor so it runs on a
     * later turn of the UI thread rather than at once.
     */
    public void showAtAnchor(final View anchor) {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });
    }
}
