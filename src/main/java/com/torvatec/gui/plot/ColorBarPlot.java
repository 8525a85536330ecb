/*
 * Draws a color bar that maps a numeric range onto a palette, and lets the user narrow that
 * mapping by dragging low and high cut handles or by editing values in a popup dialog. The
 * constructors set palette type, range and data type, then viewBuild normalizes the range, fetches
 * the base palette, stretches it over the cut interval into _colors and hands colors and labels to
 * the bar model. Later changes pass through the same chain of initMinMax or setLogMinMax,
 * setViewColors and setLabelInfo before repaint. Dialog and drag edits are written to the file
 * recorded by load when one is set. Other code maps values to colors with getColor and getIndex,
 * or renders a whole grid as an image layer.
 */
package com.torvatec.gui.plot;

import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.DataRound;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgImage;
import com.quavilio.jcarnac2d.util.gui.colorbar.cgColorBar;
import com.quavilio.jcarnac2d.util.gui.colorbar.cgColorBarLabelInfo;
import com.quavilio.jcarnac2d.util.gui.colorbar.cgStaticColorBarModel;
import com.quavilio.jcarnac2d.view.cgPlot;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * Mouse handling is attached to the inner bar, not to this panel, and only inside addListener, so
 * dragging cuts and opening the dialog work only after a listener is added.
 */
public class ColorBarPlot extends cgPlot implements MouseListener,
        MouseMotionListener {
    /**
     * Created in viewBuild and added as an annotation of this plot; public, so callers can reach
     * the bar directly.
     */
    public cgColorBar _colorBar;

    private cgStaticColorBarModel _cbModel;

    private ColorBarPlotDialog _colorBarPlotDialog;

    /**
     * _oColors is the base palette from ColorBarData; _colors has the same length and holds that
     * palette remapped through the cut window and clip setting, and it is what the bar shows and
     * getColor reads.
     */
    private Color[] _oColors, _colors;

    /**
     * Palette code handed to ColorBarData; the dialog converts it to and from a combo box index.
     */
    private int _type = 2; // 颜色条类型

    private float _vMin = 0, _vMax = 100; // 颜色条最小值和最大值

    /**
     * Decade exponents used only when _dataType is 4; setLogMinMax derives them and then resets
     * _vMin and _vMax to ten raised to these exponents.
     */
    private int _logMin = 0, _logMax = 10;

    /**
     * Baseline range that Reset restores; written by initMinMax after normalization and by load.
     */
    private float _vMin0, _vMax0;

    /**
     * Stored as real values even in log mode; drag and dialog code keep them inside the current
     * range.
     */
    private float _cutMin, _cutMax; // 颜色条切除的最小值和最大值

    /**
     * 1 paints values outside the cut window with _clipColor; 0 extends the first and last base
     * colors past the cut ends.
     */
    private int _clip = 1; // 是否切除

    private Color _clipColor = Color.white; // 切除颜色

    private int _numLabels = 5;

    /**
     * Chooses normalization and label format: 0 rounds with DataRound, 1 floors and ceils to
     * integers, 2 uses fixed decimals based on the label step, 3 uses scientific or fixed notation
     * based on relative spread, 4 uses a decade log scale.
     */
    private int _dataType = 0;

    /**
     * Settings file recorded by load; save does nothing while this is null.
     */
    private String _fileName;

    /**
     * Only one listener is kept; a later addListener replaces the earlier one.
     */
    private Listener _listener;

    /**
     * Besides storing the listener, this attaches this object as mouse and motion listener of the
     * bar, which is what enables dragging and the right-click dialog.
     */
    public void addListener(Listener listener) {
        _listener = listener;
        _colorBar.addMouseListener(this);
        _colorBar.addMouseMotionListener(this);
    }

    /**
     * Clears the listener only when the same instance is passed; the mouse listeners stay
     * attached.
     */
    public void removeListener(Listener listener) {
        if (_listener == listener)
            _listener = null;
    }

    public ColorBarPlot() {
        // Defaults: title "Velocity", palette type 2, range 0 to 100, data type 0 and orientation
        // 103, which places the bar on the west side.
        viewBuild("Velocity", null, 103);
    }

    public ColorBarPlot(int type) {
        _type = type;
        viewBuild("Velocity", null, 103);
    }

    public ColorBarPlot(String tital) {
        viewBuild(tital, null, 103);
    }

    public ColorBarPlot(int type, float min, float max) {
        // Goes through the four-argument String constructor, so the data type ends up 0.
        this("Velocity", type, min, max);
    }

    public ColorBarPlot(int type, float min, float max, Color color) {
        _type = type;
        _vMin = min;
        _vMax = max;
        // A non-null color becomes the bar background and also suppresses the etched border.
        viewBuild("Velocity", color, 103);
    }

    public ColorBarPlot(String tital, int type, float min, float max) {
        // The literal 0 is an int, so this resolves to the dataType overload rather than the Color
        // one, giving data type 0.
        this(tital, type, min, max, 0);
    }

    public ColorBarPlot(String tital, int type, float min, float max,
            Color color) {
        _type = type;
        _vMin = min;
        _vMax = max;
        viewBuild(tital, color, 103);
    }

    public ColorBarPlot(String title, int type, float min, float max,
            int dataType) {
        _type = type;
        _vMin = min;
        _vMax = max;
        _dataType = dataType;
        viewBuild(title, null, 103);
    }

    public ColorBarPlot(String title, int type, float min, float max,
            int dataType, int cbOrient) {
        _type = type;
        _vMin = min;
        _vMax = max;
        _dataType = dataType;
        // The only constructor that lets the caller choose the orientation passed to the bar.
        viewBuild(title, null, cbOrient);
    }

    /**
     * initMinMax must run first because setViewColors and setLabelInfo both read the normalized
     * range and _numLabels; _oColors must be filled before setViewColors remaps it.
     */
    private void viewBuild(String cbName, Color bkColor, int cbOrient) {
        initMinMax();
        ColorBarData cd = new ColorBarData(_type);
        _oColors = cd.getColorData();
        setViewColors(); // 获取切除部分颜色后的颜色

        // 设置默认颜色
        Color nameColor = Color.black;
        Color labelColor = Color.black;
        Color background = Color.white;
        if (bkColor != null)
            background = bkColor;

        // The model receives the _colors array; later rebuilds push the result again with
        // setColorArray.
        _cbModel = new cgStaticColorBarModel(_colors, setLabelInfo());

        // 设置颜色条名称字体属性（颜色，字体）
        cgGraphicAttribute nameAttr = new cgGraphicAttribute();
        nameAttr.setLineColor(nameColor);
        nameAttr.setFillColor(nameColor);
        nameAttr.setFont(new Font("Times New Roman", Font.PLAIN, 18));

        // 设置颜色条标注字体属性（颜色，字体）
        cgGraphicAttribute labelAttr = new cgGraphicAttribute();
        labelAttr.setLineColor(labelColor);
        labelAttr.setFillColor(labelColor);
        labelAttr.setFont(new Font("Times New Roman", Font.PLAIN, 12));

        _colorBar = new cgColorBar(_cbModel, cbOrient, cbName);
        _colorBar.setColorBarNameAttribute(nameAttr);
        _colorBar.setColorBarLabelAttribute(labelAttr);
        _colorBar.setColorBarBackground(background);

        // Only the default white background gets the etched border.
        if (bkColor == null)
            setBorder(new EtchedBorder(Color.gray, Color.gray));

        // Orientation 101 puts the bar across the top with height 80; any other value puts it on
        // the west side, 90 wide when _dataType is 2 and 80 wide otherwise.
        if (cbOrient == 101) {
            addAnnotation("North", _colorBar, false);
            setMaximumSize(new Dimension(1000, 80));
            setPreferredSize(new Dimension(1000, 80));
        } else {
            addAnnotation("West", _colorBar, false);
            setMaximumSize(new Dimension(_dataType == 2 ? 90
                    : 80, 1000));
            setPreferredSize(new Dimension(
                    _dataType == 2 ? 90 : 80, 1000));
        }
    }

    /**
     * Normalizes the range in place, then copies it to the reset baseline and resets both cuts to
     * the full range, so every call discards an earlier cut. Example with data type 1: 2.3 and 2.7
     * become 2 and 3; the span of 1 is not widened; n is 2, so five labels drop to two.
     */
    private void initMinMax() {
        if (_dataType == 0) {
            DataRound r = new DataRound();
            _vMin = r.roundDown(_vMin);
            _vMax = r.roundUp(_vMax);
            r = null;
        } else if (_dataType == 1) {
            _vMin = (float) Math.floor(_vMin);
            _vMax = (float) Math.ceil(_vMax);
        }

        // Widening keeps the span nonzero, so the divisions by the span in getIndex, setViewColors
        // and setLabelInfo stay finite. Example for types 0 and 1: 5 and 5 become 4 and 6.
        if (_dataType == 0 || _dataType == 1) {
            if (Math.abs(_vMin - _vMax) < 1.0f) {
                _vMin -= 1.0f;
                _vMax += 1.0f;
            }
        } else if (_dataType == 2) {
            if (Math.abs(_vMin - _vMax) < 0.001f) {
                _vMin -= 0.001f;
                _vMax += 0.001f;
            }
        } else if (_dataType == 3) {
            // Type 3 widens only when the bounds are exactly equal, by 0.0001 on each side.
            if (Math.abs(_vMin - _vMax) == 0.0f) {
                _vMin -= 0.0001f;
                _vMax += 0.0001f;
            }
        } else if (_dataType == 4) {
            // Log mode replaces the bounds with decade values and sets _numLabels itself.
            setLogMinMax();
        }

        _vMin0 = _vMin;
        _vMax0 = _vMax;
        _cutMin = _vMin;
        _cutMax = _vMax;

        // For the integer-like types, the label count is capped at the number of integers in the
        // range; the lower bound of 2 keeps _numLabels - 1 nonzero for the step divisions in
        // setLabelInfo.
        if (_dataType == 0 || _dataType == 1) {
            int n = (int) (_vMax - _vMin) + 1;
            if (_numLabels > n)
                _numLabels = n;
        }
        if (_numLabels < 2)
            _numLabels = 2;
    }

    /**
     * Builds _numLabels evenly spaced labels: dv is the value step and dh the position step in
     * color-index units. Example with range 0 to 100, five labels and 256 colors: dv is 25, dh is
     * 64, labels "0","25","50","75","100" at positions 0, 64, 128, 192, 256.
     */
    private cgColorBarLabelInfo[] setLabelInfo() {
        cgColorBarLabelInfo[] textInfo = new cgColorBarLabelInfo[_numLabels];
        float dv = (_vMax - _vMin) / (_numLabels - 1);
        float dh = (float) _colors.length / (_numLabels - 1);
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(0);
        df.setMinimumFractionDigits(0);
        df.setGroupingUsed(false);

        boolean b = false;
        // For type 3, r is the span relative to the larger magnitude; a larger relative spread
        // gets fewer mantissa digits. When the spread is under 1% and the magnitude is between
        // 0.00001 and 100000, b switches to fixed decimals instead.
        if (_dataType == 3) {
            float r = Math.abs(_vMin - _vMax)
                    / Math.max(Math.abs(_vMin), Math.abs(_vMax));
            if (r >= 1.0f) {
                df = new DecimalFormat("0.#E0");
            } else if (r >= 0.1f) {
                df = new DecimalFormat("0.##E0");
            } else if (r >= 0.01f) {
                df = new DecimalFormat("0.###E0");
            } else {
                float max = Math.max(Math.abs(_vMin), Math.abs(_vMax));
                if (max >= 100000.0f || max < 0.00001f) {
                    df = new DecimalFormat("0.###E0");
                } else {
                    b = true;
                }
            }
        }

        // Fixed decimals follow the label step. Example: range 1000 to 1005 with five labels gives
        // dv 1.25, so two decimals, "1000.00" to "1005.00".
        if (_dataType == 2 || b) {
            if (Math.abs(dv) >= 100.0f) {
                df.setMaximumFractionDigits(0);
                df.setMinimumFractionDigits(0);
            } else if (Math.abs(dv) >= 10.0f) {
                df.setMaximumFractionDigits(1);
                df.setMinimumFractionDigits(1);
            } else if (Math.abs(dv) >= 1.0f) {
                df.setMaximumFractionDigits(2);
                df.setMinimumFractionDigits(2);
            } else if (Math.abs(dv) >= 0.1f) {
                df.setMaximumFractionDigits(3);
                df.setMinimumFractionDigits(3);
            } else if (Math.abs(dv) > 0.01f) {
                df.setMaximumFractionDigits(4);
                df.setMinimumFractionDigits(4);
            } else {
                df.setMaximumFractionDigits(5);
                df.setMinimumFractionDigits(5);
            }
        }

        for (int i = 0; i < _numLabels; i++) {
            if (_dataType == 0
                    || _dataType == 1
                    || _dataType == 2
                    || _dataType == 3) {
                String text = df.format(_vMin + dv * i);
                textInfo[i] = new cgColorBarLabelInfo(text,
                        Math.round(dh * i));
            } else if (_dataType == 4) {
                String text = null;
                int ii = i + _logMin;
                if (ii == 0) {
                    text = "1";
                } else if (ii == 1) {
                    text = "10";
                } else {
                    text = "10^" + ii;
                }
                textInfo[i] = new cgColorBarLabelInfo(text,
                        Math.round(dh * i));
            }
        }
        return textInfo;
    }

    // 设置图背景颜色
    public void setBackgroundColor(Color color) {
        _colorBar.setColorBarBackground(color);
        repaint();
    }

    // 获取颜色条颜色
    public Color[] getColors() {
        return _colors;
    }

    // 获取颜色条颜色
    public Color[] getColor() {
        return _colors;
    }

    // 颜色条颜色获取
    public Color getColor(int index) {
        // Out-of-range indices are clamped to the first or last color instead of throwing.
        if (index < 0)
            index = 0;
        else if (index >= _colors.length)
            index = _colors.length - 1;
        return _colors[index];
    }

    public Color getColor(float v) {
        return getColor(getIndex(v));
    }

    /**
     * Linear mapping onto color indices. Example: range 0 to 100 with 256 colors, v = 50 gives p
     * 0.5 and index round(127.5) = 128; values outside the range clamp to the ends.
     */
    public int getIndex(float v) {
        if (_dataType == 4)
            return getIndexLog(v);

        float p = (v - _vMin) / (_vMax - _vMin);
        int index = Math.round(p * (_colors.length - 1));
        if (index < 0)
            index = 0;
        else if (index >= _colors.length)
            index = _colors.length - 1;
        return index;
    }

    /**
     * Values at or below _vMin return 0 before log10 runs, so zero or negative input never reaches
     * the logarithm. Example: decades -2 to 3, 256 colors, v = 100 gives log 2, p 0.8 and index
     * 204.
     */
    private int getIndexLog(float v) {
        if (v <= _vMin)
            return 0;
        if (v >= _vMax)
            return _colors.length - 1;
        v = (float) Math.log10(v);

        float p = (v - _logMin) / (_logMax - _logMin);
        int index = Math.round(p * (_colors.length - 1));
        if (index < 0)
            index = 0;
        else if (index >= _colors.length)
            index = _colors.length - 1;
        return index;
    }

    /**
     * Picks the decade at or below _vMin (strict less-than, so exactly 10 gives 1) and the decade
     * at or above _vMax (less-or-equal, so exactly 1000 gives 3). Example: 0.05 and 500 give
     * exponents -2 and 3, six labels, and bounds 0.01 and 1000. Exponents are limited to -10
     * through 10.
     */
    private void setLogMinMax() {
        if (_vMin < 0.000000001f)
            _logMin = -10;
        else if (_vMin < 0.00000001f)
            _logMin = -9;
        else if (_vMin < 0.0000001f)
            _logMin = -8;
        else if (_vMin < 0.000001f)
            _logMin = -7;
        else if (_vMin < 0.00001f)
            _logMin = -6;
        else if (_vMin < 0.0001f)
            _logMin = -5;
        else if (_vMin < 0.001f)
            _logMin = -4;
        else if (_vMin < 0.01f)
            _logMin = -3;
        else if (_vMin < 0.1f)
            _logMin = -2;
        else if (_vMin < 1.0f)
            _logMin = -1;
        else if (_vMin < 10.0f)
            _logMin = 0;
        else if (_vMin < 100.0f)
            _logMin = 1;
        else if (_vMin < 1000.0f)
            _logMin = 2;
        else if (_vMin < 10000.0f)
            _logMin = 3;
        else if (_vMin < 100000.0f)
            _logMin = 4;
        else if (_vMin < 1000000.0f)
            _logMin = 5;
        else if (_vMin < 10000000.0f)
            _logMin = 6;
        else if (_vMin < 100000000.0f)
            _logMin = 7;
        else if (_vMin < 1000000000.0f)
            _logMin = 8;
        else
            _logMin = 9;

        if (_vMax <= 0.000000001f)
            _logMax = -9;
        else if (_vMax <= 0.00000001f)
            _logMax = -8;
        else if (_vMax <= 0.0000001f)
            _logMax = -7;
        else if (_vMax <= 0.000001f)
            _logMax = -6;
        else if (_vMax <= 0.00001f)
            _logMax = -5;
        else if (_vMax <= 0.0001f)
            _logMax = -4;
        else if (_vMax <= 0.001f)
            _logMax = -3;
        else if (_vMax <= 0.01f)
            _logMax = -2;
        else if (_vMax <= 0.1f)
            _logMax = -1;
        else if (_vMax <= 1.0f)
            _logMax = 0;
        else if (_vMax <= 10.0f)
            _logMax = 1;
        else if (_vMax <= 100.0f)
            _logMax = 2;
        else if (_vMax <= 1000.0f)
            _logMax = 3;
        else if (_vMax <= 10000.0f)
            _logMax = 4;
        else if (_vMax <= 100000.0f)
            _logMax = 5;
        else if (_vMax <= 1000000.0f)
            _logMax = 6;
        else if (_vMax <= 10000000.0f)
            _logMax = 7;
        else if (_vMax <= 100000000.0f)
            _logMax = 8;
        else if (_vMax <= 1000000000.0f)
            _logMax = 9;
        else
            _logMax = 10;

        // Equal exponents happen when both bounds sit on one power, e.g. 10 and 10 give 1 and 1,
        // widened to 0 and 2.
        if (_logMax == _logMin) {
            _logMin--;
            _logMax++;
        }

        // Overwrites the bounds with the decade values, so callers that show _vMin and _vMax
        // afterwards display powers of ten.
        _numLabels = _logMax - _logMin + 1;
        _vMin = (float) Math.pow(10.0, _logMin);
        _vMax = (float) Math.pow(10.0, _logMax);
    }

    // 颜色数量获取
    public int getColorSize() {
        return _colors.length;
    }

    public float getMinV() {
        return _vMin;
    }

    public float getMaxV() {
        return _vMax;
    }

    /**
     * Same as updateLabel with data type 0, which applies DataRound rounding.
     */
    public void updateLabel_Round(float min, float max) {
        updateLabel(min, max, 0);
    }

    public void updateLabel(float min, float max, int dataType) {
        _dataType = dataType;
        updateLabel(min, max);
    }

    /**
     * Through initMinMax this also overwrites the reset baseline and clears any cut, then rebuilds
     * colors and labels.
     */
    public void updateLabel(float min, float max) {
        _vMin = min;
        _vMax = max;
        initMinMax();
        setViewColors();
        _cbModel.setColorArray(_colors);
        updateLabel();
    }

    /**
     * Refreshes only the labels; colors must already be current.
     */
    private void updateLabel() {
        _cbModel.setLabels(setLabelInfo());
        repaint();
    }

    // 颜色条类型更新
    public void updateColor(int type) {
        _type = type;
        ColorBarData cd = new ColorBarData(_type);
        _oColors = cd.getColorData();
        setViewColors();
        _cbModel.setColorArray(_colors);
        repaint();
    }

    // 颜色条名称设置
    public void setColorBarName(String name) {
        _colorBar.setColorBarName(name);
    }

    /**
     * Stretches the whole base palette over the cut window. Example: five colors, range 0 to 100,
     * cut 25 to 75: dv 25, dv2 12.5; entry 0 (value 0) is below the cut, entries 1 to 3 get base
     * colors 0, 2 and 4, entry 4 (value 100) is above the cut. The array is reused when its length
     * matches.
     */
    private void setViewColors() {
        int m = _oColors.length;
        if (_colors == null || _colors.length != m) {
            _colors = new Color[m];
        }

        Color c1 = null, c2 = null;
        if (_clip == 1) {
            c1 = _clipColor;
            c2 = _clipColor;
        } else {
            c1 = _oColors[0];
            c2 = _oColors[m - 1];
        }

        float vmin = _vMin, vmax = _vMax, cmin = _cutMin, cmax = _cutMax;
        // In log mode the comparison happens in exponent space, with the cut logarithms clamped to
        // the decade bounds.
        if (_dataType == 4) {
            vmin = _logMin;
            vmax = _logMax;
            cmin = (float) Math.log10(_cutMin);
            cmax = (float) Math.log10(_cutMax);
            if (cmin < vmin)
                cmin = vmin;
            if (cmax > vmax)
                cmax = vmax;
        }

        float dv = (vmax - vmin) / (m - 1);
        // apply rejects a low cut that is not below the high cut, which keeps dv2 from being zero
        // for dialog input.
        float dv2 = (cmax - cmin) / (m - 1);
        for (int i = 0; i < m; i++) {
            float v = vmin + dv * i;
            if (v < cmin)
                _colors[i] = c1;
            else if (v > cmax)
                _colors[i] = c2;
            else {
                float v2 = v - cmin;
                int j = Math.round(v2 / dv2);
                if (j < 0)
                    j = 0;
                else if (j >= m)
                    j = m - 1;
                _colors[i] = _oColors[j];
            }
        }
    }

    /**
     * Which cut handle a drag moves: 0 none, 1 low cut, 2 high cut; set on press, read on drag and
     * release.
     */
    private int flag = 0;

    /**
     * Maps the press position to a value and arms the nearest handle within 1/50 of the range.
     * Example: range 0 to 100, h 200, y 50 gives v 25 and tolerance 2; a low cut of 24 is 1 away,
     * so flag becomes 1. When both handles are close, the nearer wins.
     */
    private void moveCut1(float y, float h) {
        flag = 0;
        float vmin = _vMin, vmax = _vMax, cmin = _cutMin, cmax = _cutMax;
        if (_dataType == 4) {
            vmin = _logMin;
            vmax = _logMax;
            cmin = (float) Math.log10(_cutMin);
            cmax = (float) Math.log10(_cutMax);
            if (cmin < vmin)
                cmin = vmin;
            if (cmax > vmax)
                cmax = vmax;
        }

        // y is measured from the start of the bar strip, so y 0 maps to the range minimum.
        float v = vmin + y * (vmax - vmin) / h;
        float dv0 = (vmax - vmin) / 50.0f;
        float dv1 = Math.abs(v - cmin);
        float dv2 = Math.abs(v - cmax);
        if (dv1 < dv0 && dv2 < dv0)
            if (dv1 < dv2)
                flag = 1;
            else
                flag = 2;
        else if (dv1 < dv0)
            flag = 1;
        else if (dv2 < dv0)
            flag = 2;
    }

    /**
     * Moves the armed handle to the drag position, then recomputes colors, updates the dialog
     * fields if it is open and saves.
     */
    private void moveCut2(float y, float h) {
        float vmin = _vMin, vmax = _vMax, cmin = _cutMin, cmax = _cutMax;
        if (_dataType == 4) {
            vmin = _logMin;
            vmax = _logMax;
            cmin = (float) Math.log10(_cutMin);
            cmax = (float) Math.log10(_cutMax);
            if (cmin < vmin)
                cmin = vmin;
            if (cmax > vmax)
                cmax = vmax;
        }

        float v = vmin + y * (vmax - vmin) / h;
        // A handle stops rather than crossing the other one; a position past the range end is
        // clamped to that end.
        if (flag == 1) {
            if (v >= cmax)
                return;
            if (v < vmin)
                v = vmin;
            cmin = v;
        } else if (flag == 2) {
            if (v <= cmin)
                return;
            if (v > vmax)
                v = vmax;
            cmax = v;
        } else
            return;

        // Log mode converts the exponents back to real values and clamps them to the decade
        // bounds, keeping the cuts stored as real values.
        if (_dataType == 4) {
            v = (float) Math.pow(10.0, v);
            _cutMin = (float) Math.pow(10.0, cmin);
            _cutMax = (float) Math.pow(10.0, cmax);
            if (_cutMin < _vMin)
                _cutMin = _vMin;
            if (_cutMax > _vMax)
                _cutMax = _vMax;
        } else {
            _cutMin = cmin;
            _cutMax = cmax;
        }

        setViewColors();
        _cbModel.setColorArray(_colors);
        repaint();
        if (_colorBarPlotDialog != null) {
            _colorBarPlotDialog.mincField.setText("" + _cutMin);
            _colorBarPlotDialog.maxcField.setText("" + _cutMax);
        }

        // Saving runs on every drag step, not only on release.
        save();
    }

    /**
     * Rebuilds palette and labels together, then notifies the listener; used by dialog apply and
     * reset and by load.
     */
    private void updateColorBar() {
        updateColor(_type);
        updateLabel();
        if (_listener != null)
            _listener.colorBarChanged();
    }

    /**
     * Walks up the parents to the nearest Frame or Dialog to own the popup; while one dialog
     * exists, further right-clicks do nothing. The dialog is shown through WindowUtil.show with
     * 0.2f and 0.5f.
     */
    private void openParmDialog(int x, int y) {
        if (_colorBarPlotDialog == null) {
            Container parent = getParent();
            while (!(parent instanceof Frame) && !(parent instanceof Dialog))
                parent = parent.getParent();
            if (parent instanceof Frame) {
                _colorBarPlotDialog = new ColorBarPlotDialog((Frame) parent);
            } else if (parent instanceof Dialog) {
                _colorBarPlotDialog = new ColorBarPlotDialog((Dialog) parent);
            } else
                return;
            _colorBarPlotDialog.pack();
            WindowUtil.show((Window) parent, _colorBarPlotDialog, 0.2f, 0.5f);
        }
    }

    /**
     * Uses the same hit strip as dragging: x from 16 to 40 and y inset 8 pixels at top and bottom,
     * mapping the position to a value, linearly or through the decade exponents.
     */
    public void mouseMoved(MouseEvent me) {
        int mx = me.getX();
        if (mx < 16 || mx > 40) {
            mouseExited(me);
            return;
        }
        int my = me.getY() - 8;
        int h = _colorBar.getHeight() - 16;

        if (h <= 0)
            h = 1;
        if (my < 0 || my > h) {
            mouseExited(me);
            return;
        }
        float v = 0.0f;
        if (_dataType == 4) {
            v = _logMin + (_logMax - _logMin) * (float) my / h;
            v = (float) Math.pow(10.0, v);
        } else {
            v = _vMin + (_vMax - _vMin) * (float) my / h;
        }
    }

    public void mouseClicked(MouseEvent me) {
        if (SwingUtilities.isRightMouseButton(me)) {
            int mx = me.getX();
            int my = me.getY();
            openParmDialog(mx, my);
        }
    }

    /**
     * Clearing flag first means a press outside the strip, or with another button, leaves no
     * handle armed. The height is raised to at least 17 so the strip height passed on is at least
     * 1.
     */
    public void mousePressed(MouseEvent me) {
        flag = 0;
        if (SwingUtilities.isLeftMouseButton(me)) {
            int mx = me.getX();
            int my = me.getY();
            if (mx < 16 || mx > 40) {
                return;
            }
            int h = _colorBar.getHeight();
            if (h <= 16)
                h = 17;
            moveCut1(my - 8, h - 16);
        }
    }

    /**
     * Dragging outside the x strip is ignored without disarming the handle, so moving back into
     * the strip continues the drag.
     */
    public void mouseDragged(MouseEvent me) {
        if (flag == 0)
            return;
        int mx = me.getX();
        int my = me.getY();
        if (mx < 16 || mx > 40) {
            mouseExited(me);
            return;
        }
        int h = _colorBar.getHeight();
        if (h <= 16)
            h = 17;
        moveCut2(my - 8, h - 16);
    }

    /**
     * Notifies once per handle drag; flag stays set until the next press clears it.
     */
    public void mouseReleased(MouseEvent me) {
        if (flag == 0)
            return;
        if (_listener != null)
            _listener.colorBarChanged();
    }

    public void mouseEntered(MouseEvent me) {
        ;
    }

    public void mouseExited(MouseEvent me) {
        ;
    }

    /**
     * Modeless settings window whose controls read and write the outer plot's fields directly;
     * most controls call apply as soon as they act.
     */
    private class ColorBarPlotDialog extends JDialog {
        private JComboBox modelBox;

        private JCheckBox clipBox;

        private JButton colorBtn;

        private JLabel colorLabel;

        private JTextField minvField, maxvField;

        /**
         * Package-visible so moveCut2 can mirror drag results into these fields.
         */
        JTextField mincField, maxcField;

        public ColorBarPlotDialog(Frame frame) {
            super(frame);
            init();
        }

        public ColorBarPlotDialog(Dialog doalog) {
            super(doalog);
            init();
        }

        /**
         * setPanel must run first because it creates the controls filled here.
         */
        private void init() {
            setTitle("ColorBar");
            setResizable(false);
            setPanel();

            clipBox.setSelected(_clip == 1);
            colorLabel.setEnabled(_clip == 1);
            colorBtn.setEnabled(_clip == 1);
            colorBtn.setBackground(_clipColor);
            minvField.setText("" + _vMin);
            maxvField.setText("" + _vMax);
            mincField.setText("" + _cutMin);
            maxcField.setText("" + _cutMax);
            // Runs after the fields are filled because selecting a different combo index fires the
            // item listener, which calls apply and reads those fields.
            setColorModelType(_type);

            WindowListener l = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    close();
                }
            };
            addWindowListener(l);
        }

        /**
         * Two-column grid: labels right-aligned in column 0, inputs left-aligned in column 1, one
         * row per setting, then a button row.
         */
        private void setPanel() {
            Container contentPane = getContentPane();
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            contentPane.setLayout(layout);

            JLabel label;
            ActionListener l;

            int row = 0;
            label = new JLabel("Color Model");
            c.gridx = 0;
            c.gridy = row;
            c.weightx = 1.0D;
            c.weighty = 1.0D;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            c.insets = new Insets(0, 10, 0, 10);
            layout.setConstraints(label, c);
            contentPane.add(label);

            modelBox = getComboBox();
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(modelBox, c);
            contentPane.add(modelBox);
            // Reacts to every item event of the combo box; apply only updates the plot when
            // something actually changed.
            ItemListener il = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    apply();
                }
            };
            modelBox.addItemListener(il);

            label = new JLabel("Clip");
            c.gridx = 0;
            c.gridy = ++row;
            c.anchor = GridBagConstraints.EAST;
            layout.setConstraints(label, c);
            contentPane.add(label);

            clipBox = new JCheckBox();
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(clipBox, c);
            contentPane.add(clipBox);
            // The clip color controls follow the checkbox state before the new setting is applied.
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    colorLabel.setEnabled(clipBox.isSelected());
                    colorBtn.setEnabled(clipBox.isSelected());
                    apply();
                }
            };
            clipBox.addActionListener(l);

            colorLabel = new JLabel("Clip Color");
            c.gridx = 0;
            c.gridy = ++row;
            c.anchor = GridBagConstraints.EAST;
            layout.setConstraints(colorLabel, c);
            contentPane.add(colorLabel);

            // The blank label gives the button a width; its background shows the clip color, and
            // apply reads that background.
            colorBtn = new JButton("         ");
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(colorBtn, c);
            contentPane.add(colorBtn);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setColor(colorBtn);
                    apply();
                }
            };
            colorBtn.addActionListener(l);

            label = new JLabel("Minimum Value");
            c.gridx = 0;
            c.gridy = ++row;
            c.anchor = GridBagConstraints.EAST;
            layout.setConstraints(label, c);
            contentPane.add(label);

            minvField = new JTextField(10);
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(minvField, c);
            contentPane.add(minvField);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    apply();
                }
            };
            minvField.addActionListener(l);

            label = new JLabel("Maximum Value");
            c.gridx = 0;
            c.gridy = ++row;
            c.anchor = GridBagConstraints.EAST;
            layout.setConstraints(label, c);
            contentPane.add(label);

            maxvField = new JTextField(10);
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(maxvField, c);
            contentPane.add(maxvField);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    apply();
                }
            };
            maxvField.addActionListener(l);

            label = new JLabel("Low Cut *");
            c.gridx = 0;
            c.gridy = ++row;
            c.anchor = GridBagConstraints.EAST;
            layout.setConstraints(label, c);
            contentPane.add(label);

            mincField = new JTextField(10);
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(mincField, c);
            contentPane.add(mincField);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    apply();
                }
            };
            mincField.addActionListener(l);

            label = new JLabel("High Cut *");
            c.gridx = 0;
            c.gridy = ++row;
            c.anchor = GridBagConstraints.EAST;
            layout.setConstraints(label, c);
            contentPane.add(label);

            maxcField = new JTextField(10);
            c.gridx = 1;
            c.anchor = GridBagConstraints.WEST;
            layout.setConstraints(maxcField, c);
            contentPane.add(maxcField);
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    apply();
                }
            };
            maxcField.addActionListener(l);

            // The button row spans both columns, with a 10 pixel gap above it.
            JPanel panel = new JPanel();
            c.gridx = 0;
            c.gridwidth = 2;
            c.gridy = ++row;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            c.insets = new Insets(10, 0, 0, 0);
            layout.setConstraints(panel, c);
            contentPane.add(panel);

            JButton okButton = new JButton("Apply");
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    apply();
                }
            };
            okButton.addActionListener(l);
            panel.add(okButton);

            JButton resetButton = new JButton("Reset");
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    reset();
                }
            };
            resetButton.addActionListener(l);
            panel.add(resetButton);

            JButton closeButton = new JButton("Close");
            l = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    close();
                }
            };
            closeButton.addActionListener(l);
            panel.add(closeButton);
        }

        /**
         * Item order is tied to palette type codes only through setColorModelType and
         * getColorModelType.
         */
        private JComboBox getComboBox() {
            String[] object = { "Rainbow BP", "Rainbow BR", "Rainbow PR",
                    "Fantasy", "Seismic", "Nature", "Gray Scale" };
            JComboBox box = new JComboBox(object);
            box.setPreferredSize(new Dimension(100, 25));
            box.setMinimumSize(new Dimension(100, 25));
            return box;
        }

        /**
         * Cancelling the chooser returns null and leaves the button color unchanged.
         */
        private void setColor(JButton button) {
            Color color = JColorChooser.showDialog(this, "Choose Color",
                    button.getBackground());
            if (color != null)
                button.setBackground(color);
        }

        // 颜色条类型 -> 下拉框序号
        private void setColorModelType(int i) {
            // Converts a palette type to a combo index, e.g. type 2 to index 0 and type 0 to index
            // 2; values not listed are used as the index unchanged.
            if (i == 0)
                i = 2;
            else if (i == 1)
                i = 5;
            else if (i == 2)
                i = 0;
            else if (i == 3)
                i = 1;
            else if (i == 4)
                i = 3;
            else if (i == 5)
                i = 4;
            else if (i == 7)
                i = 6;
            modelBox.setSelectedIndex(i);
        }

        // 下拉框序号 -> 颜色条类型
        private int getColorModelType() {
            // Converts the selected index back to a palette type, e.g. index 0 to type 2 and index
            // 6 to type 7.
            int i = modelBox.getSelectedIndex();
            if (i == 0)
                i = 2;
            else if (i == 1)
                i = 3;
            else if (i == 2)
                i = 0;
            else if (i == 3)
                i = 4;
            else if (i == 4)
                i = 5;
            else if (i == 5)
                i = 1;
            else if (i == 6)
                i = 7;
            return i;
        }

        /**
         * Parses and validates all fields before changing anything, so a bad entry leaves the plot
         * untouched. err is reassigned before each parse, so the error message names the field
         * that failed.
         */
        private void apply() {
            float vmin = 0, vmax = 0, cmin = 0, cmax = 0;
            String err = null;
            try {
                err = "Error: Minimum Value is not valid.\n";
                vmin = Float.parseFloat(minvField.getText().trim());
                err = "Error: Maximum Value is not valid.\n";
                vmax = Float.parseFloat(maxvField.getText().trim());

                // An empty cut field defaults to the matching range bound.
                String str = mincField.getText();
                if (str != null)
                    str = str.trim();
                if (str.length() == 0)
                    str = null;
                if (str != null) {
                    err = "Error: Low Cut is not valid.\n";
                    cmin = Float.parseFloat(str);
                } else
                    cmin = vmin;

                str = maxcField.getText();
                if (str != null)
                    str = str.trim();
                if (str.length() == 0)
                    str = null;
                if (str != null) {
                    err = "Error: High Cut is not valid.\n";
                    cmax = Float.parseFloat(str);
                } else
                    cmax = vmax;
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, err + e.getMessage(),
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (vmin >= vmax) {
                err = "Error: Minimum Value must be less than Maximum Value.\n";
                JOptionPane.showMessageDialog(this, err, "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (cmin >= cmax) {
                err = "Error: Low Cut must be less than High Cut.\n";
                JOptionPane.showMessageDialog(this, err, "Error",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            // changed marks any update; changed1 and changed2 mark an edited lower or upper bound,
            // which resets the matching cut to the new bound below.
            boolean changed = false;
            boolean changed1 = false;
            boolean changed2 = false;

            if (_type != getColorModelType()) {
                changed = true;
                _type = getColorModelType();
            }

            if (_vMin != vmin) {
                changed = true;
                changed1 = true;
                _vMin = vmin;
            }
            if (_vMax != vmax) {
                changed = true;
                changed2 = true;
                _vMax = vmax;
            }

            if (_cutMin != cmin) {
                changed = true;
                _cutMin = cmin;
            }
            if (_cutMax != cmax) {
                changed = true;
                _cutMax = cmax;
            }

            int clip = clipBox.isSelected() ? 1 : 0;
            if (_clip != clip) {
                changed = true;
                _clip = clip;
            }
            Color color = colorBtn.getBackground();
            // Only red, green and blue are compared, so a color differing only in alpha counts as
            // unchanged.
            if (_clipColor.getRed() != color.getRed()
                    || _clipColor.getBlue() != color.getBlue()
                    || _clipColor.getGreen() != color.getGreen()) {
                changed = true;
                _clipColor = color;
            }

            // Log mode snaps an edited range to decades and writes the snapped values back into
            // the fields.
            if (_dataType == 4 && (changed1 || changed2)) {
                setLogMinMax();
                minvField.setText("" + _vMin);
                maxvField.setText("" + _vMax);
            }

            // A cut is also reset when it falls outside the new range, so the cut window always
            // stays within the range.
            if (changed1 || _cutMin < _vMin) {
                _cutMin = _vMin;
                mincField.setText("" + _cutMin);
            }
            if (changed2 || _cutMax > _vMax) {
                _cutMax = _vMax;
                maxcField.setText("" + _cutMax);
            }

            // Nothing is redrawn or saved unless some value differs from the current state.
            if (changed) {
                updateColorBar();
                save();
            }
        }

        /**
         * Clearing the outer reference lets the next right-click build a fresh dialog filled with
         * the current values.
         */
        private void close() {
            _colorBarPlotDialog = null;
            setVisible(false);
            dispose();
        }

        /**
         * Restores the baseline range and a full cut window; palette type, clip flag and clip
         * color are left as they are.
         */
        private void reset() {
            boolean changed = false;
            if (_vMin != _vMin0) {
                changed = true;
                _vMin = _vMin0;
            }
            if (_vMax != _vMax0) {
                changed = true;
                _vMax = _vMax0;
            }
            if (_dataType == 4 && changed)
                setLogMinMax();

            if (_cutMin != _vMin) {
                changed = true;
                _cutMin = _vMin;
            }
            if (_cutMax != _vMax) {
                changed = true;
                _cutMax = _vMax;
            }

            if (changed) {
                minvField.setText("" + _vMin);
                maxvField.setText("" + _vMax);
                mincField.setText("" + _cutMin);
                maxcField.setText("" + _cutMax);
                updateColorBar();
                save();
            }
        }
    }

    /**
     * Called after dialog apply or reset, after a cut drag ends, and after a successful load.
     */
    public static interface Listener {
        public void colorBarChanged();
    }

    public int getColorType() {
        return _type;
    }

    // 读取定制的颜色条
    public void load(String fileName) {
        // Each line is read as a name and a value separated by whitespace, with ClipColor taking
        // three integers; unknown names are ignored. The file name is recorded even when the file
        // is missing, so a later save creates it.
        _fileName = fileName;
        if (fileName == null)
            return;
        File file = new File(fileName);
        if (file.exists() == false)
            return;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new FileReader(fileName));
            String line = null;
            while ((line = reader.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line);
                // A line with fewer tokens throws, which ends reading, skips updateColorBar and
                // prints the stack trace.
                String name = tokenizer.nextToken();
                String data = tokenizer.nextToken();

                if (name.compareToIgnoreCase("Color_type") == 0) {
                    _type = Integer.parseInt(data);
                } else if (name.compareToIgnoreCase("Clip") == 0) {
                    _clip = Integer.parseInt(data);
                } else if (name.equalsIgnoreCase("ClipColor")) {
                    int r = Integer.parseInt(data);
                    data = tokenizer.nextToken();
                    int g = Integer.parseInt(data);
                    data = tokenizer.nextToken();
                    int b = Integer.parseInt(data);
                    _clipColor = new Color(r, g, b);
                } else if (name.compareToIgnoreCase("Min") == 0) {
                    // Loaded Min and Max also become the reset baseline. They are used without
                    // initMinMax, so no rounding or widening is applied; log mode snaps them to
                    // decades after reading.
                    _vMin = Float.parseFloat(data);
                    _vMin0 = _vMin;
                } else if (name.compareToIgnoreCase("Max") == 0) {
                    _vMax = Float.parseFloat(data);
                    _vMax0 = _vMax;
                } else if (name.compareToIgnoreCase("CutMin") == 0) {
                    _cutMin = Float.parseFloat(data);
                } else if (name.compareToIgnoreCase("CutMax") == 0) {
                    _cutMax = Float.parseFloat(data);
                }
            }
            // In log mode the loaded bounds snap to decades, which also sets the label count.
            if (_dataType == 4)
                setLogMinMax();
            reader.close();
            // The cuts are kept as read; initMinMax is not called, so they are not reset to the
            // full range.
            updateColorBar();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Overwrites the whole file with the same keys load reads, each separated from its value by
     * spaces; failures are printed, not thrown.
     */
    private void save() {
        if (_fileName == null)
            return;
        try {
            FileOutputStream stream = new FileOutputStream(_fileName);
            PrintWriter writer = new PrintWriter(stream);
            writer.println("Color_type  " + _type);
            writer.println("Clip  " + _clip);
            writer.println("ClipColor  " + _clipColor.getRed() + "  "
                    + _clipColor.getGreen() + "  " + _clipColor.getBlue());
            writer.println("Min  " + _vMin);
            writer.println("Max  " + _vMax);
            writer.println("CutMin  " + _cutMin);
            writer.println("CutMax  " + _cutMax);
            writer.flush();
            writer.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any Throwable raised while painting is swallowed, so a painting failure does not reach the
     * caller.
     */
    public void paintImmediately(Rectangle r) {
        try {
            super.paintImmediately(r);
        } catch (Throwable e) {
        }
    }

    /**
     * The data is indexed as data[x][y], so width is the outer length; reverseImageV flips the
     * rows vertically.
     */
    private BufferedImage getImage(float[][] data, float airVelocity,
            Color airColor, boolean reverseImageV) {
        int width = data.length;
        int height = data[0].length;
        // Adding 0.0001 makes values equal to or just above the threshold use airColor; e.g. 1500
        // paints cells up to 1500.0001. Negative infinity is left as it is.
        if (airVelocity != Float.NEGATIVE_INFINITY)
            airVelocity += 0.0001f;

        float v = 0.0f;
        BufferedImage image = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                if (reverseImageV)
                    v = data[w][height - 1 - h];
                else
                    v = data[w][h];

                if (v <= airVelocity) {
                    image.setRGB(w, h, airColor.getRGB());
                } else {
                    Color c = getColor(v);
                    image.setRGB(w, h, c.getRGB());
                }
            }
        }
        return image;
    }

    public cgImage drawGridImage(float[][] data, float airVelocity,
            Color airColor, cgShapeListLayer layer, float xmin, float zmin,
            float xmax, float zmax, boolean reverseImageV) {
        BufferedImage bImage = getImage(data, airVelocity, airColor,
                reverseImageV);
        cgImage image = null;
        // With reversed rows the image is anchored at zmax instead of zmin; the width and height
        // are the same either way.
        if (reverseImageV)
            image = new cgImage(xmin, zmax, xmax - xmin, zmax - zmin, bImage,
                    false, false);
        else
            image = new cgImage(xmin, zmin, xmax - xmin, zmax - zmin, bImage,
                    false, false);
        image.setAttribute(new cgGraphicAttribute());
        // Every existing shape on the layer is removed before the new image is added.
        if (layer != null) {
            layer.removeAllShapes();
            layer.addShape(image);
        }
        return image;
    }

}
