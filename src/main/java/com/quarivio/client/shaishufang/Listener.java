/*
 * An abstract typed callback that keeps a context for the subclass's handling of the answer.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;

/**
 * Callback of the api wrappers that hand a typed result; called on the main thread.
 */
public abstract class Listener<T> {
	/**
	 * Set once in the constructor and kept for subclasses.
	 */
	protected Context context;

	public Listener(Context context) {
		this.context = context;
	}

	/**
	 * @param result the filled result
	 * @param success true when the server answered without an error element
	 * @param e the exception of a failed connection, or null
	 */
	public abstract void onResult(T result, boolean success, Exception e);
}
