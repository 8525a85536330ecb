package com.quavilio.v3d.internal.axes;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Font3D;
import javax.media.j3d.FontExtrusion;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.RenderingAttributes;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;

/**
 * All graphical attributes accessible by the user are inside here
 */
public abstract class Axis
{
    /**
     * The orientation of the axis.
     *
     * @serial
     */
    private int _orientation = 0;

    /**
     * The starting value of the axis
     */
    protected float _axis_start = -.5f;
    /**
     * The ending value of the axis
     */
    protected float _axis_end = .5f;
    /**
     * The starting position of the axis
     */
    protected float _userStart = 0;
    /**
     * The user defined step on the axis
     */
    protected float _userStep = 1;

    /**
     * The axis set object associating to this axis
     *
     * @serial
     */
    private AxisSet axisSet = null;

    /**
     * Title text; setTitle also pushes it into every Text3D registered through addTitles.
     */
    private String _my_title = null;

    // ------------------------------------------------------------
    //					private fields
    // ------------------------------------------------------------
    private boolean _show_tickmark_text = true;

    /**
     * Paired with _tickmark_values by set_tickmark_data, but setUserAnnotation replaces only the
     * values, so the two arrays can differ in length.
     */
    private float[] _tickmark_positions = null;

    private String[] _tickmark_values = null;

    private boolean _user_annotation = false;

    /**
     * Axis, tick text and title all default to white until a setter is called.
     */
    private Color axis_color = Color.white;
    private Color text_color = Color.white;
    private Color title_color = Color.white;
    /**
     * Default size 1. setTextFont rejects size 0, so a usable size always remains.
     */
    private Font text_font = new Font("Courier New", Font.PLAIN, 1);

    /**
     * Hold only the most recently created text and title appearances; appList and titleList keep
     * every one.
     */
    private Appearance appText = null;
    /**
     * Created lazily once by getAxisAttribute and shared by all axis lines, so a color or width
     * change reaches every line.
     */
    private Appearance appAxis = null;
    private Appearance appTitle = null;
    private boolean text_visible = true;
    /**
     * Every appearance handed out by getTextAttribute, kept so setTickColor and setTickVisible can
     * update text already in the scene.
     */
    private ArrayList appList = null;
    private ArrayList titleList = null;

    /**
     * Title shapes whose geometry must be Text3D; setTitle and setTextFont cast without checking.
     */
    private ArrayList textproxy = null;

    /**
     * AxisLineProxy instances with no duplicates (see addLine).
     */
    protected ArrayList lineproxy = null;
    private int number_grid = 5;
    /**
     * Holds number_grid while user annotation is on, and restores it when turned off.
     */
    private int _save_num_grid = 5;
    private float axis_width = 1.0f;

    /**
     * Constructs an instance of the Axis class with text shown on the tickmarks.
     *
     * @param title The title of this axis.
     */
    protected Axis(String title)
    {
        this(title, true);
    }

    /**
     * Constructs an instance of the Axis class.
     *
     * @param title            The title of this axis.
     * @param showTickmarkText Enables text on tickmarks if set true.
     */
    protected Axis(String title, boolean showTickmarkText)
    {
        _my_title = title;
        _show_tickmark_text = showTickmarkText;
        appList = new ArrayList();
        titleList = new ArrayList();
        textproxy = new ArrayList();
        lineproxy = new ArrayList();
    }

    /**
     * @return Returns the starting value of the axis.
     */
    protected float getStart()
    {
        return _axis_start;
    }

    /**
     * @return Returns the ending value of the axis.
     */
    protected float getEnd()
    {
        return _axis_end;
    }

    /**
     * @return Returns the user defined starting position of the axis.
     */
    protected float getUserStart()
    {
        return _userStart;
    }

    /**
     * @return Returns the user defined step on the axis.
     */
    protected float getUserStep()
    {
        return _userStep;
    }

    /**
     * @return Returns the orientation enumval of this axis.
     * @see #setOrientation(int)
     */
    protected int getOrientation()
    {
        return _orientation;
    }

    protected void setOrientation(int orientation)
    {
        _orientation = orientation;
    }

    /**
     * @param enable_tickmark_text Enables text on tickmarks if set true.
     */
    protected void set_show_tickmark_text(boolean enable_tickmark_text)
    {
        _show_tickmark_text = enable_tickmark_text;
    }

    /**
     * Stores both arrays as given, so later changes by the caller show through the getters.
     */
    protected void set_tickmark_data(float[] tick_horizontal_positions, String[] tickmark_values)
    {
        _tickmark_positions = tick_horizontal_positions;
        _tickmark_values = tickmark_values;
    }

    /**
     * Returns true if the text on tickmarks is enabled.
     *
     * @return Returns true if the text on tickmarks is enabled.
     */
    public boolean isTickmarkTextShown()
    {
        return _show_tickmark_text;
    }

    /**
     * Returns the stored array itself, or null before set_tickmark_data has been called.
     */
    public float[] getTickmarkPositions()
    {
        return _tickmark_positions;
    }

    public String[] getTickmarkValues()
    {
        return _tickmark_values;
    }

    /**
     * This method is abstract and is used for setting the tickmark values of an axis from a linear range.
     *
     * @param d1 The first point of the linear range.
     * @param d2 The second point of the linear range.
     */
    protected abstract void setTickValues(float d1, float d2) throws Exception;

    /**
     * Sets the starting value for graduation and the value between two graduations. Only asks the axis set to
     * update the grid.
     *
     * @param start The start axis value.
     * @param step  The step axis value.
     */
    public void setAnnotationStep(float start, float step) throws Exception
    {
        // Requires setParent to have been called, since axisSet starts out null.
        axisSet.updateGrid();
    }

    public String getTitle()
    {
        return _my_title;
    }

    public void setTitle(String title)
    {
        this._my_title = title;
        // On a live scene, each Text3D needs string-write capability for setString to succeed.
        for (int i = 0; i < textproxy.size(); i++)
        {

            Shape3D tx = (Shape3D) textproxy.get(i);
            Text3D text3D = (Text3D) tx.getGeometry();
            text3D.setString(title);
        }
    }

    /**
     * Registers a title shape of this axis.
     *
     * @param obj The title object
     */
    protected void addTitles(Object obj)
    {
        textproxy.add(obj);
    }

    /**
     * Returns the color of ticks in the X, Y, and Z axis panels of the AxisPanel
     */
    public Color getTickColor()
    {
        return text_color;
    }

    /**
     * Return the color of axis.
     *
     * @return
     */
    public Color getAxisColor()
    {
        return axis_color;
    }

    /**
     * Sets the color of ticks in the X, Y, and Z axis panels of the AxisPanel
     *
     * @param c The color to be set.
     * @see #getTickColor
     */
    public void setTickColor(Color c)
    {
        text_color = c;
        for (int i = 0; i < appList.size(); i++)
        {
            Appearance app = (Appearance) appList.get(i);
            // AWT components run 0-255 and Java 3D uses 0-1. For example, 255 becomes 1.0 and 128
            // becomes about 0.502.
            app.getColoringAttributes().setColor(c.getRed() / 255.0f, c.getGreen() / 255.0f, c.getBlue() / 255.0f);
        }
    }

    /**
     * Set the color of axis.
     *
     * @param c
     */
    public void setAxisColor(Color c)
    {
        axis_color = c;
        if (appAxis != null)
        {
            appAxis.getColoringAttributes().setColor(c.getRed() / 255.0f, c.getGreen() / 255.0f, c.getBlue() / 255.0f);
        }
    }

    /**
     * Set the color of axis
     *
     * @param c
     */
    public void setAxisColor(Color3f c)
    {
        // The float Color constructor throws IllegalArgumentException if any component is outside
        // 0-1.
        axis_color = new Color(c.x, c.y, c.z);
        if (appAxis != null)
        {
            appAxis.getColoringAttributes().setColor(c);
        }
    }

    /**
     * Sets the visibility of ticks in the X, Y, and Z axis panels of the AxisPanel
     *
     * @param b A boolean to be set.
     * @see #getTickVisible
     */
    public void setTickVisible(boolean b)
    {
        text_visible = b;
        // With tick text disabled, only the flag is recorded. createTextAppearance still reads it
        // for appearances made later.
        if (!_show_tickmark_text) return;
        for (int i = 0; i < appList.size(); i++)
        {
            Appearance t = (Appearance) appList.get(i);
            t.getRenderingAttributes().setVisible(b);
        }
        if (b)
        {
            // Only showing asks the axis set to recompute visibility; hiding is done entirely by
            // the loop above.
            axisSet.updateVisibility();
        }
    }

    /**
     * Sets the Font of ticks on X, Y and Z axis.
     *
     * @param font The Font to be set.
     */
    public void setTextFont(Font font)
    {
        // A null font or a zero size is ignored, and the previous font stays in use.
        if (font == null || font.getSize() == 0)
        {
            return; // incorrect font size
        }
        text_font = font;
        // One Font3D is shared by every title shape and line proxy.
        Font3D font3d = new Font3D(font, new FontExtrusion());
        for (int i = 0; i < textproxy.size(); i++)
        {
            Shape3D tx = (Shape3D) textproxy.get(i);
            Text3D text3D = (Text3D) tx.getGeometry();
            text3D.setFont3D(font3d); 
        }
        int size = lineproxy.size();
        for (int i = 0; i < size; i++)
        {
            AxisLineProxy p = (AxisLineProxy) lineproxy.get(i);
            p.setFont(font3d);
        }
    }

    /**
     * Returns the Font of ticks on X, Y and Z axis.
     *
     * @return Returns the texts' font.
     */
    public Font getTextFont()
    {
        return text_font;
    }

    /**
     * Get the text appearance object of texts on the axis.
     *
     * @return
     */
    protected Object getTextAttribute()
    {
        // Each call makes and registers a new appearance, so appList grows by one per call.
        appText = createTextAppearance(getTickColor());
        appList.add(appText);
        return appText;
    }

    /**
     * get Appearance of Axis
     */
    protected Object getAxisAttribute()
    {
        // Created once; later calls return the same shared instance.
        if (appAxis == null) appAxis = createAppearance(getAxisColor());
        return appAxis;
    }

    public float getAxisLineWidth()
    {
        return axis_width;
    }

    public void setAxisLineWidth(float w)
    {
        axis_width = w;
        if (appAxis != null) appAxis.getLineAttributes().setLineWidth(w);
    }

    /**
     * Returns the boolean value whether text on ticks of the X, Y and Z axis are visible or not.
     *
     * @return The boolean for text visibilty.
     * @see #setTickVisible
     */
    public boolean getTickVisible()
    {
        return text_visible;
    }

    /**
     * Get the number of grids on the axis.
     *
     * @see #setNumGrid
     */
    public int getNumGrid()
    {
        return number_grid;
    }

    /**
     * Set the number of grids on axis
     *
     * @see #getNumGrid
     */
    protected void setNumGrid(int num)
    {
        this.number_grid = num;
    }

    /**
     * Set the flag for display with fraction on grid.
     */
    public abstract void setWithFraction(boolean b);

    /**
     * Returns the Color of titles on X, Y and Z axis.
     *
     * @return The color of the title text.
     */
    public Color getTitleColor()
    {
        return title_color;
    }

    /**
     * Sets the Color of titles on X, Y and Z axis.
     *
     * @param color The color of the title text.
     */
    public void setTitleColor(Color color)
    {
        title_color = color;
        for (int i = 0; i < titleList.size(); i++)
        {
            Appearance app = (Appearance) titleList.get(i);
            app.getColoringAttributes().setColor(color.getRed() / 255.0f, color.getGreen() / 255.0f,
                color.getBlue() / 255.0f);
        }
    }

    protected Object getTitleAttribute()
    {
        appTitle = createTextAppearance(getTitleColor());
        titleList.add(appTitle);
        return appTitle;
    }

    /**
     * Update the geometry (string value) of the axis line with the annotations
     * 
     * @param annot The tick mark values
     */
    public void setUserAnnotation(String[] annot)
    {
        _tickmark_values = annot;
        for (int i = 0; i < lineproxy.size(); i++)
        {
            AxisLineProxy p = (AxisLineProxy) lineproxy.get(i);

            TransformGroup annotTG = p.getAnnotTG();
            // Counts are checked per proxy. If a later proxy fails, _tickmark_values and the
            // earlier proxies have already been changed.
            if (annotTG.numChildren() != annot.length)
            {
                throw new IllegalArgumentException("The number of annotations must match the number of grids!");
            }
            for (int j = 0; j < annot.length; j++)
            {
                Shape3D sh3d = (Shape3D) annotTG.getChild(j);
                Text3D txt3d = (Text3D) sh3d.getGeometry();
                txt3d.setString(annot[j]);
            }
        }
    }

    public void setUserAnnotation(boolean userdefined)
    {
        _user_annotation = userdefined;
        // Calling with true twice overwrites the saved count with the current one. Calling with
        // false restores the count and discards any setNumGrid changes made in between.
        if (userdefined)
        {
            _save_num_grid = number_grid;
        }
        else
        {
            number_grid = _save_num_grid;
        }
    }

    public boolean isUserAnnotation()
    {
        return _user_annotation;
    }

    /**
     * Add a AxisLineProxy to this axis
     * @param p AxisLineproxy
     */
    protected void addLine(AxisLineProxy p)
    {
        // Skipping duplicates keeps a proxy from being updated twice by setTextFont and
        // setUserAnnotation.
        if (!lineproxy.contains(p))
        {
            lineproxy.add(p);
        }
    }

    /**
     * Create the appearance object of the axis lines with a color
     */
    private Appearance createAppearance(Color c)
    {
        Appearance temp = new Appearance();
        temp.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        temp.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        temp.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);

        ColoringAttributes ca = new ColoringAttributes(c.getRed() / 255.0f, c.getGreen() / 255.0f, c.getBlue() / 255.0f, ColoringAttributes.FASTEST);
        // Color must stay writable after attachment for setTickColor and setAxisColor to work.
        ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        temp.setColoringAttributes(ca);

        LineAttributes la = new LineAttributes();
        la.setCapability(LineAttributes.ALLOW_PATTERN_READ);
        la.setCapability(LineAttributes.ALLOW_PATTERN_WRITE);
        la.setCapability(LineAttributes.ALLOW_WIDTH_READ);
        la.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
        temp.setLineAttributes(la);

        RenderingAttributes ra = new RenderingAttributes();
        ra.setCapability(RenderingAttributes.ALLOW_VISIBLE_WRITE);
        temp.setRenderingAttributes(ra);
        return temp;

    }

    /**
     * Create the appearance object with a color
     * @param c
     * @return
     */
    private Appearance createTextAppearance(Color c)
    {
        final Appearance temp = new Appearance();
        temp.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);
        temp.setCapability(Appearance.ALLOW_RENDERING_ATTRIBUTES_READ);
        temp.setCapability(Appearance.ALLOW_LINE_ATTRIBUTES_READ);

        // Color3f(Color) scales the 0-255 components to 0-1.
        final ColoringAttributes ca = new ColoringAttributes(new Color3f(c), ColoringAttributes.FASTEST);
        ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        // Overrides the FASTEST shade model passed to the constructor.
        ca.setShadeModel(ColoringAttributes.SHADE_GOURAUD);
        temp.setColoringAttributes(ca);

        final RenderingAttributes ra = new RenderingAttributes();
        // New text starts with the current visibility, so shapes created after
        // setTickVisible(false) start hidden.
        ra.setVisible(text_visible);
        ra.setCapability(RenderingAttributes.ALLOW_VISIBLE_WRITE);
        ra.setDepthBufferEnable(true);

        temp.setRenderingAttributes(ra);

        // No material: the texts are not lit
        temp.setMaterial(null);

        // offset the text polygons so they draw in front of coplanar geometry
        final PolygonAttributes poly = new PolygonAttributes();
        poly.setPolygonOffset(-1.5f);
        poly.setPolygonOffsetFactor(-1.5f);
        poly.setPolygonMode(PolygonAttributes.POLYGON_FILL);
        temp.setPolygonAttributes(poly);

        return temp;

    }

    /**
     * @param axisSet
     */
    protected void setParent(AxisSet axisSet)
    {
        this.axisSet = axisSet;

    }

}// Axis class
