package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * 商店/购买流程各步骤的结果回调
 *
 * @param <T> 成功时返回的数据
 */
public interface PurchaseCallback<T> {

    void onSuccess(T data);

    void onFailure(int errorCode, String errorMsg);

    void onError(int errorCode, String errorMsg, Map<String, Object> extras);

    void onCancel();
}
