/*
 * Shows a list of orders in a RecyclerView with one row per OrderBean. Each row gets one inflated
 * section per sub-order, and each section holds a horizontal RecyclerView of book covers served by
 * OrderListBookImgAdapter. While binding a row, the adapter walks the sub-orders and joins every
 * book bid into a comma string, which it stores back on the OrderBean. It also picks the labels,
 * colours and button state from the order's status code. Clicks go to the OrderClickListener, a
 * contact screen, a tracking web page, a pay screen, or a cart screen that reads the stored bids.
 */
package com.quarivio.client.shaishufang.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.CommonWebViewActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.mall.ContactUsActivity;
import com.quarivio.client.shaishufang.mall.MallCartActivity;
import com.quarivio.client.shaishufang.mall.OrderListActivity;
import com.quarivio.client.shaishufang.mall.PayActivity;
import com.quarivio.client.shaishufang.mall.entity.OrderBean;
import com.quarivio.client.shaishufang.util.CommonUtils;
import com.quarivio.client.shaishufang.util.TimeUtil;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter {

    /**
     * Used for inflating, for resources and for startActivity. The pay path casts it to
     * OrderListActivity, so the adapter must be built with that activity.
     */
    private Context context;
    private OrderClickListener orderClickListener;
    /**
     * Scratch value overwritten on every bind. The lasting copy is the one stored on each
     * OrderBean.
     */
    private String bids;
    /**
     * 1000*60*60 = 3,600,000 ms, and multiplying by 23L gives 82,800,000 ms, which is 23 hours, as
     * a long.
     */
    private long payWindowMillis = 1000 * 60 * 60 * 23L;//订单支付窗口期
    /**
     * Rewritten on each repay click from the clicked order's create time, and shared by all rows.
     */
    private long createTimeMillis;
    private List<OrderBean> orders;
    /**
     * A new manager is made for every sub-order section, and the field keeps only the most recent
     * one.
     */
    private LinearLayoutManager layoutManager;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createOrderHolder is the only factory and it returns
        // FinishOrderHolder.
        bindOrderHolder((FinishOrderHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType arrives in createOrderHolder's parameter named position and is not used there.
        return createOrderHolder(parent, viewType);
    }

    public OrderListAdapter(Context context){
        this.context=context;
    }
    public void setOrderClickListener(OrderClickListener orderClickListener){
        this.orderClickListener=orderClickListener;
    }
    /**
     * Only stores the reference. The rows on screen change only when the caller notifies the
     * adapter.
     */
    public void setOrders(List<OrderBean> orders) {
        this.orders=orders;
    }
    public FinishOrderHolder createOrderHolder(ViewGroup viewGroup, int position) {
        // Passing the parent with attachToRoot false lets the row take the parent's layout params
        // without being added to it here.
        View view=LayoutInflater.from(context).inflate(R.layout.item_order_list,viewGroup,false);
        return new FinishOrderHolder(view);
    }

    public void bindOrderHolder(FinishOrderHolder holder, int position){
        if (holder!=null){
            // The row's section container is tagged with the bind-time position.
            holder.itemOrderLinearLayout.setTag(position);
            bindOrderDetails(holder,position);
        }
    }

    /**
     * Fills one row. It rebuilds every sub-order section, collects bids, sets the footer and
     * button state for the order's status, and attaches click handlers that capture this order.
     */
    private void bindOrderDetails(final FinishOrderHolder holder, int position){
        StringBuilder stringBuilder=new StringBuilder();
         final OrderBean order=orders.get(position);
        holder.orderTimeTextView.setText(TimeUtil.getOrderListTime(order.getCreateTime()));
        // Holders are recycled, so the sections from the previously bound order must be removed
        // before new ones are added.
        holder.itemOrderLinearLayout.removeAllViews();
        for (int k=0;k<order.getOrders().size();k++){
            for (int i=0;i<order.getOrders().get(k).getBooks().size();i++){
                // Only the very first bid is appended with no comma. With two sub-orders,
                // [1,2] and [3], the result is "1,2,3".
                if (stringBuilder.length()==0){
                    stringBuilder.append(order.getOrders().get(k).getBooks().get(i).getBid());
                }else {
                    stringBuilder.append("," + order.getOrders().get(k).getBooks().get(i).getBid());
                }
            }
            // Each section is freshly inflated with no parent and is added to the row at the end
            // of this loop pass.
            View view=View.inflate(context,R.layout.item_order_list_addview,null);
            final ItemOrderHolder itemOrderHolder=new ItemOrderHolder(view);
            itemOrderHolder.orderNumberTextView.setText("订单号："+order.getOrders().get(k).getOrderNumber());
            layoutManager=new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            itemOrderHolder.bookCoverRecyclerView.setLayoutManager(layoutManager);
            // The cover adapter gets the bind-time adapter position, so cover clicks report that
            // captured value, not the row's current position.
            itemOrderHolder.bookCoverRecyclerView.setAdapter(new OrderListBookImgAdapter(context,order.getOrders().get(k).getBooks(),orderClickListener,order,holder.getAdapterPosition()));

            // A final copy of k lets the logistics click handler read this sub-order later.
            final int index = k;
            // Status 7 labels each section by its sub-order type. getType() must be non-null here,
            // and a type outside the three checked leaves the layout's default label text.
            if (order.getStatus()==7){
                if (order.getOrders().get(k).getType().equals("amazon")){
                    Drawable drawable=context.getResources().getDrawable(R.mipmap.amazon_icon);
                    // setCompoundDrawables draws a drawable at its own bounds, so the bounds are
                    // set first from its minimum size.
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    itemOrderHolder.orderNameTextView.setCompoundDrawables(drawable,null,null,null);
                    itemOrderHolder.orderNameTextView.setText(" 亚马逊包裹");
                }
                if (order.getOrders().get(k).getType().equals("jd")){
                    Drawable drawable=context.getResources().getDrawable(R.mipmap.icon_jd);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    itemOrderHolder.orderNameTextView.setCompoundDrawables(drawable,null,null,null);
                    itemOrderHolder.orderNameTextView.setText(" 京东包裹");
                }
                if (order.getOrders().get(k).getType().equals("dd")){
                    Drawable drawable=context.getResources().getDrawable(R.mipmap.icon_dangdang);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    itemOrderHolder.orderNameTextView.setCompoundDrawables(drawable,null,null,null);
                    itemOrderHolder.orderNameTextView.setText(" 当当包裹");
                }
                itemOrderHolder.orderNameTextView.setTextColor(context.getResources().getColor(R.color.textTitle));
                itemOrderHolder.orderNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                itemOrderHolder.itemOrderMsgTextView.setVisibility(View.GONE);
                itemOrderHolder.seeLogisticsTextView.setVisibility(View.GONE);
            }else if (order.getStatus()==0){
                itemOrderHolder.orderNameTextView.setText("订单等待支付");
                itemOrderHolder.orderNameTextView.setTextColor(context.getResources().getColor(R.color.textTitle));
                itemOrderHolder.orderNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                itemOrderHolder.itemOrderMsgTextView.setVisibility(View.GONE);
                itemOrderHolder.seeLogisticsTextView.setVisibility(View.GONE);
            }else if (order.getStatus()==1||order.getStatus()==4){
                itemOrderHolder.orderNameTextView.setText("订单正在确认");
                itemOrderHolder.orderNameTextView.setTextColor(context.getResources().getColor(R.color.textTitle));
                itemOrderHolder.orderNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                itemOrderHolder.itemOrderMsgTextView.setVisibility(View.VISIBLE);
                itemOrderHolder.itemOrderMsgTextView.setText(R.string.order_ongo);
                itemOrderHolder.seeLogisticsTextView.setVisibility(View.GONE);
            }else if (order.getStatus()==6){
                itemOrderHolder.orderNameTextView.setText("订单已退款");
                itemOrderHolder.orderNameTextView.setTextColor(context.getResources().getColor(R.color.textTitle));
                itemOrderHolder.orderNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                itemOrderHolder.itemOrderMsgTextView.setVisibility(View.VISIBLE);
                itemOrderHolder.itemOrderMsgTextView.setText(R.string.order_refund);
                itemOrderHolder.seeLogisticsTextView.setVisibility(View.GONE);
            }else {
                itemOrderHolder.orderNameTextView.setText("订单异常，我们会在一个工作日内将购书款返回原账户。");
                itemOrderHolder.orderNameTextView.setTextColor(context.getResources().getColor(R.color.brightRed));
                itemOrderHolder.orderNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                itemOrderHolder.itemOrderMsgTextView.setVisibility(View.GONE);
                itemOrderHolder.seeLogisticsTextView.setVisibility(View.GONE);
            }

            // The tracking URL is built at click time from the waybill number of the sub-order at
            // index.
            itemOrderHolder.seeLogisticsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("Url","https://m.kuaidi100.com/index_all.html?postid="+order.getOrders().get(index).getWaybill_number());
                    context.startActivity(intent);
                }
            });
            // Sections are appended in sub-order order, below those already added for this row.
            holder.itemOrderLinearLayout.addView(view);
        }
        bids=stringBuilder.toString();
       // Saved on the OrderBean so the repay handler can send the bids to the cart screen later.
       orders.get(position).setBids(bids);
        holder.orderCountTextView.setText("共"+order.getcount()+"本书，总计：");
        // The total price is formatted without a currency symbol by CommonUtils.
        holder.orderPriceTextView.setText(CommonUtils.getYuanFormatNoSymbol(order.getTotalPrice()));
        //给订单里的按钮设置显示和不显示，并且设置显示的style和text
        switch (order.getStatus()){
            // Every branch sets the contact colour and enabled state and the repay visibility, so
            // a recycled holder never keeps the previous order's buttons. Status 0 disables
            // contact and shows a pay button.
            case 0:
                holder.contactUsTextView.setTextColor(context.getResources().getColor(R.color.textDesc));
                holder.contactUsTextView.setEnabled(false);
                holder.repayTextView.setVisibility(View.VISIBLE);
                holder.repayTextView.setBackground(context.getResources().getDrawable(R.drawable.bg_mall_order_pay));
                holder.repayTextView.setTextColor(context.getResources().getColor(R.color.white));
                holder.repayTextView.setText("立即支付");
                break;
            // Statuses 1, 4 and 7 enable contact and hide the repay button.
            case 1:
            case 4:
            case 7:
                holder.contactUsTextView.setTextColor(context.getResources().getColor(R.color.text_color_primary_dark));
                holder.contactUsTextView.setEnabled(true);
                holder.repayTextView.setVisibility(View.GONE);
                break;
            // Any other status, including 6, shows the button as a rebuy action that leads to the
            // cart.
            default:
                holder.contactUsTextView.setTextColor(context.getResources().getColor(R.color.text_color_primary_dark));
                holder.contactUsTextView.setEnabled(true);
                holder.repayTextView.setVisibility(View.VISIBLE);
                holder.repayTextView.setBackground(context.getResources().getDrawable(R.drawable.bg_mall_order_list));
                holder.repayTextView.setTextColor(context.getResources().getColor(R.color.text_color_primary_dark));
                holder.repayTextView.setText("重新购买");
                break;
        }
        //点击整个item，回调订单点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a row click does nothing. The position is read at click
                // time, not at bind time.
                if (orderClickListener!=null){
                    orderClickListener.onOrderClick(holder.getAdapterPosition(),order);
                }
            }
        });
        //点击联系客服部分
        holder.contactUsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               context.startActivity(new Intent(context,ContactUsActivity.class));
            }
        });
        // The section container reports the same callback as the whole row.
        holder.itemOrderLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderClickListener!=null){
                    orderClickListener.onOrderClick(holder.getAdapterPosition(),order);
                }
            }
        });
        //点击按钮部分，分情况讨论
        holder.repayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parsed again on each click, so the window is checked against the current clock.
                createTimeMillis=TimeUtil.dateToStamp(order.getCreateTime());
                //订单状态为0,并且在23h支付窗口期内，支付订单
                if (order.getStatus()==0 && System.currentTimeMillis()-createTimeMillis<payWindowMillis){
                    Intent intent = new Intent(context, PayActivity.class);
                    // Payment uses only the first sub-order's number.
                    intent.putExtra("OrderNumber",order.getOrders().get(0).getOrderNumber());
                    // The transition call after this casts context to OrderListActivity.
                    context.startActivity(intent);
                    ((OrderListActivity)context).overridePendingTransition(R.anim.alpha_show,0);
                }else {
                    Intent intent = new Intent(context, MallCartActivity.class);
                    // Reads the bids stored on this order during bind, looked up by its current
                    // adapter position.
                    intent.putExtra("bids",orders.get(holder.getAdapterPosition()).getBids());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows until setOrders supplies one.
        return orders == null ? 0 : orders.size();
    }

    /**
     * Row holder whose annotated fields are filled by ButterKnife.bind through its generated
     * binding class.
     */
    class FinishOrderHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.orderTimeTextView)
        TextView orderTimeTextView;
        @BindView(R.id.orderCountTextView)
        TextView orderCountTextView;
        @BindView(R.id.orderPriceTextView)
        TextView orderPriceTextView;
        @BindView(R.id.itemOrderLinearLayout)
        LinearLayout itemOrderLinearLayout;
        @BindView(R.id.contactUsTextView)
        TextView contactUsTextView;
        @BindView(R.id.repayTextView)
        TextView repayTextView;
        public FinishOrderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }
    }
    /**
     * Not a RecyclerView holder. It only groups the views of one sub-order section, and a new one
     * is made for each section on every bind.
     */
    class ItemOrderHolder {
        @BindView(R.id.itemOrderNumberTextView)
        TextView orderNumberTextView;

        @BindView(R.id.itemOrderBookCoverRecyclerView)
        RecyclerView bookCoverRecyclerView;

        @BindView(R.id.itemOrderNameTextView)
        TextView orderNameTextView;

        @BindView(R.id.itemmOrderSeeLogisticsTextView)
        TextView seeLogisticsTextView;

        @BindView(R.id.itemOrderMsgTextView)
        TextView itemOrderMsgTextView;
        public ItemOrderHolder(View itemView) {
            ButterKnife.bind(this, itemView);
        }
    }
    /**
     * Receives the row position and the order for row, section and cover clicks.
     */
    public interface OrderClickListener {
        void onOrderClick(int position,OrderBean order);
    }
}
