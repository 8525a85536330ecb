/*
 * Holds int codes for the travel-time view modes, plus one static, mutable field that records the
 * current mode.
 */
package com.torvatec.tomoplus.traveltime;

public class ViewType {
  public static final int ALL_SHOT = 1;
  public static final int SINGLE_SHOT = 2;
  public static final int ALL_OFFSET = 3;
  public static final int SINGLE_OFFSET = 4;
  public static final int REMOVE_POOR = 6;
  public static final int DISPLAY_VELOCITY = 7;
  public static final int RESIZE =8;
  public static final int SHOTRMS=9;
  public static final int GRIDMODEL=10;

  /**
   * Static, so every reader sees the last value written by any caller.
   */
  public static int type;
}
