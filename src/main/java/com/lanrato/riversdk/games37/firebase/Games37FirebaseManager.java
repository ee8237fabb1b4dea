/*
 * Handles notification clicks, notification payloads and Firebase token upkeep through one lazily
 * created instance that extends BaseFirebaseManager. Each click is logged as a push_click event
 * and its send id is queued. The queue is reported to the server at once if AnalyticsManager says
 * the user is logged in; otherwise it waits until flushPendingNotifications is called. A payload
 * is acted on only for a logged-in user with a stored role id, and it opens a web page, a browser
 * page or a Facebook share; a successful share is followed by a share-reward request. The Firebase
 * instance id is hashed and uploaded only when the hash differs from the token in tokenStore, and
 * tokenStore is updated only after a successful upload.
 */
package com.lanrato.riversdk.games37.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.HashUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.manager.BaseFirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.notification.NotificationSettingsHelper;
import com.lanrato.riversdk.core.social.model.ShareParams;
import com.lanrato.riversdk.core.social.callback.ShareCallback;
import com.lanrato.riversdk.core.social.share.SocialShareBuilder;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.login.JapanLoginDao;
import com.lanrato.riversdk.games37.business.BusinessCallUtil;
import com.lanrato.riversdk.games37.business.WebViewLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import aop.aspect.runtime.annotation.track.ClickTracked;

public class Games37FirebaseManager extends BaseFirebaseManager {

    /**
     * Created on first use by getInstance with double-checked locking; volatile keeps other
     * threads from seeing a partly built object.
     */
    private static volatile Games37FirebaseManager instance;

    /**
     * Send ids of clicked notifications not yet reported; onNotificationClick adds to it and
     * flushPendingNotifications empties it.
     */
    private List<String> pendingSendIds = new ArrayList<String>();

    public static Games37FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (Games37FirebaseManager.class) {
                if (instance == null) {
                    instance = new Games37FirebaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private Games37FirebaseManager() {
    }

    @Override
    protected void handleNotificationPayload(Activity activity, Bundle payload) {
        // Nothing happens for a null payload, a logged-out user or an empty role id, because the
        // page bundle built below carries the role's id, name, level and server.
        if (payload == null) {
            return;
        }

        if (!AnalyticsManager.getInstance().isLoggedIn()) {
            return;
        }

        if (StringUtils.isEmpty(JapanLoginDao.getInstance().getRoleId(activity.getApplicationContext()))) {
            return;
        }

        String actionType = payload.getString("FUNCTION_TYPE");
        String openWay = payload.getString("FUNCTION_OPEN");
        String forwardLink = payload.getString("FORWARD_LINK");
        String jumpLink = payload.getString("JUMP_URL");

        Bundle bundle = new Bundle();
        bundle.putString("roleId", JapanLoginDao.getInstance().getRoleId(activity.getApplicationContext()));
        bundle.putString("roleName", JapanLoginDao.getInstance().getRoleName(activity.getApplicationContext()));
        bundle.putString("roleLevel", JapanLoginDao.getInstance().getRoleLevel(activity.getApplicationContext()));
        bundle.putString("serverId", JapanLoginDao.getInstance().getServerId(activity.getApplicationContext()));
        // The url defaults to FORWARD_LINK; only the first branch below replaces it with JUMP_URL.
        bundle.putString("url", forwardLink);

        // Branches are tried in order, so an empty FUNCTION_TYPE with a non-empty JUMP_URL wins
        // over FUNCTION_OPEN. For example, FUNCTION_TYPE absent, JUMP_URL set and FUNCTION_OPEN
        // "browser" opens the jump link in the web view, not the browser. Any other combination,
        // such as an unrecognised FUNCTION_OPEN, does nothing.
        if (StringUtils.isEmpty(actionType) && StringUtils.isNotEmpty(jumpLink)) {
            bundle.putString("url", jumpLink);
            openNotificationWebView(activity, bundle);
        } else if ("fb_share".equals(actionType)) {
            // A share shares FORWARD_LINK and ignores FUNCTION_OPEN.
            shareToFacebook(activity, forwardLink);
        } else if ("browser".equals(openWay)) {
            WebViewLauncher.openPage(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
        } else if ("webview".equals(openWay)) {
            openNotificationWebView(activity, bundle);
        }
    }

    @Override
    @ClickTracked
    protected void onNotificationClick(Context context, String sendId) {
        LogHelper.d("Games37FirebaseManager", "onNotificationClick context=" + context + " sendId=" + sendId);
        // The id is queued before the login check, so a click made while logged out is still
        // reported once flushPendingNotifications runs after login.
        pendingSendIds.add(sendId);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sendId", sendId);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", params);

        if (AnalyticsManager.getInstance().isLoggedIn()) {
            flushPendingNotifications(context);
        }
    }

    /**
     * Reports queued ids in the order they were added. Each id is removed through the iterator, so
     * removal while looping does not throw ConcurrentModificationException. An id is dropped as
     * soon as its report is started, whatever the result.
     */
    public void flushPendingNotifications(Context context) {
        Iterator<String> iterator = pendingSendIds.iterator();
        while (iterator.hasNext()) {
            reportNotificationClick(context, iterator.next());
            iterator.remove();
        }
    }

    private void reportNotificationClick(Context context, String sendId) {
        // All three outcomes are ignored, so a failed report is neither logged nor queued again.
        BusinessCallUtil.statisticNotificationClick(context, sendId, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
            }

            @Override
            public void onFailure(int code, String errorMsg) {
            }

            @Override
            public void onError(int code, String errorMsg) {
            }
        });
    }

    /**
     * Called only from a successful Facebook share; the server's reward result is only logged, at
     * a level matching the outcome.
     */
    private void requestShareReward(final Activity activity) {
        BusinessCallUtil.getShareReward(activity, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statCode, JSONObject data) {
                LogHelper.i("FirebaseManager", "getShareReward onSuccess statusCode=" + statCode + " data=" + (data == null ? "null" : data.toString()));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w("FirebaseManager", "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e("FirebaseManager", "getShareReward onError code=" + code + " msg=" + msg);
            }
        });
    }

    @Override
    public void showNoticePermissionDialog(final Activity activity) {
        NoticePermissionDialog.DialogParams dialogParams = new NoticePermissionDialog.DialogParams();
        // Texts and drawables are looked up by resource name at run time, so those names must
        // exist in the app's resources.
        dialogParams.title = activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_notice_permission_dialog_title"));
        dialogParams.content = activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_notice_permission_dialog_content"));
        dialogParams.buttonText = activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_notice_permission_dialog_btn_text"));
        dialogParams.icon = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "d1_sdk_notice_icon"));
        dialogParams.confirmBg = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_dialog_confirm_btn_bg"));

        BaseDialog noticeDialog = new NoticePermissionDialog(activity, dialogParams);
        dialogParams.callback = new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Confirming sends the user to the system notification settings; cancelling does
                // nothing.
                NotificationSettingsHelper.openNotificationSettings(activity);
            }

            @Override
            public void onCancel() {
            }
        };
        noticeDialog.show();
    }

    public void openNotificationWebView(Activity activity, Bundle bundle) {
        WebViewLauncher.openPageUrl(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
    }

    @Override
    public void checkFirebaseToken(final Activity activity) {
        FirebaseWrapper.getInstance().getInstanceId(activity, new FirebaseWrapper.ResultListener<String>() {

            @Override
            public void onFailed(int errCode, String errorMsg) {
                LogHelper.d("FirebaseManager", errorMsg);
            }

            @Override
            public void onSuccess(String instanceId) {
                // What is compared and uploaded is the hash of the instance id's bytes, not the
                // raw id; an unchanged id gives the same hash and so triggers no upload.
                final String firebaseToken = HashUtil.hash(instanceId.getBytes());
                if (!tokenStore.getToken(activity.getApplicationContext()).equals(firebaseToken)) {
                    uploadFirebaseTokenToServer(activity.getApplicationContext(), firebaseToken);
                }
            }
        });
    }

    /**
     * The token is saved only on success, so after a failed upload the stored value still differs
     * and the next checkFirebaseToken call tries again.
     */
    private void uploadFirebaseTokenToServer(final Context context, final String token) {
        BusinessCallUtil.uploadFirebaseToken(context, token, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statCode, String data) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onSuccess");
                if (tokenStore != null) {
                    tokenStore.saveToken(context, token);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onFailure statusCode = " + code + "errorMsg = " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onError errorMsg = " + msg);
            }
        });
    }

    /**
     * Shares the link through Facebook. Cancel and error both pass into onFailure, which only
     * logs, while success asks the server for the share reward.
     */
    public void shareToFacebook(final Activity activity, String forwardLink) {
        ShareParams shareParams = new ShareParams();
        shareParams.link = forwardLink;
        SocialShareBuilder builder = new SocialShareBuilder();
        builder.platform(PlatformInfo.Platform.FACEBOOK).share(activity, shareParams, new ShareCallback<Bundle>() {
            @Override
            public void onCancel() {
                // A cancel is reported as code -1 and takes the same logging path as a failure.
                onFailure(-1, "user cancel!");
            }

            @Override
            public void onSuccess(Bundle data) {
                LogHelper.i("FirebaseManager", "requestFBShare onSuccess postId=" + data.getString("postId"));
                requestShareReward(activity);
            }

            @Override
            public void onError(int errCode, String errMsg, Map<String, Object> data) {
                onFailure(errCode, errMsg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w("FirebaseManager", "facebookShare onFailed code = " + code + " msg = " + msg);
            }
        });
    }
}
