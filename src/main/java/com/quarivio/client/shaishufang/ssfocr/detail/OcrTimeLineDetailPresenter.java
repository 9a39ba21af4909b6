/*
 * Works out the book and the texts from the fragment's arguments and hands plain, non-null strings
 * to showExcerpt.
 */
package com.quarivio.client.shaishufang.ssfocr.detail;

import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.model.OcrResultModel;

/** Puts the excerpt handed to the detail fragment on its views. */
public class OcrTimeLineDetailPresenter {
    private final OcrTimeLineDetailFragment view;

    public OcrTimeLineDetailPresenter(OcrTimeLineDetailFragment view) {
        this.view = view;
        view.setPresenter(this);
    }

    void start() {
        OcrResultModel ocrResult = view.getOcrResult();
        BookModel book = view.getBook();
        // A book passed in directly wins, and the book inside the OCR result is used only when
        // none was passed.
        if (book == null && ocrResult != null) {
            book = ocrResult.getBook();
        }
        // Example: a book named X shows as 《X》, while a missing book or name gives an empty
        // string. No value passed on is ever null.
        String bookName = book == null || book.getName() == null ? "" : "《" + book.getName() + "》";
        String content = ocrResult == null || ocrResult.getContent() == null ? "" : ocrResult.getContent();
        String quote = ocrResult == null || ocrResult.getQuote() == null ? "" : ocrResult.getQuote();
        view.showExcerpt(bookName, content, quote);
    }
}
