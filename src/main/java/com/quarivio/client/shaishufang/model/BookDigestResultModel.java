/*
 * Holds the two ids returned for a saved excerpt, excerpt_id and tid, both strings that stay null
 * until set.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class BookDigestResultModel implements Serializable {
	
	private String excerpt_id;
	private String tid;
	
	public String getExcerpt_id() {
		return excerpt_id;
	}
	public void setExcerpt_id(String excerpt_id) {
		this.excerpt_id = excerpt_id;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	
	

}
