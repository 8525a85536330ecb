/*
 * Wraps one of four cursor-mode codes (zoom, line, points, none) in the mutable int field val.
 */
package com.torvatec.gui.plot;

public class CursorMode {

   public static final int ZOOM_RECTANGLE = 0;
   public static final int DRAW_LINE = 1;
   public static final int DRAW_POINTS = 2;
   public static final int NONE = 3;
   public int val = 0;

   public CursorMode(int mode) {
      val = mode;

   }
}
