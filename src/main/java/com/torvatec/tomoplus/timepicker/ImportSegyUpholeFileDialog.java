/*
 * Modal dialog that reads a SEG-Y file of uphole traces and converts each trace into an UpholeData
 * holding position and sample points. The user supplies, for receiver X, Y, elevation and the two
 * scalers, a byte offset into the 240-byte trace header and a type code. Pressing Ok runs apply,
 * which checks all fields with isComplete and then runs doJobs on a new thread. doJobs reads a few
 * binary-header values, loads every whole trace into one buffer, decodes each trace, and passes
 * the resulting array to the registered Listener. The Field components are the only state shared
 * between validation and import, and both parse the same text.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.RandomAccessFile;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class ImportSegyUpholeFileDialog extends JDialog {
   private FilePanel segyFilePanel;
   /**
    * Each pair holds an offset field (suffix 1), added to the trace's start in the buffer, and a
    * type-code field (suffix 2), decoded by getStringInt.
    */
   private Field rxField1, rxField2;
   private Field ryField1, ryField2;
   private Field rzField1, rzField2;
   private Field csField1, csField2;
   private Field esField1, esField2;
   private StatusBar statusBar;
   private JButton applyButton;
   private Listener listener;

   /**
    * Receives the full array of decoded upholes once per successful import, called from the import
    * thread.
    */
   public interface Listener {
      void addNewUphole(UpholeData[] uholes);
   }

   /**
    * Must be called before apply; with no listener, doJobs throws inside its try block and the
    * user sees an import error instead of results.
    */
   public void AddListener(Listener listener) {
      this.listener = listener;
   }

   /**
    * Only the two scaler rows get numeric defaults, taken from SEGYHeaderMap with one added to
    * each offset; the X, Y and elevation offsets start as a single space, which Integer.parseInt
    * rejects, so the user must enter them.
    */
   public ImportSegyUpholeFileDialog(Frame frame) {
      super (frame, true);
      setTitle("Import Uphole SEGY");
      init();

      SEGYHeaderMap segyMap = new SEGYHeaderMap();
      csField1.setText(String.valueOf(segyMap.coordinateScaler+1));
      csField2.setText(String.valueOf(segyMap.coordinateScaler_byte));
      esField1.setText(String.valueOf(segyMap.elevationScaler+1));
      esField2.setText(String.valueOf(segyMap.elevationScaler_byte));
   }

   /**
    * Builds one GridBagLayout column: file chooser, five label/byte rows, Ok/Cancel panel, then
    * status bar, each placed at the next value of row.
    */
   private void init() {
      Container contentPane = this.getContentPane();
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      contentPane.setLayout(layout);

      final int left_inset = 10;
      final int right_inset = 10;
      final int top_inset = 10;
      final int bottom_inset = 10;

      // The byte field of each row is placed in the same grid cell as its offset field and is
      // shifted right only by a left inset of baseInset + inset4 = 280 pixels.
      final int baseInset = 180;
      final int inset4 = 100;
      final int columns = 4;

      int row = 0;
      segyFilePanel = new FilePanel("Input Uphole SEGY File", "Input Uphole SEGY File",
            FileDialog.LOAD, true, "*.sgy");
      segyFilePanel.setColumns(20);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.insets = new Insets(top_inset, left_inset, 0, right_inset);
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      layout.setConstraints(segyFilePanel, c);
      contentPane.add(segyFilePanel);

      // coordinate x offset
      rxField1 = new Field("Coordinate X Offset :", " ", 0, baseInset);
      rxField1.setColumns(5);
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(top_inset, left_inset, 0, 0);
      layout.setConstraints(rxField1, c);
      contentPane.add(rxField1);

      // row is advanced only after this second field, so both fields of a pair share one gridy;
      // the same pattern repeats for every pair below.
      rxField2 = new Field("  byte", "4");
      rxField2.setColumns(columns);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(top_inset, baseInset + inset4, 0, 0);
      layout.setConstraints(rxField2, c);
      contentPane.add(rxField2);

      // coordinate y offset
      ryField1 = new Field("Coordinate Y Offset :", " ", 0, baseInset);
      ryField1.setColumns(5);
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, left_inset, 0, 0);
      layout.setConstraints(ryField1, c);
      contentPane.add(ryField1);

      ryField2 = new Field("  byte", "4");
      ryField2.setColumns(columns);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, baseInset + inset4, 0, 0);
      layout.setConstraints(ryField2, c);
      contentPane.add(ryField2);

      // elevation
      rzField1 = new Field("Elevation Offset :", " ", 0, baseInset);
      rzField1.setColumns(5);
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, left_inset, 0, 0);
      layout.setConstraints(rzField1, c);
      contentPane.add(rzField1);

      rzField2 = new Field("  byte", "4");
      rzField2.setColumns(columns);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, baseInset + inset4, 0, 0);
      layout.setConstraints(rzField2, c);
      contentPane.add(rzField2);

      // coordinate scaler offset
      csField1 = new Field("Coordinate Scaler Offset :", " ", 0, baseInset);
      csField1.setColumns(5);
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, left_inset, 0, 0);
      layout.setConstraints(csField1, c);
      contentPane.add(csField1);

      csField2 = new Field("  byte", "4");
      csField2.setColumns(columns);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, baseInset + inset4, 0, 0);
      layout.setConstraints(csField2, c);
      contentPane.add(csField2);

      // elevation scaler offset
      esField1 = new Field("Elevation Scaler Offset :", " ", 0, baseInset);
      esField1.setColumns(5);
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, left_inset, 0, 0);
      layout.setConstraints(esField1, c);
      contentPane.add(esField1);

      esField2 = new Field("  byte", "4");
      esField2.setColumns(columns);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, baseInset + inset4, 0, 0);
      layout.setConstraints(esField2, c);
      contentPane.add(esField2);

      // The Ok button of this panel triggers apply and the Cancel button triggers cancel.
      ActionPanel action = new ActionPanel();
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(20, 10, 10, 10);
      layout.setConstraints(action, c);
      contentPane.add(action);

      ActionListener l = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            apply();
         }
      };
      applyButton = action.getOkButton();
      applyButton.addActionListener(l);

      l = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancel();
         }
      };
      action.getCancelButton().addActionListener(l);

      statusBar = new StatusBar();
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(10, 0, 0, 0); // top left bottom right
      layout.setConstraints(statusBar, c);
      contentPane.add(statusBar);
   }

   /**
    * Shows an error dialog and returns false on the first problem; the parsed values are thrown
    * away, and doJobs parses the same text again.
    */
   public boolean isComplete() {
      String msg = null;

      if (getSegyFileName() == null) {
         msg = "The Segy File is incomplete. \n";
         JOptionPane.showMessageDialog(this, msg, "Error",
               JOptionPane.ERROR_MESSAGE);
         return false;
      }

      // msg is reassigned before each pair, so when a parse throws, the catch reports the pair
      // that failed, e.g. "Coordinate Y Offset is invalid." followed by the NumberFormatException
      // text.
      try {
         msg = "Coordinate X Offset is invalid.\n";
         Integer.parseInt(rxField1.getText());
         getStringInt(rxField2.getText());

         msg = "Coordinate Y Offset is invalid.\n";
         Integer.parseInt(ryField1.getText());
         getStringInt(ryField2.getText());

         msg = "Elevation Offset is invalid.\n";
         Integer.parseInt(rzField1.getText());
         getStringInt(rzField2.getText());

         msg = "Coordinate Scaler Offset is invalid.\n";
         Integer.parseInt(csField1.getText());
         getStringInt(csField2.getText());

         msg = "Elevation Scaler Offset is invalid.\n";
         Integer.parseInt(esField1.getText());
         getStringInt(esField2.getText());
      } catch (Exception e) {
         msg = msg + e.getMessage();
         JOptionPane.showMessageDialog(this, msg, "Error",
               JOptionPane.ERROR_MESSAGE);
         return false;
      }

      return true;
   }

   private String getSegyFileName() {
      return segyFilePanel.getFileName();
   }

   /**
    * Turns a type-code string into an int: a trailing "f" adds 1 and a trailing "F" adds 2 to the
    * number before it. So "4" gives 4, "4f" gives 5 and "4F" gives 6, which doJobs reads as int,
    * float and IBM float. Empty text or a bare suffix throws NumberFormatException.
    */
   private int getStringInt(String text) {
      int val = 0;
      if (text.endsWith("f")) {
         String s = text.substring(0, text.length() - 1);
         val = Integer.parseInt(s) + 1;
      }
      else if (text.endsWith("F")) {
         String s = text.substring(0, text.length() - 1);
         val = Integer.parseInt(s) + 2;
      }
      else
         val = Integer.parseInt(text);

      return val;
   }

   /**
    * The button stays disabled while doJobs runs, so a second press cannot start a parallel
    * import. doJobs catches its own I/O and decode errors, so the button is normally re-enabled.
    */
   public void apply() {
      if (isComplete()) {
         applyButton.setEnabled(false);
         new Thread() {
            public void run() {
               doJobs();
               applyButton.setEnabled(true);
            }
         }.start();
      }
   }

   /**
    * Clears segyFilePanel after hiding, so the dialog cannot be applied again once cancelled.
    */
   private void cancel() {
      this.setVisible(false);
      segyFilePanel = null;
      dispose();
   }

   /**
    * Reads the binary header, loads all traces, and decodes each one. Type codes 2, 4, 5 and 6
    * select short, int, float or IBM float at the given offset. Any other code leaves the variable
    * with its value from the previous trace, or 0 for the first.
    */
   private void doJobs() {
      statusBar.setText(" Wait, Importing Uphole ...");

      String segyFileName = getSegyFileName();

      int rx_offset = Integer.parseInt(rxField1.getText());
      int rx_byte = getStringInt(rxField2.getText());
      int ry_offset = Integer.parseInt(ryField1.getText());
      int ry_byte = getStringInt(ryField2.getText());
      int rz_offset = Integer.parseInt(rzField1.getText());
      int rz_byte = getStringInt(rzField2.getText());

      int cs_offset = Integer.parseInt(csField1.getText());
      int cs_byte = getStringInt(csField2.getText());
      int es_offset = Integer.parseInt(esField1.getText());
      int es_byte = getStringInt(esField2.getText());

      // getFloat_ibm is an instance method while the other readers are static, so a ByteUtil is
      // created only when type code 6 or IBM sample format 1 will need it.
      ByteUtil byteUtil = null;
      if (cs_byte == 6 || es_byte == 6 || rx_byte == 6 || ry_byte == 6 || rz_byte == 6)
         byteUtil = new ByteUtil();

      float rx = 0, ry = 0, rz = 0, v = 0;
      float locScaler = 0, eleScaler = 0;
      try {
         RandomAccessFile segyFile = new RandomAccessFile(segyFileName, "r");

         // read data format at 3224 (2)
         // (1=floating point (4 bytes), 2=fixed point (4 bytes),
         // 3=fixed point (2 bytes), 4=fixed point w/gain code (4 bytes))
         segyFile.seek(3224);
         int dataFormat = segyFile.readShort();

         // IBM float samples need the converter as well
         if (dataFormat == 1 && byteUtil == null)
            byteUtil = new ByteUtil();

         // read number of samples at 3714 (2byte)
         segyFile.seek(3714);
         int nSamples = segyFile.readUnsignedShort();

         // Example: 1000 samples in format 1 take 1000 * 4 + 240 = 4240 bytes per trace. Only
         // format 3 uses 2-byte samples; every other format is sized as 4 bytes.
         int traceLength = nSamples; // ns
         if (dataFormat == 3)
            traceLength *= 2; // ns * 2 bytes
         else
            traceLength *= 4; // ns * 4 bytes
         // totall traceLength bytes (sample data + trace header)
         traceLength += 240; // +trace header

         // read interval at 3716 (2byte) microseconds
         // (for field records Z is in time units)
         segyFile.seek(3716);
         // The interval is kept in its raw header units and later added directly to elevation, so
         // depth steps carry whatever unit the file uses.
         float interval = segyFile.readShort();

         // read iunit at 3254 (2byte),
         // (1=Meters, 2=Feet, 3=Seconds, 4=Milliseconds, 5=Microseconds)
         segyFile.seek(3254);
         int iunit = segyFile.readShort();

         // compute total number-of traces
         // segy file length in bytes (fileLength)
         long fileSize = segyFile.length();

         // number of traces
         // 3600 bytes (textual file header + binary file header)
         int nTrace = (int) ((fileSize - 3600) / traceLength);

         // The trace count comes from integer division, so trailing bytes that do not form a whole
         // trace are dropped. For example, 3600 + 10 * 4240 + 100 bytes gives 10 traces, and the
         // buffer is sized for exactly those.
         byte[] byteBuf = new byte[traceLength * nTrace]; // trace

         segyFile.seek(3600); // move to first-trace
         segyFile.read(byteBuf); // read all traces
         segyFile.close();

         UpholeData[] wdata = new UpholeData[nTrace];

         for (int it = 0; it < nTrace; it++) {
            int pf = traceLength * it;

            // The scalers are read again for every trace, because each trace header carries its
            // own values.
            if (cs_byte == 2)
               locScaler = ByteUtil.getShort(byteBuf, pf + cs_offset);
            else if (cs_byte == 4)
               locScaler = ByteUtil.getInt(byteBuf, pf + cs_offset);
            else if (cs_byte == 5)
               locScaler = ByteUtil.getFloat(byteBuf, pf + cs_offset);
            else if (cs_byte == 6)
               locScaler = byteUtil.getFloat_ibm(byteBuf, pf + cs_offset);

            if (es_byte == 2)
               eleScaler = ByteUtil.getShort(byteBuf, pf + es_offset);
            else if (es_byte == 4)
               eleScaler = ByteUtil.getInt(byteBuf, pf + es_offset);
            else if (es_byte == 5)
               eleScaler = ByteUtil.getFloat(byteBuf, pf + es_offset);
            else if (es_byte == 6)
               eleScaler = byteUtil.getFloat_ibm(byteBuf, pf + es_offset);

            // A zero scaler means no scaling, so it is treated as 1 before the sign test below.
            if (eleScaler == 0.0f)
               eleScaler = 1.0f;

            if (locScaler == 0.0f)
               locScaler = 1.0f;

            // A negative scaler divides: -100 becomes 0.01, so a stored 123456 yields 1234.56. A
            // positive scaler such as 10 multiplies directly.
            if (eleScaler < 0)
               eleScaler = -1.0f / eleScaler;

            if (locScaler < 0)
               locScaler = -1.0f / locScaler;

            if (rx_byte == 2)
               rx = ByteUtil.getShort(byteBuf, pf + rx_offset);
            else if (rx_byte == 4)
               rx = ByteUtil.getInt(byteBuf, pf + rx_offset);
            else if (rx_byte == 5)
               rx = ByteUtil.getFloat(byteBuf, pf + rx_offset);
            else if (rx_byte == 6)
               rx = byteUtil.getFloat_ibm(byteBuf, pf + rx_offset);
            // Both X and Y use the coordinate scaler; only elevation, below, uses eleScaler.
            rx = rx*locScaler;

            if (ry_byte == 2)
               ry = ByteUtil.getShort(byteBuf, pf + ry_offset);
            else if (ry_byte == 4)
               ry = ByteUtil.getInt(byteBuf, pf + ry_offset);
            else if (ry_byte == 5)
               ry = ByteUtil.getFloat(byteBuf, pf + ry_offset);
            else if (ry_byte == 6)
               ry = byteUtil.getFloat_ibm(byteBuf, pf + ry_offset);
            ry = ry*locScaler;

            if (rz_byte == 2)
               rz = ByteUtil.getShort(byteBuf, pf + rz_offset);
            else if (rz_byte == 4)
               rz = ByteUtil.getInt(byteBuf, pf + rz_offset);
            else if (rz_byte == 5)
               rz = ByteUtil.getFloat(byteBuf, pf + rz_offset);
            else if (rz_byte == 6)
               rz = byteUtil.getFloat_ibm(byteBuf, pf + rz_offset);
            rz = rz*eleScaler;

            wdata[it] = new UpholeData();
            wdata[it].iunit = iunit;
            wdata[it].id = it+1;
            // Each sample becomes two points, so np is twice nSamples.
            wdata[it].np = nSamples*2;
            wdata[it].points = new Point[nSamples*2];

            // Bounds start at opposite infinities so that the first point sets both min and max.
            // With zero samples they stay infinite.
            wdata[it].x1 = Float.POSITIVE_INFINITY;
            wdata[it].x2 = Float.NEGATIVE_INFINITY;
            wdata[it].y1 = Float.POSITIVE_INFINITY;
            wdata[it].y2 = Float.NEGATIVE_INFINITY;
            wdata[it].z1 = Float.POSITIVE_INFINITY;
            wdata[it].z2 = Float.NEGATIVE_INFINITY;

            // Sample j starts 240 header bytes past the trace start, at a stride of 4 bytes, or 2
            // for format 3. Formats other than 1, 2, 3 and 5 leave v unchanged.
            for (int j=0; j<nSamples; j++) {
               if (dataFormat == 1)
                  v = byteUtil.getFloat_ibm(byteBuf, pf+240+j*4);
               else if (dataFormat == 5)
                  v = ByteUtil.getFloat(byteBuf, pf+240+j*4);
               else if (dataFormat == 2)
                  v = ByteUtil.getInt(byteBuf, pf+240+j*4);
               else if (dataFormat == 3)
                  v = ByteUtil.getShort(byteBuf, pf+240+j*2);
               // Each sample covers the depth interval from z to z + interval with constant value
               // v, forming a step. For example, rz 100 and interval 2 give sample 3 the points at
               // 106 and 108.
               float z = rz + interval*j;
               Point p = new Point(rx, ry, z, v);
               wdata[it].points[2*j] = p;
               wdata[it].points[2*j+1] = new Point(rx, ry, z+interval, v);

               // Bounds are updated only from the first point of each pair, so z2 ends at rz +
               // interval * (nSamples - 1) rather than including the final + interval.
               if (wdata[it].x1 > p.x) wdata[it].x1 = p.x;
               if (wdata[it].x2 < p.x) wdata[it].x2 = p.x;
               if (wdata[it].y1 > p.y) wdata[it].y1 = p.y;
               if (wdata[it].y2 < p.y) wdata[it].y2 = p.y;
               if (wdata[it].z1 > p.z) wdata[it].z1 = p.z;
               if (wdata[it].z2 < p.z) wdata[it].z2 = p.z;
            }
         }
         // Runs on the import thread; an exception thrown by the listener is caught below and
         // reported as an import failure.
         listener.addNewUphole(wdata);
      } catch (Exception e) {
         // On any failure, nothing is passed to the listener: the user gets the exception message
         // and the status bar is reset.
         Debug.printStackTrace(e);
         String msg = "Error: Importing Uphole. \n" + e.getMessage();
         JOptionPane.showMessageDialog(this, msg, "Error",
               JOptionPane.ERROR_MESSAGE);
         statusBar.setText("");
         statusBar.setProgressValue(0f);
         return;
      }

      // Reached only after a successful import and listener call.
      statusBar.setText("");
      statusBar.setProgressValue(0);
      JOptionPane.showMessageDialog(this,
            "Importing Uphole has been completed.", "Info",
            JOptionPane.INFORMATION_MESSAGE);
   }
}
