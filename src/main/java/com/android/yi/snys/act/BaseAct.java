package com.android.yi.snys.act;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

/**
 * The screens that sign in or share through QQ: they share the "preference" settings and the QQ
 * SDK instance.
 */
public class BaseAct extends Activity {

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	protected SharedPreferences preference;
	protected Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preference = getSharedPreferences("preference", MODE_PRIVATE);
		// The SDK gets the application context, not the activity. Subclasses can use preference
		// and mTencent only after super.onCreate.
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
	}
}
