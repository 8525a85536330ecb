/*
 * Resamples a copied grid model onto a new regular grid whose x spacing, z step and bottom depth
 * the user enters, and writes the result as a text model file. Pressing OK calls apply, which runs
 * isComplete to parse the output name and the three numbers into filename, zmax0, dx0 and dz0,
 * then starts a RunTask thread. That thread runs runTask, which builds the new grid by taking the
 * grid cell at or just before each new node, then calls save, which writes it and records success
 * in saved. runTask depends on isComplete having filled those shared fields first, and apply
 * starts no new export while one still runs.
 */
package com.torvatec.tomoplus.gridmodel;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.InvalidFieldException;
import com.torvatec.util.Line;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog exporting a grid model as a VDCUBE model file.
 */
public class ExportVDCUBEModelDialog extends Dialog {

   /**
    * Flat model values stored z-row by z-row with x varying fastest, so cell (ix, iz) lives at
    * nx*iz + ix; the constructor keeps its own copy.
    */
   private float[] grid;
   private Line layer;
   private int nx;
   private int nz;
   private float xMin;
   private float xMax;
   private float zMin;
   private float zMax;
   private float dx;
   private float dz;
   private int iunit;

   private StatusBar statusBar;
   private RunTask task;

   private Field dxField;   
   private Field dzField;
   private Field zmaxField;
   private FilePanel outputFileBrowsePanel;

   private String filename;
   private boolean saved;
   /**
    * Values parsed and checked by isComplete and then read by runTask; they hold the last accepted
    * input, not the live text of the fields.
    */
   private float dx0;
   private float dz0;
   private float zmax0;

   public ExportVDCUBEModelDialog(Frame frame, float[] grid, Line layer,
      int nx, int nz, 
      float xMin, float xMax, float zMin, float zMax, 
      float dx, float dz, int iunit) {

      super(frame, false);
      setTitle("Export VDCUBE Model");

      // Copying means later changes by the caller to its array do not alter what gets exported.
      this.grid = grid.clone();
      this.layer = layer;
      this.nx = nx;
      this.nz = nz;
      this.xMin = xMin;
      this.xMax = xMax;
      this.zMin = zMin;
      this.zMax = zMax;
      this.dx = dx;
      this.dz = dz;
      this.iunit = iunit;

      init();

   }

   private void init() {

      Container contentPane = getContentPane(); 
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      contentPane.setLayout(layout);
      int row = 0;

      float min, max;

      /*
       * Current Model
       */
      min = Math.round(xMin*100)/(float)100;
      // Both bounds are rounded to two decimals for display only, e.g. 12.3456 gives
      // round(1234.56) = 1235, then 12.35; the stored xMin and xMax keep full precision.
      max = Math.round(xMax*100)/(float)100;
      JLabel label = new JLabel("Current Model:");
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(5, 10, 0, 10);
      layout.setConstraints(label, c);
      contentPane.add(label);

      label = new JLabel("X Range:    "+min+"  --  "+max);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 10, 0, 10);
      layout.setConstraints(label, c);
      contentPane.add(label);

      min = Math.round(zMin*100)/(float)100;
      max = Math.round(zMax*100)/(float)100;
      label = new JLabel("Z Range:    "+min+"  --  "+max);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 10, 0, 10);
      layout.setConstraints(label, c);
      contentPane.add(label);

      label = new JLabel("Grid Size:    dx = "+dx+"    dz = "+dz);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 10, 0, 10);
      layout.setConstraints(label, c);
      contentPane.add(label);

      /*
       * New Model
       */
      label = new JLabel("New Model:");
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(10, 10, 5, 10);
      layout.setConstraints(label, c);
      contentPane.add(label);

      if (FileNameManager.osName.equalsIgnoreCase("window")) 
         zmaxField = new Field("Max VDCUBE Z Coordinate", null, 0, 0, 140);
      else 
         zmaxField = new Field("Max VDCUBE Z Coordinate", null, 0, 0, 175);
      // max here still holds the rounded zMax from the Z Range label, so the field starts at the
      // current model bottom.
      zmaxField.setText(""+max); 
      zmaxField.setColumns(8);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 10, 5, 10);
      layout.setConstraints(zmaxField, c);
      contentPane.add(zmaxField);

      if (FileNameManager.osName.equalsIgnoreCase("window")) 
         dxField = new Field("Receiver Spacing ", null, 0, 0, 140);
      else 
         dxField = new Field("Receiver Spacing ", null, 0, 0, 175);
      dxField.setColumns(8);
      c.gridx = 0;
      // row is not advanced, so the dz field shares this row; its large left inset in the matching
      // OS branch places it after the dx field, which has no starting text.
      c.gridy = row;
      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 10, 0, 10);
      layout.setConstraints(dxField, c);
      contentPane.add(dxField);

      dzField = new Field(Field.LEFT, "Migration Stepsize ");
      dzField.setText(""+dz);
      dzField.setColumns(8);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      if (FileNameManager.osName.equalsIgnoreCase("window")) 
         c.insets = new Insets(0, 230, 0, 10);
      else
         c.insets = new Insets(0, 285, 0, 10);
      layout.setConstraints(dzField, c);
      contentPane.add(dzField);

      /*
       * Output File
       */
      outputFileBrowsePanel = new FilePanel("Output Migration Model File", 
         "Output Migration Model File", FilePanel.SAVE, true, "*.mdl");
      outputFileBrowsePanel.setColumns(38);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 1;
      c.weighty = 0;
      c.gridwidth = 1;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10, 10, 0, 10);
      layout.setConstraints(outputFileBrowsePanel, c);
      contentPane.add(outputFileBrowsePanel);

      /*
       * Button Panel
       */
      com.torvatec.util.ActionPanel runPanel = new com.torvatec.util.ActionPanel(null, "Close", true);
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
   		c.gridwidth = 1;
   		c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(20, 0, 10, 0);
      layout.setConstraints(runPanel, c);
      contentPane.add(runPanel);

   	ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
            close();
         }
      };
   	runPanel.getCancelButton().addActionListener(l);

      l = new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            ExportVDCUBEModelDialog.this.apply();         
         }
      };
   	runPanel.getOkButton().addActionListener(l);

      /*
       * Status Bar
       */
      statusBar = new StatusBar();
      c.gridx = 0;
      c.gridy = row++;
      c.weightx = 0;
      c.weighty = 0;
   		c.gridwidth = 1;
   		c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(0, 0, 0, 0);
      layout.setConstraints(statusBar, c);
      contentPane.add(statusBar);

   }

   /**
    * Empty or non-numeric text and any value of zero or below all raise InvalidFieldException with
    * the same message.
    */
   public float getdx() throws InvalidFieldException {

      float val = 0f;

      try {
         val = Float.parseFloat(dxField.getText());
         if (val <= 0) 
            throw new InvalidFieldException("dx is not valid.");
      }
      catch (NumberFormatException nfe) {
         throw new InvalidFieldException("dx is not valid.");
      }

      return val;
   }

   public float getdz() throws InvalidFieldException {

      float val = 0f;

      try {
         val = Float.parseFloat(dzField.getText());
         if (val <= 0) 
            throw new InvalidFieldException("dz is not valid.");
      }
      catch (NumberFormatException nfe) {
         throw new InvalidFieldException("dz is not valid.");
      }

      return val;
   }

   /**
    * The bottom must lie strictly below the model top zMin; a value equal to zMin is rejected.
    */
   public float getZmax() throws InvalidFieldException {

      float val = 0f;

      try {
         val = Float.parseFloat(zmaxField.getText());
         if (val <= zMin) 
            throw new InvalidFieldException("zmax is not valid.");
      }
      catch (NumberFormatException nfe) {
         throw new InvalidFieldException("zmax is not valid.");
      }
       
      return val;
   }

   public String getOutputFileName() {

      return outputFileBrowsePanel.getFileName();
   }


   public void close() {
      super.close();
   }

   public void apply() {
      // A press while the export still runs starts no second one on the same output.
      if (task != null && task.isAlive()) return;
      if (!isComplete())
         JOptionPane.showMessageDialog(this, incompleteReason, "Error", 
            JOptionPane.ERROR_MESSAGE);
      else {
         task = new RunTask();
         task.start();
      }
   }

   /**
    * Checks run in the order file name, zmax, dx, dz, so only the first failure becomes
    * incompleteReason; on success the parsed values stay in zmax0, dx0 and dz0 for runTask.
    */
   public boolean isComplete() {

      filename = getOutputFileName();
      if (filename == null) {
         incompleteReason = "Output file is not specified."; 
         return false;
      }

      try {
         zmax0 = getZmax();
         dx0 = getdx();
         dz0 = getdz();
      }
      catch (InvalidFieldException ife) {
         incompleteReason = ife.getMessage();
         return false;
      }

      return true;
   }

   private void runTask() {

      statusBar.setProgressValue(0);
      statusBar.setText("Exporting VDCUBE Model....");

      int ix, iz, index, xIndex, zIndex;
      float x, z, z0; 
      // The new model always starts at the old top, so only its bottom and spacing differ from the
      // current model.
      float zmin0 = zMin;
      // isComplete already rejects a bottom at or above zMin, so this only matters if runTask is
      // reached with values it did not check.
      if (zmax0 <= zmin0) {
         String msg = "Max Model Z is above layer.";
         JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }
 
      // ceil keeps the whole x range covered, e.g. xMin 0, xMax 100, dx0 3 gives ceil(33.33) = 34
      // columns at x = 0 to 99.
      int nx0 = (int) Math.ceil((xMax-xMin)/dx0);     
      int nz0 = (int) Math.ceil((zmax0-zmin0)/dz0);     
      float[][] data = new float[nx0][nz0];
    
      z0 = zmin0;
      for (ix = 0; ix < nx0; ix++) {
         statusBar.setProgressValue((float)(1+ix)/(float)nx0);
         x = xMin + dx0 * ix; 
         // The old spacing dx maps a new x back to the old column by truncation, e.g. x 99 with dx
         // 2 gives column 49; x = xMax would give nx, hence the clamp below.
         xIndex = (int)((x-xMin)/dx);
         if (xIndex >= nx)  xIndex = nx-1;
         for (iz = 0; iz < nz0; iz++) {
            z = z0 + dz0 * iz;
            zIndex = (int)((z-zMin)/dz);
            // When zmax0 lies below zMax, every new row past the old bottom clamps to nz-1 and
            // repeats the last old row.
            if (zIndex >= nz)  zIndex = nz-1;
            index = nx * zIndex + xIndex;
            data[ix][iz] = grid[index];
         }
      }

      // Writes only the rows and columns built here; the header records dx0, dz0 and the origin
      // xMin, zmin0 together with the unchanged iunit.
      save(data,nx0,nz0,xMin,zmin0,dx0,dz0,iunit);

      statusBar.setProgressValue(0);
      statusBar.setText(" ");
      // saved is false both after a write error and after any exception thrown inside save.
      if (!saved) {
         JOptionPane.showMessageDialog(this, "Exporting Model has failed.", "Error",
            JOptionPane.ERROR_MESSAGE);
         return;
      }
      String msg = "Exporting Model has been completed.";
      JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * The nx, nz, dx and dz parameters hide the fields of the same name, so inside this method they
    * describe the new grid, not the old one.
    */
   private void save(float[][] data, int nx, int nz, float x0, float z0,
      float dx, float dz, int iunit) {

      int ix, iz, k;
      // Cleared first so an earlier successful export cannot be reported for this one.
      saved = false;
      try {
         int index;
         FileOutputStream stream = new FileOutputStream(filename);
         PrintWriter writer = new PrintWriter(stream);

         // Header order is nx, nz, dx, dz, x0, z0, iunit separated by two spaces, followed by the
         // values one z-row at a time.
         writer.println(nx + "  " + nz + "  " + dx + "  " +
            dz + "  "	+ x0 + "  " + z0 + "  " + iunit);

         for (iz = 0; iz < nz; iz++) {

            statusBar.setProgressValue((float)(1+iz)/(float)nz);
            k = 0;
            for (ix = 0; ix < nx; ix++) {

               index = nx*iz+ix;

               writer.print ("  " + data[ix][iz]);
               k++;
               // Each z-row is split into lines of six values, e.g. 14 columns give lines of 6, 6
               // and 2.
               if (k == 6) {
                  k = 0;
                  writer.println (" ");
               }
            }

            // Ends a partly filled last line so the next z-row always starts on a new line; a row
            // of exactly six values is not followed by an empty line.
            if (k > 0) writer.println (" ");
         }

         writer.flush();
         // PrintWriter keeps write errors to itself, so checkError after flush is the only way
         // this method learns that output failed.
         boolean failed = writer.checkError();
         writer.close();
         stream.close();
         saved = !failed;
      }
      catch (Exception e) {}

   }

   /**
    * Runs the export off the calling thread so apply returns at once; apply uses isAlive on this
    * thread to refuse a second start.
    */
   class RunTask extends Thread {
      public void run() {
         runTask();
      }
   }

}
