package com.lanrato.riversdk.games37.business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType;
import com.lanrato.riversdk.games37.Games37SDKApi;
import com.lanrato.riversdk.games37.purchase.Games37PurchaseBusiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewLauncherTest {

    private static final String DIR_LOGIN = "https://mobile-passport.example/login/dirLogin?";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsManager session = AnalyticsManager.getInstance();
        session.setLoginAccount("player1");
        session.setUserId("u1");
        session.setLanguage("ja");
        session.setRoleInfo("s1", "r1", "Hero", "10");
        PurchaseInfo order = new PurchaseInfo("r2", "Mage", "20", "s2", "gem_100", "cp1", "ext", "1");
        Games37PurchaseBusiness.getInstance().saveOrderBundle(activity, order);
    }

    private String open(WebType type, Bundle extra) {
        new Games37SDKApi().openPage(activity, type, extra);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Uri.decode(intent.getStringExtra("URL"));
    }

    private static void check(String url, String start, String... parts) {
        assertTrue(url, url.startsWith(start));
        for (String part : parts) {
            assertTrue(url, url.contains(part));
        }
    }

    @Test
    public void eachPageOpensOnTheUrlBuiltFromSessionOrderAndConfig() {
        check(open(WebType.FAQ, null), DIR_LOGIN, "forward=https://mobile-support.example/create?", "roleId=r1");
        check(open(WebType.SELECT_RECHARGE, null), "https://mobile-store.example/en/select?", "serverId=s2", "roleId=r2");
        check(open(WebType.RECHARGE, null), DIR_LOGIN, "forward=https://mobile-store.example/en/mobile/?", "productId=gem_100");
        String bbs = open(WebType.BBS, null);
        check(bbs, DIR_LOGIN, "forward=https://mobile-res.example/bbs_sdk/?", "lang=ja");
        check(open(WebType.ACCOUNT, new Bundle()), "https://mobile-res.example/passport/#", "userName=player1", "roleLevel=10");
        Bundle notice = new Bundle();
        notice.putString("url", "https://mobile-res.example/notice/");
        notice.putString("roleId", "r3");
        check(open(WebType.NOTIFICATION_FUNCTION, notice), DIR_LOGIN, "forward=https://mobile-res.example/notice/?", "role_id=r3");

        WebViewLauncher.openPage(activity, WebType.BBS, null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        check(bbs, DIR_LOGIN, "forward=" + browser.getData().getQueryParameter("forward"));
        check(browser.getDataString(), DIR_LOGIN);

        Uri pageUrl = Uri.parse(WebViewLauncher.getPageUrl(activity, WebType.BBS, null));
        assertEquals("https://passport.example/login/dirLogin", pageUrl.buildUpon().clearQuery().toString());
        check(pageUrl.getQueryParameter("forward"), DIR_LOGIN, "loginAccount=player1", "serverId=s1");
    }

    @Test
    public void anEmptyUrlStartsNothing() {
        WebViewLauncher.openUrl(activity, "");
        WebViewUtil.openWebPage(activity, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
