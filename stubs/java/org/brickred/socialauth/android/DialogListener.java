/*
 * Stand-in for SocialAuth for Android (org.brickred.socialauth.android), not served by any
 * registry. Callbacks of a provider login dialog.
 */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {

	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
