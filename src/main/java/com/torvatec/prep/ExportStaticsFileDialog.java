/*
 * Builds a statics time file from picked trace times through a small non-modal dialog. Apply
 * checks the output path and the smoothing width, then starts a background thread that reads the
 * app document's traces. The thread groups positive trace times into continuous lines, smooths
 * each line with a moving average, and stores on each trace half the difference between its
 * smoothed and picked time. It hands the lines to the pick view for drawing. It then writes the
 * shot and the receivers, sorted by ID with duplicates removed, as fixed-column text. Apply stays
 * disabled until the thread has finished.
 */
package com.torvatec.prep;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.Point;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportStaticsFileDialog extends JDialog {
	private prepApp app  = null;

	private JTextField outputiFileField = null;
	private JButton asciiButton = null;
	private JTextField nTextField = null;
	private StatusBar statusBar = null;
	private JButton okButton = null;
	private JButton closeButton = null;

	/**
	 * The false passed to super makes the dialog non-modal, so the parent frame stays usable. init
	 * must run before setAction, because setAction attaches listeners to buttons that init
	 * creates.
	 */
	public ExportStaticsFileDialog(Frame frame, prepApp app) {
		super(frame, false);
		this.setTitle("Create Statics Time File");
		this.setResizable(false);
		this.app = app;
		init();
		setAction();
	}

	private void init() {
		Container contentPane = this.getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;

    // The 120 becomes the left inset that TextInputPanel uses to push the text field past its
    // label.
    TextInputPanel textPanel = new TextInputPanel(" Smoothing Points : ", 8, 120);
    nTextField = textPanel.getTextField();
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(textPanel, c);
		contentPane.add(textPanel);

	  JLabel label = new JLabel("Output Statics Time File:");
		row++;
		c.gridy = row;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		outputiFileField = new JTextField(28);
		asciiButton = new JButton("Browse");

		JPanel filePanel = new JPanel();
		filePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		filePanel.add(outputiFileField);
		filePanel.add(asciiButton);
		row++;
		c.gridy = row;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(filePanel, c);
		contentPane.add(filePanel);

		okButton = new JButton("Apply");
		c.gridx = 0;
		row++;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Apply and Close share one grid cell; the opposite 75-pixel left insets move them apart
		// so they sit side by side around the centre.
		c.insets = new Insets(20, -75, 0, 0);		
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);

		closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 75, 0, 0);
		layout.setConstraints(closeButton, c);
		contentPane.add(closeButton);

		statusBar = new StatusBar();
		c.gridx = 0;
		row++;
		c.gridy = row;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(5, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);
	}

	private void setAction() {
		ActionListener l = null;

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getFileName();
			}
		};
		asciiButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		};
		okButton.addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);
	}

	private void ok() {
		String fileName = null;
		int n = 0;
		String err = null;
		try {
			err = "Error: Output Statics Time File is invalid  \n";
			fileName = outputiFileField.getText();
			// A blank or whitespace-only path is rejected before the number is parsed, so the path
			// error is reported first.
			if (fileName == null || fileName.trim().length() == 0) {
				throw new Exception();
			}
			
			err = "Error: Smoothing Points is invalid \n";
			// Text that is not a number makes Integer.parseInt throw, and the catch below then
			// shows the smoothing error.
			n = getIntValue(nTextField);
			if(n <= 0) {
				throw new Exception();
			}
			// The entry is a full window width, and halving it gives the reach on each side used
			// by smoothLine. An entry of 5 becomes 2, so five points are averaged; 4 also becomes
			// 2; 1 becomes 0, which leaves the times unsmoothed.
			n /= 2;

		}
		catch (Exception e) {
			e.printStackTrace();
			err += e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Runs off the event thread so the dialog stays responsive while the file is built.
		// Apply stays disabled until the run finishes, so only one run at a time starts from this
		// dialog.
		okButton.setEnabled(false);
		RunTask task = new RunTask(fileName,n);
		task.start();
	}

	private void close() {
		this.setVisible(false);
		this.dispose();
	}

	private void getFileName() {
		TomoFileDialog fileDialog =	new TomoFileDialog(this, "Save Statics Time File",FileDialog.SAVE, "*.sts");
		String fileName = fileDialog.getFileName();
		// A null result leaves the field unchanged, so cancelling the chooser keeps the current
		// path.
		if (fileName != null) {
			outputiFileField.setText(fileName);
		}
	}

	private int getIntValue(JTextField field) throws Exception {
		String s = field.getText();
		return Integer.parseInt(s);
	}

  private class TextInputPanel extends JPanel {
    private JTextField inputText = null;

    public TextInputPanel(String text, int size) {
      this(text, size, 30);
    }

    /**
     * The label and the field are placed in the same grid cell; the location value is the field's
     * left inset, which moves the field to the right of the label.
     */
    public TextInputPanel(String text, int size, int location) {
    	GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      this.setLayout(layout);
      
    	JLabel label = new JLabel(text);
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 1.0;
    	c.weighty = 1.0;
    	c.fill = GridBagConstraints.NONE;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets = new Insets(0, 0, 0, 0);
    	layout.setConstraints(label, c);
    	this.add(label);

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
    	this.add(inputText);
    }

    JTextField getTextField() {
      return inputText;
    }
  }

	/**
	 * Carries the checked path and half-width to the background run. After buildLayer returns, it
	 * re-enables Apply and clears the status bar.
	 */
	private class RunTask extends Thread {
		String fileName = null;
		int n = 0;

		public RunTask(String fileName, int n) {
			this.fileName = fileName;
			this.n = n;
		}

		public void run() {
      buildLayer(fileName, n);
      okButton.setEnabled(true);
      statusBar.setText("");
      statusBar.setProgressValue(0);
		}
	}

	/**
	 * Reports the outcome in a message dialog: an error when no line was found, the exception
	 * message when building or writing fails, or a completion notice.
	 */
	private void buildLayer(String fileName, int n) {
		statusBar.setText("Creating Statics Time File....");
		try {
			ArrayList list = createStaticsTime(n);
			if(list == null || list.size() == 0) {
				String err = "No picked lines";
				JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
				return;				
			}
			saveStaticsFile(list, fileName);
			statusBar.setText("");
			statusBar.setProgressValue(0);
      String msg = "Create Statics Time File has been completed.";
      JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);		
		}
		catch(Exception e) {
			e.printStackTrace();
			String  err = e.getMessage();
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);			
		}
	}	
	
	private ArrayList createStaticsTime(int n) {
		// Runs before the traces are read, so the grouping below sees the trace times as they
		// stand after this call.
		app.view.savePickingPoint();
		Trace [] traces = app.doc.traces;
		int traceCount = traces.length;
		ArrayList list = new ArrayList(), points = new ArrayList();
		// Groups consecutive traces with a positive time into lines. A zero or negative time, or a
		// jump of more than 0.1 from the previous trace in the group, closes the current line.
		// Example: times 1.0, 1.05, 1.3, 0, 2.0 give the lines [1.0, 1.05], [1.3] and [2.0].
		for(int i=0;i<traceCount;i++) {
			if(traces[i].time > 0.0F) {
				// Stores the 1-based position of each picked trace.
				traces[i].float1 = i+1;
				if(points.size() > 0) {
					Trace t = (Trace)points.get(points.size()-1);
					if(Math.abs(t.time-traces[i].time) > 0.1F) {
						list.add(points);
						points = new ArrayList();						
					}
					points.add(traces[i]);
				}
				else {
					points.add(traces[i]);
				}
			}
			else {
				if(points.size() > 0) {
					list.add(points);
					points = new ArrayList();					
				}
			}
		}
		// Adds the last open line, which no later non-positive time closed.
		if(points.size() > 0) {
			list.add(points);
		}
		int nLine = list.size();
		for(int i=0;i<nLine;i++) {
			points = (ArrayList)list.get(i);
			int np = points.size();
			for(int j=0;j<np;j++) {
				Trace t = (Trace)points.get(j);
				// time1 starts as a copy of the picked time, so smoothing can overwrite it while
				// time keeps the original value.
				t.time1 = t.time;
			}
			
			smoothLine(points, n);
			
			for(int j=0;j<np;j++) {
				Trace t = (Trace)points.get(j);
				// time2 is half of smoothed minus picked: a pick of 2.0 smoothed to 2.4 gives 0.2.
				t.time2 = (t.time1-t.time)/2.0F;
			}
		}
		
		app.view.plot._pickView.drawSmoothLine(list);
		
		return list;
	}

	/**
	 * Replaces each time1 with the mean of time1 over indices ip-step to ip+step, clipped to the
	 * ends of the list, so edge points average fewer values. Results are collected in newY first,
	 * so every mean uses unsmoothed inputs. Example with step 1 and values 1, 2, 3, 10: the
	 * results are 1.5, 2, 5 and 6.5.
	 */
	private void smoothLine(ArrayList points, int step) {
		int size = points.size();
		float newY[] = new float[size];
		for (int ip = 0; ip < size; ip++) {
			int ip1 = ip - step;
			int ip2 = ip + step;

			if (ip1 < 0) {
				ip1 = 0;
			}
			if (ip2 >= size) {
				ip2 = size - 1;
			}
			float sum = 0;
			int n = 0;
			for (int i = ip1; i <= ip2; i++) {
				Trace t = (Trace)points.get(i);
				sum += t.time1;
				n++;
			}
			newY[ip] = sum / n;
		}

		for (int i = 0; i < size; i++) {
			Trace t = (Trace)points.get(i);
			t.time1 = newY[i];
		}
	}

	/**
	 * Writes a header with the shot and receiver counts, then one row per point. Each row holds
	 * the ID at column 0, x rounded to 2 decimals at 13, the point's y value at 26, and the static
	 * time rounded to 5 decimals at 39. Two zero columns follow at 52 and 65.
	 */
	private void saveStaticsFile(ArrayList list, String fileName) throws Exception {
		ArrayList<Point> shotV = new ArrayList();
		ArrayList<Point> receiverV = new ArrayList();
		int sm = 0;
		float stime = 0.0F;
		int nLine = list.size();
		for(int i=0;i<nLine;i++) {
			ArrayList points = (ArrayList)list.get(i);
			int np = points.size();
			for(int j=0;j<np;j++) {
				Trace t = (Trace)points.get(j);
				Point rp = new Point(t.recX, t.recZ, t.time2, t.recID);
				addPoint(receiverV, rp);
				// sm counts every trace, including repeated receiver IDs that addPoint drops, so
				// the shot time is the mean over all traces and not over distinct receivers.
				sm++;
				stime += t.time2;
			}
		}
		stime /= sm;
		Shot shot = app.doc.getShot();	
		// The single shot row takes the document's shot position and uses the 1-based common
		// offset index as its ID.
		Point sp = new Point(shot.x, shot.z, stime, app.doc.commonOffsetIndex+1);
		addPoint(shotV, sp);
		
		StringBuffer buffer = new StringBuffer();
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
		
		int ns = shotV.size();
		int nr = receiverV.size();
		float x = 0, z = 0, t = 0;
		
		writer.println(ns+"  "+nr);
				
		for(int is=0;is<ns;is++){
			Point p = shotV.get(is);
			x = Math.round(p.x*100)/100.0F;
			z = Math.round(p.y*100)/100.0F;
			t = Math.round(p.z*100000)/100000.0F;
			buffer.delete(0, buffer.length());
			addString(buffer, 0, p.id);
			addString(buffer, 13, x);
			addString(buffer, 26, z);
			addString(buffer, 39, t);
			addString(buffer, 52, 0.0F);
			addString(buffer, 65, 0.0F);
			writer.println(buffer.toString());
		}

		for(int ir=0;ir<nr;ir++){
			Point p = receiverV.get(ir);
			x = Math.round(p.x*100)/100.0F;
			z = Math.round(p.y*100)/100.0F;
			t = Math.round(p.z*100000)/100000.0F;
			buffer.delete(0, buffer.length());
			addString(buffer, 0, p.id);
			addString(buffer, 13, x);
			addString(buffer, 26, z);
			addString(buffer, 39, t);
			addString(buffer, 52, 0.0F);
			addString(buffer, 65, 0.0F);
			writer.println(buffer.toString());
		}	
		
		writer.flush();
		writer.close();
	}

	/**
	 * Inserts p so the list stays sorted by ascending ID. A point whose ID is already present is
	 * discarded, which keeps the first one seen. Example: adding 5 to IDs 3, 7 gives 3, 5, 7,
	 * while adding another 7 leaves the list unchanged.
	 */
	private void addPoint(ArrayList<Point> points, Point p) {
		int np = points.size();
		if(np == 0) {
			points.add(p);
			return;
		}
		for(int j=0;j<np;j++) {
			Point pp = points.get(j);
			if(p.id == pp.id) {
				return;
			}
			if(p.id < pp.id) {
				points.add(j, p);
				return;
			}
		}
		points.add(p);
	}

	/**
	 * Pads with spaces up to the given column, then appends the value. When the buffer already
	 * reaches past that column no padding is added, so a long value shifts every later column to
	 * the right.
	 */
	private void addString(StringBuffer buffer, int offset, String s) {
		int size = offset - buffer.length();
		for (int j = 0; j < size; j++) {
			buffer.append(" ");
		}
		buffer.append(s);
	}

	private void addString(StringBuffer buffer, int offset, int i) {
		int size = offset - buffer.length();
		for (int j = 0; j < size; j++) {
			buffer.append(" ");
		}
		buffer.append(i);
	}
	private void addString(StringBuffer buffer, int offset, float f) {
		int size = offset - buffer.length();
		for (int j = 0; j < size; j++) {
			buffer.append(" ");
		}
		buffer.append(f);
	}

	/**
	 * Pads only and appends no value.
	 */
	private void addString(StringBuffer buffer, int offset) {
		int size = offset - buffer.length();
		for (int j = 0; j < size; j++) {
			buffer.append(" ");
		}
	}
}
