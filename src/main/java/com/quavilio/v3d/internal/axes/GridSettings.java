package com.quavilio.v3d.internal.axes;

import java.awt.Color;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.vecmath.Color3f;

public class GridSettings {
	
	private Color _grid_color;
	private int _grid_pattern;
	private boolean _visible = true;
	private Appearance appear = new Appearance();
	
	public static final int PATTERN_SOLID = LineAttributes.PATTERN_SOLID;
	public static final int PATTERN_DASH = LineAttributes.PATTERN_DASH;
	public static final int PATTERN_DOT = LineAttributes.PATTERN_DOT;
	public static final int PATTERN_DASH_DOT = LineAttributes.PATTERN_DASH_DOT;
	
	
	/**
	 * Settings for the grid, such as color, gridpattern, and enabling of grid.  
	 */	
	public GridSettings()
	{
		_grid_color = Color.white;
		_grid_pattern = PATTERN_SOLID;
		
		// Java 3D refuses capability changes once the Appearance is live or compiled, and the
		// setters below change these attribute components at run time. So the bits are set here
		// before the Appearance is handed out.
		appear.setCapability( Appearance.ALLOW_COLORING_ATTRIBUTES_READ );
		appear.setCapability( Appearance.ALLOW_RENDERING_ATTRIBUTES_READ );
		appear.setCapability( Appearance.ALLOW_LINE_ATTRIBUTES_READ );
		
		ColoringAttributes caGrid = new ColoringAttributes( new Color3f(_grid_color), ColoringAttributes.FASTEST );
		caGrid.setCapability( ColoringAttributes.ALLOW_COLOR_WRITE );
		appear.setColoringAttributes( caGrid );
		
		RenderingAttributes raGrid = new RenderingAttributes();
		raGrid.setCapability( RenderingAttributes.ALLOW_VISIBLE_WRITE );
		// Makes the ColoringAttributes color win over any per-vertex colors in the grid geometry.
		raGrid.setIgnoreVertexColors( true );
		appear.setRenderingAttributes( raGrid);
				
		LineAttributes laGrid = new LineAttributes();
		laGrid.setCapability( LineAttributes.ALLOW_PATTERN_WRITE );
		appear.setLineAttributes( laGrid);
	}
	
	
	protected void setEnabled(boolean flag)
	{
		
	}

	/**
	 * Sets grid color.
	 * @param r The red component.
	 * @param g The green component.
	 * @param b The blue component.
	 */
	public void setColor(float r, float g, float b)
	{
		// Color3f.get builds a java.awt.Color, which throws for components outside 0..1; this
		// happens before the appearance is touched.
		_grid_color = new Color3f(r, g, b).get();
		appear.getColoringAttributes().setColor( r,g,b );
	}
	
	/**
	 * Sets grid color.
	 * @param col The new color for the grid.
	 */
	public void setColor(Color col)
	{
		_grid_color = col;
		appear.getColoringAttributes().setColor( new Color3f(col) );
	}
	

	/**
	 * Sets grid pattern.
	 * @param pattern One of the four possible patterns 
	 * <code>PATTERN_SOLID</code>, <code>PATTERN_DASH</code>, 
	 * <code>PATTERN_DOT</code>, or <code>PATTERN_DASH_DOT</code>.
	 */
	public void setPattern(int pattern)
	{
		_grid_pattern = pattern;
		// The value is passed unchanged, so the PATTERN_ constants must keep the values of the
		// LineAttributes pattern constants.
		appear.getLineAttributes().setLinePattern( _grid_pattern );
	}
	
	
	/**
	 * Use this for low-level control of the linewidth.
	 * @param width The width of the grid lines in pixels.
	 */
	public void setWidth(float width) {
	        appear.getLineAttributes().setLineWidth(width);
	}

	
	/**
	 * Sets whether the grid is displayed or not.
	 * @param visible A boolean indicating grid visibility.
	 */
		public void setVisible(boolean visible) 
		{
			_visible = visible;
		        appear.getRenderingAttributes().setVisible(visible);
		}
	
		public boolean isVisible() 
		{
			return _visible;
		}

	protected Appearance getAppearance() {
		return appear;
		}
	
	
        public Color getColor() {
                return _grid_color;
        }    
	
   
        public int getPattern() {
                return _grid_pattern;
        }

        public float getWidth() {
                // The width is not cached; the appearance is the only record of it.
                return appear.getLineAttributes().getLineWidth();
        }
	
}
