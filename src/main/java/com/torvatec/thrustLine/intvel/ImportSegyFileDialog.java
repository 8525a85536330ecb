/*
 * Collects an ordered list of SEG-Y files, each with an X coordinate, start depth and trace
 * spacing, and passes every file's trace samples to a registered listener. The list is kept in
 * memory as TraceData entries and is browsed one entry at a time through a 1-based index shown in
 * the dialog. Each navigation step parses the text fields into shared fields (filename, x, z, dx),
 * writes those values into the list and then shows the entry at the new index. Apply stores the
 * current entry, writes the whole list to a settings file, reads each SEG-Y file into a float
 * array and closes the dialog. The same settings file is read back when the dialog is built.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Container;
import java.awt.Dimension;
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
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportSegyFileDialog extends JDialog {
  /**
   * Receives parallel arrays with one slot per list entry: position, start depth, trace spacing,
   * sample interval read from the file, and that file's traces as [trace][sample].
   */
  public interface Listener {
    public void updateSegyTrace(
      float[] x, float[] z, float[] dx, float[] dz, float[][][] traces
    );
  }
  public void AddListener(Listener listener) {
    this.listener = listener;
  }

  private JLabel indexLabel;
  /**
   * 1-based position in list; it ranges from 1 to list.size()+1, and size()+1 stands for a new
   * entry not yet appended.
   */
  private int index;
  private String filename ;
  /**
   * Last values parsed by getParameters; updateData copies them into the list, and updateInput
   * reuses z and dx as defaults for a new entry.
   */
  private float x , z, dx ;
  private JTextField asciiFileFile ;
  private JButton asciiFileBtn ;
  private JTextField xTextField ;
  private JTextField zTextField ;
  private JTextField dxTextField ;
  /**
   * Holds TraceData entries in the order they are loaded and passed to the listener.
   */
  private ArrayList list ;
  private Frame frame;
  private StatusBar statusBar;
  private Listener listener;

  public ImportSegyFileDialog(Frame frame, StatusBar statusBar) {
    super(frame, false);
    setTitle("Load SEGY File");
    this.frame = frame;
    this.statusBar = statusBar;
    index = 1 ;
    init();
    // The list must be filled before updateInput shows entry 1; with an empty list updateInput
    // only sets the index label.
    loadInputData() ;
    updateInput() ;
    WindowListener l = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    };
    addWindowListener(l);
  }
  private void init() {
    Container contentPane = getContentPane();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    contentPane.setLayout(layout);
    ActionListener l = null;
    int row = 0 ;

    // The first row places four components in the same grid cell and separates them only by left
    // insets (10, 55, 100 and 180 pixels).
    JButton prevBtn = new JButton("<") ;
    prevBtn.setToolTipText("Previous File");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(prevBtn, c);
    contentPane.add(prevBtn);
    l =  new ActionListener(){
      public void actionPerformed(ActionEvent e){
        prevAsciiFile() ;
      }
    };
    prevBtn.addActionListener(l);

    JButton nextBtn = new JButton(">") ;
    nextBtn.setToolTipText("Next File");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 55, 0, 10);
    layout.setConstraints(nextBtn, c);
    contentPane.add(nextBtn);
    l =  new ActionListener(){
      public void actionPerformed(ActionEvent e){
        nextAsciiFile() ;
      }
    };
    nextBtn.addActionListener(l);

    JButton deleteBtn = new JButton("X") ;
    deleteBtn.setToolTipText("Remove File");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 100, 0, 10);
    layout.setConstraints(deleteBtn, c);
    contentPane.add(deleteBtn);
    l =  new ActionListener(){
      public void actionPerformed(ActionEvent e){
        deleteAsciiFile() ;
      }
    };
    deleteBtn.addActionListener(l);

    indexLabel = new JLabel(""+index) ;
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 180, 0, 10);
    layout.setConstraints(indexLabel, c);
    contentPane.add(indexLabel);

    int dd = 0;
    // The Browse button is shifted 50 pixels further right unless osName equals "window", ignoring
    // case.
    if (FileNameManager.osName.compareToIgnoreCase("window") != 0 ) dd=50;
    JLabel label = new JLabel("Input SEGY File :");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(label, c);
    contentPane.add(label);

    asciiFileFile = new JTextField(16) ;
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 10, 0, 10);
    layout.setConstraints(asciiFileFile, c);
    contentPane.add(asciiFileFile);


    asciiFileBtn = new JButton("Browse") ;
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 150+dd, 0, 10);
    layout.setConstraints(asciiFileBtn, c);
    contentPane.add(asciiFileBtn);
    l =  new ActionListener(){
      public void actionPerformed(ActionEvent e){
        getAsciiFile() ;
      }
    };
    asciiFileBtn.addActionListener(l);

    // TextInputPanel puts the label and field in one cell and pushes the field 130 pixels right,
    // so the three inputs line up.
    TextInputPanel textPanel = new TextInputPanel("X Coordinate: ",8, 130);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(textPanel, c);
    contentPane.add(textPanel);
    xTextField = textPanel.getTextField();

    textPanel = new TextInputPanel("Z Start Depth: ",8, 130);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(textPanel, c);
    contentPane.add(textPanel);
    zTextField = textPanel.getTextField();

    textPanel = new TextInputPanel("Trace Spacing: ",8, 130);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(textPanel, c);
    contentPane.add(textPanel);
    dxTextField = textPanel.getTextField();

    JButton okButton = new JButton("Apply");
    c.gridx = 0;
    c.gridy = row;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    // Apply and Close share a grid cell; the -80 and 80 horizontal insets place them side by side.
    c.insets = new Insets(20, -80, 10, 0);
    layout.setConstraints(okButton, c);
    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    };
    okButton.addActionListener(l);
    contentPane.add(okButton);

    JButton closeButton = new JButton("Close");
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 80, 10, 0);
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
   * On entry 1 nothing happens. If the current fields don't parse, the edits are dropped and the
   * previous entry is shown; otherwise the edits are saved before moving back.
   */
  private void prevAsciiFile() {
    if (index == 1) return ;
    String msg = getParameters();
    if (msg != null) {
      index -- ;
      updateInput() ;
      return ;
    }
    updateData();
    index -- ;
    updateInput() ;

  }
  /**
   * Moving forward requires valid fields; they are saved first, so going past the last entry
   * appends it to the list.
   */
  private void nextAsciiFile() {
    String msg = getParameters();
    if (msg != null) return ;
    updateData();
    index ++ ;
    updateInput() ;
  }
  /**
   * Removing keeps the index unchanged, so the following entry moves into this slot; removing the
   * last entry leaves index at size()+1, the blank new-entry position. Beyond the list only the
   * fields are cleared.
   */
  private void deleteAsciiFile() {
    int n = list.size();
    if (index <= n) {
      list.remove(index-1) ;
      asciiFileFile.setText("") ;
      xTextField.setText("") ;
      zTextField.setText("") ;
      dxTextField.setText("") ;
      updateInput() ;
    }
    else {
      asciiFileFile.setText("") ;
      xTextField.setText("") ;
      zTextField.setText("") ;
      dxTextField.setText("") ;
    }

  }

  /**
   * Must run right after a successful getParameters, since it copies the shared fields. index ==
   * size()+1 appends; a smaller index overwrites the existing entry.
   */
  private void updateData() {
    int n = list.size();
    if (index > n) { //append data
      TraceData data = new TraceData() ;
      data.filename = filename;
      data.x = x ;
      data.z = z ;
      data.dx = dx;
      list.add(data) ;
    }
    else {
      TraceData data = (TraceData)list.get(index-1);
      data.filename = filename;
      data.x = x ;
      data.z = z ;
      data.dx = dx;
    }
  }
  private void updateInput() {
    indexLabel.setText(""+index) ;
    int n = list.size();
    if (n == 0) return ;
    // Example: with 3 entries and index 4, filename and X are blanked while Z and spacing keep the
    // last parsed values.
    if (index > n) {
      asciiFileFile.setText("") ;
      xTextField.setText("") ;
      zTextField.setText(""+z) ;
      dxTextField.setText(""+dx) ;

    }
    else {
      TraceData data = (TraceData) list.get(index-1) ;
      asciiFileFile.setText(data.filename) ;
      xTextField.setText(""+data.x) ;
      zTextField.setText(""+data.z) ;
      dxTextField.setText(""+data.dx) ;
    }
  }
  /**
   * Validation errors keep the dialog open; once validation passes, the dialog is closed after
   * loading even if a SEG-Y file fails to load.
   */
  private void ok() {
    String msg = getParameters();
    if (msg != null) {
      JOptionPane.showMessageDialog(this, msg, "Error",
                                  JOptionPane.ERROR_MESSAGE);
      return ;
    }
    updateData();
    saveInputData() ;
    loadSegyData() ;
    setVisible(false);
    dispose();
  }

  /**
   * Stops at the first file that fails and skips the listener call, so the listener receives
   * either every file or nothing.
   */
  private void loadSegyData() {
    int nsegy = list.size() ;
    float[][][] traces = new float[nsegy][][] ;
    float [] x = new float[nsegy] ;
    float [] z = new float[nsegy] ;
    float [] dx = new float[nsegy] ;
    float [] dz = new float[nsegy] ;
    for (int i=0 ; i<nsegy ; i++) {
      TraceData data = (TraceData) list.get(i);
      x[i] = data.x ;
      z[i] = data.z ;
      dx[i] = data.dx ;
      // The helper fills traces[i] and dz[i] in place; files may differ in trace and sample
      // counts, so the traces array can be ragged.
      String msg = loadSegyData(data.filename, i, traces, dz);
      if (msg != null) {
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
        return ;
      }
    }
    if (listener != null) {
      listener.updateSegyTrace(x, z, dx, dz, traces);
    }
  }

  /**
   * Uses the SEG-Y layout: a 3600-byte file header, then traces that each have a 240-byte header
   * followed by nSamples 4-byte big-endian floats. The sample count and interval are taken from
   * the first trace header only.
   */
  private String loadSegyData(String segyFileName, int index, float[][][] traces, float[] dz) {
    RandomAccessFile segyFile = null;
    try {
      segyFile = new RandomAccessFile(segyFileName, "r");
      long length = segyFile.length();
      // Bytes 114 and 116 of the first trace header hold the sample count and the sample interval;
      // dividing by 1000 turns 4000 microseconds into 4.0.
      segyFile.seek(3600 + 114);
      int nSamples = segyFile.readUnsignedShort();
      dz[index] = segyFile.readShort()/1000.f ;
      // Example: nSamples 1000 gives 4240 bytes per trace; a 46000-byte file yields
      // (46000-3600)/4240 = 10 traces, and any trailing partial trace is dropped.
      int nTraces = (int)((length - 3600) / (240 + nSamples * 4L));

      traces[index] = new float[nTraces][nSamples];
      for (int i = 0; i < nTraces; i++) {
        if (statusBar != null) {
          statusBar.setProgressValue((1 + i) / (float) nTraces);
        }
        // Skips the file header and this trace's header; trace 2 with 1000 samples starts at 3600
        // + 240 + 4240*2 = 12320.
        long p = 3600 + 240 + (240 + nSamples * 4L) * i;
        segyFile.seek(p);
        for (int j = 0; j < nSamples; j++) {
          traces[index][i][j] = segyFile.readFloat();
        }
      }
    } catch (Exception e) {
      Debug.printStackTrace(e);
      return "Error: To load SEGY file. \n" + e.toString();
    } finally {
      if (segyFile != null) {
        try { segyFile.close(); } catch (Exception ignored) { }
      }
    }
    // Reached only when no exception occurred; the progress bar is reset after the file is closed.
    if (statusBar != null) statusBar.setProgressValue(0);
    return null ;
  }

  private void close() {
    setVisible(false);
    dispose();
  }
  /**
   * Only fills the file name field; the value is checked and stored on the next navigation or
   * Apply.
   */
  private void getAsciiFile() {
    TomoFileDialog fileDialog = new TomoFileDialog(frame,
                                                   "Load SEGY File",
                                                   FileDialog.LOAD, "*.sgy");
    String fileName = fileDialog.getFileName();
    if (fileName == null || fileName.length() < 1)
      return;// No file selected.
    asciiFileFile.setText(fileName) ;
  }

  /**
   * msg is reassigned before each parse, so the message returned names the field that failed. Null
   * means success, and filename, x, z and dx then hold the parsed values. A spacing of zero or
   * less is rejected.
   */
  private String getParameters() {
    String msg = null ;
    try {
      msg = "Error: file name is invalid" ;
      filename = asciiFileFile.getText();
      if (filename == null || filename.trim().length() == 0) return msg ;

      msg = "Error: X Coordinate is invalid" ;
      x = Float.parseFloat(xTextField.getText()) ;
      msg = "Error: Z Start Depth is invalid" ;
      z = Float.parseFloat(zTextField.getText()) ;
      msg = "Error: Trace Spacing is invalid" ;
      dx = Float.parseFloat(dxTextField.getText()) ;
      if (dx <= 0.f) return msg ;
    }
    catch(Exception e) {
      return msg ;
    }
    return null ;
  }

  /**
   * Expects the layout written by saveInputData: a count line, then per entry a file name line and
   * a line of three whitespace-separated numbers. Any read or parse failure stops reading and
   * keeps the entries already added.
   */
  private void loadInputData() {
    list = new ArrayList() ;
    String fileName = FileNameManager.getFileName("_velmod_ImportSegyTrace.dat");
    if (fileName == null)
      return;
    File file = new File(fileName);
    if (!file.exists() || !file.canRead() || file.isDirectory())
      return;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(file));
      String line = reader.readLine().trim();
      int n = Integer.parseInt(line) ;
      for (int i=0 ; i<n ; i++) {
        TraceData data = new TraceData() ;
        line = reader.readLine() ;
        data.filename = line.trim() ;
        line = reader.readLine() ;
        StringTokenizer tokenizer = new StringTokenizer(line) ;
        data.x = Float.parseFloat(tokenizer.nextToken());
        data.z = Float.parseFloat(tokenizer.nextToken());
        data.dx = Float.parseFloat(tokenizer.nextToken());
        list.add(data) ;
      }
    } catch (Exception e) {
    } finally {
      if (reader != null) {
        try { reader.close(); } catch (Exception ignored) { }
      }
    }
  }

  /**
   * Overwrites the settings file with the whole list in the layout loadInputData reads.
   * TraceData.dz is not written. Write failures are ignored.
   */
  private void saveInputData() {
    String fileName = FileNameManager.getFileName("_velmod_ImportSegyTrace.dat");
    if (fileName == null)
      return;
    try {
      FileOutputStream stream = new FileOutputStream(fileName);
      PrintWriter writer = new PrintWriter(stream);
      int n = list.size();
      writer.println(n) ;
      for (int i=0 ; i<n ; i++) {
        TraceData data = (TraceData) list.get(i);
        writer.println(data.filename) ;
        writer.println(""+data.x+"  "+data.z+"  "+data.dx);
      }
      writer.flush();
      writer.close();
      stream.close();
    } catch (Exception e) {
    }
  }

 /**
  * Label with a text field to its right in one cell; the two-argument constructor uses a 30-pixel
  * offset.
  */
 class TextInputPanel extends JPanel {
    private JTextField inputText;

    public TextInputPanel(String text, int size) {
      this(text, size, 30);
    }

    public TextInputPanel(String text, int size, int location) {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout(layout);

      JLabel label = new JLabel(text);
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(label, c);
      add(label);

      inputText = new JTextField(size);
      inputText.setMinimumSize(new Dimension(100, 30));

      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, location, 0, 10);
      layout.setConstraints(inputText, c);
      add(inputText);
    }

    public JTextField getTextField() {
      return inputText;
    }
  }

  /**
   * One list entry; dz is not set by this dialog, since sample intervals are returned separately
   * by loadSegyData.
   */
  class TraceData {
    String filename ;
    float x,z,dx,dz ;
  }



}
