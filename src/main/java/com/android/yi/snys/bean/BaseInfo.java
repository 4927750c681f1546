/*
 * Holds an app's identity and sign-in settings as strings: its id and name, a QQ key, and a Sina
 * key, secret and callback URL. It has plain getters and setters and validates nothing. AccountAct
 * and BaseAct keep their own constants rather than reading these fields.
 */
package com.android.yi.snys.bean;

public class BaseInfo {
	String appId;
	String appName;
	String qqKey;
	String sinaKey;
	String sinaSecret;
	String sinaCallbackUrl;
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getQqKey() {
		return qqKey;
	}
	public void setQqKey(String qqKey) {
		this.qqKey = qqKey;
	}
	public String getSinaKey() {
		return sinaKey;
	}
	public void setSinaKey(String sinaKey) {
		this.sinaKey = sinaKey;
	}
	public String getSinaSecret() {
		return sinaSecret;
	}
	public void setSinaSecret(String sinaSecret) {
		this.sinaSecret = sinaSecret;
	}
	public String getSinaCallbackUrl() {
		return sinaCallbackUrl;
	}
	public void setSinaCallbackUrl(String sinaCallbackUrl) {
		this.sinaCallbackUrl = sinaCallbackUrl;
	}
}
