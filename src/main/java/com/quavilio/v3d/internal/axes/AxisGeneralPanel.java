/*
 * Shows and edits the settings of one AxisSet: axis visibility, grid visibility, grid color, grid
 * line pattern and text size. The constructor lays the controls out as label/control pairs in a
 * five-row, two-column grid. update() copies the current axis state into the widgets, for example
 * each time the dialog selects this tab. actionPerformed() does the reverse, writing the user's
 * change back to the AxisSet or its grid settings.
 */
package com.quavilio.v3d.internal.axes;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Display the axis settings
 * 
 * 
 */
class AxisGeneralPanel extends JPanel implements ActionListener
{

    private JToggleButton _AxisOn, _GridOn;
    private JButton _GridColor;
    private JButton _gridAdd, _gridRedu;
    private JButton _fontSmaller, _fontLarger;
    private JComboBox _linePattern;

    /**
     * Must be non-null: the constructor reads it at once.
     */
    private AxisSet _axis = null;

    /**
     * Construct the axis general settings menu
     * 
     * @param axis
     */
    public AxisGeneralPanel(AxisSet axis)
    {
        _axis = axis;
        setBorder(new EmptyBorder(20, 10, 10, 20));
        setLayout(new GridLayout(5, 2, 5, 5));

        _AxisOn = new JCheckBox();
        _AxisOn.setEnabled(true);
        _AxisOn.setSelected(_axis.isVisible());
        _AxisOn.addActionListener(this);

        _GridOn = new JCheckBox();
        _GridOn.setEnabled(true);
        _GridOn.setSelected(_axis.getGridSetting().isVisible());
        _GridOn.addActionListener(this);

        _GridColor = new JButton("Grid Color");
        _GridColor.addActionListener(this);

        // The position of each entry is the pattern number passed to the grid settings, so index 4
        // is "No Pattern".
        String[] ar = { "_______", "- - - -", ". . . .", "- . - ." , "No Pattern"};
        _linePattern = new JComboBox(ar);
        _linePattern.setSelectedIndex(0);
        _linePattern.addActionListener(this);

        add(new JLabel(" Axis on/off ", SwingConstants.LEFT));
        add(_AxisOn);
        add(new JLabel(" Grid on/off ", SwingConstants.LEFT));
        add(_GridOn);
        add(new JLabel(" Grid Color ", SwingConstants.LEFT));
        add(_GridColor);
        add(new JLabel(" Grid Pattern ", SwingConstants.LEFT));
        add(_linePattern);
        add(new JLabel(" Text Size ", SwingConstants.LEFT));

        JPanel f = new JPanel();
        _fontSmaller = new JButton("-<");
        _fontLarger = new JButton(">+");
        _fontSmaller.addActionListener(this);
        _fontLarger.addActionListener(this);
        f.add(_fontSmaller);
        f.add(_fontLarger);
        add(f);

    }

    /**
     * Update the information from the grid panel
     * 
     */
    public void update()
    {
        _AxisOn.setSelected(_axis.isVisible());
        // With no grid settings, every grid control is disabled and the pattern shows "No
        // Pattern".
        if (_axis.getGridSetting() == null)
        {
            _GridColor.setEnabled(false);
            _linePattern.setSelectedIndex(4); 
            _linePattern.setEnabled(false);
            _GridOn.setEnabled(false);
        }
        else
        {
            _GridOn.setSelected(_axis.getGridSetting().isVisible());
            _GridColor.setBackground(_axis.getGridSetting().getColor());
            // The stored pattern is used directly as the combo index, so it must lie in 0..4.
            _linePattern.setSelectedIndex(_axis.getGridSetting().getPattern());
        }
    }

    /**
     * Apply the user's changes to the axis
     */
    public void actionPerformed(ActionEvent ev)
    {
        // Events raised while the panel is not on screen are ignored, so they never reach the
        // axis.
        if (!isShowing()) return;

        if (ev.getSource() == _GridColor)
        {
            // Cancelling the chooser returns null, which leaves both the button and the grid color
            // unchanged.
            Color c = JColorChooser.showDialog(this, "color chooser", _GridColor.getBackground());
            if (c == null) return;
            _GridColor.setBackground(c);
            _axis.getGridSetting().setColor(c);
        }
        else if (ev.getSource() == _linePattern)
        {
            _axis.getGridSetting().setPattern(_linePattern.getSelectedIndex());
        }
        else if (ev.getSource() == _fontSmaller)
        {
            float ff = _axis.getFontSize();
            // Steps down by 0.1, but a size already below 0.1 is raised to 0.1: 0.3 becomes 0.2,
            // and 0.05 becomes 0.1.
            if (ff < 0.1f) ff = 0.1f;
            else ff -= 0.1f;
            _axis.setFontSize(ff);
        }
        else if (ev.getSource() == _fontLarger)
        {
            float ff = _axis.getFontSize();
            // Steps up by 0.1 and caps a size above 10 at 10. Exactly 10 still passes the test, so
            // it becomes 10.1.
            if (ff > 10) ff = 10;
            else ff += 0.1f;
            _axis.setFontSize(ff);
        }
        else if (ev.getSource() == _AxisOn)
        {
            _axis.setVisible(_AxisOn.isSelected());
        }
        else if (ev.getSource() == _GridOn)
        {
            _axis.getGridSetting().setVisible(_GridOn.isSelected());
        }
    }

}// AxisGeneralPanel
