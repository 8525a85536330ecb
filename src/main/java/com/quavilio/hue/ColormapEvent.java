package com.quavilio.hue;

import java.awt.AWTEvent;
import java.awt.Color;

/**
 * Event that is sent out when the user changes color selector
 */
public class ColormapEvent extends AWTEvent {
	
	/**
	 * ColormapEditor sends the two COLORARRAY ids to colorArrayChanged and the three button ids to
	 * buttonPressed.
	 */
	public static final int COLORARRAY_CHANGED = 100;
	public static final int COLORARRAY_SIZE = 101;
	
	public static final int OK_BUTTON_PRESSED = 102;
	public static final int APPLY_BUTTON_PRESSED = 103;
	public static final int CANCEL_BUTTON_PRESSED = 104;
	
	private Color[] _colorArray;
	private String _colorArrayName;
	
	/**
	* Constructor for colormapEditorEvent
	* @param source Object source;
	* @param id int id;
	*/
	public ColormapEvent(Object source, Color[] colorArray, String colorArrayName, int id) {
		// Button events carry a null array and a null name.
		super(source, id);
		
		_colorArray = colorArray;
		_colorArrayName = colorArrayName;
	}
	
	public String getColorArrayName() {
		return _colorArrayName;
	}
	
	public Color[] getColorArray() {
		return _colorArray;
	}
}
