package com.fenberix.im.sdk.lib.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.CellShadow.class)
public class LocationHelperTest {

    /** Robolectric serves no neighbouring cells on this sdk (its wifi level is a set percent). */
    @Implements(TelephonyManager.class)
    public static class CellShadow extends ShadowTelephonyManager {
        @Implementation
        protected List<NeighboringCellInfo> getNeighboringCellInfo() {
            return Collections.singletonList(new NeighboringCellInfo(10, "00A104D2", TelephonyManager.NETWORK_TYPE_GPRS));
        }
    }

    private final List<String> reports = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private LocationHelper helper;

    @Before
    public void setUp() {
        LocationHelper.instance = null;
        helper = LocationHelper.getInstance(app, new LocationReporter() {
            public void report(int code, String data) { reports.add(code + ":" + data); }
            public void report(int code, int type) { reports.add(code + ":" + type); }
        });
    }

    private void provider(String name, boolean on, Double lon) {
        Location location = null;
        if (lon != null) {
            location = new Location(name);
            location.setLongitude(lon);
            location.setLatitude(lon / 2);
        }
        ShadowLocationManager manager = shadowOf((LocationManager) app.getSystemService("location"));
        manager.setProviderEnabled(name, on);
        manager.setLastKnownLocation(name, location);
    }

    @Test
    public void locatesByGpsThenNetwork() {
        provider("gps", true, 140.0);
        provider("network", true, 130.0);
        assertTrue(helper.locateByGps());
        helper.locateByNetwork();
        helper.locate();
        provider("gps", false, null);
        helper.locate();
        provider("network", false, null);
        helper.locate();
        helper.locateByNetwork();
        assertFalse(helper.locateByGps());
        provider("gps", true, null);
        assertFalse(helper.locateByGps());
        provider("network", true, null);
        helper.locateByNetwork();
        helper.locate();
        assertEquals(Arrays.asList("1:140.0_70.0", "32:130.0_65.0", "64:140.0_70.0", "64:130.0_65.0",
                "1946:64", "1946:32", "1943:1", "1949:1", "1946:32", "1946:64"), reports);
        assertTrue(shadowOf((LocationManager) app.getSystemService("location")).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void reportsWifiAndCells() {
        List<ScanResult> scans = new ArrayList<>();
        for (String bssid : new String[]{"aa:01", "", "bb:02"}) {
            ScanResult scan = new ScanResult();
            scan.BSSID = bssid;
            scan.level = -50;
            scans.add(scan);
        }
        shadowOf((WifiManager) app.getSystemService("wifi")).setScanResults(scans);
        TelephonyManager phone = (TelephonyManager) app.getSystemService("phone");
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(phone).setNetworkOperator("46001");
        helper.reportWifiInfo();
        helper.reportCellInfo();
        shadowOf(phone).setNetworkOperator("");
        helper.reportCellInfo();
        assertEquals(Arrays.asList("2:{aa:01|4|}{bb:02|4|}|1", "4:{460|1|1234|161|-93||}|1", "1946:4"), reports);
    }
}
