/*
 * Renders a book review as a list of typed rows (header, editable text, picture, book, quote),
 * each backed by one BookReviewModel in reviews at the same position. getCount seeds an empty list
 * with a header row and one edit row. getView inflates a layout per row type on first use and
 * caches a BookReviewViewHolder in the view's tag. On each bind it stores the row position in the
 * EditText's tag, and the holder's ContentTextWatcher reads that tag on every text change to write
 * the typed text back into the model at that position. Pictures go through the imageLoader and
 * displayOptions that this class uses but does not declare.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.util.SSFLog;

import java.io.Serializable;
import java.util.ArrayList;

public class BookReviewAdapter extends AppBaseAdapter {

    /**
     * Log tag, used by notifyDataSetChanged.
     */
    private final static String TAG = BookReviewAdapter.class.getSimpleName();

    /**
     * Row models in display order; index equals list position, and every entry's type must be a
     * value from 0 to 4.
     */
    ArrayList<BookReviewModel> reviews;

    @Override
    public int getCount() {
        // Runs whenever the list is null or empty, so counting after a clear yields 2: the header
        // at position 0 and an edit row at position 1.
        if (reviews == null || reviews.size() <= 0) {
            if (reviews == null) {
                reviews = new ArrayList<>();
            }
            // an empty review starts with the header row followed by one edit row
            BookReviewModel head = new BookReviewModel();
            head.setType(0);
            reviews.add(head);

            BookReviewModel edit = new BookReviewModel();
            edit.setType(BookReviewModel.TYPE_EDIT);
            reviews.add(edit);

        }
        return reviews == null ? 0 : reviews.size();
    }

    @Override
    public Object getItem(int position) {
        return getReview(position);
    }

    public BookReviewModel getReview(int position) {
        return reviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id shifts when rows are inserted or removed before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Covers type values 0 to 4; ListView expects every getItemViewType result to be below
        // this count, so a new row type needs this raised.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type is the view type, so any convertView passed in was built for the same
        // type and its cached holder has the fields this row needs.
        return reviews.get(position).getType();
    }

    @Override
    public void notifyDataSetChanged() {
        SSFLog.d(TAG, "--notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BookReviewViewHolder holder;

        // A fresh view is inflated from the layout for the row's type, and its holder is built
        // once and kept in the view's tag.
        if (view == null) {
            int type = getItemViewType(position);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case BookReviewModel.TYPE_EDIT:
                    view = inflater.inflate(R.layout.book_review_item_edit, parent, false);
                    break;
                case BookReviewModel.TYPE_PIC:
                    view = inflater.inflate(R.layout.book_review_item_pic, parent, false);
                    break;
                case BookReviewModel.TYPE_BOOK:
                    view = inflater.inflate(R.layout.book_review_item_book, parent, false);
                    break;
                case BookReviewModel.TYPE_QUOTE:
                    view = inflater.inflate(R.layout.book_review_item_quote, parent, false);
                    break;
                case 0:
                    view = inflater.inflate(R.layout.book_review_head, parent, false);
                    break;
                default:
                    break;
            }
            holder = new BookReviewViewHolder(view, type);
            view.setTag(holder);
        } else {
            holder = (BookReviewViewHolder) view.getTag();
        }

        BookReviewModel review = getReview(position);
        switch (getItemViewType(position)) {
            case BookReviewModel.TYPE_EDIT:
                holder.contentEdit.requestFocus();
                // Set before setText because setText fires the watcher, which uses this tag to
                // find the model; otherwise a recycled view would write this row's text into the
                // row it showed before.
                holder.contentEdit.setTag(R.id.key_to_position, position);
                // A null content shows as empty text, and the watcher then stores the resulting
                // empty string back into the model.
                holder.contentEdit.setText(review.getContent());
                break;
            case BookReviewModel.TYPE_QUOTE:
                // Edit and quote rows carry a ContentTextWatcher, so this tag is what lets their typed
                // text reach the model.
                holder.contentEdit.setTag(R.id.key_to_position, position);
                holder.contentEdit.setText(review.getContent());
                break;
            case BookReviewModel.TYPE_PIC:
                String pic = review.getImage();
                // The image value is passed to imageLoader with displayOptions for display in
                // picView.
                imageLoader.displayImage(pic, holder.picView, displayOptions);
                break;
            default:
                break;
        }
        return view;
    }

    class BookReviewViewHolder {
        ImageView picView;
        EditText contentEdit;

        /**
         * Only edit and quote rows get contentEdit and only picture rows get picView; header and
         * book rows leave both null.
         */
        public BookReviewViewHolder(View view, int type) {
            switch (type) {
                case BookReviewModel.TYPE_EDIT:
                    contentEdit = (EditText) view.findViewById(R.id.etContent);
                    // One watcher per holder, added once, so it stays across recycling; it reads
                    // the current position from the tag instead of holding a fixed one.
                    contentEdit.addTextChangedListener(new ContentTextWatcher(contentEdit));
                    break;
                case BookReviewModel.TYPE_PIC:
                    picView = (ImageView) view.findViewById(R.id.ivPic);
                    break;

                case BookReviewModel.TYPE_BOOK:
                    break;
                case BookReviewModel.TYPE_QUOTE:
                    contentEdit = (EditText) view.findViewById(R.id.etContent);
                    ContentTextWatcher textWatcher = new ContentTextWatcher(contentEdit);
                    contentEdit.addTextChangedListener(textWatcher);
                    break;
            }
        }

        /**
         * Copies an EditText's text into the model of the row that view currently shows.
         */
        private class ContentTextWatcher implements TextWatcher {

            View itemView;
            private int position;

            public ContentTextWatcher(View itemView) {
                this.itemView = itemView;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without an Integer tag the change is ignored, so text set before the first bind
                // is not stored anywhere.
                Object obj = itemView.getTag(R.id.key_to_position);
                if (obj instanceof Integer) {
                    position = (int) obj;
                    BookReviewModel review = getReview(position);
                    // Only quote and edit rows store text; changes on other row types are dropped.
                    switch (review.getType()) {
                        case BookReviewModel.TYPE_QUOTE:
                            if (s != null) {
                                review.setContent(s.toString());
                            }
                            break;
                        case BookReviewModel.TYPE_EDIT:
                            if (s != null) {
                                review.setContent(s.toString());
                            }
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }
    }


    /**
     * One row of a review: type selects the layout, and image, content and the book are used
     * depending on that type.
     */
    public class BookReviewModel implements Serializable {

        /**
         * Header rows use type 0, which has no constant here.
         */
        public static final int TYPE_EDIT = 1;
        public static final int TYPE_PIC = 2;
        public static final int TYPE_BOOK = 3;
        public static final int TYPE_QUOTE = 4;

        /**
         * 0:HEAD, 1:EDIT, 2:PIC, 3:BOOK, 4:QUOTE
         */
        private int type;
        private String image;

        /**
         * Set and read through its accessors; getView does not use it.
         */
        private BookModel BookModel;

        private String content;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public BookModel getBookModel() {
            return BookModel;
        }

        public void setBookModel(BookModel bookModel) {
            BookModel = bookModel;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String toString() {
            // Debug text listing all four fields.
            return "BookReviewModel{" +
                    "type=" + type +
                    ", image='" + image + '\'' +
                    ", BookModel=" + BookModel +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

}
