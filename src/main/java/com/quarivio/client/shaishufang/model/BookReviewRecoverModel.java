/*
 * Snapshot of a review being edited, with header fields, the review body list, the book and the
 * author, so the draft can be saved and restored later. saveType records how the last save
 * happened, using SAVE_SAFETY for a normal close and SAVE_BY_CRASH for a crash. The class is plain
 * storage: every field is set and read through its accessor, and none of them is validated.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 暂存书评model
 */
public class BookReviewRecoverModel implements Serializable {

    /**
     * 正常关闭
     */
    public static final int SAVE_SAFETY = 1;
    /**
     * 崩溃发生时关闭
     */
    public static final int SAVE_BY_CRASH = -1;

    /**
     * Fixed at 1 so that saved snapshots stay readable after compatible changes to the class;
     * changing it makes Java reject previously serialized data.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 头部
     */
    private float starNum;
    private boolean isChecked;
    private String title;
    /**
     * Boxed Long, so it can be null when no time was recorded, unlike a primitive.
     */
    private Long timeStamp;
    private ArrayList<BookReviewModel> list;

    /**
     * 不可与主类分开而存在的属性
     */
    private BookModel book;
    /**
     * Meant to hold SAVE_SAFETY or SAVE_BY_CRASH, but the setter accepts any int, and a new
     * instance starts at 0, which matches neither.
     */
    private int saveType;
    private UserModel user;
    
    public BookReviewRecoverModel() {
    }
    
    public UserModel getUser() {
	return user;
    }
    
    public void setUser(UserModel user) {
	this.user = user;
    }

    public int getSaveType() {
	return saveType;
    }

    public void setSaveType(int saveType) {
	this.saveType = saveType;
    }

    public BookModel getBook() {
	return book;
    }

    public void setBook(BookModel book) {
	this.book = book;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public float getStarNum() {
        return starNum;
    }

    public void setStarNum(float starNum) {
        this.starNum = starNum;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<BookReviewModel> getList() {
        return list;
    }

    public void setList(ArrayList<BookReviewModel> list) {
        this.list = list;
    }

    @Override
    public String toString() {
	// The output includes every field except user.
	return "BookReviewRecoverModel{starNum=" + starNum + ", isChecked=" + isChecked + ", title='" + title + "', timeStamp=" + timeStamp + ", list=" + list + ", book=" + book + ", saveType=" + saveType + '}';
    }
}
