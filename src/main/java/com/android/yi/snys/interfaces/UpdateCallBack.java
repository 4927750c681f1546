/*
 * Receives the update-check response body; BuyiUpdate calls it on the handler's thread, with an
 * empty string on failure.
 */
package com.android.yi.snys.interfaces;

public interface UpdateCallBack {
	void updateSuccess(String result);

}
