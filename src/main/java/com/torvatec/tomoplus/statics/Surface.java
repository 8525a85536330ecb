package com.torvatec.tomoplus.statics;

import java.awt.Color;

/**
 * One column of the surface strip of GridPlot: the left edge x, the depth of the top of the cell
 * under the air (kept in y) and that cell's color.
 */
class Surface {
  public float x;
  public float y;
  public Color color;

  public Surface(float x, float z, Color c) {
    this.x = x;
    this.y = z;
    this.color = c;
  }
}
