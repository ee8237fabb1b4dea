/*
 * Stand-in for the game's business services that BusinessCallUtil and the web pages call:
 * sdk-passport (add_server, get_config, terms_info), events-api (river_sdk/execute,
 * game_message/collect_token, game_message/open_times) and eventsapi.shop (webview_op/pull and the
 * files it lists for the web view's cache). Signs are checked against the shipped config's keys;
 * state is kept in memory per server, so later calls see earlier ones.
 */
package gameserver;

import static gameserver.GameServer.key;
import static gameserver.GameServer.signed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class BusinessEndpoints {

    /** Where the web pages and the files they load live. */
    private static final String WEBVIEW_BASE = "https://mstore.shop.example/webview/";

    private BusinessEndpoints() {
    }

    static void register(GameServer server) {
        final Set<String> roles = new HashSet<String>();
        final Map<String, Integer> shares = new HashMap<String, Integer>();
        final Map<String, Integer> opens = new HashMap<String, Integer>();
        final Map<String, Integer> terms = new HashMap<String, Integer>();

        server.on("/add_server", form -> {
            JsonObject missing = GameServer.require(form, "gameId", "gameCode", "timeStamp", "sign",
                    "gameServerId", "loginName", "roleId", "roleName");
            if (missing != null) {
                return missing;
            }
            if (!signed(form, form.get("loginName") + form.get("timeStamp") + key("SECRETKEY"))) {
                return GameServer.fail("sign error");
            }
            boolean newRole = roles.add(form.get("loginName") + "/" + form.get("gameServerId") + "/" + form.get("roleId"));
            JsonObject data = new JsonObject();
            data.addProperty("gameServerId", form.get("gameServerId"));
            data.addProperty("roleId", form.get("roleId"));
            data.addProperty("roleName", form.get("roleName"));
            data.addProperty("newRole", newRole ? 1 : 0);
            return GameServer.ok(data);
        });

        server.on("/river_sdk/execute", form -> {
            JsonObject missing = GameServer.require(form, "game_id", "action", "params");
            if (missing != null) {
                return missing;
            }
            JsonObject params = JsonParser.parseString(form.get("params")).getAsJsonObject();
            if (!params.has("user") || params.get("user").getAsString().isEmpty()) {
                return GameServer.fail("missing user");
            }
            String user = params.get("user").getAsString();
            JsonObject data = new JsonObject();
            if ("get_sdk_param".equals(form.get("action"))) {
                data.addProperty("sdk_url", "https://mobile-res.example/user_center/?game_id=" + form.get("game_id")
                        + "&user=" + user);
                return GameServer.ok(data);
            }
            if ("fb_share".equals(form.get("action"))) {
                if (!params.has("role_id") || !params.has("sid")) {
                    return GameServer.fail("missing role");
                }
                String role = user + "/" + params.get("sid").getAsString() + "/" + params.get("role_id").getAsString();
                int times = shares.merge(role, 1, Integer::sum);
                data.addProperty("role_id", params.get("role_id").getAsString());
                data.addProperty("share_times", times);
                data.addProperty("reward", times == 1 ? 1 : 0);
                return GameServer.ok(data);
            }
            return GameServer.fail("unknown action " + form.get("action"));
        });

        server.on("/game_message/collect_token", form -> {
            JsonObject missing = GameServer.require(form, "gameId", "devicePlate", "firebaseToken",
                    "firebaseProjectId", "isPushSettingOpened");
            if (missing != null) {
                return missing;
            }
            JsonObject data = new JsonObject();
            data.addProperty("firebaseToken", form.get("firebaseToken"));
            data.addProperty("isPushSettingOpened", form.get("isPushSettingOpened"));
            return GameServer.ok(data);
        });

        server.on("/game_message/open_times", form -> {
            JsonObject missing = GameServer.require(form, "SEND_ID");
            if (missing != null) {
                return missing;
            }
            JsonObject data = new JsonObject();
            data.addProperty("SEND_ID", form.get("SEND_ID"));
            data.addProperty("times", opens.merge(form.get("SEND_ID"), 1, Integer::sum));
            return GameServer.ok(data);
        });

        server.on("/terms_info", form -> {
            JsonObject missing = gameSigned(form, "terms");
            if (missing != null) {
                return missing;
            }
            int state;
            try {
                state = Integer.parseInt(form.get("terms"));
            } catch (NumberFormatException e) {
                return GameServer.fail("bad terms " + form.get("terms"));
            }
            terms.put(form.get("gameId"), state);
            JsonObject data = new JsonObject();
            data.addProperty("terms", state);
            return GameServer.ok(data);
        });

        server.on("/get_config", form -> {
            JsonObject missing = gameSigned(form);
            if (missing != null) {
                return missing;
            }
            JsonObject data = new JsonObject();
            data.addProperty("ANDROID_TERMS_STATE", terms.getOrDefault(form.get("gameId"), 0));
            return GameServer.ok(data);
        });

        // The web view's preload: the pages the cache serves and the files it fetches.
        server.resource("/webview/static/app.js", "application/javascript; charset=utf-8",
                "window.sdkPage = {game: '" + key("PRODUCTID") + "'};");
        server.resource("/webview/static/app.css", "text/css; charset=utf-8", "body { margin: 0; }");
        server.on("/webview_op/pull", form -> {
            JsonObject missing = gameSigned(form);
            if (missing != null) {
                return missing;
            }
            JsonArray htmls = new JsonArray();
            htmls.add(WEBVIEW_BASE + form.get("gameId") + "/");
            JsonArray lists = new JsonArray();
            for (String file : new String[]{"static/app.js", "static/app.css"}) {
                JsonObject entry = new JsonObject();
                entry.addProperty("url", WEBVIEW_BASE + file);
                lists.add(entry);
            }
            JsonObject data = new JsonObject();
            data.addProperty("preload", 1);
            data.add("htmls", htmls);
            data.add("lists", lists);
            return GameServer.ok(data);
        });
    }

    /** The fields, plus gameId, gameCode, timeStamp and a sign of gameId+gameCode+timeStamp+SECRETKEY. */
    private static JsonObject gameSigned(Map<String, String> form, String... fields) {
        JsonObject missing = GameServer.require(form, "gameId", "gameCode", "timeStamp", "sign");
        if (missing == null) {
            missing = GameServer.require(form, fields);
        }
        if (missing == null && !signed(form, form.get("gameId") + form.get("gameCode") + form.get("timeStamp") + key("SECRETKEY"))) {
            return GameServer.fail("sign error");
        }
        return missing;
    }
}
