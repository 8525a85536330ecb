/*
 * Provides a Swing window that lists the batch jobs recorded in an XML file and lets the user
 * submit, query, abort, delete or view the logs of the selected job. One instance, created by
 * getInstance, holds the table model, the sorter, the two log text areas and two java.util.Timer
 * objects that reload the job table and the chosen log file. Row actions come from a combo box
 * editor in the last column. The CLIENT configuration property picks the backend: "Shell" runs
 * configured scripts and reads an XML output file, and any other value builds qsub, qstat or qdel
 * command lines. Each action reloads the job file, edits the Job element whose ID attribute
 * matches the hidden first column, saves the file and calls update.
 */
package com.torvatec.gui.util;

import com.torvatec.FileNameManager;
import com.torvatec.format.XmlUtility;
import com.torvatec.util.TorvaTecConfiguration;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.jdom.input.SAXBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JobManager extends JFrame {

	/**
	 * These match the log tab indices used by literal numbers elsewhere: 0 is the TomoLog tab and
	 * 1 is the JobLog tab.
	 */
	final static int        TOMOPLUS_LOG      = 0;
	final static int        SCHEDULER_LOG      = 1;
	Font font;
	JTable createdJobTable = null;
	TableSorter createdJobSorter;
	CreatedTableModel createdJobModel;
	/**
	 * Rows built by CreatedTableModel.update follow this order. Index 0 holds the Job element's ID
	 * attribute and is hidden. Index 8 holds the action combo editor.
	 */
	static String[] createdColumnNames = { "ID", "Job ID", "Depended Job ID", "Machine", "Job Name", "Status", "Pending(s)", "Running(s)", "Actions" };
	JTextArea areaTomo = null;
	JTextArea areaScheduler = null;
	/**
	 * Path that showLogFile reloads on every log timer tick; viewLog sets it, and while it is null
	 * each tick does nothing.
	 */
	String logFileName = null;
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so updateJobList and updateLog each
	 * cancel the current timer and create a new one.
	 */
	Timer jobListTimer = new Timer();
	Timer jobLogTimer = new Timer();
	/**
	 * Period in milliseconds: 60000 ms reloads the job table once a minute.
	 */
	long refreshJobTime = 60000;
	/**
	 * Period in milliseconds: 10000 ms rereads the selected log file every ten seconds.
	 */
	long refreshLogTime = 10000;
	ActionPanel actionPanel;
	/**
	 * Creates the frame on the first call only. Every call then runs update, which restarts both
	 * timers with zero delay, so the table reloads at once each time the instance is fetched.
	 */
	public static synchronized JobManager getInstance() {
		if (jobManager == null) {
			jobManager = new JobManager();
		}

		jobManager.update();
		return jobManager;
	}
	static JobManager jobManager = null;
	JTabbedPane textAreaPanel = null;
	String createdJobFile = null;

	/**
	 * The job file path is set before init. pack runs after init so the frame takes its size from
	 * the finished components. Closing the window only hides it through exit.
	 */
	private JobManager() {
		super();
		setTitle("Job Manager");
		initMenu();
		// The job list file lives in the .torvatec folder under the user's home directory.
		this.createdJobFile = System.getProperty("user.home")+"/.torvatec/geothrust_created_jobs.xml";
		init();
		this.pack();
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
	}

	/**
	 * Used only by main: the same setup as the normal constructor, but with a fixed job file path.
	 */
	private JobManager(boolean forTest) {
		super();
		setTitle("Job Manager");
		initMenu();
		this.createdJobFile = "c:\\tmp\\created_jobs.xml";
		init();
		this.pack();
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
	}

	/**
	 * Builds the menu bar. File > Exit hides the frame. The Option menu opens the dialogs for the
	 * job list and log refresh intervals.
	 */
	private void initMenu() {
		JMenuBar mBar = new JMenuBar();
		JMenu menuF = new JMenu("File");
		mBar.add(menuF);
		this.setJMenuBar(mBar);

		// File menu
		JMenuItem exitMI = new JMenuItem("Exit");
		menuF.add(exitMI);
		ActionListener ml = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		};
		exitMI.addActionListener(ml);
		exitMI.setToolTipText("Exit File");

		JMenu menuOption = new JMenu("Option");
		mBar.add(menuOption);
		
		// The label says milliseconds and the tooltip says seconds; the timers read refreshJobTime
		// and refreshLogTime as milliseconds.
		JMenuItem refresh_JobMI = new JMenuItem("Job Refresh Interval(ms)");
		menuOption.add(refresh_JobMI);
		ml = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setJobRefreshInterval();
			}
		};
		refresh_JobMI.addActionListener(ml);
		refresh_JobMI.setToolTipText("Job list is refreshed every this many seconds");
		
		JMenuItem refresh_LogMI = new JMenuItem("Log Refresh Interval(ms)");
		menuOption.add(refresh_LogMI);
		ml = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLogRefreshInterval();
			}
		};
		refresh_LogMI.addActionListener(ml);
		refresh_LogMI.setToolTipText("Log is refreshed every this many seconds");
	}
	
	/**
	 * Lays out the job table above the log tabs in a vertical split pane, with the Update and
	 * Close buttons below. initManagerPanel must run before update is called, because it creates
	 * createdJobModel, which update checks for null.
	 */
	private void init() {

		font = new Font("Times New Roman", Font.BOLD, 13);
		Container contentPane = getContentPane();
		this.setLayout(new BorderLayout());
		JScrollPane managerPanel = initManagerPanel();
		textAreaPanel = initLogPanel();

		actionPanel = new ActionPanel();

		// The split pane has a one-touch arrow control, an 8-pixel divider, and its divider is
		// requested at half the pane's height.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(8);
		splitPane.setDividerLocation(.5);
		splitPane.setLeftComponent(managerPanel);
		splitPane.setRightComponent(textAreaPanel);

		contentPane.add(splitPane, BorderLayout.CENTER);
		contentPane.add(this.actionPanel, BorderLayout.SOUTH);

		ActionListener l;
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}
		};
		// The Update button runs update, which reloads the table at once and restarts both refresh
		// timers.
		this.actionPanel.getOkButton().addActionListener(l);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			}
		};
		this.actionPanel.getCancelButton().addActionListener(l);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		});
	}

	/**
	 * This method is synchronized on the frame, the same monitor as the submit, status, abort and
	 * delete methods, so an Update press waits until a running action finishes. It returns without
	 * effect until initManagerPanel has created the model.
	 */
	synchronized void update() {

		if (this.createdJobModel == null) {
			return;
		}
		updateJobList();
		updateLog();

		

	}
	// Periodically reload the selected log file
	void updateLog() {

		if (this.jobLogTimer != null)
			this.jobLogTimer.cancel();

		this.jobLogTimer = new Timer();
		TimerTask tt = new TimerTask() {
			public void run() {
				showLogFile();
			}
		};
		this.jobLogTimer.schedule(tt, 0, this.refreshLogTime);
	}

	/**
	 * Replaces the job list timer. Each tick reloads the rows from the XML file and then fires a
	 * data change on the sorter. The model ignores listener registration, so this call is the only
	 * way the table view learns that the rows changed.
	 */
	void updateJobList() {
		if (this.jobListTimer != null)
			this.jobListTimer.cancel();
		this.jobListTimer = new Timer();
		TimerTask tt = new TimerTask() {
			public void run() {
				createdJobModel.update();
				createdJobSorter.fireTableDataChanged();				
			}
		};
		this.jobListTimer.schedule(tt, 0, refreshJobTime);
	}




	
	/**
	 * Only hides the frame. The singleton and its timers stay alive, and getInstance later returns
	 * the same window.
	 */
	private void exit() {
		setVisible(false);
	}

	/**
	 * Method for setting job refresh interval (ms).
	 */
	private void setJobRefreshInterval() {
		// Create and show the Refresh Dialog Box.
		RefreshJobDialog job_Dialog = new RefreshJobDialog(this, this);
		// The dialog is packed before setResizable(false), so it keeps the size its components
		// need.
		job_Dialog.pack();
		job_Dialog.setResizable(false);
		WindowUtil.show(this, job_Dialog);
	}

	/**
	 * Method for setting log refresh interval (ms).
	 */
	private void setLogRefreshInterval() {

		// Create and show the Refresh Dialog Box.
		RefreshLogDialog log_Dialog = new RefreshLogDialog(this, this);
		// The dialog is packed first and then fixed at that size, the same way as the job interval
		// dialog.
		log_Dialog.pack();
		log_Dialog.setResizable(false);
		WindowUtil.show(this, log_Dialog);
	}

	/**
	 * Builds the job table with its sorter and action editor and returns it wrapped in a titled
	 * scroll pane. The "View JobLog" action is offered only for the Shell client, because the
	 * JobLog tab at index 1 exists only then.
	 */
	private JScrollPane initManagerPanel() {

		String client = TorvaTecConfiguration.getInstance().getProperty("CLIENT");
		
		
		// Item 0, "Action", is a placeholder. The listener below resets the combo to it after each
		// action, so picking the same action twice still fires a SELECTED event.
		JComboBox comboCreated = new JComboBox();
		comboCreated.addItem("Action");
		comboCreated.addItem("Submit");
		comboCreated.addItem("Seq Submit");
		comboCreated.addItem("Status");
		comboCreated.addItem("Abort");
		comboCreated.addItem("Delete");
		comboCreated.addItem("View TomoLog");
		
		if("Shell".equalsIgnoreCase(client)) {
			comboCreated.addItem("View JobLog");
		}
		

		// Created Jobs
		this.createdJobModel = new CreatedTableModel();
		// The table is built on the raw model first, so that the sorter can take that model and
		// the table header before the table is switched to the sorter.
		this.createdJobTable = new JTable(this.createdJobModel);
		this.createdJobTable.setRowSelectionAllowed(true);
		this.createdJobSorter = new TableSorter(this.createdJobTable.getModel(), this.createdJobTable.getTableHeader());
		// From here on, row indices from getSelectedRow are view rows and are read back through
		// the sorter, so a sorted table still maps to the correct job ID.
		this.createdJobTable.setModel(this.createdJobSorter);
		this.createdJobTable.setAutoscrolls(true);
		this.createdJobTable.getTableHeader().setReorderingAllowed(false);
		this.createdJobTable.getTableHeader().setResizingAllowed(true);
		// Registered for Object.class, so it serves every column that has no more specific
		// renderer.
		this.createdJobTable.setDefaultRenderer(Object.class, new NumberCellRenderer());
		// Column 8 edits through the action combo. The model reports every cell as editable, so
		// the other columns accept free text, which changes only the in-memory row.
		this.createdJobTable.getColumnModel().getColumn(8).setCellEditor(
		        new DefaultCellEditor(comboCreated));
		// Disable automatic column resizing.
		this.createdJobTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		//hide "ID"
		this.createdJobTable.getColumnModel().getColumn(0).setMaxWidth(0);
        this.createdJobTable.getColumnModel().getColumn(0).setMinWidth(0);
        this.createdJobTable.getColumnModel().getColumn(0).setPreferredWidth(0);

		// Run the chosen action on the selected job.
		ItemListener il = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					JComboBox cb = (JComboBox) e.getSource();
					String actionName = (String)cb.getSelectedItem();
					// Stored in the shared field that the log tab listener also writes. With no
					// row selected the method returns before the combo is reset, so the chosen
					// action stays visible.
					selectedRow = createdJobTable.getSelectedRow();
					if (selectedRow == -1) {
						return;
					}
					// Column 0 of the view row is the Job element's ID attribute, which every
					// action method uses to find its XML element.
					String jobIndex = createdJobSorter.getValueAt(selectedRow, 0).toString().trim();
					if (actionName.equalsIgnoreCase("Submit")) {
						// The periodic list refresh is stopped while submitting and started
						// again once submitJob returns.
						if (jobListTimer != null) {
                            jobListTimer.cancel();
                        }
						// Clears both log areas and resets the log border title before the new
						// submission.
						JobManager.this.areaTomo.setText("");
						JobManager.this.areaScheduler.setText("");
						textAreaPanel.setBorder(BorderFactory.createTitledBorder(new TitledBorder(
						        new EtchedBorder(), "Job Log", TitledBorder.CENTER, TitledBorder.TOP, font)));
						
						// submitJob runs on the event thread and includes fixed sleeps of several
						// seconds. Afterwards, updateJobList starts a fresh list timer.
						submitJob(jobIndex);
						updateJobList();
					}
					else if (actionName.equalsIgnoreCase("Seq Submit")) {
						// Collects the JobID values of the other jobs whose status is not
						// finished. These are offered as checkboxes, one per job.
						List<String> activeJobs = getActiveJobs(jobIndex);						
						if(activeJobs.size()==0) {
							JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(createdJobTable),
								"No active jobs available", 
								"Warning", JOptionPane.WARNING_MESSAGE);
							return;
						}
						JCheckBox[] jobs = new JCheckBox[activeJobs.size()];
						for(int i=0;i<activeJobs.size();i++){
							jobs[i] = new JCheckBox(activeJobs.get(i));
						}
						int option;
						String dependentID = "";
						
						// The checkbox array is passed as the message, so the dialog shows one
						// checkbox per active job.
						option = JOptionPane.showConfirmDialog(JOptionPane.getFrameForComponent(createdJobTable), jobs, "Job Dependency Selection", JOptionPane.OK_CANCEL_OPTION);
						if(option == JOptionPane.OK_OPTION) {
							int count = 0;
							for(int i=0;i<activeJobs.size();i++){
							    if(jobs[i].isSelected()) {
									// Each ticked job adds a leading colon. For example, ticking
									// 101 and 105 gives ":101:105", which becomes
									// depend=afterok:101:105 on the qsub line.
									dependentID += ":"+activeJobs.get(i);
									count ++;
								}
							}
							if(count == 0) {
								JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(createdJobTable),
								"At least one job should be selected", 
								"Error", JOptionPane.ERROR_MESSAGE);
							    return;
							}						
						}
						
						// Cancel or closing the dialog leaves option unequal to OK_OPTION, so
						// nothing is submitted.
						if(option == JOptionPane.OK_OPTION) {
							System.out.println("Job "+jobIndex+" is depended on "+dependentID);
							submitSequentialJob(jobIndex, dependentID);
						}
					}

					else if (actionName.equalsIgnoreCase("View TomoLog")) {
						// If the tab index actually changes, the tab listener also calls viewLog
						// for the selected row. viewLog picks LogFile or JobLogFile from the
						// selected tab, so the tab must be set first.
						logTab.setSelectedIndex(0);
						viewLog(jobIndex);
					}
					else if (actionName.equalsIgnoreCase("View JobLog")) {
						// Tab index 1 exists only for the Shell client, which is also the only
						// case in which this combo item is added.
						logTab.setSelectedIndex(1);
						viewLog(jobIndex);
					}
					else if (actionName.equalsIgnoreCase("Status")) {
						jobStatus(jobIndex);
					}
					else if (actionName.equalsIgnoreCase("Abort")) {
						abortJob(jobIndex);
					}	
					else if (actionName.equalsIgnoreCase("Delete")) {
						deleteJob(jobIndex);
					}					
					// Resetting to "Action" fires one more SELECTED event. "Action" matches no
					// branch above, so that event does nothing.
					cb.setSelectedIndex(0);

				}
			}
		};
		comboCreated.addItemListener(il);

		// The table sits in a scroll pane so its header is shown and long job lists can scroll.
		JScrollPane scrollPane2 = new JScrollPane(this.createdJobTable);
		scrollPane2.setBorder(BorderFactory.createTitledBorder(new TitledBorder(
				new EtchedBorder(), "My Jobs", TitledBorder.LEFT, TitledBorder.TOP, font)));
		// Show the vertical scroll bar only when needed.
		scrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		return scrollPane2;
	}
	
	/**
	 * Returns the JobID values of jobs other than jobIndex whose JobStatus is not "-", "EXIT",
	 * "DONE" or "UNKWN". If the job file does not exist, the list is empty. On a read error, a
	 * dialog appears and the jobs gathered so far are returned.
	 */
	private ArrayList<String> getActiveJobs(String jobIndex) {
		ArrayList<String> activeJobs = new ArrayList<String>();
		Document doc = null;
		try {

			File f = new File(this.createdJobFile);
			if (!f.exists()) {
				return activeJobs;
			}

			doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			NodeList nlist = doc.getElementsByTagName("Job");
			int n = nlist.getLength();
			for (int i = 0; i < n; i++) {
				Node node = nlist.item(i);
				// The ID attribute is the table's hidden key, while JobID is the scheduler's
				// identifier, and only JobID is offered as a dependency.
				String id = ((Element)node).getAttribute("ID");

				String jobID = com.torvatec.format.XmlUtility.getChildNodeValue(node, "JobID");
				String status = com.torvatec.format.XmlUtility.getChildNodeValue(node, "JobStatus");
				
				// don't add the current job ID
				if(jobIndex.equals(id)) {
					continue;
				}
				
				// don't add finished/aborted job
				if(status.equals("-") 
				  || status.equals("EXIT")
				  || status.equals("DONE")
				  || status.equals("UNKWN")) {
					continue;
				}
				// The status checks are case sensitive, unlike the ID matching used by the action
				// methods.
				activeJobs.add(jobID);
			}
		} catch(Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(JobManager.this, "Error updating the jobs", 
				"Error", JOptionPane.ERROR_MESSAGE);	
		}
		return activeJobs;
	}


	/**
	 * A CLIENT value of "Shell", in any case, runs the script path; any other value, including
	 * none, uses the qsub path.
	 */
	private void submitJob(String jobIndex) {
		
		String client = TorvaTecConfiguration.getInstance().getProperty("CLIENT");		
		if("Shell".equalsIgnoreCase(client)) {
            submitLSFJob(jobIndex);
        }
		else {
			submitPBSJob(jobIndex);
		}
	}

	/**
	 * Sends the dependency string to the script-based or the qsub-based sequential submit,
	 * following the same CLIENT rule as submitJob.
	 */
	private void submitSequentialJob(String jobIndex, String dependentID) {
		
		String client = TorvaTecConfiguration.getInstance().getProperty("CLIENT");		
		if("Shell".equalsIgnoreCase(client)) {
            submitSequentailLSFJob(jobIndex, dependentID);
        }
		else {
			submitSequentialPBSJob(jobIndex, dependentID);
		}
	}
	
	/**
	 * Submits one job with qsub and records the scheduler job ID. A missing file or an unknown ID
	 * throws, and the catch shows "Error submitting job" without saving anything.
	 */
	private synchronized void submitPBSJob(String jobIndex) {
		try {
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				// IDs are compared without case. The first Job element that matches wins.
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			Runtime rt = Runtime.getRuntime();

			// The values come back in the order requested: 0 Machine, 1 ScriptName, 2 UserProp, 3
			// OutputFile, 4 JobName.
			String[] values = com.torvatec.format.XmlUtility.getChildNodeValues(jobNode, new String[] { "Machine","ScriptName", "UserProp", "OutputFile" ,"JobName"});
			// The script is made executable before qsub is given it. exec does not wait, so the
			// change may still be running when later steps start.
			String chmodStr = "chmod 755 " + values[1];
			rt.exec(chmodStr);
			String userProp = "";
			if(values[2] !=null)
				userProp = values[2]; 
			String outputFile = values[3];
			String errorFile = outputFile + "_err";
	        // qsub's standard output goes to OutputFile and its errors go to OutputFile plus
	        // "_err". Both files are read back below to find the job ID or the error.
	        String queueString = "qsub "+userProp+" "+values[1]+" 1>"+outputFile+" 2>"+errorFile;

	        // A Machine other than "Default" runs qsub through a remote shell, "rsh" unless
	        // app.shell is set. Only the quoted qsub runs remotely; the redirections stay outside
	        // the quotes, so the output files are written locally. Example: Machine node1 gives
	        // rsh node1 "qsub -q long /w/run.sh" 1>/w/out 2>/w/out_err.
	        if (values[0] != null && !values[0].equalsIgnoreCase("Default")) {
		        String shell = System.getProperty("app.shell");
		        if (shell == null) {
		            shell = "rsh"; // default shell
		        }
		        queueString = shell + " "
		            + values[0] + " \"qsub "+userProp+" "+values[1]+"\" 1>"+outputFile+" 2>"+errorFile;
	        }
			System.out.println("queueString ===== " + queueString);

			// Runtime.exec splits a command on spaces without a shell, so the redirections would
			// not work. The line is written to a temporary script that sh runs instead.
			String temp = FileNameManager.getFileName(values[1], "_pbstemp.sh");
			FileOutputStream scriptStream = new FileOutputStream(temp);
			PrintWriter scriptWriter = new PrintWriter(scriptStream);
			scriptWriter.println(queueString);
			scriptWriter.flush();
			scriptStream.flush();
			scriptWriter.close();
			scriptStream.close();
			// exec returns without waiting for its process, so these one-second pauses give chmod
			// time to finish before sh runs, and sh time to start before the script is removed.
			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			rt.exec("chmod 755 " + temp);

			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			rt.exec("sh " + temp);
			
			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			rt.exec("rm -f " + temp);
			
			// Check if job was submitted and job ID is available
			Thread.sleep(5000);
	        // Any text on stderr counts as failure. The lines are shown in the dialog and the job
	        // record is left unchanged.
	        File errF = new File(errorFile);
	        if (errF.exists() && errF.length() > 0) {
		        ArrayList<String> lines = new ArrayList<String>();
		        BufferedReader reader = null;
		        String line = null;
		        try {
			        reader = new BufferedReader(new FileReader(errorFile));
			        line = reader.readLine();
			        while (line != null) {
				        lines.add(line);
				        line = reader.readLine();
			        }
		        }
		        catch(Exception e) {
			        e.printStackTrace();
		        }
		        finally {
			        if (reader != null) {
                        reader.close();
                    }
		        }
		        JOptionPane.showMessageDialog(this, lines, "Error", JOptionPane.ERROR_MESSAGE);

		        return;
	        }

	        // If the output file is missing, the dialog appears and nothing is saved.
	        File logF = new File(outputFile);
	        if (!logF.exists()) {
		        JOptionPane.showMessageDialog(this, "Error submitting job", "Error", JOptionPane.ERROR_MESSAGE);
		        return;
	        }
	        BufferedReader reader = null;
	        String line = null;
	        try {
		        reader = new BufferedReader(new FileReader(outputFile));
		        line = reader.readLine();
		        if (line != null) {
                    line = line.trim();
                }
	        }
	        catch(Exception e) {
		        e.printStackTrace();
	        }
	        finally {
		        if (reader != null) {
                    reader.close();
                }
	        }

	        // An empty first line means qsub printed no ID, and the record stays unchanged.
	        if (line == null || line.length() == 0) {
		        JOptionPane.showMessageDialog(this, "Job ID not available", "Error", JOptionPane.ERROR_MESSAGE);

		        return;
	        }

	        // The job ID defaults to the first token. If a token contains JobName, the token
	        // before it is used instead. Example: "Job 57 myjob submitted" with JobName myjob
	        // gives tokens Job, 57, myjob, submitted, a match at index 2 and jid "57". A plain
	        // "1234.srv" gives "1234.srv".
	        String[] tokens = line.split("\\s+");
	        String jid = tokens[0];
	        for (int i = 0; i < tokens.length; i++) {
		        if (values[4] != null && tokens[i].indexOf(values[4]) >= 0) {
			        jid = tokens[i > 0 ? i - 1 : 0];
			        break;
		        }
	        }

			// Writes the ID, marks the job Submitted with Running "--", saves the whole document
			// loaded at the start, and refreshes the view.
			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobID", jid);
			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobStatus", "Submitted");
			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "Running", "--");
			com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error submitting job", "Error", JOptionPane.ERROR_MESSAGE);
		}

	}
	
	/**
	 * Runs the configured SubmitScript on the job's script, then reads JobID, JobStatus and
	 * LogFileName from the XML output file that the script produces. If no JobID can be read, the
	 * method returns without saving.
	 */
	private synchronized void submitLSFJob(String jobIndex) {
		try {
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			String[] values = com.torvatec.format.XmlUtility.getChildNodeValues(jobNode, new String[] { "ScriptName", "OutputFile"});
			Runtime rt = Runtime.getRuntime();

			TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			// Runtime.exec splits this string on spaces, so neither the configured script path nor
			// ScriptName may contain spaces.
			String submitString = config.getProperty("SubmitScript")+" "+values[0];
			rt.exec(submitString);
			
			// Wait for the job's XML output file
			String outputFile = values[1];
			// The OutputFile check comes after the script has already been started, so a non-XML
			// output file only skips the bookkeeping.
			if (outputFile != null && !outputFile.endsWith(".xml")) {
				JOptionPane.showMessageDialog(this, "Not LSF job.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			} else {
				Thread.sleep(5000);
			}			
			
			boolean logExists = false;
			// Up to 60 one-second checks, after the 5-second wait above, allow about 65 seconds in
			// all. Once the file appears, one more second passes before it is parsed.
			for(int i=0;i<60;i++) {
				File logF = new File(outputFile);
				if (logF.exists()) {
					Thread.sleep(1000);
					logExists = true;
					break;
				}
				Thread.sleep(1000);
			}

			if(!logExists){
				JOptionPane.showMessageDialog(this, "Job not submitted yet.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			Document logDoc = null;
			String jid = null;
			String jstatus = null;
			String jLogFile = null;
			try {

				// Each value is the first element with that tag anywhere in the output document. A
				// parse failure is only printed, which leaves jid null.
				logDoc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(outputFile));

				// Get the jobID
				NodeList list = logDoc.getElementsByTagName("JobID");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jid = node.getTextContent();
				}

				// Get the jobStatus
				list = logDoc.getElementsByTagName("JobStatus");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jstatus = node.getTextContent();
				}

				// JobLogFile
				list = logDoc.getElementsByTagName("LogFileName");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jLogFile = node.getTextContent();
				}

			}
			catch (Exception tomoException) {
				tomoException.printStackTrace();
			}

			// Save into the created jobs file
			if (jid == null) {
				// With no job ID, nothing is saved and no message is shown.
				return;
			}

			if (jstatus == null) {
				jstatus = "Submitted";
			}

			XmlUtility.setChildNodeValue(jobNode, "JobID", jid);	
			XmlUtility.setChildNodeValue(jobNode, "JobStatus", jstatus);
			// The output file's LogFileName is stored as the Job element's JobLogFile, which the
			// JobLog tab displays.
			if (jLogFile != null) {
				XmlUtility.setChildNodeValue(jobNode, "JobLogFile", jLogFile);	
			}

			com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error submitting job", "Error", JOptionPane.ERROR_MESSAGE);
		}

	}
	
	/**
	 * Same steps as submitPBSJob, except that qsub gets -W depend=afterok followed by the
	 * colon-prefixed IDs. DependedJobID is not written on this path.
	 */
	private synchronized void submitSequentialPBSJob(String jobIndex, String dependentID) {
		try {
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			Runtime rt = Runtime.getRuntime();

			String[] values = com.torvatec.format.XmlUtility.getChildNodeValues(jobNode, new String[] { "Machine","ScriptName", "UserProp", "OutputFile" ,"JobName"});
			String chmodStr = "chmod 755 " + values[1];
			rt.exec(chmodStr);
			String userProp = "";
			if(values[2] !=null)
				userProp = values[2]; 
			String outputFile = values[3];
			String errorFile = outputFile + "_err";
			// With dependentID ":101:105" the option reads -W depend=afterok:101:105, so the
			// scheduler starts the job only after each listed job ends successfully.
			String queueString = "qsub -W depend=afterok"+dependentID+" "+userProp+" "+values[1]+" 1>"+outputFile+" 2>"+errorFile;
			if (values[0] != null && !values[0].equalsIgnoreCase("Default")) {
				String shell = System.getProperty("app.shell");
				if (shell == null) {
					shell = "rsh"; // default shell
				}
				queueString = shell + " "
						+ values[0] + " \"qsub -W depend=afterok"+dependentID+" "+userProp+" "+values[1]+"\" 1>"+outputFile+" 2>"+errorFile;
			}
			System.out.println("queueString ===== " + queueString);

			String temp = FileNameManager.getFileName(values[1], "_pbstemp.sh");
			FileOutputStream scriptStream = new FileOutputStream(temp);
			PrintWriter scriptWriter = new PrintWriter(scriptStream);
			scriptWriter.println(queueString);
			scriptWriter.flush();
			scriptStream.flush();
			scriptWriter.close();
			scriptStream.close();
			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			rt.exec("chmod 755 " + temp);

			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			rt.exec("sh " + temp);
			
			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			rt.exec("rm -f " + temp);
			
			// Check if job was submitted and job ID is available
			Thread.sleep(5000);
	        File errF = new File(errorFile);
	        if (errF.exists() && errF.length() > 0) {
		        ArrayList<String> lines = new ArrayList<String>();
		        BufferedReader reader = null;
		        String line = null;
		        try {
			        reader = new BufferedReader(new FileReader(errorFile));
			        line = reader.readLine();
			        while (line != null) {
				        lines.add(line);
				        line = reader.readLine();
			        }
		        }
		        catch(Exception e) {
			        e.printStackTrace();
		        }
		        finally {
			        if (reader != null) {
                        reader.close();
                    }
		        }
		        JOptionPane.showMessageDialog(this, lines, "Error", JOptionPane.ERROR_MESSAGE);

		        return;
	        }

	        File logF = new File(outputFile);
	        if (!logF.exists()) {
		        JOptionPane.showMessageDialog(this, "Error submitting job", "Error", JOptionPane.ERROR_MESSAGE);
		        return;
	        }
	        BufferedReader reader = null;
	        String line = null;
	        try {
		        reader = new BufferedReader(new FileReader(outputFile));
		        line = reader.readLine();
		        if (line != null) {
                    line = line.trim();
                }
	        }
	        catch(Exception e) {
		        e.printStackTrace();
	        }
	        finally {
		        if (reader != null) {
                    reader.close();
                }
	        }

	        if (line == null || line.length() == 0) {
		        JOptionPane.showMessageDialog(this, "Job ID not available", "Error", JOptionPane.ERROR_MESSAGE);

		        return;
	        }

	        String[] tokens = line.split("\\s+");
	        String jid = tokens[0];
	        for (int i = 0; i < tokens.length; i++) {
		        if (values[4] != null && tokens[i].indexOf(values[4]) >= 0) {
			        jid = tokens[i > 0 ? i - 1 : 0];
			        break;
		        }
	        }

			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobID", jid);
			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobStatus", "Submitted");
			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "Running", "--");
			com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error submitting job", "Error", JOptionPane.ERROR_MESSAGE);
		}

	}
	
	/*
	1. Set TOMO_DEPENDED_ID in the job script
	2. Submit the job using the modified script
	3. Wait for the job's XML output file and read it
	4. Save the values into the created jobs file
	*/
	
	private synchronized void submitSequentailLSFJob(String jobIndex, String dependentID) {
		try {
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			// Index 0 is ScriptName and index 1 is OutputFile.
			String[] values = com.torvatec.format.XmlUtility.getChildNodeValues(jobNode, new String[] { "ScriptName", "OutputFile"});
			Runtime rt = Runtime.getRuntime();

			// Before submitting the job, modify the job's script        
			File jobFile = new File(values[0]);
			// An empty or missing script throws before anything is rewritten. The catch shows the
			// generic submit error.
			if (!jobFile.exists() || jobFile.length() == 0){
				throw new Exception(values[0]+" does not exist.");
			}
			ArrayList<String> lines = new ArrayList<String>();
			BufferedReader reader = null;
			String line = null;
			try {
				reader = new BufferedReader(new FileReader(jobFile));
				line = reader.readLine();
				while(line != null){
					// Any line starting with TOMO_DEPENDED_ID becomes, for example,
					// TOMO_DEPENDED_ID=":101:105". Other lines are kept as they are. If the script
					// has no such line, it is written back with the same content.
					if (line.startsWith("TOMO_DEPENDED_ID")) {
						line = "TOMO_DEPENDED_ID=\""+dependentID+"\"";
					}	 
					lines.add(line);
					line = reader.readLine();
				}

			}
			catch(Exception e){
				throw e;
			}
			finally{
				if (reader != null) {
					reader.close();
				}
			}			
			
			// The whole script is held in memory and then overwritten in place. Lines end with the
			// platform line separator that println uses.
			PrintWriter jobWriter = new PrintWriter(new FileOutputStream(jobFile));
			try {
				for (int i = 0; i < lines.size(); i++){
					jobWriter.println(lines.get(i));
				}
				jobWriter.close();
			}
			catch(Exception e){
				throw e;
			}
			finally {
				if (jobWriter != null) {
					jobWriter.close();
				}
			}
			
			// submit the job
			TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			// The script is launched only after the rewrite has been closed, so it reads the new
			// dependency value.
			String submitString = config.getProperty("SubmitScript")+" "+values[0];
			rt.exec(submitString);
									
			// Wait for the job's XML output file
			String outputFile = values[1];
			if (outputFile != null && !outputFile.endsWith(".xml")) {
				JOptionPane.showMessageDialog(this, "Not LSF job.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			} else {
				Thread.sleep(5000);
			}			
			
			boolean logExists = false;
			for(int i=0;i<60;i++) {
				File logF = new File(outputFile);
				if (logF.exists()) {
					Thread.sleep(1000);
					logExists = true;
					break;
				}
				Thread.sleep(1000);
			}

			if(!logExists){
				JOptionPane.showMessageDialog(this, "Job not submitted yet.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			Document logDoc = null;
			String jid = null;
			String jstatus = null;
			String jLogFile = null;
			try {

				logDoc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(outputFile));

				// Get the jobID
				NodeList list = logDoc.getElementsByTagName("JobID");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jid = node.getTextContent();
				}

				// Get the jobStatus
				list = logDoc.getElementsByTagName("JobStatus");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jstatus = node.getTextContent();
				}

				// JobLogFile
				list = logDoc.getElementsByTagName("LogFileName");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jLogFile = node.getTextContent();
				}

			}
			catch (Exception tomoException) {
				tomoException.printStackTrace();
			}

			// Save into the created jobs file
			if (jid == null) {
				return;
			}

			if (jstatus == null) {
				jstatus = "Submitted";
			}

			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobID", jid);	
			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobStatus", jstatus);
			// Only direct children of the Job element are searched, and tag names are compared
			// without case.
			boolean dependedPresent = false;
			NodeList list = jobNode.getChildNodes();
			for(int i=0;i<list.getLength();i++) {
				Node node = list.item(i);
				if(node != null && node.getNodeName().equalsIgnoreCase("DependedJobID")){
					dependedPresent = true;
					break;
				}
			}
			
			// An existing DependedJobID is overwritten; otherwise a new child is appended, so the
			// table's "Depended Job ID" column shows the list.
			if(dependedPresent){
				XmlUtility.setChildNodeValue(jobNode, "DependedJobID", dependentID);
			} else {
				XmlUtility.appendTextNode((Element)jobNode, "DependedJobID", dependentID, doc);
			}
			
			if (jLogFile != null) {
				com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobLogFile", jLogFile);	
			}
			com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error submitting job", "Error", JOptionPane.ERROR_MESSAGE);
		}

	}
			
	/**
	 * Action code 1 tells jobUpdateShell to run the status script rather than the cancel script.
	 */
	private void jobStatus(String jobIndex) {
		
		String client = TorvaTecConfiguration.getInstance().getProperty("CLIENT");		
		if("Shell".equalsIgnoreCase(client)) {
			jobUpdateShell(jobIndex, 1); // 1 - status action
		} else { 
            jobStatusGeneral(jobIndex);
        }
		
	}
	
	/**
	 * Queries qstat for the job's JobID and updates JobStatus and Running from its output. A JobID
	 * of null or "--" means the job was never submitted, and a warning is shown.
	 */
	private synchronized void jobStatusGeneral(String jobIndex) {
		try {
			Thread.sleep(2000);
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			String[] values = com.torvatec.format.XmlUtility.getChildNodeValues(jobNode, new String[] { "JobID", "OutputFile","Machine" });
			String jobID = values[0];
			// The current milliseconds make both temporary names distinct per call, for example
			// /w/out.<millis> and /w/out_sh.<millis>.
			String tempOutput = values[1] + "." + System.currentTimeMillis();
			String tempExec = values[1] + "_sh." + System.currentTimeMillis();
			if (jobID == null || jobID.equals("--")) {
				JOptionPane.showMessageDialog(this, "Job not submitted yet.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			String qstatString = "qstat " + jobID + " > " + tempOutput;
			
			// Here the redirection sits inside the quotes, so on a remote machine the remote
			// command writes tempOutput; the local check below finds it only if that path is
			// visible locally.
			if (values[2] != null && !values[2].equalsIgnoreCase("Default")) {
				String shell = System.getProperty("app.shell");
				if (shell == null) {
					shell = "rsh"; // default shell
				}
				qstatString = shell + " "
						+ values[2] + " \"qstat " + jobID + " > " + tempOutput + "\"";
			}
			System.out.println("queueString " + qstatString);

			FileOutputStream scriptStream = new FileOutputStream(tempExec);
			PrintWriter scriptWriter = new PrintWriter(scriptStream);
			scriptWriter.println(qstatString);
			scriptWriter.flush();
			scriptStream.flush();
			scriptWriter.close();
			scriptStream.close();

			Runtime rt = Runtime.getRuntime();
			rt.exec("sh " + tempExec);

			// exec does not wait for sh, so the code allows five seconds for qstat to fill the
			// file.
			Thread.sleep(5000);

			File tempF = new File(tempOutput);
			if (!tempF.exists()) {
				JOptionPane.showMessageDialog(this, "Job status not available yet.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			ArrayList<String> lines = new ArrayList<String>();
			BufferedReader reader = null;
			String line = null;
			try {
				reader = new BufferedReader(new FileReader(tempOutput));
				line = reader.readLine();
				while (line != null) {
					lines.add(line);
					line = reader.readLine();
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				if (reader != null) {
                    reader.close();
                }

				// Both temporary files are deleted whether or not reading succeeded.
				tempF.delete();
				new File(tempExec).delete();
			}

			// No output means the job is no longer known to qstat, so it is marked Finished.
			if (lines.size() == 0) {
				com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobStatus", "Finished");
			}
			else if (lines.size() == 1) {
				String s = lines.get(0);
				// A single line containing "Unknown Job Id" also means Finished. Any other single
				// line leaves the status as it is.
				if (s.indexOf("Unknown Job Id") != -1) {
					com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobStatus", "Finished");
				}
			}
			else if (lines.size() == 3) {
				// With a header, a dashed line and one data row, field 3 is the time used and
				// field 4 is the state. Example: "57.srv myjob user 00:01:02 R batch" sets Running
				// to 00:01:02 and JobStatus to R. Other line counts change nothing, but the file
				// is still saved.
				String[] ss = lines.get(2).trim().split("\\s+");
				com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobStatus", ss[4]);
				com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "Running", ss[3]);
			}

			com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error getting job status", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Runs the StatusScript when action is 1, otherwise the CancelScript, and then copies JobID,
	 * status, pending and running times and the log file name from the job's XML output into its
	 * Job element.
	 */
	private synchronized void jobUpdateShell(String jobIndex, int action) {
		try {
			Thread.sleep(2000);
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			// ScriptName and OutputFile
			String[] values = com.torvatec.format.XmlUtility.getChildNodeValues(jobNode, new String[] { "ScriptName", "OutputFile"});
			
			// Only jobs with an XML output file are handled here
			String outputFile = values[1];
			// Unlike the submit path, this check happens before any script runs, so a non-XML job
			// starts no process.
			if (outputFile != null && !outputFile.endsWith(".xml")) {
				JOptionPane.showMessageDialog(this, "Not LSF job.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			Runtime rt = Runtime.getRuntime();
			TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			String statusString;
			if (action == 1) { // status action
				statusString = config.getProperty("StatusScript")+" "+values[0];
			} else {
                statusString = config.getProperty("CancelScript")+" "+values[0];
            }
			rt.exec(statusString);
			
			// There is no initial wait here. If the output file already exists from an earlier
			// run, the loop stops after the first second and may read the values from before the
			// script ran.
			boolean logExists = false;
			for(int i=0;i<60;i++) {
				File logF = new File(outputFile);
				if (logF.exists()) {
					Thread.sleep(1000);
					logExists = true;
					break;
				}
				Thread.sleep(1000);
			}

			if(!logExists){
				JOptionPane.showMessageDialog(this, "Job not submitted yet.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			Document logDoc = null;
			String jid = null;
			String jstatus = null;
			String pending = null;
			String running = null;
			String jLogFile = null;
			try {

				logDoc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(outputFile));
                
				// JobID
				NodeList list = logDoc.getElementsByTagName("JobID");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jid = node.getTextContent();
				}

				// PendingTime
				list = logDoc.getElementsByTagName("PendingTime");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					pending = node.getTextContent();
				}

				// RunningTime
				list = logDoc.getElementsByTagName("RunningTime");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					running = node.getTextContent();
				}
				
				// Get the jobStatus
				list = logDoc.getElementsByTagName("JobStatus");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jstatus = node.getTextContent();
				}

				// JobLogFile
				list = logDoc.getElementsByTagName("LogFileName");
				if (list != null && list.getLength() > 0) {
					Element node = (Element)(list.item(0));
					jLogFile = node.getTextContent();
				}

			}
			catch (Exception tomoException) {
				tomoException.printStackTrace();
			}

			// A missing status becomes "Submitted" for a status query and "Aborted" for a cancel.
			// A missing ID or log file keeps the value already stored in the Job element.
			if (jstatus == null) {
				jstatus = (action==1)?"Submitted":"Aborted";
			}
			if (jid == null) {
				jid = XmlUtility.getChildNodeValue(jobNode, "JobID");
			}
			if (jLogFile == null) {
				jLogFile = XmlUtility.getChildNodeValue(jobNode, "JobLogFile");
			}

			XmlUtility.setChildNodeValue(jobNode, "JobID", jid);	
			XmlUtility.setChildNodeValue(jobNode, "JobStatus", jstatus);
			XmlUtility.setChildNodeValue(jobNode, "JobLogFile", jLogFile);	
			// Pending and Running are overwritten only when the output file provides them.
			if (pending != null) {
				XmlUtility.setChildNodeValue(jobNode, "Pending", pending);
			}	
			if (running != null) {
				XmlUtility.setChildNodeValue(jobNode, "Running", running);
			}

			com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error getting job status", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Action code 0 makes jobUpdateShell run the CancelScript; any other client goes through qdel.
	 */
	private synchronized void abortJob(String jobIndex) {
		
		String client = TorvaTecConfiguration.getInstance().getProperty("CLIENT");		
		if("Shell".equalsIgnoreCase(client)) {
            jobUpdateShell(jobIndex, 0); // 0 - abort action
        }
		else { 
            abortPBSJob(jobIndex);
        }
		
	}
		
	/**
	 * Deletes the job with qdel and marks it Aborted. A JobID of "--" means it was never
	 * submitted, so a warning is shown instead.
	 */
	private synchronized void abortPBSJob(String jobIndex) {
		try {
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			Runtime rt = Runtime.getRuntime();

			String[] values = com.torvatec.format.XmlUtility.getChildNodeValues(jobNode, new String[] { "JobID", "Machine","ScriptName", "OutputFile"});
			if (values[0].equals("--")) {
				JOptionPane.showMessageDialog(this, "Job " + values[0] + " is not currently running.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

	        // A Machine other than "Default" wraps qdel in a remote shell command, the same way as
	        // the submit path.
	        String abortString = "qdel " + values[0];
	        if (values[1] != null && !values[1].equalsIgnoreCase("Default")) {
			  String shell = System.getProperty("app.shell");
			  if (shell == null) {
			    shell = "rsh"; // default shell
			  }
			  abortString = shell + " " 
			    + values[1] + " \"qdel " + values[0] + "\"";			  
			}
	        System.out.println("abortString = " + abortString);
	        
			// The temporary script name is derived from ScriptName, the same way as in the submit
			// path.
			String temp = FileNameManager.getFileName(values[2], "_pbstemp.sh");
			FileOutputStream scriptStream = new FileOutputStream(temp);
			PrintWriter scriptWriter = new PrintWriter(scriptStream);
			scriptWriter.println(abortString);
			scriptWriter.flush();
			scriptStream.flush();
			scriptWriter.close();
			scriptStream.close();
			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			// The job's output file is removed before qdel runs.
			rt.exec("rm -f " + values[3]);
			rt.exec("chmod 755 " + temp);

			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			rt.exec("sh " + temp);
			
			try {
				Thread.sleep(1000);
			}
			catch (Exception exception) {}
			rt.exec("rm -f " + temp);

			// The status is set to Aborted after the fixed pauses, whatever qdel printed, because
			// its output is not read.
			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobStatus", "Aborted");
			com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error aborting job", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Passes JobID and Machine as arguments to the configured CancelScript and marks the job
	 * Aborted without reading any output.
	 */
	private synchronized void abortLSFJob(String jobIndex) {
		try {
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			String[] values = com.torvatec.format.XmlUtility.getChildNodeValues(jobNode, new String[] { "JobID", "Machine","JobStatus"});
			if (values[0].equals("--")) {
				JOptionPane.showMessageDialog(this, "Job " + values[0] + " is not currently running.", "Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}

			Runtime rt = Runtime.getRuntime();
			TorvaTecConfiguration config = TorvaTecConfiguration.getInstance();
			String abortString = config.getProperty("CancelScript")+" "+values[0]+" "+values[1];
			rt.exec(abortString);

			com.torvatec.format.XmlUtility.setChildNodeValue(jobNode, "JobStatus", "Aborted");
			com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error aborting job", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Removes the job's record from the XML file; the job's script and output files are left on
	 * disk.
	 */
	private synchronized void deleteJob(String jobIndex) {
		try {
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}
			
			// The first CreatedJobs element is taken as the parent. removeChild throws a
			// DOMException if the Job element is not its direct child, which ends in the delete
			// error dialog.
			NodeList top = doc.getElementsByTagName("CreatedJobs");
			Element rootElement = (Element)top.item(0);

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}
			
			rootElement.removeChild(jobNode);
            com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);

			update();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error deleting job", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Holds the view row last read by the action combo or the tab listener; -1 means no selection.
	 */
	private int selectedRow = -1;

	/**
	 * Points the log view at the selected job's log. Tab 0 uses the LogFile element and tab 1 uses
	 * JobLogFile. updateLog then shows the file at once and keeps rereading it.
	 */
	private void viewLog(String jobIndex) {

		try {
			Document doc = null;

			File f = new File(this.createdJobFile);
			if (f.exists()) {
				doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
			}

			if (doc == null) {
				throw new Exception("Error accessing " + createdJobFile);
			}

			NodeList nlist = doc.getElementsByTagName("Job");
			Node jobNode = null;
			for (int i = 0; i < nlist.getLength(); i++) {
				Element elem = (Element) nlist.item(i);
				if (jobIndex.equalsIgnoreCase(elem.getAttribute("ID"))) {
					jobNode = elem;
					break;
				}
			}

			if (jobNode == null) {
				throw new Exception("Cannot find Job " + jobIndex);
			}

			
			String logger = "LogFile";
			
			if (logTab.getSelectedIndex() == 1) {
                logger = "JobLogFile";
            }
			
			// If the Job element lacks the chosen element, logFileName becomes whatever
			// getChildNodeValue returns for it, and showLogFile skips null.
			logFileName = com.torvatec.format.XmlUtility.getChildNodeValue(jobNode, logger);

			updateLog();

		}
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Error submitting job", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	private JTabbedPane logTab;
	/**
	 * Creates the TomoLog area and, for the Shell client only, the JobLog area. Each is 20 rows by
	 * 85 columns and wraps at word boundaries. Switching tabs reloads the log of the selected row.
	 */
	private JTabbedPane initLogPanel() {
		logTab = new JTabbedPane();       
		
		// Tomo Log
		areaTomo = new JTextArea(20, 85);
		areaTomo.setLineWrap(true);
		areaTomo.setWrapStyleWord(true);
		JScrollPane tomo_sp = new JScrollPane(areaTomo);
		
		// Scheduler Log
		areaScheduler = new JTextArea(20, 85);
		areaScheduler.setLineWrap(true);
		areaScheduler.setWrapStyleWord(true);
		JScrollPane job_sp = new JScrollPane(areaScheduler);
		
		logTab.addTab("TomoLog", tomo_sp);
		String client = TorvaTecConfiguration.getInstance().getProperty("CLIENT");		
		if("Shell".equalsIgnoreCase(client)) {
            logTab.addTab("JobLog", job_sp);
        }
		
	    ChangeListener listener = new ChangeListener() {
	        public void stateChanged(ChangeEvent event) {
	        	// If no row is selected, switching tabs keeps showing the previous file.
	        	selectedRow = createdJobTable.getSelectedRow();
				if (selectedRow == -1) {
					return;
				}
				String jobIndex = createdJobSorter.getValueAt(selectedRow, 0).toString().trim();
				
	            viewLog(jobIndex);
	        }
	    };
	    logTab.addChangeListener(listener);
	    
	    logTab.setBorder(BorderFactory.createTitledBorder(new TitledBorder(
		        new EtchedBorder(), "Job Log", TitledBorder.CENTER, TitledBorder.TOP, font)));

	    return logTab;
	}

	/**
	 * Table model backed by a list of String arrays, one per Job element, in createdColumnNames
	 * order. Listener methods ignore registration, so the view is refreshed only by the sorter's
	 * fireTableDataChanged after update.
	 */
	class CreatedTableModel implements TableModel {

		ArrayList<String[]> jobs = new ArrayList<String[]>();
		
		public int getColumnCount() {
			return JobManager.createdColumnNames.length;
		}

		public int getRowCount() {
			return this.jobs.size();
		}

		public String getColumnName(int col) {
			return JobManager.createdColumnNames[col];
		}

		/**
		 * Rows past the end return null instead of throwing, for instance when the view reads
		 * while the list is being replaced.
		 */
		public Object getValueAt(int row, int col) {
			if (row >= getRowCount()) {
                return null;
            }
			String[] value = this.jobs.get(row);
			return value[col];
		}

		/**
		 * Every column reports String, so sorting and rendering treat all values as text.
		 */
		public Class getColumnClass(int c) {
			return "abc".getClass();
		}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		/**
		 * Edits change only the in-memory row. The next reload rebuilds every row from the XML
		 * file.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (row >= getRowCount()) {
                return;
            }
			String[] item = this.jobs.get(row);
			if(value.toString().toLowerCase().equals("delete")){
			    item[col] = item[4].toString();
			} else {
			    item[col] = (String)value;
			}
			fireTableCellUpdated(row, col);
		}

		// Nothing needed in here...
		private void fireTableCellUpdated(int row, int col) {}

		public void addTableModelListener(TableModelListener l) {}

		public void removeTableModelListener(TableModelListener l) {}

		/**
		 * Rebuilds all rows from the job file. If the file does not exist, the previous rows stay.
		 * It is synchronized on the model, not on the frame, so a timer reload can run alongside a
		 * frame action.
		 */
		synchronized void update() {

			String client = TorvaTecConfiguration.getInstance().getProperty("CLIENT");
			ArrayList<String[]> list = new ArrayList<String[]>();
			try {

				File f = new File(createdJobFile);
				if (!f.exists()) {
					return;
				}

				Document doc = com.torvatec.format.XmlUtility.loadXMLDocument(new FileInputStream(createdJobFile));
				NodeList nlist = doc.getElementsByTagName("Job");
				
				int n = nlist.getLength();
				for (int i = 0; i < n; i++) {
					Node node = nlist.item(i);
					String id = ((org.w3c.dom.Element)node).getAttribute("ID");

					String jobID = com.torvatec.format.XmlUtility.getChildNodeValue(node, "JobID");
					String dependedJobID = com.torvatec.format.XmlUtility.getChildNodeValue(node, "DependedJobID");
					String machine = com.torvatec.format.XmlUtility.getChildNodeValue(node, "Machine");
					String jobName = com.torvatec.format.XmlUtility.getChildNodeValue(node, "JobName");
					String status = com.torvatec.format.XmlUtility.getChildNodeValue(node, "JobStatus");
					String pending = com.torvatec.format.XmlUtility.getChildNodeValue(node, "Pending");
					String running = com.torvatec.format.XmlUtility.getChildNodeValue(node, "Running");
					
					String outputFile = com.torvatec.format.XmlUtility.getChildNodeValue(node, "OutputFile");
                    File fOutput = null; 
                    if (outputFile != null) {
                        fOutput = new File(outputFile);
                    }
					// For the Shell client with an existing .xml OutputFile, the ID, status and
					// times come from the output file instead of the job file.
					if ((fOutput != null && fOutput.exists()) 
                       && "Shell".equalsIgnoreCase(client) && outputFile.endsWith(".xml")) {
						// Retrieve JobID, status, pending and running times
				        SAXBuilder sax = new SAXBuilder();
				        // Do not resolve external entities
				        sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
				        sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				        // A missing JobID, JobStatus, JobStatistics, PendingTime or RunningTime
				        // element makes getChild return null. The exception then ends the whole
				        // reload in the error dialog, and the old rows are kept.
				        org.jdom.Document xmlDom = sax.build(fOutput);
				        org.jdom.Element root = xmlDom.getRootElement();
                                   	                             
                        // Update JobID
				        org.jdom.Element element_JobID = root.getChild("JobID");
				        jobID = element_JobID.getText();
				        
				        // Update Status
                        org.jdom.Element element_JobStatus = root.getChild("JobStatus");
 				        status = element_JobStatus.getText();
				        
				        // Update Pending Time and Running Time
				        org.jdom.Element element_JobStatistics = root.getChild("JobStatistics");
				        org.jdom.Element element_JobPending = element_JobStatistics.getChild("PendingTime");
				        pending = element_JobPending.getText();
				        org.jdom.Element element_JobRunning = element_JobStatistics.getChild("RunningTime");
				        running = element_JobRunning.getText();
					}
					
					// The last cell, "Action", shows the combo's placeholder text in the actions
					// column.
					String[] row = { id, jobID, dependedJobID, machine, jobName, status, pending, running, "Action" };
					list.add(row);
					
					// Copies the ID and status read from the output file back into the job file.
					// The save runs once for each Job element inside the loop.
					XmlUtility.setChildNodeValue(node, "JobID", jobID);	
					XmlUtility.setChildNodeValue(node, "JobStatus", status);
					com.torvatec.format.XmlUtility.saveXMLDocument(doc, createdJobFile);
				}
				
				// Rows are swapped only after every Job has been read, so a failure partway
				// through leaves the table as it was.
				this.jobs.clear();
				this.jobs.addAll(list);
			}
			catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(JobManager.this, "Error updating the jobs", "Error", JOptionPane.ERROR_MESSAGE);	
			}
		}

	}

	/**
	 * Cell renderer: left-aligns the first column, right-aligns the others
	 */
	private class NumberCellRenderer extends DefaultTableCellRenderer {
		/**
		 * Column 0 here is the view column, which is the hidden ID column, so the visible columns
		 * are right-aligned.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		        boolean hasFocus, int row, int column) {
			if(column == 0) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setHorizontalAlignment(SwingConstants.LEFT);
			} else {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setHorizontalAlignment(SwingConstants.RIGHT);
			}
			
			return this;
		}
	}
	
	/**
	 * Runs on the log timer thread and rereads the whole log file on each tick. If the file is
	 * missing, it shows an error once, cancels the log timer so the dialog does not repeat, and
	 * clears the path from the title.
	 */
	private void showLogFile() {

		if (this.logFileName == null) {
            return;
        }
		File f = new File(this.logFileName);

		if (!f.exists() || !f.isFile()) {
			String err = "The Log File : [ " + this.logFileName + " ] does not exist.";
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			this.jobLogTimer.cancel();
			this.updateLogAreaTitle(false);
			return;
		}

		FileReader fr = null;
		BufferedReader br = null;

		StringBuffer stringBuffer = new StringBuffer(100);
		try {
			
			updateLogAreaTitle(true);

			fr = new FileReader(this.logFileName);
			br = new BufferedReader(fr);
			String line = null;
			while ((line = br.readLine()) != null) {
				stringBuffer.append(line);
				// Each line is joined with a carriage return and line feed, whatever line ending
				// the file uses.
				stringBuffer.append("\r\n");
			}

			// The text goes to the area of the selected tab, JobLog when index 1 is selected and
			// TomoLog otherwise.
			JTextArea area = this.areaTomo;
			if (this.logTab.getSelectedIndex() == 1) {
                area = this.areaScheduler;
            }
			area.setText(stringBuffer.toString());
			// Moving the caret to the end keeps the newest log lines in view after each reload.
			area.setCaretPosition(area.getDocument().getLength());

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (br != null) {
                    br.close();
                }

				if (fr != null) {
                    fr.close();
                }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * A new titled border is built on each call. With showTitle true the title carries the path,
	 * for example "Job Log -- /w/run.log".
	 */
	private void updateLogAreaTitle(boolean showTitle) {

		String title = "Job Log";
		if (showTitle) {
			title = "Job Log -- " + this.logFileName;
		}
		this.textAreaPanel.setBorder(BorderFactory.createTitledBorder(new TitledBorder(
		        new EtchedBorder(), title, TitledBorder.CENTER, TitledBorder.TOP, font)));

	}

	/**
	 * A single GridBag row with Update at grid x 0 and Close at grid x 1, 10 pixels to its right.
	 * init wires Update to update and Close to exit.
	 */
	class ActionPanel extends JPanel {
		
		private JButton cancelButton;
		private JButton updateButton;

		public ActionPanel() {
			init();
		}
		private void init() {

			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			this.setLayout(layout);

			// Update button
			this.updateButton = new JButton("Update");
			this.updateButton.setMnemonic('U');
			
			int col = 0;
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 10, 0);
			layout.setConstraints(this.updateButton, c);
			this.add(this.updateButton);

			// Close button
			this.cancelButton = new JButton("Close");
			this.cancelButton.setMnemonic('C');
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 10, 10, 0);
			
			layout.setConstraints(this.cancelButton, c);
			this.add(this.cancelButton);

		}
		public JButton getCancelButton() {
			return this.cancelButton;
		}

		/**
		 * Returns the Update button; init attaches the update action to it.
		 */
		public JButton getOkButton() {
			return this.updateButton;
		}
	}
	
	/**
	 * Tries the Windows look and feel and keeps the default if it fails. It builds the frame with
	 * the test constructor instead of getInstance, so no refresh timer starts until Update is
	 * pressed.
	 */
	public static void main(String[] args) {

		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		JobManager jManager = new JobManager(true);
		jManager.setVisible(true);

	}
}
