package com.lanrato.riversdk.core.social.callback;

import java.util.Map;

/**
 * The answer of a share: posted (with the platform's data), cancelled by the user, refused by the
 * platform (error) or failed.
 */
public interface ShareCallback<T> {

    void onSuccess(T data);

    void onCancel();

    void onError(int errCode, String errMsg, Map<String, Object> data);

    void onFailure(int code, String msg);
}
