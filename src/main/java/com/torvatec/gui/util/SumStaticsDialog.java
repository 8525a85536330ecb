/*
 * Non-modal Swing dialog that merges two station statics files, either adding or subtracting their
 * time values, and writes the result to a third file. The constructor fixes the 2D/3D flag and the
 * operation, builds the input panel, Apply/Close buttons and status bar, and in add mode pre-fills
 * the file names from the project's latest outputs. Apply calls summation(), which checks that all
 * three file fields are filled and then runs sumStatics or subStatics. Each input is a header line
 * with source and receiver counts followed by one whitespace-separated line per station. Each
 * file's times are divided by 1000 when its largest absolute time exceeds 2, so both files are
 * combined in the same unit.
 */
package com.torvatec.gui.util;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.DistanceUnit;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SumStaticsDialog extends Dialog
{
	/**
	 * Only the constructor title and the InputPanel's file-chooser filter read this flag; the
	 * parsers pick their column layout from the first input file's name instead.
	 */
	public static final int		FLAG_2D = 1;
	public static final int	FLAG_3D = 2;
	
	/**
	 * Chooses between sumStatics and subStatics in summation(), and also the title word and the
	 * final message.
	 */
	public static final int OP_ADD = 1;
	public static final int OP_SUB = 2;
	
	/**
	 * Set once in the constructor, before init(), because InputPanel.init reads it through the
	 * outer instance to choose the extension filter.
	 */
	private int flag = FLAG_2D;
	private int operation = OP_ADD;
	
	private ActionPanel actionPanel;
	private InputPanel inputPanel;
	private StatusBar statusBar;
	/**
	 * Only seeds the shot-ID offset field, which shows this value plus one; getShotIdOffset
	 * subtracts the one again.
	 */
	private int sidOffset;
	/**
	 * Only seeds the text of the byte field next to the shot-ID offset.
	 */
	private int sidOffset_byte;

	public SumStaticsDialog(Frame parent)
	{
		this(parent, FLAG_2D);
	}

	public SumStaticsDialog(Frame parent, int flag)
	{
		this(parent, flag, OP_ADD);
	}
	
	/**
	 * Order matters: flag and operation are stored before init() builds the panels that read them,
	 * and setFileNames runs last because it writes into the file fields that init() creates.
	 */
	public SumStaticsDialog(Frame parent, int flag, int op)
	{
		super(parent, false);
		
		this.flag = flag;
		this.operation = op;
		
		// The trailing space lets the title read, for example, "Sum 3D Statics Files" or "Subtract
		// Statics Files".
		String operand = (operation == OP_ADD) ? "Sum " : "Subtract ";
		
		if(flag == FLAG_3D) setTitle(operand + "3D" + " Statics Files");
		else setTitle(operand + "Statics Files");
		
		init();
		
		// Subtract mode never pre-fills, so its three file fields start empty.
		if(operation == OP_ADD) setFileNames();
	}

	public String getIncompleteReason()
	{
		return inputPanel.getIncompleteReason();
	}

	public String getInputFileName()
	{
		return inputPanel.getInputFileName();
	}
	
	public String getInputFileName2()
	{
		return inputPanel.getInputFileName2();
	}

	public int getShotIdOffset() {return inputPanel.getShotIdOffset();}
	public int getShotIdOffset_byte() {return inputPanel.getShotIdOffset_byte();}
	public String getRemoveShots(){return inputPanel.getRemoveShots();}
	
	public String getOutputFileName()
	{
		return inputPanel.getOutputFileName();
	}
	
	public DistanceUnit	getDistanceUnit() {return inputPanel.getDistanceUnit();}
	
	/**
	 * Stacks the input panel, the button row and the status bar in one grid column (rows 0, 1, 2).
	 */
	private void init()
	{
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		contentPane.setLayout(layout);

		actionPanel = new ActionPanel();
		inputPanel = new InputPanel(getParentFrame());

		// Add to contentPane
		c.gridx = 0;
		c.gridy = 0;
		// The input panel alone gets weight 1 and BOTH fill, so it takes all extra space when the
		// dialog is resized; the button row keeps its preferred size, centred.
		c.weightx = 1d;
		c.weighty = 1d;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(inputPanel, c);
		contentPane.add(inputPanel);

		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0d;
		c.weighty = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		// Apply runs the whole read-compute-write cycle synchronously inside this listener, so the
		// dialog does not respond while large files are processed.
		ActionListener l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				summation();
			}
		};
		
		actionPanel.getOkButton().addActionListener(l);
		
		l = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Close only calls cancel(); nothing is written.
				cancel();
			}
		};

		actionPanel.getCancelButton().addActionListener(l);
		
		// The status bar is added as row 2 after the listeners are wired; none of the code below
		// writes text to it.
		statusBar = new StatusBar();
		
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0d;
		c.weighty = 0d;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(statusBar, c);
		contentPane.add(statusBar);
		
	}
	
	/**
	 * Pre-fills input 1 with the latest "_tomo.3sts" file, input 2 with the latest "_res.3sts"
	 * file, and the output with a name built from the two-character tags that sit just before
	 * those suffixes.
	 */
	private void setFileNames()
	{
		// Without a project name nothing is looked up and all three fields keep their defaults.
		if(FileNameManager.projectName == null) return;
		
		String name = FileNameManager.getLastFileName("_tomo.3sts");
		
		String firstVersion= null;
		String secondVersion = null;
		
		if(name != null)
		{
			inputPanel.inputFileField.setFileName(name);
			
			int len = name.length();
			
			// "_tomo.3sts" is 10 characters, so this takes the two characters before it: for
			// "line_03_tomo.3sts" it yields "03". A name shorter than 12 characters would make
			// substring throw.
			firstVersion = name.substring(len - 12, len - 10);
		}
		
		name = FileNameManager.getLastFileName("_res.3sts");
		
		if(name != null)
		{
			inputPanel.inputFileField2.setFileName(name);
			
			int len = name.length();
			
			// "_res.3sts" is 9 characters, so this takes the two characters before it: for
			// "line_05_res.3sts" it yields "05".
			secondVersion = name.substring(len - 11, len - 9);
		}
		
		// The output is named only when both inputs were found; for the tags above the suffix
		// becomes "_03_05_tomo_res.3sts".
		if(firstVersion != null && secondVersion != null)
		{
			String ext = "_" + firstVersion + "_" + secondVersion + "_tomo_res.3sts";
			inputPanel.outputFileField.setFileName(FileNameManager.getFileName(ext));
		}
	}

	/**
	 * Delegates to the panel after marking the dialog as checked, so getIncompleteReason returns
	 * the reason set by that check.
	 */
	public boolean isComplete()
	{
		completeChecked = true;
		return inputPanel.isComplete();
	}

	/**
	 * Validates first and shows the panel's reason on failure; no file is opened until all three
	 * names pass.
	 */
	private void summation()
	{
		if(!isComplete())
		{
			JOptionPane.showMessageDialog(getParentFrame(), getIncompleteReason(),
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String inFileName = getInputFileName();
		String inFileName2 = getInputFileName2();
		String outFileName = getOutputFileName();

		try
		{
			// Both branches read both inputs fully before the output file is created, so a parse
			// failure leaves any existing output untouched.
			if(operation == OP_ADD) sumStatics(inFileName, inFileName2, outFileName);
			else subStatics(inFileName, inFileName2, outFileName);
		}
		catch(Exception ex)
		{
			// Any failure is shown with the exception's message and the success box is skipped.
			// That includes a missing file, a non-numeric token, a short line, or a file with
			// fewer lines than its header counts, where readLine returns null and trim() throws.
			JOptionPane.showMessageDialog(getParentFrame(), ex.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return;
		}
		// The info box is parented to this dialog, while the error boxes are parented to the main
		// frame.
		String msg = ((operation == OP_ADD) ? "Sum " : "Sub ") + "statics has been completed.";
		JOptionPane.showMessageDialog(this, msg, "Info",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Produces the union of both files' stations. Stations in both keep file 1's coordinates and
	 * datums and get the two times added. Stations only in file 2 are copied across whole. The
	 * second file is read twice: once to find its largest time, then again to merge.
	 */
	private void sumStatics(String inFileName, String inFileName2,
			String outFileName) throws Exception
	{
		// The first file's name alone decides the column layout for both inputs: 3D lines are id x
		// y z time interDatum finalDatum, 2D lines are id x z time.
		boolean is3sts = inFileName.endsWith(".3sts");
		FileReader fr = new FileReader(inFileName);
		BufferedReader br = new BufferedReader(fr);
		try
		{

		// Header line: leading whitespace is trimmed, then the first two tokens are the source
		// count and the receiver count; any extra tokens are ignored.
		String line = br.readLine().trim();
		String[] numbers = line.split("\\s+");

		int nSources = Integer.parseInt(numbers[0]);
		int nReceivers = Integer.parseInt(numbers[1]);
		
		float firstMaxStatics = 0;
		
		// TreeMap keyed by station id. A repeated id replaces the earlier entry, so the last line
		// wins, and output comes out in ascending id order.
		TreeMap<Integer, Statics> sources = new TreeMap<Integer, Statics>();
		
		for(int i=0;i<nSources;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");
			
			Statics statics = new Statics();
			
			int id = Integer.parseInt(numbers[0]);
			
			statics.x = Float.parseFloat(numbers[1]);
			
			if(is3sts)
			{
				statics.y = Float.parseFloat(numbers[2]);
				statics.z = Float.parseFloat(numbers[3]);
				statics.time = Float.parseFloat(numbers[4]);
				statics.interDatum = Float.parseFloat(numbers[5]);
				statics.finalDatum = Float.parseFloat(numbers[6]);
			}
			else
			{
				statics.z = Float.parseFloat(numbers[2]);
				statics.time = Float.parseFloat(numbers[3]);
			}
			
			// Sources and receivers share one maximum, so the unit decision below applies to the
			// whole file.
			firstMaxStatics = Math.max(firstMaxStatics, Math.abs(statics.time));
			
			sources.put(id, statics);
		}
		
		TreeMap<Integer, Statics> receivers = new TreeMap<Integer, Statics>();
		
		for(int i=0;i<nReceivers;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");

			Statics statics = new Statics();
			
			int id = Integer.parseInt(numbers[0]);
			
			statics.x = Float.parseFloat(numbers[1]);
			
			if(is3sts)
			{
				statics.y = Float.parseFloat(numbers[2]);
				statics.z = Float.parseFloat(numbers[3]);
				statics.time = Float.parseFloat(numbers[4]);
				statics.interDatum = Float.parseFloat(numbers[5]);
				statics.finalDatum = Float.parseFloat(numbers[6]);
			}
			else
			{
				statics.z = Float.parseFloat(numbers[2]);
				statics.time = Float.parseFloat(numbers[3]);
			}
			
			firstMaxStatics = Math.max(firstMaxStatics, Math.abs(statics.time));
			
			receivers.put(id, statics);
		}
		
		br.close();
		fr.close();
		
		// The unit test is whole-file: if every |time| is at most 2 the values are left as they
		// are. A single value such as 12.5 makes the file count as larger units and every time,
		// including small ones, is divided by 1000, so 12.5 becomes 0.0125.
		boolean firstIsSecond = (firstMaxStatics <= 2);
		
		if(!firstIsSecond)
		{
			Iterator<Statics>	staticsIt = sources.values().iterator();
			
			while(staticsIt.hasNext())
			{
				Statics s = staticsIt.next();
				
				s.time /= 1000;
			}

			staticsIt = receivers.values().iterator();
			
			while(staticsIt.hasNext())
			{
				Statics s = staticsIt.next();
				
				s.time /= 1000;
			}
		}
		
		// Process the second statics file
		fr = new FileReader(inFileName2);
		// First pass over file 2 only finds its largest |time|. That maximum has to be known
		// before any of its values are added, which is why the file is reopened afterwards.
		br = new BufferedReader(fr);

		line = br.readLine().trim();
		numbers = line.split("\\s+");

		nSources = Integer.parseInt(numbers[0]);
		nReceivers = Integer.parseInt(numbers[1]);
		
		float secondMaxStatics = 0;
		
		for(int i=0;i<nSources + nReceivers;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");
			
			// The time column is index 4 for 3D lines and 3 for 2D lines, matching the parse
			// loops.
			float time = Float.parseFloat(numbers[is3sts ? 4 : 3]);
			
			secondMaxStatics = Math.max(secondMaxStatics, Math.abs(time));
		}

		br.close();
		fr.close();
		
		// Decided independently of file 1, so a file in seconds can be combined with a file in
		// larger units.
		boolean secondIsSecond = (secondMaxStatics <= 2);
		
		// Second pass: same header and line layout, now merging station by station.
		fr = new FileReader(inFileName2);
		br = new BufferedReader(fr);

		line = br.readLine().trim();
		numbers = line.split("\\s+");

		nSources = Integer.parseInt(numbers[0]);
		nReceivers = Integer.parseInt(numbers[1]);
		
		
		for(int i=0;i<nSources;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");
			
			int id = Integer.parseInt(numbers[0]);
			
			float x = Float.parseFloat(numbers[1]);
			float y = 0;
			float z;
			float time;
			float interDatum = 0;
			float finalDatum = 0;
			
			if(is3sts)
			{
				y = Float.parseFloat(numbers[2]);
				z = Float.parseFloat(numbers[3]);
				time = Float.parseFloat(numbers[4]);
				interDatum = Float.parseFloat(numbers[5]);
				finalDatum = Float.parseFloat(numbers[6]);
			}
			else
			{
				z = Float.parseFloat(numbers[2]);
				time = Float.parseFloat(numbers[3]);
			}
			
			// Sources merge only with sources and receivers only with receivers, even if ids
			// overlap between the two groups.
			Statics existing = sources.get(id);
			
			if(existing != null)
			{
				// Example: file 1 held 12 (max above 2, so now 0.012) and file 2 holds 0.5 in a
				// file whose max is at most 2; the merged time is 0.512.
				existing.time += secondIsSecond ? time : time / 1000; // ms to s
			}
			else
			{
				// A station absent from file 1 is added with file 2's own coordinates; in 2D files
				// its y and datums stay 0.
				Statics statics = new Statics();
				
				statics.x = x;
				statics.y = y;
				statics.z = z;
				statics.time = secondIsSecond ? time : time / 1000; // ms to s
				statics.interDatum = interDatum;
				statics.finalDatum = finalDatum;
				
				sources.put(id, statics);
			}
		}
		
		for(int i=0;i<nReceivers;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");
			
			int id = Integer.parseInt(numbers[0]);
			
			float x = Float.parseFloat(numbers[1]);
			float y = 0;
			float z;
			float time;
			float interDatum = 0;
			float finalDatum = 0;
			
			if(is3sts)
			{
				y = Float.parseFloat(numbers[2]);
				z = Float.parseFloat(numbers[3]);
				time = Float.parseFloat(numbers[4]);
				interDatum = Float.parseFloat(numbers[5]);
				finalDatum = Float.parseFloat(numbers[6]);
			}
			else
			{
				z = Float.parseFloat(numbers[2]);
				time = Float.parseFloat(numbers[3]);
			}

			Statics existing = receivers.get(id);
			
			if(existing != null)
			{
				existing.time += secondIsSecond ? time : time / 1000; // ms to s
			}
			else
			{
				Statics statics = new Statics();
				
				statics.x = x;
				statics.y = y;
				statics.z = z;
				statics.time = secondIsSecond ? time : time / 1000; // ms to s
				statics.interDatum = interDatum;
				statics.finalDatum = finalDatum;
				
				receivers.put(id, statics);
			}
		}
		
		br.close();
		fr.close();
		
		FileWriter fw = new FileWriter(outFileName);
		PrintWriter pw = new PrintWriter(fw);
		
		// The header counts are the merged map sizes, which can be larger than either input's
		// counts and smaller than the header totals when ids repeat.
		pw.println("    " + sources.size() + "   " + receivers.size());

		Iterator<Integer> it = sources.keySet().iterator();
		
		while(it.hasNext())
		{
			Integer id = it.next();
			
			Statics s = sources.get(id);
			
			// Floats are written with Java's default float-to-string form, separated by four
			// spaces; y and both datums appear only for 3D input.
			String str = id + "    " + s.x;
			
			if(is3sts) str += "    " + s.y;
			
			str += "    " + s.z + "    " + s.time;
			
			if(is3sts) str += "    " + s.interDatum + "    " + s.finalDatum;

			pw.println(str);
		}
		
		it = receivers.keySet().iterator();
		
		while(it.hasNext())
		{
			Integer id = it.next();
			Statics s = receivers.get(id);

			String str = id + "    " + s.x;
			
			if(is3sts) str += "    " + s.y;
			
			str += "    " + s.z + "    " + s.time;
			
			if(is3sts) str += "    " + s.interDatum + "    " + s.finalDatum;

			pw.println(str);
		}
		
		pw.close();
		fw.close();
		}
		finally
		{
			// Closes the most recently opened reader even if parsing threw partway through; the
			// writer is not covered by this block.
			br.close();
		}
	}
	
	/**
	 * Produces the intersection of the two files: for each station id present in both, file 1's
	 * time minus file 2's. File 1's coordinates and datums are kept, and stations found in only
	 * one file are dropped. Both files are fully parsed into separate maps first.
	 */
	private void subStatics(String inFileName, String inFileName2,
			String outFileName) throws Exception
	{
		boolean is3sts = inFileName.endsWith(".3sts");
		FileReader fr = new FileReader(inFileName);
		BufferedReader br = new BufferedReader(fr);
		try
		{

		String line = br.readLine().trim();
		String[] numbers = line.split("\\s+");

		int nSources = Integer.parseInt(numbers[0]);
		int nReceivers = Integer.parseInt(numbers[1]);
		
		float firstMaxStatics = 0;
		
		// Same parsing rules as sumStatics, including last line winning for repeated ids.
		TreeMap<Integer, Statics> firstSources = new TreeMap<Integer, Statics>();
		
		for(int i=0;i<nSources;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");
			
			Statics statics = new Statics();
			
			int id = Integer.parseInt(numbers[0]);
			
			statics.x = Float.parseFloat(numbers[1]);
			
			if(is3sts)
			{
				statics.y = Float.parseFloat(numbers[2]);
				statics.z = Float.parseFloat(numbers[3]);
				statics.time = Float.parseFloat(numbers[4]);
				statics.interDatum = Float.parseFloat(numbers[5]);
				statics.finalDatum = Float.parseFloat(numbers[6]);
			}
			else
			{
				statics.z = Float.parseFloat(numbers[2]);
				statics.time = Float.parseFloat(numbers[3]);
			}
			
			firstMaxStatics = Math.max(firstMaxStatics, Math.abs(statics.time));
			
			firstSources.put(id, statics);
		}
		
		TreeMap<Integer, Statics> firstReceivers = new TreeMap<Integer, Statics>();
		
		for(int i=0;i<nReceivers;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");

			Statics statics = new Statics();
			
			int id = Integer.parseInt(numbers[0]);
			
			statics.x = Float.parseFloat(numbers[1]);
			
			if(is3sts)
			{
				statics.y = Float.parseFloat(numbers[2]);
				statics.z = Float.parseFloat(numbers[3]);
				statics.time = Float.parseFloat(numbers[4]);
				statics.interDatum = Float.parseFloat(numbers[5]);
				statics.finalDatum = Float.parseFloat(numbers[6]);
			}
			else
			{
				statics.z = Float.parseFloat(numbers[2]);
				statics.time = Float.parseFloat(numbers[3]);
			}
			
			firstMaxStatics = Math.max(firstMaxStatics, Math.abs(statics.time));
			
			firstReceivers.put(id, statics);
		}
		
		br.close();
		fr.close();
		
		// Same whole-file threshold as in sumStatics: all |time| at most 2 leaves values as they
		// are, otherwise all are divided by 1000.
		boolean firstIsSecond = (firstMaxStatics <= 2);
		
		if(!firstIsSecond)
		{
			Iterator<Statics>	staticsIt = firstSources.values().iterator();
			
			while(staticsIt.hasNext())
			{
				Statics s = staticsIt.next();
				
				s.time /= 1000;
			}

			staticsIt = firstReceivers.values().iterator();
			
			while(staticsIt.hasNext())
			{
				Statics s = staticsIt.next();
				
				s.time /= 1000;
			}
		}
		
		// Process the second statics file
		fr = new FileReader(inFileName2);
		br = new BufferedReader(fr);

		line = br.readLine().trim();
		numbers = line.split("\\s+");

		nSources = Integer.parseInt(numbers[0]);
		nReceivers = Integer.parseInt(numbers[1]);
		
		float secondMaxStatics = 0;
		
		// File 2 is read in one pass here, because its times are stored per station and can be
		// rescaled after the whole file has been read.
		TreeMap<Integer, Statics> secondSources = new TreeMap<Integer, Statics>();
		
		for(int i=0;i<nSources;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");
			
			Statics statics = new Statics();
			
			int id = Integer.parseInt(numbers[0]);
			
			statics.x = Float.parseFloat(numbers[1]);
			
			if(is3sts)
			{
				statics.y = Float.parseFloat(numbers[2]);
				statics.z = Float.parseFloat(numbers[3]);
				statics.time = Float.parseFloat(numbers[4]);
				statics.interDatum = Float.parseFloat(numbers[5]);
				statics.finalDatum = Float.parseFloat(numbers[6]);
			}
			else
			{
				statics.z = Float.parseFloat(numbers[2]);
				statics.time = Float.parseFloat(numbers[3]);
			}
			
			secondMaxStatics = Math.max(secondMaxStatics, Math.abs(statics.time));
			
			secondSources.put(id, statics);
		}

		TreeMap<Integer, Statics> secondReceivers = new TreeMap<Integer, Statics>();
		
		for(int i=0;i<nReceivers;i++)
		{
			line = br.readLine().trim();
			numbers = line.split("\\s+");

			Statics statics = new Statics();
			
			int id = Integer.parseInt(numbers[0]);
			
			statics.x = Float.parseFloat(numbers[1]);
			
			if(is3sts)
			{
				statics.y = Float.parseFloat(numbers[2]);
				statics.z = Float.parseFloat(numbers[3]);
				statics.time = Float.parseFloat(numbers[4]);
				statics.interDatum = Float.parseFloat(numbers[5]);
				statics.finalDatum = Float.parseFloat(numbers[6]);
			}
			else
			{
				statics.z = Float.parseFloat(numbers[2]);
				statics.time = Float.parseFloat(numbers[3]);
			}
			
			secondMaxStatics = Math.max(secondMaxStatics, Math.abs(statics.time));
			
			secondReceivers.put(id, statics);
		}
		
		br.close();
		fr.close();
		
		// Rescaled independently of file 1, so both maps hold times on the same scale before
		// subtracting.
		boolean secondIsSecond = (secondMaxStatics <= 2);
		
		if(!secondIsSecond)
		{
			Iterator<Statics>	staticsIt = secondSources.values().iterator();
			
			while(staticsIt.hasNext())
			{
				Statics s = staticsIt.next();
				
				s.time /= 1000;
			}

			staticsIt = secondReceivers.values().iterator();
			
			while(staticsIt.hasNext())
			{
				Statics s = staticsIt.next();
				
				s.time /= 1000;
			}
		}
		
		// Calculate results
		br.close();
		fr.close();
		
		// Separate result maps keep the output limited to ids matched in both files.
		TreeMap<Integer, Statics> resultSources = new TreeMap<Integer, Statics>();
		TreeMap<Integer, Statics> resultReceivers = new TreeMap<Integer, Statics>();
		
		// Handle sources
		Iterator<Integer> it = firstSources.keySet().iterator();
		
		// Walks only file 1's ids, so stations that appear only in file 2 never reach the result.
		while(it.hasNext())
		{
			Integer id = it.next();
			
			Statics s1 = firstSources.get(id);
			Statics s2 = secondSources.get(id);
			
			if(s2 != null)
			{
				// Modifies file 1's record in place and reuses it as the result. Example: 0.030
				// minus 0.012 gives 0.018.
				s1.time -= s2.time;
				
				resultSources.put(id, s1);
			}
		}
		
		// Receivers are matched only against file 2's receivers, in the same way as sources.
		it = firstReceivers.keySet().iterator();
		
		while(it.hasNext())
		{
			Integer id = it.next();
			
			Statics s1 = firstReceivers.get(id);
			Statics s2 = secondReceivers.get(id);
			
			if(s2 != null)
			{
				s1.time -= s2.time;
				
				resultReceivers.put(id, s1);
			}
		}
		
		// Write the result file
		FileWriter fw = new FileWriter(outFileName);
		// Same output layout as sumStatics; the header counts are the matched station totals.
		PrintWriter pw = new PrintWriter(fw);
		
		pw.println("    " + resultSources.size() + "   " + resultReceivers.size());

		it = resultSources.keySet().iterator();
		
		while(it.hasNext())
		{
			Integer id = it.next();
			
			Statics s = resultSources.get(id);
			
			String str = id + "    " + s.x;
			
			if(is3sts) str += "    " + s.y;
			
			str += "    " + s.z + "    " + s.time;
			
			if(is3sts) str += "    " + s.interDatum + "    " + s.finalDatum;

			pw.println(str);
		}
		
		it = resultReceivers.keySet().iterator();
		
		while(it.hasNext())
		{
			Integer id = it.next();
			Statics s = resultReceivers.get(id);

			String str = id + "    " + s.x;
			
			if(is3sts) str += "    " + s.y;
			
			str += "    " + s.z + "    " + s.time;
			
			if(is3sts) str += "    " + s.interDatum + "    " + s.finalDatum;

			pw.println(str);
		}
		
		pw.close();
		fw.close();
		
		}
		finally
		{
			br.close();
		}
	}

	/**
	 * One station record. For 2D files y, interDatum and finalDatum stay at their default 0 and
	 * are not written out.
	 */
	class Statics
	{
		float x;
		float y;
		float z;
		float time;
		float interDatum;
		float finalDatum;
	}
	
	/**
	 * Button row with Apply in column 0 and Close in column 1; the outer dialog attaches the
	 * listeners through the getters.
	 */
	class ActionPanel extends JPanel
	{
		private JButton cancelButton;
		private JButton okButton;
		
		public ActionPanel()
		{
			init();
		}
		
		private void init()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			setLayout(layout);
			
			okButton = new JButton("Apply");
			okButton.setMnemonic('A');
			int col = 0;
			
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.NONE;
			// Neither button has weight, so both keep their preferred size and sit side by side;
			// Close gets a 10-pixel gap on its left.
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(okButton, c);
			add(okButton);

			cancelButton = new JButton("Close");
			cancelButton.setMnemonic('C');

			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(cancelButton, c);
			add(cancelButton);
		}
		
		public JButton getCancelButton()
		{
			return cancelButton;
		}
		
		public JButton getOkButton()
		{
			return okButton;
		}
	}

	/**
	 * Holds the file pickers and option fields and reports whether the three file names are filled
	 * in.
	 */
	class InputPanel extends FormPanel implements DistanceUnitsPanel.SelectionListener
	{
		private Frame parentFrame;
		/**
		 * Public so the outer setFileNames can write default names directly.
		 */
		public FilePanel inputFileField;
		public FilePanel inputFileField2;
		public FilePanel outputFileField;
		private DistanceUnitsPanel unitsPanel;
		private Field	shotIdOffsetFiled1;
		private Field	shotIdOffsetFiled2;
		private Field	removeIDsField;

		public InputPanel(Frame parentFrame)
		{
			this.parentFrame = parentFrame;
			init();
		}
		
		public String getInputFileName()
		{
			return inputFileField.getFileName();
		}

		public String getInputFileName2()
		{
			return inputFileField2.getFileName();
		}

		public String getOutputFileName()
		{
			return outputFileField.getFileName();
		}
		
		/**
		 * The field shows a one-based value, so entering 1 yields an offset of 0. Non-numeric text
		 * makes parseInt throw NumberFormatException.
		 */
		public int getShotIdOffset() {return Integer.parseInt(shotIdOffsetFiled1.getText()) - 1;}
		/**
		 * Returned as typed; non-numeric text also throws NumberFormatException.
		 */
		public int getShotIdOffset_byte() {return Integer.parseInt(shotIdOffsetFiled2.getText());}
		/**
		 * Raw comma-separated text such as "10,20,30"; it is not parsed here.
		 */
		public String getRemoveShots() {return removeIDsField.getText();}
		
		/**
		 * Rows are numbered with row++. The shot-ID offset and byte fields share one row, and the
		 * byte field is placed 190 pixels in so it sits to the right.
		 */
		private void init()
		{
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			setLayout(layout);

			int row = 0;
			
			// The chooser filter follows the 3D flag, while the parsers still decide the column
			// layout from the chosen file's actual extension.
			String stsExt = "*.sts";
			
			if(flag == FLAG_3D) stsExt = "*.3sts";
			
			inputFileField = new FilePanel("Input Statics File 1",
					"Input Statics File 1", FileDialog.LOAD, true, stsExt);
			inputFileField.setColumns(30);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 0, 0, 10);
			layout.setConstraints(inputFileField, c);
			add(inputFileField);			
			
			inputFileField2 = new FilePanel("Input Statics File 2",
					"Input Statics File 2", FileDialog.LOAD, true, stsExt);
			inputFileField2.setColumns(30);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 0, 0, 10);
			layout.setConstraints(inputFileField2, c);
			add(inputFileField2);

			shotIdOffsetFiled1 = new Field("Shot ID Offset :", "", 0, 100);
			// Shown one higher than the stored offset, matching the minus one in getShotIdOffset.
			shotIdOffsetFiled1.setText("" + (1 + sidOffset));
			shotIdOffsetFiled1.setColumns(5);
			
			c.gridx = 0;
			// row is not advanced here, so the byte field below lands on the same grid row.
			c.gridy = row;
			c.weightx = 0d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 0);
			layout.setConstraints(shotIdOffsetFiled1, c);
			
			shotIdOffsetFiled2 = new Field("byte", "4");
			
			shotIdOffsetFiled2.setText("" + sidOffset_byte);
			shotIdOffsetFiled2.setColumns(4);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 190, 0, 0);
			layout.setConstraints(shotIdOffsetFiled2, c);

			// Expects shot IDs separated by commas, as the hint label built below shows.
			removeIDsField = new Field("Shots To Be Bemoved :", "", 0, 100);
			removeIDsField.setColumns(30);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 0);
			layout.setConstraints(removeIDsField, c);
			
			JLabel lbl = new JLabel("(List Shot IDs, for example: 10,20,30)");
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 0);
			layout.setConstraints(lbl, c);
			
			unitsPanel = new DistanceUnitsPanel();
			// The panel registers itself, so unitSelected runs whenever a unit is picked.
			unitsPanel.addSelectionListener(this);
			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 0, 0, 10);
			layout.setConstraints(unitsPanel, c);
			
			outputFileField = new FilePanel("Output Statics File",
					"Output Statics File", FileDialog.SAVE, true, stsExt);
			outputFileField.setColumns(30);
			
			c.gridx = 0;
			// The output picker uses a SAVE dialog with the same extension filter as the inputs.
			c.gridy = row++;
			c.weightx = 1d;
			c.weighty = 0d;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 0, 0, 10);
			layout.setConstraints(outputFileField, c);
			add(outputFileField);
			
		}
		
		/**
		 * Leaves the units panel enabled for any unit except meters.
		 */
		public void unitSelected(DistanceUnit unit)
		{
			unitsPanel.setEnabled(unit.getValue() != DistanceUnit.METER);
		}
		
		public DistanceUnit getDistanceUnit() {return unitsPanel.getUnit();}

		/**
		 * Checks input 1, input 2 and output in that order and stops at the first empty one. The
		 * reason text names that field, followed by the field's own reason.
		 */
		public boolean isComplete()
		{
			completeChecked = true;
			
			incompleteReason = "Panel is complete";
			
			if(!inputFileField.isComplete())
			{
				incompleteReason = "Input statics file must be specified.\n";
				incompleteReason += inputFileField.getIncompleteReason();
				return false;
			}
			
			if(!inputFileField2.isComplete())
			{
				incompleteReason = "Input statics file 2 must be specified.\n";
				incompleteReason += inputFileField2.getIncompleteReason();
				return false;
			}
			
			if(!outputFileField.isComplete())
			{
				incompleteReason = "Output file must be specified.\n";
				incompleteReason += outputFileField.getIncompleteReason();
				return false;
			}

			return true;
		}
	}
}
