package com.lanrato.riversdk.games37.purchase;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseManager;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.record.purchase.PurchaseRecordManager;
import com.lanrato.riversdk.games37.Games37SDKApi;
import com.lanrato.riversdkgames37.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;
import testsupport.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class Games37PurchaseBusinessTest extends ServerTestBase {

    private final Games37SDKApi api = new Games37SDKApi();
    private final AtomicReference<Integer> code = new AtomicReference<Integer>();
    private final Map<String, String> result = new HashMap<String, String>();
    private KeyPair keys;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        ConfigManager.getInstance().getPlatformConfig().putStringData("GOOGLE_API_KEY",
                Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        BillingClient.reset();
        BillingClient.addProduct("{\"productId\":\"gem_1\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"Gem\",\"description\":\"One gem\"}");
        AnalyticsManager.getInstance().setUserId("10000001");
        AnalyticsManager.getInstance().setLoginAccount("g37_10000001");
        AnalyticsManager.getInstance().clearPreRegisterPurchase();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void release() {
        PurchaseManager.getInstance().release();
    }

    private ActivityController<GooglePlayV3Activity> purchase() {
        api.purchase(game, new PurchaseInfo("r1", "Hero", "12", "s1", "gem_1", "cp1", "note", "1"), (c, r) -> {
            result.putAll(r);
            code.set(c);
        });
        return Robolectric.buildActivity(GooglePlayV3Activity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    private static RiverDataMonitor.Event lastFailure() {
        RiverDataMonitor.Event tracked = null;
        for (RiverDataMonitor.Event event : RiverDataMonitor.getInstance().getEvents()) {
            tracked = "purchase_failed".equals(event.getAction()) ? event : tracked;
        }
        return tracked;
    }

    @Test
    public void paidPurchaseIsDelivered() {
        BillingClient.payNextFlow(keys.getPrivate(), null);
        purchase();
        await(() -> code.get() != null);
        assertEquals(1, (int) code.get());
        assertEquals("gem_1", result.get("PRODUCT_ID"));
        assertTrue(result.get("SDK_ORDER_ID").startsWith("G37"));
        assertTrue(result.get("CO_ORDER_ID").startsWith("GPA."));
        assertFalse(result.get("SDK_TRANS_ID").isEmpty());
        assertTrue(server.getRequests().containsAll(asList("/en/google_play/submit", "/en/google_play/callback")));
        assertFalse(BillingClient.isOwned("gem_1"));
        assertEquals("s1", new PurchaseDao().getServerId(game));
    }

    @Test
    public void purchaseNotSignedWithTheGameKeyFailsAtInAppPurchase() throws Exception {
        BillingClient.payNextFlow(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), null);
        purchase();
        await(() -> code.get() != null);
        assertEquals(0, (int) code.get());
        assertEquals("20030", result.get("errorCode"));
        assertEquals("InAppPurchaseAction", result.get("purchaseStep"));
        assertTrue(result.get("sdkOrderId").startsWith("G37"));
        assertFalse(server.getRequests().contains("/en/google_play/callback"));

        RiverDataMonitor.Event tracked = lastFailure();
        assertEquals("inapp_purchase_end", tracked.getParams().get("stage"));
        assertEquals("4", tracked.getParams().get("stageId"));
        assertEquals("20030", tracked.getParams().get("errorCode"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Purchase failed", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().endsWith("[20030]"));
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.tv_btn)).getText().toString());
    }

    @Test
    public void closingThePurchaseWhileOrderingCancelsIt() {
        server.on("/en/google_play/submit", form -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return GameServer.fail("too late");
        });
        purchase().destroy();
        await(() -> code.get() != null);
        assertEquals("20021", lastFailure().getParams().get("errorCode"));
        idle(1500);
        assertEquals(-1, (int) code.get());
    }

    @Test
    public void historyConsumesOwnedPurchasesAndFindsPreRegister() {
        Purchase gem = BillingClient.addOwnedPurchase(game, "gem_1", keys.getPrivate());
        Purchase pre = BillingClient.addOwnedPurchase(game, PurchaseUtils.getPreRegisterProductId(game), keys.getPrivate());
        api.checkPurchaseHistory(game);
        await(() -> PurchaseRecordManager.getInstance().isConsumed(gem.getPurchaseToken()));
        assertFalse(PurchaseRecordManager.getInstance().isConsumed(pre.getPurchaseToken()));
        assertTrue(AnalyticsManager.getInstance().isPreRegisterUser());
        assertEquals(pre.getPurchaseToken(), AnalyticsManager.getInstance().getPreRegisterPurchase().getPurchaseToken());
    }

    @Test
    public void preRegisterRewardIsDeliveredOnce() {
        BillingClient.addOwnedPurchase(game, PurchaseUtils.getPreRegisterProductId(game), keys.getPrivate());
        api.checkPurchaseHistory(game);
        await(() -> AnalyticsManager.getInstance().isPreRegisterUser());
        StorePurchaseData preRegister = AnalyticsManager.getInstance().getPreRegisterPurchase();
        api.getPreRegisterReward(game, "s1", "r1", "Hero");
        await(() -> !AnalyticsManager.getInstance().isPreRegisterUser());
        assertFalse(BillingClient.isOwned(preRegister.getProductId()));

        AnalyticsManager.getInstance().setPreRegisterPurchase(preRegister);
        AnalyticsManager.getInstance().setPreRegisterRewardAvailable(true);
        api.getPreRegisterReward(game, "s1", "r1", "Hero");
        idle(500);
        assertEquals(1, Collections.frequency(server.getRequests(), "/en/google_play/callback"));
    }

    @Test
    public void thirdPaymentStatusOfAFreshUser() {
        final AtomicReference<String> answer = new AtomicReference<String>();
        api.login(game, new ResultCallback<Map<String, String>>() {
            public void onSuccess(int c, Map<String, String> data) { answer.set("login " + data.get("UID")); }
            public void onFailure(int c, String msg) { answer.set(msg); }
            public void onError(int c, String msg) { answer.set("error " + msg); }
        });
        await(() -> answer.get() != null);
        assertEquals("login " + AnalyticsManager.getInstance().getUserId(), answer.getAndSet(null));
        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int c, JSONObject data) {
                answer.set("open " + data.optInt("isOpen"));
            }

            @Override
            public void onFailure(int c, String msg) {
                answer.set(msg);
            }

            @Override
            public void onError(int c, String msg) {
                answer.set("error " + msg);
            }
        };
        api.getThirdPaymentStatus(game, new PurchaseInfo("r1", "Hero", "12", "s1", "gem_1", "", "", "1"), callback);
        await(() -> answer.get() != null);
        assertEquals("open 1", answer.getAndSet(null));

        api.getThirdPaymentStatus(game, new PurchaseInfo("r1", "Hero", "12", "s1", null, "", "", "1"), callback);
        await(() -> answer.get() != null);
        assertEquals("missing productId", answer.getAndSet(null));

        AnalyticsManager.getInstance().setUserId("unknown");
        api.getThirdPaymentStatus(game, new PurchaseInfo("r1", "Hero", "12", "s1", "gem_1", "", "", "1"), callback);
        await(() -> answer.get() != null);
        assertEquals("sign error", answer.get());
    }
}
