/*
 * Lists the result of a scan session: one row per scanned book with its cover, name and status,
 * then an optional tag-editing row and an optional footer row. getItemCount and getItemViewType
 * derive the row order from books.size(), whether tagModels is set, and the hasFooter flag.
 * onCreateViewHolder inflates the layout for each view type, and onBindViewHolder fills the book
 * and tag rows. Removing a tag is reported to the OnTagRemoveListener first and then removed from
 * the tag view.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.entity.NewScanResult;
import com.quarivio.client.shaishufang.model.TagModel;
import com.quarivio.client.shaishufang.view.TagsGroupView;

import java.util.ArrayList;

public class ScanResultActivityAdapter extends RecyclerView.Adapter {
    /**
     * Any position that is neither a book nor the tag row gets unrecognisedViewType, which
     * onCreateViewHolder also uses as its fallback layout.
     */
    private final int bookViewType = 1;
    private final int unrecognisedViewType = 2;
    private final int tagViewType = 4;
    private Context context;
    private ArrayList<NewScanResult.BooksBean> books;
    /**
     * Adds one trailing row drawn with the unrecognised layout; no notify call is made here, so a
     * change shows at the adapter's next refresh.
     */
    private boolean hasFooter = false;
    /**
     * A non-null list adds the tag row directly after the books, even when the list is empty.
     */
    private ArrayList<TagModel> tagModels;

    private OnTagRemoveListener removeListener;

    public interface OnTagRemoveListener {
        void onTagRemoved(TagModel model);
    }

    public ScanResultActivityAdapter(Context context, ArrayList<NewScanResult.BooksBean> books) {
        this.context = context;
        this.books = books;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public void setTagModels(ArrayList<TagModel> tagModels) {
        this.tagModels = tagModels;
    }

    public void setRemoveListener(OnTagRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (viewType == bookViewType) {
            View view = layoutInflater.inflate(R.layout.item_scan_result, parent, false);
            return new BookHolder(view);
        } else if (viewType == tagViewType) {
            View view = layoutInflater.inflate(R.layout.item_scan_result_tags, parent, false);
            return new TagHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.item_scan_result_unrecognise, parent, false);
            return new UnrecognisedHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == bookViewType) {
            final BookHolder bookHolder = (BookHolder) holder;
            // Book rows occupy positions 0 to books.size()-1, so position indexes books directly.
            NewScanResult.BooksBean bookBean = books.get(position);

            String img = bookBean.getImg();
            Glide.with(context).load(img)
                    .error(R.mipmap.book_default_cover)
                    .placeholder(R.mipmap.book_default_cover)
                    .into(bookHolder.bookCoverImageView);

            bookHolder.bookNameTextView.setText(bookBean.getName());

            // The status string is mapped to a number first; any value other than "0", "1" or "2"
            // leaves num at -1, so no status case below runs.
            String str = bookBean.getStatus();
            int num = -1;
            switch (str) {
            	case "0":
                    num = 0;
                    break;
                case "1":
                    num = 1;
                    break;
                case "2":
                    num = 2;
                    break;
            }
            switch (num) {
                case 0:
                    // Status "0" overwrites the name set above with the ISBN.
                    bookHolder.bookNameTextView.setText(bookBean.getIsbn());
                    bookHolder.bookStatusTextView.setText("未识别");
                    bookHolder.bookStatusTextView.setTextColor(bookHolder.unrecognisedColor);
                    break;
                case 1:
                    bookHolder.bookStatusTextView.setText("已入库");
                    bookHolder.bookStatusTextView.setTextColor(bookHolder.inLibraryColor);
                    break;
                case 2:
                    bookHolder.bookStatusTextView.setText("重复扫入");
                    bookHolder.bookStatusTextView.setTextColor(bookHolder.duplicateColor);
                    break;
            }
        } else if (viewType == tagViewType) {
            final TagHolder tagHolder = (TagHolder) holder;
            // The view gets the adapter's own tagModels list, which the removal handlers below
            // also search.
            tagHolder.tagGroupView.setTagList(tagModels);
            tagHolder.tagGroupView.setVisibility(View.VISIBLE);
            // The row is invalidated again 500 ms after binding, so it is redrawn after the tag
            // view has had its list set.
            tagHolder.itemView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tagHolder.itemView.invalidate();
                }
            }, 500);

            tagHolder.tagGroupView.setOnRemoveClickListener(new TagsGroupView.OnRemoveClickListener() {
                @Override
                public void onRemoveClick(TagModel tagModel) {
                    // Nothing is removed unless a listener is set and tagModels exists; the
                    // listener is told first, then the tag view drops the tag.
                    if (removeListener != null&&tagModels!=null) {
                        removeListener.onTagRemoved(tagModel);
                        tagHolder.tagGroupView.removeTag(tagModel);
                    }
                }
            });
            tagHolder.tagGroupView.setOnWordClickListener(new TagsGroupView.OnWordClickListener() {
                @Override
                public void onWordClicked(View view) {
                    // Takes the first tag whose name equals the clicked word's text; the clicked
                    // view is cast to TextView to read that text.
                    TagModel tag = null;
                    for (TagModel tagModel : tagModels) {
                        if (tagModel.getName().equals(((TextView) view).getText().toString())) {
                            tag = tagModel;
                            break;
                        }
                    }
                    if (removeListener != null&&tagModels!=null) {
                        removeListener.onTagRemoved(tag);
                        tagHolder.tagGroupView.removeTag(tag);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 books with tags set and the footer on give 5 rows: 0 to 2 are books, 3 is
        // the tag row, and 4 is the footer.
        int count = books.size();
        if (hasFooter) count++;
        if (tagModels != null) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // When tagModels is null, position books.size() is the footer instead of the tag row.
        if (position < books.size()) {
            return bookViewType;
        } else if (position == books.size() && tagModels != null) {
            return tagViewType;
        } else {
            return unrecognisedViewType;
        }
    }

    class UnrecognisedHolder extends RecyclerView.ViewHolder {

        public UnrecognisedHolder(View itemView) {
            super(itemView);
        }
    }

    class BookHolder extends RecyclerView.ViewHolder {
        /**
         * Status text colors, parsed once per holder.
         */
        int inLibraryColor = Color.parseColor("#12af74");
        int duplicateColor = Color.parseColor("#f64744");
        int unrecognisedColor = Color.parseColor("#909090");
        @BindView(R.id.bookCoverImageView)
        ImageView bookCoverImageView;
        @BindView(R.id.bookNameTextView)
        TextView bookNameTextView;
        @BindView(R.id.bookStatusTextView)
        TextView bookStatusTextView;


        public BookHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields through
            // ScanResultActivityAdapter$BookHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }

    }

    class TagHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tagGroupView)
        TagsGroupView tagGroupView;

        public TagHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
