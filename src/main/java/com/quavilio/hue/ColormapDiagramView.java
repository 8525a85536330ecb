package com.quavilio.hue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

class ColormapDiagramView extends JPanel {

    // Bit flags stored in _currentColorSelection to get/set
    // the current status of individual color selection.
    // They work as a bitmap which permits the setting of
    // any combination.
    private final static int
	RED_BUTTON = 0x0001,
	GREEN_BUTTON = 0x0002,
	BLUE_BUTTON = 0x0004,
	ALPHA_BUTTON = 0x0008;

    // Vertical offset of the colorbar within its panel
    private int _colorbarYOffset;

    // This variable is used to know
    // which color(s) is (are) currently
    // selected by the user. It is
    // initially 0 (nothing selected).
    // The checkboxes will modify the
    // value of this variable and then
    // actual modification of the color
    // array will be done by calling
    // this class' updateColorArray()
    // method. The color array will be
    // updated only on mouse release.
    private int _currentColorSelection = 0;
    private Color _currentColor = Color.red;
    private ColorbarPanel _colorbarPanel;
    private JPanel _checkBoxPanel;
    private JPanel _bottom;
    private PlotComponent _canvas;
    private JCheckBox _redButton, _greenButton, _blueButton, _alphaButton;
    private ColormapEditor _edit;
    private Color[] _colorArray;
    private String _arrayName;

    // dimensions of ColormapDiagramView component with respect to
    // the size of the actual ColormapEditor viewer window
    private int _width, _height;

    private Color[] _colors =
    {Color.red, Color.green, Color.blue, Color.black};

    private int _xoffset, _yoffset, _rLimit;
    private int _colorbarPanelHeight, _checkBoxPanelHeight;

    private ColormapSegmentData[] _data;
    private int _xinterval, _yinterval;
    private boolean _hasChanged;

    public ColormapDiagramView(ColormapEditor edit, String arrayName) {
	_edit = edit;
	_colorArray = _edit.getColorArray(arrayName);
	_arrayName = arrayName;
	// This size is taken before any child is added. paint() replaces it with the real size.
	Dimension d = getPreferredSize();
	_width = d.width;
	_height = d.height;
	// The creation order matters. PlotComponent and its listener read _edit and _arrayName, and
	// layoutComponents adds the components created before it.
	createData();
	createPlot(_width, _height);
	createColorbar();
	createColorButtons();
	layoutComponents();
	_hasChanged = false;
	setBackground(new Color(204, 204, 204));
    }

    private void createData() {
	int numColors = _edit.getColorArraySize(_arrayName);
	_data = new ColormapSegmentData[4]; // 3 colors, alpha
	for (int collectionIndex = 0; collectionIndex < 4; collectionIndex++) {
	    _data[collectionIndex] = new ColormapSegmentData(numColors);
	    for (int index = 0; index < numColors; index++) {
		Color c = _colorArray[index];
		int value = 0;
		switch(collectionIndex) {
		// Components are stored as truncated percentages: 128 gives 50.19, stored as 50; 255 gives
		// 100. X is simply the color index.
		case 0: value = (int)((((double)(c.getRed()))/255.0*100.0));
		    break;
		case 1: value = (int)((((double)(c.getGreen()))/255.0*100.0));
		    break;
		case 2: value = (int)((((double)(c.getBlue()))/255.0*100.0));
		    break;
		case 3: value = (int)((((double)(c.getAlpha()))/255.0*100.0));
		    break;
		default: System.out.println("Error");
		}
		_data[collectionIndex].setYValue(index, value);
		_data[collectionIndex].setXValue(index, index);
	    }
	}
    }

    private void createColorbar() {
	_colorbarPanel = new ColorbarPanel();
	_colorbarPanel.setBackground(Color.white);
    }

    private void createPlot(int width, int height) {
	_canvas = new PlotComponent();
	PlotMouseListener mListener = new PlotMouseListener();
	_canvas.addMouseListener(mListener);
	_canvas.addMouseMotionListener(mListener);
	_canvas.setEditorCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }

    private void createColorButtons() {
	// With nothing checked, a release edits no component until a box is ticked.
	_currentColorSelection = 0;
	_redButton = new JCheckBox("Red");
	_redButton.setSelected(false);
	_redButton.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		    if (e.getStateChange() == ItemEvent.SELECTED) { // changed from false to true
			_currentColorSelection |= RED_BUTTON;
		    } else { // changed from true to false
			_currentColorSelection &= ~RED_BUTTON;
		    }
		}
	    });
	_redButton.setForeground(_colors[0]);

	_greenButton = new JCheckBox("Green");
	_greenButton.setSelected(false);
	_greenButton.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		    if (e.getStateChange() == ItemEvent.SELECTED) { // changed from false to true
			_currentColorSelection |= GREEN_BUTTON;
		    } else { // changed from true to false
			_currentColorSelection &= ~GREEN_BUTTON;
		    }
		}
	    });
	_greenButton.setForeground(_colors[1]);

	_blueButton = new JCheckBox("Blue");
	_blueButton.setSelected(false);
	_blueButton.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		    if (e.getStateChange() == ItemEvent.SELECTED) { // changed from false to true
			_currentColorSelection |= BLUE_BUTTON;
		    } else { // changed from true to false
			_currentColorSelection &= ~BLUE_BUTTON;
		    }
		}
	    });
	_blueButton.setForeground(_colors[2]);

	_alphaButton = new JCheckBox("Alpha");
	_alphaButton.setSelected(false);
	_alphaButton.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		    if (e.getStateChange() == ItemEvent.SELECTED) { // changed from false to true
			_currentColorSelection |= ALPHA_BUTTON;
		    } else { // changed from true to false
			_currentColorSelection &= ~ALPHA_BUTTON;
		    }
		}
	    });
	_alphaButton.setForeground(_colors[3]);
    }

    private void layoutComponents() {

	setLayout(new BorderLayout());

	_bottom = new JPanel();

	// Three rows with the column count derived: the four boxes take two columns.
	_checkBoxPanel = new JPanel(new GridLayout(3,0));
	_checkBoxPanel.setBackground(new Color(204, 204, 204));

	TitledBorder tb = BorderFactory.createTitledBorder("Edit Color Component(s)");
	tb.setTitleColor(Color.black);

	_checkBoxPanel.setBorder(tb);

	_checkBoxPanel.add(_redButton);
	_checkBoxPanel.add(_greenButton);
	_checkBoxPanel.add(_blueButton);
	_checkBoxPanel.add(_alphaButton);
	
	// These heights must match the amounts paint() subtracts from the panel height.
	_colorbarPanelHeight = 50;
	_colorbarYOffset = 5;
	_checkBoxPanelHeight = 100;
	_colorbarPanel.setPreferredSize(new Dimension(_width, _colorbarPanelHeight));

	add(_colorbarPanel, BorderLayout.NORTH);

	_bottom.setPreferredSize(new Dimension(_width, _height));
	_bottom.setLayout(new BorderLayout());
	_bottom.add(_canvas, BorderLayout.CENTER);
	_bottom.setBackground(Color.white);

	add(_bottom, BorderLayout.CENTER);

	_checkBoxPanel.setPreferredSize(new Dimension(_width, _checkBoxPanelHeight));

	add(_checkBoxPanel, BorderLayout.SOUTH);
    }

    public boolean hasChanged() {
	return _hasChanged;
    }

    public JComponent getComponent() {
	return this;
    }

    public void updateColorSegmentData() {
	int numColors = _edit.getColorArraySize(_arrayName);
	for (int collectionIndex = 0; collectionIndex < 4; collectionIndex++) {
	    for (int index = 0; index < numColors; index++) {
		Color c = _colorArray[index];
		int value = 0;
		switch(collectionIndex) {
		case 0: value = (int)((((double)(c.getRed()))/255.0*100.0));
		    break;
		case 1: value = (int)((((double)(c.getGreen()))/255.0*100.0));
		    break;
		case 2: value = (int)((((double)(c.getBlue()))/255.0*100.0));
		    break;
		case 3: value = (int)((((double)(c.getAlpha()))/255.0*100.0));
		    break;
		default: System.out.println("Error");
		}
		_data[collectionIndex].setYValue(index, value);
		_data[collectionIndex].setXValue(index, index);
	    }
	}
    }

    // This method transforms pixel coordinates to
    // axes coordinates. The x-coordinate is rounded
    // to the nearest data index.
    public void mapPixelToCoordinate(Point p) {

	// Calculate the x-axis coordinate (x-pixel)
	double xCoord;
	// Mutates p in place. Offsets are removed first, so y reaches yPixelToAxis() relative to the plot
	// top. With _xinterval 10, a pixel x of 59 gives 27/10 = 2.7, which rounds to index 3.
	p.x -= _xoffset;
	p.y -= _yoffset;
	xCoord = (double)p.x / (double)_xinterval;
	int bucket = (int)xCoord;
	if ((xCoord - bucket) >= 0.5) {
	    p.x = bucket+1;
	} else {
	    p.x = bucket;
	}

	// Calculate the y-axis coordinate (y-pixel)
	double yCoord = yPixelToAxis(p.y);
	p.y = (int)yCoord;
    }
    
    // This method transforms axes coordinates to
    // pixel coordinates.
    public void mapCoordinateToPixel(Point p) {
	p.x = p.x * _xinterval + _xoffset;
	p.y = (int)yAxisToPixel(p.y);
    }

    //
    // Linear transformation function to map y-pixels (relative to
    // the top of the plot) to y-axis coordinates.
    //
    private double yPixelToAxis(int v) {
	// y = maxV - (maxV - minV) / (minSrc - maxSrc) * v
	double maxV = 100.0, minV = 0.0;
	double maxSrc = _yoffset;
	double minSrc = _height - _yoffset;
	// With _height 330 and _yoffset 30, the span is 270, so relative pixel 135 maps to 100 -
	// 100/270*135 = 50. Relative 0 maps to 100 and 270 maps to 0.
	return maxV - (maxV - minV) / (minSrc - maxSrc) * v;
    }

    //
    // Linear transformation function to map y-axis coordinates to y-pixels.
    // (Note: minSrc and maxSrc are y-pixel values here)
    //
    private double yAxisToPixel(int v) {
	// y = minSrc + (minSrc - maxSrc) / (minV - maxV) * v
	double maxV = 100.0, minV = 0.0;
	double maxSrc = _yoffset;
	double minSrc = _height - _yoffset;
	// Returns an absolute pixel. With _height 330 and _yoffset 30, value 0 maps to 300 (bottom),
	// 100 maps to 30 (top) and 50 maps to 165.
	return minSrc + (minSrc - maxSrc) / (minV - maxV) * v;
    }

    private void updateColorArray() {
	// Call this after the color selection changes
	// that is, on mouse release.
	int numColors = _edit.getColorArraySize(_arrayName);
	for (int i = 0; i < numColors; i++) {
	    // normalize to values between 0 & 1
	    _colorArray[i] = new Color
		((float)_data[0].getYValue(i)/(float)100.0,
		 (float)_data[1].getYValue(i)/(float)100.0,
		 (float)_data[2].getYValue(i)/(float)100.0,
		 (float)_data[3].getYValue(i)/(float)100.0);
	}
	// mouseReleased schedules a repaint before calling this, but the repaint only runs later on
	// the event thread. So _colorArray is already rewritten when paintComponent calls
	// updateColorSegmentData, and the edit is not overwritten by the old colors.
	_edit.notifyListeners(new ColormapEvent(_edit, _colorArray, _arrayName,
				      ColormapEvent.COLORARRAY_CHANGED));
    }

    protected void finalize() throws Throwable {
	_data = null;
	_colorbarPanel.removeAll();
	_bottom.removeAll();
	_checkBoxPanel.removeAll();
	_colors = null;
	_colorbarPanel = null;
	_canvas = null;
	_redButton = null;
	_blueButton = null;
	_greenButton = null;
	_alphaButton = null;
	_bottom = null;
	_colorbarPanel = null;
	_checkBoxPanel = null;
	super.finalize();
    }

    /**
     * _width and _height must be refreshed before the children paint. _height becomes the plot
     * area only: the full height minus the 50 pixel colorbar and the 100 pixel checkbox panel.
     */
    public void paint(Graphics g) {
	_width = getSize().width;
	_height = getSize().height-(_colorbarPanelHeight+_checkBoxPanelHeight);
	paintChildren(g);
    }

    class PlotComponent extends JComponent {

	private Point _start = new Point();
	private Point _end = new Point();
	private Point t, l;
	private boolean _isRubberBandActive;
	private boolean[] _overlap;
	private int[] _overlapIndex;

	public void setStart(Point s) {
	    _start.x = s.x;
	    _start.y = s.y;
	}
    
	public void setEnd(Point e) {
	    _end.x = e.x;
	    _end.y = e.y;
	}
    
	public void setEditorCursor(Cursor c) {
	    setCursor(c);
	}
    
	public void setRubberBandActive(boolean status) {
	    _isRubberBandActive = status;
	}
    
	protected void paintComponent(Graphics g) {

	    int numColors = _edit.getColorArraySize(_arrayName);
	    
	    if (numColors == 1) {
		String display = "This panel doesn't allow to edit 1 color !!!";
		Rectangle2D r = this.getFont().getStringBounds
		    (display, new FontRenderContext(null, true, false));
		g.drawString(display, (int)((_width-r.getWidth())/2.0), _height/2);
		return;
	    }

	    // rectangle surrounding the plot
	    int rx = 2*_xoffset;
	    int ry = 2*_yoffset;
	    int rWidth = _width-rx;
	    int rHeight = _height-ry;

	    // Store the length along the y-axis between two ticks.
	    // +1 because there are 11 ticks along the y-axis.
	    _yinterval = (int)((rHeight+1)/10.0);
	    // _data is rebuilt from _colorArray on every paint, so _data only keeps values that
	    // updateColorArray has already written back.
	    updateColorSegmentData();

	    g.setColor(new Color(100, 100, 100));
	    
	    int i;
	    for (i = 0; i < 10; i++) {
		g.drawString(Integer.toString(100-(10*i)),
			     5, _yoffset+(i*_yinterval)+5);
		g.drawLine(_xoffset, i*_yinterval+_yoffset,
			   _xoffset+5, i*_yinterval+_yoffset);
	    }
	    g.drawString("0", 5, _yoffset+(i*_yinterval)+5);

	    // Store the length along the x-axis between two ticks.
	    int incr = rWidth / (numColors-1);
	    // _xinterval is written only here. The colorbar and both pixel/coordinate mappings read
	    // it, so they depend on the plot having painted at least once.
	    _xinterval = incr; // Used by the pixel/coordinate mapping methods

	    int v = 16; // always display the xticks in multiples of 16

	    // Display the x-ticks
	    g.drawString("0", _xoffset, _yoffset-10); // top
	    g.drawString("0", _xoffset, _height-10); // bottom
	    for (i = 0; i < numColors-1; i++) {
		// Every 16th index gets a longer tick and a label; the last index is labelled separately
		// at the right edge.
		if ((i % v == 0) && (i != 0)) {
		    g.drawLine(_xoffset+i*incr, _yoffset,
			       _xoffset+i*incr, _yoffset+8);
		    g.drawLine(_xoffset+i*incr, _yoffset+rHeight,
			       _xoffset+i*incr, (_yoffset+rHeight)-8);
		} else {
		    g.drawLine(_xoffset+i*incr, _yoffset,
			       _xoffset+i*incr, _yoffset+5);
		    g.drawLine(_xoffset+i*incr, _yoffset+rHeight,
			       _xoffset+i*incr, (_yoffset+rHeight)-5);
		}
		if ((i % v == 0) && (i != 0))
		    g.drawString(Integer.toString(i), _xoffset+i*incr-5, _yoffset-10);
	    }
	    // _rLimit is (numColors-1) intervals, not rWidth, because the integer division drops a
	    // remainder. With rWidth 336 and 10 colors, incr is 37 and the plot is 333 pixels wide.
	    // Mouse bounds use this width.
	    _rLimit = i * _xinterval;
	    g.drawRect(_xoffset, _yoffset, i*_xinterval, rHeight);

	    // Start from the beginning, add offset to x
	    g.drawString("0", (i*_xinterval)+_xoffset+10, _yoffset+(10*_yinterval)+5);
	    for (int tickCounter = 0; tickCounter < 10; tickCounter++) {
		g.drawLine(i*_xinterval+_xoffset, _yoffset+(tickCounter*_yinterval),
			   i*_xinterval+_xoffset-5, _yoffset+(tickCounter*_yinterval));
		g.drawString(Integer.toString(100-(10*tickCounter)),
			     (i*_xinterval)+_xoffset+10,
			     _yoffset+(tickCounter*_yinterval)+5);
	    }
	    g.drawString(Integer.toString(i), (i*_xinterval)+_xoffset, _yoffset-10);
	    g.drawString(Integer.toString(i), (i*_xinterval)+_xoffset, _height-10);
	    // Ticks painted

	    int colorComponentB, colorComponentG, colorComponentR, colorComponentA;
	    for (int dataI = 0; dataI < numColors; dataI++) {
		colorComponentR = _data[0].getYValue(dataI); // RED
		colorComponentG = _data[1].getYValue(dataI); // GREEN
		colorComponentB = _data[2].getYValue(dataI); // BLUE
		colorComponentA = _data[3].getYValue(dataI); // ALPHA

		// Overlap codes are taken modulo 3 to choose which collection to read: 4 (R=G) gives
		// green, 8 (G=B) gives blue, 6 (B=R) gives red, 9 (all equal) gives red. Alpha is not
		// compared.
		if (colorComponentR == colorComponentG &&
		    colorComponentG == colorComponentB) {
		    _overlap[dataI] = true;
		    _overlapIndex[dataI] = 9;
		} else if (colorComponentR == colorComponentG) {
		    _overlap[dataI] = true;
		    _overlapIndex[dataI] = 4;
		} else if (colorComponentG == colorComponentB) {
		    _overlap[dataI] = true;
		    _overlapIndex[dataI] = 8;
		} else if (colorComponentB == colorComponentR) {
		    _overlap[dataI] = true;
		    _overlapIndex[dataI] = 6;
		} else {
		    _overlap[dataI] = false;
		    _overlapIndex[dataI] = -1;
		}
	    }

	    // Plot color components
	    for (int colorIndex = 0; colorIndex < 4; colorIndex ++) {
		// 3 colors, alpha
		g.setColor(_colors[colorIndex]);
		boolean start = true;
		for (int dataI = 0; dataI < numColors; dataI++) {
		    t.x = _data[colorIndex].getXValue(dataI);
		    t.y = _data[colorIndex].getYValue(dataI);
		    mapCoordinateToPixel(t);
		    if (start) {
			start = false;
			l.x = t.x;
			l.y = t.y;
		    } else {
			g.drawLine(l.x, l.y, t.x, t.y);
			l.x = t.x;
			l.y = t.y;
		    }
		}
	    }
	    // Overlapping colors
	    g.setColor(new Color(204, 204, 204));
	    boolean first = true;

	    if (_overlap[0] == true && _overlap[1] == true &&
		(_overlapIndex[0] == _overlapIndex[1] ||
		 _overlapIndex[0] == 9 || _overlapIndex[1] == 9)) {
		l.x = _data[_overlapIndex[0] % 3].getXValue(0);
		l.y = _data[_overlapIndex[0] % 3].getYValue(0);
		t.x = _data[_overlapIndex[1] % 3].getXValue(1);
		t.y = _data[_overlapIndex[1] % 3].getYValue(1);
		mapCoordinateToPixel(l);
		mapCoordinateToPixel(t);
		g.drawLine(l.x, l.y, t.x, t.y);
	    }
	    for (int overlapIndex = 1; overlapIndex < numColors; overlapIndex ++) {
		if (_overlap[overlapIndex-1] == true && _overlap[overlapIndex] == true &&
		    (_overlapIndex[overlapIndex-1] == _overlapIndex[overlapIndex] ||
		     _overlapIndex[overlapIndex-1] == 9 || _overlapIndex[overlapIndex] == 9)) {
		    t.x = _data[_overlapIndex[overlapIndex] % 3].getXValue(overlapIndex);
		    t.y = _data[_overlapIndex[overlapIndex] % 3].getYValue(overlapIndex);
		    mapCoordinateToPixel(t);
		    if (first) {
			first = false;
			l.x = t.x;
			l.y = t.y;
		    } else {
			l.x = _data[_overlapIndex[overlapIndex-1] % 3].getXValue(overlapIndex-1);
			l.y = _data[_overlapIndex[overlapIndex-1] % 3].getYValue(overlapIndex-1);
			mapCoordinateToPixel(l);
			g.drawLine(l.x, l.y, t.x, t.y);
			l.x = t.x;
			l.y = t.y;
		    }
		}
	    }

	    if (_isRubberBandActive) {
		// The flag is cleared after one drawing, so the next repaint without a drag leaves the
		// band out.
		_isRubberBandActive = false;
		g.setColor(new Color(204, 204, 204));
		g.drawLine(_start.x, _start.y, _end.x, _end.y);
	    }
	}

	protected void finalize() throws Throwable {
	    _start = null;
	    _end = null;
	    t = null;
	    l = null;
	    _overlap = null;
	    _overlapIndex = null;
	    super.finalize();
	}

	public PlotComponent() {
	    // These offsets belong to the outer class and are shared by the mappings, the mouse bounds
	    // and the colorbar.
	    _xoffset = 32;
	    _yoffset = 30;
	    int numColors = _edit.getColorArraySize(_arrayName);
	    t = new Point();
	    l = new Point();
	    // The overlap arrays are sized from the array size at construction and indexed by
	    // numColors on each paint, so the array must not grow afterwards.
	    _overlap = new boolean[numColors];
	    _overlapIndex = new int[numColors];
	}
    }
    
    class ColorbarPanel extends JPanel {

	/**
	 * Always white, whatever background is set.
	 */
	public Color getBackground() {
	    return Color.white;
	}

	public Dimension getPreferredSize() {
	    return new Dimension(_width, _colorbarPanelHeight);
	}

	protected void paintComponent(Graphics g) {
	    g.setColor(Color.white);
	    g.fillRect(g.getClipBounds().x, g.getClipBounds().y,
		       g.getClipBounds().width, g.getClipBounds().height);

	    int numColors = _edit.getColorArraySize(_arrayName);

	    if (numColors == 1) {
		g.setColor(_colorArray[0]);
		// A single color fills the whole bar at the 40 pixel height used below.
		g.fillRect(_xoffset, _colorbarYOffset,
			   _width - 2*_xoffset, 40);
		return;
	    }
	    
	    int x = 0;
	    int incr = _xinterval; // Set by the paintComponent of PlotComponent
	    
	    int i;
	    // The first cell reaches up to 5 pixels left of the axis. With incr 30, the first cell
	    // starts at _xoffset-5 and is 20 wide, middle cells are 30 wide, and the last is 20. Each
	    // middle cell is centered on its tick.
	    int gap = incr/2 <= 5 ? incr/2 : 5;
	    for (i = 0; i < numColors; i++) {
		g.setColor(_colorArray[i]);
		if (i == 0) {
		    g.fillRect(_xoffset - gap, _colorbarYOffset, incr/2+gap, 40);
		    x = _xoffset+(incr/2);
		} else if (i == numColors-1) {
		    g.fillRect(x, _colorbarYOffset, incr/2+gap, 40);
		} else {
		    g.fillRect(x, _colorbarYOffset, incr, 40);
		    x += incr;
		}
	    }
	}
    }
    
    class PlotMouseListener extends MouseAdapter implements MouseMotionListener {
	
	private Point _pressPoint;
	private Point _pressPointPixel;
	private ColormapSegmentData lineData;
	private boolean _outOfBounds;
	private boolean[] flags;

	// The mousePressed method of the listener should return
	// the coordinates corresponding to the pixel co-ordinates
	// indexed by the same x-coordinate in the mouseReleased
	// method.

	PlotMouseListener() {
	    _pressPoint = new Point();
	    _pressPointPixel = new Point();
	    lineData = new ColormapSegmentData(_edit.getColorArraySize(_arrayName));
	    _outOfBounds = false;
	    flags = new boolean[4];
	}

	public void mousePressed(MouseEvent e) {

	    int numColors = _edit.getColorArraySize(_arrayName);
	    if (numColors == 1) return;

	    Point p = e.getPoint();
	    for (int i = 0; i < lineData.getSize(); i++) {
		lineData.setXValue(i, i);
		lineData.setYValue(i, -1);
	    }
	    // Check and ignore out of bounds points
	    if((p.x < _xoffset) || (p.y < _yoffset) ||
	       (p.x > _xoffset+_rLimit) || (p.y > _height-_yoffset)) {
		p = null;
		_outOfBounds = true; // set this true, reset on mouseReleased
	    }

	    if (p != null) {
		// _pressPoint is converted to data coordinates below. _pressPointPixel keeps the pixel
		// position for the rubber band.
		_pressPoint = p;
		_pressPointPixel.x = p.x;
		_pressPointPixel.y = p.y;
		mapPixelToCoordinate(_pressPoint); // switch to coordinates
	    }
	}

	private void swap(Point p1, Point p2) {
	    Point t = new Point();
	    t.x = p1.x;
	    t.y = p1.y;

	    p1.x = p2.x;
	    p1.y = p2.y;
	    
	    p2.x = t.x;
	    p2.y = t.y;
	}

	public void mouseDragged(MouseEvent e) {

	    int numColors = _edit.getColorArraySize(_arrayName);
	    if (numColors == 1) return;

	    Point p = e.getPoint();
	    if (_outOfBounds) return;
	    // Clamping to the plot rectangle keeps the mapped y within 0..100 and x within
	    // 0..numColors-1. That keeps the interpolation loop inside lineData and the release inside
	    // the Color range.
	    if (p.x < _xoffset) {
		p.x = _xoffset;
	    }
	    if (p.x > _xoffset+_rLimit) {
		p.x = _xoffset+_rLimit;
	    }
	    if (p.y > _height-_yoffset) {
		p.y = _height-_yoffset;
	    }
	    if (p.y < _yoffset) {
		p.y = _yoffset;
	    }
	    _canvas.setRubberBandActive(true);
	    // The band's start is always the leftmost pixel point.
	    if (_pressPointPixel.x > p.x) {
		_canvas.setStart(p);
		_canvas.setEnd(_pressPointPixel);
	    } else {
		_canvas.setStart(_pressPointPixel);
		_canvas.setEnd(p);
	    }

	    mapPixelToCoordinate(p);
	    // Coordinate mapping done, now operate on the
	    // coordinates to plot the rubber band

	    // find the co-ordinate closest to the mouse press point
	    // and closest to the mouse release point.

	    Point start = new Point(_pressPoint.x, _pressPoint.y);
	    Point end = new Point(p.x, p.y);

	    //If selected coordinates start from right of panel
	    if (start.x > end.x) { 
		swap(start, end);
	    }

	    // A drag that stays on one index leaves lineData as reset by the press, so the release
	    // changes nothing.
	    if (start.x != end.x) {
	    
		int distance = 0; // Distance to move on the range co-ordinate
		if (start.x > end.x) {
		    distance = start.x - end.x;
		} else {
		    distance = end.x - start.x;
		}
	    
		// reset the line data
		for (int i = 0; i < lineData.getSize(); i++) {
		    lineData.setXValue(i, i);
		    lineData.setYValue(i, -1);
		}
		double slope = (double)(end.y - start.y)/(double)(end.x - start.x);
		int dataIndex = 0;
		// find the index of the start, then interpolate up to the end
		for (int i = 0; i < numColors; i++) {
		    if (lineData.getXValue(i) == start.x) {
			int dataI = i;
			for (;dataI < lineData.getSize() && lineData.getXValue(dataI) <= end.x; dataI++) {
			    int y = 0;
			    // Fills every index from start.x to end.x on the straight line between them. From
			    // (2,20) to (6,60) the slope is 10, giving 20, 30, 40, 50, 60. Indices outside
			    // stay -1.
			    y = (int)(start.y + slope*(dataI - start.x));
			    lineData.setYValue(dataI, y);
			}
			break;
		    }
		}
		_canvas.repaint();
	    }
	}
	
	public void mouseMoved(MouseEvent evt) {}

	public void mouseReleased(MouseEvent e) {

	    int numColors = _edit.getColorArraySize(_arrayName);
	    if (numColors == 1) return;

	    flags[0] = false;
	    flags[1] = false;
	    flags[2] = false;
	    flags[3] = false;
	    if ((_currentColorSelection & RED_BUTTON) != 0) {
		flags[0] = true;
	    }
	    if ((_currentColorSelection & GREEN_BUTTON) != 0) {
		flags[1] = true;
	    }
	    if ((_currentColorSelection & BLUE_BUTTON) != 0) {
		flags[2] = true;
	    }
	    if ((_currentColorSelection & ALPHA_BUTTON) != 0) {
		flags[3] = true;
	    }

	    // Now, update _data (Assign pixel color values)
	    for (int collectionIndex = 0; collectionIndex < 4; collectionIndex++) {
		// Only checked components receive the line; lineData entries of -1 mean "no new value".
		if (flags[collectionIndex]) {
		    int collectionSize = _data[collectionIndex].getSize();
		    for (int dataI = 0; dataI < collectionSize; dataI++) {
			if (lineData.getYValue(dataI) != -1) {
			    _data[collectionIndex].setYValue(dataI, lineData.getYValue(dataI));
			}
		    }
		}
	    }
	    _canvas.repaint();
	    _colorbarPanel.repaint();
	    revalidate();
	    
	    // call this method here to update the _colorArray
	    updateColorArray();
	    _hasChanged = true;
	    _outOfBounds = false;
	}

	protected void finalize() throws Throwable {
	    _pressPoint = null;
	    _pressPointPixel = null;
	    lineData = null;
	    flags = null;
	    super.finalize();
	}
    }
}
