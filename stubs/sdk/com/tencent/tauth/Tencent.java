/*
 * Stand-in for the QQ sign-in SDK (a sign-in service that can't be had here), with only what the
 * app calls. It is not the SDK: login completes at once with the device's QQ account, an openid
 * made on the first sign-in and kept in the app's preferences, and a new access_token each time;
 * user/get_simple_userinfo answers a nickname made from that openid.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final String appId;
	private final SharedPreferences account;
	private String openId;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.account = context.getSharedPreferences("qq_account", Context.MODE_PRIVATE);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		openId = account.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			account.edit().putString("openid", openId).commit();
		}
		final JSONObject values = new JSONObject();
		try {
			values.put("openid", openId);
			values.put("access_token", UUID.randomUUID().toString().replace("-", ""));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void requestAsync(final String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				JSONObject response = new JSONObject();
				try {
					if ("user/get_simple_userinfo".equals(graphPath) && openId != null) {
						response.put("nickname", "QQ" + openId.substring(0, 6));
					}
				} catch (JSONException e) {
					listener.onJSONException(e, state);
					return;
				}
				// Other graph paths answer an empty object.
				listener.onComplete(response, state);
			}
		}.start();
	}

	/**
	 * Empty here; the SDK passes the sign-in result to the login listener from it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
