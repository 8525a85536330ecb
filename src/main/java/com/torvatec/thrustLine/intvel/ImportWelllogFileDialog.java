/*
 * Builds a list of ASCII well-log files, one entry at a time. Each entry holds a file name, a
 * header-line count and the 1-based columns of x, z and velocity, and the entries are reached
 * through a 1-based index over the shared list. getParameters parses the form into the shared
 * fields, updateData copies them into the list, and updateInput shows the current entry again. On
 * Apply every file is read into points, the settings and raw points are saved, the points are
 * resampled in depth by dz, and the result is sent as an "UpdateWellVelocity" property change.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.Point;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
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
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ImportWelllogFileDialog extends JDialog
{
	private JLabel      indexLabel;																			   //index dislay label
	/**
	 * Current 1-based entry, kept between 1 and list.size()+1; the value list.size()+1 means a
	 * blank entry that is added to the list only when updateData runs.
	 */
	private int         index=1;                                                                               //index
	public String       filename;                                                                                              //input ascii file name
	/**
	 * Defaults for a new entry; getParameters overwrites these shared fields, so a blank entry
	 * later shows the most recently parsed settings rather than these starting values.
	 */
	private int         headLine=0;                                                                                         //the number of head line
	private int         xCol=1;                                                                                             //x column index
	private int         yCol=1;                                                                                             //y column index
	private int         zCol=2;                                                                                             //z column index
	private int         vCol=3;                                                                                             //v column index
	private JTextField  asciiFileFile;                                                                                 //ascii file name box
	private JButton     asciiFileBtn;																			//ascii file button 
	private JTextField  lineTextField;                                                                               //header line box
	private JTextField  xColTextField;                                                                               //x column box
	private JTextField  yColTextField;                                                                               //y column box
	private JTextField  zColTextField;                                                                               //z column box
	private JTextField  vColTextField;                                                                               //v column box
	/**
	 * Holds WellLogData entries in index order, position index-1 for entry index; filled from the
	 * saved settings file at construction.
	 */
	private ArrayList   list;                                                                                    //ascii file list        
	private Frame       frame;
	/**
	 * Depth step used only by gridData to resample each well.
	 */
	private float       dz;
	/**
	 * Constructor for Input dialog to import well log velocity data
	 * @param frame Frame
	 * @param dz the depth spacing to output the data
	 */
	public ImportWelllogFileDialog(Frame frame,float dz)
	{
		super(frame,true);
		this.setTitle("Input");
		this.setResizable(false);
		this.frame = frame;
		// init must come first because updateInput writes to the text fields and label it creates,
		// and loadInputData must fill list before updateInput reads its size.
		init();
		loadInputData();
		updateInput();
		// Assigned after the form is filled; nothing before ok() reads it.
		this.dz = dz;
		
	}
	/**
	 * initialize user interface
	 */
	private void init()
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c =  new GridBagConstraints();
		contentPane.setLayout(layout);
		int row=0;

		ActionListener listener=null;

		
		// The three buttons and the index label all sit in grid cell (0,0); they are placed side
		// by side only by left insets of 10, 55, 100 and 180, so changing one inset can make them
		// overlap.
		JButton prevBtn = new JButton("<");
		prevBtn.setToolTipText("Previous File");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(prevBtn,c);
		contentPane.add(prevBtn);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				prevAsciiFile();
			}
		};
		prevBtn.addActionListener(listener);	
		
		
		JButton nextBtn = new JButton(">");
		nextBtn.setToolTipText("Next File");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,55,0,10);
		layout.setConstraints(nextBtn,c);
		contentPane.add(nextBtn);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				nextAsciiFile();
			}
		};
		nextBtn.addActionListener(listener);


		JButton deleteBtn = new JButton("X");
		deleteBtn.setToolTipText("Remove File");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,100,0,10);
		layout.setConstraints(deleteBtn,c);
		contentPane.add(deleteBtn);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteAsciiFile();
			}
		};
		deleteBtn.addActionListener(listener);
		
		indexLabel = new JLabel(""+index);
		c.gridx = 0;
		// row advances only here, so every control before this label shares row 0.
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,180,0,10);
		layout.setConstraints(indexLabel,c);
		contentPane.add(indexLabel);		
		
		int dd=0;
		// extra offset for the browse button outside of "window" systems
		if(FileNameManager.osName.compareToIgnoreCase("window")!=0) dd=50;

		JLabel label=new JLabel("Input Well Data File (ASCII) :");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(label,c);
		contentPane.add(label);

        asciiFileFile = new JTextField(16);
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0,10,0,10);
		layout.setConstraints(asciiFileFile,c);
		contentPane.add(asciiFileFile);

		asciiFileBtn = new JButton("Browse");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		// Left inset of 150, plus the dd offset, puts Browse to the right of the text field in the
		// same grid cell.
		c.insets = new Insets(0,(150+dd),0,10);
		layout.setConstraints(asciiFileBtn,c);
		contentPane.add(asciiFileBtn);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getAsciiFile();
			}
		};
		asciiFileBtn.addActionListener(listener);

        // The field indent follows the same dd offset as the Browse button.
        TextInputPanel textPanel = new TextInputPanel("Number of Header Lines: ", 8,(130+dd));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20,10,0,10);
		layout.setConstraints(textPanel,c);
	    contentPane.add(textPanel);
		lineTextField= textPanel.getTextField();
		
        Font font = new Font("Times", Font.BOLD, 12);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new TitledBorder(new EtchedBorder(), "Column Index in the File", TitledBorder.LEFT, TitledBorder.TOP, font, Color.darkGray));
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,0);
		layout.setConstraints(panel,c);
	    contentPane.add(panel);

		textPanel = new TextInputPanel("X Column : ", 8,80);
		panel.add(textPanel);
		xColTextField= textPanel.getTextField();
		
		textPanel = new TextInputPanel("Z Column : ", 8,80);
		panel.add(textPanel);
		zColTextField= textPanel.getTextField();
		
		textPanel = new TextInputPanel("V Column : ", 8,80);
		panel.add(textPanel);
		vColTextField= textPanel.getTextField();


		JButton okButton = new JButton("Apply");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Apply and Close share one centered cell, and the insets of -80 and 80 push them left and
		// right; row advances only when Close is placed.
		c.insets = new Insets(20,-80,10,0);
		layout.setConstraints(okButton,c);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};
		okButton.addActionListener(listener);
		contentPane.add(okButton);

		JButton closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20,80,10,0);
		layout.setConstraints(closeButton,c);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		closeButton.addActionListener(listener);
		contentPane.add(closeButton);
	}
	/**
	 * Assign previous asci file to the input box
	 */
	private void prevAsciiFile()
	{
		// At the first entry there is nothing before it, so the call does nothing.
		if(index==1) return;
		String msg=getParameters();

		// Unlike the next button, invalid input moves back without an error dialog, and the
		// current edits are not stored in the list.
		if (msg!= null){ 
			index--;
			updateInput();
			return;
		}
		updateData();
		index--;
		updateInput();
	}
	/**
	 * Assign next ascii file to the input box
	 */
	private void nextAsciiFile()
	{
		// Forward movement is blocked with an error dialog until the form parses, so no entry with
		// bad values is added.
		String msg=getParameters();
		if (msg!= null) { 
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Stores the form before moving, so stepping onto a new index then shows the next entry or
		// a blank one.
		updateData();
		index++;
		updateInput();
	}
	/**
	 * Delete ascii file from the input box
	 */
	private void deleteAsciiFile()
	{
		// Removal shifts later entries down by one, so the same index then shows the following
		// entry, or a blank form if the last entry was removed; on a blank entry the fields are
		// just cleared.
		int n=list.size();
		if(index<=n) {
			list.remove(index-1);
			updateInput();
		}
		else
		{  //empty buffer
			 asciiFileFile.setText("");                                                                                          
			 lineTextField.setText("");                                                                              
			 xColTextField.setText("");                                                                                          
			 zColTextField.setText("");                                                                                          
			 vColTextField.setText("");                                                                                          
		}
	}
	/**
	 * update the data in the list
	 */
	private void updateData()
	{
		int n=list.size();
		WellLogData data;
		
		// index>n can only mean index==n+1, so appending puts the new entry exactly at position
		// index.
		if(index>n)
		{
		  data = new WellLogData();
		  data.filename = filename;
		  data.headLine = headLine;
		  data.xCol     = xCol;
		  data.zCol     = zCol;
		  data.vCol     = vCol;
		  list.add(data);
		}
		else
		{
          data = (WellLogData)list.get(index-1);
		  data.filename = filename;
		  data.headLine = headLine;
		  data.xCol     = xCol;
		  data.zCol     = zCol;
		  data.vCol     = vCol;
		}
	}
	/**
	 * update the data in the input box
	 */
	private void updateInput()
	{
		indexLabel.setText(""+index);
		
		int n=list.size();
		WellLogData data;
		// Past the end of the list the form shows an empty file name with the last parsed or
		// default settings.
		if(index>n)
		{
			 asciiFileFile.setText("");                                                                                          
			 lineTextField.setText(""+headLine);                                                                              
			 xColTextField.setText(""+xCol);                                                                                          
			 zColTextField.setText(""+zCol);                                                                                          
			 vColTextField.setText(""+vCol);                                                                                          
		}
		else
		{
          data = (WellLogData)list.get(index-1);
			 asciiFileFile.setText(data.filename);                                                                                          
			 lineTextField.setText(""+data.headLine);                                                                              
			 xColTextField.setText(""+data.xCol);                                                                                          
			 zColTextField.setText(""+data.zCol);                                                                                          
			 vColTextField.setText(""+data.vCol);                                                                                          
		}
		
	}
	/**
	 * Call back function for input files are valid
	 */
	private void ok()
	{
		// Validation and updateData come first so the entry being edited is part of the list that
		// loadData reads.
		String msg=getParameters();
		if (msg!= null) {
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		updateData();
		ArrayList []data = loadData();
		// A read failure has already shown an error; returning keeps the dialog open so the entry
		// can be corrected.
		if(data==null) return;
		saveInputData();    //save the input ARG into the file
		// Raw points are written before gridData, because gridData replaces each element of the
		// same array with its resampled list.
		saveWellVelocityData(data);
		data = gridData(data);

		String name="UpdateWellVelocity";
		Object old_val=null;
		Object new_val=data;        //input data list
		// Fires with a null old value, so a listener on this dialog receives the array of
		// resampled per-well point lists each time Apply succeeds.
		firePropertyChange(name, old_val, new_val);
		setVisible(false); 
		dispose();
	}
	/**
	 * Close button action
	 */
	private void close()
	{
		setVisible(false); 
		dispose();
	}
	/**
	 * button action to get the input ascii well data file name.
	 */
	private void  getAsciiFile()
	{ 
		TomoFileDialog fileDialog = new TomoFileDialog(frame,"Load Well Data File",FileDialog.LOAD,"*.*");
		
		String fileName = fileDialog.getFileName();
		// An empty or null result leaves the current text field unchanged.
		if(fileName==null || fileName.length()<1) return;
		asciiFileFile.setText(fileName);
	}
	/**
	 * get the parameters from user interface
	 * @return if no parameter is in correct response a string message returned; else null.
	 */
	private String  getParameters()
	{
		// msg is set before each step, so an exception while parsing a field returns that field's
		// message. For example, "abc" in the Z field throws NumberFormatException and yields
		// "Error: zCol is invalid". Fields parsed before a failure are still assigned to the
		// shared fields.
		String msg=null;                  // null is okay
		
		try
		{
			msg="Error: file name is invalid";
			filename=asciiFileFile.getText();
			if(filename==null || filename.trim().length()==0) return msg;

			msg="Error: Num of Header Lines is invalid";
			headLine=Integer.parseInt(lineTextField.getText());    
			// Header lines may be zero; each column index must be at least 1, because loadData
			// counts tokens from 1.
			if(headLine<0) return msg;

			msg="Error: xCol is invalid";
			xCol=Integer.parseInt(xColTextField.getText());    
			if(xCol<=0) return msg;
			
			msg="Error: zCol is invalid";
			zCol=Integer.parseInt(zColTextField.getText());    
			if(zCol<=0) return msg;
			
			msg="Error: vCol is invalid";
			vCol=Integer.parseInt(vColTextField.getText());    
			if(vCol<=0) return msg;

		}
		catch(Exception e)
		{
			return msg;
		}
		
		msg=null;
		return msg;
	}
	/**
	 * load the data from the ASCII files
	 * @return ArrayList[]: ArrayList is the data of all file points
	 */
	private ArrayList[] loadData()
	{
		int      n=list.size();
		// One point list per entry, in list order.
		ArrayList []vList=new ArrayList[n];
		WellLogData data=null;
		BufferedReader reader=null;
		String line=null;
		float          x=0.0f;                                //line x                                                                                   
		float          z=0.0f;                                //line z
		float          v=0.0f;                                //line v

		try
		{
			for(int i=0;i<n;i++)
			{
			  vList[i]=new ArrayList();             //initialize for one well
			  data = (WellLogData)list.get(i);

			  // Tokens are read up to the highest column needed, and later tokens are ignored.
			  // With columns 1, 2, 3 the line "100 250 1800 7" gives x=100, z=250, v=1800. A line
			  // with fewer tokens throws NoSuchElementException, which ends the whole load.
			  int max=Math.max(data.xCol,data.zCol);
			  max=Math.max(max,data.vCol);
			  reader = new BufferedReader(new FileReader(data.filename));

			  // Header lines are discarded whatever they contain.
			  for(int j=0;j<data.headLine;j++) line=reader.readLine(); //skip header lines
			  
			  while((line=reader.readLine())!=null)                   //read points
			  {
				  StringTokenizer tokenizer = new StringTokenizer(line);
				  // Blank or whitespace-only lines are skipped rather than treated as short lines.
				  if(tokenizer.countTokens()==0) continue;
                
				  for(int j=1;j<=max;j++)
				  {
					String token = tokenizer.nextToken();
					if(j==data.xCol) x=Float.parseFloat(token);
					else if(j==data.zCol) z=Float.parseFloat(token);
					else if(j==data.vCol) v=Float.parseFloat(token);
				  }
				  
				  // y is always 0 because only x, z and velocity come from the file.
				  Point p=new Point(x,0.0f,z,v);
				  vList[i].add(p);
			  }
              reader.close();
			}
		}
		catch(Exception e)
		{
			Debug.printStackTrace(e);
			try { if(reader!=null) reader.close(); } catch(Exception ex) {}
			// data is the entry being read when the failure happened, so the message names that
			// file; any points already read are dropped and null is returned.
			JOptionPane.showMessageDialog(frame, "Error: read file "+data.filename+"\n"+e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return vList;

	}
	/**
	 * load input data from the disk file
	 */
	private void loadInputData()
	{
		// The list is created before any early return, so it is never null even when no settings
		// file exists.
		list=new ArrayList();
		String fileName = FileNameManager.getFileName("_velmod_ImportWelllog.dat");
		if (fileName == null) return;

		File f = new File(fileName);
		if (!f.exists() || !f.canRead() || f.isDirectory())  return;
		
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(f));
			
            // Expects the format written by saveInputData: a count line, then for each entry a
            // file-name line and a line of header count and x, z and v columns. Any parse error
            // stops reading, and the entries read so far stay in the list.
            String line = reader.readLine().trim();
			int n=Integer.parseInt(line);
			for(int i=0;i<n;i++)
			{
				WellLogData data=new WellLogData();
				line = reader.readLine();
				data.filename = line.trim();

				line = reader.readLine();
				StringTokenizer tokenizer = new StringTokenizer(line);
				data.headLine = Integer.parseInt(tokenizer.nextToken());
				data.xCol     = Integer.parseInt(tokenizer.nextToken());
				data.zCol      = Integer.parseInt(tokenizer.nextToken());
				data.vCol      = Integer.parseInt(tokenizer.nextToken());
                list.add(data);
			}
			reader.close();
		}catch(Exception e) { try { if(reader!=null) reader.close(); } catch(Exception ex) {} return;}
	}
	/**
	 * save input data into the disk file
	 */
	private void saveInputData()
	{
		String fileName = FileNameManager.getFileName("_velmod_ImportWelllog.dat");
		if (fileName == null) return;
		try
		{
			FileOutputStream f_out = new FileOutputStream(fileName);
			PrintWriter w = new PrintWriter(f_out);
			int n=list.size();
			// The count line comes first so loadInputData knows how many entry pairs follow.
			w.println(n);
			
			for (int i=0;i<n;i++)
			{
				WellLogData data = (WellLogData)list.get(i);
				w.println(data.filename);
				// yCol is not written; the four numbers are separated by spaces so StringTokenizer
				// can split them on reading.
				w.println(data.headLine+"  "+data.xCol+"  "+data.zCol+"  "+data.vCol);
			}
			w.flush();
			w.close();
			f_out.close();
		}
		catch (Exception e) {	}
	}
	/**
	 * save well vel data into the disk file
	 * @param vList ArrayList[] all well velocity
	 */
	private void saveWellVelocityData(ArrayList []vList)
	{
		// Writes the number of wells, then for each well its point count followed by one "x z v"
		// line per point; this is the format loadWellVelocityData reads.
		String fileName = FileNameManager.getFileName("_velmod_WellVelocity.dat");
		if (fileName == null) return;

		try
		{
			FileOutputStream f_out = new FileOutputStream(fileName);
			PrintWriter w = new PrintWriter(f_out);
			int n=vList.length;
			
			w.println(n);
			for(int i=0;i<n;i++)
			{
			  ArrayList data=vList[i];
			  int       np=data.size();
			  w.println(np);

			  for(int j=0;j<np;j++)
			  {
				 Point p = (Point)data.get(j);
				 w.println(p.x+"  "+p.z+"  "+p.v);
			  }
			}
			w.flush();
			w.close();
			f_out.close();
		}
		catch (Exception e) { return;	}
	}
	/**
	 * load well vel data from the disk file
	 * @return ArrayList[] all well velocity
	 */
	public ArrayList[] loadWellVelocityData()
	{
		// Returns null when the file cannot be resolved or read, on any parse error, or when it
		// lists zero wells, so callers only need to check for null.
		String fileName = FileNameManager.getFileName("_velmod_WellVelocity.dat");
		if (fileName == null) return null;

		File f = new File(fileName);
		if (!f.exists() || !f.canRead() || f.isDirectory())  return null;
        
		ArrayList[] vList = null;
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(f));
			
            String line = reader.readLine().trim();                               //number of wells
			int       n=Integer.parseInt(line);
			vList=new ArrayList[n];
			
			for(int i=0;i<n;i++)
			{
			  vList[i]=new ArrayList();
			  line = reader.readLine().trim();
			  int np=Integer.parseInt(line);


			  for(int j=0;j<np;j++)
			  {
                line = reader.readLine();
				StringTokenizer tokenizer = new StringTokenizer(line);
				float   x = Float.parseFloat(tokenizer.nextToken());
				float   z = Float.parseFloat(tokenizer.nextToken());
				float   v = Float.parseFloat(tokenizer.nextToken());
				Point p=new Point(x,0.0f,z,v);
				vList[i].add(p);
			  }
			}
			reader.close();
		}
		catch(Exception e) {	try { if(reader!=null) reader.close(); } catch(Exception ex) {} return null;}
		// Zero wells is reported as null, the same as a missing file.
		if(vList!=null && vList.length==0) vList=null;
		
		return vList;
		
	}
	/**
	 * interpolate data according to the depth
	 * @param vList ArrayList[] all well velocity
	 * @return ArrayList[] points
	 */
	private ArrayList[] gridData(ArrayList []vList)
	{
		// Each well keeps its first point. Then, for each consecutive pair, the second point is
		// kept as is when the depth gap is at most dz, and otherwise interpolated samples replace
		// it. A pair whose depth decreases has a negative gap and is copied directly.
		int n=vList.length;

		for(int i=0;i<n;i++)
		{
		  ArrayList    griddata=new ArrayList();

		  ArrayList    data=vList[i];
		  Point        p,p1,p2;
		  // The first sample is kept unchanged and starts the resampled list.
		  griddata.add(data.get(0));

		  int np=data.size();
		  for(int j=1;j<np;j++)
		  {
             p1=(Point)data.get(j-1);
             p2=(Point)data.get(j);

			 if(p2.z-p1.z<=dz)
			 {
			    griddata.add(p2);
				continue;
			 }
             // Samples are taken at p1.z + m*dz, capped at p2.z, with x and v interpolated
             // linearly, until one reaches p2.z. With p1.z=0, p2.z=25 and dz=10 the samples fall at
             // 10, 20 and 25. The last equals p2.z, so p2 itself is not added again.
             int m=1;
			 float z;
			 do
			 {
				z=Math.min(p1.z+dz*(m++),p2.z);
				// x and v change linearly with depth between p1 and p2. For example, with
				// p1.v=1500 at z=0 and p2.v=2000 at z=25, the sample at z=10 gets
				// v=1500+10*500/25=1700.
				float x=p1.x+(z-p1.z)*(p2.x-p1.x)/(p2.z-p1.z);
			    float v=p1.v+(z-p1.z)*(p2.v-p1.v)/(p2.z-p1.z);
                p=new Point(x,0.0f,z,v);
				griddata.add(p);
			 }
			 while(!(z>=p2.z));

			 if(z!=p2.z) griddata.add(p2);
		  }
		  // The input array is changed in place and also returned.
		  vList[i]=griddata;
		}
	    return vList;
	}
	/***********************************************************************
	* the text field setup panel
	***********************************************************************/
	class TextInputPanel extends JPanel
	{
		private JTextField inputText;
		/**
		 * Without a location the field starts 30 pixels from the left edge.
		 */
		public TextInputPanel(String labelText, int size){ this(labelText,size,30); }
		
		public TextInputPanel(String labelText, int size,int location)
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c =  new GridBagConstraints();
			this.setLayout(layout);


			JLabel label = new JLabel(labelText);
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,0,0,0);
			layout.setConstraints(label,c);
			this.add(label);
			
			
			inputText = new JTextField(size);
			// The minimum size keeps the field from collapsing when the layout has too little
			// room.
			inputText.setMinimumSize(new Dimension(100,30));
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0,location,0,10);
			layout.setConstraints(inputText,c);
			this.add(inputText);
		}
		public JTextField getTextField() { return inputText; }
	}
	/**
	 * structure storing input data parameters
	 */
	class WellLogData
	{
		String  filename;                                                                                              //input ascii file name
		int     headLine;                                                                                         //the number of head line
		int     xCol;                                                                                             //x column index
		int     yCol;                                                                                             //y column index
		int     zCol;                                                                                             //z column index
		int     vCol;                                                                                             //v column index

	}
}
