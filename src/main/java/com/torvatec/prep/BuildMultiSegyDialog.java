/*
 * Shows a non-modal progress dialog while a background thread checks that each SEGY file in a list
 * has current shot, receiver and trace index files, and rebuilds those that are missing or stale.
 * The constructor builds and shows the dialog, then starts the worker. The top bar counts files,
 * and the bottom bar follows the per-file progress that NewProject reports through the
 * StatusListener callbacks. Cancel or closing the window clears the shared run flag, so the loop
 * stops before the next file rather than inside the current build. On success, the list is opened
 * in the application and a message is shown.
 */
package com.torvatec.prep;

import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class BuildMultiSegyDialog extends JDialog implements StatusListener {
	
	private prepApp app;

	private JLabel textLabel1, textLabel2;	
	private JProgressBar progressBar1, progressBar2;
	
	private String segyListFileName, segyMapFileName;
	private ArrayList<String> segyList;
	
	/**
	 * Set by the worker and cleared by close; buildProjects checks it before each file.
	 */
	private boolean run;

	
	public BuildMultiSegyDialog(prepApp app, ArrayList<String> segyList, String segyListFileName, String segyMapFileName) {
		// Owned by the application frame; false makes the dialog non-modal, so the constructor
		// returns while the worker runs.
		super(app.theFrame, false);
		
		setTitle("Build Multi-SEGY Index Files");

		this.app = app;
		this.segyList = segyList;
		this.segyListFileName = segyListFileName;
		this.segyMapFileName = segyMapFileName;
		
		init();

		pack();
		WindowUtil.show(app.theFrame, this);
		
		// Listeners
		WindowListener l = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);
		
		run();
	}
	
	/**
	 * Clears run first so the worker stops at its next file check, then hides and releases the
	 * dialog.
	 */
	private void close() {
		run = false;
		setVisible(false);
		dispose();
	}
	
    
	private void init() {

		Container contentPane = getContentPane();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(gb);
		
		// All four rows share a 500 by 20 preferred size.
		Dimension d = new Dimension(500, 20);
		
		textLabel1 = new JLabel(" ");
		textLabel1.setPreferredSize(d);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		gb.setConstraints(textLabel1, c);
		contentPane.add(textLabel1);		
		

		progressBar1 = new JProgressBar();
		progressBar1.setMinimum(0);
		progressBar1.setMaximum(100);
		progressBar1.setPreferredSize(d);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		gb.setConstraints(progressBar1, c);		
		contentPane.add(progressBar1);		
		
		textLabel2 = new JLabel(" ");
		textLabel2.setPreferredSize(d);
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		gb.setConstraints(textLabel2, c);
		contentPane.add(textLabel2);
		

		progressBar2 = new JProgressBar();
		progressBar2.setMinimum(0);
		progressBar2.setMaximum(100);
		progressBar2.setPreferredSize(d);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		gb.setConstraints(progressBar2, c);
		contentPane.add(progressBar2);
		

		JButton cancelButton = new JButton("Cancel");
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,10,0,10);
		gb.setConstraints(cancelButton, c);
		contentPane.add(cancelButton);		
		
		
		ActionListener l = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();				
			}
		};
		cancelButton.addActionListener(l);
	}


	@Override
	public void statusBegin() { }

	@Override
	public void statusComplete() { }

	/**
	 * Callbacks from NewProject drive only the lower bar and label; a fraction of 0.37 shows 37.
	 */
	@Override
	public void statusUpdate(float percentComplete, String msg) { 
		progressBar2.setValue((int) (100 * percentComplete));
		textLabel2.setText(msg);
		repaint();
	}

	@Override
	public void statusUpdate(float percentComplete) {
		progressBar2.setValue((int) (100 * percentComplete));	
		repaint();
	}


	/**
	 * Uses integer arithmetic: file 3 of 4 shows 75, and the last file shows 100.
	 */
	private void statusUpdate0(int k, int n, String fileName) {
		textLabel1.setText("SEGY File ( " + (k) + " / " + n + " ) :  " + fileName);
		progressBar1.setValue(100 * k/n);	
		repaint();
	}


	private void clearMassage() {
		textLabel1.setText(" ");
		progressBar1.setValue(0);
		textLabel2.setText(" ");
		progressBar2.setValue(0);	
		repaint();
	}	
	
	private void run() {

		// The build runs off the calling thread so the dialog stays responsive.
		Thread t = new Thread() {
			public void run() {

				run = true;

				try {
					// Waits 100 ms before building; an interruption is ignored.
					Thread.sleep(100);
				} catch(Exception e) { }

				// build the index files
				boolean completed = buildProjects();
				
				if(completed) {

					// Opens the list only when every file was checked without a cancel or an
					// error.
					app.open(segyListFileName, segyList);

					JOptionPane.showMessageDialog(BuildMultiSegyDialog.this,
							"Building SEGY index file has been completed.",
							"Info",
							JOptionPane.INFORMATION_MESSAGE);

				}

				run = false;
				
				// Also reached after a cancel or a failure, so the dialog is disposed in every
				// case.
				close();
			} // end run
		};
		
		t.start();		
	}    	
    
	
	/**
	 * Zero-pads to at least three digits: 7 gives 007, 42 gives 042, and 1234 stays 1234.
	 */
	private String getIndexString( int i ) {
		String str = null;
		
		if( i < 10) {
			str = "00"+Integer.toString(i);
		} else if(i < 100) {
			str = "0"+Integer.toString(i);
		} else {
			str = Integer.toString(i);
		}
		
		return str;
	}

	
	/**
	 * Returns false when cancelled, or when any exception occurs after the error is shown; each
	 * index build runs inside the loop on the worker thread.
	 */
	private boolean buildProjects() {
		
		try {

			int nf = segyList.size();
			
			for(int i=0; i<nf; i++) {
				
				if(!run) return false;
				
				String segyFileName = segyList.get(i);

				statusUpdate0(i+1, nf, segyFileName);
				
				String shotFileName = app.doc.getFileName(segyFileName, ".shot");
				String recFileName = app.doc.getFileName(segyFileName, ".rec");
				String traceFileName = app.doc.getFileName(segyFileName, ".trace");
				
				boolean ok = true;
		   	 
				File segyFile = new File(segyFileName);
				File shotFile = new File(shotFileName);
				File recFile = new File(recFileName);
				File traceFile = new File(traceFileName);

				// Index files are reused only when all three exist and the SEGY file is not newer
				// than the shot or trace file.
				if(shotFile.exists() && recFile.exists() && traceFile.exists()) {
					if(segyFile.lastModified() > shotFile.lastModified()
							|| segyFile.lastModified() > traceFile.lastModified()) {
						ok = false;
					}
				} else {
					ok = false;
				}

				if(!ok) {
					
					// delete old mute file
					String muteFileName = app.doc.getFileName(segyFileName, "_prep.mute");
					File file = new File(muteFileName);	
					if(file.exists()) file.delete();
					
					// build new index files
			        NewProject p = new NewProject(segyFileName, segyMapFileName,
				             shotFileName, recFileName, traceFileName);
			        
				    // Registers this dialog so that the build reports into the lower progress bar.
				    p.addListener(this);
					p.createIndexFile();
					
				}


			}

			// Resets both labels and bars after the last file.
			clearMassage();
		
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Failure to create SEGY index file.\n" + e.getMessage(),
					"Error",
					JOptionPane.ERROR_MESSAGE);

			return false;
		}

		return true;
	}		

    
}
