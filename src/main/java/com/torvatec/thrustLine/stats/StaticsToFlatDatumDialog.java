/*
 * Moves two statics point arrays, labelled Shot and Receiver, to a flat datum. Choosing an input
 * file, here or through the constructor, loads its points through StaticsDoc and proposes a datum
 * from their lowest z. Apply checks the file names, the datum and a positive replacement velocity,
 * reloading the points if none are held. A worker thread then adds to each y a time shift from the
 * point's d2 to the datum, moves the progress bar, and passes the new arrays to the listener.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.format.Statics2DFileType;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.tomoplus.statics.StaticsDoc;
import com.torvatec.util.ActionPanel;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * As the browse listener of the input panel (id 1), choosing a file calls BrowseButton, which
 * reloads the points and the proposed datum.
 */
public class StaticsToFlatDatumDialog extends JDialog implements FilePanel.BrowseButtonListener  {
	private FilePanel inputstsFile;
	public FilePanel outputstsFile;
	private JTextField finaldatumField;
	private JTextField repvelocityField;
	private StatusBar statusBar;
	/**
	 * data1 and data2 hold the points from the last successful load; they are null after a failed
	 * load, and ok() uses that to trigger a reload.
	 */
	private Point data1[];
	private Point data2[];
	private Listener listener;
	private StaticsDoc doc ;
	public void addListener(Listener listener) {
		this.listener = listener;
	}
	public StaticsToFlatDatumDialog(Frame parent,String staticsFile) {
		super(parent, false);
		setTitle("Statics To Flat Datum");
		doc  = new StaticsDoc();
		initPlot(staticsFile);
		// initPlot has to run first, because BrowseButton writes the proposed datum into
		// finaldatumField.
		if(staticsFile!=null){
			BrowseButton(staticsFile,1);
		}
	}
	//Creates initial frame components and lays out them
	private void initPlot(String staticsFile) {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(layout);
		int row=0;
		//====================================================
		inputstsFile = new FilePanel("Input Statics File","Input Statics File",0,true,"*.sts");
		inputstsFile.setColumns(26);
		inputstsFile.addBrowseButtonListener(this,1);
		if(staticsFile!=null)inputstsFile.setFileName(staticsFile);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
                c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputstsFile,c);
		contentPane.add(inputstsFile);
		//====================================================
		JLabel label;
		label = new JLabel("Final Flat Datum : ");
		c.gridx = 0;
		// The row is not advanced, so each label shares its row with the text field that follows;
		// that field's 180-pixel left inset places it after the label.
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		//--------------------------
		finaldatumField = new JTextField();
		finaldatumField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);
		layout.setConstraints(finaldatumField, c);
		contentPane.add(finaldatumField);
		//====================================================
		label = new JLabel("Replacement Velocity: ");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		//--------------------------
		repvelocityField = new JTextField();
		repvelocityField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);
		layout.setConstraints(repvelocityField, c);
		contentPane.add(repvelocityField);
		//====================================================
		outputstsFile = new FilePanel("Output Statics File","Output Statics File",1,true,"*.sts");
		outputstsFile.setColumns(26);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
                c.weighty = 0.0;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.WEST;
                c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(outputstsFile,c);
		contentPane.add(outputstsFile);
		//====================================================
		ActionPanel action = new ActionPanel("Apply", "Close",true);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
                c.weighty = 0.0;
                c.gridwidth = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                c.anchor = GridBagConstraints.CENTER;
                c.insets = new Insets(20, 0, 10, 0);
		layout.setConstraints(action,c);
		contentPane.add(action);
		ActionListener l;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		action.getCancelButton().addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok(true);
			}
		};
		action.getOkButton().addActionListener(l);
		//------------------- status bar
                statusBar = new StatusBar();
                c.gridx = 0;
                c.gridy = row++;
                c.weightx = 0.0;
                c.weighty = 0.0;
                c.gridwidth = 1;
                c.fill=GridBagConstraints.HORIZONTAL;
                c.anchor = GridBagConstraints.CENTER;
                c.insets = new Insets(0, 0, 0, 0);
                layout.setConstraints(statusBar,c);
                contentPane.add(statusBar);
	}
	// Loads the statics file and proposes the negated, rounded minimum elevation as the final datum
	public void BrowseButton(String fileName,int ID) {
		try {
			Statics2DFileType staticsFileType = new Statics2DFileType(1);
			doc.open(fileName,staticsFileType);
			doc.read();
			data1 = new Point[doc.getData1().length];
			data2 = new Point[doc.getData2().length];
			data1 = doc.getData1();
			data2 = doc.getData2();
			// Starting at positive infinity means any real z replaces it; one minimum is taken
			// across both arrays.
			float zmin = Float.POSITIVE_INFINITY;
			Point p;
			int n = data1.length;
			for(int i=0;i<n;i++){
				p = data1[i];
				if(zmin>p.z) zmin = p.z;
			}
			n = data2.length;
			for(int i=0;i<n;i++){
				p = data2[i];
				if(zmin>p.z) zmin = p.z;
			}
			// Rounds, then negates; a lowest z of -12.6 rounds to -13 and proposes 13, while 250.4
			// proposes -250.
			zmin = -1.0f*Math.round(zmin);
			finaldatumField.setText(""+(int)zmin);
		} catch (Exception e) {
			e.printStackTrace();
			data1 = null;
			data2 = null;
			JOptionPane.showMessageDialog(this, "Input Statics File could not be read\n" + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	private void ok(boolean apply) {
		String inputFileName = null;
		String outputFileName = null;
		float datum = 0;
		float repVelocity = 0;
		String err = null;
		try {
			// Only the names are checked here. The points used are the ones BrowseButton loaded;
			// the file is read here only when no points are loaded yet.
			inputFileName = inputstsFile.getFileName();
			outputFileName = outputstsFile.getFileName();
			if (inputFileName == null || inputFileName.equals(""))
				err = "Input Statics File is not valid";
			else {
				if (outputFileName == null || outputFileName.equals(""))
					err = "Output Statics File is not valid";
			}
			if (err == null && data1 == null) {
				// BrowseButton overwrites the datum field with its proposal, so text the user
				// typed is saved first and restored if it was not empty.
				String datumText = finaldatumField.getText();
				BrowseButton(inputFileName,1);
				if (datumText != null && !datumText.equals("")) finaldatumField.setText(datumText);
				if (data1 == null) err = "Input Statics File is not valid";
			}
			if (err == null) {
				// err is set before each parse, so a failure names the field that could not be
				// read, with the exception text appended.
				err = "Final Flat Datum is not valid";
				datum = Float.parseFloat(finaldatumField.getText());
				err = "Replacement Velocity is not valid";
				repVelocity = Float.parseFloat(repvelocityField.getText());
				err = null;
				// The velocity is the divisor of the time shift, so zero and negative values are
				// rejected.
				if(repVelocity<=0){
					err = "Replacement Velocity is not valid";
				}
			}
		} catch (Exception e) {
			err += "\n" + e.getMessage();
		}
		if (err != null) {
			JOptionPane.showMessageDialog(this, err, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		RunTask task = new RunTask(datum,repVelocity);
		task.start();
	}
	private class RunTask extends Thread {
		float datum;
		float repVelocity;
		public RunTask(float datum,float repVelocity) {
			this.datum = datum;
			this.repVelocity = repVelocity;
		}
		public void run() {
			StaticsToFlatDatum(datum,repVelocity);
		}
	}
	public interface Listener {
		public void statsStsDisplay2(Point newData1[],Point newData2[]);
	}
	private void close() {
		this.setVisible(false);
		this.dispose();
	}
	/**
	 * Runs on the worker thread; the counts are floats so ii/n is a fractional progress value. The
	 * counter starts at 1 for the first array and at n1 for the second; with n1=2 and n2=3 the bar
	 * shows 0.2, 0.4, then 0.4, 0.6, 0.8.
	 */
	private void StaticsToFlatDatum(float datum,float repVelocity){
		float n1,n2;
		n1 = data1.length;
		n2 = data2.length;
		float n=n1+n2;
		Point new_data1[] = StaticsToFlatDatum(datum,repVelocity,data1,n,1);
		Point new_data2[] = StaticsToFlatDatum(datum,repVelocity,data2,n,n1);
		statusBar.setProgressValue(0);
		// The bar is reset before delivery, and the listener is called from the worker thread.
		if(listener!=null)listener.statsStsDisplay2(new_data1,new_data2);
	}
	// Shifts each static by the travel time (ms) from its current datum (d2) to the new flat datum
	private Point[] StaticsToFlatDatum(float datum,float repVelocity,Point data[],float n,float ii){
		int m = data.length;
		Point new_data[] = new Point[m];
		for(int i=0;i<m;i++){
			statusBar.setProgressValue(ii/n);
			ii++;
			float z = data[i].d2;
			// For a datum of 100, d2 of 80 and a velocity of 2000, dt is 1000*20/2000 = 10, added
			// to y; a d2 above the datum gives a negative shift.
			float dt = 1000*(datum-z)/repVelocity;
			Point p = new Point();
			p.x = data[i].x;
			p.y = data[i].y + dt;
			p.z = data[i].z;
			p.id = data[i].id;
			p.d1 = data[i].d1;
			// d2 now records the new datum, so running these results again with the same datum
			// would shift nothing; data1 and data2 stay as loaded, so repeated Applies don't
			// accumulate.
			p.d2 = datum;
			new_data[i] = p;
		}
		return new_data;
	}
}
