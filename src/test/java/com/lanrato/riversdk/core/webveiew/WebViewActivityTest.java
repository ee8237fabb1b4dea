package com.lanrato.riversdk.core.webveiew;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.Games37SDKApi;
import com.lanrato.riversdk.games37.model.Games37JSMethod;
import com.lanrato.riversdk.games37.webview.Games37WebContentView;
import com.lanrato.riversdk.games37.webview.Games37WebviewActivity;
import com.lanrato.riversdk.games37.webview.Games37WebviewToolBar;
import com.lanrato.riversdk.games37.webview.ThirdPayWebiewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String URL = "https://mobile-store.example/en/select?";

    private static Intent launch(PurchaseInfo info) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new Games37SDKApi().openPurchase(game, WebViewUtil.WebType.SELECT_RECHARGE, info, null);
        return shadowOf(game).getNextStartedActivity();
    }

    private static void click(WebViewActivity page, String id) {
        page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName())).performClick();
    }

    // The window shows 1/part of the screen, as when the soft keyboard covers the rest.
    private static void keyboard(WebViewActivity page, int part) {
        View decor = page.getWindow().getDecorView();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() / part);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void showsThePageWithToolbarAndJsMethodAndTheToolbarActsOnIt() {
        Intent intent = launch(null);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Games37WebContentView content = (Games37WebContentView) page.getContentView();
        Games37WebviewToolBar toolbar = (Games37WebviewToolBar) content.getExtendView();
        ShadowWebView web = shadowOf(content.getWebView());
        assertTrue(web.getLastLoadedUrl().startsWith(URL));
        assertEquals(intent.getStringExtra("URL"), web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("sdkCtrl") instanceof Games37JSMethod);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        content.getWebView().scrollTo(0, 400);
        assertEquals(View.GONE, toolbar.getVisibility());
        content.getWebView().scrollTo(0, 100);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        keyboard(page, 2);
        assertEquals(View.GONE, toolbar.getVisibility());
        keyboard(page, 1);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        web.pushEntryToHistory(URL);
        web.pushEntryToHistory(URL + "#second");
        click(page, "iv_backward");
        click(page, "iv_forward");
        click(page, "iv_reload");
        assertEquals("1 1 1", web.getGoBackInvocations() + " " + web.getGoForwardInvocations() + " " + web.getReloadInvocations());
        click(page, "iv_close");
        assertTrue(page.isFinishing());
    }

    @Test
    public void eachActivityHandsThePurchaseToTheJsMethodAndBackGoesBackExceptForThirdPay() {
        PurchaseInfo info = new PurchaseInfo("r1", "Hero", "10", "s1", "gem_100", "cp1", "ext", "1");
        for (Class<? extends WebViewActivity> type : new Class[]{WebViewActivity.class, Games37WebviewActivity.class,
                ThirdPayWebiewActivity.class}) {
            Intent intent = launch(info);
            WebViewActivity page = Robolectric.buildActivity(type, intent.setClassName(intent.getComponent().getPackageName(),
                    type.getName())).setup().get();
            assertEquals(GsonUtils.getGson().toJson(info), ((Games37JSMethod) page.getContentView().getSdkJSMethod()).getPurchaseInfo());
            ShadowWebView web = shadowOf(page.getContentView().getWebView());
            web.pushEntryToHistory(URL);
            web.pushEntryToHistory(URL + "#second");
            page.onBackPressed();
            assertEquals(type == ThirdPayWebiewActivity.class ? 0 : 1, web.getGoBackInvocations());
            assertEquals(type == ThirdPayWebiewActivity.class, page.isFinishing());
        }
    }
}
