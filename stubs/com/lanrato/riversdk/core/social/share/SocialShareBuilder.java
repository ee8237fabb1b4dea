/*
 * Stand-in for the Facebook share SDK (posting a link on the user's timeline): it keeps the links it
 * posts in memory and answers each post with a post id generated from it ("<n>_<hash of the link>"),
 * as Facebook answers "postId". A share without a link is refused, as Facebook refuses it.
 */
package com.lanrato.riversdk.core.social.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.HashUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.callback.ShareCallback;
import com.lanrato.riversdk.core.social.model.ShareParams;

import java.util.ArrayList;
import java.util.List;

public class SocialShareBuilder {

    private static final String TAG = "SocialShareBuilder";

    public static final String KEY_POST_ID = "postId";
    public static final int ERROR_INVALID_PARAMS = 1001;
    public static final int ERROR_UNSUPPORTED_PLATFORM = 1002;

    private static final List<String> posts = new ArrayList<String>();

    private PlatformInfo.Platform platform;

    public SocialShareBuilder platform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public void share(Activity activity, ShareParams params, ShareCallback<Bundle> callback) {
        if (platform != PlatformInfo.Platform.FACEBOOK) {
            callback.onFailure(ERROR_UNSUPPORTED_PLATFORM, "share is not supported on " + platform);
            return;
        }
        if (params == null || StringUtils.isEmpty(params.link)) {
            callback.onError(ERROR_INVALID_PARAMS, "the link to share is empty", null);
            return;
        }
        String postId;
        synchronized (posts) {
            posts.add(params.link);
            postId = posts.size() + "_" + HashUtil.hash(params.link.getBytes()).substring(0, 16);
        }
        LogHelper.i(TAG, "posted " + params.link + " postId=" + postId);
        Bundle data = new Bundle();
        data.putString(KEY_POST_ID, postId);
        callback.onSuccess(data);
    }
}
