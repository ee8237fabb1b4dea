package com.lanrato.riversdk.core.monitor.flow.stage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The number of a flow's stage: its place (from 1) in the flow's order, 0 for a stage the flow does not have.
 */
public class StageIdFinder {

    private static volatile StageIdFinder instance;

    private final Map<String, List<String>> flows = new HashMap<String, List<String>>();

    private StageIdFinder() {
        flows.put("purchase", Arrays.asList("init_end", "query_product_end", "get_orderid_end",
                "inapp_purchase_end", "consume_end", "deliver_end"));
    }

    public static StageIdFinder getInstance() {
        if (instance == null) {
            synchronized (StageIdFinder.class) {
                if (instance == null) {
                    instance = new StageIdFinder();
                }
            }
        }
        return instance;
    }

    public int getStageId(String flow, String stage) {
        List<String> stages = flows.get(flow);
        if (stages == null) {
            return 0;
        }
        return stages.indexOf(stage) + 1;
    }
}
