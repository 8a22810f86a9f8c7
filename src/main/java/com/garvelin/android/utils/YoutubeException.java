/*
 * Checked exception that carries only a message.
 */
package com.garvelin.android.utils;

public class YoutubeException extends Exception {

	public YoutubeException(String message) {
		super(message);
	}

}
