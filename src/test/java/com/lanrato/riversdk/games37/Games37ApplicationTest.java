package com.lanrato.riversdk.games37;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.AnalyticsManager;
import com.lanrato.riversdk.core.model.ConfigManager;
import com.lanrato.riversdk.games37.compatibility.CompatibilityHandler;
import com.lanrato.riversdk.games37.login.JapanLoginDao;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Games37ApplicationTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The start loads the shipped config and migrates a fresh install (no old ids, default user type). */
    @Test
    public void startLoadsConfigAndMigratesFreshInstall() throws Exception {
        assertTrue(app instanceof Games37Application);
        ConfigManager config = ConfigManager.getInstance();
        assertEquals("1087", config.getGameConfig().getStringData("PRODUCTID"));
        assertEquals("g37jp", config.getStorage().getStringData("GAMECODE"));
        assertEquals("googlePlay", config.getPlatformConfig().getStringData("RiverSDK.PublishPlatform"));
        assertFalse(config.getSettings().getBoolData("RiverSDK.HideSDKLogo", true));
        String key = config.getSDKConfig().getStringData("GOOGLE_API_KEY");
        KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key)));

        assertTrue(JapanLoginDao.getInstance().isCompatState(app));
        assertNull(config.getGpId());
        assertEquals(UserType.ANYNOMOUS_TYPE, AnalyticsManager.getInstance().getUserType());
        assertEquals("ANYNOMOUS_TYPE", common().getString("PREF_LAST_USER_TYPE", null));
    }

    @Test
    public void migrationKeepsOldIdsAndUserTypeOnce() {
        migrate("adid-1", "login-1", 3);
        assertEquals("adid-1", ConfigManager.getInstance().getGpId());
        assertEquals(UserType.GOOGLE_TYPE, AnalyticsManager.getInstance().getUserType());
        assertEquals("GOOGLE_TYPE", common().getString("PREF_LAST_USER_TYPE", null));

        // a second start changes nothing
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ADID", "adid-2").commit();
        oldConfig().edit().putInt("usertype", 2).commit();
        new CompatibilityHandler().checkCompatibility(app);
        assertEquals("adid-1", ConfigManager.getInstance().getGpId());
        assertEquals("GOOGLE_TYPE", common().getString("PREF_LAST_USER_TYPE", null));

        migrate(null, "login-2", 2);
        assertEquals("login-2", ConfigManager.getInstance().getGpId());
        assertEquals(UserType.FACEBOOK_TYPE, AnalyticsManager.getInstance().getUserType());
        assertEquals("FACEBOOK_TYPE", common().getString("PREF_LAST_USER_TYPE", null));
    }

    /** Puts the old version's prefs on a device not yet migrated and starts the migration as the app does. */
    private void migrate(String adid, String loginId, int userTypeOrdinal) {
        common().edit().clear().commit();
        JapanLoginDao.getInstance().setCompatState(app, false);
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear()
                .putString("ADID", adid).putString("LOGINID", loginId).commit();
        oldConfig().edit().putInt("usertype", userTypeOrdinal).commit();
        new CompatibilityHandler().checkCompatibility(app);
    }

    private SharedPreferences common() {
        return app.getSharedPreferences("riversdk_common", Context.MODE_PRIVATE);
    }

    private SharedPreferences oldConfig() {
        return app.getSharedPreferences("games37_config", Context.MODE_PRIVATE);
    }
}
