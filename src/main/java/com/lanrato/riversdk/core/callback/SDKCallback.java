package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The callback the game hands in for a job's result.
 */
public interface SDKCallback {

    void onResult(int code, Map<String, String> result);
}
