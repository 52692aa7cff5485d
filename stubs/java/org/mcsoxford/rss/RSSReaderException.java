/*
 * Stand-in for android-rss (org.mcsoxford.rss), not served by any registry. Thrown when a feed
 * cannot be fetched or parsed.
 */
package org.mcsoxford.rss;

public class RSSReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public RSSReaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
