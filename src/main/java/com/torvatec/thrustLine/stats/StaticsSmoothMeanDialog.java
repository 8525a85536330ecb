/*
 * Lets the user remove a running-mean trend from the y values of two point arrays, labelled Shot
 * and Receiver, and hands the result to a listener. The constructor snapshots both arrays. Apply
 * checks the smoothing count and then starts a worker thread. That thread replaces each y with its
 * residual from a centred prefix-sum mean and passes both new arrays, with the output file name,
 * to the listener. A count of zero skips smoothing and sends the copies unchanged.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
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

public class StaticsSmoothMeanDialog extends JDialog {
	private FilePanel inputstsFile;
	private FilePanel outputstsFile;
	private JTextField npField;
	private StatusBar statusBar;
	/**
	 * data1 and data2 hold the constructor's copies and are never written after that, so each
	 * Apply starts from the original values rather than from an earlier result.
	 */
	private Point data1[];
	private Point data2[];
	/**
	 * Only one listener is held; addListener replaces any earlier one, and with none set the
	 * results are computed and dropped.
	 */
	private Listener listener;
	public void addListener(Listener listener) {
		this.listener = listener;
	}
	public StaticsSmoothMeanDialog(Frame parent,Point sourceData1[],Point sourceData2[],String staticsFile) {
		super(parent, false);
		setTitle("Remove Statics Mean");
		// copyData has to run before initPlot, because the point-count label reads data1.length
		// and data2.length; a null source array throws NullPointerException here.
		copyData(sourceData1,sourceData2);
		initPlot(staticsFile);
	}
	//Creates initial frame components and lays out them
	private void initPlot(String staticsFile) {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(layout);
		int row=0;
		int n1,n2;
		n1 = data1.length;
		n2 = data2.length;
		//====================================================
		inputstsFile = new FilePanel("Input Statics File","Input Statics File",0,true,"*.sts");
		inputstsFile.setColumns(26);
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
		label = new JLabel("Number of Points : Shot="+n1+"  Receiver="+n2);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		//====================================================
		label = new JLabel("Smoothing Points :   ");
		c.gridx = 0;
		// The row is not advanced, so the label and npField share one grid row; the field's
		// 120-pixel left inset places it to the right of the label text.
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		//--------------------------
		npField = new JTextField();
		npField.setColumns(6);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 120, 0, 10);
		layout.setConstraints(npField, c);
		contentPane.add(npField);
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
				apply();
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
	/**
	 * Builds a new Point for each element and sets its six fields from the source, so this
	 * dialog's arrays share no Point objects with the caller's.
	 */
	private void copyData(Point sourceData1[],Point sourceData2[]){
		int n1,n2;
		n1 = sourceData1.length;
		n2 = sourceData2.length;
		data1 = new Point[n1];
		data2 = new Point[n2];
		for(int i=0;i<n1;i++){
			Point sp = sourceData1[i];
			Point p = new Point();
			p.x = sp.x;
			p.y = sp.y;
			p.z = sp.z;
			p.id = sp.id;
			p.d1 = sp.d1;
			p.d2 = sp.d2;
			data1[i] = p;
		}
		for(int i=0;i<n2;i++){
			Point sp = sourceData2[i];
			Point p = new Point();
			p.x = sp.x;
			p.y = sp.y;
			p.z = sp.z;
			p.id = sp.id;
			p.d1 = sp.d1;
			p.d2 = sp.d2;
			data2[i] = p;
		}
	}
	private void apply() {
                int np=0;
		String err = null;
		try {
			// err is set in advance, so a parse failure shows this message with the exception
			// text; a negative count also keeps it and is rejected.
			err = "Smoothing Points are not valid";
			np = Integer.parseInt(npField.getText());
			// Zero bypasses smoothing: the unmodified copies go to the listener right away on the
			// event thread, with no worker thread.
			if(np == 0){
				if(listener!=null)listener.statsStsDisplay(data1,data2,outputstsFile.getFileName());
				return;
			}
			if(np>0){
				int n1 = data1.length;
				int n2 = data2.length;
				// Both arrays must pass, so the shorter one sets the limit; with 20 points n/2-1
				// is 9, so counts up to 8 are accepted. This keeps 2h below the array length that
				// smoothData's start loop indexes.
				if(np >= n1/2-1 || np >= n2/2-1)err = "Smoothing Points are too large";
				else err = null;
			}
			// The count becomes a half-width, so odd and even counts can give the same window: 4
			// and 5 both give h=2, a 5-point window.
			np=np/2;
		} catch (Exception e) {
			err += "\n" + e.getMessage();
		}
		if (err != null) {
			JOptionPane.showMessageDialog(this, err, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		RunTask task = new RunTask(np);
		task.start();
	}
	/**
	 * Smoothing runs off the event thread, so the listener is called from this worker thread.
	 */
	private class RunTask extends Thread {
		int h;
		public RunTask(int h) {
			this.h = h;
		}
		public void run() {
			StaticsSmooth(h);
		}
	}
	public interface Listener {
		public void statsStsDisplay(Point data1[],Point data2[],String stsFileName);
	}
	private void close() {
		this.setVisible(false);
		this.dispose();
	}
	/**
	 * Smooths each array on its own with the same half-width, clears the progress bar, then
	 * delivers the results with the current output file name.
	 */
	private void StaticsSmooth(int h){
		int n1,n2;
		n1 = data1.length;
		n2 = data2.length;
		Point new_data1[] = StaticsSmooth(data1,n1,h);
		Point new_data2[] = StaticsSmooth(data2,n2,h);
		statusBar.setProgressValue(0);
		if(listener!=null)listener.statsStsDisplay(new_data1,new_data2,outputstsFile.getFileName());
	}
	private Point[] StaticsSmooth(Point data[],int n,int h){
		Point new_data[] = new Point[n];
		for(int i=0;i<n;i++){
			Point p = new Point();
			p.x = data[i].x;
			p.y = data[i].y;
			p.z = data[i].z;
			p.id = data[i].id;
			p.d1 = data[i].d1;
			p.d2 = data[i].d2;
			new_data[i] = p;
		}
			
		// A fresh src array is needed because smoothData overwrites it with prefix sums.
		float src[] = new float[n];
		float dst[] = new float[n];
		for(int i=0;i<n;i++)src[i]=new_data[i].y;
		smoothData(src,dst,h);
		// Subtracting the mean leaves the residual; y = 1,2,3,4,5 with h=1 gives means 1,2,3,4,5,
		// so a straight-line trend becomes all zeros.
		for(int i=0;i<n;i++) new_data[i].y -= dst[i];
		return new_data;
	}
	// Running mean over a window of 2h+1 points using prefix sums; the window shrinks symmetrically at both ends
	private void smoothData(float src[],float dst[],int h){
		int np = src.length;
		// After this loop src[i] is the sum of the original values 0..i, so the sum over any
		// window takes one subtraction.
		for(int i=1;i<np;i++) src[i] = src[i-1]+src[i];
		// Near the start the window is centred on i with half-width i, covering points 0..2i; with
		// prefix sums 1,3,6,10,15, i=1 gives 6/3=2.
		for(int i=0;i<=h;i++)dst[i] = src[i*2]/(i*2+1);
		int hh = h*2+1;
		// Interior window sum over i-h..i+h; for h=1 and i=2 it is (10-1)/3=3.
		for(int i=h+1;i<np-h;i++)dst[i] = (src[i+h]-src[i-h-1])/hh;
		for(int i=np-h;i<np;i++){
			// The half-width shrinks to the distance from the last point; at i=np-1 hh is 0, so
			// dst is the point itself, e.g. (15-10)/1=5.
			hh = np-1-i;
			dst[i] = (src[np-1]-src[i-hh-1])/(hh*2+1);
		}
	}
}
