/*
 * One block of a post body: a type string beside text, image and book slots. Serializing it also
 * serializes whichever slots are non-null.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class BookPostContentItem implements Serializable {
    private String type;
    private String text;
    private UploadImageModel image;
    private BookModel book;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public UploadImageModel getImage() {
        return image;
    }

    public BookModel getBook() {
        return book;
    }
}
