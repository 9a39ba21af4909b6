/*
 * Serializable record of one book's listing at an online store: an id, price, item code, bid,
 * promotion strings, seller and stock flags, and an update time. Every value is kept exactly as
 * received, with price and time held as strings. No parsing or checks are done here. The nested
 * Promos class holds one promotion's id and text.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AmazonModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Stored as a string, so callers must parse it themselves before any arithmetic or comparison.
	 */
	private String price;
	// See Promos
	private ArrayList<Promos> promos;

	// Amazon's specific ID for the book
	private String asin;
	private String bid;
	private String promo_url;
	/**
	 * Has a getter but no setter here, so only code that writes fields directly can fill it.
	 */
	private String promo_and;
	// Indicates wether the book is sold by amazon.cn or sold by other sellers
	private boolean self;
	// Indicate wether the book is still available for purchase on amazon.cn
	private boolean stock;
	/**
	 * Kept as the raw string received; no time format is assumed or checked.
	 */
	private String update_time;

	/**
	 * Promos is an inner, non-static class, so each instance is tied to an enclosing AmazonModel
	 * and is created from outside with outer.new Promos(). Serializing a Promos also writes out
	 * that enclosing object.
	 */
	public class Promos implements Serializable {

		private static final long serialVersionUID = 1L;
		private String promo_id;
		private String text;

		public String getPromo_id() {
			return promo_id;
		}

		public void setPromo_id(String promo_id) {
			this.promo_id = promo_id;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public ArrayList<Promos> getPromos() {
		return promos;
	}

	public void setPromos(ArrayList<Promos> promos) {
		this.promos = promos;
	}

	public String getAsin() {
		return asin;
	}

	public void setAsin(String asin) {
		this.asin = asin;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getPromo_url() {
		return promo_url;
	}

	public void setPromo_url(String promo_url) {
		this.promo_url = promo_url;
	}

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public boolean isStock() {
		return stock;
	}

	public void setStock(boolean stock) {
		this.stock = stock;
	}

	public String getPromo_and() {
		return promo_and;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
