/*
 * Gets the device position from the GPS and network location providers and collects nearby Wi-Fi
 * and cell data. Every outcome goes to a LocationReporter as a code plus a longitude_latitude
 * string, a packed record string or a second integer. Each locate method reads the provider's last
 * known fix, registers a ProviderListener, reads the fix again and unregisters the listener before
 * it returns. The coordinate fields persist on the shared instance between calls.
 */
package com.fenberix.im.sdk.lib.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class LocationHelper {
  public static LocationHelper instance;
  private Context context;
  private LocationManager locationManager;
  /**
   * Coordinates written by locate and locateByNetwork. In locate, a value of 0.0 in either field
   * counts as no fix.
   */
  private double latitude = 0.0D;
  private double longitude = 0.0D;
  private double gpsLatitude = 0.0D;
  private double gpsLongitude = 0.0D;
  private LocationReporter reporter;

  public LocationHelper(Context context, LocationReporter reporter)
  {
    this.context = context;
    this.locationManager = ((LocationManager)this.context
      .getSystemService("location"));
    this.reporter = reporter;
  }

  /**
   * Returns the existing instance when there is one, so the context and reporter from the first
   * call are kept and later arguments are ignored.
   */
  public static LocationHelper getInstance(Context context, LocationReporter reporter)
  {
    if (null != instance) {
      return instance;
    }
    instance = new LocationHelper(context, reporter);
    return instance;
  }

  /**
   * Registers a fresh listener for GPS updates at most every 1000 ms and 10 m. The caller must
   * pass the returned listener to removeUpdates.
   */
  private android.location.LocationListener requestGpsUpdates() {
    ProviderListener listener = new ProviderListener(this);
    this.locationManager.requestLocationUpdates("gps", 1000L, 10.0F, listener);

    return listener;
  }

  private android.location.LocationListener requestNetworkUpdates() {
    ProviderListener listener = new ProviderListener(this);
    this.locationManager.requestLocationUpdates("network", 1000L, 10.0F, listener);

    return listener;
  }

  /**
   * Reports code 1 with longitude_latitude and returns true on a fix. It reports 1949, 1 when GPS
   * is enabled but gives no fix, and 1943, 1 when GPS is disabled.
   */
  public boolean locateByGps()
  {
    this.gpsLatitude = 0.0D;
    this.gpsLongitude = 0.0D;
    Location location;
    if (this.locationManager.isProviderEnabled("gps"))
    {
      location = this.locationManager.getLastKnownLocation("gps");
      if (location != null) {
        this.gpsLatitude = location.getLatitude();
        this.gpsLongitude = location.getLongitude();
      }
      android.location.LocationListener listener = requestGpsUpdates();
      location = this.locationManager.getLastKnownLocation("gps");
      if (location != null) {
        this.gpsLatitude = location.getLatitude();
        this.gpsLongitude = location.getLongitude();
        // Longitude comes first, e.g. 121.5 and 31.2 give "121.5_31.2".
        this.reporter.report(1, this.gpsLongitude + "_" + this.gpsLatitude);
        this.locationManager.removeUpdates(listener);
        return true;
      }
      this.locationManager.removeUpdates(listener);
      // Falls back to the fix from the first read. A coordinate of exactly 0.0 counts as missing.
      if ((this.gpsLatitude != 0.0D) && (this.gpsLongitude != 0.0D)) {
        this.reporter.report(1, this.gpsLongitude + "_" + this.gpsLatitude);
        return true;
      }
      this.reporter.report(1949, 1);
      return false;
    }
    this.reporter.report(1943, 1);
    return false;
  }

  public void reportLocationUnsupported() {
    this.reporter.report(1946, 8);
  }

  /**
   * Reports code 32 on a fix. A disabled provider and a null fix both report 1946, 32, and the
   * stored pair is not reset first.
   */
  public void locateByNetwork() {
    Location location;
    if (this.locationManager.isProviderEnabled("network")) {
      android.location.LocationListener listener = requestNetworkUpdates();
      location = this.locationManager.getLastKnownLocation("network");
      if (location != null) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.reporter.report(32, this.longitude + "_" + this.latitude);
        this.locationManager.removeUpdates(listener);
        return;
      }
      this.locationManager.removeUpdates(listener);
      this.reporter.report(1946, 32);
    } else {
      this.reporter.report(1946, 32);
    }
  }

  /**
   * Tries GPS, then the network provider, and reports the first re-read fix under code 64.
   * Otherwise it reports the GPS first-read pair when both values are nonzero, else 1946, 64.
   */
  public void locate() {
    this.latitude = 0.0D;
    this.longitude = 0.0D;

    android.location.LocationListener listener;
    if (this.locationManager.isProviderEnabled("gps")) {
      Location location = this.locationManager.getLastKnownLocation("gps");
      if (location != null) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
      }
      listener = requestGpsUpdates();
      location = this.locationManager.getLastKnownLocation("gps");
      if (location != null) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.reporter.report(64, this.longitude + "_" + this.latitude);
        this.locationManager.removeUpdates(listener);
        return;
      }
      this.locationManager.removeUpdates(listener);
    }
    if (this.locationManager.isProviderEnabled("network")) {
      listener = requestNetworkUpdates();
      Location location = this.locationManager.getLastKnownLocation("network");
      if (location != null) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.reporter.report(64, this.longitude + "_" + this.latitude);
        this.locationManager.removeUpdates(listener);
        return;
      }
      this.locationManager.removeUpdates(listener);
    }
    if ((this.latitude != 0.0D) && (this.longitude != 0.0D))
      this.reporter.report(64, this.longitude + "_" + this.latitude);
    else
      this.reporter.report(1946, 64);
  }

  /**
   * Builds one {BSSID|level|} record per scan result with a nonempty BSSID, appends "|" and the
   * phone type, and reports the string under code 2.
   */
  public void reportWifiInfo()
  {
    TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");
    int phoneType = telephonyManager.getPhoneType();
    WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");
    List<ScanResult> list = wifiManager.getScanResults();
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      ScanResult scanResult = list.get(i);
      if (!"".equals(scanResult.BSSID)) {
        buffer.append("{");

        buffer.append(scanResult.BSSID);
        buffer.append("|");

        buffer.append(WifiManager.calculateSignalLevel(scanResult.level, 5));
        buffer.append("|");

        buffer.append("}");
      }
      // The check runs after index i is handled, so at most the first 31 results (indices 0 to 30)
      // are examined.
      if (i >= 30)
        break;
    }

    buffer.append("|");
    buffer.append(phoneType);
    // True only when no record was appended. With phone type 1 the buffer is "|1", its length 2
    // matches, and 1940, 2 is reported.
    if (buffer.toString().length() == ("|" + phoneType).length())
      this.reporter.report(1940, 2);
    else
      this.reporter.report(2, buffer.toString());
  }

  /**
   * Reports {mcc|mnc|cid|lac|signal||} records followed by "|" and the phone type under code 4.
   * Any exception, including a failed parse, reports 1946, 4.
   */
  public void reportCellInfo()
  {
    try
    {
      TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService("phone");

      String operator = telephonyManager.getNetworkOperator();

      int phoneType = telephonyManager.getPhoneType();
      // The first three characters are split off as mcc below, so a code of three characters or
      // fewer leaves nothing for mnc.
      if (("".equals(operator)) || (operator.length() <= 3))
      {
        this.reporter.report(1946, 4);
        return;
      }

      // For example "31026" gives mcc 310 and mnc 26. Leading zeros are lost in the integers, so
      // "05" becomes 5.
      int mcc = Integer.parseInt(operator.substring(0, 3));
      int mnc = Integer.parseInt(operator.substring(3));
      List<NeighboringCellInfo> neighboringCellInfo 
    = telephonyManager.getNeighboringCellInfo();
      StringBuffer buffer = new StringBuffer();
      for (NeighboringCellInfo cellinfo : neighboringCellInfo) {
        buffer.append("{");

        buffer.append(mcc);
        buffer.append("|");

        buffer.append(mnc);
        buffer.append("|");

        buffer.append(cellinfo.getCid());
        buffer.append("|");
        buffer.append(cellinfo.getLac());
        buffer.append("|");
        // Converts the reading linearly: a value of 10 becomes -113 + 20 = -93.
        buffer.append(-113 + cellinfo.getRssi() * 2);
        buffer.append("|");

        buffer.append("|");

        buffer.append("}");
      }

      buffer.append("|").append(phoneType);
      this.reporter.report(4, buffer.toString());
    } catch (Exception e) {
      e.printStackTrace();
      this.reporter.report(1946, 4);
    }
  }

  public void reportLocationError()
  {
    this.reporter.report(1946, 16);
  }
}
