package com.lanrato.riversdk.common.utils;

import android.graphics.Rect;
import android.view.View;

public class KeyboardUtils {

    /**
     * True when the soft keyboard covers the window: the visible frame is more than a quarter shorter than the root view.
     */
    public static boolean isSoftShowing(View view) {
        View rootView = view.getRootView();
        int screenHeight = rootView.getHeight();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return screenHeight - rect.bottom > screenHeight / 4;
    }
}
