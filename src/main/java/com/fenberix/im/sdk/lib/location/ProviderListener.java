/*
 * Location callback that LocationHelper registers while it polls a provider. It holds the helper,
 * leaves the location and status callbacks empty, and only logs provider enable and disable events
 * under the "LBS" tag.
 */
package com.fenberix.im.sdk.lib.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

class ProviderListener
  implements LocationListener
{
  final LocationHelper locationHelper;

  ProviderListener(LocationHelper locationHelper)
  {
    this.locationHelper = locationHelper;
  }

  public void onLocationChanged(Location location)
  {
  }

  public void onProviderDisabled(String provider) {
    Log.d("LBS", "onProviderDisabled : provider=" + provider);
  }

  public void onProviderEnabled(String provider) {
    Log.d("LBS", "onProviderEnabled : provider=" + provider);
  }

  public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }
}
