package com.lanrato.riversdk.core.purchase.pur.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.action.PurchaseAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallbackWrapper;
import com.lanrato.riversdk.core.purchase.model.ActionResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActionChainTest {

    /** An action that ends as it is told, keeping what it was given. */
    static class Step extends PurchaseAction<Object, ActionResult<Object>> {
        final int code;
        final int errCode;
        final String msg;
        Object input;

        Step(String name, int code, int errCode, String msg) {
            super(name);
            this.code = code;
            this.errCode = errCode;
            this.msg = msg;
        }

        @Override
        public void run(Callback2 callback, Object params) {
            input = params;
            setPurchaseResult(new ActionResult<Object>(code, errCode, msg, code == RESULT_SUCCESS, params));
            callback.finished(actionName, code, errCode, msg, null);
        }
    }

    /** Runs the steps as a purchase chain; answers "ok", or the code, step and message it failed with. */
    private static String run(Step... steps) {
        final StringBuilder answer = new StringBuilder();
        PurchaseInfo info = new PurchaseInfo("r1", "Hero", "12", "s1", "gem_1", "cp1", "", "1");
        List<PurchaseAction> actions = new ArrayList<PurchaseAction>(Arrays.asList(steps));
        ActionChain chain = new PurchaseActionChain(RuntimeEnvironment.getApplication(), actions, 0, null, null, "test");
        chain.purchaseInfo = info;
        chain.setCallback(new PurchaseCallbackWrapper(chain, new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                answer.append("ok ").append(data.getString("PRODUCT_ID"));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                answer.append(errorCode);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> extras) {
                answer.append(errorCode).append(' ').append(extras.get("PURCHASE_STEP")).append(' ').append(errorMsg);
            }

            @Override
            public void onCancel() {
                answer.append("cancel");
            }
        }));
        chain.start("purchase");
        return answer.toString();
    }

    @Test
    public void errorsReachTheCallerWithTheirStepsCode() {
        int failure = PurchaseAction.RESULT_FAILURE;
        assertEquals("20000 InitAction x", run(new Step("InitAction", failure, 10003, "x")));
        assertEquals("20010 QueryAction x", run(new Step("QueryAction", failure, 10004, "x")));
        assertEquals("20021 GetOrderIdAction x", run(new Step("GetOrderIdAction", failure, 0, "x")));
        assertEquals("20020 GetOrderIdAction [10001]x", run(new Step("GetOrderIdAction", PurchaseAction.RESULT_ERROR, 10001, "[10001]x")));
        assertEquals("20030 InAppPurchaseAction x", run(new Step("InAppPurchaseAction", failure, 10005, "x")));
        assertEquals("20051 DeliverAction x", run(new Step("DeliverAction", failure, 0, "x")));
        assertEquals("20050 DeliverAction [10001]x", run(new Step("DeliverAction", failure, 0, "[10001]x")));
    }

    @Test
    public void consumeAndDeliveryErrorsGoOn() {
        Step deliver = new Step("DeliverAction", PurchaseAction.RESULT_SUCCESS, 1, "SUCCESS");
        assertEquals("ok gem_1", run(new Step("ConsumeAction", PurchaseAction.RESULT_ERROR, 10006, "x"), deliver));
        assertSame("purchase", deliver.input);
        assertEquals("ok gem_1", run(new Step("DeliverAction", PurchaseAction.RESULT_ERROR, 10001, "[10001]x")));
    }

    private static OrderInfo order(String cpOrderId, String transId, String timestamp) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderId(cpOrderId);
        order.setTransId(transId);
        order.setTimestamp(timestamp);
        return order;
    }

    @Test
    public void equalOrdersHashAlikeAndOrdersWithoutTimeSortLast() {
        OrderInfo dated = order("cp1", "t1", "20260101");
        OrderInfo sameTrans = order("cp2", "t1", null);
        OrderInfo undated = order("cp3", "t2", null);
        assertTrue(!dated.equals(sameTrans) || dated.hashCode() == sameTrans.hashCode());
        assertTrue(dated.equals(order("cp1", "t1", null)));
        assertEquals(OrderInfo.LESS, dated.compareTo(sameTrans));
        assertEquals(OrderInfo.GREATER, sameTrans.compareTo(dated));
        assertEquals(OrderInfo.EQUAL, sameTrans.compareTo(undated));
    }
}
