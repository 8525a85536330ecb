/*
 * Shows a non-modal dialog that takes a travel-time file, a floating-datum file and a replacement
 * velocity, then on Run moves every shot and receiver from its recorded elevation to the datum
 * elevation beneath it. The Run listener checks the inputs and starts apply on a worker thread.
 * apply parses the datum profile and rewrites the travel-time file with corrected times. It then
 * calls writeAllttTimeFile to write a full-data companion file, and writes a statics file of shots
 * and receivers. Datum elevations come from search, a step lookup over the datum points that uses
 * quickSearch.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.segy.Shot;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Debug;
import com.torvatec.util.Point;
import com.torvatec.util.StringFormater;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog whose panels, velocity field, status bar and ttFileName are shared between the Swing
 * listeners and the worker thread that runs apply.
 */
public class ReduceTT2FDDialog extends JDialog
{
	/**
	 * Replacement velocity text; parsed on Run only to check it, then again in apply, where it
	 * divides every elevation difference.
	 */
	private JTextField vField;
	private FilePanel ttFile;
	private FilePanel fdFile;
	private StatusBar sbar;
	/**
	 * Initial travel-time file shown in the panel; apply overwrites it with whatever the panel
	 * holds when the run starts.
	 */
	private String ttFileName;
	
	/**
	 * Optional; when set, the reduced travel-time file is opened in it after a successful run.
	 */
	private TravelTimeApp ttApp;
	
	ReduceTT2FDDialog(Frame f, String ttName, String layName, TravelTimeApp app)
	{
	 	// Non-modal, so the owner frame stays usable while the dialog is open.
	 	super(f,false);
	 	setTitle("Reduce Traveltimes to Floating Datum");
	 	this.ttFileName = ttName;
	 
	 	this.ttApp = app;
	 	
	 	init(layName);
	 	pack();
		setLocationRelativeTo(f);
	}
	
	/**
	 * Stacks the panels in one GridBag column, one row each, and wires the Run and Close buttons;
	 * layFile preselects the datum file when it is not null.
	 */
	private void init(String layFile)
	{
		Container parent = this.getContentPane();
		GridBagLayout bag = new GridBagLayout();
	  	GridBagConstraints gbc = new GridBagConstraints();
	  	
	  	parent.setLayout(bag);
	  	
	  	int row = 0;
	  	ttFile = new FilePanel("Input Travel Time File", 
					"Input Travel Time File", FilePanel.LOAD, true, "*.tt");
		ttFile.setColumns(30);
	  	gbc.gridx = 0;
	  	gbc.gridy = row++;
	  	gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.fill = GridBagConstraints.HORIZONTAL;
	  	gbc.anchor = GridBagConstraints.WEST;
	  	gbc.insets = new Insets(10,10,0,10);
	  	bag.setConstraints(ttFile,gbc);
	  	parent.add(ttFile);
	  	
	  	if(ttFileName != null) ttFile.setFileName(ttFileName);
	  	
	  	fdFile = new FilePanel("Floating Datum File", 
					"Floating Datum File", FilePanel.LOAD, true, "*.lay");
		fdFile.setColumns(30);
		gbc.gridx = 0;
	  	gbc.gridy = row++;
	  	gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.fill = GridBagConstraints.HORIZONTAL;
	  	gbc.anchor = GridBagConstraints.WEST;
	  	gbc.insets = new Insets(10,10,0,10);
	  	bag.setConstraints(fdFile,gbc);
	  	parent.add(fdFile);
	  	
	  	if(layFile != null) fdFile.setFileName(layFile);
	  	
	  	JPanel replace = new JPanel(new GridLayout(1,2));
	  	vField = new JTextField("");
	  	replace.add(new JLabel("Replacement Velocity:  "));
	  	replace.add(vField);
	  	
	  	gbc.gridx = 0;
	  	gbc.gridy = row++;
	  	gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.fill = GridBagConstraints.NONE;
	  	gbc.anchor = GridBagConstraints.WEST;
	  	gbc.insets = new Insets(10,10,0,10);
	  	bag.setConstraints(replace,gbc);
	  	parent.add(replace);
	  	
	  	ActionPanel runner = new ActionPanel();
	  	gbc.gridx = 0;
	  	gbc.gridy = row++;
	  	gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.fill = GridBagConstraints.NONE;
	  	gbc.anchor = GridBagConstraints.CENTER;
	  	gbc.insets = new Insets(10,0,0,0);
	  	bag.setConstraints(runner,gbc);
	  	parent.add(runner);
	
	  	sbar= new StatusBar();
	  	gbc.gridx = 0;
	  	// The status bar takes the last row, so row is not incremented again.
	  	gbc.gridy = row;
	  	gbc.weightx = 0;
	  	gbc.weighty = 0;
	  	gbc.fill = GridBagConstraints.HORIZONTAL;
	  	gbc.anchor = GridBagConstraints.EAST;
	  	gbc.insets = new Insets(0, 0, 0, 0);
	  	bag.setConstraints(sbar,gbc);
	  	parent.add(sbar);
		
	  	runner.getRunButton().addActionListener(new ActionListener()
	  	{
			public void actionPerformed(ActionEvent arg0) 
			{
				// Only the datum file's existence and the velocity's format are checked here; a
				// missing or malformed travel-time file shows up as an exception inside apply.
				String fn = fdFile.getFileName();
				if(fn == null || !(new File(fn)).exists())
				{
					JOptionPane.showMessageDialog(sbar,
						"Please specify floating datum file");
					return;
				}
				
				fn = vField.getText();
				try
				{
					Float.parseFloat(fn.trim());
				}
				catch(Exception e)
				{
					JOptionPane.showMessageDialog(sbar,
						"Please specify replacement velocity");
					return;
				}
				
				// apply runs off the event thread, so reading and writing the files does not
				// freeze the dialog; its status bar updates come from this worker thread.
				Thread task = new Thread()
				{
					public void run()
					{
						apply();
					}
				};
				task.start();
			}
			
	  	});
		
	  	runner.getCloseButton().addActionListener(new ActionListener()
	  	{
			public void actionPerformed(ActionEvent arg0)
			{
				setVisible(false);
				dispose();
			}
			
	  	});		
	}
	
	/**
	 * Writes three files named from one base: the reduced travel-time file, its _all.tt
	 * counterpart and a _topo.sts statics file. Any exception stops the run and is shown in an
	 * error dialog, and the finally block closes whichever streams are still open.
	 */
	private void apply()
	{
		PrintWriter writer = null;
		BufferedReader layreader = null;
		BufferedReader ttreader = null;
		BufferedReader attreader = null;
		try
		{
			String newtt = null;
			ttFileName = ttFile.getFileName();
			// Without a project the new name is derived from the input file; with one, from the
			// project name.
			if(FileNameManager.projectName==null)
			{
				newtt = FileNameManager.getNewFileName(ttFileName, ".tt");
			}
			else
			{
				newtt = FileNameManager.getNewFileName(FileNameManager.projectName,".tt");
			}
			
			if(newtt == null) 
			{
				JOptionPane.showMessageDialog(sbar,
					"Could not create new file ");
				return;	
			}
			
            float v = Float.parseFloat(this.vField.getText().trim());
			Debug.printMessage("Reducing tt to fd with velocity "+v);
            String line;
            writer = 
                new PrintWriter(new BufferedWriter(new FileWriter(newtt)));
            layreader = 
                new BufferedReader(new FileReader(fdFile.getFileName()));
            ttreader = 
                new BufferedReader(new FileReader(ttFileName));

            // The first tt line holds the shot count and a unit token; it is copied unchanged, and
            // the unit is passed on to writeAllttTimeFile.
            line = ttreader.readLine();
            StringTokenizer stk = new StringTokenizer(line);
            int ns        = Integer.parseInt(stk.nextToken());
            String iunit  = stk.nextToken(); 
            writer.println(line);

            // Layer file layout as read here: a header, a line that is tokenized but not used,
            // then a line whose first token counts the model points.
            line = layreader.readLine(); // ignore header
            line = layreader.readLine();
            stk  = new StringTokenizer(line);

            line = layreader.readLine(); // number of model points
            stk  = new StringTokenizer(line);
            int np = Integer.parseInt(stk.nextToken().trim());
            // Reads np+1 lines: the np model-point lines plus the next one, which holds the number
            // of floating-datum points. With np = 3, four lines are read and the fourth becomes
            // the new count.
            for(int j=0;j<=np;j++) 
				line = layreader.readLine(); 
            np = Integer.parseInt(line.trim());

			Debug.printMessage("Read view points "+np+" in "+
					fdFile.getFileName());
			
            // Datum points as (x, elevation) pairs; search relies on them being in ascending x.
            Point[] mps = new Point[np];
            for(int j=0;j<np;j++) 
            { 
                line = layreader.readLine(); 
                stk  = new StringTokenizer(line);
                float x = Float.parseFloat(stk.nextToken().trim());
                float y = Float.parseFloat(stk.nextToken().trim());
                mps[j] = new Point(x,y);
            }    
            layreader.close();
			sbar.setProgressValue(0.15f);
			
            // data1 holds one static entry per shot, in file order; rmap keeps one entry per
            // receiver ID, and the first occurrence of an ID wins.
            Point[] data1 = new Point[ns];
            HashMap<Integer, Point> rmap = new HashMap<Integer, Point>();
            
            for(int i=0;i<ns;i++) 
            { 
                line   = ttreader.readLine();
                stk    = new StringTokenizer(line);
				// Progress runs from 0.15 to just under 0.65 across the shots.
				sbar.setProgressValue(0.15f+i*.5f/ns);
				
                int shotID   = Integer.parseInt(stk.nextToken());
                int receiverCount = Integer.parseInt(stk.nextToken());
                writer.println(line);

                line = ttreader.readLine();
                stk  = new StringTokenizer(line); 
                float sx = Float.parseFloat(stk.nextToken());
                float sz = Float.parseFloat(stk.nextToken());
                float sfdz = search(mps,sx);
                // The shot keeps its x, but its elevation is replaced by the datum elevation under
                // it.
                writer.println(sx + " " + sfdz);
                // The shot static is the time to travel from the recorded elevation to the datum
                // at velocity v; the datum elevation goes in as the third argument.
                data1[i] = new Point(sx, (sz - sfdz)/v, sfdz);
                data1[i].id = shotID;
                data1[i].d1 = 0;
                data1[i].d2 = 0;
                for(int j=0;j<receiverCount;j++) 
                { 
                    line = ttreader.readLine();
                    stk  = new StringTokenizer(line);
                    int     recID = Integer.parseInt(stk.nextToken());
                    float rx    = Float.parseFloat(stk.nextToken());
                    float rz    = Float.parseFloat(stk.nextToken());
                    float rfdz  = search(mps,rx);
                    float time  = Float.parseFloat(stk.nextToken());
                    // Both legs are shifted. For sz=100, sfdz=80, rz=90, rfdz=85 and v=2000, the
                    // time grows by (20+5)/2000 = 0.0125. A source or receiver below the datum
                    // gives a negative term.
                    float newt  = time + (sz - sfdz + rz - rfdz)/v;
                    writer.println(recID + " " + rx + " " + rfdz + " " + newt);
                    
                    if(!rmap.containsKey(recID))
                    {
                        Point p = new Point(rx, (rz - rfdz)/v, rfdz);
                        p.id = recID;
                        p.d1 = 0;
                        p.d2 = 0;
                        rmap.put(recID, p);
                    }
                }
            }

            // Any trailing line after the last shot is copied through.
            line = ttreader.readLine();
            if(line != null) writer.println(line);
            writer.flush();
            writer.close();  
            ttreader.close(); 
			sbar.setProgressValue(0.75f);
			
			Debug.printMessage(newtt+" is created");
           
            // Base name for the companion files is newtt up to .tt, so out.tt gives out_all.tt and
            // out_topo.sts. Without .tt, the last character is dropped.
            int p = newtt.lastIndexOf(".tt");
            if(p < 0) p = newtt.length() - 1;
            
            String alltt = newtt.substring(0,p)+"_all.tt";
            writeAllttTimeFile(alltt, iunit, mps, v);   
			Debug.printMessage(alltt+" is created");
			
			sbar.setText("Exporting statics...");
            String allststt = null;
            
			// When the project has its own _all.tt, the statics are recomputed from it, replacing
			// the shot and receiver lists built above. Only positions are read from that file, not
			// times.
			if(FileNameManager.projectName!=null)
			{
                allststt = FileNameManager.getFileName("_all.tt");
                File allststtFile = new File(allststt);
                if(allststtFile.exists())
                {
                    attreader = 
                        new BufferedReader(new FileReader(allststtFile));
                        
                    line = attreader.readLine();
                    stk  = new StringTokenizer(line);
                    ns = Integer.parseInt(stk.nextToken());

                    data1 = new Point[ns];
                    rmap.clear();
                    
                    for(int i=0;i<ns;i++) 
                    { 
                        line   = attreader.readLine();
                        stk    = new StringTokenizer(line);
				        
                        int shotID   = Integer.parseInt(stk.nextToken());
                        int receiverCount = Integer.parseInt(stk.nextToken());

                        line = attreader.readLine();
                        stk  = new StringTokenizer(line); 
                        float sx = Float.parseFloat(stk.nextToken());
                        float sz = Float.parseFloat(stk.nextToken());
                        float sfdz = search(mps,sx);
                        data1[i] = new Point(sx, (sz - sfdz)/v, sfdz);
                        data1[i].id = shotID;
                        data1[i].d1 = 0;
                        data1[i].d2 = 0;
                        
                        for(int j=0;j<receiverCount;j++) 
                        { 
                            line = attreader.readLine();
                            stk  = new StringTokenizer(line);
                            int     recID = Integer.parseInt(stk.nextToken());
                            float rx    = Float.parseFloat(stk.nextToken());
                            float rz    = Float.parseFloat(stk.nextToken());
                            float rfdz  = search(mps,rx);
             
                            if(!rmap.containsKey(recID))
                            {
                                Point po = new Point(rx, (rz - rfdz)/v, rfdz);
                                po.id = recID;
                                po.d1 = 0;
                                po.d2 = 0;
                                rmap.put(recID, po);
                            }
                        }
                    }
                    attreader.close();
                    attreader = null;
                }
			
				Debug.printMessage("Stats is calculated by "+allststt);
			}
            
            mps = null;
            int n1,n2;
            

            // Statics file: a line with the shot and receiver counts, then fixed-width rows of ID,
            // x, datum elevation, static times 1000, and two zero columns.
            String newsts = newtt.substring(0,p)+"_topo.sts";
            FileOutputStream stream = new FileOutputStream(newsts); 
            writer = new PrintWriter(stream);
            
            DecimalFormat dftime= new DecimalFormat();
            dftime.setGroupingUsed(false);
            dftime.setMaximumFractionDigits(6);
    		dftime.setMinimumFractionDigits(6);
		
    		DecimalFormat dfxyz = new DecimalFormat();
    		dfxyz.setGroupingUsed(false);
    		dfxyz.setMaximumFractionDigits(1);
    		dfxyz.setMinimumFractionDigits(1);

            n1 = data1.length;
            // n2 is taken before rmap is turned into an array and cleared.
            n2 = rmap.size();

            writer.println(n1+"    "+n2);

            for(int i = 0; i < n1; i++)
            {
    			StringBuffer sb = 
    				StringFormater.createBuffer(10,Integer.toString(data1[i].id),true);
    			StringFormater.addString(sb,25,dfxyz.format(data1[i].x),true);
    			StringFormater.addString(sb,40,dfxyz.format(data1[i].z),true);
    			// The static is multiplied by 1000 and printed with six decimals; coordinates get
    			// one decimal.
    			StringFormater.addString(sb,55,dftime.format(1000*data1[i].y),true);
    			StringFormater.addString(sb,70,dfxyz.format(data1[i].d1),true);
    			StringFormater.addString(sb,85,dfxyz.format(data1[i].d2),true);
    			writer.println(sb.toString());
            }

            // Receiver rows follow the shot rows in HashMap iteration order, not sorted by ID.
            data1 = rmap.values().toArray(new Point[0]);
            rmap.clear();
            
			sbar.setProgressValue(0.9f);
			
            for(int i=0;i<n2;i++) 
            { 
    			StringBuffer sb = 
    				StringFormater.createBuffer(10,Integer.toString(data1[i].id),true);
    			StringFormater.addString(sb,25,dfxyz.format(data1[i].x),true);
    			StringFormater.addString(sb,40,dfxyz.format(data1[i].z),true);
    			StringFormater.addString(sb,55,dftime.format(1000*data1[i].y),true);
    			StringFormater.addString(sb,70,dfxyz.format(data1[i].d1),true);
    			StringFormater.addString(sb,85,dfxyz.format(data1[i].d2),true);
    			writer.println(sb.toString());
            }

            rmap = null;
            data1   = null;


            writer.close();
            stream.close();
			
			sbar.setProgressValue(1.0f);
			Debug.printMessage(newsts+" is created");
			String msg =
				"Reducing Traveltimes to Floating Datum has been completed.\n";
			msg += "Three files are created : \n"+newtt+"\n"+alltt+"\n"+newsts; 

			JOptionPane.showMessageDialog(this, msg, "Info", JOptionPane.INFORMATION_MESSAGE);
			sbar.setProgressValue(0f);
			sbar.setText(" Finished");
			
			// The new file is handed to the travel-time app only after every file has been
			// written.
			if(ttApp != null)
			{
				sbar.setText(" Load in TTIME");
				ttApp.autoOpen(newtt);
			}
		
			
		}
		catch(Exception e)
		{
			Debug.printStackTrace(e);
			JOptionPane.showMessageDialog(this, e.getMessage(),
				"Error", JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			// By this point writer refers to the statics writer if the run got that far; the tt
			// writer was already closed above.
			com.torvatec.Debug.closeQuietly(writer);
			com.torvatec.Debug.closeQuietly(layreader);
			com.torvatec.Debug.closeQuietly(ttreader);
			com.torvatec.Debug.closeQuietly(attreader);
		}
	}
	
    /**
     * Returns the elevation of the first datum point at or to the right of x, without
     * interpolation; an x beyond either end takes that end point's value. With points at x = 0,
     * 10, 20, x = 15 gives the elevation at 20.
     */
    private float search(Point[] mps, float x)
    {
    
        float y = mps[0].y;

        if (x >= mps[mps.length-1].x)
            y = mps[mps.length-1].y;
        else if(x <= mps[0].x)
        {
            y = mps[0].y;
        } 
        else   
        {
            int p = quickSearch(mps, 0, mps.length, x);
            y = mps[p].y;
        } 
                 
        return y;              
    }
    
	/**
	 * Binary search over ascending x that returns the index of an exact match, or else the
	 * position where key would be inserted. For x values 0, 10, 20, key 15 and last 3: mid 1 moves
	 * first to 2, mid 2 moves last to 1, and 2 is returned.
	 */
	public static int quickSearch(Point[] points, int first, int last, float key)
	{
		while (first <= last)
		{
			int mid = (first + last) / 2; // compute mid point.
			if (key > points[mid].x)
				first = mid + 1; // repeat search in top half.
			else if (key < points[mid].x)
				last = mid - 1; // repeat search in bottom half.
			else
				return mid; // found it. return position
		}
		return first; // not found: insertion position
	}
	
	/**
	 * Writes all2dTT with every shot and trace moved to the datum. It reads the project's _all.tt
	 * text file when that exists, else the binary .shot and .trace files; if neither is there it
	 * returns without writing.
	 */
	private void writeAllttTimeFile(String all2dTT,
									String iunit,
									Point[] mps,
									float v) throws Exception
	{
		sbar.setText("Exporting all ...");
		
		String filename = FileNameManager.getFileName("_all.tt");
        
		// One 80-character output row, refilled with blanks before each line; fields start at
		// columns 0, 15, 30 and 45.
		char[] buffer = new char[80];

		BufferedReader reader = null;
		PrintWriter writer2d = null;
		RandomAccessFile shotFile = null;
		RandomAccessFile traceFile = null;
		try
		{
		if(filename != null && new File(filename).exists())
		{
            reader = 
                new BufferedReader(new FileReader(filename));
	
    		String line;
    		StringTokenizer stk;
    		writer2d = 
    			new PrintWriter(new BufferedWriter(new FileWriter(all2dTT)));
	
    		line = reader.readLine();
    		stk  = new StringTokenizer(line);
            writer2d.println(line);
    		int shotCount = Integer.parseInt(stk.nextToken());
	
    		for(int i=0;i<shotCount;i++) 
    		{ 
                line   = reader.readLine();
                stk    = new StringTokenizer(line);
                                        
                Integer.parseInt(stk.nextToken()); // shot id
                writer2d.println(line);
                int receiverCount = Integer.parseInt(stk.nextToken());

                line = reader.readLine();
                stk  = new StringTokenizer(line); 
                float sx = Float.parseFloat(stk.nextToken());
                float sz = Float.parseFloat(stk.nextToken());
                float z = search(mps, sx);
                
                writer2d.println(sx + "   " + z);
                
                for(int j=0;j<receiverCount;j++) 
                { 
                    line = reader.readLine();
                    stk  = new StringTokenizer(line);
                    int recID   = Integer.parseInt(stk.nextToken());
                    float recX = Float.parseFloat(stk.nextToken());
                    float rz = Float.parseFloat(stk.nextToken());
                    float time  = Float.parseFloat(stk.nextToken());
                    float recZ = search(mps, recX);
                
                    // Coordinates are rounded to two decimals, and corrected times to four, before
                    // they are formatted.
                    recX = Math.round(recX*100)/100f;
                    recZ = Math.round(recZ*100)/100f;
                    
                    // Times that are zero or negative are written unchanged.
                    if(time > 0)
                    {
                    time += (sz - z + rz - recZ)/v;
            		time = Math.round( time*10000 )/10000f;
            		}

            		clearBuffer(buffer);
                    
                    addString(buffer,  0, recID);
            		addString(buffer, 15, recX);
            		addString(buffer, 30, recZ);
            		addString(buffer, 45, time);

            		writer2d.println(String.valueOf( buffer ));
                }
    		}
		}
		else
		{
			// Binary fallback: .shot holds an int shot count, four floats, then one record per
			// shot read by Shot; .trace holds 28-byte trace records.
			String shotfile = FileNameManager.getFileName(".shot");
	
			if( shotfile == null ) return;
	
			File file = new File( shotfile );
			if( !file.exists() || !file.canRead() ) return;
	
			shotFile = new RandomAccessFile( file , "r" );
			traceFile =
			new RandomAccessFile( FileNameManager.getFileName(".trace") , "r" );
	
			shotFile.seek( 0 );
			int shotCount = shotFile.readInt();
			Shot[] shots = new Shot[shotCount];
			// skip four header floats
			shotFile.readFloat();
			shotFile.readFloat();
			shotFile.readFloat();
			shotFile.readFloat();
	
			for(int i=0;i<shotCount;i++) 
				shots[i] = new Shot(shotFile);
	
			shotFile.close();
	
			byte[] traceBuff;
			int t, recID;
			int nTraces, traceCount;
			float x, y, z, time, recX, recY, rz;
	
			writer2d = 
				new PrintWriter(new BufferedWriter(new FileWriter(all2dTT)));
	
			writer2d.println(shotCount+"        "+iunit);
	
			for(int i=0;i<shotCount;i++) 
			{ 
				Shot s = shots[i];
	
				// nTraces counts the records from start to end inclusive and is what the shot line
				// and the trace loop use.
				nTraces   = s.end-s.start + 1;
				traceCount = s.getTraceCount();
				traceBuff = new byte[traceCount*28];
	
				// Shot.start indexes 28-byte records, so the byte offset is start*28.
				traceFile.seek( s.start*28L );
				traceFile.read( traceBuff, 0, traceCount*28);
	
	 			x = s.x;
				y = s.y;
				z = search(mps, x);

                x = Math.round(x*100)/100f;
                y = Math.round(y*100)/100f;
                z = Math.round(z*100)/100f;
				clearBuffer(buffer);
				addString(buffer,   0, s.shotID);
				addString(buffer,  15, nTraces);
	
				writer2d.println(String.valueOf( buffer ));
	
				clearBuffer(buffer);
				addString(buffer,  0, x);
				addString(buffer, 15, z);
				
	
				writer2d.println(String.valueOf( buffer ));
	
				for(int j=0;j<nTraces;j++)
				{ 
	 				// Within a record, the receiver ID is an int at byte 8, followed by floats for
	 				// x, y, elevation and time at bytes 12, 16, 20 and 24; bytes 0 to 7 are not
	 				// read.
	 				t     = j*28;
					recID   = ByteUtil.getInt(traceBuff, t+8);
					recX = ByteUtil.getFloat(traceBuff, t+12);
					recY = ByteUtil.getFloat(traceBuff, t+16);
	 				rz = ByteUtil.getFloat(traceBuff, t+20);
	 				float recZ = search(mps, recX);
	
					time = ByteUtil.getFloat(traceBuff, t+24);
					
                    recX = Math.round(recX*100)/100f;
                    recY = Math.round(recY*100)/100f;
                    recZ = Math.round(recZ*100)/100f;
                    
					if(time > 0)
	 				{
	 				// Uses the unrounded shot elevation s.z but the rounded datum elevation z.
	 				time += (s.z - z + rz - recZ)/v;
	           		time = Math.round( time*10000 )/10000f;
	           		}
					clearBuffer(buffer);
					addString(buffer,  0, recID);
					addString(buffer, 15, recX);
	 
	 				addString(buffer, 30, recZ);
					addString(buffer, 45, time);
	
					writer2d.println(String.valueOf( buffer ));
				}
			}
		}
		}
		finally
		{
			com.torvatec.Debug.closeQuietly(writer2d);
			com.torvatec.Debug.closeQuietly(reader);
			com.torvatec.Debug.closeQuietly(shotFile);
			com.torvatec.Debug.closeQuietly(traceFile);
		}
	}
	
    
    /**
     * Blanks the row so that columns no field writes to print as spaces.
     */
    private void clearBuffer(char[] buffer)
	{
		Arrays.fill( buffer, ' ' );
	}

	/**
	 * Writes f at offset, shifting non-negative values right by one, so a negative value's minus
	 * sign takes that column and the digits line up. addString(buf, 15, 7) writes 7 at 16; -7
	 * writes '-' at 15 and 7 at 16.
	 */
	private void addString(char[] buffer, int offset, int f)
	{
		if (f == 0) f = 0;
		String s = String.valueOf(f);
		int n = s.length();

		if (f >= 0) ++offset;

		for(int j = 0; j < n; j++)
		{
		 	buffer[j + offset] = s.charAt(j);
	 	}
	}

	private void addString(char[] buffer, int offset, float f)
	{
		// Maps -0.0 to 0.0, since -0.0f == 0f is true, so the value prints as 0.0 rather than
		// -0.0.
		if (f == 0f) f = 0;
		String s = String.valueOf(f);
		int n = s.length();

		if (f >= 0) ++offset;

		for(int j = 0; j < n; j++)
		{
	 		buffer[j + offset] = s.charAt(j);
 		}
	}
}
