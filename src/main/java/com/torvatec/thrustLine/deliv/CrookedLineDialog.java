/*
 * Builds a modeless dialog with three file rows (input SEG-Y, line traverse, output), each a label
 * over a text field with a Browse button, plus Apply and Close. Apply checks the fields, then on a
 * new thread calls readLineTraverse and restore and reports the outcome in a message box. restore
 * copies the 3600-byte file header unchanged, then rewrites each trace header's source and
 * receiver pairs through LineTraverse.line_to_geom.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.Debug;
import com.torvatec.geom.build.LineTraverse;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Restores the original crooked-line map coordinates of a deliverable SEG-Y file. The 2D headers
 * hold the distance along the line traverse as X and the offset from it as Y; each source and
 * receiver position is mapped back to map X/Y through the line traverse file
 * (*_projectline.dat: point count, then one "x y" line per point).
 */
class CrookedLineDialog extends JDialog {

  private delivApp app;
  private JTextField inFileTextField, lineFileTextField, outFileTextField;

  public CrookedLineDialog(delivApp app) {
    // false makes the dialog modeless, so the owning frame stays usable while it is open.
    super(app, false);
    setTitle("Restore Line Traverse");
    this.app = app;

    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    contentPane.setLayout(layout);
    GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.WEST;
    int row = 0;

    // Each file row takes two grid rows (label, then field and Browse), hence row advances by 2.
    inFileTextField = addFileRow(layout, c, row, "Input SEGY File:", "*.sgy;*segy", FileDialog.LOAD);
    row += 2;
    lineFileTextField = addFileRow(layout, c, row, "2D Line Traverse File:", "*.dat", FileDialog.LOAD);
    row += 2;
    outFileTextField = addFileRow(layout, c, row, "Output SEGY File:", "*.sgy;*segy", FileDialog.SAVE);
    row += 2;

    JButton applyButton = new JButton("Apply");
    c.gridx = 0;
    c.gridy = row;
    c.anchor = GridBagConstraints.CENTER;
    // Apply and Close share column 0 of the same row with centre anchor; the -80 and +80 left
    // insets push them to either side of the centre.
    c.insets = new Insets(20, -80, 10, 0);
    layout.setConstraints(applyButton, c);
    contentPane.add(applyButton);
    applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { apply(); }
    });

    JButton closeButton = new JButton("Close");
    c.insets = new Insets(20, 80, 10, 10);
    layout.setConstraints(closeButton, c);
    contentPane.add(closeButton);
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { setVisible(false); dispose(); }
    });
  }

  /**
   * Changes gridx, gridy and insets of the shared constraints but keeps the west anchor set by the
   * caller.
   */
  private JTextField addFileRow(GridBagLayout layout, GridBagConstraints c, int row, String text,
                                final String fileType, final int mode) {
    Container contentPane = getContentPane();
    JLabel label = new JLabel(text);
    c.gridx = 0;
    c.gridy = row;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    final JTextField field = new JTextField(25);
    c.gridy = row + 1;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(field, c);
    contentPane.add(field);

    JButton browseBtn = new JButton("Browse");
    // Browse sits in the field's cell; the 310-pixel left inset places it to the right of the
    // 25-column field.
    c.insets = new Insets(0, 310, 0, 10);
    layout.setConstraints(browseBtn, c);
    contentPane.add(browseBtn);
    browseBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TomoFileDialog fileDialog = new TomoFileDialog(app, "Select File", mode, fileType);
        String fileName = fileDialog.getFileName();
        // A cancelled or blank choice leaves the field's text as it was.
        if (fileName != null && fileName.trim().length() > 0) field.setText(fileName);
      }
    });
    return field;
  }

  private void apply() {
    final String inFileName = inFileTextField.getText().trim();
    final String lineFileName = lineFileTextField.getText().trim();
    final String outFileName = outFileTextField.getText().trim();
    // Output equal to input is refused because restore opens the input and then truncates the
    // output to zero length, which would erase the input first.
    if (inFileName.length() == 0 || lineFileName.length() == 0 || outFileName.length() == 0
        || outFileName.equals(inFileName)) {
      JOptionPane.showMessageDialog(this, "Input, line traverse and output files must be given,\n"
          + "and the output must differ from the input.", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    // The copy runs off the event thread so the dialog stays responsive; any exception, including
    // a malformed traverse file, ends in the error box.
    new Thread() {
      public void run() {
        try {
          restore(inFileName, readLineTraverse(lineFileName), outFileName, app);
          JOptionPane.showMessageDialog(CrookedLineDialog.this, "Restore line traverse has been completed.",
              "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
          Debug.printStackTrace(e);
          JOptionPane.showMessageDialog(CrookedLineDialog.this, "Error to restore line traverse.\n"
              + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        // Clears the status after success and after failure alike.
        app.statusUpdate(0f, "");
      }
    }.start();
  }

  /**
   * Returns an np by 2 array of x, y; a file shorter than its count makes readLine return null and
   * trim throw, and a bad number throws NumberFormatException. Tokens past the second on a line
   * are ignored.
   */
  static float[][] readLineTraverse(String fileName) throws Exception {
    BufferedReader br = new BufferedReader(new FileReader(fileName));
    try {
    int np = Integer.parseInt(br.readLine().trim());
    float[][] projectLine = new float[np][2];
    for (int i = 0; i < np; i++) {
      StringTokenizer stk = new StringTokenizer(br.readLine());
      projectLine[i][0] = Float.parseFloat(stk.nextToken());
      projectLine[i][1] = Float.parseFloat(stk.nextToken());
    }
    return projectLine;
    } finally {
      br.close();
    }
  }

  /**
   * Copies the SEG-Y file, replacing each trace's source and receiver X/Y (line distance and
   * offset, scaled by the trace's coordinate scalar) with the map coordinates on the traverse.
   */
  static void restore(String inFileName, float[][] projectLine, String outFileName,
                      RestoreCoordinateDialog.Listener status) throws Exception {
    SEGYHeaderMap map = new SEGYHeaderMap();
    LineTraverse line = new LineTraverse(projectLine);
    RandomAccessFile in = new RandomAccessFile(inFileName, "r");
    RandomAccessFile out = null;
    try {
    out = new RandomAccessFile(outFileName, "rw");
    // Truncates an existing output so no bytes remain past the last copied trace.
    out.setLength(0);
    // 3600 bytes are the 3200-byte textual header plus the 400-byte binary header, copied as is.
    byte[] header = new byte[3600];
    in.readFully(header);
    out.write(header);
    // Offsets 3220 and 3224 are the binary header's samples per trace and sample format code.
    int nSamples = ByteUtil.getUnsignedShort(header, 3220);
    int format = ByteUtil.getShort(header, 3224);
    // Format 3 samples take 2 bytes, format 8 one byte, any other code 4; e.g. 1000 samples of
    // format 1 give 240 + 4000 = 4240 bytes per trace.
    int traceLength = 240 + nSamples * (format == 3 ? 2 : (format == 8 ? 1 : 4));
    // Integer division drops a trailing partial trace, which is not copied.
    int numTrace = (int) ((in.length() - 3600) / traceLength);
    byte[] trace = new byte[traceLength];
    // Source pair first, receiver pair second, so one loop body remaps both.
    int[][] xy = {{map.sourceX_Coordinate, map.sourceY_Coordinate},
                  {map.receiverX_Coordinate, map.receiverY_Coordinate}};
    for (int i = 0; i < numTrace; i++) {
      // Reports progress every 100 traces; for trace 0 of 400 the fraction is 1/400.
      if (i % 100 == 0) status.statusUpdate((1f + i) / numTrace, " Wait, Processing trace ...");
      in.readFully(trace);
      // Scalar 0 means 1, a negative -k means divide by k, so -100 turns a stored 123456 into
      // 1234.56; writing back divides by 0.01 again.
      double scaler = ByteUtil.getShort(trace, map.coordinateScaler);
      if (scaler == 0.0) scaler = 1.0;
      if (scaler < 0.0) scaler = -1.0 / scaler;
      for (int[] p : xy) {
        float s = (float) (ByteUtil.getInt(trace, p[0]) * scaler);
        float offset = (float) (ByteUtil.getInt(trace, p[1]) * scaler);
        line.line_to_geom(s, offset);
        // line_to_geom leaves the map position in xout and yout; both are rescaled by the trace's
        // own scalar, which is left unchanged in the header.
        ByteUtil.putInt((int) Math.round(line.xout / scaler), trace, p[0]);
        ByteUtil.putInt((int) Math.round(line.yout / scaler), trace, p[1]);
      }
      out.write(trace);
    }
    line.dispose();
    } finally {
      // Both files are closed on success or failure; out only if it was opened.
      in.close();
      if (out != null) out.close();
    }
  }
}
