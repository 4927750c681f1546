/* Stand-in for the QQ SDK's exception (see com.tencent.tauth.Tencent). */
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
