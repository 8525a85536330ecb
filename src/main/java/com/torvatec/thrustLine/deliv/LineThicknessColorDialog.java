/*
 * Modal dialog for choosing a line's width, style and colour. The constructor stores the caller's
 * current values, builds the controls in a single-column grid and selects the buttons matching
 * those values. Pressing OK reads the selections back into the public fields. If anything differs
 * from the starting values, it sets isOK and writes the values to a parameters file before hiding
 * the dialog. Closing the window another way leaves isOK false and the fields unchanged.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.FileNameManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class LineThicknessColorDialog extends JDialog {

    private Frame frame;
    private JRadioButton noneButton;
    private JRadioButton thinButton;
    private JRadioButton mediumButton;
    private JRadioButton thickButton;
    private JRadioButton superButton;
    private JRadioButton dotButton;
    private JRadioButton solidButton;
    private JButton colorButton;

    /**
     * Width code 0 to 4 (None, Thin, Medium, Thick, Super), and type code 1 for Solid or 2 for
     * Dot, as used by set and the getters.
     */
    public int lineThickness;
    public int lineType;
    public Color lineColor;
    /**
     * Working colour from the chooser; lineColor keeps the starting colour until OK commits a
     * change.
     */
    public Color newColor;
    /**
     * Stays false unless OK found a change, so callers can skip redrawing when nothing changed.
     */
    public boolean isOK;

    public LineThicknessColorDialog(Frame frame, int lineThickness, int lineType, Color lineColor) {
        // True makes the dialog modal, so a caller that shows it is blocked until ok hides it.
        super(frame, true);
        this.frame = frame;
        this.lineThickness = lineThickness;
        this.lineType = lineType;
        this.lineColor = lineColor;
        this.newColor = lineColor;

        setTitle("Line");
        // The buttons must exist before set can select them, so init has to run first.
        init();
        set();
    }

    private void init() {
        Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        
        // Each control takes the next grid row in one column, so the top-to-bottom order follows
        // the order of the add calls.
        int row = 0;
        JLabel label = new JLabel("Line Width :");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5,0,0,0);
        layout.setConstraints(label, c);
        contentPane.add(label);
        
        noneButton  = new JRadioButton("None");          // Button for none
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,2);
        layout.setConstraints(noneButton, c);
        contentPane.add(noneButton);
 
        thinButton  = new JRadioButton("Thin");          // Button for "Thin"
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,2);
        layout.setConstraints(thinButton, c);
        contentPane.add(thinButton);
 
        mediumButton = new JRadioButton("Medium");       // Button for "Medium"
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,2);
        layout.setConstraints(mediumButton, c);
        contentPane.add(mediumButton);

        thickButton = new JRadioButton("Thick");         // Button for "Thick"
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,2);
        layout.setConstraints(thickButton, c);
        contentPane.add(thickButton);

        superButton = new JRadioButton("Super");         // Button for "Super"
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,2);
        layout.setConstraints(superButton, c);
        contentPane.add(superButton);

        // Grouping makes the width choices mutually exclusive; type buttons get their own group
        // below so one of each can be chosen.
        ButtonGroup g = new ButtonGroup();       // Group the radio buttons.
        g.add(noneButton);
        g.add(thinButton);
        g.add(mediumButton);
        g.add(thickButton);
        g.add(superButton);

        label = new JLabel("Line Type :");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5,0,0,0);
        layout.setConstraints(label, c);
        contentPane.add(label);

        solidButton  = new JRadioButton("Solid");      // Button for "Solid"
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,2);
        layout.setConstraints(solidButton, c);
        contentPane.add(solidButton);

        dotButton  = new JRadioButton("Dot");           // Button for "Dot"
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,10,0,2);
        layout.setConstraints(dotButton, c);
        contentPane.add(dotButton);

        ButtonGroup g2 = new ButtonGroup();       // Group the radio buttons.
        g2.add(solidButton);
        g2.add(dotButton);

        colorButton = new JButton("Line Color");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,0,0,2);
        layout.setConstraints(colorButton, c);
        contentPane.add(colorButton);

        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                color();
            }
        };
        colorButton.addActionListener(l);

        JButton runButton = new JButton("OK");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(20,0,10,0);
        layout.setConstraints(runButton, c);
        contentPane.add(runButton);

        l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        };
        runButton.addActionListener(l);
    }

    /**
     * A width outside 0 to 4 or a type other than 1 or 2 leaves that group with nothing selected.
     */
    private void set() {
        if (lineThickness == 0)
            noneButton.setSelected(true);
        else if (lineThickness == 1)
            thinButton.setSelected(true);
        else if (lineThickness == 2)
            mediumButton.setSelected(true);
        else if (lineThickness == 3)
            thickButton.setSelected(true);
        else if (lineThickness == 4)
            superButton.setSelected(true);

        if (lineType == 1)
            solidButton.setSelected(true);
        else if (lineType == 2)
            dotButton.setSelected(true);

        // The colour button's background shows the current working colour as a preview.
        colorButton.setBackground(newColor);
    }

    /**
     * Get the value of the button selected.
     */
    private int getThickness() {
        // Starts at 0, so a width group with nothing selected reads as None.
        int val = 0;
        if (noneButton.isSelected())
            val = 0;
        else if (thinButton.isSelected())
            val = 1;
        else if (mediumButton.isSelected())
            val = 2;
        else if (thickButton.isSelected())
            val = 3;
        else if (superButton.isSelected())
            val = 4;

        return val;
    }

    /**
     * Get the value of the button selected.
     */
    private int getTypeValue() {
        // Returns 0 when neither Solid nor Dot is selected, e.g. when the dialog opened with an
        // unknown type.
        int val = 0;
        if (solidButton.isSelected())
            val = 1;
        else if (dotButton.isSelected())
            val = 2;

        return val;
    }

    private void color() {
        // The chooser returns null on cancel, so the previous working colour is kept.
        Color color = JColorChooser.showDialog(frame, "Choose Color", newColor);
        if (color != null) {
            newColor = color;
            colorButton.setBackground(newColor);
        }
    }

    /**
     * Store the selected values in the public fields and save them
     * if anything changed, then hide the dialog.
     */
    private void ok() {
        int thickness = getThickness();
        int type = getTypeValue();

        // Only red, green and blue are compared, so a colour that differs only in alpha counts as
        // unchanged.
        if (thickness == lineThickness && type == lineType &&
            lineColor.getRed() == newColor.getRed() &&
            lineColor.getGreen() == newColor.getGreen() &&
            lineColor.getBlue() == newColor.getBlue())
            isOK = false;
        else {
            // lineColor takes the chooser's object, so later it and newColor refer to the same
            // Color.
            lineThickness = thickness;
            lineType = type;
            lineColor = newColor;
            isOK = true;

            // The file is written only when something changed, after the fields are updated so it
            // holds the new values.
            saveParameters();
        }
        // Hiding rather than disposing keeps the public fields readable by the caller after the
        // modal call returns.
        setVisible(false);
    }


    private void saveParameters() {
        FileOutputStream os;
        PrintWriter pw;

        // A null name from FileNameManager means there is nowhere to save, so nothing is written.
        String fileName = FileNameManager.getFileName("_deliv_separate_line.parms");
        if (fileName == null)
            return;

        try {
            os = new FileOutputStream(fileName);
            pw = new PrintWriter(os);

            // File layout is two lines: width and type codes, then the red, green and blue
            // components, each separated by two spaces.
            pw.println(lineThickness + "  " + lineType);
            pw.println(lineColor.getRed() + "  " + lineColor.getGreen() + "  " + lineColor.getBlue());

            // Flushing before close pushes the buffered text through to the stream.
            pw.flush();
            pw.close();
            os.close();

        } catch(Exception e) {}
    }

    /**
     * Drops references to the frame, buttons and colours before the normal window disposal; the
     * int fields and isOK stay readable.
     */
    public void dispose() {
        frame = null;
        noneButton = null;
        thinButton = null;
        mediumButton = null;
        thickButton = null;
        superButton = null;
        dotButton = null;
        solidButton = null;
        colorButton = null;
        lineColor = null;
        newColor = null;
        super.dispose();
    }
}
