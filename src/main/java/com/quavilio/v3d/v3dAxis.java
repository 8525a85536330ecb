package com.quavilio.v3d;

import com.quavilio.v3d.internal.axes.AxisSet;

import java.awt.Color;
import java.awt.Font;

import javax.vecmath.Color3f;

/**
 * Wraps one AxisSet and routes each per-axis call to its X, Y or Z setting. Setters given any axis
 * other than the three FOR_AXIS_ constants change nothing. Most getters then return the value they
 * start with: null, 0, 5 or false.
 */
public class v3dAxis {

	/**
	 * Created once in the constructor and never replaced. getObject hands out this same instance,
	 * so changes made through it show up here.
	 */
	private AxisSet axisset = null;

	/**
	 * Axis selectors used by every per-axis method. They are compared with ==, so only 0, 1 and 2
	 * pick an axis.
	 */
	public final static int FOR_AXIS_X = 0;
	public final static int FOR_AXIS_Y = 1;
	public final static int FOR_AXIS_Z = 2;
	
	/**
	 *  Solid line;
	 */
	public final static int PATTERN_SOLID = 0;
	/**
	 * Dash line;
	 */
	public final static int PATTERN_DASH = 1;
	/**
	 * Dot line;
	 */
	public final static int PATTERN_DOT = 2;
	
	/**
	 * Dash dot line;
	 */
	public final static int PATTERN_DASH_DOT = 3;


	/**
	 * Creates a default AxisSet object;
	 */
	public v3dAxis(String xTitle, String yTitle, String zTitle){
		// The three titles go straight to the AxisSet; each can later be changed with setTitle.
		axisset = new AxisSet(xTitle, yTitle, zTitle);
	}

	/**
	 * Gets the title of a given axis;
	 * @param axis one of FOR_AXIS_X, FOR_AXIS_Y and FOR_AXIS_Z;
	 */
	public String getTitle(int axis){
		// Stays null for an unrecognised axis.
		String title = null;
		if(axis==FOR_AXIS_X){
			title = axisset.getXSetting().getTitle();
		}else if(axis==FOR_AXIS_Y){
			title = axisset.getYSetting().getTitle();
		}else if(axis==FOR_AXIS_Z){
			title = axisset.getZSetting().getTitle();
		}
		return title;
	}

	/**
	 * Sets the title of given axis;
	 * @param title three axes can have different titles;
	 * @param axis one of FOR_AXIS_X, FOR_AXIS_Y and FOR_AXIS_Z;
	 */
	public void setTitle(String title, int axis){
		if(axis==FOR_AXIS_X){
            axisset.getXSetting().setTitle(title);
		}else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setTitle(title);
		}else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setTitle(title);
		}
	}

	/**
	 * Gets the width of the baseline;
	 * @param axis one of FOR_AXIS_X, FOR_AXIS_Y and FOR_AXIS_Z;
	 */
	public float getBaselineWidth(int axis){
		// Stays 0 for an unrecognised axis.
		float width = 0.0f;
		if(axis==FOR_AXIS_X){
            width = axisset.getXSetting().getAxisLineWidth();
		}else if(axis==FOR_AXIS_Y){
            width = axisset.getYSetting().getAxisLineWidth();
		}else if(axis==FOR_AXIS_Z){
            width = axisset.getZSetting().getAxisLineWidth();
		}
		return width;
	}

	/**
	 * Sets the width of the baseline;
	 * @param width should be positive;
	 * @param axis one of FOR_AXIS_X, FOR_AXIS_Y and FOR_AXIS_Z;
	 */
	public void setBaselineWidth(float width, int axis){
		if(axis==FOR_AXIS_X){
            axisset.getXSetting().setAxisLineWidth(width);
		}else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setAxisLineWidth(width);
		}else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setAxisLineWidth(width);
		}
	}

	/**
	 * Gets the color of the baseline;
	 * @param axis one of FOR_AXIS_X, FOR_AXIS_Y and FOR_AXIS_Z;
	 */
	public Color3f getBaselineColor(int axis){
		Color c = null;
		if(axis==FOR_AXIS_X){
            c = axisset.getXSetting().getAxisColor();
		}else if(axis==FOR_AXIS_Y){
            c = axisset.getYSetting().getAxisColor();
		}else if(axis==FOR_AXIS_Z){
            c = axisset.getZSetting().getAxisColor();
		}
		// Converts the AWT color to float components in 0..1; e.g. Color(255, 0, 0) gives (1, 0,
		// 0). c is only set when axis is one of the three constants, so axis must be one of them
		// here.
		return new Color3f(c);
	}

	/**
	 * Sets the color of the baseline;
	 * @param color three axes can have different colors;NONNULL
	 * @param axis one of FOR_AXIS_X, FOR_AXIS_Y and FOR_AXIS_Z;
	 */
	public void setBaselineColor(Color3f color, int axis){
		if(axis==FOR_AXIS_X){
            // The baseline color is handed over as a Color3f, whereas the tick color setters below
            // convert to an AWT Color first.
            axisset.getXSetting().setAxisColor(color);
		}else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setAxisColor(color);
		}else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setAxisColor(color);
		}
	}

	/**
	 * Gets the precision of the given axis; always 2;
	 */
	public int getAnnotationPrecision(int axis){
		// Fixed regardless of axis; setAnnotationPrecision does not change it.
		return 2;
	}

	/**
	 * Currently has no effect;
	 */
	public void setAnnotationPrecision(int axis, int precision){
	}

	/**
	 * Gets the size of the annotation text; always 1;
	 */
	public int getAnnotationSize(int axis){
		// Fixed regardless of axis; setAnnotationSize does not change it.
		return 1;
	}

	/**
	 * Currently has no effect;
	 */
	public void setAnnotationSize(int axis, int size){
	}

	/**
	 * Sets the font of the annotation text;
	 * @param font NONNULL; 
	 */
	public void setAnnotationFont(Font font, int axis){
		if(axis==FOR_AXIS_X){
            axisset.getXSetting().setTextFont(font);
		}else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setTextFont(font);
		}else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setTextFont(font);
		}
	}

	/**
	 * Gets the color of the background grid;
	 */
	public Color getGridColor(){
		return axisset.getGridSetting().getColor();
	}

	/**
	 * Sets the color of the background grid;
	 * @param color NONNULL;
	 */
	public void setGridColor(Color color){
		axisset.getGridSetting().setColor(color);
	}

	/**
	 * Gets the width of the background grid;
	 */
	public float getGridWidth(){
		return axisset.getGridSetting().getWidth();
	}

	/**
	 * Sets the width of the background grid;
	 */
	public void setGridWidth(float width){
		axisset.getGridSetting().setWidth(width);
	}

	/**
	 * Sets the visibility of the background grid
	 */
	public void setGridVisible(boolean visible){
		axisset.getGridSetting().setVisible(visible);
	}

	/**
	 * Returns whether the background grid can be seen
	 */
	public boolean isGridVisible(){
		return axisset.getGridSetting().isVisible();
	}

	/**
	 * Gets the line pattern of the background grid, i.e., one of PATTERN_SOLID, PATTERN_DOT, PATTERN_DASH, and PATTERN_DASH_DOT
	 */
	public int getGridLinePattern(){
        return axisset.getGridSetting().getPattern();
	}

	/**
	 * Sets the line pattern of the background grid, i.e., one of PATTERN_SOLID, PATTERN_DOT, PATTERN_DASH, and PATTERN_DASH_DOT
	 */
	public void setGridLinePattern(int style){
        axisset.getGridSetting().setPattern(style);
	}

	/**
	 * Gets the number of ticks for the given axis; 5 for an unknown axis;
	 */
	public int getNumberofTick(int axis){
		int ticknum = 5;
		if(axis==FOR_AXIS_X){
			ticknum = axisset.getXSetting().getNumGrid();
		}else if(axis==FOR_AXIS_Y){
			ticknum = axisset.getYSetting().getNumGrid();
		}else if(axis==FOR_AXIS_Z){
			ticknum = axisset.getZSetting().getNumGrid();
		}
		return ticknum;
	}

	/**
     * Currently has no effect;
     * @param axis one of FOR_AXIS_X, FOR_AXIS_Y and FOR_AXIS_Z;
     */
    public void setNumberofTick(int axis, int tickNumber){
    }

	/**
	 * Gets the annotations of all the ticks for the given axis;
	 */
	public String[] getAnnotation(int axis){
		// Null for an unrecognised axis; otherwise the array comes straight from the matching
		// AxisSet setting.
		String[] annos = null;
		if(axis==FOR_AXIS_X){
            annos = axisset.getXSetting().getTickmarkValues();
		}else if(axis==FOR_AXIS_Y){
            annos = axisset.getYSetting().getTickmarkValues();
		}else if(axis==FOR_AXIS_Z){
            annos = axisset.getZSetting().getTickmarkValues();
		}
		return annos;
	}

	/**
	 * Sets the annotations of all the ticks for the given axis;
	 * @param annos NONNULL;
	 * 
	 */
    public void setUserAnnotation(String annos[], int axis){
        if(axis==FOR_AXIS_X){
            axisset.getXSetting().setUserAnnotation(annos);
        }else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setUserAnnotation(annos);
        }else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setUserAnnotation(annos);
        }
    }

	/**
	 * Gets the color of the annotations for the given axis i.e. the color of the ticks;
	 */
	public Color3f getAnnotationColor(int axis){
		// Same conversion as getBaselineColor, so axis must be one of the three constants.
		Color c = null;
		if(axis==FOR_AXIS_X){
			c = axisset.getXSetting().getTickColor();
		}else if(axis==FOR_AXIS_Y){
			c = axisset.getYSetting().getTickColor();
		}else if(axis==FOR_AXIS_Z){
			c = axisset.getZSetting().getTickColor();
		}
		return new Color3f(c);
	}

	/**
	 * Sets the color of the annotations for the given axis;
	 * @param color each coordinates uses different colors, NONNULL;
	 */
	public void setAnnotationColor(Color3f color, int axis){
		if(axis==FOR_AXIS_X){
            // Color3f.get() turns the float components back into an AWT Color; e.g. (1, 0.5, 0)
            // becomes Color(255, 128, 0).
            axisset.getXSetting().setTickColor(color.get());
		}else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setTickColor(color.get());
		}else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setTickColor(color.get());
		}
	}

	/**
	 * Gets the color of the titles of the given axis; reads the tick color;
	 */
	public Color3f getTitleColor(int axis){
		// Reads the tick color, so this returns the same value as getAnnotationColor rather than
		// what setTitleColor stored.
		Color c = null;
		if(axis==FOR_AXIS_X){
            c = axisset.getXSetting().getTickColor();
		}else if(axis==FOR_AXIS_Y){
            c = axisset.getYSetting().getTickColor();
		}else if(axis==FOR_AXIS_Z){
            c = axisset.getZSetting().getTickColor();
		}
		return new Color3f(c);
	}

	/**
	 * Sets the color of the titles of the given axis i.e., the color of the texts;
	 * @param color each coordinates uses different colors, NONNULL;
	 */
	public void setTitleColor(Color color, int axis){
		// Unlike the other color setters in this class, this one takes an AWT Color.
		if(axis==FOR_AXIS_X){
            axisset.getXSetting().setTitleColor(color);
		}else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setTitleColor(color);
		}else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setTitleColor(color);
		}
	}

	/**
	 * Gets the boolean value which indicates whether the annotations can be seen;
	 */
	public boolean isAnnotationVisible(int axis){
		// Stays false for an unrecognised axis.
		boolean visible = false;
		if(axis==FOR_AXIS_X){
            visible = axisset.getXSetting().isTickmarkTextShown();
		}else if(axis==FOR_AXIS_Y){
            visible = axisset.getYSetting().isTickmarkTextShown();
		}else if(axis==FOR_AXIS_Z){
            visible = axisset.getZSetting().isTickmarkTextShown();
		}
		return visible;
	}

	/**
	 * Sets the boolean value which indicates whether the annotations can be seen;
	 * @param visible three coordinates can have different settings;
	 */
	public void setAnnotationVisible(boolean visible, int axis){
		if(axis==FOR_AXIS_X){
            axisset.getXSetting().setTickVisible(visible);
		}else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setTickVisible(visible);
		}else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setTickVisible(visible);
		}
	}

	/**
	 * Sets the annotations of the given axis to be with or without fraction digit;
	 * @param withFraction three coordinates can have different settings;
	 */
	public void setWithFractionDigit(boolean withFraction, int axis){
		if(axis==FOR_AXIS_X){
            axisset.getXSetting().setWithFraction(withFraction);
		}else if(axis==FOR_AXIS_Y){
            axisset.getYSetting().setWithFraction(withFraction);
		}else if(axis==FOR_AXIS_Z){
            axisset.getZSetting().setWithFraction(withFraction);
		}
	}

	/**
	 * Called from v3dView.setAxis with the view these axes belong to.
	 */
	public void attachView(v3dView view){
		axisset.attachView(view);
	}

	/**
	 * Sets the boolean value indicating whether to draw a left hand axis;
	 */
	public void setRLH(boolean visible){
		axisset.setRLH(visible);
	}

	/**
	 * Returns the boolean value indicating whether to draw a left hand axis;
	 */
	public boolean getRLH(){
		return axisset.isRLH();

	}
	
	/**
	 * Gets the internal AxisSet object;
	 */
	public AxisSet getObject(){
		// Returns the internal object itself, so callers share its state with this wrapper.
		return axisset;
	}
	
	/**
	 * Applies to the whole axis set, not to a single axis.
	 */
	public void setVisible(boolean visible){
	    axisset.setVisible(visible);
	}
	
    public boolean isVisible(){
        return axisset.isVisible();
    }

}
