package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.PurchaseBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * 各支付流程依次执行的action
 */
public class PurchaseFlow {

    /**
     * 应用内购买: 初始化, 查询商品, 下单, 发起购买, 消耗, 发货
     */
    public static List<PurchaseAction> inAppPurchase(Platform platform, PurchaseBusiness business) {
        List<PurchaseAction> actions = new ArrayList<PurchaseAction>();
        actions.add(new InitAction("InitAction", platform));
        actions.add(new QueryAction("QueryAction"));
        actions.add(new GetOrderIdAction("GetOrderIdAction", business));
        actions.add(new InAppPurchaseAction("InAppPurchaseAction"));
        actions.add(new ConsumeAction(ConsumeAction.CONSUME_ACTION_NAME));
        actions.add(new DeliverAction("DeliverAction", business));
        return actions;
    }

    /**
     * 预注册奖励: 初始化, 消耗商店中的预注册订单, 发货
     */
    public static List<PurchaseAction> preRegisterPurchase(Platform platform, PurchaseBusiness business) {
        List<PurchaseAction> actions = new ArrayList<PurchaseAction>();
        actions.add(new InitAction("InitAction", platform));
        actions.add(new ConsumeAction(ConsumeAction.CONSUME_ACTION_NAME));
        actions.add(new DeliverAction("DeliverAction", business));
        return actions;
    }

    /**
     * 查询购买记录: 初始化, 查询未消耗的订单(有订单时链中加入ConsumeListAction)
     */
    public static List<PurchaseAction> queryPurchases(Platform platform) {
        List<PurchaseAction> actions = new ArrayList<PurchaseAction>();
        actions.add(new InitAction("InitAction", platform));
        actions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        return actions;
    }

    /**
     * 支付流程的监听者: 提供支付时显示的页面
     */
    public interface PurchaseFlowListener {

        String getViewClassPath();
    }
}
