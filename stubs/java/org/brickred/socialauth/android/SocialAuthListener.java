/*
 * Stand-in for SocialAuth for Android (org.brickred.socialauth.android), not served by any
 * registry. Result of a provider call, e.g. the HTTP status of a status update.
 */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

	void onExecute(String provider, T t);

	void onError(SocialAuthError e);
}
