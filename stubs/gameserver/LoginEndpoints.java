/*
 * Stand-in for the game's login and account services that LoginManagerImpl and Games37BindManager call:
 * passport (direct_login/v2, facebook/v3, google/v3) and account-api (bind_fb/v2, bind_gp/v2, unbind_fb/v2,
 * unbind_gp/v2). Accounts and their bind state are kept in memory per server: a login with the same device id
 * or the same platform user returns the same account. Signs are checked against the shipped config's keys and
 * platform tokens against the sign-in stand-in (an expired Facebook token answers ERROR_CODE 190, a token it
 * cannot verify ERROR_CODE 1).
 */
package gameserver;

import static gameserver.GameServer.key;
import static gameserver.GameServer.md5;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import platformsignin.PlatformSignIn;

final class LoginEndpoints {

    /** An account on the game's server. */
    private static final class Account {
        final String id;
        final String loginAccount;
        String loginToken = "";
        String fbAccount = "";
        String fbName = "";
        String gpAccount = "";
        String gpName = "";

        Account(String id) {
            this.id = id;
            this.loginAccount = "g37_" + id;
        }
    }

    private LoginEndpoints() {
    }

    static void register(GameServer server) {
        final Map<String, Account> byLoginAccount = new HashMap<String, Account>();
        final Map<String, Account> byDevice = new HashMap<String, Account>();
        final Map<String, Account> byFacebook = new HashMap<String, Account>();
        final Map<String, Account> byGoogle = new HashMap<String, Account>();

        server.on("/direct_login/v2", form -> {
            JsonObject refused = check(form, form.get("gpid"), "gpid", "gameCode", "gameId", "timeStamp", "sign");
            if (refused != null) {
                return refused;
            }
            Account account = byDevice.get(form.get("gpid"));
            if (account == null) {
                account = newAccount(server, byLoginAccount);
                byDevice.put(form.get("gpid"), account);
            }
            return login(account);
        });

        server.on("/facebook/v3", form -> {
            JsonObject refused = check(form, key("FACEBOOK_APP_ID") + form.get("businessToken") + form.get("accessToken"),
                    "accessToken", "businessToken", "gameCode", "gameId", "timeStamp", "sign");
            if (refused == null) {
                refused = verify(PlatformSignIn.FACEBOOK, form.get("accessToken"), form.get("businessToken"));
            }
            if (refused != null) {
                return refused;
            }
            PlatformSignIn.Account user = PlatformSignIn.getInstance().verify(form.get("accessToken"));
            Account account = byFacebook.get(user.userId);
            if (account == null) {
                account = newAccount(server, byLoginAccount);
                bind(byFacebook, account, user);
            }
            return login(account);
        });

        server.on("/google/v3", form -> {
            JsonObject refused = check(form, form.get("code"), "code", "idToken", "gameCode", "gameId", "timeStamp", "sign");
            if (refused == null) {
                refused = verify(PlatformSignIn.GOOGLE, form.get("code"), form.get("idToken"));
            }
            if (refused != null) {
                return refused;
            }
            PlatformSignIn.Account user = PlatformSignIn.getInstance().verify(form.get("code"));
            Account account = byGoogle.get(user.userId);
            if (account == null) {
                account = newAccount(server, byLoginAccount);
                bind(byGoogle, account, user);
            }
            return login(account);
        });

        server.on("/bind_fb/v2", form -> {
            JsonObject refused = check(form, form.get("loginAccount") + key("FACEBOOK_APP_ID") + form.get("accessToken")
                            + form.get("businessToken"), "loginAccount", "loginToken", "accessToken", "businessToken",
                    "gameCode", "gameId", "timeStamp", "sign");
            if (refused == null) {
                refused = verify(PlatformSignIn.FACEBOOK, form.get("accessToken"), form.get("businessToken"));
            }
            return refused != null ? refused : bindRequest(byLoginAccount, byFacebook, form, form.get("accessToken"));
        });

        server.on("/bind_gp/v2", form -> {
            JsonObject refused = check(form, form.get("loginAccount") + form.get("code"), "loginAccount", "loginToken",
                    "code", "idToken", "gameCode", "gameId", "timeStamp", "sign");
            if (refused == null) {
                refused = verify(PlatformSignIn.GOOGLE, form.get("code"), form.get("idToken"));
            }
            return refused != null ? refused : bindRequest(byLoginAccount, byGoogle, form, form.get("code"));
        });

        server.on("/unbind_fb/v2", form -> unbindRequest(byLoginAccount, byFacebook, form));
        server.on("/unbind_gp/v2", form -> unbindRequest(byLoginAccount, byGoogle, form));
    }

    private static Account newAccount(GameServer server, Map<String, Account> byLoginAccount) {
        Account account = new Account(String.valueOf(10000001 + byLoginAccount.size()));
        byLoginAccount.put(account.loginAccount, account);
        server.userIds.add(account.id);
        return account;
    }

    /** A new login of the account: new login token and game token, with the bind state. */
    private static JsonObject login(Account account) {
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        account.loginToken = UUID.randomUUID().toString().replace("-", "");
        JsonObject data = bindData(account);
        data.addProperty("ID", account.id);
        data.addProperty("TIMESTAMP", timeStamp);
        data.addProperty("LOGIN_ACCOUNT", account.loginAccount);
        data.addProperty("LOGIN_TOKEN", account.loginToken);
        data.addProperty("GAME_TOKEN", md5(account.id + key("GAMECODE") + timeStamp + key("SECRETKEY")));
        data.addProperty("SID", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        return GameServer.ok(data);
    }

    private static JsonObject bindData(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("IS_BIND_GP", account.gpAccount.isEmpty() ? "0" : "1");
        data.addProperty("GP_NAME", account.gpName);
        data.addProperty("GP_ACCOUNT", account.gpAccount);
        data.addProperty("IS_BIND_FB", account.fbAccount.isEmpty() ? "0" : "1");
        data.addProperty("FB_NAME", account.fbName);
        data.addProperty("FB_ACCOUNT", account.fbAccount);
        return data;
    }

    private static void bind(Map<String, Account> byPlatform, Account account, PlatformSignIn.Account user) {
        byPlatform.put(user.userId, account);
        if (PlatformSignIn.FACEBOOK.equals(user.platform)) {
            account.fbAccount = user.userId;
            account.fbName = user.name;
        } else {
            account.gpAccount = user.userId;
            account.gpName = user.name;
        }
    }

    private static JsonObject bindRequest(Map<String, Account> byLoginAccount, Map<String, Account> byPlatform,
            Map<String, String> form, String token) {
        Account account = loggedIn(byLoginAccount, form);
        if (account == null) {
            return GameServer.fail("login expired");
        }
        PlatformSignIn.Account user = PlatformSignIn.getInstance().verify(token);
        Account owner = byPlatform.get(user.userId);
        if (owner != null && owner != account) {
            return GameServer.fail("this " + user.platform + " account is bound to another account");
        }
        String bound = PlatformSignIn.FACEBOOK.equals(user.platform) ? account.fbAccount : account.gpAccount;
        if (!bound.isEmpty() && !bound.equals(user.userId)) {
            return GameServer.fail("another " + user.platform + " account is bound already");
        }
        bind(byPlatform, account, user);
        return GameServer.ok(bindData(account));
    }

    private static JsonObject unbindRequest(Map<String, Account> byLoginAccount, Map<String, Account> byPlatform,
            Map<String, String> form) {
        JsonObject refused = check(form, form.get("loginAccount") + form.get("bindAccount"), "loginAccount",
                "loginToken", "bindAccount", "gameCode", "gameId", "timeStamp", "sign");
        if (refused != null) {
            return refused;
        }
        Account account = loggedIn(byLoginAccount, form);
        if (account == null) {
            return GameServer.fail("login expired");
        }
        String bindAccount = form.get("bindAccount");
        if (bindAccount.equals(account.fbAccount) && byPlatform.get(bindAccount) == account) {
            account.fbAccount = "";
            account.fbName = "";
        } else if (bindAccount.equals(account.gpAccount) && byPlatform.get(bindAccount) == account) {
            account.gpAccount = "";
            account.gpName = "";
        } else {
            return GameServer.fail(bindAccount + " is not bound to this account");
        }
        byPlatform.remove(bindAccount);
        return GameServer.ok(bindData(account));
    }

    /** The account the form's loginAccount names, if its loginToken is the one of its last login. */
    private static Account loggedIn(Map<String, Account> byLoginAccount, Map<String, String> form) {
        Account account = byLoginAccount.get(form.get("loginAccount"));
        return account != null && account.loginToken.equals(form.get("loginToken")) ? account : null;
    }

    /**
     * Refuses a form missing a field or whose sign is not md5(signed + gameCode + timeStamp + secretKey) with the
     * config's keys; null when it passes.
     */
    private static JsonObject check(Map<String, String> form, String signed, String... fields) {
        JsonObject missing = GameServer.require(form, fields);
        if (missing != null) {
            return missing;
        }
        String sign = md5(signed + key("GAMECODE") + form.get("timeStamp") + key("SECRETKEY"));
        return sign.equalsIgnoreCase(form.get("sign")) ? null : GameServer.fail("sign error");
    }

    /** Asks the platform whose token it is: refuses one it did not issue for this user, or an expired one. */
    private static JsonObject verify(String platform, String token, String owner) {
        PlatformSignIn.Account user = PlatformSignIn.getInstance().verify(token);
        boolean ownerMatches = user != null && (owner.equals(user.userId) || owner.equals(user.idToken));
        if (user == null || !platform.equals(user.platform) || !ownerMatches) {
            return refuse(platform + " token not verified", "1");
        }
        if (PlatformSignIn.getInstance().isExpired(token)) {
            return refuse(platform + " token expired", PlatformSignIn.FACEBOOK.equals(platform) ? "190" : "1");
        }
        return null;
    }

    private static JsonObject refuse(String msg, String errorCode) {
        JsonObject answer = GameServer.fail(msg);
        JsonObject data = new JsonObject();
        data.addProperty("ERROR_CODE", errorCode);
        answer.add("data", data);
        return answer;
    }
}
