package com.quarivio.client.shaishufang.popwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.BookDetailActivity;
import com.quarivio.client.shaishufang.corebusiness.entity.SimilarBookResult;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

/**
 * A full-screen dialog for picking one of several similar books. It shows a single card for one
 * book and a radio list for more than one.
 */
public class ChooseBookPopupWindow extends PopupWindow {

    @BindView(R.id.bookCoverImageView)
    ImageView bookCoverImageView;
    @BindView(R.id.bookNameTextView)
    TextView bookNameTextView;
    @BindView(R.id.authorTextView)
    TextView authorTextView;
    @BindView(R.id.singleBookLayout)
    RelativeLayout singleBookLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.cancelTextView)
    TextView cancelTextView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;

    private Context context;
    private OnBookSelectListener listener;//监听回调

    public ChooseBookPopupWindow(Context context) {
        super(context);
        this.context = context;
        //加载自定义的视图
        final View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_choose_book, null);

        ButterKnife.bind(this, view);
        //设置view
        setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimationFade);
        //刷新状态
        this.update();
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x66000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    public void setOnBookSelectListener(OnBookSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A null list returns without showing anything. An empty list still shows the window, with
     * neither layout filled in.
     */
    public void showBooks(final View anchor, final ArrayList<SimilarBookResult.BooksBean> books) {
        if (books == null) {
            return;
        }
        // In the single-book branch no adapter is set, so confirm reports that one book directly.
        if (books.size() == 1) {
            singleBookLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            final SimilarBookResult.BooksBean book = books.get(0);
            //加载书籍封面
            Glide.with(context).load(book.getImg()).error(R.mipmap.book_default_cover).fallback(R.mipmap.book_default_cover).into(bookCoverImageView);
            bookNameTextView.setText(book.getName());
            authorTextView.setText(book.getAuthor());
        } else if (books.size() > 1) {
            singleBookLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
            recyclerView.setAdapter(new ChooseBookAdapter(context, books));

            // Lists shorter than 4 are sized to fit at 90dp per row. For example, 3 books at a
            // density of 2.0 give 3*90*2 = 540px. With 4 or more, the layout's own height applies
            // and the list scrolls.
            if (books.size() < 4) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                lp.height = (int) (books.size() * 90 * DisplayUtil.getDensity(context));
                recyclerView.setLayoutParams(lp);
            }

        }

        // The listeners are set again on each showBooks, so the latest books list is the one
        // captured.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(ChooseBookPopupWindow.this);
                } else {
                    dismiss();
                }
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChooseBookAdapter adapter = (ChooseBookAdapter) recyclerView.getAdapter();
                // If the selected index is out of range, the window stays open and nothing is
                // reported.
                if (listener != null && books.size() == 1) {
                    listener.onSelect(ChooseBookPopupWindow.this, books.get(0).getSid());
                } else if (listener != null && adapter != null) {
                    int selectedPosition = adapter.getSelectedPosition();
                    if (selectedPosition > -1 && selectedPosition < books.size()) {
                        listener.onSelect(ChooseBookPopupWindow.this, books.get(selectedPosition).getSid());
                    }
                } else {
                    dismiss();
                }
            }
        });

        anchor.post(new Runnable() {
            @Override
            public void run() {
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });

    }


    /**
     * This adapter keeps one selected position, starting at the first book, and redraws all rows
     * when it changes. That way only one radio button looks checked.
     */
    class ChooseBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private ArrayList<SimilarBookResult.BooksBean> books;

        private int selectedPosition = 0;

        public ChooseBookAdapter(Context context, ArrayList<SimilarBookResult.BooksBean> books) {
            this.context = context;
            this.books = books;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((MyViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        public MyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_book_create, parent, false);
            return new MyViewHolder(view);
        }

        public void bindItemView(final MyViewHolder holder, final int position) {
            // Skipping the bind once the activity is destroyed keeps image loads off a dead
            // context. isDestroyed needs API 17. The cast assumes context is an Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
                return;
            }
            if (position == selectedPosition) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            // The last row hides its divider so the list has no trailing line.
            if (position == books.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            final SimilarBookResult.BooksBean book = books.get(position);

            //加载书籍封面
            Glide.with(context).load(book.getImg()).error(R.mipmap.book_default_cover).fallback(R.mipmap.book_default_cover).into(holder.bookCoverImageView);
            holder.bookNameTextView.setText(book.getName());
            holder.authorTextView.setText(book.getAuthor());
            // The listener is replaced before reuse. The isChecked guard stops the
            // setChecked(false) calls on other rows from changing the selection.
            holder.radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectedPosition != holder.getAdapterPosition() && isChecked) {
                        // getAdapterPosition is read at click time, because the bound position can
                        // go stale after a change to the data set.
                        selectedPosition = holder.getAdapterPosition();
                        notifyDataSetChanged();
                    }
                }
            });

            // Tapping a row outside the radio button opens that book's detail page and does not
            // change the selection.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("bid", book.getBid());
                    context.startActivity(intent);
                }
            });

        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.bookCoverImageView)
            ImageView bookCoverImageView;
            @BindView(R.id.bookNameTextView)
            TextView bookNameTextView;
            @BindView(R.id.authorTextView)
            TextView authorTextView;
            @BindView(R.id.radioButton)
            RadioButton radioButton;
            @BindView(R.id.divider)
            View divider;

            public MyViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

    }


    /**
     * 选书监听
     */
    public interface OnBookSelectListener {
        void onSelect(ChooseBookPopupWindow popupWindow, String selectedBookSid);

        void onCancel(ChooseBookPopupWindow popupWindow);
    }


}
