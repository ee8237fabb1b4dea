package com.lanrato.riversdk.core.callback;

/**
 * The result of a job: onSuccess with the data, onFailure when the server refused, onError when the job broke.
 */
public interface ResultCallback<T> {

    void onSuccess(int code, T data);

    void onFailure(int code, String msg);

    void onError(int code, String msg);
}
