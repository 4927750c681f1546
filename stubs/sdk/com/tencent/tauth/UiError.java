/* Stand-in for the QQ sign-in SDK's error (see Tencent). */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
}
