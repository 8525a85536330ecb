/*
 * Shows the current grid extent of the velocity model held by doc and lets the user enter a new
 * x/z range, new spacings and an output file. Apply checks the input, then starts a worker thread
 * that resamples doc.phantomVelocity onto the new grid by bilinear interpolation and writes the
 * result as a text model file. apply fills the fields xMin..dz and fileName, buildModel recomputes
 * nx and nz from them, and saveModel reads all of these for the file header, so these calls must
 * run in that order. When type is 1 the vertical axis is labelled as time and dz is divided by
 * 1000 when written. The static resize does the same interpolation on a model read from a file and
 * returns the array instead of saving it.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ResizeModelDialog extends JDialog {

	private VelmodDoc doc;
	private int type;

	private FilePanel outFilePanel;
	private Field xminField, xmaxField, zminField, zmaxField;
	private Field dxField, dzField;

	private String fileName;
	private float xMin, xMax, zMin, zMax, dx, dz;
	private int nx, nz;
	private Thread appThread;


	public ResizeModelDialog(Frame frame, VelmodDoc doc, int type) {
		super(frame, false);
		this.setTitle("Resize Velocity Model");
		this.doc = doc;
		this.type = type;

		nx = doc.nx;
		nz = doc.nz;
		nx = doc.nx;
		nz = doc.nz;
		xMin = doc.xMin;
		zMin = doc.zMin;
		dx = doc.dx;
		dz = doc.dz;
		// The extent is one spacing past the last sample: with xMin 0, dx 10 and nx 100, xMax is
		// 1000 while the last sample sits at 990.
		xMax = xMin + dx*nx;
		zMax = zMin + dz*nz;

		init();

        // The fields can only be filled after init, because init is what creates them.
        xminField.setText(""+xMin);
        xmaxField.setText(""+xMax);
        zminField.setText(""+zMin);
        zmaxField.setText(""+zMax);
        dxField.setText(""+dx);
        dzField.setText(""+dz);
	}

	private void init() {
        Container contentPane = this.getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        JLabel message;
        int row = 0;

        String zRange = null;
        String sampleSize = null;
        String sampleCount = null;
        String zmins = null;
        String zmaxs = null;
        String dzs = null;

        String sizeTitle = "Current Model Size : ";
        String xRange = "    Xmin = "+xMin+" ,   Xmax = "+xMax;
        if (type == 1) {
        	zRange = "    Tmin = "+zMin+" ,   Tmax = "+zMax;
        	sampleSize = "    Grid Size    dx = "+dx+ "    dt = "+dz;
            sampleCount = "    nx = "+nx+" ,   nt = "+nz;
            zmins = "Tmin";
            zmaxs = "Tmax";
            dzs = "Dt";
        } else {
        	zRange = "    Zmin = "+zMin+" ,   Zmax = "+zMax;
        	sampleSize = "    Grid Size    dx = "+dx+ "    dz = "+dz;
            sampleCount = "    nx = "+nx+" ,   nz = "+nz;
            zmins = "Zmin";
            zmaxs = "Zmax";
            dzs = "Dz";
        }
        message = new JLabel(sizeTitle);
        // Each row of the grid is one component in column 0; row++ moves the next component down
        // one row.
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(message, c);
		contentPane.add(message);

        message = new JLabel(xRange);
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(message, c);
		contentPane.add(message);

        message = new JLabel(zRange);
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(message, c);
		contentPane.add(message);

        message = new JLabel(sampleSize);
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(message, c);
		contentPane.add(message);

        message = new JLabel(sampleCount);
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(message, c);
		contentPane.add(message);


        JLabel label = new JLabel ("Output Velocity Model Size :");
        c.gridx = 0;  c.gridy = row++;
   		c.weightx = 0.0;   c.weighty = 0.0;
   		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(10, 10, 0, 10);
    	layout.setConstraints(label, c);
    	contentPane.add(label);

        xminField = new Field ("Xmin", null, 0, 0, 30);
        xminField.setColumns(6);
        // Pairs of fields share a row: the first uses row without incrementing it, and its partner
        // uses row++ with a 140-pixel left inset so it sits to the right in the same cell.
        c.gridx = 0;  c.gridy = row;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints (xminField, c);
		contentPane.add(xminField);

        xmaxField = new Field ("Xmax", null, 0, 0, 30);
        xmaxField.setColumns(6);
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 140, 0, 10);
 		layout.setConstraints (xmaxField, c);
		contentPane.add(xmaxField);

        zminField = new Field (zmins, null, 0, 0, 30);
        zminField.setColumns(6);
        c.gridx = 0;  c.gridy = row;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints (zminField, c);
		contentPane.add(zminField);

        zmaxField = new Field (zmaxs, null, 0, 0, 30);
        zmaxField.setColumns(6);
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 140, 0, 10);
		layout.setConstraints (zmaxField, c);
		contentPane.add(zmaxField);

        dxField = new Field ("Dx", null, 0, 0, 30);
        dxField.setColumns(6);
        c.gridx = 0;  c.gridy = row;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints (dxField, c);
		contentPane.add(dxField);

        dzField = new Field (dzs, null, 0, 0, 30);
        dzField.setColumns(6);
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 140, 0, 10);
		layout.setConstraints (dzField, c);
		contentPane.add(dzField);

       outFilePanel = new FilePanel("Output Velocity Model File :",
    		   		"Output Velocity Model File", FileDialog.SAVE, true, "*.mdl");
   		outFilePanel.setColumns(28);

    	c.gridx = 0;  c.gridy = row++;
   		c.weightx = 0.0;   c.weighty = 0.0;
   		c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(10, 10, 0, 10);
    	layout.setConstraints(outFilePanel, c);
    	contentPane.add(outFilePanel);


        JPanel runner = new JPanel();
        c.gridx = 0;  c.gridy = row++;
		c.weightx = 0.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 10,0);
		layout.setConstraints(runner, c);
		contentPane.add(runner);

		JButton runBtn = new JButton("Apply");
		JButton closeBtn = new JButton("Close");
		runner.add(runBtn);
		runner.add(closeBtn);

		ActionListener listener;

		listener =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		runBtn.addActionListener(listener);

		listener =  new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeBtn.addActionListener(listener);
	}

	public void close() {
		this.setVisible(false);
		this.dispose();
	}


	private void apply () {
		String err = null;

		// Only one build-and-save run may be active, because the worker thread reads the shared
		// fields that a second Apply would overwrite.
		if (appThread != null && appThread.isAlive()) {
			JOptionPane.showMessageDialog(this, "The model is still being built or saved.",
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		fileName = outFilePanel.getFileName();
		if (fileName == null) {
			err = "Output Model File is not valid.\n";
		} else try {
			// err is set before each parse, so if a parse throws, the catch already names the
			// failing field; for example, Xmax text "abc" reports "Xmax is not valid." followed by
			// the exception message.
			err = "Xmin is not valid.\n";
			xMin = Float.parseFloat(xminField.getText());
			err = "Xmax is not valid.\n";
			xMax = Float.parseFloat(xmaxField.getText());
			err = "Zmin is not valid.\n";
			zMin = Float.parseFloat(zminField.getText());
			err = "Zmax is not valid.\n";
			zMax = Float.parseFloat(zmaxField.getText());
			err = "Dx is not valid.\n";
			dx = Float.parseFloat(dxField.getText());
			err = "Dz is not valid.\n";
			dz = Float.parseFloat(dzField.getText());
			err = null;
		} catch (Exception e) {
			err += e.getMessage();
		}

		// The range checks run only when every value parsed, and they stop at the first failure; a
		// null file name skips them because err is already set.
		if (err == null) {
			if (xMin >= xMax) {
				err = "Xmin and Xmax are not valid.";
			} else if (zMin >= zMax) {
				err = "Zmin and Zmax are not valid.";
			} else if (dx <= 0f) {
				err = "Dx is not valid.";
			} else if (dz <= 0f) {
				err = "Dz is not valid.";
			}
		}

		if (err  != null) {
			JOptionPane.showMessageDialog(this, err,
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		// The build and save run off the event thread, so the dialog stays responsive while they
		// work.
		appThread = new Thread() {
			public void run() {
				runBuildModel();
			}
		};
		appThread.start();
	}

	/**
	 * Runs on the worker thread. The completion message appears only when saveModel returns true,
	 * since saveModel shows its own error dialog on failure.
	 */
	private void runBuildModel () {
		doc.listener.statusUpdate(0f, " Wait, Building Model ...");
		float[][] data = buildModel();

		doc.listener.statusUpdate(0f, " Wait, Saving Data ...");
		boolean ok = saveModel(data);
		doc.listener.statusUpdate(0f, "");

		if (ok) {
			String msg = "Save velocity model has been completed.";
			JOptionPane.showMessageDialog ( this, msg, "Info",
	                JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private float[][] buildModel() {
		// Rounding up covers the whole range: xMin 0, xMax 1000 and dx 30 give 33.3, so 34 columns
		// at 0, 30 … 990. This overwrites the fields nx and nz, which saveModel then writes to the
		// header.
		nx = (int)Math.ceil((xMax - xMin)/dx);
		nz = (int)Math.ceil((zMax - zMin)/dz);
		float[][] data = new float[nx][nz];
		float[][] velocity = doc.phantomVelocity;

		int nx0 = doc.nx;
		int nz0 = doc.nz;
		float xMin0 = doc.xMin;
		float zMin0 = doc.zMin;
		float dx0 = doc.dx;
		float dz0 = doc.dz;

		// Each output row maps to the same source row and fraction in every column, so these are
		// computed once here rather than inside the column loop.
		int [] zIndex = new int[nz];
		float [] zfIndex = new float[nz];

		for (int iz=0; iz<nz; iz++) {
			float z = zMin + iz*dz;
			// zf is the fractional source row index. For example, zMin0 0, dz0 10 and z 25 give zf
			// 2.5, which splits into row 2 and fraction 0.5.
			float zf = (z - zMin0)/dz0;
			int zi = (int) Math.floor(zf);
			// Points above the source grid take the first row's value (fraction 0), and points at
			// or past the last source row take the last row's value (fraction 1 on the last cell),
			// so the edge values extend outward. The source needs at least two samples along each
			// axis, because zi+1 and xi+1 are read.
			if (zi < 0) {
				zi = 0;
				zf = 0f;
			} else if (zi >= nz0 - 1) {
				zi = nz0 - 2;
				zf = 1f;
			} else {
				zf -= zi;
			}

			zIndex[iz] = zi;
			zfIndex[iz] = zf;
		}

		for (int ix=0; ix<nx; ix++) {
			// Reports progress per column, so it reaches 1 at the last column.
			doc.statusUpdate((1f + ix)/nx);
			float x = xMin + ix*dx;
			float xf = (x - xMin0)/dx0;
			int xi = (int) Math.floor(xf);
			if (xi < 0) {
				xi = 0;
				xf = 0f;
			} else if (xi >= nx0 - 1) {
				xi = nx0 - 2;
				xf = 1f;
			} else {
				xf -= xi;
			}

			for (int iz=0; iz<nz; iz++) {
				int zi = zIndex[iz];
				float zf = zfIndex[iz];

				float z1 = velocity[xi][zi];
				float z2 = velocity[xi+1][zi];
				float z3 = velocity[xi+1][zi+1];
				float z4 = velocity[xi][zi+1];
				// Bilinear weights of the four cell corners, which always sum to 1. For example,
				// xf 0.25 and zf 0.5 give weights 0.375, 0.125, 0.125 and 0.375 for z1 to z4.
				data[ix][iz] = (1f-xf)*(1f-zf)*z1 + xf*(1f-zf)*z2
						+ xf*zf*z3 + (1f-xf)*zf*z4;
			}
		}

		return data;
	}

	private boolean saveModel(float[][] data) {
		// For time models the spacing is written divided by 1000, so a dt of 4 is written as
		// 0.004; the dialog itself keeps the undivided value.
		float dz0 = dz;
		if (type == 1) {
			dz0 = dz/1000f;
		}

	 	try {
    		FileOutputStream fos = new FileOutputStream(fileName);
    	    PrintWriter pw = new PrintWriter(fos);
 			// Header line order: nx, nz, dx, vertical spacing, xMin, zMin and the unit code taken
 			// from doc.
 			pw.println(""+nx+"  "+nz+"  "+dx+"  "+dz0+"  "
 								+xMin+"  "+zMin + "  " + doc.iunit);
 			// Values are written one depth row at a time, across all columns, with six values per
 			// text line. Each row ends with its own line break, so nx 14 gives lines of 6, 6 and 2
 			// values.
 			for (int iz=0; iz<nz; iz++) {
  				doc.listener.statusUpdate((1f + iz)/nz);
     			int k = 0;
     			for (int ix=0; ix<nx; ix++) {
     				pw.print("  "+data[ix][iz]);
     				k++;
 					if (k == 6) {
 						k=0;
 						pw.println(" ");
 					}
     			}
     			if (k > 0) pw.println(" ");
			}
 			pw.flush();
			pw.close();
			// PrintWriter does not throw on write failures, so checkError is the only way a failed
			// write reaches the catch block.
			if (pw.checkError()) throw new IOException("Write error");
			fos.close();

      } catch( Exception e ) {
 		Debug.printStackTrace(e);
		String msg = "Error: To Save Velocity Model\n"+e.getMessage();
		JOptionPane.showMessageDialog ( this, msg, "Error",
                JOptionPane.ERROR_MESSAGE);
		return false;
	}

    doc.listener.statusUpdate(0f, "");
	return true;
	}

	/**
	 * Does the same clamped bilinear resampling as buildModel, but on the initVelocity of a model
	 * read from filename, and returns the [nx][nz] array without writing a file. The listener gets
	 * a status message, per-column progress, and a cleared status at the end.
	 */
	static public float[][] resize (String filename, float xMin, float xMax, float dx,
			float zMin, float zMax, float dz, StatusBar listener) {

		listener.statusUpdate(0f, " Wait, Resizing...");
		int nx = (int)Math.ceil((xMax - xMin)/dx);
		int nz = (int)Math.ceil((zMax - zMin)/dz);
		float[][] data = new float[nx][nz];

		// 1 = time model, 2 = depth model
		int type = (filename.indexOf("_velmod_time") > 0 ? 1 : 2);
		ModelReader doc = new ModelReader(filename, type, listener);

		float[][] velocity = doc.initVelocity;

		int nx0 = doc.nx;
		int nz0 = doc.nz;
		float xMin0 = doc.xMin;
		float zMin0 = doc.zMin;
		float dx0 = doc.dx;
		float dz0 = doc.dz;

		int [] zIndex = new int[nz];
		float [] zfIndex = new float[nz];

		for (int iz=0; iz<nz; iz++) {
			float z = zMin + iz*dz;
			float zf = (z - zMin0)/dz0;
			int zi = (int) Math.floor(zf);
			if (zi < 0) {
				zi = 0;
				zf = 0f;
			} else if (zi >= nz0 - 1) {
				zi = nz0 - 2;
				zf = 1f;
			} else {
				zf -= zi;
			}

			zIndex[iz] = zi;
			zfIndex[iz] = zf;
		}

		for (int ix=0; ix<nx; ix++) {
			listener.statusUpdate((1f + ix)/nx);
			float x = xMin + ix*dx;
			float xf = (x - xMin0)/dx0;
			int xi = (int) Math.floor(xf);
			if (xi < 0) {
				xi = 0;
				xf = 0f;
			} else if (xi >= nx0 - 1) {
				xi = nx0 - 2;
				xf = 1f;
			} else {
				xf -= xi;
			}

			for (int iz=0; iz<nz; iz++) {
				int zi = zIndex[iz];
				float zf = zfIndex[iz];

				float z1 = velocity[xi][zi];
				float z2 = velocity[xi+1][zi];
				float z3 = velocity[xi+1][zi+1];
				float z4 = velocity[xi][zi+1];
				data[ix][iz] = (1f-xf)*(1f-zf)*z1 + xf*(1f-zf)*z2
						+ xf*zf*z3 + (1f-xf)*zf*z4;
			}
		}

	    listener.statusUpdate(0f, "");
		return data;
	}

}
