/*
 * Stand-in for Facebook Login and Google Sign-In (the platforms' sign-in SDKs and their token checks):
 * signs in a local user with ids and tokens it generates and keeps on the device until sign-out, and lets the
 * game's server stand-in look up who a token belongs to. A test may mark the signed-in user's token expired.
 */
package platformsignin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlatformSignIn {

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";

    private static final String PREFS_NAME = "platform_signin";

    /** A signed-in platform user. */
    public static class Account {
        public final String platform;
        /** The client the tokens were issued to (the app's package). */
        public final String clientId;
        public final String userId;
        public final String name;
        /** Facebook's access token; for Google the server auth code. */
        public final String accessToken;
        /** Google's id token; for Facebook empty. */
        public final String idToken;
        /** Permissions the user declined (this stand-in grants all, so empty). */
        public final String declinedPermissions = "";

        Account(String platform, String clientId, String userId, String name, String accessToken, String idToken) {
            this.platform = platform;
            this.clientId = clientId;
            this.userId = userId;
            this.name = name;
            this.accessToken = accessToken;
            this.idToken = idToken;
        }
    }

    private static final PlatformSignIn INSTANCE = new PlatformSignIn();

    /** Every token issued, as the platform's servers know them. */
    private final Map<String, Account> issued = new HashMap<String, Account>();
    private final Set<String> expired = new HashSet<String>();

    public static PlatformSignIn getInstance() {
        return INSTANCE;
    }

    /**
     * The user signed in on this platform; a new user with new ids and tokens when none is.
     */
    public synchronized Account signIn(Context context, String platform) {
        Account account = load(context, platform);
        if (account == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            String userId = String.valueOf((id.hashCode() & 0x7fffffff) + 100000000000L);
            String name = (FACEBOOK.equals(platform) ? "Facebook User " : "Google User ") + userId.substring(8);
            String idToken = GOOGLE.equals(platform) ? "gid." + id : "";
            account = new Account(platform, context.getPackageName(), userId, name, platform + "." + id.substring(0, 16), idToken);
            prefs(context).edit()
                    .putString(platform + ".userId", userId)
                    .putString(platform + ".name", name)
                    .putString(platform + ".accessToken", account.accessToken)
                    .putString(platform + ".idToken", idToken)
                    .apply();
        }
        issued.put(account.accessToken, account);
        if (!account.idToken.isEmpty()) {
            issued.put(account.idToken, account);
        }
        return account;
    }

    public synchronized void signOut(Context context, String platform) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : new String[]{"userId", "name", "accessToken", "idToken"}) {
            editor.remove(platform + "." + key);
        }
        editor.apply();
    }

    /** Marks the tokens of the user signed in on this platform expired (as if time had passed). */
    public synchronized void expireToken(Context context, String platform) {
        Account account = load(context, platform);
        if (account != null) {
            expired.add(account.accessToken);
            expired.add(account.idToken);
        }
    }

    /** The platform's token check: the user a token was issued to, or null for a token never issued. */
    public synchronized Account verify(String token) {
        return token == null ? null : issued.get(token);
    }

    public synchronized boolean isExpired(String token) {
        return expired.contains(token);
    }

    private Account load(Context context, String platform) {
        SharedPreferences prefs = prefs(context);
        String userId = prefs.getString(platform + ".userId", null);
        if (userId == null) {
            return null;
        }
        return new Account(platform, context.getPackageName(), userId,
                prefs.getString(platform + ".name", ""), prefs.getString(platform + ".accessToken", ""),
                prefs.getString(platform + ".idToken", ""));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
