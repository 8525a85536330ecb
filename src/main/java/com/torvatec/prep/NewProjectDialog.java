/*
 * Collects an input path, which is either one SEGY file or a .txt list of SEGY files, plus an
 * optional header-map file name. On Apply it does one of two things. For a single file it starts a
 * background thread that builds shot, receiver and trace index files. For a list it resolves the
 * paths and then either opens them or hands them to BuildMultiSegyDialog. The browse callback and
 * the header-map dialog callbacks set segyFileName and mapFileName, which apply() later reads. The
 * build thread's progress reaches the app through the StatusListener methods.
 */
package com.torvatec.prep;

import com.torvatec.FileNameManager;
import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGYHeaderMap;

import java.awt.Component;
import java.awt.Container;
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
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class NewProjectDialog extends JDialog
	implements FilePanel.BrowseButtonListener, SEGYHeaderMapDialog.Listener, StatusListener {
	private Frame frame;
	private prepApp app;
	private String segyFileName;
	private String mapFileName;
	private NewProjectTask buildTask;
	private FilePanel segyFilePanel;	
	private JRadioButton userSegyMapRBtn;
	
	/**
	 * Runs no layout and leaves app null; getFileList checks for that null to pick frame as its
	 * warning's parent.
	 */
	public NewProjectDialog(Frame frame) {
		this.frame = frame;
	}
	public NewProjectDialog(Frame frame, prepApp app, String segyFileName) {
		// Non-modal, so the main frame stays usable while the dialog is open.
		super(frame, false);
		setTitle("Create Index File");		
		this.frame = frame;
		this.app = app;
		this.segyFileName = segyFileName;
		mapFileName = null;
		init();
		pack();
		WindowUtil.show(frame, this, 0.0f, 0.0f);
		
		// Closing from the window border goes through close(), the same as the Close button.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		this.addWindowListener(l);
	}
	
	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;
		
		this.segyFilePanel = new FilePanel("SEGY File(sgy segy) or SEGY List File(txt)", "Input File", FileDialog.LOAD, true, "*.sgy;*.segy;*.txt");
		this.segyFilePanel.setColumns(36);
		this.segyFilePanel.setFileName(segyFileName);
		// The button id 1 is ignored by BrowseButton.
		this.segyFilePanel.addBrowseButtonListener(this, 1);
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(segyFilePanel, c);
		contentPane.add(segyFilePanel);	

		userSegyMapRBtn = new JRadioButton("Use SEGY Header Map");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST; 
		c.insets = new Insets(0, 5, 0, 0);
		layout.setConstraints(userSegyMapRBtn, c);
		contentPane.add(userSegyMapRBtn);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setSegyMap();
			}
		};
		userSegyMapRBtn.addActionListener(l);
				
		JButton okButton = new JButton("Apply");
		c.gridx = 0;
		// Apply reuses the current row without incrementing it, so Close lands on the same row;
		// the opposite insets of -70 and 70 push the two buttons apart around the centre.
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, -70, 10, 0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(l);

		JButton closeButton = new JButton("Close");
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 70, 10, 0);
		layout.setConstraints(closeButton, c);
		contentPane.add(closeButton);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);		
	}	
	/**
	 * apply() reads segyFileName, which changes only here or in the constructor; it never reads
	 * segyFilePanel's text.
	 */
	public void BrowseButton(String fileName, int buttonID) {
		segyFileName = fileName;	
	}
	private void setSegyMap() {
    	// The listener fires on both select and deselect, so the map dialog opens only when the
    	// box is turned on.
    	if(!userSegyMapRBtn.isSelected()) return;
		SEGYHeaderMapDialog d = new SEGYHeaderMapDialog(frame, segyFileName, mapFileName, 11);
		// Registering this dialog lets the map dialog report back through setSEGYMapFileName,
		// setSEGYMap or cancelSEGYMap.
		d.AddDocListener(this);
		d.setFileField(segyFileName);
		d.pack();
		WindowUtil.show(this, d, 0.0f, 0.0f);
	}
	public void setSEGYMapFileName(String name) {
		mapFileName = name;
	}
	/**
	 * The map object is ignored; only the file name from setSEGYMapFileName is passed to the
	 * build.
	 */
	public void setSEGYMap(SEGYHeaderMap segyMap) {		
	}
	public void cancelSEGYMap() {
		// Unchecking here makes apply() drop any mapFileName left from an earlier selection.
		userSegyMapRBtn.setSelected(false);
	}	
	private void apply() {
		if(segyFileName == null) {
			String msg = "Input File is not valid";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(!userSegyMapRBtn.isSelected()) mapFileName = null;
		// The suffix test is case-sensitive, so "lines.txt" goes to the list path while
		// "lines.TXT" is built as a single SEGY file.
		if(segyFileName.endsWith(".txt")) {
			multiSegy();
			return;
		}
		// buildTask is kept only for this check, which allows one single-file build at a time.
		if(buildTask != null && buildTask.isAlive()) {
			String msg = "A build is already running";
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Sibling file names are derived from the SEGY name plus a suffix; any existing _prep.mute
		// file is deleted before the new build starts.
		String muteFileName = FileNameManager.getFileName(segyFileName, "_prep.mute");
		File file = new File(muteFileName);
		if(file.exists()) file.delete();
		String shotFileName = FileNameManager.getFileName(segyFileName, ".shot");
		String recFileName = FileNameManager.getFileName(segyFileName, ".rec");
		String traceFileName = FileNameManager.getFileName(segyFileName, ".trace");
		NewProjectTask task = new NewProjectTask(this, segyFileName, mapFileName, shotFileName, recFileName, traceFileName);
		buildTask = task;
		task.start();
	}
	/**
	 * Disposing the dialog does not stop a build thread that is still running.
	 */
	private void close() {
		this.setVisible(false);
		this.dispose();
	}
	/**
	 * Begin and complete events are dropped; only progress values reach the app.
	 */
	public void statusBegin() {		
	}
	public void statusComplete() {	
	}
	public void statusUpdate(float v) {
		app.statusUpdate(v);
	}
	public void statusUpdate(float v, String s) {
		app.statusUpdate(v, s);
	}
	/**
	 * Copies the file names at start, so later changes to the dialog's fields do not affect a
	 * running build.
	 */
	private class NewProjectTask extends Thread {
		private NewProjectDialog parent;
		private String segyFileName;
		private String mapFileName;
		private String shotFileName;
		private String recFileName;
		private String traceFileName;
		
		public NewProjectTask(NewProjectDialog parent, String segyFileName, String mapFileName,
				String shotFileName, String recFileName, String traceFileName) {
			this.parent = parent;
			this.segyFileName = segyFileName;
			this.mapFileName = mapFileName;
			this.shotFileName = shotFileName;
			this.recFileName = recFileName;
			this.traceFileName= traceFileName;
		}
		public void run() {
			NewProject p = new NewProject(segyFileName, mapFileName, shotFileName, recFileName, traceFileName);
			p.addListener(parent);
			boolean ok = p.createIndexFile();
			// On failure nothing more happens and the dialog stays open for another try.
			if(ok) {
				p = null;
				app.open(segyFileName);
				close();
			}
		}
	}
	private void multiSegy() {
		ArrayList<String> segyList = new ArrayList<String>();
		try {
			segyList = getFileList(segyFileName);
			// A null list means the user cancelled the missing-file warning or no listed file
			// exists; the dialog stays open.
			if(segyList == null) return;
		} catch(Exception e) {
			String msg = "Error to read SEGY list file.\n" + e.getMessage();
			JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// If every listed file already has current index files, the list opens directly; otherwise
		// BuildMultiSegyDialog receives it. Either way, this dialog closes.
		boolean ok = segyListOK(segyList);
		if(ok) app.open(segyFileName, segyList);
		else new BuildMultiSegyDialog(app, segyList, segyFileName, mapFileName);
		close();
	}
	public ArrayList<String> getFileList(String segyListFile) throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		File file = new File(segyListFile);
		String path = file.getParent() + File.separator;
		BufferedReader reader = new BufferedReader(new FileReader(segyListFile));
		String line = null;
		String err = "";
		while((line = reader.readLine()) != null) {		
			line = line.trim();
			if(line.length() == 0) continue;
			// Entries without a separator resolve against the list file's directory, e.g. list
			// /data/a/list.txt with line s1.sgy gives /data/a/s1.sgy.
			if(!line.contains(File.separator)) line = path + line;
			file = new File(line);
			if(file.exists()) list.add(line);
			else err += line + "\n";
		}
		reader.close();
		// Each missing path adds at least a newline, so any missing file makes the warning show.
		// Cancel, or closing the warning (reply -1), returns null.
		if(err.length() > 1) {
			Object[] options = new Object[] { "Continue", "Cancel" };
			err = "File does not exist:\n" + err;
			Component component = this;
			if(app == null) component = frame;
			int reply = JOptionPane.showOptionDialog(component, err, "Warning",
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
			if (reply != 0) return null;
		}
		// An empty result becomes null so callers treat it like a cancel.
		if(list.size() == 0) list = null;
		return list;
	}	
	/**
	 * True only if every file has .shot and .trace files, neither older than the SEGY file. The
	 * loop stops at the first failure, e.g. SEGY modified at 200 and .shot at 150 gives false. An
	 * empty list gives true.
	 */
	public boolean segyListOK(ArrayList<String> segyList) {
		boolean ok = true;		
		int nf = segyList.size();
		for(int i = 0; i < nf; i++) {
			String segyFileName = segyList.get(i);
			String shotFileName = FileNameManager.getFileName(segyFileName, ".shot");
			String traceFileName = FileNameManager.getFileName(segyFileName, ".trace");
			File segyFile = new File(segyFileName);
			File shotFile = new File(shotFileName);
			File traceFile = new File(traceFileName);
			if(shotFile.exists() && traceFile.exists()) {
				if(segyFile.lastModified() > shotFile.lastModified() || segyFile.lastModified() > traceFile.lastModified())
					ok = false;
			} else ok = false;
			if(!ok) break;
		}
		return ok;
	}
}
