/*
 * Modal dialog that lets the user type a text and pick a font family, style, size and color, and
 * hands the choices back through its public fields. List selections update the fields as they
 * change. Apply reads every control again, refuses an empty text and only hides the dialog. Close
 * resets every field to null or -1 and disposes the dialog. Text is set only by a successful Apply
 * and cleared by Close, so after the modal call returns, its value shows which path was taken.
 */
package com.torvatec.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Font2DTest extends JDialog implements ActionListener, ListSelectionListener {
    public String text;
    /**
     * size holds a point size and style holds an AWT style code; both are -1 until a choice is
     * read.
     */
    public int    size, style;
    public String font;
    public Color  color;

    JTextField textField;
    JList      fontList;
    JList      styleList;
    JList      sizeList;

    JButton colorButton;
    JButton okButton;
    JButton closeButton;

    Hashtable styles;

    Frame frame;

    public Font2DTest(Frame parent) {
        super(parent, true);
        frame = parent;
        setTitle("Font and Color");
        setResizable(false);
        init();
    }

    public void init() {
        // Initial Values
        text = null;
        size = -1;
        style = -1;
        font = null;
        color = null;

        // setItems must run first, because addToDialog places the controls it creates.
        setItems();
        addToDialog();

        this.invalidate();
        this.validate();
        this.repaint();
    }

    private void setItems() {
        // Font list
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontNames = ge.getAvailableFontFamilyNames();

        fontList = new JList(fontNames);
        fontList.setVisibleRowCount(8);
        // Each list gets its default selection before its listener is attached. These defaults
        // therefore fire no event, and the fields stay null or -1 until the user changes a list or
        // presses Apply.
        fontList.setSelectedIndex(0);
        fontList.addListSelectionListener(this);

        // Font style list
        styles = new Hashtable();
        int s0 = 0;
        int s1 = 1;
        int s2 = 2;
        int s3 = 3;
        // The numbers match Font.PLAIN, Font.BOLD, Font.ITALIC and Font.BOLD | Font.ITALIC, so
        // style can be passed straight to a Font constructor.
        styles.put("Plain", new Integer(s0));
        styles.put("Bold", new Integer(s1));
        styles.put("Italic", new Integer(s2));
        styles.put("Bold Italic", new Integer(s3));

        String[] styleNames = { "Plain", "Bold", "Italic", "Bold Italic" };
        styleList = new JList(styleNames);
        styleList.setVisibleRowCount(8);
        styleList.setSelectedIndex(0);
        styleList.addListSelectionListener(this);

        // Font size list
        int m = 30;
        Integer[] sizeName = new Integer[m];
        for (int i = 0; i < m; i++) {
            // Entry i holds (i + 1) * 2, which gives sizes from 2 to 60 in steps of 2.
            int k = (i + 1) * 2;
            sizeName[i] = new Integer(k);
        }

        sizeList = new JList(sizeName);
        sizeList.setVisibleRowCount(8);
        // Index 8 preselects size (8 + 1) * 2 = 18.
        sizeList.setSelectedIndex(8);
        sizeList.addListSelectionListener(this);

        // Buttons
        colorButton = new JButton("color");
        colorButton.addActionListener(this);

        // Text for modification
        textField = new JTextField(20);

        okButton = new JButton("Apply");
        okButton.addActionListener(this);
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);

    }

    private void addToDialog() {
        Container cp = this.getContentPane();
        // The 10-pixel vertical gap separates the rows. North holds the text field, Center the
        // three lists side by side, East the color button and South the Apply and Close buttons.
        cp.setLayout(new BorderLayout(0, 10));

        // Text area
        JPanel p0 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        cp.add("North", p0);
        p0.add(new JLabel("Input text "));
        p0.add(textField);

        // ---- Lists panel
        JPanel pt1 = new JPanel();
        pt1.setLayout(new BoxLayout(pt1, BoxLayout.X_AXIS));
        cp.add("Center", pt1);

        // Font
        JPanel pt0 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pt0.add(new JLabel("Font:"));
        JPanel pf = new JPanel();
        pf.setLayout(new BoxLayout(pf, BoxLayout.Y_AXIS));
        pf.add(pt0);
        pf.add(new JScrollPane(fontList));

        // Style
        JPanel pt2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pt2.add(new JLabel("Style:"));
        JPanel ps = new JPanel();
        ps.setLayout(new BoxLayout(ps, BoxLayout.Y_AXIS));
        ps.add(pt2);
        ps.add(new JScrollPane(styleList));

        // Size
        JPanel pt3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pt3.add(new JLabel("Size:"));
        JPanel ps0 = new JPanel();
        ps0.setLayout(new BoxLayout(ps0, BoxLayout.Y_AXIS));
        ps0.add(pt3);
        ps0.add(new JScrollPane(sizeList));

        pt1.add(pf);
        pt1.add(ps);
        pt1.add(ps0);

        cp.add("East", colorButton);

        // ---- Action buttons
        JPanel p2 = new JPanel();
        cp.add("South", p2);
        p2.add(okButton);
        p2.add(closeButton);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Each list change updates only its own field; the other fields keep their last values.
        if (e.getSource().equals(fontList)) {
            setFont();
        } else if (e.getSource().equals(styleList)) {
            setStyle();
        } else if (e.getSource().equals(sizeList)) {
            setSize();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(colorButton)) {
            setColor();
        } else if (e.getSource().equals(okButton)) {
            apply();
        } else if (e.getSource().equals(closeButton)) {
            close();
        }

    }

    private void setFont() {
        // A cleared selection sets font to null.
        font = (String) fontList.getSelectedValue();
    }

    private void setStyle() {
        // With no selection in the style list, the previous value is kept.
        Object selected = styleList.getSelectedValue();
        if (selected != null) {
            // styles.get finds every entry here, because each name in styleList is also a key in
            // styles.
            style = ((Integer) styles.get(selected)).intValue();
        }
    }

    private void setSize() {
        Object selected = sizeList.getSelectedValue();
        if (selected != null) {
            size = ((Integer) selected).intValue();
        }
    }

    private void setColor() {
        // The current color seeds the chooser. A cancelled chooser returns null, which keeps the
        // old color and the old button background.
        Color newColor = JColorChooser.showDialog(this, "Choose Color", color);
        if (newColor != null) {
            color = newColor;
            colorButton.setBackground(color);
        }

    }

    private void setTextName() {
        text = textField.getText();
    }

    private void apply() {
        setFont();
        setStyle();
        setSize();
        setTextName();
        // An empty text keeps the dialog open, but font, style and size have already been updated,
        // so only Close resets them.
        if (text == null || text.length() == 0) {
            JOptionPane.showMessageDialog(frame, "Input text is empty.", "Warning", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Hiding without dispose keeps the fields readable and lets the same dialog be shown
        // again.
        this.setVisible(false);
    }

    private void close() {
        // The dialog is hidden before the fields are cleared. dispose releases the window's native
        // resources, while the object and its reset fields stay readable.
        this.setVisible(false);
        // Return values
        text = null;
        size = -1;
        style = -1;
        font = null;
        color = null;

        this.dispose();
    }
}
