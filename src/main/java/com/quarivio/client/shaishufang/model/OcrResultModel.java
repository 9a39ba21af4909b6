/*
 * A mutable holder for one recognized excerpt: the chosen book, the content and quote, a time
 * stamp, and the id of the recognition record. It is Serializable, so every field it holds, the
 * book included, must be serializable too.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class OcrResultModel implements Serializable {
    private BookModel book;
    /**
     * The time stamp is kept as text, in whatever format the setter is given.
     */
    private String timeStamp;
    private String content;
    private String quote;
    private String crashActivity;
    /**
     * ocrRecordId has a getter but no setter, so no method here changes it after construction.
     */
    private String ocrRecordId;

    public BookModel getBook() {
        return book;
    }

    public void setBook(BookModel book) {
        this.book = book;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setCrashActivity(String crashActivity) {
        this.crashActivity = crashActivity;
    }

    public String getOcrRecordId() {
        return ocrRecordId;
    }
}
