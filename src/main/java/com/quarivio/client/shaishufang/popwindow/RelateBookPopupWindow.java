/*
 * Centered full-screen popup that previews one book and asks the user to confirm or cancel; the
 * cover is loaded by Glide, with the name and author shown as text. The constructor inflates the
 * layout and lets ButterKnife fill the annotated view fields through the generated binding class.
 * showBook then fills those views, wires both buttons and shows the window once the anchor's queue
 * runs. Each button hands the window to the registered OnBookActionListener, which then owns
 * dismissing it; without a listener, the window dismisses itself.
 */
package com.quarivio.client.shaishufang.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class RelateBookPopupWindow extends PopupWindow {

    /**
     * Kept for Glide, so each cover request is tied to this context's lifecycle.
     */
    private Context context;

    @BindView(R.id.bookCoverImageView)
    ImageView bookCoverImageView;
    @BindView(R.id.bookNameOnCoverTextView)
    TextView bookNameOnCoverTextView;
    @BindView(R.id.bookNameTextView)
    TextView bookNameTextView;
    @BindView(R.id.bookAuthorTextView)
    TextView bookAuthorTextView;
    @BindView(R.id.cancelTextView)
    TextView cancelTextView;
    @BindView(R.id.confirmTextView)
    TextView confirmTextView;

    /**
     * Read when a button is tapped rather than when showBook runs, so it may be set or replaced
     * after showBook; when it is null, both buttons only dismiss.
     */
    private OnBookActionListener listener;

    public RelateBookPopupWindow(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.pop_ocr_book, null);
        // Binding must happen before showBook, which dereferences every bound field.
        ButterKnife.bind(this, contentView);
        setContentView(contentView);
        // 设置PopupWindow的宽度
        setWidth(MATCH_PARENT);
        // 设置PopupWindow的高度
        setHeight(MATCH_PARENT);
        // 设置PopupWindow可获得焦点
        setFocusable(true);
        setOutsideTouchable(true);
        //设置PopupWindow的动画效果
        setAnimationStyle(R.style.AnimationFade);
        update();
        //设置PopupWindow的背景
        setBackgroundDrawable(new ColorDrawable(0x66000000));
    }

    public void setListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    public void showBook(final View anchor, BookModel book) {
        Glide.with(context)
                .load(book.getImg())
                .into(bookCoverImageView);
        // The name overlay on the cover is hidden on every call; the name appears in
        // bookNameTextView instead.
        bookNameOnCoverTextView.setVisibility(View.GONE);
        bookNameTextView.setText(book.getName());
        bookAuthorTextView.setText(book.getAuthor());
        // Click listeners are replaced on each showBook call, so only the handlers for the latest
        // book stay attached.
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onConfirm(RelateBookPopupWindow.this);
                else dismiss();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCancel(RelateBookPopupWindow.this);
                else dismiss();
            }
        });
        // View.post queues the runnable until the anchor is attached, so the anchor has a window
        // token when showAtLocation runs.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // 显示PopupWindow
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Each callback receives the window itself so the handler can dismiss it after acting, because
     * the window does not dismiss itself while a listener is set.
     */
    public interface OnBookActionListener {
        void onConfirm(PopupWindow popupWindow);

        void onCancel(PopupWindow popupWindow);
    }

}
