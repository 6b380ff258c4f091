/*
 * An IOException that carries the HTTP status that caused it, readable through getStatusCode.
 */
package jp.co.lorrovia.activity.util;

import java.io.IOException;

/**
 * HTTPレスポンスコードが正常以外の場合に投げられるException。
 */
public class HttpResponseException extends IOException {

	private int statusCode;
	public HttpResponseException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
