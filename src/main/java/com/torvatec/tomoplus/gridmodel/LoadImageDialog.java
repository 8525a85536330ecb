/*
 * Shows a non-modal dialog where the user enters the rectangle, in plot coordinates, that an image
 * file should cover, filled in at first from the constructor's bounds. On OK, run parses and
 * checks the four fields, then LoadImage reads the file through loadImage. It then replaces
 * everything in the caller's shared image layer with one cgImage spanning that rectangle and
 * redraws the plot. The dialog stays open after a load, so the user can correct the range and load
 * again. Cancel hides and disposes it.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.WindowUtil;
import com.quavilio.jcarnac2d.model.attributes.cgGraphicAttribute;
import com.quavilio.jcarnac2d.model.layers.cgShapeListLayer;
import com.quavilio.jcarnac2d.model.shapes.cgImage;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class LoadImageDialog
    extends JDialog {

  private GridPlot plot;
  private String fileName;
  private cgShapeListLayer imageLayer;
  private Field xminField, xmaxField, yminField, ymaxField;

  public LoadImageDialog(Frame frame, GridPlot plot, String fileName,
                         cgShapeListLayer imageLayer, float xMin, float xMax,
                         float zMin, float zMax) {
    // The second argument is JDialog's modal flag; false lets the user keep working in the parent
    // frame while this dialog is open.
    super(frame, false);
    setTitle("The Image Ragne");

    // init creates the four fields, so it must run before the setText calls below, which would
    // otherwise dereference null.
    init();
    this.plot = plot;
    this.fileName = fileName;
    this.imageLayer = imageLayer;

    // The vertical bounds arrive as zMin/zMax but fill the Y fields. Concatenating with "" turns a
    // float into text, e.g. 12.5f becomes "12.5", which run later parses back.
    xminField.setText(xMin + "");
    xmaxField.setText(xMax + "");
    yminField.setText(zMin + "");
    ymaxField.setText(zMax + "");

    // Packing after the fields are filled sizes the window from the finished layout.
    pack();
    WindowUtil.show(frame, this);
  }

  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);

    int row = 0;

    // Each min and max pair shares one grid cell (same gridx and gridy). The max field is pushed
    // right by its 220-pixel left inset, so the pair reads as one line.
    xminField = new Field(Field.LEFT, "X Coordinate :    min");
    xminField.setColumns(6);
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(xminField, c);
    // JDialog.add forwards to the content pane, whose layout is the GridBagLayout above, so these
    // constraints take effect.
    add(xminField);

    xmaxField = new Field(Field.LEFT, "max");
    xmaxField.setColumns(6);
    c.gridx = 0;
    // Post-increment leaves the max field on the same row as its min, then advances: the x pair
    // uses row 0, the y pair row 1 and the buttons row 2.
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 220, 0, 10);
    layout.setConstraints(xmaxField, c);
    add(xmaxField);

    yminField = new Field(Field.LEFT, "Y Coordinate :    min");
    yminField.setColumns(6);
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 0);
    layout.setConstraints(yminField, c);
    add(yminField);

    ymaxField = new Field(Field.LEFT, "max");
    ymaxField.setColumns(6);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 220, 0, 10);
    layout.setConstraints(ymaxField, c);
    add(ymaxField);

    com.torvatec.util.ActionPanel action = new com.torvatec.util.ActionPanel();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 10, 10, 10);
    layout.setConstraints(action, c);
    contentPane.add(action);

    // OK only validates and loads; it does not close the dialog.
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        run();
      }
    };
    (action.getOkButton()).addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    (action.getCancelButton()).addActionListener(l);
  }

  private void close() {
    this.setVisible(false);
    this.dispose();
  }

  /**
   * Each field is parsed in its own try, so every unparsable field is reported in one message
   * instead of stopping at the first.
   */
  private void run() {
    //check validation
    String err = "";
    float xmin = 0f, xmax = 0f, ymin = 0f, ymax = 0f;
    try {
      xmin = Float.parseFloat(xminField.getText());
    }
    catch (Throwable e) {
      err += "x min is not valid. " + e.getMessage() + "\n";
    }
    try {
      xmax = Float.parseFloat(xmaxField.getText());
    }
    catch (Throwable e) {
      err += "x max is not valid. " + e.getMessage() + "\n";
    }
    try {
      ymin = Float.parseFloat(yminField.getText());
    }
    catch (Throwable e) {
      err += "y min is not valid. " + e.getMessage() + "\n";
    }
    try {
      ymax = Float.parseFloat(ymaxField.getText());
    }
    catch (Throwable e) {
      err += "y max is not valid. " + e.getMessage() + "\n";
    }

    // The ordering check runs only when all four parsed, since a failed parse leaves a 0 default
    // that would give a misleading ordering error. Equal values fail too, e.g. x min 5 with x max
    // 5.
    if (err.length() == 0) {
      if (xmin >= xmax)
        err += "x min must be small than x max.\n";
      if (ymin >= ymax)
        err += "y min must be small than y max.\n";
    }

    // Every appended message is longer than one character, so this shows the dialog whenever any
    // error was recorded.
    if (err.length() > 1) {
      JOptionPane.showMessageDialog(this, err, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    LoadImage(fileName, xmin, xmax, ymin, ymax);
  }

  /**
   * The image's origin is (xmin, ymin) and its size is the range width and height. For example, x
   * 0..100 and y 10..50 give a cgImage at (0, 10) of size 100 by 40.
   */
  private void LoadImage(String imageFileName, float xmin, float xmax,
                         float ymin, float ymax) {
    BufferedImage bImage = loadImage(imageFileName);
    // null means loading failed and loadImage has already shown the error.
    if (bImage == null)
      return;
    float ww = xmax - xmin;
    float hh = ymax - ymin;
    float xx = xmin;
    float zz = ymin;

    cgImage image = new cgImage(xx, zz, ww, hh, bImage, false, false);

    cgGraphicAttribute attr = new cgGraphicAttribute();
    image.setAttribute(attr);
    // Clearing the layer first keeps at most one loaded image in it. Invalidating it before
    // drawGraphic and repaint makes the redraw pick up the new shape.
    imageLayer.removeAllShapes();
    imageLayer.addShape(image);
    imageLayer.invalidateLayer();
    plot.drawGraphic();
    plot.repaint();
  }

  //return BufferedImage
  private BufferedImage loadImage(String name) {
    // Toolkit.getImage loads asynchronously, so the MediaTracker wait blocks until loading
    // finishes and the real width and height are known.
    BufferedImage image = null;

    try {
      // get picture
      Image loadedImage = Toolkit.getDefaultToolkit().getImage(name);

      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(loadedImage, 0);
      tracker.waitForID(0);

      // A missing or unreadable file leaves the size unknown (-1), so this constructor throws;
      // that exception, like an interrupted wait, reaches the catch and its message dialog.
      // TYPE_INT_RGB keeps no alpha channel.
      image = new BufferedImage(loadedImage.getWidth(null),
                                loadedImage.getHeight(null),
                                BufferedImage.TYPE_INT_RGB);

      Graphics2D g2 = image.createGraphics();
      g2.drawImage(loadedImage, 0, 0, null);
      g2.dispose();

      return image;
    }
    catch (Exception e) {
      String err = "Error to load image: " + e.getMessage();
      JOptionPane.showMessageDialog(this, err, "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }
}
