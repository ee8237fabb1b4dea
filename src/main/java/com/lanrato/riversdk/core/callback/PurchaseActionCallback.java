package com.lanrato.riversdk.core.callback;

import java.util.Map;

public interface PurchaseActionCallback extends SDKCallback {

    @Override
    void onResult(int code, Map<String, String> result);
}
