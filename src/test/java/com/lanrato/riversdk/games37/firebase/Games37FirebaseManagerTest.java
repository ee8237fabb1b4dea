package com.lanrato.riversdk.games37.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.games37.Games37SDKApi;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Dispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class Games37FirebaseManagerTest extends ServerTestBase {

    private final Games37SDKApi api = new Games37SDKApi();
    private Activity activity;

    @Before
    public void setUp() {
        AnalyticsManager.getInstance().resetLoginInfo();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void tapBeforeLoginIsReportedAfterLoginAndOpensNothingWithoutRole() {
        Intent tap = tap("JUMP_URL", "https://game.example/event");
        tap.putExtra("SEND_ID", "send-1");
        api.onNotificationOpened(activity, tap);
        RiverDataMonitor.Event last = lastEvent();
        assertEquals("push_click", last.getAction());
        assertEquals("send-1", last.getParams().get("sendId"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        login();
        await(() -> server.getRequests().contains("/game_message/open_times"));
        assertTrue(server.getRequests().indexOf("/game_message/open_times") > server.getRequests().indexOf("/direct_login/v2"));
        api.onNotificationOpened(activity, tap("JUMP_URL", "https://game.example/event"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void payloadActsForLoggedInRole() {
        login();
        final AtomicBoolean reported = new AtomicBoolean();
        api.reportServerAndRole(activity, "s1", "r1", "Hero", "10", callback(reported));
        await(reported::get);

        api.onNotificationOpened(activity, tap("JUMP_URL", "https://game.example/event"));
        assertPage(WebViewActivity.class.getName(), "https://game.example/event");
        Intent webview = tap("FUNCTION_OPEN", "webview");
        webview.putExtra("FORWARD_LINK", "https://game.example/news");
        api.onNotificationOpened(activity, webview);
        assertPage(WebViewActivity.class.getName(), "https://game.example/news");
        Intent browser = tap("FUNCTION_OPEN", "browser");
        browser.putExtra("FORWARD_LINK", "https://game.example/news");
        api.onNotificationOpened(activity, browser);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), Uri.decode(view.getDataString()).contains("https://game.example/news"));

        api.onNotificationOpened(activity, tap("FUNCTION_TYPE", "fb_share"));
        Intent share = tap("FUNCTION_TYPE", "fb_share");
        share.putExtra("FORWARD_LINK", "https://game.example/share");
        api.onNotificationOpened(activity, share);
        awaitAnswers();
        assertEquals(1, Collections.frequency(server.getRequests(), "/river_sdk/execute"));

        AnalyticsManager.getInstance().resetLoginInfo();
        api.onNotificationOpened(activity, tap("JUMP_URL", "https://game.example/event"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tokenIsUploadedOnceThenKept() {
        api.checkFirebaseToken(activity);
        await(() -> activity.getSharedPreferences("riversdk_firebase", 0).contains("PREF_FIREBASE_TOKEN"));
        api.checkFirebaseToken(activity);
        awaitAnswers();
        assertEquals(1, Collections.frequency(server.getRequests(), "/game_message/collect_token"));
    }

    @Test
    public void noticeDialogButtonOpensNotificationSettings() {
        api.showNoticePermissionDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_notice_permission_dialog_title")), text(dialog, "tv_title"));
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_notice_permission_dialog_content")), text(dialog, "tv_content"));
        TextView button = dialog.findViewById(ResourceUtils.getResourceId(activity, "tv_btn"));
        assertEquals(activity.getString(ResourceUtils.getStringId(activity, "d1_sdk_notice_permission_dialog_btn_text")), button.getText().toString());
        assertNotNull(button.getBackground());
        assertNotNull(((ImageView) dialog.findViewById(ResourceUtils.getResourceId(activity, "iv_icon"))).getDrawable());

        button.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(dialog.isShowing());
    }

    // Runs the main looper until every request sent so far was answered.
    private static void awaitAnswers() {
        Dispatcher sent = HttpRequestManager.getInstance().getClient().dispatcher();
        await(() -> sent.runningCallsCount() + sent.queuedCallsCount() == 0);
    }

    private static Intent tap(String key, String value) {
        return new Intent().putExtra(key, value);
    }

    private void assertPage(String activityClass, String url) {
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(activityClass, page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL"), Uri.decode(page.getStringExtra("URL")).contains(url));
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceUtils.getResourceId(dialog.getContext(), id))).getText().toString();
    }

    private static RiverDataMonitor.Event lastEvent() {
        java.util.List<RiverDataMonitor.Event> events = RiverDataMonitor.getInstance().getEvents();
        return events.get(events.size() - 1);
    }

    private void login() {
        final AtomicBoolean done = new AtomicBoolean();
        api.login(activity, callback(done));
        await(done::get);
        assertTrue(AnalyticsManager.getInstance().isLoggedIn());
    }

    private static <T> ResultCallback<T> callback(final AtomicBoolean done) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(int code, T data) {
                done.set(true);
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(msg);
            }
        };
    }
}
