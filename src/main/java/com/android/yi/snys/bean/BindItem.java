/*
 * Carries one account-binding record (a token, an account and a sync value for each of Sina and
 * QQ) as plain strings. BuyiDB fills it from weiboTable and writes it back one column per field.
 */
package com.android.yi.snys.bean;

import java.io.Serializable;

public class BindItem implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -300883977454842439L;
	String sinaToken;
	String sinaAccount;
	/**
	 * The sync setting is kept as a string, matching its varchar column.
	 */
	String sinaSync;
	String qqToken;
	String qqAccount;
	String qqSync;
	
	public String getSinaToken() {
		return sinaToken;
	}
	public void setSinaToken(String sinaToken) {
		this.sinaToken = sinaToken;
	}
	public String getSinaAccount() {
		return sinaAccount;
	}
	public void setSinaAccount(String sinaAccount) {
		this.sinaAccount = sinaAccount;
	}
	public String getSinaSync() {
		return sinaSync;
	}
	public void setSinaSync(String sinaSync) {
		this.sinaSync = sinaSync;
	}
	public String getQqToken() {
		return qqToken;
	}
	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
	}
	public String getQqAccount() {
		return qqAccount;
	}
	public void setQqAccount(String qqAccount) {
		this.qqAccount = qqAccount;
	}
	public String getQqSync() {
		return qqSync;
	}
	public void setQqSync(String qqSync) {
		this.qqSync = qqSync;
	}

}
