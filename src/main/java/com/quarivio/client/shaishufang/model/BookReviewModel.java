/*
 * Groups a review type, network and local image paths, and a book for one review entry; toString
 * prints all four for logging.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class BookReviewModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created with the object so the one-argument constructor can set its type at once.
	 * getType_value returns null only if setType_value was given null.
	 */
	BookReviewTypeModel type_value=new BookReviewTypeModel();
	private String imageNet,imageLocal;
	/**
	 * The field has the same name as its type, so inside this class BookModel in an expression
	 * means this field, as in setBookModel.
	 */
	private BookModel BookModel;
	
	public BookReviewModel(){
		
	}
    public BookReviewModel(String type){
    	type_value.setType(type);
    }

    
	public BookReviewTypeModel getType_value(){
		return type_value;
	}

	public void setType_value(BookReviewTypeModel type_value){
		this.type_value=type_value;
	}
	public String getImageNet() {
		return imageNet;
	}

	public void setImageNet(String imageNet) {
		this.imageNet = imageNet;
	}

	public String getImageLocal() {
		return imageLocal;
	}

	public void setImageLocal(String imageLocal) {
		this.imageLocal = imageLocal;
	}

	public BookModel getBookModel() {
		return BookModel;
	}

	public void setBookModel(BookModel bookModel) {
		BookModel = bookModel;
	}
   @Override
public String toString() {
	return "BookReviewModel{" +
			"imageLocal='" + imageLocal + '\'' +
			", imageNet='" + imageNet + '\'' +
			", BookModel=" + BookModel +
			", type_value=" + type_value +
			'}';
}
}
