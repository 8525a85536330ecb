/*
 * Carries one named colour array, a transparency and an optional mapping range to the editor's
 * listeners. The id decides whether listeners treat it as an array change or a button press.
 */
package com.torvatec.powerpick.actions;

import java.awt.AWTEvent;
import java.awt.Color;

public class ColormapEvent extends AWTEvent {
  /**
   * The editor routes ids 100 and 101 to colorArrayChanged and ids 102 to 104 to buttonPressed.
   */
  public static final int COLORARRAY_CHANGED = 100;
  public static final int COLORARRAY_SIZE = 101;
  public static final int OK_BUTTON_PRESSED = 102;
  public static final int APPLY_BUTTON_PRESSED = 103;
  public static final int CANCEL_BUTTON_PRESSED = 104;

  private Color[] _colorArray;
  private String _colorArrayName;
  private float _transparent;   
  private float _min,_max;
  
  /**
   * Transparency defaults to 0.5, and both mapping limits stay NaN until setMappingRange is
   * called, so NaN means no range was given.
   */
  public ColormapEvent(Object source,Color[] c,String name,int id) {
    super(source,id);
    _transparent = 0.5f;
    _min = Float.NaN;
    _max = Float.NaN;
    _colorArray = c;
    _colorArrayName = name;
  }
  
  public ColormapEvent(Object source,Color[] c,String name,int id,float transparent) {
    this(source,c,name,id);
    _transparent = transparent;
  }

  public String getColorArrayName() {
    return _colorArrayName;
  }
  
  public Color[] getColorArray() {
    return _colorArray;
  }
  
  public float getTransparentValue() {
    return _transparent;
  }
  
  public void setMappingRange(float min,float max) {
    _min = min;
    _max = max;
  }
  
  public float getMinMappingValue() {
    return _min;
  }
  
  public float getMaxMappingValue() {
    return _max;
  }
}
