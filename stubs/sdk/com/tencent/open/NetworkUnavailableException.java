/* Stand-in for the QQ SDK's exception (see com.tencent.tauth.Tencent). */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
