/*
 * Reports a typed result, a coded failure with message, or cancellation.
 */
package com.quabevia.framework.network.http;

public interface IProviderCallback<T> {
	void onSuccess(T result);

	void onFailed(int code, String msg, Object extra);

	void onCancel();
}
