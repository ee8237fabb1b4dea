package com.lanrato.riversdk.games37.dki.bindmanager;

import static com.lanrato.riversdk.games37.dki.bindmanager.LoginManagerImplTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.games37.Games37SDKApi;
import com.lanrato.riversdk.games37.login.JapanLoginDao;

import java.util.Map;

import platformsignin.PlatformSignIn;
import testsupport.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Games37BindManagerTest extends ServerTestBase {

    final Games37SDKApi api = new Games37SDKApi();
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void bindFacebookThenUnbindGoogleOfAnotherTypeThenBindGoogle() {
        String uid = run(cb -> api.loginByType(activity, UserType.GOOGLE_TYPE, cb)).data.get("UID");
        // binding Facebook signs out the Facebook user signed in before and binds a new one
        String before = PlatformSignIn.getInstance().signIn(activity, PlatformSignIn.FACEBOOK).name;
        Map<String, String> bound = run(cb -> api.bind(activity, UserType.FACEBOOK_TYPE, cb)).data;
        assertEquals("1", bound.get("IS_BIND_FB"));
        assertNotEquals(before, bound.get("FB_NAME"));
        assertEquals("1", JapanLoginDao.getInstance().getIsBindFb(activity));
        assertEquals(bound.get("FB_NAME"), JapanLoginDao.getInstance().getFbName(activity));

        // the bound Facebook user logs in to the same account
        assertEquals(uid, run(cb -> api.loginByType(activity, UserType.FACEBOOK_TYPE, cb)).data.get("UID"));
        Map<String, String> unbound = run(cb -> api.unbind(activity, UserType.GOOGLE_TYPE, cb)).data;
        assertEquals("0", unbound.get("ISLOGOUT"));
        assertEquals("0", unbound.get("IS_BIND_GP"));
        assertEquals(UserType.FACEBOOK_TYPE, AnalyticsManager.getInstance().getUserType());

        assertEquals("1", run(cb -> api.bind(activity, UserType.GOOGLE_TYPE, cb)).data.get("IS_BIND_GP"));
        assertEquals(uid, run(cb -> api.loginByType(activity, UserType.GOOGLE_TYPE, cb)).data.get("UID"));
    }

    @Test
    public void unbindFacebookLoggedInLogsOutThenFails() {
        run(cb -> api.loginByType(activity, UserType.FACEBOOK_TYPE, cb));
        Map<String, String> unbound = run(cb -> api.unbind(activity, UserType.FACEBOOK_TYPE, cb)).data;
        assertEquals("1", unbound.get("ISLOGOUT"));
        assertEquals(UserType.ANYNOMOUS_TYPE, AnalyticsManager.getInstance().getUserType());
        assertEquals("ANYNOMOUS_TYPE", JapanLoginDao.getInstance().getLastUserType(activity));

        LoginManagerImplTest.Got again = run(cb -> api.unbind(activity, UserType.FACEBOOK_TYPE, cb));
        assertEquals("failure", again.kind);
        assertEquals("missing bindAccount", again.msg);
    }
}
