/*
 * Collects redatuming parameters in a non-modal dialog and reads an RMS velocity model from a text
 * file. DixDoc turns that model into an interval-velocity depth grid, which is shifted from the
 * input datum to the final datum, converted back to RMS velocity against two-way time, and written
 * in the same text layout. Choosing an input file through the browse button pre-fills the velocity
 * limits and the output name. Apply runs the conversion on a worker thread, and DixDoc and each
 * conversion step report progress to the shared status bar.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.LicenseMgr;
import com.torvatec.velmod.DixDoc;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Serves as the browse listener for the input file panel and as the DixDoc progress listener,
 * whose callbacks go to the status bar.
 */
public class CDatumingRMSDialog extends JDialog implements FilePanel.BrowseButtonListener, DixDoc.Listener
{
  private FilePanel inputIntvelPanel;
  private FilePanel outputRmsPanel;
  private Field minvelocityField;
  private Field maxvelocityField;
  private Field dzField;
  private Field maxDepthField;
  private Field revelocityField;
  private Field datumField;
  private Field datumTopField;
  private JButton runButton;
  private StatusBar statusBar;

  public CDatumingRMSDialog(Frame frame)
  {
    super(frame, false);

    setTitle("RMSVEL Client Redatuming");

    init();

    inputIntvelPanel.addBrowseButtonListener(this, 1);
  }

  /**
   * Stacks the controls in a single GridBag column, one component per row, using a running row
   * counter and one reused constraints object.
   */
  private void init()
  {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    getContentPane().setLayout(layout);

    int row = 0;
    int pos = 200;

    // Input RMS Velocity Panel
    inputIntvelPanel = new FilePanel("Input RMS Velocity File", "Input RMS Velocity File", 0, true, "*.mdl");
    inputIntvelPanel.setColumns(28);
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(inputIntvelPanel, c);
    getContentPane().add(inputIntvelPanel);

    // Minimum  Velocity Input Field
    minvelocityField = new Field("Minimum Interval Velocity ", null, 0, pos, pos);
    minvelocityField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(minvelocityField, c);
    getContentPane().add(minvelocityField);

    // Maximum Velocity Input Field
    maxvelocityField = new Field("Maximum Interval Velocity ", null, 0, pos, pos);
    maxvelocityField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(maxvelocityField, c);
    getContentPane().add(maxvelocityField);

    // Maximum Depth Input Field
    maxDepthField = new Field("Maximum Depth ", null, 0, pos, pos);
    maxDepthField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(maxDepthField, c);
    getContentPane().add(maxDepthField);
    // With dz defaulting to 5 below, this default gives ceil(10000 / 5) = 2000 depth cells in
    // runApply.
    maxDepthField.setText("10000");

    // dZ
    dzField = new Field("Grid Size (dz)", null, 0, pos, pos);
    dzField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(dzField, c);
    getContentPane().add(dzField);
    dzField.setText("5");

    // Datum Top
    datumTopField = new Field("Datum of Input RMS Velocity ", null, 0, pos, pos);
    datumTopField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(datumTopField, c);
    getContentPane().add(datumTopField);
    // An empty value makes runApply stop with the invalid-parameters message when it parses this
    // field, which happens after the DixDoc step has already run.
    datumTopField.setText("");

    // Replacement Velocity
    revelocityField = new Field("Replacement Velocity ", null, 0, pos, pos);
    revelocityField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(revelocityField, c);
    getContentPane().add(revelocityField);
    // An empty replacement velocity fails the first parse block in runApply; BrowseButton fills in
    // a value only for unit codes other than 0 and 1.
    revelocityField.setText("");

    // Datum Field
    datumField = new Field("Final Datum ", null, 0, pos, pos);
    datumField.setColumns(6);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(10, 10, 0, 10);
    layout.setConstraints(datumField, c);
    getContentPane().add(datumField);

    // Output RMS Velocity Panel
    outputRmsPanel = new FilePanel("Output RMS Velocity File", "Output RMS Velocity File", 1, true, "*.mdl");
    outputRmsPanel.setColumns(28);
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 1.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(10, 10, 0, 10);
    c.anchor = GridBagConstraints.WEST;
    layout.setConstraints(outputRmsPanel, c);
    getContentPane().add(outputRmsPanel);

    // APPLY BUTTON
    runButton = new JButton("Apply");
    c.gridx = 0;
    c.gridy = ++row;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    // Apply takes gridy ++row while Close below takes row++, so both share one grid row, and the
    // -50 and 100 left insets push them apart horizontally.
    c.insets = new Insets(20, -50, 10, 10);
    layout.setConstraints(runButton, c);
    getContentPane().add(runButton);

    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    };
    runButton.addActionListener(l);

    // CLOSE BUTTON
    JButton closeButton = new JButton("Close");
    c.gridx = 0;
    // Same row as Apply; the post-increment moves the status bar onto the next row.
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(20, 100, 10, 10);
    layout.setConstraints(closeButton, c);
    getContentPane().add(closeButton);

    l = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    };
    closeButton.addActionListener(l);

    // Status Bar
    statusBar = new StatusBar();
    c.gridx = 0;
    c.gridy = row++;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0, 0, 0, 0);
    layout.setConstraints(statusBar, c);
    getContentPane().add(statusBar);
  }

  /**
   * Drops the component references unless a conversion is running, and disposes the dialog, so it
   * is not reused afterwards.
   */
  private void close()
  {
    setVisible(false);

    if(runButton.isEnabled())
    {
      inputIntvelPanel = null;
      outputRmsPanel = null;
      runButton = null;
      statusBar = null;
    }

    this.dispose();
  }


  /**
   * When LicenseMgr reports key 1, the license is validated first. The Apply button stays disabled
   * while the worker thread runs runApply, and is then re-enabled with the status bar cleared,
   * even when runApply returned early on an error.
   */
  private void apply()
  {
    if(LicenseMgr.getKey() == 1) LicenseMgr.validateLicense();

    runButton.setEnabled(false);
    // Captured in finals so the thread still holds these components after close() has set the
    // fields to null.
    final JButton button = runButton;
    final StatusBar bar = statusBar;

    new Thread()
    {
      public void run()
      {
        runApply();
        button.setEnabled(true);
        bar.setProgressValue(0);
        bar.setText("");
      }
    }.start();
  }

  /**
   * Reads the parameters and the input model, derives interval velocity, redatums, converts to RMS
   * and saves; each failure shows a message box and returns without writing output.
   */
  private void runApply()
  {
    String intFileName = inputIntvelPanel.getFileName();
    String outFileName = outputRmsPanel.getFileName();
    float dt = 0.0f;
    float maxt = 0.0f;
    float datum = 0.0f;
    float reVelocity = 0.0f;

    BufferedReader reader = null;
    String line;
    StringTokenizer tokenizer;
    int m, nt, nx, nz;
    float  dx, t0, x0;
    int iunit;
    float [][] velocity0 = null;
    float vmin, vmax;
    float dz;

    try
    {
      dz = Float.parseFloat(dzField.getText());
      vmin = Float.parseFloat(minvelocityField.getText());
      vmax = Float.parseFloat(maxvelocityField.getText());
      maxt = Float.parseFloat(maxDepthField.getText());
      datum = Float.parseFloat(datumField.getText());
      reVelocity = Float.parseFloat(revelocityField.getText());
      // Depth cell count rounded up, e.g. a maximum depth of 10000 with dz 5 gives 2000.
      nz = (int)Math.ceil(maxt/dz);

      reader = new BufferedReader(new FileReader(intFileName));
      line = reader.readLine();
      tokenizer = new StringTokenizer(line);
      // The header holds nx, nt and dx, then dt only when it has seven tokens, then x0, t0 and the
      // unit code; with six tokens, dt reuses dx.
      m = tokenizer.countTokens();

      nx = Integer.parseInt(tokenizer.nextToken());
      nt = Integer.parseInt(tokenizer.nextToken());
      dx = Float.parseFloat(tokenizer.nextToken());

      if(m == 7) {
          dt = Float.parseFloat(tokenizer.nextToken());
      } else {
          dt = dx;
      }
      x0 = Float.parseFloat(tokenizer.nextToken());
      t0 = Float.parseFloat(tokenizer.nextToken());
      iunit = Integer.parseInt(tokenizer.nextToken());
      // Unit code 0 is treated as 1, which later selects the 341 air velocity.
      if(iunit==0) iunit=1;

      velocity0 = new float[nx][nt];

      // Reads nt sample rows, and each row may span several lines, with ix carried across lines
      // until nx values are stored; e.g. nx = 14 written six per line takes three lines.
      for(int iz = 0; iz < nt; iz ++)
      {
        statusBar.setProgressValue((1.0f + iz)/nt);
        for(int ix = 0; ix < nx; )
        {
          line = reader.readLine();
          tokenizer = new StringTokenizer(line.trim());
          m = tokenizer.countTokens();
          for(int i = 0; i < m; i ++, ix ++)
          {
            velocity0[ix][iz] = Float.parseFloat(tokenizer.nextToken());
          }
        }
      }
    }
    catch(IOException e)
    {
      JOptionPane.showMessageDialog(this, "The input model file is invalid");
      return;
    }
    catch(NumberFormatException e)
    {
      JOptionPane.showMessageDialog(this, "There are invalid parameters");
      return;
    }
    catch(RuntimeException e)
    {
      JOptionPane.showMessageDialog(this, "The input model file is invalid");
      return;
    }
    finally
    {
      if(reader != null)
      {
        try {reader.close();} catch(IOException e) {}
      }
    }

    float elev = 0.0f; // Elevation of the Data in 2D
    // Get Interval Velocity

    DixDoc dix = new DixDoc(velocity0, nx, nt, dt, t0, this);
    float[][] intVelocity = dix.getINT(dz, nz, elev, reVelocity, vmin, vmax);


    // Clamps every cell into [vmin, vmax], e.g. with limits 1000 and 7000 a value of 7400 becomes
    // 7000.
    for(int i = 0; i < nx; i ++)
    {
      for(int j = 0; j < nz; j ++)
      {
        if(intVelocity[i][j] < vmin)
        {
          intVelocity[i][j] = vmin;
        }
        else if(intVelocity[i][j] > vmax)
        {
          intVelocity[i][j] = vmax;
        }
      }
    }


    // CHECKING REDATUMING
    float top;
    try
    {
      top = Float.parseFloat(datumTopField.getText());
    }
    catch(NumberFormatException e)
    {
      JOptionPane.showMessageDialog(this, "There are invalid parameters");
      return;
    }
    // Number of cells to shift, truncated toward zero; e.g. a final datum of 100, an input datum
    // of 0 and dz 5 add 20 cells of replacement velocity on top, while a negative count drops that
    // many top cells instead.
    int regridZ = (int)((datum - top)/dz);

    if(regridZ != 0)
    {
      // The grid grows or shrinks by the shift, so the later conversion works on the redatumed
      // depth range.
      nz += regridZ;

      velocity0 = new float[nx][nz];
      for(int i = 0; i < nx; i ++) {
      	if(regridZ > 0) {
      		for(int j = 0; j < regridZ; j ++) {
      			velocity0[i][j] = reVelocity;
      		}
      		for(int j = regridZ; j < nz; j ++) {
      			velocity0[i][j] = intVelocity[i][j - regridZ];
      		}
      	}
      	else {
      		// With regridZ negative, j - regridZ reads further down the old grid, so output cell 0
      		// takes old cell -regridZ.
      		for(int j = 0; j < nz; j ++) {
      			velocity0[i][j] = intVelocity[i][j - regridZ];
      		}
      	}
      }
      intVelocity = velocity0;
    }


    // Check for value(s) of velocity
    float airVelocity = 341.0f;
    // Total model time from the header, passed on as mt; convertToRMS derives the output sample
    // count from it.
    float mt =  t0 + dt*nt;

    // Unit codes 1, 2 and 3 give air velocities of 341, 1117 and 0.341, and any other code keeps
    // 341; the RMS conversion skips cells not faster than this value when it finds each trace's
    // start.
    if(iunit == 1) { //m,s(d)
    	airVelocity = 341.0f;
    }
    else if(iunit == 2) { //f,s(d)
    	airVelocity = 1117.0f;
    }
    else if(iunit == 3) {
    	airVelocity = 0.341f; //km,s(d)
    }


    float[][] rmsVelocity = convertToRMS(dt, mt, airVelocity, nx, nz, dz, intVelocity);

    if(rmsVelocity == null)
      return;

    // Save RMS Velocity file
    boolean ok = saveModel(outFileName, dt, nt, nx, dx, x0, t0, iunit, rmsVelocity);
    statusBar.setProgressValue(0);
    statusBar.setText("");


    if(ok)
    {
      String msg = "Conversion has been completed.";
      JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Writes a seven-token header that always includes dt, then, for each time sample, the nx values
   * rounded to two decimals, six per line; returns false after showing an error box if anything
   * throws.
   */
  private boolean saveModel(String filename, float dt, int nt, int nx, float dx, float x0, float t0, int iunit, float[][] rmsVelocity)
  {
    statusBar.setText(" Wait, Saving RMS Velocity ...");

    FileOutputStream stream = null;
    try
    {
      stream = new FileOutputStream(filename);
      PrintWriter writer = new PrintWriter(stream);

      // Write Model File
      writer.println(nx + "  " + nt + "  " + dx + "  " + dt + "  " + x0 + "  " + t0 + "  "+ iunit);

      float v;
      for(int it=0; it < nt; it++)
      {
        statusBar.setProgressValue((1.0f + it)/nt);
        int k = 0;
        for(int ix = 0; ix < nx; ix ++)
        {
          // Rounds to hundredths, e.g. 2449.4897 times 100 rounds to 244949, giving 2449.49.
          v = Math.round(rmsVelocity[ix][it]*100)/100f;
          writer.print("  " + v);
          k++;
          if(k == 6)
          {
            k = 0;
            writer.println(" ");
          }
        }
        // Ends a row whose last line holds fewer than six values, so the next row starts on a new
        // line.
        if(k > 0) writer.println(" ");
      }


      writer.flush();
      writer.close();

      statusBar.setProgressValue(0);
      statusBar.setText("");

    }
    catch(Exception e)
    {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Error: To save velocity model\n" +  e.getMessage(), "Error",  JOptionPane.ERROR_MESSAGE);

      statusBar.setProgressValue(0);
      statusBar.setText("");

      return false;
    }
    finally
    {
      if(stream != null)
      {
        try {stream.close();} catch(IOException e) {}
      }
    }

    return true;
  }


  private float [][] convertToRMS(float velocity, float dt, float mt, float airVelocity, int nx, int nz, float dz, float[][] intVelocity)
  {
    statusBar.setText(" Wait, Converting Velocity ...");

    float [][] tmpRMS = new float[nx][nz + 1];
    float [][] tmpTimes = new float[nx][nz + 1];
    float minTime = Float.POSITIVE_INFINITY;

    int m = nx + nx;
    for(int ix = 0; ix < nx; ix ++)
    {
      statusBar.setProgressValue((1.0f + ix)/m);

      float time = 0.0f;
      float rms = 0.0f;
      tmpTimes[ix][0] = 0.0f;
      for(int iz = 0; iz < nz; iz ++)
      {
        float v = intVelocity[ix][iz];
        if(v <= airVelocity) v = velocity;
        float ddt = 2.0f*dz/v;

        rms += v*v*ddt;
        time += ddt;


        // RMS is sqrt(sum v*v*ddt / sum ddt) down to the bottom of cell iz. tmpRMS[ix][iz + 1]
        // and tmpTimes[ix][iz + 1] hold it and the time at that depth.
        tmpRMS[ix][iz + 1] = (float)Math.sqrt(rms/time);
        tmpTimes[ix][iz + 1] = time;
      }

      // Time zero takes the first cell's value.
      tmpRMS[ix][0] = tmpRMS[ix][1];

      if(minTime > time)
      {
        minTime = time;
      }
    }

    // Make RMS Velocity over all traces (cost much)
    int nt = (int)(mt/dt);
    if(mt == 0)
    {
      nt = (int)(minTime/dt);
    }

    float [][] rmsVelocity = new float[nx][nt];
    for(int index = 0, ix = 0; ix < nx; ix ++)
    {
      statusBar.setProgressValue((1.0f + ix + nx)/m);

      for(int it = 0; it < nt; it++)
      {
        float t = dt*it;
        if(t >= tmpTimes[ix][nz]) rmsVelocity[ix][it] = tmpRMS[ix][nz];
        else
        {
          for(int iz = 1; iz <= nz; iz ++)
          {
            if(tmpTimes[ix][iz - 1] <= t && t <= tmpTimes[ix][iz])
            {
              index = iz;
              break;
            }
          }

          rmsVelocity[ix][it] = tmpRMS[ix][index - 1] +  (t - tmpTimes[ix][index - 1])*
                                (tmpRMS[ix][index] - tmpRMS[ix][index - 1])/(tmpTimes[ix][index] - tmpTimes[ix][index - 1])  ;
        }
      }
    }

    statusBar.setProgressValue(0);
    statusBar.setText("");

    tmpRMS = null;
    tmpTimes = null;

    return rmsVelocity;
  }


  /**
   * Converts each trace of the depth grid to RMS velocity on a regular time axis in three passes
   * over the traces, with each pass advancing the progress bar by one third.
   */
  private float [][] convertToRMS(float dt, float mt, float airVelocity, int nx, int nz, float dz, float[][] intVelocity)
  {
    statusBar.setText(" Wait, Converting Velocity ...");

    int[] start = new int[nx];
    float [][] tmpRMS = new float[nx][nz + 1];
    float [][] tmpTimes = new float[nx][nz + 1];
    float minTime = Float.POSITIVE_INFINITY;

    // Estimate Start Point
    int m = nx + nx + nx;
    // start[ix] becomes the first cell faster than airVelocity; a trace with no such cell keeps 0
    // and starts at the top.
    for(int ix = 0; ix < nx; ix ++)
    {
      statusBar.setProgressValue((1.0f + ix)/m);

      for(int iz = 0; iz < nz; iz ++)
      {
        float v = intVelocity[ix][iz];
        if(v > airVelocity)
        {
          start[ix] = iz;
          break;
        }
      }
    }


    // Modificate
    for(int ix = 0; ix < nx; ix ++)
    {
      statusBar.setProgressValue((1.0f + ix + nx)/m);

      float time = 0.0f;
      float rms = 0.0f;
      int ii = start[ix];
      tmpTimes[ix][ii] = 0.0f;


      // Each cell adds a two-way time of 2*dz/v, and RMS is sqrt(sum v*v*ddt / sum ddt); e.g. dz 5
      // with velocities 2000 then 3000 gives times 0.005 and 0.00833 and an RMS of
      // sqrt(50000/0.00833), about 2449.5, at the bottom of the second cell.
      for(int iz = ii; iz < nz; iz ++)
      {
        float v = intVelocity[ix][iz];
        float ddt = 2.0f*dz/v;

        rms += v*v*ddt;
        time += ddt;


        tmpRMS[ix][iz + 1] = (float)Math.sqrt(rms/time);
        tmpTimes[ix][iz + 1] = time;
      }

      // The start index, where time is zero, takes the first cell's RMS, so interpolation just
      // after time zero has a value at both ends.
      tmpRMS[ix][ii] = tmpRMS[ix][ii + 1];

      // minTime keeps the shortest total time of any trace and is used only when mt is zero.
      if(minTime > time)
      {
        minTime = time;
      }
    }


    // Make RMS Velocity over all traces (cost much)
    int nt = (int)(mt/dt);
    if(mt == 0)
    {
      nt = (int)(minTime/dt);
    }

    float [][] rmsVelocity = new float[nx][nt];

    for(int index = 0, ix = 0; ix < nx; ix ++)
    {
      statusBar.setProgressValue((1.0f + ix + nx + nx)/m);

      for(int it = 0; it < nt; it++)
      {
        float t = dt*it;
        // Samples past the trace's deepest time take the bottom RMS value.
        if(t >= tmpTimes[ix][nz]) rmsVelocity[ix][it] = tmpRMS[ix][nz];
        else
        {
          int ii = start[ix];
          // Finds the first time interval from the start cell that contains t, then interpolates
          // linearly between its two ends; e.g. t halfway between 0.005 and 0.00833 gives the mean
          // of their RMS values.
          for(int iz = ii + 1; iz <= nz; iz ++)
          {
            if(tmpTimes[ix][iz - 1] <= t && t <= tmpTimes[ix][iz])
            {
              index = iz;
              break;
            }
          }

          rmsVelocity[ix][it] = tmpRMS[ix][index - 1] +  (t - tmpTimes[ix][index - 1])*
                                (tmpRMS[ix][index] - tmpRMS[ix][index - 1])/(tmpTimes[ix][index] - tmpTimes[ix][index - 1])  ;
        }
      }
    }


    statusBar.setProgressValue(0);
    statusBar.setText("");

    tmpRMS = null;
    tmpTimes = null;

    return rmsVelocity;
  }

  // interface BrowseButtonListener
  public void BrowseButton(String fileName, int buttonID)
  {
    if(!(new File(fileName).exists()))
    {
      return;
    }

    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new FileReader(fileName));
      String line = reader.readLine().trim();
      StringTokenizer tokenizer = new StringTokenizer(line);
      int m = tokenizer.countTokens();
      int iunit = 0;

      // Keeps the last header token as the unit code, parsed as a float and truncated.
      for(int i = 0; i < m; i ++)
      {
        iunit = (int)Float.parseFloat(tokenizer.nextToken());
      }

      reader.close();
      reader = null;


      // Defaults are filled only while the minimum velocity field is empty. Unit 1 or 0 gets 1000
      // and 7000 with no replacement velocity; any other code gets the larger set.
      if(minvelocityField.getText().trim().length() == 0)
      {
        if(iunit == 1 || iunit == 0)
        {
          minvelocityField.setText("1000");
          maxvelocityField.setText("7000");
          revelocityField.setText("");
        }
        else
        {
          minvelocityField.setText(Float.toString(6560.0f));
          maxvelocityField.setText(Float.toString(19680.0f));
          revelocityField.setText(Float.toString(4920.0f));

        }
      }

      // Proposes an output name, e.g. line1.mdl becomes line1_datum.mdl; every ".mdl" in the path
      // is replaced.
      outputRmsPanel.setFileName(fileName.replace(".mdl", "_datum.mdl"));
    }
    catch(Exception e)
    {
    }
    finally
    {
      if(reader != null)
      {
        try {reader.close();} catch(IOException e) {}
      }
    }
  }


  /**
   * DixDoc.Listener callbacks, which pass progress, and optionally a message, straight to the
   * status bar.
   */
  public void statusUpdate(float progress)
  {
    statusBar.setProgressValue(progress);
  }

  public void statusUpdate(float progress, String msg)
  {
    statusBar.setProgressValue(progress);
    statusBar.setText(msg);
  }

}
