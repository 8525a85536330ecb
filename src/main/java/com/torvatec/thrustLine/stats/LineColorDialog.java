/*
 * A non-modal dialog for editing line colours held in PlotParameters. Each swatch button opens a
 * colour chooser and keeps the choice as its background. Apply copies the backgrounds into the
 * parameter objects, saves them and calls Listener.updateLineColor, while Close or the window's
 * close box disposes the dialog without applying. The one-parameter-set constructor (type 1) shows
 * five colours; the two-set constructor (type 2) shows three and writes them to both sets.
 */
package com.torvatec.thrustLine.stats;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class LineColorDialog extends JDialog {

  /**
   * Called after Apply has stored and saved the colours.
   */
  public interface Listener {

    public void updateLineColor();

  }

  private PlotParameters parms;
  /**
   * Given only by the type-2 constructor; it receives the line, projection and temp colours.
   */
  private PlotParameters parms2;
  private Listener listener;
  private JButton lineBtn;
  private JButton projectionBtn;
  private JButton phantomBtn;
  private JButton linkLineBtn;
  private JButton tempLineBtn;
  /**
   * 1 shows all five colour rows; 2 hides the window-line and link-line rows.
   */
  private int type;

  public LineColorDialog(Frame frame, PlotParameters parms,
	  Listener listener) {
    super(frame, false);
    setTitle("Color");
    // Must be set before init, which decides from it which rows to add.
    type = 1;
    init();
    this.parms = parms;
    this.listener = listener;
    // Initial swatch colours come from parms; changes stay in the buttons until Apply.
    lineBtn.setBackground(parms.lineColor);
    projectionBtn.setBackground(parms.projectionColor);
    phantomBtn.setBackground(parms.phantomColor);
    linkLineBtn.setBackground(parms.linkLineColor);
    tempLineBtn.setBackground(parms.tempLineColor);
    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        close();
      }
    };
    addWindowListener(l);
  }

  public LineColorDialog(Frame frame, PlotParameters parms,
      PlotParameters parms2, Listener listener) {
    super(frame, false);
    setTitle("Color");
    type = 2;
    init();
    this.parms = parms;
    this.parms2 = parms2;
    this.listener = listener;
    // The window-line and link-line buttons are built but never added or coloured in this mode,
    // and apply skips them.
    lineBtn.setBackground(parms.lineColor);
    projectionBtn.setBackground(parms.projectionColor);
    tempLineBtn.setBackground(parms.tempLineColor);
    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        close();
      }
    };
    addWindowListener(l);
  }

  /**
   * Labels go in column 0, right-aligned, and swatches in column 1, left-aligned, one row each;
   * hidden rows keep their row numbers, but GridBagLayout gives a row with no component no height.
   */
  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    int row = 0;
    JLabel label = null;

    // Row items
    label = new JLabel("Line Color");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    // The one constraints object is reused for every component; setConstraints copies it, so only
    // the fields changed later differ.
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);
    label = new JLabel("Projection Line Color");
    c.gridy = row++;
    layout.setConstraints(label, c);
    contentPane.add(label);
    label = new JLabel("Window Line Color");
    c.gridy = row++;
    layout.setConstraints(label, c);
    if (type == 1)
      contentPane.add(label);
    label = new JLabel("Link Line Color");
    c.gridy = row++;
    layout.setConstraints(label, c);
    if (type == 1)
      contentPane.add(label);
    label = new JLabel("Temp Line Color");
    c.gridy = row++;
    layout.setConstraints(label, c);
    contentPane.add(label);

    row = 0;
    // The blank label of spaces gives the swatch its width, and the colour shows as the
    // background.
    lineBtn = new JButton("    ");
    c.gridx = 1;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 0, 10);
    layout.setConstraints(lineBtn, c);
    contentPane.add(lineBtn);
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setColor(lineBtn);
      }
    };
    lineBtn.addActionListener(l);
    projectionBtn = new JButton("    ");
    c.gridy = row++;
    layout.setConstraints(projectionBtn, c);
    contentPane.add(projectionBtn);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setColor(projectionBtn);
      }
    };
    projectionBtn.addActionListener(l);
    phantomBtn = new JButton("    ");
    c.gridy = row++;
    layout.setConstraints(phantomBtn, c);
    if (type == 1)
      contentPane.add(phantomBtn);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setColor(phantomBtn);
      }
    };
    phantomBtn.addActionListener(l);
    linkLineBtn = new JButton("    ");
    c.gridy = row++;
    layout.setConstraints(linkLineBtn, c);
    if (type == 1)
      contentPane.add(linkLineBtn);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setColor(linkLineBtn);
      }
    };
    linkLineBtn.addActionListener(l);
    tempLineBtn = new JButton("    ");
    c.gridy = row++;
    layout.setConstraints(tempLineBtn, c);
    contentPane.add(tempLineBtn);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setColor(tempLineBtn);
      }
    };
    tempLineBtn.addActionListener(l);

    // Apply Button
    JButton okButton = new JButton("Apply");
    // Apply and Close share one cell spanning both columns; left insets of -65 and +65 push them
    // apart around the centre.
    c.gridx = 0;
    c.gridwidth = 2;
    c.gridy = row++;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(10, -65, 0, 0);
    layout.setConstraints(okButton, c);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    };
    okButton.addActionListener(l);
    contentPane.add(okButton);

    // Close Button
    JButton closeButton = new JButton("Close");
    c.insets = new Insets(10, 65, 0, 0);
    layout.setConstraints(closeButton, c);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    closeButton.addActionListener(l);
    contentPane.add(closeButton);
  }

  /**
   * Reads the colours back from the button backgrounds; type 2 leaves the phantom and link colours
   * in parms unchanged, and parms2 is written only when present.
   */
  private void apply() {
    parms.lineColor = lineBtn.getBackground();
    parms.projectionColor = projectionBtn.getBackground();
    if (type == 1) {
      parms.phantomColor = phantomBtn.getBackground();
      parms.linkLineColor = linkLineBtn.getBackground();
    }
    parms.tempLineColor = tempLineBtn.getBackground();
    parms.save();
    if (parms2 != null) {
      parms2.lineColor = lineBtn.getBackground();
      parms2.projectionColor = projectionBtn.getBackground();
      parms2.tempLineColor = tempLineBtn.getBackground();
      parms2.save();
    }
    // The listener runs after both saves, so it sees the stored colours.
    listener.updateLineColor();
  }

  /**
   * Hides and disposes without applying, so any unapplied swatch changes are lost.
   */
  private void close() {
    setVisible(false);
    dispose();
  }

  /**
   * JColorChooser returns null on Cancel, which keeps the current colour.
   */
  private void setColor(JButton button) {
    Color color = JColorChooser.showDialog(this, "Choose Color",
        button.getBackground());
    if (color != null)
      button.setBackground(color);
  }

}
