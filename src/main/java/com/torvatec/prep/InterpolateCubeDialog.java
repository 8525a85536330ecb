/*
 * Turns a binary file of velocity picks, each a location with a time-velocity function, into a
 * regular 3D velocity cube and writes it to disk, all driven from a Swing dialog. Browsing to a
 * picks file runs setCubeSize, which fills in default bounds and steps and stores the raw extents
 * in the underscore fields. Apply checks the entries with isComplete and then runs doJob on a
 * separate thread. doJob reads the fields again, loads the picks with getVelocityPick and
 * resamples each pick onto the time axis with setGridVelocity. It then builds the cube with one of
 * three builders chosen by pick count and writes it with saveCube or saveCube2, depending on the
 * output name; each stage sets and resets the shared progressBar in turn.
 */
package com.torvatec.prep;

import com.torvatec.delaunaytriangulation.BuildLayerFromPoints;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InterpolateCubeDialog extends JDialog{
	/**
	 * Text fields for the output grid: the steps (dx, dy, dz), then the lower and upper bounds,
	 * all parsed as floats by getData.
	 */
	private Field dxField;
	private Field dyField;
	private Field dzField;
	private Field minxField;
	private Field minyField;
	private Field minzField;
	private Field maxxField;
	private Field maxyField;
	private Field maxzField;
	private FilePanel inputFilePanel;
	private FilePanel outputFilePanel;
	private JButton applyButton;
	private StatusBar progressBar;
	
	/**
	 * Raw, unrounded extents of the last picks file read by setCubeSize; doJob checks the
	 * requested cube against them. They stay 0 until a file has been read successfully.
	 */
	private float _xmin;
	private float _ymin;
	private float _zmin;
	private float _xmax;
	private float _ymax;
	private float _zmax;
	
	/**
	 * Message for the first check that failed in isComplete; apply shows it to the user.
	 */
	private  String incompleteReason;
	/**
	 * Passes false to the parent constructor, so the dialog is not modal and the parent frame
	 * stays usable while a job runs.
	 */
	public InterpolateCubeDialog(Frame frame) {
	    super(frame, false);
	    setTitle("Interpolate Velocity Cube");
	    init();
	    // MinT starts at 0; setCubeSize sets it to 0 again after each file it reads.
	    minzField.setText("0");
	    new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			    close();
			}
	    };
	    
	}
	/**
	 * Stacks the components in one GridBag column, each taking the next value of row: input file,
	 * grid-size panel, output file, buttons and status bar. The Close and Apply buttons are wired
	 * at the end.
	 */
	private void init()
	{
		Container contentPane = getContentPane();
		GridBagLayout layout  = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    contentPane.setLayout(layout);
	    
	    int row = 0;
	    inputFilePanel = new FilePanel("Input Velocity Picks File",
	    		"Input Velocity Picks File", 0, true, "*.velp");
	    inputFilePanel.setColumns(36);
	    // Choosing a file through browse reads it at once with setCubeSize, which fills in default
	    // grid bounds and steps.
	    inputFilePanel.addBrowseButtonListener(
	    		new FilePanel.BrowseButtonListener() {
					public void BrowseButton(String fileName,
							int buttonID) {
						setCubeSize(fileName);
					}
				}, 0);
	    c.gridx      = 0;        
	    c.gridy      = row++;
	    c.weightx    = 1.0;  
	    c.weighty    = 0.0;
	    c.fill       = GridBagConstraints.NONE; 
	    c.anchor     = GridBagConstraints.WEST;
	    c.insets     = new Insets(5, 10, 0, 10);
	    layout.setConstraints(inputFilePanel, c);
	    add(inputFilePanel);
	    
	    // grid cube
	    JPanel gridSizePanel = new JPanel(new GridLayout(3,3,5,5));
	    gridSizePanel.setBorder(BorderFactory.createTitledBorder(
				"Output Velocity Cube Size"));
	    c.gridx      = 0;        
	    c.gridy      = row++;
	    c.weightx    = 1.0;  
	    c.weighty    = 0.0;
	    c.fill       = GridBagConstraints.BOTH;
	    c.anchor     = GridBagConstraints.CENTER;
	    c.insets     = new Insets(10, 10, 0, 10);
	    layout.setConstraints(gridSizePanel, c);
	    add(gridSizePanel);
	    int pos = 40;  
	    
	    // Fields go into the 3x3 grid row by row: the minimum row, the maximum row, then the step
	    // row, each with x, y and time columns.
	    minxField = new Field("MinX",pos);
	    minxField.setColumns(5);
	    gridSizePanel.add(minxField);
	    minyField = new Field("MinY",pos);
	    minyField.setColumns(5);
	    gridSizePanel.add(minyField);
	    
	    minzField = new Field("MinT(ms)",pos+20);
	    minzField.setColumns(5);
	    gridSizePanel.add(minzField);
	    
	    maxxField = new Field("MaxX",pos);
	    maxxField.setColumns(5);
	    gridSizePanel.add(maxxField);
	    maxyField = new Field("MaxY",pos);
	    maxyField.setColumns(5);
	    gridSizePanel.add(maxyField);
	    
	    maxzField = new Field("MaxT(ms)",pos+20);
	    maxzField.setColumns(5);
	    gridSizePanel.add(maxzField);
	    
	    dxField = new Field("Dx",pos);
	    dxField.setColumns(5);
	    gridSizePanel.add(dxField);
	    dyField = new Field("Dy",pos);
	    dyField.setColumns(5);
	    gridSizePanel.add(dyField);
	    dzField = new Field("Dt(ms)",pos+20);
	    dzField.setColumns(5);
	    gridSizePanel.add(dzField);
  
	    // The extension chosen here decides the writer in doJob: .mdlx goes to saveCube, any other
	    // name to saveCube2.
	    outputFilePanel = new FilePanel("Output Velocity Cube File",
	    		"Output Velocity Cube File",1,true,"*.mdlx;*.3mdlb");
	    outputFilePanel.setColumns(36);
	    c.gridx      = 0;        
	    c.gridy      = row++;
	    c.weightx    = 1.0;  
	    c.weighty    = 0.0;
	    c.fill       = GridBagConstraints.NONE; 
	    c.anchor     = GridBagConstraints.WEST;
	    c.insets     = new Insets(10, 10, 0, 10);
	    layout.setConstraints(outputFilePanel, c);
	    add(outputFilePanel);
	    
	    // Run Panel    
	    RunPanel runPanel = new RunPanel();
	    c.gridx      = 0;        
	    c.gridy      = row++;
	    c.weightx    = 1.0;  
	    c.weighty    = 0.0;
	    c.fill       = GridBagConstraints.NONE;
	    c.anchor     = GridBagConstraints.CENTER;
	    c.insets     = new Insets(20, 10, 0, 10);
	    layout.setConstraints(runPanel, c);
	    add(runPanel);
	    
	    progressBar = new StatusBar();
	    c.gridx      = 0;        
	    c.gridy      = row++;
	    c.weightx    = 1.0;  
	    c.weighty    = 0.0;
	    c.fill       = GridBagConstraints.HORIZONTAL;
	    c.anchor     = GridBagConstraints.CENTER;
	    c.insets     = new Insets(0, 0, 0, 0);
	    layout.setConstraints(progressBar, c);
	    add(progressBar);
	    
	    
	    ActionListener l = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		close();
	    	}
	    };
	    runPanel.getCloseButton().addActionListener(l);
	    
	    
	    // Kept so that apply can disable it while a job runs on its worker thread.
	    applyButton=runPanel.getRunButton();
	    l = new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		apply();
	    	}
	    };
	    runPanel.getRunButton().addActionListener(l);
	}// End init()
	/**
	 * Parses the field text as a float. A blank or non-numeric entry throws NumberFormatException,
	 * which isComplete treats as invalid input.
	 */
	private float getData(Field filed) throws Exception
	{
		return Float.parseFloat(filed.getText());
	}
	/**
	 * Hides and releases the dialog; the Close button calls it.
	 */
	private void close()
	{
		setVisible(false);
		dispose();
	}
	/**
	 * Validates first and shows the reason on failure. Otherwise it runs doJob on a new thread so
	 * the dialog stays responsive, with Apply disabled until the job returns; this stops a second
	 * run from starting on the same fields and progress bar.
	 */
	private void apply()
	{
		if(!isComplete())
		{
			JOptionPane.showMessageDialog(this, 
					incompleteReason,
					"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		applyButton.setEnabled(false);
		new Thread() {
			public void run() {
				doJob();

				// Reset whether doJob finished, failed or returned early.
				progressBar.setText(" ");
				progressBar.setProgressValue(0);
				applyButton.setEnabled(true);
			}
		}.start();
	}
	/**
	 * Checks the file panels, then each number in turn. incompleteReason is set before each parse,
	 * so when getData throws, the catch leaves the message naming that field. Steps must be
	 * positive; x and y may have min equal to max (a single column or row), while time needs MinT
	 * below MaxT.
	 */
	private boolean isComplete()
	{
		incompleteReason="Input is complete.";
		if ( ! inputFilePanel.isComplete()) {
			incompleteReason="Input file name is not valid.\n"+
			inputFilePanel.getIncompleteReason();
			return false;
		}
		if ( ! outputFilePanel.isComplete()) {
			incompleteReason="Output file name is not valid.\n"+
			outputFilePanel.getIncompleteReason();
			return false;
		}
		 try {
		  incompleteReason="dx is not valid.";
	      float dx = getData(dxField);
	      if(dx<=0.0) throw new Exception();
		  incompleteReason="dy is not valid.";
		  float dy = getData(dyField);
	      if(dy<=0.0) throw new Exception();
		  incompleteReason="dz is not valid.";
		  float dt = getData(dzField);
	      if(dt<=0.0) throw new Exception();
	      
	      
		  incompleteReason="MinX is not valid.";
		  float minx = getData(minxField);
		  incompleteReason="MinY is not valid.";
		  float miny = getData(minyField);
		  incompleteReason="MinT is not valid.";
		  float mint = getData(minzField);
		  incompleteReason="MaxX is not valid.";
		  float maxx = getData(maxxField);
		  incompleteReason="MaxY is not valid.";
		  float maxy = getData(maxyField);
		  incompleteReason="MaxT is not valid.";
		  float maxt = getData(maxzField);
		  if(minx>maxx)
		  {
			  incompleteReason="MinX and MaxX are not valid.";
			  throw new Exception(); 	  
		  }
		  if(miny>maxy)
		  {
			  incompleteReason="MinY and MaxY are not valid.";
			  throw new Exception(); 	  
		  }
		  if(mint>=maxt)
		  {
			  incompleteReason="MinT and MaxT are not valid.";
			  throw new Exception(); 	  
		  }
	    } catch (Exception e) {
	      return false;
	    }
		return true;
	}
	
	/**
	 * Holds Apply and Close side by side; init attaches the listeners through the two getters.
	 */
	private class RunPanel extends JPanel {
	    private JButton runButton;
	    private JButton closeButton;
	
	    public RunPanel() {
	    	GridBagLayout layout  = new GridBagLayout();
		    GridBagConstraints c = new GridBagConstraints();
		    setLayout(layout);
		    
		    runButton = new JButton("Apply");   
		    c.gridx      = 0;        
		    c.gridy      = 0;
		    c.weightx    = 0.0;  
		    c.weighty    = 0.0;
		    c.fill       = GridBagConstraints.NONE; 
		    c.anchor     = GridBagConstraints.EAST;
		    c.insets     = new Insets(0, 0, 0, 0);
		    layout.setConstraints(runButton, c);
		    add(runButton);
		    
		    closeButton = new JButton("Close");
		    c.gridx      = 1;        
		    c.gridy      = 0;
		    c.weightx    = 0.0;  
		    c.weighty    = 0.0;
		    c.fill       = GridBagConstraints.NONE; 
		    c.anchor     = GridBagConstraints.EAST;
		    c.insets     = new Insets(0, 10, 0, 0);
		    layout.setConstraints(closeButton, c);
		    add(closeButton);
	    }
	    public JButton getCloseButton() {
	    	return closeButton;
	    }
	    public JButton getRunButton(){
	    	return runButton;    	
	    }
	}
	/**
	 * Scans the picks file once to find the x, y and time extents, then fills in the grid fields.
	 * The file starts with a 100-byte header holding the record count at offset 0 and the largest
	 * pick count at 4. Each record then has a 20-byte head (x at 4, y at 8, pick count at 16)
	 * followed by maxPicks pairs of 8 bytes, the time being the first float of each pair.
	 */
	private void setCubeSize(String  fileName)
	{
		float xmin=Float.POSITIVE_INFINITY;
		float ymin=Float.POSITIVE_INFINITY;
		float tmin=Float.POSITIVE_INFINITY; 
		float xmax=Float.NEGATIVE_INFINITY;
		float ymax=Float.NEGATIVE_INFINITY;
		float tmax=Float.NEGATIVE_INFINITY; 
		byte[] bytebuff = new byte[100];
		try {
	        RandomAccessFile readFile = new RandomAccessFile(fileName, "r");
	        readFile.read(bytebuff, 0, 100);
	        int nCMP = ByteUtil.getInt(bytebuff, 0);
	        int maxPicks = ByteUtil.getInt(bytebuff, 4);
	        // Sized for the larger of the two reads, the maxPicks*8 pick block. Each block is read
	        // whole, so the next record head starts at the right offset.
	        bytebuff = new byte[maxPicks*8+20];
	        for(int i=0; i<nCMP; i++) {
	        	readFile.read(bytebuff, 0, 20);
	        	float x=ByteUtil.getFloat(bytebuff, 4);
	        	float y=ByteUtil.getFloat(bytebuff, 8);
	        	int np=ByteUtil.getInt(bytebuff, 16);
	        	
	        	if(xmin>x) xmin=x;
	        	if(xmax<x) xmax=x;
	        	if(ymin>y) ymin=y;
	        	if(ymax<y) ymax=y;
	        	readFile.read(bytebuff, 0, maxPicks*8);
	        	// The minimum time comes from the first pick and the maximum from the last used
	        	// pick (np-1), which takes each record's picks as ordered by time.
	        	float t=ByteUtil.getFloat(bytebuff, 0);
	        	if(tmin>t) tmin=t;
	        	t=ByteUtil.getFloat(bytebuff, (np-1)*8);
	        	if(tmax<t) tmax=t;
	        }
	          readFile.close();
		} catch (Exception e) {
			String error = e.getMessage();
	        JOptionPane.showMessageDialog(this, 
	        		"Error to read file\n"+error,
	        		"Error", JOptionPane.ERROR_MESSAGE);
	        return;
		}
		
      	// Raw extents are saved before rounding, for the overlap check in doJob.
      	_xmin=xmin;
      	_xmax=xmax;
      	_ymin=ymin;
      	_ymax=ymax;
      	_zmin=tmin;
      	_zmax=tmax;
      	
      	// X and y bounds are rounded inward so the default grid lies inside the picks; for
      	// example, 1000.3 to 5999.7 becomes 1001 to 5999. The time maximum is rounded up.
      	xmin=(float)Math.ceil(xmin);
      	ymin=(float)Math.ceil(ymin);
      	xmax=(float)Math.floor(xmax);
      	ymax=(float)Math.floor(ymax);
      	tmax=(float)Math.ceil(tmax);
      	minxField.setText(""+xmin);
      	minyField.setText(""+ymin);
      	// The time axis starts at 0 unless the user sets MinT.
      	minzField.setText("0");
      	
      	maxxField.setText(""+xmax);
      	maxyField.setText(""+ymax);
      	maxzField.setText(""+tmax);
      	
      	
      	// Default steps give about 100 intervals per axis, with a minimum of 1. For 1001 to 5999,
      	// 4998/100 = 49.98 truncates to 49, and any span under 200 gives 1. Time is measured from
      	// 0, matching the MinT default.
      	int dx = (int)((xmax-xmin)/100.0f);
      	int dy = (int)((ymax-ymin)/100.0f);
      	int dz = (int)((tmax-0.0f)/100.0f);
      	if(dx<1) dx=1;
      	if(dy<1) dy=1;
      	if(dz<1) dz=1;
      	dxField.setText(""+dx);
      	dyField.setText(""+dy);
      	dzField.setText(""+dz);
	}
	
	/**
	 * Reads every record of the picks file into a VelocityPick with its id, x, y, z and np (time,
	 * velocity) pairs, then sorts the array by id. If reading fails, it shows the error and
	 * returns null, which doJob takes as the signal to stop.
	 */
	private VelocityPick[] getVelocityPick(String  fileName)
	{
	  progressBar.setText("Wait, loading velocity picks...");
      VelocityPick[]  velocityPick = null;
      byte[] bytebuff = new byte[100];
      try {
        RandomAccessFile readFile = new RandomAccessFile(fileName, "r");
          readFile.read(bytebuff, 0, 100);
          int nCMP = ByteUtil.getInt(bytebuff, 0);
          int maxPicks = ByteUtil.getInt(bytebuff, 4);
          velocityPick=new VelocityPick[nCMP];
          bytebuff = new byte[maxPicks*8+20];
  	      // Progress is posted once every nstep records, about 100 updates in all. With 250
  	      // records nstep is 3; under 100 records it is 1, so it updates on every record after the
  	      // first.
  	      int nstep=(nCMP/100)+1;
		  int istep=0;          
          for(int i=0; i<nCMP; i++) {
         	  if(istep==nstep)
    		  {
    				
    			progressBar.setProgressValue((float)(1+i)/(float)nCMP);
    			istep=0;
    		  }
    		  istep++;
   	      
          	readFile.read(bytebuff, 0, 20);
          	int id=ByteUtil.getInt(bytebuff, 0);
          	float x=ByteUtil.getFloat(bytebuff, 4);
          	float y=ByteUtil.getFloat(bytebuff, 8);
          	float z=ByteUtil.getFloat(bytebuff, 12);
          	int np=ByteUtil.getInt(bytebuff, 16);
          	
          	velocityPick[i] = new VelocityPick(id, x, y, z, np);
          	// The whole maxPicks block is read even when np is smaller, which keeps the file
          	// position on the next record head; only the first np pairs are used.
          	readFile.read(bytebuff, 0, maxPicks*8);
          	for(int j=0; j<np; j++) {

          		int ip=j*8;
          		velocityPick[i].time[j]=ByteUtil.getFloat(bytebuff, ip+0);
          		velocityPick[i].velocity[j]=ByteUtil.getFloat(bytebuff, ip+4);
          	}
          }
          readFile.close();
          
        
	  } catch (Exception e) {
	      String error = e.getMessage();
		  JOptionPane.showMessageDialog(this, 
			        		"Error to read file\n"+error,
			        		"Error", JOptionPane.ERROR_MESSAGE);
		  progressBar.setText("");
		  progressBar.setProgressValue(0);
		  return null;
	  }
	
	  // Ordered by id through VelocityPick.compareTo.
	  Arrays.sort(velocityPick);
	 
	  progressBar.setText("");
	  progressBar.setProgressValue(0);
	  return velocityPick;
	}
	/**
	 * Resamples each pick's time-velocity function onto nt regular times and stores the result in
	 * its grid array for the cube builders. A single pick gives a constant. Times before the first
	 * pick or after the last take the end velocity; times in between are interpolated linearly
	 * within the bracketing interval that quicksearch finds.
	 */
	private void setGridVelocity(VelocityPick[]  velocityPick,float mint,float dt,int nt)
	{
		progressBar.setText("Wait, griding velocity picks...");
		
		int nCMP = velocityPick.length;
		int nstep=(nCMP/100)+1;
		int istep=0;
		for(int i=0; i<nCMP; i++) {
			if(istep==nstep)
			{
				
			 progressBar.setProgressValue((float)(1+i)/(float)nCMP);
			 istep=0;
			}
			istep++;
			
			VelocityPick data=velocityPick[i];
	        data.grid=new float[nt];
	       
	        if(data.np==1){
	        	for(int j=0; j<nt; j++) {
	        		
	        		data.grid[j]=data.velocity[0];
	        	}
	        }else{
	        	for(int j=0; j<nt; j++) {
	        		// Samples are placed at MinT+dt*j, the times the cube header gives them.
	        		float time=mint+dt*j;
	        		if(time<=data.time[0]){
	        			data.grid[j]=data.velocity[0];
	        		}else if(time>=data.time[data.np-1]){
	        			data.grid[j]=data.velocity[data.np-1];
	        		}else{
	        			int index=quicksearch(time,data.time);
	        			// Linear between the two bracketing picks: times 100 and 300 with
	        			// velocities 1500 and 2500 give 1500 + 100*1000/200 = 2000 at time 200.
	        			data.grid[j]=data.velocity[index]
	        			            +(time-data.time[index])*(data.velocity[index+1]-data.velocity[index])
	        			            /(data.time[index+1]-data.time[index]);
	        		}
	        	}
	        }
        }// End i

	  progressBar.setText("");
	  progressBar.setProgressValue(0);
	}
	
	/**
	 * Binary search over ascending values for the index i with id[i] <= key <= id[i+1]. A key at
	 * or above the second-to-last value returns length-2 at once; for example, {0,100,200,300}
	 * with key 250 gives 2. Returns -1 if no interval holds the key. It needs at least two values;
	 * setGridVelocity only calls it when np exceeds 1 and the key lies strictly between the first
	 * and last times.
	 */
	private  int quicksearch(float key,float[] id)
	{
	  int left = 0;
	  int right = id.length - 1;
	  int mid ;
	
	  if (key >= id[right - 1])
	    return right - 1;
	
	  while (right >= left) {
	    mid = (right + left) / 2;
	    if ((key >= id[mid]) && (key <= id[mid + 1]))
	      return mid;
	    else if (key < id[mid])
	      right = mid - 1;
	    else
	      left = mid + 1;
	  }
	  return -1;
	}
	/**
	 * Runs on the worker thread started by apply. It reads the fields again, sizes the grid and
	 * refuses cubes that are too large or miss the picks' extent. It then reads, resamples, builds
	 * and saves, each step returning early after showing its own error message.
	 */
	private void doJob()
	{
		String inputFileName = null;
		String outputFileName = null;
		float dx = 0.0f;
		float dy=0.0f;
		float dt=0.0f;
		float minx = 0.0f;
		float miny=0.0f;
		float mint=0.0f;
		float maxx = 0.0f;
		float maxy=0.0f;
		float maxt=0.0f;
		int nx = 0;
		int ny=0;
		int nt=0;
		try {
			inputFileName = inputFilePanel.getFileName();
			outputFileName = outputFilePanel.getFileName();
		    dx = getData(dxField);
		    dy = getData(dyField);
		    dt = getData(dzField);
			minx = getData(minxField);
			miny = getData(minyField);
			mint = getData(minzField);
			maxx = getData(maxxField);
			maxy = getData(maxyField);
			maxt = getData(maxzField);
		
			// Node counts include both ends: MinX 0, MaxX 100 and Dx 10 give 11 nodes. A span that
			// is not a multiple of the step is cut short; Dx 30 gives 4 nodes, reaching 90.
			nx = (int)((maxx-minx)/dx)+1;
			ny = (int)((maxy-miny)/dy)+1;
			nt = (int)((maxt-mint)/dt)+1;
		}catch (Exception e) {}
	
		// Total bytes of float data, computed as a long so the product cannot wrap. For example,
		// 1000 by 1000 by 600 nodes is 2,400,000,000 bytes, above Integer.MAX_VALUE, and is
		// refused.
		long size = (long)nx*ny*nt*4L;
		if(size>=Integer.MAX_VALUE){
		  String error = "Warning: Cube size is too big:  "+size;
		  JOptionPane.showMessageDialog(this, error, "Error",
				  JOptionPane.ERROR_MESSAGE);
		  return;
		}
	
	    // The cube is refused only when it has no overlap with the picks' extents on some axis;
	    // partial overlap is allowed. The extents come from the last setCubeSize run.
	    if(maxx<=_xmin||minx>=_xmax||
	       maxy<=_ymin||miny>=_ymax||
	       maxt<=_zmin||mint>=_zmax)
	    {
	       String error = "Warning: Output Velocity Cube is out of Input Velocity Picks range:\n"+
	                      "X: "+_xmin+"  to  " +_xmax +"\n"+
	                      "Y: "+_ymin+"  to  " +_ymax +"\n"+
	                      "T: "+_zmin+"  to  " +_zmax;
	       JOptionPane.showMessageDialog(this, error, "Error",
	        		  JOptionPane.ERROR_MESSAGE);
	       return;
	    }
	
		// Any existing file is removed first because RandomAccessFile in rw mode does not
		// truncate, so a smaller new cube would leave old bytes at the end.
		File output = new File(outputFileName);
		if (output.exists()){
		  output.delete();
		}
	
	    VelocityPick[] velocityPick = getVelocityPick(inputFileName);// read velocity picks
	    if(velocityPick==null) return;
		
		// Must run before any builder, since every builder reads each pick's grid array.
		setGridVelocity(velocityPick,mint,dt,nt);
	

	  float[][][] cube=(float[][][]) null;
	
	  // One pick fills the cube with its own profile, two are blended by distance, and three or
	  // more go through triangulation.
	  if(velocityPick.length==1) {
	     cube=buildCube1(velocityPick,nx,ny,nt,minx,miny,mint,dx,dy,dt); 
	  }else if(velocityPick.length==2) {
	     cube=buildCube2(velocityPick,nx,ny,nt,minx,miny,mint,dx,dy,dt);
	  }else{
	     cube=buildCube(velocityPick,nx,ny,nt,minx,miny,mint,dx,dy,dt);
	  }
	
		if(cube==null) return;
		boolean ok=false;
		if(outputFileName.endsWith(".mdlx")){
			ok=saveCube(outputFileName,cube,nx, ny, nt, minx, miny, mint, dx, dy, dt);
		}else{
			ok=saveCube2(outputFileName,cube,nx, ny, nt, minx, miny, mint, dx, dy, dt);
		}
		
		
		if(ok){
			String msg = "Interpolating Velocity Cube from Velocity Picks"
			+ " has been completed";
			JOptionPane.showMessageDialog(this, msg,"Info", 
					JOptionPane.INFORMATION_MESSAGE );
		}
		
	}// end doJob()
	/**
	 * Writes a 52-byte header and then ny slices, each holding, for every x, the nz values of its
	 * vertical trace. The header is the header length, nx, ny, nz, the steps, the origin, then
	 * three floats at 40, 44 and 48 that start as 0. Min and max velocity are tracked while
	 * writing and patched into offsets 44 and 48 afterwards, because the header is written before
	 * the data is seen.
	 */
	private boolean saveCube(String fileName,
			float[][][] cube,
			int nx, int ny, int nz, 
			float x0, float y0, float z0, 
			float dx, float dy, float dz) 
	{ 
		progressBar.setText("Wait, saving velocity cube...");
		float minv =Float.POSITIVE_INFINITY;
		float maxv =Float.NEGATIVE_INFINITY;
		// One buffer holds one y slice of nx*nz floats. The 52-byte header is staged in the same
		// buffer first, so it holds at least 52 bytes.
		int m=4*nx*nz;
	    byte[] bytebuff = new byte[Math.max(m, 52)];
		try {
			RandomAccessFile writeFile = new RandomAccessFile(fileName,"rw");
			ByteUtil.putInt(52, bytebuff, 0);
			ByteUtil.putInt(nx, bytebuff, 4);
			ByteUtil.putInt(ny, bytebuff, 8);
			ByteUtil.putInt(nz, bytebuff,12);
			ByteUtil.putFloat(dx, bytebuff,16);
			ByteUtil.putFloat(dy, bytebuff,20);
			ByteUtil.putFloat(dz, bytebuff,24);
			ByteUtil.putFloat(x0, bytebuff,28);
			ByteUtil.putFloat(y0, bytebuff,32);
			ByteUtil.putFloat(z0, bytebuff,36);
			ByteUtil.putFloat(0.0f, bytebuff,40);
			ByteUtil.putFloat(0.0f, bytebuff,44);
			ByteUtil.putFloat(0.0f, bytebuff,48);
			writeFile.write(bytebuff,0,52);
			int nstep=(ny/100)+1;
			int istep=0;
			for(int iy=0; iy<ny; iy++) {
				
			  if(istep==nstep)
			  {
				 progressBar.setProgressValue((float)(1+iy)/(float)ny);
				 istep=0;
			  }
			  istep++;
			
				for(int ix=0; ix<nx; ix++) {
					int px=ix*nz*4;
					for(int iz=0; iz<nz; iz++) {
						int pz=px+iz*4;
						 // cube is indexed [z][y][x]; z runs fastest in the file, so each x
						 // position's trace is contiguous.
						 float v=cube[iz][iy][ix];
						 ByteUtil.putFloat(v, bytebuff, pz);
						 if(minv>v) minv=v;
						 if(maxv<v) maxv=v;
					}
				}
				writeFile.write(bytebuff, 0,m);
			}
			
			// Returns to the header to store the data range in the two slots written as 0 above.
			writeFile.seek(44);
			writeFile.writeFloat(minv);
			writeFile.writeFloat(maxv);
			writeFile.close();
		} catch (Exception e) {
			String error = e.getMessage();
	        JOptionPane.showMessageDialog(this, 
	        		"Error to save file\n"+error,
	        		"Error", JOptionPane.ERROR_MESSAGE);
	        progressBar.setText("");
		    progressBar.setProgressValue(0);
	        return false;
		}

		progressBar.setText("");
	    progressBar.setProgressValue(0);
		return true;
	}// end saveCube(String,float[][][],int,int,int,float,float,float,float,float,float)
	/**
	 * Writes a 40-byte header (nx, ny, nz, the steps, the origin and a 0 float at 36), then nz
	 * horizontal slices, each made of ny rows of nx values with x fastest. Unlike saveCube, it
	 * writes no header-length field and no min/max range.
	 */
	private boolean saveCube2(String fileName,
			float[][][] cube,
			int nx, int ny, int nz, 
			float x0, float y0, float z0, 
			float dx, float dy, float dz) 
	{ 
		progressBar.setText("Wait, saving velocity cube...");
		// One buffer holds one z slice of nx*ny floats. The 40-byte header is staged in it first,
		// so it holds at least 40 bytes.
		int m=4*nx*ny;
	    byte[] bytebuff = new byte[Math.max(m, 40)];
		try {
   	      RandomAccessFile writeFile = new RandomAccessFile(fileName,"rw");
   	      
   	      ByteUtil.putInt(nx, bytebuff, 0);
   	      ByteUtil.putInt(ny, bytebuff, 4);
   	      ByteUtil.putInt(nz, bytebuff, 8);
   	      ByteUtil.putFloat(dx, bytebuff,12);
   	      ByteUtil.putFloat(dy, bytebuff,16);
   	      ByteUtil.putFloat(dz, bytebuff,20);
   	      ByteUtil.putFloat(x0, bytebuff,24);
   	      ByteUtil.putFloat(y0, bytebuff,28);
   	      ByteUtil.putFloat(z0, bytebuff,32);
   	      ByteUtil.putFloat(0.0f, bytebuff,36);
   	      writeFile.write(bytebuff,0,40);
   	      int nstep=(nz/100)+1;
		  int istep=0;
		  for(int iz=0; iz<nz; iz++) {
		   	  if(istep==nstep)
			  {
			   progressBar.setProgressValue((float)(1+iz)/(float)nz);
			   istep=0;
			  }
			  istep++;
	   	      
		      for(int iy=0; iy<ny; iy++) {
		   	   int py=iy*nx*4;
		       for(int ix=0; ix<nx; ix++) {
		   	    int px=py+ix*4;
		   	    ByteUtil.putFloat(cube[iz][iy][ix], bytebuff,px);
		       }	
		      }
       	      writeFile.write(bytebuff, 0,m);
		  }
          writeFile.close();
       } catch (Exception e) {
      	  String error = e.getMessage();
          JOptionPane.showMessageDialog(this, 
        		  "Error to save file\n"+error, "Error",
        		  JOptionPane.ERROR_MESSAGE);
		  progressBar.setText("");
		  progressBar.setProgressValue(0);
          return false;
       }
		progressBar.setText("");
        progressBar.setProgressValue(0);
        return true;
    }// end saveCube2(String,float[][][],int,int,int,float,float,float,float,float,float)

	/**
	 * Builds the cube slice by slice. Each time sample's velocities at the pick locations form a
	 * scattered surface, which the triangulation object samples on the nx by ny grid at origin x0,
	 * y0 with steps dx, dy. z0 and dz are not used here, since the picks were already resampled in
	 * time.
	 */
	private float[][][] buildCube(VelocityPick[] velocityPick,
	                              int nx, int ny, int nz, 
	                              float x0, float y0, float z0, 
	                              float dx, float dy, float dz) { 
	  progressBar.setText("Wait, building velocity cube...");

	  BuildLayerFromPoints build=new BuildLayerFromPoints(null);
	  float[][][] cube = new float[nz][ny][nx];//cube[z][y][x]
	  
	   
	  int nCMP=velocityPick.length;
	  float[][] gridData=new float[nCMP][3];
	  float[] gridZ=new float[nCMP];
	  
	  int nstep=(nz/100)+1;
	  int istep=0;
	  
	  for(int iz=0; iz<nz; iz++) {
		  if(istep==nstep)
		  {
			progressBar.setProgressValue((float)(1+iz)/(float)nz);
			istep=0;
		  }
		  istep++;
		  
		  // On the first slice the points are handed over with their x, y positions through
		  // buildTriangulation; later slices keep the same positions and pass only the new values
		  // through setPointZ.
		  if(iz==0){
			  for(int ip=0; ip<nCMP; ip++) {
				  VelocityPick data=velocityPick[ip];
				  gridData[ip][0]=data.x;
				  gridData[ip][1]=data.y;
				  gridData[ip][2]=data.grid[iz];
			  }
			  build.buildTriangulation(gridData, gridData.length);
		  }else{
			  for(int ip=0; ip<nCMP; ip++) {
				  VelocityPick data=velocityPick[ip];
				  gridZ[ip]=data.grid[iz];
			  }
			  build.setPointZ(gridZ);
		  }
		  
		// get top surface
		  float[][] top=build.getSurface(nx, ny, x0, y0, dx, dy);
		  
		// get cube
		  for(int iy=0; iy<ny; iy++) {
			  // Copies the sampled surface, indexed [iy][ix], into slice iz.
			  for(int ix=0; ix<nx; ix++) {
				  cube[iz][iy][ix]=top[iy][ix];
			  }
		  }
		  
	  }

	  build=null;
	  
	  progressBar.setText("");
	  progressBar.setProgressValue(0);
	  return cube;
	}
	/**
	 * With a single pick there is no lateral variation, so every node of slice iz takes that
	 * pick's resampled velocity at iz; the origin and step arguments are unused.
	 */
	private float[][][] buildCube1(VelocityPick[] velocityPick,
            int nx, int ny, int nz, 
            float x0, float y0, float z0, 
            float dx, float dy, float dz) { 
		    progressBar.setText("Wait, building velocity cube...");
		
		    float[][][] cube = new float[nz][ny][nx];//cube[z][y][x]
			VelocityPick data=velocityPick[0];
		    int nstep=(nz/100)+1;
			int istep=0;
			for(int iz=0; iz<nz; iz++) {
				if(istep==nstep)
				{
					
				  progressBar.setProgressValue((float)(1+iz)/(float)nz);
				  istep=0;
				}
				istep++;
				
				
				  for(int iy=0; iy<ny; iy++) {
					  for(int ix=0; ix<nx; ix++) {
						  cube[iz][iy][ix]=data.grid[iz];
					  }
				  }
			   
			}
	
	
		  progressBar.setText("");
		  progressBar.setProgressValue(0);
		  return cube;
	}
	/**
	 * Blends the two picks with weights from squared horizontal distance: each node gets (d1*v2 +
	 * d2*v1)/(d1 + d2), where d1 and d2 are its squared distances to pick 1 and pick 2. A node on
	 * pick 1 (d1 = 0) takes v1 exactly, and a node equally far from both gets their mean.
	 */
	private float[][][] buildCube2(VelocityPick[] velocityPick,
		  int nx, int ny, int nz, 
		  float x0, float y0, float z0, 
		  float dx, float dy, float dz) { 
		  progressBar.setText("Wait, building velocity cube...");
		
		  float[][][] cube = new float[nz][ny][nx];//cube[z][y][x]
		 
		  VelocityPick data1=velocityPick[0];
		  VelocityPick data2=velocityPick[1];
		  // The distances depend only on x and y, so they are computed once and reused for every
		  // slice.
		  float[][][] gridRate=new float[ny][nx][2];
		  for(int iy=0; iy<ny; iy++) {
			  float y=y0+dy*iy;
			  for(int ix=0; ix<nx; ix++) {
				  float x=x0+dx*ix;
				  float d1=(x-data1.x)*(x-data1.x)+(y-data1.y)*(y-data1.y);
				  float d2=(x-data2.x)*(x-data2.x)+(y-data2.y)*(y-data2.y);
				  gridRate[iy][ix][0]=d1;
				  gridRate[iy][ix][1]=d2;
			  }
		  }
	
		  int nstep=(nz/100)+1;
		  int istep=0;
		  for(int iz=0; iz<nz; iz++) {
			  if(istep==nstep)
			  {
				  progressBar.setProgressValue((float)(1+iz)/(float)nz);
				  istep=0;
			  }
			  istep++;
			
			
			  for(int iy=0; iy<ny; iy++) {
				  for(int ix=0; ix<nx; ix++) {
					  cube[iz][iy][ix]=
						  (gridRate[iy][ix][0]*data2.grid[iz]
						                                 +gridRate[iy][ix][1]*data1.grid[iz])
						          /(gridRate[iy][ix][0]+gridRate[iy][ix][1]);
				  }
			  }
		    
		  }
		
		
		  progressBar.setText("");
		  progressBar.setProgressValue(0);
		  return cube;
	}
	
	/**
	 * One pick location: its position and id, np time-velocity pairs in time and velocity, and
	 * grid, the resampled velocities that setGridVelocity fills in. Ordering is by id only.
	 */
	class VelocityPick implements Comparable{
		float x, y, z,time[],velocity[],grid[];
		int id,np;
		public VelocityPick(int id,float x, float y, float z,int np){
			this.id=id;
			this.x=x;
			this.y=y;
			this.z=z;
			this.np=np;
			this.time=new float[np];
			this.velocity=new float[np];
		}
		public  int compareTo(Object obj){
			if(id==((VelocityPick)obj).id) return 0;
			return id-((VelocityPick)obj).id;
		}
	}

}
