/*
 * Result of a text recognition: the words found, a BookModel, and the id of the recognition
 * record. OcrActivity reads only wordsResult, appending it to its text field. The class is
 * Serializable, so BookModel must be Serializable too for an instance to be serialized.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import com.quarivio.client.shaishufang.model.BookModel;
import java.io.Serializable;

public class OcrResult implements Serializable {
    private BookModel bookModel;
    private String wordsResult;
    private String ocrRecordId;

    public BookModel getBookModel() {
        return bookModel;
    }

    public void setBookModel(BookModel bookModel) {
        this.bookModel = bookModel;
    }

    public String getWordsResult() {
        return wordsResult;
    }

    public void setWordsResult(String wordsResult) {
        this.wordsResult = wordsResult;
    }

    public String getOcrRecordId() {
        return ocrRecordId;
    }

    public void setOcrRecordId(String ocrRecordId) {
        this.ocrRecordId = ocrRecordId;
    }
}
