package com.lanrato.riversdk.games37.business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.net.HttpRequestManager;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.games37.Games37SDKApi;
import com.lanrato.riversdk.games37.login.JapanLoginDao;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import okhttp3.Interceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ServerTestBase;

@SuppressWarnings({"unchecked", "rawtypes"})
@RunWith(RobolectricTestRunner.class)
public class BusinessCallUtilTest extends ServerTestBase {

    // How a call ended, as "kind code value".
    public static class Rec<T> implements ResultCallback<T> {
        public volatile String kind;
        private String text;

        public void onSuccess(int code, T data) { end("success", code, data); }
        public void onFailure(int code, String msg) { end("failure", code, msg); }
        public void onError(int code, String msg) { end("error", code, msg); }

        private void end(String k, int code, Object value) { text = k + " " + code + " " + value; kind = k; }

        public String await() {
            ServerTestBase.await(() -> kind != null);
            return text;
        }
    }

    private Activity activity;

    private static String call(Consumer<Rec> job) {
        Rec rec = new Rec();
        job.accept(rec);
        return rec.await();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachCallSendsItsFieldsAndSignAndCallsBack() {
        List<String> schemes = new CopyOnWriteArrayList<String>();
        HttpConfig config = new HttpConfig();
        config.setInterceptors(new Interceptor[]{chain -> {
            schemes.add(chain.request().url().scheme());
            return chain.proceed(chain.request());
        }, server.interceptor()});
        HttpRequestManager.getInstance().setHttpConfig(config);
        AnalyticsManager.getInstance().setLoginAccount("player1");
        assertEquals("success 1 {\"gameServerId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"newRole\":1}",
                call(r -> new Games37SDKApi().reportServerAndRole(activity, "s1", "r1", "Hero", "10", r)));
        assertEquals("s1", AnalyticsManager.getInstance().getServerId());

        new Games37SDKApi().openUserCenter(activity);
        await(() -> !JapanLoginDao.getInstance().getUserCenter(activity).isEmpty());
        assertEquals("https://mobile-res.example/user_center/?game_id=1087&user=player1",
                JapanLoginDao.getInstance().getUserCenter(activity));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(JapanLoginDao.getInstance().getUserCenter(activity), page.getStringExtra("URL"));

        assertEquals("success 1 success", call(r -> BusinessCallUtil.uploadFirebaseToken(activity, "tok1", r)));
        assertEquals("success 1 success", call(r -> BusinessCallUtil.statisticNotificationClick(activity, "send1", r)));
        assertEquals("success 1 {\"terms\":1}", call(r -> new Games37SDKApi().reportGameGDPRStatus(activity, "1", r)));
        assertEquals("success 1 {\"ANDROID_TERMS_STATE\":1}", call(r -> new Games37SDKApi().getGameRemoteConfigStatus(activity, r)));
        assertEquals(1, activity.getSharedPreferences("RIVERSDK_GAMES37_LOGIN_SP_STORAGE", Context.MODE_PRIVATE)
                .getInt("RTERMS_STATE", 0));
        assertEquals("success 1 {\"role_id\":\"r1\",\"share_times\":1,\"reward\":1}",
                call(r -> BusinessCallUtil.getShareReward(activity, r)));
        assertEquals(Collections.singleton("https"), new HashSet<String>(schemes));
    }

    @Test
    public void refusedCallsGiveTheMsgAndBrokenConnectionsGive10001() {
        AnalyticsManager.getInstance().resetLoginInfo();
        assertEquals("failure 0 missing loginName", call(r -> BusinessCallUtil.reportServerCode(activity, "s1", "r1", "Hero", r)));
        assertEquals("failure 0 missing user", call(r -> BusinessCallUtil.getUserCenterInfo(activity, r)));
        assertEquals("error 0 missing firebaseToken", call(r -> BusinessCallUtil.uploadFirebaseToken(activity, null, r)));
        assertEquals("failure 0 missing terms", call(r -> BusinessCallUtil.reportGameGDPRStatus(activity, null, r)));

        server.stop();
        List<Consumer<Rec>> jobs = Arrays.asList(
                r -> BusinessCallUtil.reportServerCode(activity, "s1", "r1", "Hero", r),
                r -> BusinessCallUtil.getUserCenterInfo(activity, r),
                r -> BusinessCallUtil.uploadFirebaseToken(activity, "tok1", r),
                r -> BusinessCallUtil.statisticNotificationClick(activity, "send1", r),
                r -> BusinessCallUtil.getGameRemoteConfigStatus(activity, r),
                r -> BusinessCallUtil.reportGameGDPRStatus(activity, "1", r),
                r -> BusinessCallUtil.getShareReward(activity, r));
        for (Consumer<Rec> job : jobs) {
            assertTrue(call(job).startsWith("error 10001 "));
        }
    }
}
