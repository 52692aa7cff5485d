/*
 * Stand-in for SocialAuth for Android (org.brickred.socialauth.android), not served by any
 * registry. There is no provider to post to, so every update reports an error.
 */
package org.brickred.socialauth.android;

public class SocialAuthAdapter {

	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOption) {
		listener.onError(new SocialAuthError("No social network provider is available", null));
	}
}
