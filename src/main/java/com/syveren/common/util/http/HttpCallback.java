/*
 * Receives each request's outcome, with one method per case, tagged with its URL.
 */
package com.syveren.common.util.http;

/**
 * @ClassName: HttpCallback
 * @Description: http请求回调，均在主线程回调<br>
 */
public interface HttpCallback<T> {

    void onSuccess(String url, T result);

    void onError(String url, Exception e);
}
