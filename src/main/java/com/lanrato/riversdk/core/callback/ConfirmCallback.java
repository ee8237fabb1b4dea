package com.lanrato.riversdk.core.callback;

public interface ConfirmCallback {

    void onConfirm();

    void onCancel();
}
