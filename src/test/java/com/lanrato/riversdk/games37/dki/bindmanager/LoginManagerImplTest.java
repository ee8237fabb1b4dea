package com.lanrato.riversdk.games37.dki.bindmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.lanrato.riversdk.common.utils.SharedPrefsUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.storage.dao.BaseLoginDao;
import com.lanrato.riversdk.games37.Games37SDKApi;
import com.lanrato.riversdk.games37.login.JapanLoginDao;
import com.lanrato.riversdkgames37.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import gameserver.GameServer;
import platformsignin.PlatformSignIn;
import testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerImplTest extends ServerTestBase {

    /** What a job called back with: "success", "failure" or "error". */
    static class Got implements ResultCallback<Map<String, String>> {
        String kind;
        String msg;
        Map<String, String> data;

        public void onSuccess(int code, Map<String, String> result) {
            kind = "success";
            data = result;
        }

        public void onFailure(int code, String reason) {
            kind = "failure";
            msg = reason;
        }

        public void onError(int code, String reason) {
            kind = "error";
            msg = reason;
        }
    }

    static Got run(Consumer<ResultCallback<Map<String, String>>> job) {
        Got got = new Got();
        job.accept(got);
        await(() -> got.kind != null);
        return got;
    }

    static GameServer.Endpoint refuse(String msg, String errorCode) {
        return form -> {
            JsonObject answer = GameServer.fail(msg);
            JsonObject data = new JsonObject();
            data.addProperty("ERROR_CODE", errorCode);
            answer.add("data", data);
            return answer;
        };
    }

    final Games37SDKApi api = new Games37SDKApi();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    int asked(String path) {
        return Collections.frequency(server.getRequests(), path);
    }

    @Test
    public void autoLoginOnFreshInstallIsAnonymousAndReusesTheGpId() {
        Got first = run(cb -> api.login(activity, cb));
        assertEquals("ANYNOMOUS_TYPE", first.data.get("USER_TYPE"));
        for (String key : new String[]{"UID", "LOGIN_ACCOUNT", "GAME_TOKEN", "LOGIN_TOKEN", "SID"}) {
            assertFalse(key, first.data.get(key).isEmpty());
        }
        assertEquals("0", first.data.get("IS_BIND_FB"));
        assertEquals("googlePlay", first.data.get("channelId"));
        assertEquals(first.data.get("UID"), AnalyticsManager.getInstance().getUserId());
        assertEquals(first.data.get("LOGIN_ACCOUNT"), AnalyticsManager.getInstance().getLoginAccount());
        assertEquals(first.data.get("UID"),
                SharedPrefsUtil.getString(activity, BaseLoginDao.commonPrefsName, "PREF_USER_ID", ""));
        String gpId = ConfigManager.getInstance().getGpId();
        assertNotNull(gpId);

        Got again = run(cb -> api.login(activity, cb));
        assertEquals(first.data.get("UID"), again.data.get("UID"));
        assertEquals(gpId, ConfigManager.getInstance().getGpId());
        assertEquals("ANYNOMOUS_TYPE", JapanLoginDao.getInstance().getLastUserType(activity));
    }

    @Test
    public void loginWithoutNetworkCallsOnErrorWithTheNotice() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        Got got = run(cb -> api.login(activity, cb));
        assertEquals("error", got.kind);
        assertEquals(activity.getString(R.string.d1_network_error_notice), got.msg);
        assertEquals(0, asked("/direct_login/v2"));
    }

    @Test
    public void facebookAndGoogleLoginThroughPlatformSignIn() {
        Got facebook = run(cb -> api.loginByType(activity, UserType.FACEBOOK_TYPE, cb));
        assertEquals("FACEBOOK_TYPE", facebook.data.get("USER_TYPE"));
        assertEquals("1", facebook.data.get("IS_BIND_FB"));
        assertFalse(facebook.data.get("FB_NAME").isEmpty());

        Got google = run(cb -> api.loginByType(activity, UserType.GOOGLE_TYPE, cb));
        assertEquals("GOOGLE_TYPE", google.data.get("USER_TYPE"));
        assertEquals("1", google.data.get("IS_BIND_GP"));
        assertNotEquals(facebook.data.get("UID"), google.data.get("UID"));

        // the next login starts with the type saved last, and the same Google user finds the same account
        Got auto = run(cb -> api.login(activity, cb));
        assertEquals("GOOGLE_TYPE", auto.data.get("USER_TYPE"));
        assertEquals(google.data.get("UID"), auto.data.get("UID"));
        assertEquals(2, asked("/google/v3"));
    }

    @Test
    public void autoLoginFallbacks() {
        // ERROR_CODE 1 on a third-party auto login: anonymous login instead
        JapanLoginDao.getInstance().setLastUserType(activity, UserType.GOOGLE_TYPE);
        server.on("/google/v3", refuse("google account not found", "1"));
        assertEquals("ANYNOMOUS_TYPE", run(cb -> api.login(activity, cb)).data.get("USER_TYPE"));

        // ERROR_CODE 190 (expired Facebook token): signs in on Facebook again and logs in
        JapanLoginDao.getInstance().setLastUserType(activity, UserType.FACEBOOK_TYPE);
        PlatformSignIn.getInstance().signIn(activity, PlatformSignIn.FACEBOOK);
        PlatformSignIn.getInstance().expireToken(activity, PlatformSignIn.FACEBOOK);
        assertEquals("FACEBOOK_TYPE", run(cb -> api.login(activity, cb)).data.get("USER_TYPE"));
        assertEquals(2, asked("/facebook/v3"));

        // any other error: onFailure with the server's msg
        server.on("/facebook/v3", refuse("account suspended", "7"));
        Got got = run(cb -> api.login(activity, cb));
        assertEquals("failure", got.kind);
        assertEquals("account suspended", got.msg);
    }

    @Test
    public void switchAccountThenReLogin() {
        Got anonymous = run(cb -> api.login(activity, cb));
        // switching signs the Facebook user signed in before out: another one logs in
        String fbBefore = PlatformSignIn.getInstance().signIn(activity, PlatformSignIn.FACEBOOK).name;
        Map<String, String> switched = new HashMap<String, String>();
        DataBundle toFacebook = new DataBundle();
        toFacebook.putStringData(LoginManagerImpl.USER_TYPE_KEY, "FACEBOOK_TYPE");
        api.switchAccount(activity, toFacebook, (code, result) -> {
            switched.putAll(result);
            switched.put("code", String.valueOf(code));
        });
        await(() -> !switched.isEmpty());
        assertEquals("1", switched.get("code"));
        assertEquals("FACEBOOK_TYPE", switched.get("userType"));
        assertNotEquals(anonymous.data.get("UID"), switched.get("userId"));
        assertNotEquals(fbBefore, switched.get("fb_name"));
        assertEquals(AnalyticsManager.getInstance().getToken(), switched.get("sign"));
        assertEquals(ConfigManager.getInstance().getGpId(), switched.get("device"));
        assertEquals("g37jp", switched.get("gameCode"));
        assertEquals("1", switched.get("is_fb_bind"));

        Got relogin = run(cb -> api.reLogin(activity, UserType.FACEBOOK_TYPE, cb));
        assertEquals("success", relogin.kind);
        assertFalse(AnalyticsManager.getInstance().isLoggedIn());
        assertEquals("", SharedPrefsUtil.getString(activity, BaseLoginDao.commonPrefsName, "PREF_USER_ID", ""));
        assertEquals("NULL_TYPE", JapanLoginDao.getInstance().getLastUserType(activity));
        assertFalse(SharedPrefsUtil.getBoolean(activity, BaseLoginDao.commonPrefsName, "PREF_FACEBOOK_LOGIN", true));
        // Facebook was signed out: the next Facebook login is another user
        Got facebook = run(cb -> api.loginByType(activity, UserType.FACEBOOK_TYPE, cb));
        assertNotEquals(switched.get("userId"), facebook.data.get("UID"));

        server.on("/facebook/v3", refuse("facebook is down", "3"));
        switched.clear();
        api.switchAccount(activity, toFacebook, (code, result) -> {
            switched.putAll(result);
            switched.put("code", String.valueOf(code));
        });
        await(() -> !switched.isEmpty());
        assertEquals("0", switched.get("code"));
        assertEquals("facebook is down", switched.get("msg"));
    }
}
