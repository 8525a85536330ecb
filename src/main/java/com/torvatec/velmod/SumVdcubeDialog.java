/*
 * Lets the user pick velocity-cube .sgy files and joins their velocity panels into one output file
 * ordered by velocity. The constructor's type picks vdcube or vtcube naming. init fills the
 * available list va from the project folder, and doSelect and doRemove move names between va and
 * the selected list vs. Apply starts a MegerTask thread that runs one of two merge methods over
 * vs. Each merge reads header values from every file, builds a per-panel table sorted by velocity,
 * then copies each panel's traces, padded to the largest sample count, after a header taken from
 * the first panel written.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.Dialog;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.ByteUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

public class SumVdcubeDialog extends Dialog  {
    // each element of "va" stores the name of a .sgy file
	private Vector va;			// Available files
	/**
	 * The order of vs is the order panels enter the stable velocity sort. Among equal velocities
	 * it decides which panel comes first and, at equal trace length, which one the no-duplicate
	 * merge keeps.
	 */
	private Vector vs;			// Selected files
	private JButton selectBtn;	// select a file in "va" to "vs"
	private JButton removeBtn;	// cancel a file in "vs" to "va"
	private ActionPanel ap;
	private JList listA, listS;
	private StatusBar statusBar;
	private JRadioButton noDuplicateButton;

	/**
	 * Project folder including its trailing separator, e.g. "C:/p/" for "C:/p/abc.prj". It stays
	 * null when no project is given; inputPath prepends it to bare file names.
	 */
	private String prjHome = null;
	private FilePanel outFile;
	
	/**
	 * Fragment a name must contain to be listed from the project folder, also used in the default
	 * output name. typeStr2 is the upper-case label for the title and messages, and its lower-case
	 * form drives the chooser filter.
	 */
	private String typeStr1;
	private String typeStr2;

	/**
	 * Last merge thread started; doApply checks it so that only one merge runs at a time.
	 */
	private MegerTask task;

	/**
	 * Any type other than 1 selects the vtcube strings. Both strings must be set before init,
	 * which uses them to filter files and build labels.
	 */
	public SumVdcubeDialog(Frame parent, String prjName, int type) {
		super(parent, true);
		if (type==1) {
		    typeStr1="_vdcube_";
		    typeStr2 = "VDCUBE";
		} else {
		    typeStr1="_vtcube_";
		    typeStr2 = "VTCUBE";		    
		}
		init(prjName);
		addMenuBar();
		// Without a project, init lists no files and leaves prjHome null, so the dialog is shown
		// empty until the warning closes it.
		if (prjName == null) {
			// Warn and close the dialog shortly after it is created.
			new Thread() {
				public void run() {
					try {
						sleep(100);
					} catch (Exception e) {};
					JOptionPane.showMessageDialog(SumVdcubeDialog.this, 
						"Open project first", "Warning", JOptionPane.WARNING_MESSAGE);
					doClose();
				}
			}.start();
		}
	}

	/**
	 * Load File adds chosen files to the available list through loadFile; Exit closes the dialog
	 * the same way the Close button does.
	 */
	private void addMenuBar() {
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);
		JMenuItem loadItem = new JMenuItem("Load File");
		JMenuItem exitItem = new JMenuItem("Exit");
		fileMenu.add(loadItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadFile();
			}
		};
		loadItem.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doClose();
			}
		};
		exitItem.addActionListener(l);
		return;
	}

	/**
	 * In-place bubble sort in ascending String.compareTo order, so upper-case letters sort before
	 * lower-case, and full paths from loadFile sort by their whole path. Every element must be a
	 * String or the cast fails.
	 */
	private void sortingName(Vector v) {
		int nsize = v.size();
		for (int i=nsize-1; i>=1; i--) {
			for (int j=0; j<i; j++) {
				String str1 = (String)v.elementAt(j);
				String str2 = (String)v.elementAt(j+1);
				if (str1.compareTo(str2)>0) {
					v.setElementAt(str1, j+1);
					v.setElementAt(str2, j);
				}
			}
		}
	}

	/**
	 * For "C:/p/abc.prj" the base is "abc" (the last four characters are dropped), the prefix is
	 * "abc_vdcube_", prjHome is "C:/p/" and the default output is "C:/p/abc_vdcube_sum.sgy". A
	 * failure while scanning is only printed, and va keeps whatever it held at that point.
	 */
	private void init(String projectName) {
		int listWidth=200;
		// Initialize vectors and data
		String vdcubeBaseName=null;
		va = new Vector();
		vs = new Vector();
		listA = new JList();
		listA.setFixedCellWidth(listWidth);
		listS = new JList();
		listS.setFixedCellWidth(listWidth);

		if (projectName != null) {
			try {
				File file = new File(projectName);
				String path = file.getPath();
				String prjName = file.getName();
				// A name shorter than four characters throws here; the catch only prints it, so
				// prjHome and the default output name stay unset.
				String prjBaseName=prjName.substring(0,prjName.length()-4);
				vdcubeBaseName=prjBaseName+typeStr1;
				prjHome = path.substring(0, path.length()-prjName.length());
				file = new File(prjHome);
				File[] files = file.listFiles();
				for (int i=0; i<files.length; i++) {
					String fname = files[i].getName();
					// Only names that contain typeStr1 and end in .sgy are offered; subfolders are
					// not searched.
					if (fname.indexOf(typeStr1)>=0 && fname.endsWith(".sgy")) {
						va.addElement(fname);
					}
				}
				sortingName(va);
			}
			catch (Exception e) {
				Debug.printStackTrace(e);
			}
		}
		listA.setListData(va);

		// Construct GUI
		setTitle("Merge " + typeStr2 + " Files");
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout(); 
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;
		// Every component sits in grid column 0, and left insets shift it sideways: pos1 =
		// 10+200+30 = 240 for the arrow buttons, and pos2 = 296 for the selected list and its
		// label.
		int pos1 = 10+listWidth+30;
		int pos2 = 10+listWidth+86;

		// Information about data
		JLabel label = new JLabel("Available " + typeStr2 + " Files");
		c.gridx = 0;  c.gridy = row;
		c.weightx = 0.0;  c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10, 0, 0);
		layout.setConstraints(label, c);
		contentPane.add(label);

		label = new JLabel("Selected "  + typeStr2 + " Files");
		// The post-increment keeps this label on row 0 beside the first label; row becomes 1 for
		// the lists.
		c.gridy = row++;
		c.insets = new Insets(10,pos2,0,10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		listA.setListData(va);
		JScrollPane scrollPane = new JScrollPane(listA,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS
		);
		scrollPane.setMinimumSize(new Dimension(listWidth,200));
		c.gridy = row;
		c.insets = new Insets(10,10, 0, 10);
		layout.setConstraints(scrollPane, c);
		contentPane.add(scrollPane);

		selectBtn = new JButton(">>");
		selectBtn.setMinimumSize(new Dimension(60,30));
		c.gridy = row;
		c.insets = new Insets(0,pos1, 0, 0);
		layout.setConstraints(selectBtn, c);
		contentPane.add(selectBtn);

		removeBtn = new JButton("<<");
		removeBtn.setMinimumSize(new Dimension(60,30));
		c.gridy = row;
		// Both arrow buttons share one cell; the 60-pixel top inset places << below >>.
		c.insets = new Insets(60,pos1, 0, 0);
		layout.setConstraints(removeBtn, c);
		contentPane.add(removeBtn);

		listS.setListData(vs);
		JScrollPane scrollPaneS = new JScrollPane(listS,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS
			);
		scrollPaneS.setMinimumSize(new Dimension(200,200));
		// Row 1 holds both lists and the buttons; after this, row moves to 2 for the checkbox.
		c.gridy = row++;
		c.insets = new Insets(10,pos2,0,10);
		layout.setConstraints(scrollPaneS, c);
		contentPane.add(scrollPaneS);

        noDuplicateButton=new JRadioButton("Remove Duplicated Velocity Panels");
        c.gridx = 0;
        c.gridy = row++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10,10, 0,10);
        layout.setConstraints(noDuplicateButton, c);
        contentPane.add(noDuplicateButton); 
        noDuplicateButton.setSelected(false); 

		outFile = new FilePanel("Output Merged "+typeStr2+ " File", "Output Merged " + typeStr2+" File",
			FilePanel.SAVE, true, "*.sgy");
		outFile.setColumns(48);
		if (vdcubeBaseName !=null) {
			// The default output lies in the project folder; the user can change it in the panel
			// before pressing Apply.
			outFile.setFileName(prjHome+vdcubeBaseName+"sum.sgy");
		}
		c.gridy = row++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(outFile, c);
		contentPane.add(outFile);

		ap = new ActionPanel();
		c.gridy = row++;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10,0,0,0);
		layout.setConstraints(ap, c);
		contentPane.add(ap);

		statusBar = new StatusBar();
		c.gridy = row++;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0,0,0,0);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);

		// Setup listeners
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == ap.getRunButton()) {
					doApply();
				}
				else if (e.getSource() == ap.getCloseButton()) {
					doClose();
				}
				else if (e.getSource() == selectBtn) {
					doSelect();
				}
				else if (e.getSource() == removeBtn) {
					doRemove();
				}
			}
		};
		ap.getRunButton().addActionListener(l);
		ap.getCloseButton().addActionListener(l);
		selectBtn.addActionListener(l);
		removeBtn.addActionListener(l);
	}

	/**
	 * Holds Apply and Close side by side; the dialog wires their listeners through the getters.
	 */
	private class ActionPanel extends JPanel  {
		private JButton runButton, closeButton;

		public ActionPanel() {
			init();
		}

		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			int col = 0;
			runButton = new JButton("Apply");
			c.gridx = col++;  c.gridy = 0;
			c.weightx = 0.0;  c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10,0,0,0);
			layout.setConstraints(runButton, c);
			add(runButton);

			closeButton = new JButton("Close");
			c.gridx = col++;  c.gridy = 0;
			c.weightx = 0.0;  c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10,10,0,0);
			layout.setConstraints(closeButton, c);
			add(closeButton);
		}

		public JButton getCloseButton() {
			return closeButton;
		}

		public JButton getRunButton() {
			return runButton;
		}
	}

	/**
	 * Each selected name moves from va to the end of vs, in selection order. Vector.remove takes
	 * the first equal entry, so a name loaded twice moves one copy at a time. Both lists are then
	 * reloaded from the vectors.
	 */
	private void doSelect() {
		Object[] objs = listA.getSelectedValues();
		for (int i=0; i<objs.length; i++) {
			va.remove(objs[i]);
			vs.add(objs[i]);
		}
		listA.setListData(va);
		listS.setListData(vs);
	}
	
	/**
	 * Names return to the end of va without re-sorting, so va is back in order only after the next
	 * load.
	 */
	private void doRemove() {
		Object[] objs = listS.getSelectedValues();
		for (int i=0; i<objs.length; i++) {
			vs.remove(objs[i]);
			va.add(objs[i]);
		}
		listA.setListData(va);
		listS.setListData(vs);
	}

	/**
	 * Only the output name is checked. An empty selection passes: the sum-all merge then writes an
	 * empty file, and the no-duplicate merge reports an error.
	 */
	public boolean isComplete() {
		String outFileName = outFile.getFileName();
		if (outFileName == null || outFileName.length() == 0) {
			String msg = "The input is incomplete.\n";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	private void doApply() {
		// A click while the previous merge thread is still alive is ignored.
		if (task != null && task.isAlive()) return;
		if (!isComplete()) {
			return;
		}
		task = new MegerTask();
		task.start();
	}

	/**
	 * Runs the merge on its own thread and reads the radio button at that moment to pick the
	 * method. The outer catch reports any exception that escapes the merge methods' own handling.
	 */
	private class MegerTask extends Thread {
		public void run() {
			try {
			    if (noDuplicateButton.isSelected()) {
			        sumVdcubeFile_NoDuplicate();
			    } else {
			        sumVdcubeFile_SumAll();
			    }
			}
			catch (Exception e) {
				Debug.printStackTrace(e);
				JOptionPane.showMessageDialog(SumVdcubeDialog.this,
					"Error: To Sum " + typeStr2+ " File\n"+e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Writes every panel of every selected file, duplicates included, in ascending velocity. The
	 * local outFile declared below shadows the FilePanel field, so the name is read first.
	 */
	private void sumVdcubeFile_SumAll() {
	    
		String outFileName = outFile.getFileName();
		RandomAccessFile outFile = null;
		RandomAccessFile inFile = null;
		try {
			// setLength(0) truncates an existing output before any check, so an early return on a
			// rate mismatch leaves the file empty.
			outFile = new RandomAccessFile(outFileName, "rw");
			outFile.setLength(0);
			String inFileName;
			int nOutSamplesRate=0;
			int nOutSamples=0;
			int vMin=1000000;
			int vMax=-1000000;
			int count;

			// first pass to check the input files
			int cubeNum=vs.size();
			int vStart[]=new int[cubeNum];
			int vEnd[]=new int[cubeNum];
			int vStep[]=new int[cubeNum];
			int tracePerPanel[]= new int[cubeNum];
			int nTraces[]= new int[cubeNum];
			int fileTraceLen[]=new int [cubeNum];
			int numPanel[]=new int[cubeNum];
			String fileName[]=new String[cubeNum];
			int nSamplesRate, nSamples;
			int total_panel=0;
			
			for (count=0; count<cubeNum; count++) {
				fileName[count] = (String)vs.elementAt(count);
				if (fileName[count] == null || fileName[count].length() == 0) {
					continue;
				}
				// Bare names are opened relative to prjHome; names added through loadFile carry
				// their full path.
				inFile = new RandomAccessFile(inputPath(fileName[count]), "r");
				// get file size
				long flen = inFile.length();
				
				// get sampling rate 
				inFile.seek(3716);
				nSamplesRate = inFile.readShort();
				// The first file's sampling rate is the reference; any later file that differs
				// stops the merge.
				if (count==0) {
					nOutSamplesRate = nSamplesRate;
				}
				else {
					if (nSamplesRate != nOutSamplesRate) {
						JOptionPane.showMessageDialog(this,
							"Error occurs (different sampling rate)", "Error",
							JOptionPane.ERROR_MESSAGE);
						inFile.close();
						outFile.close();
						return;
					}
				}
				// get number of samples 
				inFile.seek(3714);
				// The value is read unsigned, so counts above 32767 stay positive. The largest
				// count over all files becomes the output trace length.
				nSamples = inFile.readUnsignedShort();
				if (count==0) {
					nOutSamples = nSamples ;
				}
				else {
			       if (nSamples > nOutSamples){
						nOutSamples = nSamples ;
					}
				}
				// With 1000 samples a trace is 240+4000 = 4240 bytes after the 3600-byte file
				// header. A 258000-byte file then holds (258000-3600)/4240 = 60 traces; any
				// partial trailing trace is dropped.
				fileTraceLen[count]= 240+4*nSamples;
				nTraces[count]=(int)((flen-3600)/fileTraceLen[count]);
				
				// get velocity range
				inFile.seek(3226);
				vStart[count] =(int)inFile.readShort();
				inFile.seek(3228);
				vEnd[count] =(int)inFile.readShort();
				inFile.seek(3230);
				vStep[count] =(int)inFile.readShort();
				
				// get number of velocity panels
				inFile.seek(3232);
				numPanel[count]= (int)inFile.readShort();
				// Integer division: 60 traces over 3 panels gives 20 per panel, and with 61 traces
				// the last one is never copied. A panel count of zero throws here and ends in the
				// merging error message.
				tracePerPanel[count] = nTraces[count]/numPanel[count];
				
				if (count==0) {
					vMin = vStart[count];
					vMax = vEnd[count];
				}
				else {
					if (vStart[count]<vMin) {
						vMin = vStart[count];
					}
					if (vEnd[count]>vMax) {
						vMax = vEnd[count];
					}
				}
				total_panel= total_panel +numPanel[count];
				inFile.close();
			}
			
			// List all panels, and sorting
			int velPanel []= new int[total_panel];
			String panelFileName[] = new String[total_panel];
			int startTrace[] = new int[total_panel];
			int endTrace []= new int[total_panel];
			int 	traceLen[]=new int [total_panel];
			int icount=0;
			int panelcount,j;
			for (count=0; count<cubeNum; count++) {
				// Panel k covers traces k*tracePerPanel through k*tracePerPanel+tracePerPanel-1,
				// at velocity vStart+k*vStep. For example, k=1 with 20 traces per panel, vStart
				// 1500 and vStep 100 gives traces 20..39 at 1600. vEnd only feeds the header
				// range.
				for (panelcount=0;panelcount<numPanel[count];panelcount++) {
					panelFileName[icount] =fileName[count];
					startTrace[icount] = tracePerPanel[count]*panelcount;
					endTrace[icount] = startTrace[icount] + tracePerPanel[count]-1;
					traceLen[icount]=fileTraceLen[count];
					velPanel[icount]=vStart[count]+panelcount*vStep[count];
					icount=icount+1;
				}
			}

			// sorting panels by velocity value, using velPanel as the key
			int velKey, startVal, endVal, lenVal;
			String nameVal;
			// Insertion sort that moves all five arrays together. The strict > keeps equal
			// velocities in their earlier order, so ties stay in selection order.
			for (j=1;j<total_panel;j++) {
				velKey=velPanel[j]; 
				startVal=startTrace[j];
				endVal=endTrace[j];
				nameVal=panelFileName[j];
				lenVal=traceLen[j];
	        	int i=j-1;
        		while ((i>=0) && (velPanel[i]>velKey)) {
        		   velPanel[i+1]=velPanel[i];
        		   startTrace[i+1]=startTrace[i];
        		   endTrace[i+1]=endTrace[i];
        		   panelFileName[i+1]=panelFileName[i];
        		   traceLen[i+1]=traceLen[i];
        		   i=i-1;
        		}
        		velPanel[i+1]=velKey;
        		startTrace[i+1]=startVal;
        		endTrace[i+1]=endVal;
        		panelFileName[i+1]= nameVal;
        		traceLen[i+1]=lenVal;
			}
			
			// Begin the second pass, read file panel by panel
			byte[] headerbuf = new byte[3600];
			// Every output trace has the largest sample count; shorter source traces are
			// zero-padded up to it.
			int outTraceLen = 240+4*nOutSamples;
			byte[] buf = new byte[outTraceLen];
			int i;
			long fpos;
			
			// Each panel reopens its file, so a file with several panels is opened once per panel.
			for (count=0; count<total_panel; count++) {
				inFileName = panelFileName[count];
				if (inFileName == null || inFileName.length() == 0) {
					continue;
				}
				inFile = new RandomAccessFile(inputPath(inFileName), "r");
				inFile.seek(0);
				// The output file header is copied from the file holding the lowest-velocity
				// panel. Its sample counts, velocity range, step (difference of the first two
				// sorted panels, if there are two) and panel count are then overwritten; here the
				// count includes duplicates.
				if (count==0) {
					inFile.read(headerbuf, 0, 3600);
					ByteUtil.putShort((short)nOutSamples, headerbuf, 3220);
					ByteUtil.putShort((short)nOutSamples, headerbuf, 3222);
					ByteUtil.putShort((short)vMin, headerbuf, 3226);
					ByteUtil.putShort((short)vMax, headerbuf, 3228);
					if (total_panel > 1) {
						ByteUtil.putShort((short)(velPanel[1]-velPanel[0]), headerbuf, 3230);
					}
					ByteUtil.putShort((short)total_panel, headerbuf, 3232);
					outFile.write(headerbuf, 0, 3600);
				}
				updateStatusBar(inFileName );
				
				for (i=startTrace[count]; i<=endTrace[count]; i++) {
					// Byte position of trace i: for i=20 and 4240-byte traces it is 3600+20*4240 =
					// 88400.
					fpos=3600L+(long)i*traceLen[count];					
					updateStatusBar(i-startTrace[count], endTrace[count]-startTrace[count]+1);
					inFile.seek(fpos);
					inFile.read(buf,0,traceLen[count]);
					// Every copied trace gets the output sample count at offset 114.
					ByteUtil.putShort((short)nOutSamples, buf, 114);
					// Zeroes the bytes after the source trace; a 4240-byte trace in a 5040-byte
					// output gets 200 zero floats. Because buf is reused across panels, this also
					// clears bytes left by a longer earlier trace.
					for (j=traceLen[count]; j<outTraceLen; j+=4) {
						ByteUtil.putFloat(0.0f, buf, j);
					}
					// The first trace of each panel also records its own sample count at offset
					// 180: (4240-240)/4 = 1000 in the example.
					if (i==startTrace[count]) {
						ByteUtil.putShort((short)((traceLen[count]-240)/4), buf, 180);
					}
					outFile.write(buf, 0, outTraceLen);
				}
				updateStatusBar("");
				updateStatusBar(0, 1);
				
				inFile.close();
			}

			outFile.close();
			JOptionPane.showMessageDialog(this, "Finished", "Info", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			// Any exception closes both files and shows one generic message; the output keeps
			// whatever was already written.
			Debug.closeQuietly(inFile);
			Debug.closeQuietly(outFile);
			JOptionPane.showMessageDialog(this,
				"Error occurs during merging", "Error",
				JOptionPane.ERROR_MESSAGE);
		}		
	}		
	
	/**
	 * Runs the same passes as the sum-all merge, but among panels of equal velocity only the one
	 * with the longest traces is written. The header's panel count is the number of panels kept.
	 */
	private void sumVdcubeFile_NoDuplicate() {
        String outFileName = outFile.getFileName();
        RandomAccessFile outFile = null;
        RandomAccessFile inFile = null;
        try {
            outFile = new RandomAccessFile(outFileName, "rw");
            outFile.setLength(0);
            String inFileName;
            int nOutSamplesRate = 0;
            int nOutSamples = 0;
            int vMin = 1000000;
            int vMax = -1000000;
            int count;

            // first pass to check the input files
            int cubeNum = vs.size();
            int vStart[] = new int[cubeNum];
            int vEnd[] = new int[cubeNum];
            int vStep[] = new int[cubeNum];
            int tracePerPanel[] = new int[cubeNum];
            int nTraces[] = new int[cubeNum];
            int fileTraceLen[] = new int[cubeNum];
            int numPanel[] = new int[cubeNum];
            String fileName[] = new String[cubeNum];
            int nSamplesRate, nSamples;
            int total_panel = 0;

            for (count = 0; count < cubeNum; count++) {
                fileName[count] = (String) vs.elementAt(count);
                if (fileName[count] == null || fileName[count].length() == 0) {
                    continue;
                }
                inFile = new RandomAccessFile(inputPath(fileName[count]), "r");
                // get file size
                long flen = inFile.length();

                // get sampling rate
                inFile.seek(3716);
                nSamplesRate = inFile.readShort();
                if (count == 0) {
                    nOutSamplesRate = nSamplesRate;
                } else {
                    if (nSamplesRate != nOutSamplesRate) {
                        JOptionPane.showMessageDialog(this, "Error occurs (different sampling rate)", "Error",
                                JOptionPane.ERROR_MESSAGE);
                        inFile.close();
                        outFile.close();
                        return;
                    }
                }
                // get number of samples
                inFile.seek(3714);
                nSamples = inFile.readUnsignedShort();
                if (count == 0) {
                    nOutSamples = nSamples;
                } else {
                    if (nSamples > nOutSamples) {
                        nOutSamples = nSamples;
                    }
                }
                fileTraceLen[count] = 240 + 4 * nSamples;
                nTraces[count] = (int) ((flen - 3600) / fileTraceLen[count]);

                // get velocity range
                inFile.seek(3226);
                vStart[count] = (int) inFile.readShort();
                inFile.seek(3228);
                vEnd[count] = (int) inFile.readShort();
                inFile.seek(3230);
                vStep[count] = (int) inFile.readShort();

                // get number of velocity panels
                inFile.seek(3232);
                numPanel[count] = (int) inFile.readShort();
                tracePerPanel[count] = nTraces[count] / numPanel[count];

                if (count == 0) {
                    vMin = vStart[count];
                    vMax = vEnd[count];
                } else {
                    if (vStart[count] < vMin) {
                        vMin = vStart[count];
                    }
                    if (vEnd[count] > vMax) {
                        vMax = vEnd[count];
                    }
                }
                total_panel = total_panel + numPanel[count];
                inFile.close();
            }

            // List all panels, and sorting
            int velPanel[] = new int[total_panel];
            String panelFileName[] = new String[total_panel];
            int startTrace[] = new int[total_panel];
            int endTrace[] = new int[total_panel];
            int traceLen[] = new int[total_panel];
            boolean longest[] = new boolean[total_panel];
            int icount = 0;
            int panelcount, j;
            for (count = 0; count < cubeNum; count++) {
                for (panelcount = 0; panelcount < numPanel[count]; panelcount++) {
                    panelFileName[icount] = fileName[count];
                    startTrace[icount] = tracePerPanel[count] * panelcount;
                    endTrace[icount] = startTrace[icount] + tracePerPanel[count] - 1;
                    traceLen[icount] = fileTraceLen[count];
                    velPanel[icount] = vStart[count] + panelcount * vStep[count];
                    icount = icount + 1;
                }
            }

            // sorting panels by velocity value, using velPanel as the key
            int velKey, startVal, endVal, lenVal;
            String nameVal;
            for (j = 1; j < total_panel; j++) {
                velKey = velPanel[j];
                startVal = startTrace[j];
                endVal = endTrace[j];
                nameVal = panelFileName[j];
                lenVal = traceLen[j];
                int i = j - 1;
                while ((i >= 0) && (velPanel[i] > velKey)) {
                    velPanel[i + 1] = velPanel[i];
                    startTrace[i + 1] = startTrace[i];
                    endTrace[i + 1] = endTrace[i];
                    panelFileName[i + 1] = panelFileName[i];
                    traceLen[i + 1] = traceLen[i];
                    i = i - 1;
                }
                velPanel[i + 1] = velKey;
                startTrace[i + 1] = startVal;
                endTrace[i + 1] = endVal;
                panelFileName[i + 1] = nameVal;
                traceLen[i + 1] = lenVal;
            }

            // find out the longest traces for duplicated velocity panels
            for (int i = 0; i < total_panel; i++) {
                longest[i] = false;
            }
            // Walks the sorted table in runs of equal velocity and flags the longest panel of each
            // run. A later panel must be strictly longer to take over, so ties keep the earlier
            // one. Velocities 1500,1500,1600 with lengths 4240,5040,4240 flag indexes 1 and 2, so
            // mergePanel is 2. With no panels, traceLen[0] throws and the merge ends in the error
            // message.
            int index = 1;
            int longest_id = 0;
            int longest_len = traceLen[0];
            longest[0] = true;
            while (index < total_panel) {
                if (velPanel[index] == velPanel[index - 1]) {
                    if (traceLen[index] > longest_len) {
                        longest[longest_id] = false;
                        longest_id = index;
                        longest_len = traceLen[index];
                        longest[index] = true;
                    }
                } else {
                    longest_id = index;
                    longest_len = traceLen[index];
                    longest[index] = true;
                }
                index++;
            }
            int mergePanel = 0;
            for (int i = 0; i < total_panel; i++) {
                if (longest[i]) {
                    mergePanel++;
                }
            }

            // Begin the second pass, read file panel by panel
            int outTraceLen = 240 + 4 * nOutSamples;
            // The header comes from the first flagged panel, not index 0, because index 0 may have
            // been dropped as a shorter duplicate.
            boolean isFirstPanel = true;

            int i;
            long fpos;
            for (count = 0; count < total_panel; count++) {
                if (longest[count]) {
                    inFileName = panelFileName[count];
                    if (inFileName == null || inFileName.length() == 0) {
                        continue;
                    }
                    inFile = new RandomAccessFile(inputPath(inFileName), "r");
                    // Buffers are allocated for each kept panel; the zero-fill below still writes
                    // the padding.
                    byte[] headerbuf = new byte[3600];
                    byte[] buf = new byte[outTraceLen];
                    inFile.seek(0);
                    if (isFirstPanel) {
                        inFile.read(headerbuf, 0, 3600);
                        ByteUtil.putShort((short) nOutSamples, headerbuf, 3220);
                        ByteUtil.putShort((short) nOutSamples, headerbuf, 3222);
                        ByteUtil.putShort((short) vMin, headerbuf, 3226);
                        ByteUtil.putShort((short) vMax, headerbuf, 3228);
                        // The step skips equal velocities: 1500,1500,1600 gives next=2 and a step
                        // of 100. With a single distinct velocity, the step field keeps its copied
                        // value.
                        int next = 1;
                        while (next < total_panel && velPanel[next] == velPanel[0]) {
                            next++;
                        }
                        if (next < total_panel) {
                            ByteUtil.putShort((short) (velPanel[next] - velPanel[0]), headerbuf, 3230);
                        }
                        ByteUtil.putShort((short) mergePanel, headerbuf, 3232);
                        outFile.write(headerbuf, 0, 3600);
                        isFirstPanel = false;
                    }
                    updateStatusBar(inFileName);

                    for (i = startTrace[count]; i <= endTrace[count]; i++) {
                        fpos = 3600L + (long) i * traceLen[count];
                        updateStatusBar(i - startTrace[count], endTrace[count] - startTrace[count] + 1);
                        inFile.seek(fpos);
                        inFile.read(buf, 0, traceLen[count]);
                        ByteUtil.putShort((short) nOutSamples, buf, 114);
                        for (j = traceLen[count]; j < outTraceLen; j += 4) {
                            ByteUtil.putFloat(0.0f, buf, j);
                        }
                        if (i == startTrace[count]) {
                            ByteUtil.putShort((short) ((traceLen[count] - 240) / 4), buf, 180);
                        }
                        outFile.write(buf, 0, outTraceLen);
                    }
                    updateStatusBar("");
                    updateStatusBar(0, 1);

                    inFile.close();
                }
            }
            outFile.close();
            JOptionPane.showMessageDialog(this, "Finished", "Info", JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            Debug.closeQuietly(inFile);
            Debug.closeQuietly(outFile);
            JOptionPane.showMessageDialog(this, "Error occurs during merging", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }	
	
	/**
	 * Fraction of a panel's traces done: trace 5 of 20 gives 0.25. It is set before the trace is
	 * written, so each panel's last value is 19/20 until the reset.
	 */
	private void updateStatusBar(long i, long n) {
		float f = (float)i / (float)n;
		statusBar.setProgressValue(f);
	}
	
	private void updateStatusBar(String msg) {
		statusBar.setText(msg);
	}

	/**
	 * Absolute names from loadFile pass through unchanged; bare names from the project scan get
	 * prjHome prepended.
	 */
	private String inputPath(String name) {
		return new File(name).isAbsolute() ? name : prjHome + name;
	}

	/**
	 * Called by Exit, Close and the no-project warning thread.
	 */
	private void doClose() {
		setVisible(false);
		dispose();
	}

	private class MyFileFilter extends FileFilter {
		public boolean accept(File file) {
			if (file.isFile()) {
				String file_path = file.getAbsolutePath();
				// Matches the type name ("vdcube" or "vtcube") anywhere after the first character of
				// the full path, not just the file name. Folders pass so the user can browse into them.
				if (file_path.endsWith(".sgy") && file_path.indexOf(typeStr2.toLowerCase())>0) {
					return true;
				}
			}
			return file.isDirectory();
		}

		public String getDescription() {
			return "";
		}
	}

	/**
	 * Full paths are kept, so files outside the project folder can be opened. The list is
	 * re-sorted after each load, and the same name can be added twice.
	 */
	private void loadFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new MyFileFilter());
		// The chooser starts in the folder held by TomoFileDialog.directory; this method reads
		// that value but never changes it.
		chooser.setCurrentDirectory(new File(TomoFileDialog.directory));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		chooser.setDialogTitle("Input File");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File[] files = chooser.getSelectedFiles();
			int n = files.length;
			for (int i=0; i<n; i++) {
				String fname = files[i].getAbsolutePath();
				va.addElement(fname);
			}
			sortingName(va);
			listA.setListData(va);
		}
	}
}
