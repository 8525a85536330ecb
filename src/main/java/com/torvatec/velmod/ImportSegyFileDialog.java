/*
 * Collects an ordered list of SEGY entries, each holding a file name, X coordinate, Z start depth
 * and trace spacing, and lets the user step through them by a 1-based index. Each move or save
 * first runs getParameters, which parses the text fields into the shared fields filename, x, z and
 * dx. updateData then copies those values into the entry at the index, or appends one, and
 * updateInput refills the fields. Apply also writes the list to the default parameter file, reads
 * every SEGY file into a float trace matrix plus a Point, and passes the array to the registered
 * Listener. runSegyTrace performs the same load from a named parameter file without showing the
 * dialog.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.TomoFileDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ImportSegyFileDialog extends JDialog 
{
	private JLabel				indexLabel;
	/**
	 * 1-based position in list; a value of list.size()+1 stands for a new entry that is not stored
	 * yet.
	 */
	private int					index;
	private String			filename;
	/**
	 * Last values parsed by getParameters; updateData copies them into the list, and updateInput
	 * reuses z and dx as defaults for a new entry.
	 */
	private float				x,z,dx;
	private JTextField	asciiFileFile;
	private JButton			asciiFileBtn;
	private JTextField	xTextField;
	private JTextField	zTextField;
	private JTextField	dxTextField;
	
	/**
	 * Holds TraceData entries in display order; loadInputData replaces it with a new list each
	 * time it runs.
	 */
	private	ArrayList			list;
	private StatusBar	statusBar;
	
	/**
	 * Only one listener is kept; a second AddListener call replaces the first.
	 */
	private Listener	listener;

	public void AddListener(Listener l)
	{
		listener = l;
	}
	
	/**
	 * Builds no components and leaves list null; runSegyTrace still works because it loads the
	 * list before reading any SEGY data.
	 */
	public ImportSegyFileDialog()
	{
	}
	
	/**
	 * The dialog is modeless. init must run before updateInput, which writes to indexLabel and the
	 * text fields, and loadInputData must run before it too, which creates list.
	 */
	public ImportSegyFileDialog(Frame parent,StatusBar status)
	{
		super(parent,false);
		setTitle("Input SEGY");
		statusBar = status;
		
		index = 1;
		init();
		addMenuBar();
		loadInputData(null);
		updateInput();
		
		WindowListener l = new WindowAdapter() 
		{
			public void windowClosing(WindowEvent e) 
			{
				close();
			}
		};
		addWindowListener(l);
	}
	
	private void addMenuBar()
	{
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		
		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);
		
		JMenuItem loadItem = new JMenuItem("Load Parameters");
		JMenuItem saveItem = new JMenuItem("Save Parameters");
		JMenuItem exitItem = new JMenuItem("Exit");
		fileMenu.add(loadItem);
		fileMenu.add(saveItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);
		
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				loadFile();
			}
		};
		loadItem.addActionListener(l);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveFile();
			}
		};
		saveItem.addActionListener(l);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		exitItem.addActionListener(l);
		
		return;
	}
	
	private void init()
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
	
		contentPane.setLayout(layout);
	
		ActionListener l = null;
		JButton btn;
		TextInputPanel textPanel;
		int row =0;

		// Previous file button : <
		btn = new JButton("<");
		btn.setToolTipText("Previous File");
		c.gridx = 0;   c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		// The three navigation buttons and the index label all sit in the same grid cell; only
		// their left insets (10, 55, 100, 180) separate them along the row.
		layout.setConstraints(btn, c);
		contentPane.add(btn);

		// Action listener for previous ascii file.
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				prevAsciiFile();
			}
		};
		btn.addActionListener(l);

		// Next file button : >
		btn = new JButton(">");
		btn.setToolTipText("Next File");
		c.gridx = 0;   c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 55, 0, 10);
		layout.setConstraints(btn, c);
		contentPane.add(btn);

		// Action listener for next ascii file.
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				nextAsciiFile();
			}
		};
		btn.addActionListener(l);

		// Delete current file button
		btn = new JButton("X");
		btn.setToolTipText("Remove File");
		c.gridx = 0;   c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 100, 0, 10);
		layout.setConstraints(btn, c);
		contentPane.add(btn);

		// Action listener for deleting current ascii file.
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				deleteAsciiFile();
			}
		};
		btn.addActionListener(l);

		// Show file index
		indexLabel = new JLabel(""+index);
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 180, 0, 10);		
		layout.setConstraints(indexLabel, c);
		contentPane.add(indexLabel);
		
		int dd = 0;
		// Unless FileNameManager.osName equals "window" ignoring case, the Browse button gets an
		// extra 50 pixels of left inset.
		if(FileNameManager.osName.compareToIgnoreCase("window")!=0) dd=50;

		// Create "Input SEGY file" Label.
		JLabel label = new JLabel("Input SEGY File :");
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);		
		layout.setConstraints(label, c);
		contentPane.add(label);

		// Create "Input SEGY file" Textfield.
		asciiFileFile = new JTextField(16);
		c.gridx = 0;   c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);		
		layout.setConstraints(asciiFileFile, c);
		contentPane.add(asciiFileFile);

		// Create "Input SEGY file" Button : Browse.
		asciiFileBtn = new JButton("Browse");
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 150+dd, 0, 10);		
		layout.setConstraints(asciiFileBtn, c);
		contentPane.add(asciiFileBtn);

		// Action listener for'Browse'.
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getAsciiFile();
			}
		};
		asciiFileBtn.addActionListener(l);

		// Create "X Coordinate" Textfield.
		textPanel = new TextInputPanel("X Coordinate: ",8,130);
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);		
		layout.setConstraints(textPanel, c);
		contentPane.add(textPanel);
		xTextField = textPanel.getTextField();
		
		// Create "Z Start Depth" Textfield.
		textPanel = new TextInputPanel("Z Start Depth: ",8,130);
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);		
		layout.setConstraints(textPanel, c);
		contentPane.add(textPanel);
		zTextField = textPanel.getTextField();
		
		// Create "Trace Spacing" Textfield.
		textPanel = new TextInputPanel("Trace Spacing: ",8,130);
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);		
		layout.setConstraints(textPanel, c);
		contentPane.add(textPanel);
		dxTextField = textPanel.getTextField();
	
		// Create "Apply" Button
		JButton okButton = new JButton("Apply");
		c.gridx = 0;   c.gridy = row;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Apply and Close share one cell; the opposite left insets, -80 and 80, place them on
		// either side of the centre.
		c.insets = new Insets(20, -80, 10, 0);		
		layout.setConstraints(okButton, c);

		// Action listener for 'Apply'.
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};
		okButton.addActionListener(l);
		contentPane.add(okButton);

		// Create "Close" Button
		JButton closeButton = new JButton("Close");
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 1; c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 80, 10, 0);		
		layout.setConstraints(closeButton, c);

		// Action listener for 'Close'.
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
		};
		closeButton.addActionListener(l);
		contentPane.add(closeButton);
	}
	
	/**
	 * With invalid fields it still moves back but discards the edits; with valid fields it stores
	 * them first. At index 1 it does nothing.
	 */
	private void prevAsciiFile()
	{
		if(index==1)return;
		String msg = getParameters();
		if(msg!=null)
		{
			// invalid input is not stored, just move back
			index--;
			updateInput();
			return;
		}

		updateData();
		index--;
		updateInput();
		return;
	}

	/**
	 * Invalid input blocks the move with no message. Because updateData appends when the index is
	 * one past the end, the index can reach at most list.size()+1 here.
	 */
	private void nextAsciiFile()
	{
		String msg = getParameters();
		if(msg!=null)return;
		updateData();
		
		index++;
		updateInput();
	}

	/**
	 * Removing an entry shifts the later ones down, so the same index now shows the next entry.
	 * Example: with 3 entries at index 3, removal leaves index 3 as the blank new-entry slot.
	 */
	private void deleteAsciiFile()
	{
		int n = list.size();
		if(index<=n)
		{
			list.remove(index-1);
			asciiFileFile.setText("");
			xTextField.setText("");
			zTextField.setText("");
			dxTextField.setText("");
			// updateInput returns early when the list has become empty, so the fields cleared
			// above stay blank.
			updateInput();
		}else
		{
			// clean input textfield
			asciiFileFile.setText("");
			xTextField.setText("");
			zTextField.setText("");
			dxTextField.setText("");
		}
	}
	
	/**
	 * Appends when the index is past the end, otherwise overwrites the entry in place; it relies
	 * on getParameters having just filled filename, x, z and dx.
	 */
	private void updateData()
	{
		int n = list.size();
		if(index>n)
		{
			TraceData data = new TraceData();
			data.filename	= filename;
			data.x				= x;
			data.z				= z;
			data.dx				= dx;
			list.add(data);
		}else
		{
			TraceData data = (TraceData)list.get(index-1);
			data.filename	= filename;
			data.x				= x;
			data.z				= z;
			data.dx				= dx;
		}
	}

	private void updateInput()
	{
		indexLabel.setText(""+index);
		int n = list.size();
		// With an empty list the fields keep whatever they hold, so at start-up with no parameter
		// file they stay empty.
		if(n==0)return;
		
		if(index>n)
		{
			asciiFileFile.setText("");
			xTextField.setText("");
			// A new entry defaults to the depth and spacing last parsed, so consecutive files need
			// only a new name and X.
			zTextField.setText(""+z);
			dxTextField.setText(""+dx);
		}else
		{
			TraceData data = (TraceData)list.get(index-1);
			asciiFileFile.setText(data.filename);
			xTextField.setText(""+data.x);
			zTextField.setText(""+data.z);
			dxTextField.setText(""+data.dx);
		}
	}
	
	/**
	 * The order is validate, store the current entry, persist the list to the default file, and
	 * then read every SEGY file. The progress bar resets to 0 whether or not loading succeeds.
	 */
	private void ok()
	{
		String msg = getParameters();
		if(msg!=null)
		{
			JOptionPane.showMessageDialog(this, msg,"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		updateData();
		saveInputData(null);
		
		ArrayList traceList[] = loadSegyData();
		if(statusBar!=null)statusBar.setProgressValue(0);
		if(traceList==null)return;
		if(listener!=null)listener.updateSegyTrace(traceList);
	}

  /**
   * Element i of the result matches list entry i. The load is all or nothing: one failing file
   * gives null after its error dialog.
   */
  private ArrayList[] loadSegyData()
  {
		int nsegy = list.size();
		ArrayList[] traceList = new ArrayList[nsegy];
		
		for(int i=0;i<nsegy;i++)
		{
			TraceData data = (TraceData)list.get(i);
			ArrayList traceData = loadSegyData(data.filename,data.x,data.z,data.dx);
			if(traceData==null) return null;
			traceList[i] = traceData;
		}

		return traceList;
  }

  /**
   * Returns a two-element list, a Point at position 0 and a float[nTraces][nSamples] array at
   * position 1, or null on any exception.
   */
  private ArrayList loadSegyData(String segyFileName, float x, float z, float dx)
  {
		ArrayList traceData = null;
		RandomAccessFile segyFile = null;
		
		try 
		{
			segyFile = new RandomAccessFile(segyFileName,"r");
			long length = segyFile.length();

			// get the number of traces in this SEGY file and other parameters
			segyFile.seek(3714);
			int nSamples = segyFile.readUnsignedShort();
			float dz = ((float)segyFile.readShort())/1000;
			// Each trace takes a 240-byte header plus nSamples 4-byte floats. Example: nSamples
			// 1000 and length 46000 give (46000-3600)/4240 = 10 traces. A trailing partial trace
			// is dropped by the integer division, and a file shorter than 3600 bytes gives a
			// negative count that throws when the array is created.
			int nTraces = (int)((length-3600)/(240L+nSamples*4L));

			// read the samples of each trace
			float[][] traces = new float[nTraces][nSamples];
			// Largest absolute sample over all traces of the file; it is returned as p.v.
			float max = 0;
			
			for(int i=0;i<nTraces;i++) 
			{
				if(statusBar!=null)statusBar.setProgressValue((1.0f+i)/nTraces);

				// 3840 = 3600 + 240 skips the file header and this trace's own header. Example: i
				// = 2 and nSamples 1000 give 3840 + 4240*2 = 12320.
				long p = 3840L+(240L+nSamples*4L)*i;
				segyFile.seek(p);

				for(int j=0;j<nSamples;j++) 
				{
					// RandomAccessFile.readFloat reads four bytes in big-endian order as an IEEE
					// 754 float.
					traces[i][j] = segyFile.readFloat();
					float v = Math.abs(traces[i][j]);
					if(max<v)max=v;
				}
			}

			segyFile.close();

			Point p = new Point();
			p.x = x;
			p.z = z;
			p.dx = dx;
			p.dz = dz;
			p.v	= max;
			
			traceData = new ArrayList();
			traceData.add(p);
			traceData.add(traces);

		}catch (Exception e) 
		{
			// Closes the file before reporting; the nested catch keeps a failing close from hiding
			// the original error.
			try { if(segyFile!=null) segyFile.close(); } catch (Exception ex) {}
			Debug.printStackTrace(e);
			String msg = "Error: To load SEGY file.\n"+e.getMessage();
			JOptionPane.showMessageDialog(this, msg,"Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		return traceData;
	}

  
	private void close()
	{
        setVisible(false);
        dispose();
	}
	
	/**
	 * Only fills the text field; the name reaches the list on the next move, Apply or save.
	 */
	private void getAsciiFile()
	{
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load SEGY File",FileDialog.LOAD,"*.sgy");
		String fileName = fileDialog.getFileName();
		if(fileName==null || fileName.length()<1)return;
		asciiFileFile.setText(fileName);
	}
	
	/**
	 * Returns null when all fields are valid, otherwise the message for the first bad field. msg
	 * is set before each parse, so an exception returns the message for the field that failed.
	 * Example: X "abc" gives "Error: X Coordinate is invalid". The fields parsed before the
	 * failure stay updated. dx must be positive, while x and z may be any float.
	 */
	private String getParameters()
	{
		String msg = null;
		try
		{
			msg = "Error: file name is invalid";
			filename = asciiFileFile.getText();
			if(filename==null||filename.trim().length()==0)return msg;

			msg = "Error: X Coordinate is invalid";
			x = Float.parseFloat(xTextField.getText());
			
			msg = "Error: Z Start Depth is invalid";
			z = Float.parseFloat(zTextField.getText());
			
			msg = "Error: Trace Spacing is invalid";
			dx = Float.parseFloat(dxTextField.getText());
			if(dx<=0)return msg;
			
			msg = null;
		}catch(Exception e)
		{
			return msg;
		}
		
		return msg;
	}
	
	/**
	 * Puts the label and its text field in one grid cell; the field's left inset of location
	 * pixels pushes it right of the label.
	 */
	private class TextInputPanel extends JPanel
	{
		private JTextField inputText;
		
		public TextInputPanel(String text,int size)
		{
			this(text,size,30);
		}

		public TextInputPanel(String text,int size,int location)
		{
			
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
	
		// Create input label.
			JLabel label = new JLabel(text);
			c.gridx = 0;   	c.gridy = 0;
			c.weightx = 1; 	c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 0, 0, 0);		
			layout.setConstraints(label, c);
			add(label);

			inputText = new JTextField(size);
			// Keeps the field at least 100 by 30 pixels when the layout shrinks.
			inputText.setMinimumSize(new Dimension(100,30));
			c.gridx = 0;   	c.gridy = 0;
			c.weightx = 1; 	c.weighty = 1;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, location, 0, 10);		
			layout.setConstraints(inputText, c);
			add(inputText);
		}
		
		public JTextField getTextField()
		{
			return inputText;
		}
	}

	private class TraceData
	{
		String	filename;
		float		x,z;
		float		dx,dz;
	}

	/**
	 * Receives one element per SEGY entry, each a list of [Point, float[][]] as built by
	 * loadSegyData.
	 */
	public interface Listener
	{
		public void updateSegyTrace(ArrayList[] traceList);
	}

	// run import
	public void runSegyTrace(String fileName,Listener listener)
	{
		loadInputData(fileName);
		ArrayList[] traceList = loadSegyData();
		if(traceList==null) return;
		if(listener!=null)listener.updateSegyTrace(traceList);
		dispose();
	}
	
	/**
	 * Reads a count line, then two lines per entry: the file name, and x z dx separated by
	 * whitespace. Any error stops reading silently, but keeps the entries parsed so far; a missing
	 * or unreadable file leaves the list empty.
	 */
	private void loadInputData(String fileName)
	{
		list = new ArrayList();
		if(fileName==null)fileName = FileNameManager.getFileName("_velmod_ImportSegyTrace.parm");
		if(fileName==null)return;

		File file = new File(fileName);
		if(!file.exists()||!file.canRead()||file.isDirectory())return;

		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new FileReader(file));
			
			// An empty file makes readLine return null, and the resulting exception lands in the
			// catch below.
			String line = reader.readLine().trim();
			int n = Integer.parseInt(line);
			
			for (int i=0;i<n;i++) 
			{
				TraceData data = new TraceData();
				line = reader.readLine();
				data.filename	= line.trim();

				line = reader.readLine();
				StringTokenizer tokenizer = new StringTokenizer(line);
				data.x = Float.parseFloat(tokenizer.nextToken());
				data.z = Float.parseFloat(tokenizer.nextToken());
				data.dx = Float.parseFloat(tokenizer.nextToken());

				list.add(data);
			}
			
			reader.close();
		}catch(Exception e)
		{
			try { if(reader!=null) reader.close(); } catch (Exception ex) {}
		}
	}

	/**
	 * Writes the same layout loadInputData reads, e.g. "1", "a.sgy", "0.0  10.0  5.0". Any failure
	 * is shown in an error dialog.
	 */
	private void saveInputData(String fileName)
	{
		if(fileName==null)fileName = FileNameManager.getFileName("_velmod_ImportSegyTrace.parm");
		if(fileName==null)return;

    try
    {
			FileOutputStream stream = new FileOutputStream(fileName);
	    PrintWriter writer = new PrintWriter(stream);
	    
			int n = list.size();
			writer.println(n);
	    
			for (int i=0;i<n;i++) 
			{
		    TraceData data = (TraceData)list.get(i);
		    writer.println(data.filename);
		    writer.println(data.x + "  " + data.z + "  " + data.dx);
			}
			
	    writer.flush();
	    writer.close();
	    stream.close();
    }catch(Exception e)
    {
			String msg = "Error: To save parameters.\n"+e.getMessage();
			JOptionPane.showMessageDialog(this, msg,"Error", JOptionPane.ERROR_MESSAGE);
    }
	}

	private void loadFile()
	{
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Load Segy-Trace Parameters",FileDialog.LOAD,"*ImportSegyTrace*.parm");
		String fileName = fileDialog.getFileName();
		if(fileName==null||fileName.length()<1)return;
		loadInputData(fileName);
		// Clamps the index to at most one past the end. Example: index 5 with a loaded file of 2
		// entries becomes 3.
		if(index>list.size()+1)index = list.size()+1;
		updateInput();
	}

	/**
	 * Validates first, but stores the current entry only once a file name is chosen, so cancelling
	 * the dialog leaves the list unchanged.
	 */
	private void saveFile()
	{
		String msg = getParameters();
		if(msg!=null)
		{
			JOptionPane.showMessageDialog(this, msg,"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		TomoFileDialog fileDialog = new TomoFileDialog(this, "Save Segy-Trace Parameters",FileDialog.SAVE,"*ImportSegyTrace*.parm");
		String fileName = fileDialog.getFileName();
		if(fileName==null||fileName.length()<1)return;
		updateData();
		saveInputData(fileName);
	}

}
