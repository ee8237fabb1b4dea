package com.lanrato.riversdk.functions.googleplay.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ServerTestBase;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseHandlerV9Test {

    static class Result<T> implements PurchaseCallback<T> {
        T data;
        int code;
        String msg;
        boolean done;

        public void onSuccess(T data) { this.data = data; code = 1; done = true; }
        public void onFailure(int code, String msg) { this.code = code; this.msg = msg; done = true; }
        public void onError(int code, String msg, Map<String, Object> extras) { onFailure(code, msg); }
        public void onCancel() { onFailure(-1, "cancel"); }

        Result<T> await() {
            ServerTestBase.await(() -> done);
            return this;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final GooglePlayPurchaseHandlerV9 handler = new GooglePlayPurchaseHandlerV9();
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        BillingClient.reset();
        BillingClient.addProduct("{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"$0.99\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\",\"title\":\"Gem\"}");
        BillingClient.addProduct("{\"productId\":\"gold\",\"type\":\"inapp\"}");
        BillingClient.addProduct("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\"}");
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    private void connect() {
        connect(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    private void connect(String publicKey) {
        PlatformInfo.setGooglePublicKey(publicKey);
        Result<Integer> setup = new Result<>();
        handler.startSetup(context, PlatformInfo.getPlatformConfig(PlatformInfo.Platform.GOOGLEPLAY), setup);
        assertEquals(Integer.valueOf(1), setup.await().data);
    }

    @Test
    public void setupWithTheConfiguredKeyAndSubsSupport() {
        connect(ConfigManager.getInstance().getConfig().getStringData("GOOGLE_API_KEY"));
        assertEquals(Integer.valueOf(1), subs().data);
        BillingClient.answerNextCalls(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, 1);
        assertEquals(Integer.valueOf(0), subs().data);
    }

    private Result<Integer> subs() {
        Result<Integer> subs = new Result<>();
        handler.querySubsSupport(context, subs);
        return subs.await();
    }

    @Test
    public void productDetailsFromTheCatalogue() {
        connect();
        Result<PurchaseProductDetails> gem = new Result<>();
        handler.queryInAppProductDetails(context, "gem", gem);
        assertEquals("990000", gem.await().data.getPriceMicros());
        assertEquals("USD", gem.data.getCurrencyCode());
        assertTrue(gem.data.getJsonData().contains("$0.99"));
        Result<List<PurchaseProductDetails>> list = new Result<>();
        handler.queryInAppProductDetailsList(context, Arrays.asList("gem", "gold", "vip"), list);
        assertEquals(2, list.await().data.size());
        Result<PurchaseProductDetails> vip = new Result<>();
        handler.querySubsProductDetails(context, "vip", vip);
        assertEquals("$4.99", vip.await().data.getPrice());

        Result<List<PurchaseProductDetails>> unknown = new Result<>();
        handler.queryProductDetailsByType(context, 1, Collections.singletonList("nope"), unknown);
        assertEquals(10004, unknown.await().code);
        assertEquals(context.getString(com.lanrato.riversdkgames37.R.string.r1_gp_product_id_not_exists), unknown.msg);
    }

    private Result<StorePurchaseData> purchase(String productId) throws Exception {
        Result<PurchaseProductDetails> details = new Result<>();
        handler.queryInAppProductDetails(context, productId, details);
        OrderInfo order = new OrderInfo();
        order.setProductDetails(details.await().data);
        order.setTransId("T100");
        order.setUserId("U7");
        Result<StorePurchaseData> result = new Result<>();
        handler.startPurchase(Robolectric.buildActivity(Activity.class).setup().get(), order, result);
        return result.await();
    }

    @Test
    public void purchaseUnpaidOtherProductBadSignatureAndPaid() throws Exception {
        connect();
        Result<StorePurchaseData> unpaid = purchase("gem");
        assertEquals(10005, unpaid.code);
        assertTrue(unpaid.msg.startsWith("[1]:"));
        BillingClient.payNextFlow(keys.getPrivate(), "other");
        Result<StorePurchaseData> other = purchase("gem");
        assertEquals(10005, other.code);
        assertEquals("Error during purchase", other.msg);
        BillingClient.payNextFlow(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate(), null);
        Result<StorePurchaseData> badSignature = purchase("gem");
        assertEquals(10005, badSignature.code);
        assertTrue(badSignature.msg.contains("signature is bad"));

        BillingClient.payNextFlow(keys.getPrivate(), null);
        StorePurchaseData paid = purchase("gold").data;
        assertEquals("T100", paid.getDeveloperPayload());
        assertEquals("U7", new JSONObject(paid.getOriginPurchaseData()).getString("obfuscatedAccountId"));
        assertEquals("gold", paid.getProductId());
        assertNotNull(paid.getOrderId());
        assertNotNull(paid.getPurchaseToken());
        assertNotNull(paid.getSignature());
    }

    @Test
    public void consumeOneConsumeAListAndQueryPurchases() throws Exception {
        connect();
        BillingClient.addOwnedPurchase(context, "gem", keys.getPrivate());
        BillingClient.addOwnedPurchase(context, "gold", keys.getPrivate());
        Result<List<StorePurchaseData>> owned = new Result<>();
        handler.queryPurchases(context, "inapp", owned);
        assertEquals(2, owned.await().data.size());

        Result<StorePurchaseData> one = new Result<>();
        handler.consumePurchase(context, owned.data.get(0), one);
        assertEquals("gem", one.await().data.getProductId());

        StorePurchaseData unknown = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        unknown.setOriginPurchaseData("{\"orderId\":\"GPA.0\",\"purchaseToken\":\"gone\"}");
        Result<Map<String, Object>> list = new Result<>();
        handler.consumePurchases(context, Arrays.asList(owned.data.get(1), unknown), list);
        List<StorePurchaseData> consumed = (List<StorePurchaseData>) list.await().data.get("CONSUME_SUCCESS_LIST");
        assertEquals("gold", consumed.get(0).getProductId());
        Map<StorePurchaseData, ?> failed = (Map<StorePurchaseData, ?>) list.data.get("CONSUME_FAIL_MAP");
        assertEquals("GPA.0", failed.keySet().iterator().next().getOrderId());

        Result<List<StorePurchaseData>> left = new Result<>();
        handler.queryPurchases(context, "inapp", left);
        assertEquals(0, left.await().data.size());
    }

    @Test
    public void transientResponsesAreRetriedUpToTheirLimit() {
        connect();
        BillingClient.answerNextCalls(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        Result<List<StorePurchaseData>> reconnected = new Result<>();
        handler.queryPurchases(context, "inapp", reconnected);
        assertEquals(0, reconnected.await().data.size());

        BillingClient.answerNextCalls(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 2);
        Result<List<StorePurchaseData>> timedOut = new Result<>();
        handler.queryPurchases(context, "inapp", timedOut);
        assertEquals(10004, timedOut.await().code);
        assertTrue(timedOut.msg.startsWith("[-3]:"));
    }
}
