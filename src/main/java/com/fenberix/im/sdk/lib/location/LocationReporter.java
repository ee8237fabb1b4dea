package com.fenberix.im.sdk.lib.location;

/**
 * Handed in by the caller of LocationHelper: hears each result as a code (1 gps, 2 wifi, 4 cell,
 * 32 network, 64 best location; 19xx an error) with the data or the code it belongs to.
 */
public interface LocationReporter
{
  void report(int code, String data);

  void report(int errorCode, int type);
}
