/*
 * A non-modal dialog reads one integer column from a text file, after skipping a given number of
 * header lines, and marks every matching item in the document as killed. The user picks whether
 * the column holds shot IDs, receiver IDs or trace sequence numbers. Apply first validates the
 * form into the fields below, then runs the work on a new thread with the Apply button disabled.
 * That work loads and sorts the column, then either sets kill flags on shot or receiver records
 * and saves them, or writes a dead code for each listed trace into the database file and into the
 * in-memory trace data. At the end it fires an "UpdateDatabaseTable" property change and shows a
 * summary.
 */
package com.torvatec.geom;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NonUniqueTableDataUpdate extends JDialog{
	private GeomDoc doc;
	private FilePanel parFilePanel;
	private JRadioButton rlineRBtn;
	private JRadioButton slineRBtn;
	private JRadioButton zlineRBtn;

	private JTextField lineTextField;
	private JTextField colTextField;

	private JButton runButton;
	private StatusBar statusBar;
	
	/**
	 * Filled by setInputParameters before each run and read by the background thread.
	 */
	private String fileName;
	/**
	 * 1 means shot, 2 means receiver and 3 means trace sequence, as returned by getIndexType;
	 * runTask branches on it.
	 */
	private int index;
	private int headLine;
	/**
	 * Zero-based token index; the user enters a one-based column, so an entry of 3 is stored as 2.
	 */
	private int col;
	
	public NonUniqueTableDataUpdate(JFrame parent, GeomDoc doc) {
		super(parent, false);
		setTitle("Kill Nonunique Traces");
		this.doc = doc;
		init();
		pack();
		WindowUtil.show(parent, this);
		
		// Closing the window goes through close, the same path as the Close button, so the dialog
		// is disposed instead of only hidden.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}
	private void init(){
		Container contentPane=getContentPane();
		GridBagLayout layout = new GridBagLayout(); 
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);		
		int row=0;

		parFilePanel = new FilePanel("Input ASCII File Name", "Input ASCII File Name",  FilePanel.LOAD, true, "*.txt");
		parFilePanel.setColumns(40);
		c.gridx=0;c.gridy=row++;
		c.weightx=1;c.weighty=1;c.gridwidth=1;
		c.fill=GridBagConstraints.NONE;c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(10,10,0,10);
		layout.setConstraints(parFilePanel,c);
		contentPane.add(parFilePanel);

		slineRBtn = new JRadioButton("Shot ID");
		rlineRBtn = new JRadioButton("Receiver ID");
		zlineRBtn = new JRadioButton("Trace Sequence");
		ButtonGroup bg = new ButtonGroup();
		bg.add(slineRBtn);
		bg.add(rlineRBtn);
		bg.add(zlineRBtn);
		JPanel panel=new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.add(new JLabel("The Column Type: "));
		panel.add(slineRBtn);
		panel.add(rlineRBtn);
		panel.add(zlineRBtn);
		c.gridx=0;c.gridy=++row;
		c.weightx=1;c.weighty=1;
		c.fill=GridBagConstraints.NONE;c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(10,0,0,0);
		layout.setConstraints(panel, c);
		contentPane.add(panel);
		
		// The 180 is the left inset that places the text field to the right of the label inside
		// TextInputPanel.
		TextInputPanel tfpanel=new TextInputPanel("Number of Header Lines: ", 6, 180);
		c.gridx=0;c.gridy=++row;
		c.weightx=1;c.weighty=1;
		c.fill=GridBagConstraints.NONE;c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(10,10,0,10);
		layout.setConstraints(tfpanel, c);
		contentPane.add(tfpanel);
		 lineTextField = tfpanel.getTextField();

			
		tfpanel=new TextInputPanel("Column Index in the File: ", 6, 180);
		c.gridx=0;c.gridy=++row;
		c.weightx=1;c.weighty=1;
		c.fill=GridBagConstraints.NONE;c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(10,10,0,10);
		layout.setConstraints(tfpanel, c);
		contentPane.add(tfpanel);
		 colTextField = tfpanel.getTextField();

					
		RunPanel runner = new RunPanel(4);
		c.gridx=0;c.gridy=++row;
		c.weightx=1;c.weighty=1;
		c.fill=GridBagConstraints.NONE;c.anchor=GridBagConstraints.CENTER;
		c.insets=new Insets(10,5,5,5);
		layout.setConstraints(runner,c);
		contentPane.add(runner);

		statusBar=new StatusBar();
		c.gridx=0;c.gridy=++row;
		c.weightx=1;c.weighty=1;
		c.fill=GridBagConstraints.HORIZONTAL;c.anchor=GridBagConstraints.CENTER;
		c.insets=new Insets(0,0,0,0);
		layout.setConstraints(statusBar,c);
		contentPane.add(statusBar);		

		
		// Apply returns at once if validation fails; otherwise the file work runs off the event
		// thread.
		ActionListener listener = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();

			}
		};
		runner.getRunButton().addActionListener(listener);
		runButton = runner.getRunButton();
		
		listener = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				close();
			}
		};
		runner.getCloseButton().addActionListener(listener);
	}
	private void close() {
		setVisible(false);
		dispose();
	}
	private class TextInputPanel  extends JPanel{
		private JTextField inputText;
		
		/**
		 * The label and the field share grid cell (0,0). The field's left inset of location pixels
		 * is what pushes it past the label, so location must exceed the label's width or the two
		 * overlap.
		 */
		public TextInputPanel(String str, int size, int location){
			GridBagLayout layout = new GridBagLayout(); 
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);

			JLabel label=new JLabel(str);
			c.gridx=0;c.gridy=0;
			c.weightx=1;c.weighty=1;
			c.fill=GridBagConstraints.NONE;c.anchor=GridBagConstraints.WEST;
			c.insets=new Insets(0,0,0,0);
			layout.setConstraints(label, c);
			add(label);
			

			inputText=new JTextField(size);
			inputText.setMinimumSize(new Dimension(100,30));
			c.gridx=0;c.gridy=0;
			c.weightx=1;c.weighty=1;
			c.fill=GridBagConstraints.NONE;c.anchor=GridBagConstraints.WEST;
			c.insets=new Insets(0,location,0,10);	
			layout.setConstraints(inputText, c);
			add(inputText);
		}
		public JTextField getTextField(){
			return inputText;
		}
	}
	private class RunPanel  extends JPanel{
		private JButton runButton;
		private JButton closeButton;
		
		private RunPanel(int type){
			setLayout(new FlowLayout());
			runButton=new JButton("Apply");
			// Presses that come within 1000 ms of the previous press do not fire an action, which
			// limits accidental double runs.
			runButton.setMultiClickThreshhold(1000);
			 add(runButton);

			closeButton=new JButton("Close");
			closeButton.setMultiClickThreshhold(1000);
			add(closeButton);
		}

		private JButton getCloseButton(){
			return closeButton;
		}

		private JButton getRunButton(){
			return runButton;
		}
	}
	/**
	 * Returns 0 when no radio button is selected; setInputParameters treats that as an error.
	 */
	private int getIndexType(){
		if(slineRBtn.isSelected())
			return 1;
		else if(rlineRBtn.isSelected())
			return 2;
		else if(zlineRBtn.isSelected())
			return 3;
		return 0;
	}	
	/**
	 * Fields are assigned one by one, so an earlier field may already be updated when a later
	 * check fails. A non-numeric entry raises NumberFormatException, and its message is shown. A
	 * header count below 0 or a column below 1 is rejected.
	 */
	private boolean setInputParameters(){
		fileName=parFilePanel.getFileName();
		if(fileName==null){
			JOptionPane.showMessageDialog(this, "Input ASCII File Name is empty", "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		index=getIndexType();
		if(index==0){
			JOptionPane.showMessageDialog(this, "The Column Type is empty", 
										"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try{
			String text=lineTextField.getText();
			headLine=Integer.parseInt(text);
			if(headLine<0)throw new Exception(" < 0");
			text=colTextField.getText();
			col=Integer.parseInt(text);
			if(col<1)throw new Exception(" < 1");
			col--;
		}catch(Exception e){
			JOptionPane.showMessageDialog(this, "Input is not valid: "+e.getMessage(), 
										"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	/**
	 * runTask catches its own exceptions, so the button is re-enabled even when the run fails.
	 */
	private void apply(){
		if(!setInputParameters())return;
		runButton.setEnabled(false);
		new Thread(){
			public void run(){
				runTask();
				runButton.setEnabled(true);
			}
		}.start();
	}
	/**
	 * Returns the chosen column's values sorted in ascending order, with duplicates kept. Lines
	 * that have col tokens or fewer contribute nothing. A token that is not an integer throws, and
	 * the exception reaches runTask.
	 */
	private int[] loadFile() throws Exception{
		File file = new File(fileName);	
		int fileSize=(int)file.length();
		long charCount=0;
		// The progress step is about 1% of the file size. For a 50,000-byte file, nstep is 501, so
		// the bar updates about every 501 counted characters. Trimmed lengths leave out line ends
		// and outer spaces, so the bar stays below 100.
		long nstep=(long)(fileSize/100)+1;
		long istep=0;
		long nm;
		BufferedReader reader=new BufferedReader(new FileReader(fileName));
	    ArrayList<Integer> list=new ArrayList<Integer>();
		try{
		String line=null;
		String token;
		/* progress is estimated from the characters read against the file size */
		for(int i=0;i<headLine;i++){
			line=reader.readLine();
			// A file shorter than the header count fails here, before any data is read.
			if(line==null)throw new Exception("Number of Header Lines exceeds the number of lines in the file");
			nm=line.trim().length();
			charCount+=nm;istep+=nm;
			if(istep>=nstep){
				statusBar.setProgressValue((int)(charCount*100/fileSize));
				istep=0;
			}
		}
		StringTokenizer tok;
	    int n, i;
		while((line=reader.readLine())!=null){
			nm=line.trim().length();
			charCount+=nm;istep+=nm;
			if(istep>=nstep){
				statusBar.setProgressValue((int)(charCount*100/fileSize));
				istep=0;
			}
			tok=new StringTokenizer(line);
			n = tok.countTokens();
		    for(i=0;i<n;i++){
		        token=tok.nextToken();
		        if(i==col){
		            // Only the token at position col is parsed; the loop stops there.
		            list.add(Integer.parseInt(token));
		            break;
		        }
		    }
		}
		}finally{
			reader.close();
		}
		
		int size = list.size();
		// An empty result is reported as an error by runTask.
		if(size==0)throw new Exception("No data has been loaded");
		int[] data = new int[size];
		for(int i=0;i<size;i++)data[i] = list.get(i);
		// Sorting is required because setShotReceiver and setTraceSequence look values up with
		// Arrays.binarySearch.
		Arrays.sort(data);
		list.clear();list=null;
		System.gc();
		return data;
	}
	private void runTask(){
	    String msg=null;
	    try{
			int[] list = loadFile();
			int numAsciiData = list.length;
			int numUpdateData;
			// A valid run always has index 1, 2 or 3, because setInputParameters rejects 0.
			if(index==1){
		        numUpdateData=setShotReceiver(list, doc.shotData);
				doc.saveUniqueShot();
				msg="Number of Shot in SEGY File = " + doc.getShotCount() + "\n" + 
				"Number of Shot ID in ASCII File = " + numAsciiData + "\n" + 
				"Number of Shot has been killed = " + numUpdateData;
				
			}
			else if(index==2){
		        numUpdateData=setShotReceiver(list, doc.receiverData);
				doc.saveUniqueReceiver();
				msg="Number of Receiver in SEGY File = " + doc.getReceiverCount() + "\n" + 
				"Number of Receiver ID in ASCII File = " + numAsciiData + "\n" + 
				"Number of Receiver has been killed = " + numUpdateData;
				
			}
			else if(index==3){
		        numUpdateData=setTraceSequence(list);
				msg="Number of Trace in SEGY File = " + doc.headerData.nTraces + "\n" + 
				"Number of Trace Sequence Number in ASCII File = " + numAsciiData + "\n" + 
				"Number of Trace has been set to dead = " + numUpdateData;
				
			}
			statusBar.setProgressValue(0);
			// Listeners of the dialog react to this event name; the old value is null and the new
			// value is true.
			firePropertyChange("UpdateDatabaseTable", null, new Boolean(true));
			JOptionPane.showMessageDialog(this, "Kill Nonunique Traces has been completed\n"+msg, "Info", JOptionPane.INFORMATION_MESSAGE);
	        
	    }catch(Exception e){
	    	e.printStackTrace();
	    	JOptionPane.showMessageDialog(this, "Error to Kill Nonunique Traces: "+e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	    }
	}
	/**
	 * Sets kill=1 on each record whose id occurs in the sorted list. It returns the number of
	 * matching records, not the number of list entries, and a record that is already killed is
	 * counted again.
	 */
	private int setShotReceiver(int[] list, GeomUniqueData[] data)throws Exception{
	    int numUpdateData=0;
		int size = data.length;
        int nstep=size/100+1;
        int istep=0;
		GeomUniqueData d;			
		for(int i=0;i<size;i++){
	        if(istep>=nstep){
	        	statusBar.setProgressValue((float)(i+1)/size);
	            istep=0;
	        }
	        istep++;
			d=data[i];
		    int index = Arrays.binarySearch(list, d.id);
		    if(index>=0){
		        d.kill=1;
		        numUpdateData++;
		    }				
		}				
		return numUpdateData;
	}	
	/**
	 * Runs two passes over one progress range of size+traceDataSize. The first pass writes to the
	 * database file once per list entry, so duplicate entries are written and counted more than
	 * once. The second pass updates the in-memory trace array without adding to the count.
	 */
	private int setTraceSequence(int[] list)throws Exception{
	    int numUpdateData=0;
		int size = list.length;
		int maxTraces = doc.headerData.nTraces;
		RandomAccessFile rmFile = doc.databaseFile;
		GeomTraceData[] traceData = doc.traceData;
		int traceDataSize=traceData.length;
		int total=size+traceDataSize;
		int nstep=total/100+1;
		int istep=0;		
		for(int i=0;i<size;i++){
	        if(istep>=nstep){
	        	statusBar.setProgressValue((float)(i+1)/total);
	            istep=0;
	        }
	        istep++;
			// List values are one-based. Value 1 becomes index 0, and values outside 1..nTraces
			// are skipped without counting.
			long index=list[i]-1;
			if(index<0 || index>=maxTraces)continue;
			// mark the trace record in the database file as dead
			long filePos=200L+index*120L+12;
			rmFile.seek(filePos);
			rmFile.writeInt(2);
			numUpdateData++;
		}
		GeomTraceData d;
		for(int i=0;i<traceDataSize;i++){
	        if(istep>=nstep){
	        	statusBar.setProgressValue((float)(i+1+size)/total);
	            istep=0;
	        }
	        istep++;
			d=traceData[i];
		    // The +1 matches the minus one applied in the first pass, so both passes select the
		    // same traces.
		    int index = Arrays.binarySearch(list, d.sequence+1);
		    if(index>=0){
		        d.identificationCode=2;
		    }				
		}			
		return numUpdateData;	
	}
}
