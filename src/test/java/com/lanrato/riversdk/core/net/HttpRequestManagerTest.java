package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpConfig;

import gameserver.GameServer;
import okhttp3.Interceptor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest extends ServerTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    private static class Answer implements JsonCallback<JSONObject> {
        JSONObject json;
        String error;
        Thread thread;

        @Override
        public void callbackSuccess(JSONObject response) {
            json = response;
            thread = Thread.currentThread();
        }

        @Override
        public void callbackError(String msg) {
            error = msg;
            thread = Thread.currentThread();
        }
    }

    private Answer post(String url, RequestEntity entity) {
        Answer answer = new Answer();
        HttpRequestManager.getInstance().request(app, url, entity, false, answer);
        await(() -> answer.thread != null);
        assertSame(Looper.getMainLooper().getThread(), answer.thread);
        return answer;
    }

    @Test
    public void postsFormAndAnswersParsedJsonOnMainThread() throws Exception {
        server.on("/core/echo", form -> {
            JsonObject data = new JsonObject();
            form.forEach(data::addProperty);
            return GameServer.ok(data);
        });
        RequestEntity entity = new RequestEntity();
        entity.put("gameCode", "g37jp");
        entity.put("name", "a b&c");
        Answer answer = post("https://passport.example/core/echo", entity);
        assertNull(answer.error);
        assertEquals(1, answer.json.getInt("result"));
        assertEquals("a b&c", answer.json.getJSONObject("data").getString("name"));
        assertEquals("g37jp", answer.json.getJSONObject("data").getString("gameCode"));
    }

    @Test
    public void notJsonFailedConnectionAndTimeoutCallError() {
        // the stand-in answers an unknown path with plain text
        assertTrue(post("https://passport.example/core/none", new RequestEntity()).error.contains("not json"));

        // the config's read timeout ends a slow answer
        server.on("/core/slow", form -> {
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return GameServer.ok(null);
        });
        HttpConfig config = new HttpConfig();
        config.setReadTimeout(1);
        config.setInterceptors(new Interceptor[]{server.interceptor()});
        HttpRequestManager.getInstance().setHttpConfig(config);
        assertTrue(post("https://passport.example/core/slow", new RequestEntity()).error.contains("network error"));

        server.stop();
        assertTrue(post("https://passport.example/core/echo", new RequestEntity()).error.contains("network error"));
    }
}
