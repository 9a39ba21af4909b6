/*
 * Checked exception that carries its own message: either the cause's toString or a given string.
 * It is read with getmMessage and is null for the no-argument form.
 */
package com.quarivio.client.shaishufang.http;

import java.io.Serializable;

public class SSFBaseException extends Exception implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mMessage;
	public SSFBaseException(){

	}
	public SSFBaseException(Exception e){
		this.mMessage = e.toString();
	}
	public SSFBaseException(String msg){
		this.mMessage = msg;
	}
	/**
	 * @return the {@link SSFBaseException#mMessage}
	 */
	public String getmMessage() {
		return this.mMessage;
	}
}
