/*
 * Stand-in for the game's purchase server (mstore.shop) that PurchaseRequestUtils calls:
 * google_play/submit (places an order and answers the order id it generates), google_play/callback
 * (delivers a Google Play purchase once: checks the fields and the sign, records the delivery and
 * refuses the same order or purchase token again) and isMobileOpen2 (whether third-party payment is
 * open for the role, for a user whose account this server knows). Signs are checked against the shipped
 * config's keys; state is kept in memory per server, so later calls see earlier ones.
 */
package gameserver;

import static gameserver.GameServer.key;
import static gameserver.GameServer.signed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class PurchaseEndpoints {

    /** Third-party payment opens from this role level. */
    private static final int THIRD_PAY_MIN_LEVEL = 10;

    private PurchaseEndpoints() {
    }

    static void register(GameServer server) {
        final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
        final Set<String> deliveredOrders = new LinkedHashSet<String>();
        final Set<String> deliveredTokens = new LinkedHashSet<String>();

        server.on("/en/google_play/submit", form -> {
            JsonObject refused = checkGame(form, "userId", "loginAccount", "serverId", "roleId", "productId",
                    "localMoney", "localCurrency");
            if (refused != null) {
                return refused;
            }
            if (!signed(form, key("SECRETKEY") + form.get("gameId") + form.get("serverId") + form.get("loginAccount")
                    + form.get("productId") + form.get("cpOrderId") + form.get("localMoney") + form.get("localCurrency")
                    + form.get("timeStamp"))) {
                return GameServer.fail("sign error");
            }
            String orderId = "G37" + form.get("timeStamp") + String.format("%04d", orders.size() + 1);
            orders.put(orderId, new HashMap<String, String>(form));
            JsonObject data = new JsonObject();
            data.addProperty("orderId", orderId);
            data.addProperty("productId", form.get("productId"));
            return GameServer.ok(data);
        });

        server.on("/en/google_play/callback", form -> {
            JsonObject refused = checkGame(form, "productId", "purchaseData", "dataSignature");
            if (refused != null) {
                return refused;
            }
            if (!signed(form, key("SECRETKEY") + form.get("purchaseData") + form.get("dataSignature")
                    + form.get("orderId") + form.get("timeStamp"))) {
                return GameServer.fail("sign error");
            }
            JsonObject purchase;
            try {
                purchase = JsonParser.parseString(form.get("purchaseData")).getAsJsonObject();
            } catch (JsonSyntaxException | IllegalStateException e) {
                return GameServer.fail("purchaseData is not a purchase");
            }
            if (!purchase.has("purchaseToken") || !purchase.has("productId")) {
                return GameServer.fail("purchaseData is not a purchase");
            }
            if (!form.get("productId").equals(purchase.get("productId").getAsString())) {
                return GameServer.fail("productId does not match the purchase");
            }
            String token = purchase.get("purchaseToken").getAsString();
            String orderId = form.get("orderId");
            if (deliveredTokens.contains(token) || (orderId != null && !orderId.isEmpty() && deliveredOrders.contains(orderId))) {
                return GameServer.fail("purchase already delivered");
            }
            deliveredTokens.add(token);
            if (orderId != null && !orderId.isEmpty()) {
                deliveredOrders.add(orderId);
            }
            JsonObject data = new JsonObject();
            data.addProperty("productId", form.get("productId"));
            data.addProperty("purchaseToken", token);
            data.addProperty("retry", form.get("retry"));
            return GameServer.ok(data);
        });

        server.on("/en/isMobileOpen2", form -> {
            JsonObject refused = checkGame(form, "serverId", "roleId", "roleLevel", "productId");
            if (refused != null) {
                return refused;
            }
            // the sign holds the user id, which the form does not carry: it must be an account this server knows
            String user = null;
            for (String candidate : server.userIds.toArray(new String[0])) {
                if (signed(form, key("SECRETKEY") + form.get("gameId") + form.get("serverId") + form.get("roleLevel")
                        + candidate + key("RiverSDK.PublishPlatform") + form.get("productId") + form.get("timeStamp"))) {
                    user = candidate;
                }
            }
            if (user == null) {
                return GameServer.fail("sign error");
            }
            int roleLevel;
            try {
                roleLevel = Integer.parseInt(form.get("roleLevel"));
            } catch (NumberFormatException e) {
                return GameServer.fail("roleLevel is not a number");
            }
            JsonObject data = new JsonObject();
            data.addProperty("isOpen", roleLevel >= THIRD_PAY_MIN_LEVEL ? 1 : 0);
            data.addProperty("minLevel", THIRD_PAY_MIN_LEVEL);
            data.addProperty("serverId", form.get("serverId"));
            data.addProperty("productId", form.get("productId"));
            return GameServer.ok(data);
        });
    }

    /** The fields, plus gameId and gameCode of the shipped config, timeStamp and sign. */
    private static JsonObject checkGame(Map<String, String> form, String... fields) {
        JsonObject missing = GameServer.require(form, "gameId", "gameCode", "timeStamp", "sign");
        if (missing == null) {
            missing = GameServer.require(form, fields);
        }
        if (missing == null && (!key("PRODUCTID").equals(form.get("gameId")) || !key("GAMECODE").equals(form.get("gameCode")))) {
            return GameServer.fail("unknown game");
        }
        return missing;
    }
}
