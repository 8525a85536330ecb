/*
 * Copies a SEG-Y file while moving each trace's source and receiver coordinates and cutting or
 * padding its samples to a chosen time or depth window. The constructor builds the form in init
 * and fills it from a saved parameter file. actionPerformed reads the input file's headers into
 * shared fields (formatCode, isTime, startTime, endTime, dtms) and proposes a window. apply()
 * checks the form, stores fromTime and toTime, saves the parameters and starts an ApplyTask
 * thread. That thread runs the private apply overload, which reads those shared fields, so
 * actionPerformed must have run on the current input file before Apply is pressed.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Convertor;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class RestoreCoordinateDialog extends JDialog implements ActionListener {

  private Frame frame;
  private JTextField inFileTextField;
  private JTextField outFileTextField;
  private JTextField x0TextField, y0TextField;
  private JTextField rTextField;
  private JRadioButton timeBtn, depthBtn;
  private JTextField fromField, toField;

  private JRadioButton ibmBtn;
  private JLabel _label;
  private Listener listener;
  private boolean isTime;
  /**
   * Format code from binary-header byte 3224; 1 makes the worker decode samples as IBM floats, any
   * other value reads them with ByteUtil.getFloat.
   */
  private int formatCode;
  /**
   * Measurement-system code from binary-header byte 3254; 2 only changes the depth label to feet.
   */
  private int iunit;
  /**
   * Datum value derived from the first trace header at offset 52, negated and scaled, used as the
   * start of the depth window.
   */
  private float datumDepth;
  /**
   * Start and end of the input trace in ms or depth units; they are the defaults for empty From/To
   * fields and the bounds checked in apply().
   */
  private float startTime;
  private float endTime;
  /**
   * Sample interval from the first trace header divided by 1000, e.g. a stored 4000 gives 4.0.
   */
  private float dtms;
  /**
   * Window chosen in apply() and read by the worker thread to compute the first copied sample and
   * the output sample count.
   */
  private float fromTime;
  private float toTime;

  public RestoreCoordinateDialog(JFrame frame, Listener listener) {

    // Non-modal, so the parent frame stays usable while the dialog is open.
    super(frame, false);

    setTitle("Restore Coordinates");
    this.frame = frame;
    this.listener = listener;

    init();

    // Passing null when the saved file is absent makes loadParameters fall back to a 2dprj file
    // named after the last .tt file.
    String filename = FileNameManager.getFileName("_deliv_RestoreCoordinate.txt");
    if (filename != null) {
      File file = new File(filename);
      if (!file.exists()) {
        filename = null;
      }
    }
    loadParameters(filename);

    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    };
    addWindowListener(l);
  }

  private void init() {
    // On any OS name other than "window", dd adds 30 pixels to the left insets of controls placed
    // beside the narrower text fields.
    int dd = 0;
    if (!FileNameManager.osName.equalsIgnoreCase("window")) {
      dd = 30;
    }

    JMenuBar mb = new JMenuBar();
    JMenu file = new JMenu("File");
    JMenuItem openItem1 = new JMenuItem("Load Previous Parameters");
    file.add(openItem1);
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        load1();
      }
    };
    openItem1.addActionListener(l);
    mb.add(file);

    JMenuItem openItem2 = new JMenuItem("Load 2D Projection Parameters");
    file.add(openItem2);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        load2();
      }
    };
    openItem2.addActionListener(l);
    mb.add(file);

    setJMenuBar(mb);

    Container contentPane = getContentPane();

    GridBagLayout layout = new GridBagLayout();
    contentPane.setLayout(layout);
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridwidth = 1;
    c.gridheight = 1;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;

    c.anchor = GridBagConstraints.WEST;
    int row = 0;

    timeBtn = new JRadioButton("Time");
    // Every control sits in column 0; controls share a row by reusing gridy, and their left insets
    // set their horizontal position, so row is advanced only after a row's last control.
    c.gridy = row++;
    c.insets = new Insets(10, 60, 0, 10);
    layout.setConstraints(timeBtn, c);
    contentPane.add(timeBtn);

    depthBtn = new JRadioButton("Depth");
    c.insets = new Insets(10, 180, 0, 10);
    layout.setConstraints(depthBtn, c);
    contentPane.add(depthBtn);

    ButtonGroup bg = new ButtonGroup();
    bg.add(timeBtn);
    bg.add(depthBtn);

    timeBtn.setSelected(true);

    JLabel label = new JLabel("Input SEGY File:");
    c.gridy = row++;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    if (FileNameManager.osName.equalsIgnoreCase("window")) {
      inFileTextField = new JTextField(30);
    } else {
      inFileTextField = new JTextField(25);
    }
    c.gridy = row;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(inFileTextField, c);
    contentPane.add(inFileTextField);

    // Pressing Enter in the input field or switching Time/Depth reruns actionPerformed, which
    // rereads the headers and resets the From/To fields.
    inFileTextField.addActionListener(this);
    timeBtn.addActionListener(this);
    depthBtn.addActionListener(this);

    JButton browseBtn = new JButton("Browse");
    c.gridy = row++;
    c.insets = new Insets(0, 280 + dd, 0, 10);
    layout.setConstraints(browseBtn, c);
    contentPane.add(browseBtn);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        getFileName(inFileTextField);
        // The null event is safe because actionPerformed ignores its argument; this refreshes the
        // window fields for the newly chosen file.
        RestoreCoordinateDialog.this.actionPerformed(null);
      }
    };
    browseBtn.addActionListener(l);

    label = new JLabel("Rotation Angle for 2D Projection *:");
    c.gridy = row;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    rTextField = new JTextField(5);
    c.gridy = row++;
    c.insets = new Insets(10, 200 + dd, 0, 10);
    layout.setConstraints(rTextField, c);
    contentPane.add(rTextField);

    label = new JLabel("Coordinate Transform :              X *");
    c.gridy = row;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    x0TextField = new JTextField(5);
    c.gridy = row;
    c.insets = new Insets(10, 200 + dd, 0, 10);
    layout.setConstraints(x0TextField, c);
    contentPane.add(x0TextField);

    label = new JLabel("Y *");
    c.gridy = row;
    c.insets = new Insets(10, 270 + dd, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    y0TextField = new JTextField(5);
    c.gridy = row++;
    c.insets = new Insets(10, 290 + dd, 0, 10);
    layout.setConstraints(y0TextField, c);
    contentPane.add(y0TextField);

    // actionPerformed replaces this text to show time in ms or depth in ft or m.
    _label = new JLabel("Select Time (ms) :                From *");
    c.gridy = row++;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(_label, c);
    contentPane.add(_label);

    fromField = new JTextField(5);
    c.insets = new Insets(10, 200 + dd, 0, 10);
    layout.setConstraints(fromField, c);
    contentPane.add(fromField);

    label = new JLabel("To *");
    c.insets = new Insets(10, 265 + dd, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    toField = new JTextField(5);
    c.insets = new Insets(10, 290 + dd, 0, 10);
    layout.setConstraints(toField, c);
    contentPane.add(toField);

    ibmBtn = new JRadioButton("Output IBM Float");
    ibmBtn.setSelected(true);
    c.gridy = row++;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(ibmBtn, c);
    contentPane.add(ibmBtn);

    label = new JLabel("output SEGY File:");
    c.gridy = row++;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    if (FileNameManager.osName.equalsIgnoreCase("window")) {
      outFileTextField = new JTextField(30);
    } else {
      outFileTextField = new JTextField(25);
    }
    c.gridy = row;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(outFileTextField, c);
    contentPane.add(outFileTextField);

    browseBtn = new JButton("Browse");
    c.gridy = row++;
    c.insets = new Insets(0, 280 + dd, 0, 10);
    layout.setConstraints(browseBtn, c);
    contentPane.add(browseBtn);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        getFileName(outFileTextField);
      }
    };
    browseBtn.addActionListener(l);

    JButton applyButton = new JButton("Apply");
    c.gridx = 0;
    c.gridy = row;
    c.anchor = GridBagConstraints.CENTER;
    // The negative and positive left insets push Apply and Close to either side of the centre of
    // the same cell.
    c.insets = new Insets(20, -80, 10, 0);
    layout.setConstraints(applyButton, c);
    contentPane.add(applyButton);

    JButton closeButton = new JButton("Close");
    c.gridx = 0;
    c.gridy = row;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 80, 10, 10);
    layout.setConstraints(closeButton, c);
    contentPane.add(closeButton);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    };
    applyButton.addActionListener(l);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    closeButton.addActionListener(l);

  }

  /**
   * Returns without change when the input name is empty or the file is missing, so the earlier
   * header values stay in force. Offsets above 3600 fall in the first trace header, whose values
   * are taken to describe every trace.
   */
  public void actionPerformed(ActionEvent ae) {

    RandomAccessFile raf = null;
    try {

      String fileName = inFileTextField.getText().trim();
      if (fileName.equals("")) return;

      if (!new File(fileName).exists()) return;

      raf = new RandomAccessFile(fileName, "r");

      //format code
      raf.seek(3224L);
      formatCode = raf.readShort();

      //iunit
      raf.seek(3254L);
      iunit = raf.readShort();

      //datumDepth
      raf.seek(3668L);
      // Elevation scaler at first-trace offset 68: 0 means 1, a negative value means divide, e.g.
      // -10 becomes 0.1, and a positive value multiplies.
      float escale = (float)raf.readShort();
      if (escale == 0f) {
        escale = 1f;
      } else if (escale < 0f) {
        escale = -1f / escale;
      }
      raf.seek(3652L);
      // Example: a stored 1500 with scaler -10 gives -1 * 0.1 * 1500 = -150.
      datumDepth = -1f * escale * (float)raf.readInt();

      //nSamples
      raf.seek(3714L);
      int nSamples = raf.readUnsignedShort();

      //dt
      dtms = (float)raf.readShort();
      dtms = dtms / 1000f;

      //convert
      isTime = timeBtn.isSelected();

      if (isTime) {
        startTime = 0f;
        // The end is one interval past the last sample, e.g. 1000 samples at 4 ms give 0 to 4000.
        endTime = (float)nSamples * dtms;

        _label.setText("Select Time (ms) :                  From *");
      } else {

        if (iunit == 2)
          _label.setText("Select Depth (ft) :                 From *");
        else
          _label.setText("Select Depth (m) :                  From *");

        // Depth mode keeps the same span but starts at the datum value, so the depth step per
        // sample equals dtms.
        startTime = datumDepth;
        endTime = startTime + (float)nSamples * dtms;
      }

      fromField.setText("" + startTime);
      toField.setText("" + endTime);

    } catch (Exception e) {
      Debug.printStackTrace(e);
    } finally {
      if (raf != null) try { raf.close(); } catch (Exception e) { }
    }
  }

  private void apply() {

    String inFileName = null;
    String outFileName = null;
    float x0 = 0, y0 = 0;
    float angle = 0;
    // msg is set before each check, so any exception, including a parse failure, reports the field
    // being checked at that moment.
    String msg = null;

    try {

      msg = "Input SEGY File is not valid.";
      inFileName = inFileTextField.getText();
      if (inFileName == null || inFileName.trim().length() == 0) {
        throw new Exception();
      }
      msg = "Output SEGY File is not valid.";
      outFileName = outFileTextField.getText();
      if (outFileName == null || outFileName.trim().length() == 0) {
        throw new Exception();
      }
      if (outFileName.equals(inFileName)) {
        throw new Exception("Output file is the same as input!");
      }

      msg = "x0 is not valid.";
      String text = x0TextField.getText().trim();
      if (text.equals("")) {
        x0 = 0f;
      } else {
        x0 = Float.parseFloat(text);
      }

      msg = "y0 is not valid.";
      text = y0TextField.getText().trim();
      if (text.equals("")) {
        y0 = 0f;
      } else {
        y0 = Float.parseFloat(text);
      }

      msg = "rotation is not valid.";
      text = rTextField.getText().trim();
      if (text.equals("")) {
        angle = 0f;
      } else {
        angle = Float.parseFloat(text);
      }

      msg = "Select Time / Depth is not valid";
      text = fromField.getText().trim();
      if (text.equals("")) {
        fromTime = startTime;
      } else {
        fromTime = Float.parseFloat(text);
      }
      text = toField.getText().trim();
      if (text.equals("")) {
        toTime = endTime;
      } else {
        toTime = Float.parseFloat(text);
      }
      // The window must be non-empty and overlap the input span, e.g. with 0 to 4000 a From of
      // 5000 is rejected; partial overlap is accepted and padded later.
      if (fromTime >= toTime || fromTime >= endTime || toTime <= startTime) {
        throw new Exception("");
      }

    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Parameters are saved before processing, so they persist even if the copy fails.
    save(inFileName, outFileName, x0, y0, angle);

    // The copy runs on its own thread so the dialog stays responsive; the worker reads the IBM
    // button and isTime when it starts.
    ApplyTask task = new ApplyTask(inFileName, outFileName, x0, y0, angle);
    task.start();

  }

  private void close() {
    setVisible(false);
    dispose();
  }

  /**
   * A cancelled or blank selection leaves the field's text unchanged.
   */
  private void getFileName(JTextField fileTextField) {

    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Open File", FileDialog.LOAD, "*.sgy;*segy");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.trim().length() == 0) return;
    fileTextField.setText(fileName);
  }

  private int getInteger(JTextField field) throws Exception {
    return Integer.parseInt(field.getText());
  }

  private float getFloat(JTextField field) throws Exception {
    return Float.parseFloat(field.getText());
  }

  private void load1() {

    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load Input Parameters", FileDialog.LOAD, "*_deliv_RestoreCoordinate.txt");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.trim().length() == 0) return;
    loadParameters(fileName);
  }

  private void load2() {

    TomoFileDialog fileDialog = new TomoFileDialog(frame, "Load 2D Project Parameters", FileDialog.LOAD, "*2dprj");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.trim().length() == 0) return;
    loadParameters(fileName);
  }

  /**
   * With a null name, falls back to a 2dprj file named after the last .tt file, and returns
   * quietly if none can be read. Each line is split at its first colon into a trimmed name and
   * value; lines without a colon or starting with one are skipped and unknown names are ignored.
   */
  private void loadParameters(String filename) {

    if (filename == null) {
      String name = FileNameManager.getLastFileName(".tt");
      filename = FileNameManager.getFileName(name, "2dprj");
    }

    if (filename == null) return;

    File file = new File(filename);
    if (!file.exists() || !file.canRead() || file.isDirectory()) return;

    BufferedReader reader = null;
    try {

      reader = new BufferedReader(new FileReader(file));
      String line = null;

      while (true) {
        line = reader.readLine();
        if (line == null) break;
        if (line.trim().length() == 0) continue;
        int p = line.indexOf(":");
        if (p <= 0) continue;
        String name = line.substring(0, p).trim();
        String data = line.substring(p + 1, line.length()).trim();

        if (name.compareTo("Coordinate Rotation Angle") == 0) {
          float f = Float.parseFloat(data);
          rTextField.setText("" + f);
        } else if (name.compareTo("Coordinate Transform") == 0) {
          StringTokenizer tokenizer = new StringTokenizer(data);
          // Expects two whitespace-separated numbers; a missing token or bad number ends the loop
          // through the catch, leaving fields set from earlier lines in place.
          float f1 = Float.parseFloat(tokenizer.nextToken());
          float f2 = Float.parseFloat(tokenizer.nextToken());
          x0TextField.setText("" + f1);
          y0TextField.setText("" + f2);
        } else if (name.compareTo("Input SEGY FileName") == 0) {
          inFileTextField.setText(data);
          // Loading an input name immediately rereads its headers, so the window fields match the
          // loaded file.
          actionPerformed(null);
        } else if (name.compareTo("Output SEGY FileName") == 0) {
          outFileTextField.setText(data);
        }

      }

    } catch (Exception e) {
      Debug.printStackTrace(e);
      String msg = "Error to open file.\n" + filename;
      JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    } finally {
      if (reader != null) try { reader.close(); } catch (Exception e) { }
    }
  }

  /**
   * Writes the same four names that loadParameters recognises; trimming on load absorbs the
   * padding around the colons. Write errors are swallowed, so a failed save is silent.
   */
  private void save(String inFileName, String outFileName, float x0, float y0, float angle) {

    String filename = FileNameManager.getFileName("_deliv_RestoreCoordinate.txt");
    if (filename == null) return;

    try {

      FileOutputStream stream = new FileOutputStream(filename);
      PrintWriter writer = new PrintWriter(stream);

      writer.println("Input SEGY FileName :    " + inFileName);
      writer.println("Output SEGY FileName :    " + outFileName);
      writer.println("Coordinate Rotation Angle :    " + angle);
      writer.println("Coordinate Transform  :    " + x0 + "  " + y0);
      writer.flush();
      writer.close();
      stream.close();

    } catch (Exception e) {
    }
  }

  /**
   * Captures the form values at click time, so later edits to the text fields do not affect a
   * running copy.
   */
  class ApplyTask extends Thread {

    String inFileName;
    String outFileName;
    float x0, y0;
    float angle;

    public ApplyTask(String inFileName, String outFileName, float x0, float y0, float angle) {

      this.inFileName = inFileName;
      this.outFileName = outFileName;
      this.x0 = x0;
      this.y0 = y0;
      this.angle = angle;
    }

    public void run() {

      apply(inFileName, outFileName, x0, y0, angle);
    }
  }

  /**
   * Receives progress as a fraction from 0 to 1 with a message; the worker resets it to 0 and an
   * empty message when it finishes.
   */
  public interface Listener {

    public void statusUpdate(float progress, String message);
  }

  /**
   * Offsets x0 and y0 are added to each scaled coordinate, and the sum is rotated
   * counter-clockwise about the origin by angle degrees. For example, at 90 degrees (x, y) becomes
   * (-y, x).
   */
  private void apply(String inFileName, String outFileName, double x0, double y0, double angle) {

    boolean outputIbm = ibmBtn.isSelected();
    boolean timeMode = isTime;

    if (listener != null) listener.statusUpdate(0f, " Wait, Processing trace ...");

    SEGYHeaderMap map = new SEGYHeaderMap();

    // Sine and cosine are cast through float, so the rotation uses single-precision factors.
    double sin = (float)Math.sin(angle * Math.PI / 180.0);
    double cos = (float)Math.cos(angle * Math.PI / 180.0);

    RandomAccessFile inSegyFile = null;
    RandomAccessFile outSegyFile = null;
    try {

      File file = new File(outFileName);
      // Any existing output is removed first so no bytes from an older, longer file remain.
      if (file.exists()) file.delete();

      inSegyFile = new RandomAccessFile(inFileName, "r");
      outSegyFile = new RandomAccessFile(outFileName, "rw");

      long length = inSegyFile.length();

      //number of samples

      inSegyFile.seek(3714L);
      int nSamples = inSegyFile.readUnsignedShort();

      // trace-length

      int traceLength = 240 + nSamples * 4;
      int numTrace = (int)((length - 3600) / traceLength);

      // buffer

      byte[] byteBuf = new byte[Math.max(3600, traceLength * 2)];

      // scale

      inSegyFile.seek(3600 + map.coordinateScaler);
      double locScaler = (double)inSegyFile.readShort();
      if (locScaler == 0.0) locScaler = 1.0;
      if (locScaler < 0.0) locScaler = -1.0 / locScaler;

      // status

      int nstep = (numTrace / 100) + 1;
      int istep = 0;

      // from

      int startSample = Math.round((fromTime - startTime) / dtms);

      // dt, newSamples

      int newSamples = Math.round((toTime - fromTime) / dtms);
      int traceLen2 = 240 + newSamples * 4;
      if (traceLen2 > byteBuf.length) {
        byteBuf = new byte[traceLen2];
      }
      float[] trace = new float[nSamples];
      float[] newTrace = new float[newSamples];

      inSegyFile.seek(0L);
      inSegyFile.read(byteBuf, 0, 3600);

      // Binary-header bytes 3220 and 3222 get the new sample count, and byte 3224 gets format 1
      // for IBM or 5 for IEEE output.
      ByteUtil.putShort((short)newSamples, byteBuf, 3220);
      ByteUtil.putShort((short)newSamples, byteBuf, 3222);
      if (outputIbm) {
        ByteUtil.putShort((short)1, byteBuf, 3224);
      } else {
        ByteUtil.putShort((short)5, byteBuf, 3224);
      }

      outSegyFile.write(byteBuf, 0, 3600);
      byte[] buf = new byte[nSamples * 4];

      //
      // loop over trace
      //

      for (int i = 0; i < numTrace; i++) {

        //
        // status
        //

        if (istep == nstep) {
          if (listener != null)
            listener.statusUpdate((float)(1 + i) / numTrace, " Wait, Processing trace ...");
          istep = 0;
        }
        istep++;

        // Traces are read one after another, relying on the file pointer left after the 3600-byte
        // header.
        inSegyFile.read(byteBuf, 0, traceLength);

        //
        // set trace header
        //

        //source x y

        double sx = x0 + (double)ByteUtil.getInt(byteBuf, map.sourceX_Coordinate) * locScaler;
        double sy = y0 + (double)ByteUtil.getInt(byteBuf, map.sourceY_Coordinate) * locScaler;

        double sxx = sx * cos - sy * sin;
        double syy = sx * sin + sy * cos;

        int sxxx = (int)Math.round(sxx / locScaler);
        int syyy = (int)Math.round(syy / locScaler);

        ByteUtil.putInt(sxxx, byteBuf, map.sourceX_Coordinate);
        ByteUtil.putInt(syyy, byteBuf, map.sourceY_Coordinate);

        //receiver x y

        double rx = x0 + (double)ByteUtil.getInt(byteBuf, map.receiverX_Coordinate) * locScaler;
        double ry = y0 + (double)ByteUtil.getInt(byteBuf, map.receiverY_Coordinate) * locScaler;

        double rxx = rx * cos - ry * sin;
        double ryy = rx * sin + ry * cos;

        int rxxx = (int)Math.round(rxx / locScaler);
        int ryyy = (int)Math.round(ryy / locScaler);

        ByteUtil.putInt(rxxx, byteBuf, map.receiverX_Coordinate);
        ByteUtil.putInt(ryyy, byteBuf, map.receiverY_Coordinate);

        //
        // trace data
        //

        if (formatCode == 1) {
          for (int j = 0; j < nSamples * 4; j++) {
            buf[j] = byteBuf[240 + j];
          }
          Convertor.convertIbmToIeee(buf, trace, nSamples);

        } else {
          for (int j = 0; j < nSamples; j++) {
            trace[j] = ByteUtil.getFloat(byteBuf, 240 + j * 4);
          }
        }

        //convert

        if (outputIbm) {
          for (int j = 0; j < nSamples; j++) {
            trace[j] = Convertor.cvfis(trace[j]);
          }
        }

        //reset

        for (int j = 0; j < newSamples; j++) {
          int idx = j + startSample;
          if (idx >= 0 && idx < nSamples) {
            newTrace[j] = trace[idx];
          } else {
            newTrace[j] = 0f;
          }
        }
        for (int j = 0; j < newSamples; j++) {
          ByteUtil.putFloat(newTrace[j], byteBuf, 240 + j * 4);
        }

        // Trace-header byte 114 must match newSamples, or readers would take the wrong trace
        // length.
        ByteUtil.putShort((short)newSamples, byteBuf, 114); //number of samples

        // In depth mode the negated window start is stored at trace offset 52, divided by that
        // trace's elevation scaler, e.g. From 150 with raw scaler -10 (0.1) stores -1500.
        if (!timeMode) {
          float escale = (float)ByteUtil.getShort(byteBuf, 68);
          if (escale == 0f) {
            escale = 1f;
          } else if (escale < 0f) {
            escale = -1f / escale;
          }
          int ifrom = -1 * Math.round(fromTime / escale);
          ByteUtil.putInt(ifrom, byteBuf, 52);
        }

        //
        // write trace to file
        //

        outSegyFile.write(byteBuf, 0, traceLen2);
      }

      inSegyFile.close();
      outSegyFile.close();

      String msg = "Restore coordinate has been completed.";
      JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);

    } catch (Exception e) {
      Debug.printStackTrace(e);
      String msg = "Error to restore coordinate.";
      JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    } finally {
      if (inSegyFile != null) try { inSegyFile.close(); } catch (Exception e) { }
      if (outSegyFile != null) try { outSegyFile.close(); } catch (Exception e) { }
    }
    // Clears the status on both success and failure, after the message dialog has been dismissed.
    if (listener != null) listener.statusUpdate(0f, "");
  }
}
