package com.lanrato.riversdk.core.purchase.listener.monitor;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.core.callback.purchase.PurchaseEvent;
import com.lanrato.riversdk.core.callback.purchase.PurchaseEventCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.core.purchase.business.PurchaseUtils;

import java.util.HashMap;
import java.util.Map;

public class PurchaseFailureCallback extends PurchaseEventCallback {

    public PurchaseFailureCallback(Activity activity, PurchaseEventCallback callback) {
        super(activity, callback);
    }

    private String mapStepToEvent(String stepLabel) {
        String event = "unknown";
        switch(stepLabel) {
            case "InitAction":
            case "SubsInitAction":
                event = "init_end";
                break;
            case "QueryAction":
            case "SubsQueryAction":
                event = "query_product_end";
                break;
            case "GetOrderIdAction":
            case "GetOrderIdAsyncAction":
                event = "get_orderid_end";
                break;
            case "InAppPurchaseAction":
            case "SubsPurchaseAction":
                event = "inapp_purchase_end";
                break;
            case "ConsumeAction":
            case "ConsumeListAction":
            case "ReConsumeAction":
                event = "consume_end";
                break;
            case "DeliverAction":
            case "DeliverAsyncAction":
                event = "deliver_end";
                break;
        }
        return event;
    }

    // 支付失败时上报失败阶段及错误信息
    @Override
    protected int handleEvent(PurchaseEvent event) {
        PurchaseEvent.EventData data = event.getEventData();
        int statusCode = data.getStatusCode();
        if (statusCode == 1) {
            return super.handleEvent(event);
        } else {
            Map<String, String> params = data.getParams();

            String errorCode = params.get("errorCode");
            String errorMsg = params.get("errorMsg");
            if (statusCode == -1 && params.containsKey("ext")) {
                String extMsg = params.remove("ext");
                if (!TextUtils.isEmpty(extMsg)) {
                    errorCode = extMsg;
                }
            }

            String msg = buildFailureMessage(statusCode, errorMsg, params);
            String purchaseStep = params.get("purchaseStep");
            String stage = mapStepToEvent(purchaseStep);

            Map<String, String> values = new HashMap<>();
            values.put("statusCode", String.valueOf(statusCode));
            values.put("errorCode", errorCode);
            values.put("msg", msg);
            values.put("sdkOrderId", params.get("sdkOrderId"));
            values.put("sdkTransId", params.get("sdkTransId"));
            values.put("coOrderId", params.get("coOrderId"));
            values.put("stage", stage);
            int stageId = StageIdFinder.getInstance().getStageId("purchase", stage);
            values.put("stageId", String.valueOf(stageId));

            RiverDataMonitor.getInstance().trackPurchaseFailed(data.getPurchaseInfo(), PurchaseUtils.getPurchasePlatform(), values);
            RiverDataMonitor.getInstance().trackPurchaseFailed(data.getPurchaseInfo(), values);
            return super.handleEvent(event);
        }
    }

    private String buildFailureMessage(int statusCode, String errorMsg, Map<String, String> params) {
        if (statusCode == -1) {
            return errorMsg;
        }

        if (!params.containsKey("ext")) {
            return errorMsg;
        }

        String ext = params.remove("ext");
        if (!TextUtils.isEmpty(ext) && !ext.equals(errorMsg)) {
            errorMsg = errorMsg + "-" + ext;
        }
        return errorMsg;
    }
}
