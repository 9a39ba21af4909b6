/*
 * One comment on a book post, adding to BookReviewTypeModel: the author, an optional reply target
 * user, creation time, text, its own id and a target id.
 */
package com.quarivio.client.shaishufang.model;

public class BookPostCommentModel extends BookReviewTypeModel {
    private UserModel user;
    private String created_at;
    private UserModel to_user;
    private String content;
    private String id;
    /**
     * to_id has a setter but no getter, so once set it is read only through reflection or
     * serialization.
     */
    private String to_id;

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public UserModel getTo_user() {
        return to_user;
    }

    public void setTo_user(UserModel to_user) {
        this.to_user = to_user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }
}
