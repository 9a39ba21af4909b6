/*
 * Gets its excerpt and book from the arguments set by newInstance, so they survive recreation, and
 * leaves the reading to OcrTimeLineDetailPresenter. The presenter registers itself through
 * setPresenter. On every onResume the fragment calls start, which reads the arguments back and
 * calls showExcerpt. showExcerpt needs onCreateView to have bound the three text views first.
 */
package com.quarivio.client.shaishufang.ssfocr.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.OcrResultModel;

/** Shows one kept excerpt: its book, its text and the user's note on it. */
public class OcrTimeLineDetailFragment extends Fragment {

    /** Implemented by the screen that hosts this fragment. */
    public interface Callback {
    }

    private OcrTimeLineDetailPresenter presenter;
    private TextView bookNameTextView;
    private TextView contentTextView;
    private TextView quoteTextView;

    /**
     * Both values are stored as Serializable, and either may be null. When the book is null the
     * presenter falls back to the book inside the OCR result, and anything still missing becomes
     * empty text.
     */
    public static OcrTimeLineDetailFragment newInstance(OcrResultModel ocrResult, BookModel book) {
        OcrTimeLineDetailFragment fragment = new OcrTimeLineDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("ocr_result", ocrResult);
        args.putSerializable("book", book);
        fragment.setArguments(args);
        return fragment;
    }

    void setPresenter(OcrTimeLineDetailPresenter presenter) {
        this.presenter = presenter;
    }

    OcrResultModel getOcrResult() {
        // Needs the fragment to have been built through newInstance. Otherwise getArguments() is
        // null and this call throws.
        return (OcrResultModel) getArguments().getSerializable("ocr_result");
    }

    BookModel getBook() {
        return (BookModel) getArguments().getSerializable("book");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ocr_time_line_detail, container, false);
        bookNameTextView = (TextView) view.findViewById(R.id.tvBookName);
        contentTextView = (TextView) view.findViewById(R.id.tvContent);
        quoteTextView = (TextView) view.findViewById(R.id.tvQuote);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a presenter nothing is filled in, and the views keep their inflated content.
        // start runs again on each resume, so the text is refreshed from the arguments every time.
        if (presenter != null) {
            presenter.start();
        }
    }

    void showExcerpt(String bookName, String content, String quote) {
        bookNameTextView.setText(bookName);
        contentTextView.setText(content);
        quoteTextView.setText(quote);
        // GONE rather than INVISIBLE, so an empty quote takes up no space. quote must not be null,
        // and the presenter always passes at least an empty string.
        quoteTextView.setVisibility(quote.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
