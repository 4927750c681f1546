/*
 * Pair of callbacks that report either a result string for a numeric type, or a failure for that
 * type.
 */
package com.android.yi.snys.interfaces;

public interface OnDataCallBack {
	void onCallbackSuccessed(int type ,String result);
	void onCallbackFailed(int type);
}
