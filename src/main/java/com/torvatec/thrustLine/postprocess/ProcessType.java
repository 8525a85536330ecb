package com.torvatec.thrustLine.postprocess;

import com.torvatec.FileNameManager;
import com.torvatec.util.Debug;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Post-processing flow, read from the "_postp.par" parameter file.
 * Each "$" line after "&POSTP" names a process; its "#" parameter lines
 * follow until the next line starting with "&".
 */
public class ProcessType {

	public final static int none = 0;

	// process types
	public final static int normal = 1;
	public final static int balance1 = 2;
	public final static int mute = 3;

	public final static int d2tconversion = 4;
	public final static int deconvolution = 5;
	public final static int tvsw = 6;

	public final static int wbpf = 7;
	public final static int fxdecon = 8;

	public final static int t2dconversion = 9;

	public final static int balance2 = 10;
	public final static int agc = 11;
	public final static int inside_mute = 12;
	public final static int outside_mute = 13;

	public final static int kill = 14;

	public final static int calculate_statics = 15; // Calculate Statics
	public final static int apply_statics = 16; // Apply Statics
	public final static int stack = 17; // Stack

	public final static int auto_correlation = 100;

	// process names, index is process type - 1
	private static String[] name =

	{ "Original", // Original data
			"BALANCING", // Balancing
			"Mute", // Mute
			"D2TConversion", // Depth to Time Conversion
			"Deconvolution", // Deconvolution
			"TVSW", // TVSW
			"BANDPASS", // Bandpass Filter
			"FXDECON", // Fx Deconvolution
			"T2DConversion", // Time to Depth Conversion
			"BALANCING", // Balancing
			"AGC", // AGC
			"MUTEINSIDE", // Inside mute
			"MUTEOUTSIDE", // outside mute
			"KILLTRACE", // kill traces

			"CALCULATESTATICS", // Statics
			"APPLYSTATICS", // Apply Statics
			"STACK",// Stack
	};

	private ArrayList<ProcessingData> selectedFlow = new ArrayList<ProcessingData>();
	private String[] selectedNames;

	public int type;
	public final static int size = 20;

	public int fileType;
	public int gatherType;

	// variable for displaying process name
	public int processIndex = -1;

	public String rsStackFile = null;
	public String outputName = null;

	public float rsMinSlow = -8;
	public float rsMaxSlow = 8.0f;
	public int rsAperture = 15;
	public float rsMaxShift = 30;

	public ProcessType() {
	}

	/**
	 * Get process name for label
	 */
	public String getName() {

		// Until a flow is loaded, the name comes from the fixed table by 1-based type, so type 1
		// gives "Original".
		if (selectedNames == null)
			return name[type - 1];
		// processIndex is 1-based, and a successful load sets it to 1, which is the "Original"
		// entry.
		return selectedNames[processIndex - 1];

	}

	/**
	 * Get process name for label
	 */

	public String getName(int i) {

		if (selectedNames == null)
			return name[i - 1];
		return selectedNames[i - 1];

	}

	public String getNextName() {
		return getNextName(processIndex);
	}

	public String getNextName(int index) {
		// index is a 1-based position, so selectedNames[index] is the entry after it. The text
		// "null" is returned while nothing is loaded.
		if (selectedNames != null)
			return selectedNames[index];
		return "null";
	}

	public String getPreviousName() {
		return getPreviousName(processIndex - 1);

	}

	public String getPreviousName(int ii) {
		if (selectedNames != null)
			return selectedNames[ii - 1];
		return "null";
	}

	/**
	 * Set Process Type
	 * 
	 */
	public boolean setPreviousType() {

		// -1 means no flow has been loaded, and it is left as is. Otherwise the index steps back
		// but is clamped at 1, the "Original" entry.
		if (processIndex > -1) {
			processIndex--;
			if (processIndex < 1)
				processIndex = 1;
		}

		// A position past the end of the flow gives type none and a false result.
		if (processIndex < 1 || selectedFlow.size() < processIndex)
			type = none;
		else
			type = selectedFlow.get(processIndex - 1).getType();

		if (type == none)
			return false;
		return true;

	}

	public boolean setNextType() {
		if (processIndex > -1)
			processIndex++;

		// Clamps at the last 1-based position. With 3 names, stepping from 3 gives 4, which is cut
		// back to 3.
		if (selectedNames != null)
			if (processIndex >= selectedNames.length)
				processIndex = selectedNames.length;

		if (processIndex < 1 || selectedFlow.size() < processIndex)
			type = none;
		else
			type = selectedFlow.get(processIndex - 1).getType();

		if (type == none)
			return false;
		return true;

	}

	/**
	 * 
	 * Auto load ProcessType parameters from the parameters file
	 */
	public void initParameters(int fileTypeValue, int gatherTypeValue) {

		fileType = fileTypeValue;
		gatherType = gatherTypeValue;
		// Resets to type 1, "Original", before the flow is reloaded.
		type = 1;

		loadParameters(getFileName());

		// Runs after the load, because loading rebuilds the list. Each entry is linked to the one
		// before it, and entry 0 keeps no parent.
		for (int i = selectedFlow.size() - 1; i > 0; i--)
			selectedFlow.get(i).setParentProcess(selectedFlow.get(i - 1));

	}

	/**
	 * Load ProcessType parameters file by name
	 * 
	 * @param fileName
	 *            parameter file; nothing is loaded if it is null or does not
	 *            exist
	 */
	public void loadParameters(String fileName) {

		if (fileName == null)
			return;

		File file = new File(fileName);
		if (!file.exists()) {
			return;
		}

		// A failed load puts the previous flow back. The index held before the call is put back.
		int previousIndex = processIndex;

		if (!loadFile(fileName)) {
			JOptionPane.showMessageDialog(null, "Error detected in " + fileName + "\n"
					+ "possibly the data path has been changed.\n"
					+ "Click the <PS> button and save parameters to proceed.", "Error", JOptionPane.ERROR_MESSAGE);
			processIndex = previousIndex; // restore old one
		}

	}

	/**
	 * Read Process Parameters by Process
	 */
	private boolean loadFile(String fileName) {

		ArrayList<String> parmLines = new ArrayList<String>();
		ArrayList<ProcessingData> previousFlow = new ArrayList<ProcessingData>(selectedFlow);
		BufferedReader reader = null;

		try {

			File file = new File(fileName);

			if (!file.exists())
				return false;

			Debug.printMessage("Load POSTP: " + fileName);

			boolean header = true;
			reader = new BufferedReader(new FileReader(fileName));

			// Entry 0 is always a ProcessStart named "Original", so the first process listed in
			// the file is at 1-based position 2.
			selectedFlow.clear();
			selectedFlow.add(new ProcessStart("Original"));

			while (true) {
				String line = reader.readLine();

				if (line == null)
					break;

				parmLines.add(line.trim());

				// Lines before "&POSTP" are ignored. Once it is seen, header stays false for the
				// rest of the file.
				if (header && line.startsWith("&POSTP")) {
					header = false;
				}

				if (!header) {

					// The "$" must be in the first column, because the raw line is tested here,
					// not the trimmed one.
					if (line.startsWith("$")) { // process name

						// strip "$" to get the process name
						String proname = line.substring(1);
						// The match is a case-insensitive prefix test, and proname keeps the text
						// untrimmed as the display name. Tests run in the order below and the
						// first match wins, so a name beginning with an earlier entry's text is
						// taken by that entry; inside and outside mutes are not taken as a mute.
						String pronameLow = line.substring(1).toLowerCase().trim();

						if (pronameLow.startsWith(name[balance1 - 1].toLowerCase()))
							selectedFlow.add(new ProcessBalance(proname));
						else if (pronameLow.startsWith(name[mute - 1].toLowerCase())
								&& !pronameLow.startsWith(name[inside_mute - 1].toLowerCase())
								&& !pronameLow.startsWith(name[outside_mute - 1].toLowerCase()))
							selectedFlow.add(new ProcessMute(proname));
						else if (pronameLow.startsWith(name[tvsw - 1].toLowerCase()))
							selectedFlow.add(new ProcessTVSW(proname));
						else if (pronameLow.startsWith(name[inside_mute - 1].toLowerCase()))
							selectedFlow.add(new ProcessInMute(proname));
						else if (pronameLow.startsWith(name[wbpf - 1].toLowerCase()))
							selectedFlow.add(new ProcessWBPF(proname));
						else if (pronameLow.startsWith(name[outside_mute - 1].toLowerCase()))
							selectedFlow.add(new ProcessOutMute(proname));
						else if (pronameLow.startsWith(name[tvsw - 1].toLowerCase()))
							selectedFlow.add(new ProcessTVSW(proname));
						else if (pronameLow.startsWith(name[deconvolution - 1].toLowerCase()))
							selectedFlow.add(new ProcessDecon(proname));
						else if (pronameLow.startsWith(name[fxdecon - 1].toLowerCase()))
							selectedFlow.add(new ProcessFxDecon(proname));
						else if (pronameLow.startsWith(name[kill].toLowerCase()))
							selectedFlow.add(new ProcessStatics(proname));
						else if (pronameLow.startsWith(name[apply_statics - 1].toLowerCase()))
							selectedFlow.add(new ProcessApplyST(proname));
						else if (pronameLow.startsWith(name[stack - 1].toLowerCase()))
							selectedFlow.add(new ProcessStack(proname));

						else if (pronameLow.startsWith(name[outside_mute].toLowerCase()))
							selectedFlow.add(new ProcessKill(proname));

						else if (pronameLow.startsWith(name[agc - 1].toLowerCase()))
							selectedFlow.add(new ProcessAGC(proname));
						else if (pronameLow.startsWith(name[d2tconversion - 1].toLowerCase()))
							selectedFlow.add(new ProcessD2Time(proname));

						else if (pronameLow.startsWith(name[t2dconversion - 1].toLowerCase()))
							selectedFlow.add(new ProcessT2Depth(proname));
						else if (pronameLow.startsWith("["))
							continue;
						else {
							// unknown process name
							System.out.println("Sorry, we do not know your process:" + line);
							// An unknown name stops reading the whole file. Processes read so far
							// stay in the flow, and the load still returns true.
							break;
						}

						ArrayList<String> plist = new ArrayList<String>();

						// Parameter lines run until a line starting with "&". Each "#" line is
						// stored followed by the next line as its value, so plist alternates label
						// and value. Reaching end of file first ends in the exception handler and
						// the load fails.
						line = reader.readLine();
						while (!line.startsWith("&")) {
							if (line.startsWith("#")) {
								plist.add(line);
								line = reader.readLine();
								plist.add(line);
							}
							line = reader.readLine();
						}
						// Parameters belong to the process just added.
						selectedFlow.get(selectedFlow.size() - 1).setParameters(plist);
					} // if
				} // if (!header)

			} // while

			reader.close();
			// Rebuilds the name array and moves the selection to "Original".
			setSelectedProcess();

		} catch (Exception e) {
			try { if (reader != null) reader.close(); } catch (Exception e2) {}
			parmLines.clear();
			selectedFlow.clear();
			selectedFlow.addAll(previousFlow);
			String error = com.torvatec.Debug.printStackTrace(e);
			String msg = "Error: \n" + error;
			JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;

	}

	private String getFileName() {

		// get a full file name
		String fileName = FileNameManager.getFileName("_postp.par");

		return fileName;
	}

	private void setSelectedProcess() {
		// selectedNames mirrors selectedFlow index for index and is rebuilt after every successful
		// load.
		selectedNames = new String[selectedFlow.size()];
		for (int i = 0; i < selectedFlow.size(); i++)
			selectedNames[i] = selectedFlow.get(i).getName();

		processIndex = 1;
	}

	/**
	 * Check whether the flow contains a process with the given name
	 * 
	 * @param index
	 *            index into the process names
	 * @return 1 if the process is in the flow, 0 otherwise
	 */
	public int getFlag(int index) {

		// index is 0-based into the name table, unlike type, so getFlag(agc - 1) looks for "AGC".
		// The test is a case-sensitive prefix match.
		for (int i = 0; i < selectedFlow.size(); i++)
			if (selectedFlow.get(i).getName().startsWith(name[index]))
				return 1;
		return 0;
	}

	/**
	 * Add process name labels to the panel
	 */
	public void buildProcessName(JPanel processNamePanel) {

		for (int i = 1; i <= selectedFlow.size(); i++) {

			// With no flow loaded, the highlight follows type. Otherwise it follows processIndex.
			// Both are 1-based, as i is.
			if (processIndex == -1) {
				String name = selectedFlow.get(i - 1).getName();

				JLabel label = new JLabel("  " + name);

				if (i == type)
					label.setForeground(Color.red);

				processNamePanel.add(label);
			} else {

				String name = selectedFlow.get(i - 1).getName();
				JLabel label = new JLabel("  " + name);

				if (i == processIndex)
					label.setForeground(Color.green.darker());
				processNamePanel.add(label);
			}
		}
	}

	/**
	 * Write Process to Log file
	 * 
	 * @param writer
	 *            log writer
	 */
	public void writeLogFile(PrintWriter writer) {
		writer.println("    ");
		// Starts at 1 so the "Original" entry is not logged.
		for (int i = 1; i < selectedFlow.size(); i++) {
			writer.println(selectedFlow.get(i).getName());
		}
		writer.println("    ");

	}

	/**
	 * Get selected ProcessType names
	 * 
	 * @return names of the processes in the flow
	 */
	public String[] getProcessNames() {
		return selectedNames;
	}

	public ProcessingData getCurrentProcess() {
		// Never null: with nothing selected, a new "Original" entry is returned that is not in the
		// flow.
		if (processIndex < 1 || selectedFlow.size() == 0)
			return new ProcessStart("Original");
		return selectedFlow.get(processIndex - 1);
	}

	/**
	 * Valid only after a successful load, since selectedNames is null before that.
	 */
	public int getProcessDataSize() {
		return selectedNames.length;
	}

	/**
	 * Display Process parameters in Panel
	 * 
	 * @param processParmPanel
	 *            panel to fill
	 */
	public void displayProcessParms(JPanel processParmPanel) {

		if (processIndex < 1)
			return;

		processParmPanel.removeAll();

		// The list alternates a "#label[...]" line and its value line.
		ArrayList<String> parmList = selectedFlow.get(processIndex - 1).getParameters();
		int np = parmList.size();

		// create button
		JButton lBtn = new JButton(getImage(1, processParmPanel));
		lBtn.setFocusPainted(false);
		lBtn.setBorder(new EmptyBorder(0, 0, 0, 0));
		processParmPanel.add(lBtn);

		for (int i = 0; i < np; i++) {

			String component = parmList.get(i).trim();

			if (component.startsWith("#")) {

				// Every "#" line must contain "[", otherwise substring fails on index -1.
				int index = component.indexOf("[");

				processParmPanel.add(new JLabel(component.substring(1, index)));

				// "[I" or "[F" after the first character marks a comma-separated list, with one
				// field per value. Anything else is a single read-only field.
				if (component.indexOf("[I") <= 0 && component.indexOf("[F") <= 0) {

					// single value
					String para = parmList.get(i + 1);

					JTextField field = new JTextField(para);
					field.setEditable(false);
					processParmPanel.add(field);

				} else {

					StringTokenizer tokenizer = new StringTokenizer(parmList.get(i + 1), ",");
					int tokenCount = tokenizer.countTokens();

					for (int t = 0; t < tokenCount; t++) {

						JTextField field = new JTextField(" " + tokenizer.nextToken());
						processParmPanel.add(field);
						field.setHorizontalAlignment(JTextField.RIGHT);

						field.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								updateParms();
							}
						});
					}
					// Skips the value line already shown.
					i++;

				}

			}
		}
		// Needed after removeAll and add so the panel lays out and paints its new children.
		processParmPanel.invalidate();
		processParmPanel.validate();
		processParmPanel.repaint();
	}

	private void updateParms() {
		System.out.println("To Be");
	}

	/**
	 * Set Drop Button Image
	 * 
	 * @param type
	 *            1 for a left-pointing arrow, otherwise right-pointing
	 * @return arrow icon
	 */
	private ImageIcon getImage(int type, JPanel mainPanel) {

		// The 15x20 icon is filled with the panel's background so only the arrow shows.
		BufferedImage image = new BufferedImage(15, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();

		// Paint background
		g2.setColor(mainPanel.getBackground());
		g2.fillRect(0, 0, 15, 20);

		g2.setColor(Color.gray);

		if (type == 1) {

			// Tip at (4,10), base at x=10, points left.
			int[] xPoints = { 4, 10, 10 };
			int[] yPoints = { 10, 2, 18 };

			g2.fillPolygon(xPoints, yPoints, xPoints.length);

		}
		else {

			// Base at x=5, tip at (10,10), points right.
			int[] xPoints = { 5, 5, 10 };
			int[] yPoints = { 18, 2, 10 };

			g2.fillPolygon(xPoints, yPoints, xPoints.length);

		}

		return new ImageIcon(image);

	}
}
