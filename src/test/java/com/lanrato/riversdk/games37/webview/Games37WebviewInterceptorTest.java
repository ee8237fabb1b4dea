package com.lanrato.riversdk.games37.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonParser;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.games37.business.BusinessCallUtilTest.Rec;
import com.lanrato.riversdk.games37.business.WebViewLauncher;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;
import testsupport.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class Games37WebviewInterceptorTest extends ServerTestBase {

    static class Listener extends Rec<CacheEntryData> implements WebViewCacheInterceptor.InterceptorListener {
    }

    private static final String PAGE = "https://mstore.shop.example/webview/1087/index.html";
    private static final String SCRIPT = "https://mstore.shop.example/webview/static/app.js";

    private final Listener listener = new Listener();
    private final Games37WebviewInterceptor interceptor = new Games37WebviewInterceptor(listener);

    private void pull(String expected) {
        listener.kind = null;
        interceptor.init(RuntimeEnvironment.getApplication());
        assertTrue(listener.await().startsWith(expected));
    }

    @Test
    public void preloadCachesTheListedEntriesAndTheWebViewServesThem() throws Exception {
        pull("success 1");
        assertTrue(RiverDataMonitor.getInstance().getTrackNetworkInterceptors().stream().anyMatch(i -> i.intercept(SCRIPT)));

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewLauncher.openUrl(game, PAGE);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = page.getContentView().getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, PAGE, null);
        await(() -> client.shouldInterceptRequest(web, SCRIPT) != null);
        WebResourceResponse cached = client.shouldInterceptRequest(web, SCRIPT);
        assertEquals("application/javascript", cached.getMimeType());
        assertEquals("window.sdkPage = {game: '1087'};", new String(cached.getData().readAllBytes(), StandardCharsets.UTF_8));

        client.onPageStarted(web, "https://other.example/", null);
        assertNull(client.shouldInterceptRequest(web, SCRIPT));

        client.onPageStarted(web, PAGE, null);
        server.on("/webview_op/pull", form -> GameServer.ok(JsonParser.parseString("{\"preload\":0}")));
        pull("success 1");
        assertNull(client.shouldInterceptRequest(web, SCRIPT));
    }

    @Test
    public void anUnparsableListIsAnError() {
        server.on("/webview_op/pull", form -> GameServer.ok(JsonParser.parseString("{\"preload\":\"soon\"}")));
        pull("error 0");
    }
}
