/*
 * Renders scanned books as rows whose look depends on each item's status code and on whether a
 * cover image exists, and slides the newest row in from the right. onBindViewHolder passes each
 * row to bindScannedBook. bindScannedBook first resets visibility, then applies the status, then
 * the cover or a text fallback, and finally the entry animation. A single TranslateAnimation
 * instance is shared by all rows.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.ScannedBook;

import java.util.ArrayList;

public class ScannedBookAdapter extends RecyclerView.Adapter<ScannedBookAdapter.ScannedBookViewHolder> {

    private Context context;
    private ArrayList<ScannedBook> books;
    /**
     * Moves a view from 70 pixels right of its place back to its place. It is created once and
     * reused, and its duration is set each time before it starts.
     */
    private TranslateAnimation enterAnimation;

    public ScannedBookAdapter(Context context, ArrayList<ScannedBook> books) {
        this.context = context;
        this.books = books;
        enterAnimation =
                new TranslateAnimation(70f, 0f, 0f, 0f);
    }

    @Override public int getItemCount() {
        return books.size();
    }

    public void bindScannedBook(final ScannedBookViewHolder holder, int position) {
        ScannedBook scannedBook = books.get(position);
        int status = scannedBook.getStatus();
        //默认状态
        holder.itemView.setVisibility(View.VISIBLE);
        holder.reScanBackground.setVisibility(View.INVISIBLE);

        // Status 0 shows an empty label with a hint, 1 hides the label, and 2 shows the
        // repeated-scan text and background. Any other value, such as -1, leaves the label as the
        // recycled holder had it.
        switch (status) {
            case 0:
                //异常
                holder.statusText.setVisibility(View.VISIBLE);
                // Clearing the text is what lets the hint appear, since a TextView shows its hint
                // only while its text is empty.
                holder.statusText.setText("");
                holder.statusText.setHint("未识别");
                break;
            case 1:
                holder.statusText.setVisibility(View.INVISIBLE);
                //正常
                break;
            case 2:
                //重新扫描
                holder.reScanBackground.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("重复扫描");
                break;
        }
        //显示图片
        String img = scannedBook.getImg(); //图片
        String name = scannedBook.getName(); //书名
        String isbn = scannedBook.getIsbn(); //isbn
        // With no image, or with the fixed placeholder image address, the default cover is set
        // directly and a text is drawn over it. That text is the name, or the ISBN when the name
        // is null or empty; for example, a book with name "" shows its ISBN.
        if (TextUtils.isEmpty(img) || "https://bookshelf.example/assets/books/none.png".equals(img)) {
            holder.coverImage.setImageResource(R.mipmap.book_default_cover);
            holder.coverNameText.setVisibility(View.VISIBLE);
            if (name == null || "".equals(name)) {
                holder.coverNameText.setText(isbn);
            }
            else {
                holder.coverNameText.setText(name);
            }
        }
        else {
            // The name overlay is hidden so a recycled row that last showed a name does not keep
            // it over the loaded cover.
            holder.coverNameText.setVisibility(View.INVISIBLE);
            holder.coverImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(img).into(holder.coverImage);
        }
        // Only the last position animates, so a newly appended scan slides in. Items with status
        // -1 never animate, even when last.
        if (status != -1 && (position == books.size() - 1)) {
            enterAnimation.setDuration(300);
            holder.itemLayout.startAnimation(enterAnimation);
        }
    }

    @Override
    public void onBindViewHolder(ScannedBookViewHolder holder, int position) {
        bindScannedBook(holder, position);
    }

    @Override
    public ScannedBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ScannedBookViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.bookimages_item, parent, false);
        return new ScannedBookViewHolder(itemView);
    }


    /**
     * Finds the cover, status label, row layout, repeated-scan background and name overlay once
     * per inflated row.
     */
    public class ScannedBookViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private TextView statusText;
        private RelativeLayout itemLayout;
        private View reScanBackground;
        private TextView coverNameText; //书本名称

        public ScannedBookViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.ivImageItem);
            statusText = (TextView) view.findViewById(R.id.tvTitle);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rlItem);
            reScanBackground = view.findViewById(R.id.reScanBg);
            coverNameText = (TextView) view.findViewById(R.id.tvCoverName);
        }
    }
}
