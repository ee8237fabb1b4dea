package com.lanrato.riversdk.core.callback;

/**
 * The answer of an HTTP request, called on the main thread.
 */
public interface JsonCallback<T> {

    void callbackSuccess(T response);

    void callbackError(String msg);
}
