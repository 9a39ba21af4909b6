package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Groups a cart entry, two lists of category entries and an undeal total, each null until its
 * setter is called.
 */
public class CategoriesBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private CategoryBean cart;
	/**
	 * Both lists hold CategoryBean, the same type as cart, so only the field an entry sits in
	 * tells a category from a status.
	 */
	private ArrayList<CategoryBean> categories;
	private ArrayList<CategoryBean> statuses;
	private TotalBean undeal;
	
	
	public CategoryBean getCart() {
		return cart;
	}
	public void setCart(CategoryBean cart) {
		this.cart = cart;
	}
	public ArrayList<CategoryBean> getCategories() {
		return categories;
	}
	public void setCategories(ArrayList<CategoryBean> categories) {
		this.categories = categories;
	}
	public ArrayList<CategoryBean> getStatuses() {
		return statuses;
	}
	public void setStatuses(ArrayList<CategoryBean> statuses) {
		this.statuses = statuses;
	}
	public TotalBean getUndeal() {
		return undeal;
	}
	public void setUndeal(TotalBean undeal) {
		this.undeal = undeal;
	}
	@Override
	public String toString() {
		return "CategoriesBean [categories=" + categories + ", statuses="
				+ statuses + ", undeal=" + undeal + "]";
	}
}
