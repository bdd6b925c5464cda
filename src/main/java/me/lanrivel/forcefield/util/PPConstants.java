/*
 * Holds the provider API host, provider id, platform and version that NetworkUtil.getURL puts into
 * request URLs, string keys named SP_, and the VPN request code.
 */
package me.lanrivel.forcefield.util;

public class PPConstants {

  public static final boolean showRating = true;
  public static final String AUTHORITY = "api.provider.example";
  public static final String PROVIDER = "YOUR_PROVIDER_ID";
  public static final String PLATFORM = "android";
  public static final String VERSION = "1.0.1";

  public static final String SP_NODE = "node";
  public static final String SP_USER = "user";
  public static final String SP_PASS = "pass";
  public static final String SP_CHECK = "check";
  public static final String SP_FIRST = "first";
  public static final String SP_LAST_PROFILE = "last_profile";
  public static final String SP_LAST_UPDATE = "last_update";

  /**
   * Same value as the request code in ConnectModule.
   */
  public static final int START_VPN_PROFILE = 70;
}
