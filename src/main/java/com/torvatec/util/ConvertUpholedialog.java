/*
 * Dialog that turns the data section of a LAS log file into an uphole text file. Browsing for the
 * input fills the combo box with the curve names found in the file, and the user types 1-based
 * column numbers for X, Y, Z and V. The radio buttons switch the output panel between .3dat and
 * .2dat names. Pressing OK runs convert, which reads the input twice: first to count data rows
 * into iPoints, then to write a header and the chosen columns, with iCount tracking progress. Both
 * counters are fields that convert resets in its finally block.
 */
package com.torvatec.util;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.SpringUtilities;
import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * This is a dialog which is used to convert a LAS log file to an uphole file.
 *
 */
public class ConvertUpholedialog extends Dialog implements FilePanel.BrowseButtonListener
{
	
	StatusBar statusBar;
	FilePanel inputFilePanel = null;
	FilePanel outputFilePanel = null;
	com.torvatec.gui.util.ActionPanel actionPanel = null;
	/**
	 * Holds the curve names found by searchKeyFromLas; list keeps the same tokens in the same
	 * order.
	 */
	private JComboBox comBox=null;
	private List list =null;
	/**
	 * Number of data rows counted in the first pass; incremented, never assigned, during counting,
	 * so it must start at zero.
	 */
	private int iPoints =0 ;
	private String[] foruphole=null;
	private JLabel info = null;
	private JLabel Xinfo = null;
	private JLabel Yinfo = null;
	private JLabel Zinfo = null;
	private JLabel Vinfo =null;
	private JTextField xField = null;
	private JTextField yField = null;
	private JTextField zField = null;
	private JTextField vField = null;
	private JRadioButton dat3 = null;
	private JRadioButton dat2 = null;
	/**
	 * 1-based column numbers parsed from the text fields; 1 selects the first whitespace-separated
	 * token of a data row.
	 */
	private int x = -1;
	private int y = -1;
	private int z = -1;
	private int v = -1;
	/**
	 * Rows written so far in the second pass; compared with iPoints to find the last row.
	 */
	private int iCount = 0;
	
	/**
	 * Constructor
	 * 
	 * @param parent the parent frame
	 */
	public ConvertUpholedialog(Frame parent)
	{
		super(parent, false);
		setTitle("Converting LAS File to UPHOLE");
		init();
	}
	
	/**
	 * Initialize the contents of this form
	 *
	 */
	private void init()
	{
		Container contentPane = getContentPane();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        contentPane.setLayout(layout);
        
        int row = 0;
        inputFilePanel = new FilePanel("Input Las Log File", "Input Las Log File", FilePanel.LOAD,true,"*.las");
        inputFilePanel.setColumns(30);
        // Browsing with button ID 0 calls BrowseButton, which ignores the ID.
        inputFilePanel.addBrowseButtonListener(this,0);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 10, 10,10);
        contentPane.add(inputFilePanel);
        layout.setConstraints(inputFilePanel, c);
       
		JPanel base = new JPanel();
		base.setLayout(new SpringLayout());
		
        info = new JLabel("Curve Info:");
        base.add(info);
        comBox = new JComboBox();
        Dimension d = comBox.getPreferredSize();
        comBox.setPreferredSize(d);
        comBox.setEditable(true);
        base.add(comBox);
        
        Xinfo = new JLabel("X:");
        base.add(Xinfo);
        xField = new JTextField("",8);
        base.add(xField);
        
        Yinfo = new JLabel("Y:");
        base.add(Yinfo);
        yField = new JTextField("",8);
        base.add(yField);
        
        Zinfo = new JLabel("Z:");
        base.add(Zinfo);
        zField = new JTextField("",8);
        base.add(zField);
        
        Vinfo = new JLabel("V:");
        base.add(Vinfo);
        vField = new JTextField("",8);
        base.add(vField);
        
        // Five rows by two columns must match the ten label and field components added above;
        // adding a field means changing the row count.
        SpringUtilities.makeCompactGrid(base,5, 2, 10, 10, 5, 5);
       
        c.gridx  = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 10, 0);
		this.getContentPane().add (base);
		layout.setConstraints(base, c);
		
		dat3 = new JRadioButton("Output .3dat File");
        c.gridx = 0;
        // row is not incremented here, so dat2 below shares this grid row and its larger left
        // inset places it beside dat3.
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0,6,3,0);
        contentPane.add(dat3);
        layout.setConstraints(dat3, c);
		dat3.setSelected(true);
		dat3.isSelected();
		ActionListener ll = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeTo3d();
			}
		};
		dat3.addActionListener(ll);
		

		
		dat2 = new JRadioButton("2dat");
	    dat2 = new JRadioButton("Output .2dat File");
	    c.gridx = 0;
	    c.gridy = row++;
	    c.weightx = 0;
	    c.weighty = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.WEST;
	    c.insets = new Insets(0,130, 3,0);
	    contentPane.add(dat2);
	    layout.setConstraints(dat2, c);
	    ll = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				changeTo2d();
			}
		};
		dat2.addActionListener(ll);
		// The group keeps at most one of the two buttons selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(dat3);
		bg.add(dat2);
		

		
        outputFilePanel = 
        	new FilePanel("Output UpHole File", "Input UpHole File", FilePanel.SAVE,true,"*.3dat");
        outputFilePanel.setColumns(30);
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 10, 10,10);
        contentPane.add(outputFilePanel);
        layout.setConstraints(outputFilePanel, c);
        
        actionPanel = new com.torvatec.gui.util.ActionPanel();
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 10, 10,10);
        layout.setConstraints(actionPanel, c);
        contentPane.add(actionPanel);
        ActionListener l = new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				convert();							
			}
        };
        actionPanel.getOkButton().addActionListener(l);
    
		l = new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancel();							
			}
        };
        actionPanel.getCancelButton().addActionListener(l);
        statusBar = new StatusBar();
        
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(10, 10, 5, 10);
        layout.setConstraints(statusBar, c);
        contentPane.add(statusBar);
	}

	/**
	 * Changes the filter and replaces the chosen name with a single space.
	 */
	protected void changeTo2d() 
	{
		dat2.setSelected(true);
		dat3.setSelected(false);
		this.outputFilePanel.setExtensionName("*.2dat");
		this.outputFilePanel.setFileName(" ");
	}

	protected void changeTo3d() 
	{
		dat3.setSelected(true);
		dat2.setSelected(false);
		this.outputFilePanel.setExtensionName("*.3dat");
		this.outputFilePanel.setFileName(" ");
	}

	/**
	 * Called by pressing the ok button
	 *
	 */
	private void convert()
	{
		// Non-numeric column text makes Integer.valueOf throw. The catch below reports the error,
		// and the finally block restores the dialog.
		if(!isCompleted()) return;
		// Declared outside the try so the catch and finally blocks can reach them.
		PrintWriter wr = null;
		LineNumberReader tempreader = null;
		LineNumberReader reader = null;
		try
		{
		// Disabled while converting and re-enabled in finally, which also runs after the early
		// returns below.
		actionPanel.getOkButton().setEnabled(false);
		statusBar.setText("Converting LAS File to UPHOLE ...");
		
		// Values below 1 or beyond the row's token count make the array lookups below throw, which
		// the catch reports.
		x = Integer.valueOf(this.getXFieldInfo());
		y = Integer.valueOf(this.getYFieldInfo());
		z = Integer.valueOf(this.getZFieldInfo());
		v = Integer.valueOf(this.getVFieldInfo());
		String outFile = this.getOutputFileName();

		//check that the output file is writable
	    File f = new File(outFile);
	    // Only refuses an existing read-only file; a missing file is created when the writer
	    // opens.
	    if(f.exists() && !f.canWrite())
	    {
	      JOptionPane.showMessageDialog(this, "File "+ outFile +" does not have write permission.",
	      "Info",JOptionPane.INFORMATION_MESSAGE);
	      return;
	    }
		String inFile = this.getInputFileName();
		File lasFile = new File(inFile);
		if(!lasFile.exists() || !lasFile.isFile())
		{
			JOptionPane.showMessageDialog(this, "File "+ inFile +" does not exist.",
					"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
	    // Opening the stream creates or truncates the output before the input is read.
	    wr = new PrintWriter(new FileOutputStream(outFile));
		
		//Count the total points in LAS file
		tempreader = new LineNumberReader(new FileReader(lasFile));
		String tempLine = null;
		// Counts every line after a line containing "~A" up to the first blank line or end of
		// file; five data rows give iPoints = 5.
		while((tempLine = tempreader.readLine()) != null)
		{
			if(tempLine.contains("~A"))
			{
				while((tempLine = tempreader.readLine()) != null && !tempLine.trim().equals(""))
					iPoints++;					
			}
			else
				continue;
		}

		tempreader.close();
		//output the uphole file
		reader = new LineNumberReader(new FileReader(lasFile));
		
		String line = null;
		
		while((line = reader.readLine()) != null)
		{
			// The unit given with DEPT, such as .FT, chooses the unit code: "1 2" for feet, otherwise
			// "1 1".
			if(line.trim().split("\\s+")[0].contains("DEPT"))
			{
				if(line.split(":")[0].contains("FT"))
					wr.println("1 2");
				else
					wr.println("1 1");
				// Each interior row is written twice, so five points give (5-1)*2 = 8 lines: 1 +
				// 3*2 + 1.
				wr.println(String.valueOf((iPoints-1)*2));
			}

			if(!line.contains("~A"))
				continue;
			// Reads the same rows the first pass counted, stopping at a blank line or end of file.
			while(((line=reader.readLine()) != null) && (!line.trim().equals("")))
			{
				iCount ++;
				foruphole = new String[4];
				foruphole[0] = line.trim().split("\\s+")[x-1];
				foruphole[1] = line.trim().split("\\s+")[y-1];
				foruphole[2] = line.trim().split("\\s+")[z-1];
				foruphole[3] = line.trim().split("\\s+")[v-1];
				// the first and last points are written once, the interior points twice
				if(iCount==1 || iCount== iPoints)
					wr.println(foruphole[0]+" "+foruphole[1]+ " "+foruphole[2]+" "+foruphole[3]);
				else
				{
					wr.println(foruphole[0]+" "+foruphole[1]+ " "+foruphole[2]+" "+foruphole[3]);
					wr.println(foruphole[0]+" "+foruphole[1]+ " "+foruphole[2]+" "+foruphole[3]);
				}
				foruphole = null;
				// Fraction done, from 1/iPoints up to 1.
				statusBar.setProgressValue((float ) iCount/ iPoints);
			}
		}

		wr.close();
		iPoints = 0;
		iCount = 0;
		JOptionPane.showMessageDialog(this, "Converting LAS File to UPHOLE has been completed .", "Info",
				JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed run closes the writer and deletes the partial output file.
			if(wr != null)
			{
				wr.close();
				new File(this.getOutputFileName()).delete();
			}
			JOptionPane.showMessageDialog(this, "Converting LAS File to UPHOLE failed: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		finally
		{
			com.torvatec.Debug.closeQuietly(tempreader);
			com.torvatec.Debug.closeQuietly(reader);
			// Resetting here keeps iPoints from carrying a count into the next conversion, since
			// the counting loop only adds to it.
			iPoints = 0;
			iCount = 0;
			actionPanel.getOkButton().setEnabled(true);
			statusBar.setText("");
			statusBar.setProgressValue(0.0F);
		}
	}
		
	/**
	 * Fills comBox with the first token of each line after "~Curve Information Block", skipping #
	 * lines, up to the line containing "Curve Data" or the next ~ section. The combo is cleared
	 * only when that header is found, so a file without it keeps the previous items.
	 */
	private void searchKeyFromLas(String inputFileName)
	{
		String line = null;
		// A fresh list per call keeps i aligned with it, since i starts at 0.
		list = new List();
		int i=0;
		LineNumberReader reader = null;
		if(inputFileName == null)
		{
			return;
		}
		try
		{
		File lasFile = new File(inputFileName);
		if(!lasFile.exists()||!lasFile.isFile())
		{
			return;
		}
		reader = new LineNumberReader(new FileReader(lasFile));

		while((line = reader.readLine())!=null)
		{
			if(line.contains("~Curve Information Block"))
			{
				comBox.removeAllItems();
				// Skips the comment lines that start with #.
				line = reader.readLine();
				while (line != null && line.startsWith("#")) 
				{
		            line = reader.readLine();
		        }
		        
		        while (line != null && !line.contains("Curve Data") && !line.trim().startsWith("~")) 
		        {
					list.add(line.trim().split("\\s+")[0]);
		            line = reader.readLine();
		            // Reads back the token just added at index i, so the combo and list stay in
		            // the same order.
		            this.comBox.addItem(list.getItem(i));
		            i++;
		        }
		        // Stops after the first curve block; later lines of the file are not read.
		        if(line == null || line.contains("Curve Data") || line.trim().startsWith("~"))
		        	break;
			}
		}
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			com.torvatec.Debug.closeQuietly(reader);
		}
		
	}
	/**
	 * Checks the fields in order and shows a message only for the first empty one; numeric content
	 * is not checked here.
	 */
	private boolean isCompleted()
	{
		if(this.getInputFileName()== null || this.getInputFileName().equals(""))
		{
			JOptionPane.showMessageDialog(this, "Input Las File is not specified", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
	
		if(this.getOutputFileName() == null || this.getOutputFileName().equals(""))
		{
			JOptionPane.showMessageDialog(this, "Output log File is not specified", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(this.getXFieldInfo() == null || this.getXFieldInfo().equals(""))
		{
			JOptionPane.showMessageDialog(this, "X is not specified", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(this.getYFieldInfo() == null || this.getYFieldInfo().equals(""))
		{
			JOptionPane.showMessageDialog(this, "Y is not specified", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(this.getZFieldInfo() == null || this.getZFieldInfo().equals(""))
		{
			JOptionPane.showMessageDialog(this, "Z is not specified", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(this.getVFieldInfo() == null || this.getVFieldInfo().equals(""))
		{
			JOptionPane.showMessageDialog(this, "V is not specified", "Error",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true; 
	}
	private String getInputFileName()
	{
		return inputFilePanel.getFileName();
	}
	private String getOutputFileName()
	{
		return outputFilePanel.getFileName();
	}
	private String getXFieldInfo()
	{
		return xField.getText();
	}
	private String getYFieldInfo()
	{
		return yField.getText();
	}
	private String getZFieldInfo()
	{
		return zField.getText();
	}
	private String getVFieldInfo()
	{
		return vField.getText();
	}

	/**
	 * Ignores both arguments and rereads the name from the input panel.
	 */
	@Override
	public void BrowseButton(String fileName, int buttonID)
	{
		searchKeyFromLas(this.getInputFileName());
		
	}
	
	/**
	 * Shows the dialog on its own with a bare Frame as owner.
	 */
	public static void main(String[] arg)
	{
	  Frame frame = new Frame();
	  ConvertUpholedialog convertUphole = new ConvertUpholedialog(frame);
	  convertUphole.pack();
	  WindowUtil.showCentered(convertUphole);
	}	
   
}
