package com.lanrato.riversdk.games37.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.Games37SDKApi;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.ServerTestBase;

/**
 * The short example (not part of the test run): Robolectric boots Games37Application, the stubs/ game
 * server answers, the game logs in and opens the FAQ page through Games37SDKApi. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example extends ServerTestBase {

    @Test
    public void loginAndOpenPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Games37SDKApi api = new Games37SDKApi();
        final AtomicReference<String> answer = new AtomicReference<String>();
        api.login(activity, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                answer.set("login " + code + " " + result);
            }

            @Override
            public void onFailure(int code, String msg) {
                answer.set("login failed " + code + " " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                answer.set("login error " + code + " " + msg);
            }
        });
        await(() -> answer.get() != null);
        System.out.println(answer.get());

        api.openPage(activity, WebViewUtil.WebType.FAQ, null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        System.out.println("page " + (page == null ? "none" : page.getComponent().getClassName() + " " + page.getStringExtra("URL")));
    }
}
