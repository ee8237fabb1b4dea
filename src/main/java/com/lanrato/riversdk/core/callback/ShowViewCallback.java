package com.lanrato.riversdk.core.callback;

public interface ShowViewCallback {

    void onViewShow();

    void onViewDismiss();
}
