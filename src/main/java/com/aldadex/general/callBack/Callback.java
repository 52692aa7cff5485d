package com.aldadex.general.callBack;

/**
 * Result callback for background work and dialogs, e.g. true when a question was sent (HTTP 200)
 * or a password was right.
 */
public interface Callback {

	void onUpdate(boolean ok);

	void onUpdate(String value);
}
