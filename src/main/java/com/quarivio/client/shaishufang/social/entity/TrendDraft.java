/*
 * Holds the state of a post being composed as one Serializable object: typed text, an OCR result,
 * local image paths, a chosen book, a quote page string, a score and a trend id. Java
 * serialization writes every non-transient field, so saving an instance only succeeds if OcrResult
 * and BookModel are serializable as well.
 */
package com.quarivio.client.shaishufang.social.entity;

import com.quarivio.client.shaishufang.corebusiness.entity.OcrResult;
import com.quarivio.client.shaishufang.model.BookModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TrendDraft implements Serializable{

    /**
     * The fields have package access, so code in the same package can read or write them without
     * going through the accessors.
     */
    String inputString;
    OcrResult ocrResult;
    ArrayList<String> localImagePath;
    BookModel bookModel;
    String quotePage;
    /**
     * score and trendId stay 0 until set, so a draft that was never given either reads as 0 rather
     * than as missing.
     */
    int score;
    int trendId;

    public int getTrendId() {
        return trendId;
    }

    public void setTrendId(int trendId) {
        this.trendId = trendId;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getQuotePage() {
        return quotePage;
    }

    public void setQuotePage(String quotePage) {
        this.quotePage = quotePage;
    }

    public String getInputString() {
        return inputString;
    }

    public void setInputString(String inputString) {
        this.inputString = inputString;
    }

    public OcrResult getOcrResult() {
        return ocrResult;
    }

    public void setOcrResult(OcrResult ocrResult) {
        this.ocrResult = ocrResult;
    }

    public ArrayList<String> getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(ArrayList<String> localImagePath) {
        this.localImagePath = localImagePath;
    }

    public BookModel getBookModel() {
        return bookModel;
    }

    public void setBookModel(BookModel bookModel) {
        this.bookModel = bookModel;
    }
}
