/*
 * Stand-in for SocialAuth for Android (org.brickred.socialauth.android), not served by any
 * registry. Only the members the app calls.
 */
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {

	private static final long serialVersionUID = 1L;

	public SocialAuthError(String message, Exception cause) {
		super(message, cause);
	}
}
