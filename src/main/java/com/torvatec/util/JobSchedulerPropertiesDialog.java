/*
 * Provides the shared frame of a dialog that edits job scheduler settings held in a Properties
 * object, leaving the job panel, the apply step and the setJobManager step to subclasses. The
 * constructor keeps the Properties, lays out the subclass panel above an Apply/Close row, calls
 * setJobManager and then packs. Apply calls apply(), while Close and the window's close box both
 * go through exit(). The package-private fields are not filled here, so subclasses create them,
 * and isJobNameValid() needs jobName set.
 */
package com.torvatec.util;

import com.torvatec.gui.util.Dialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A base dialog for editing job scheduler properties.
 */
public abstract class JobSchedulerPropertiesDialog extends Dialog {

	/**
	 * Name strings shared with other code; JOB_MACHINE and MACHINE hold the same value "Machine",
	 * so either one names the same entry.
	 */
	public static final String JOB_NAME 	    = "JobName";
	public static final String JOB_ID 	    = "JobID";
    public static final String DEPENDED_JOB_ID = "DependedJobID";
	public static final String JOB_MACHINE	    = "Machine";
	
	public static final String TOMO_HOME 	    = "TomoHome";
	public static final String JOB_PENDING 	    = "Pending";
	public static final String JOB_RUNNING 	    = "Running";
    public static final String JOB_STATUS 	    = "JobStatus";
	public static final String JOB_TYPE 	    = "JobType";
	public static final String NUM_JOBS 	    = "JOBS";
	public static final String CPUS 	    = "CPUs";
	public static final String MACHINE 	    = "Machine";
	public static final String QUEUE 	    = "Queue";
	public static final String PE 	    			= "PE";
	public static final String JOB_PRIORITY 	    		= "JobPriority";
	public static final String EST_RUNTIME 	    = "EstimatedRuntime";
	public static final String PROJECT 	    = "Project";
	public static final String USER_PROP 	    	= "UserProp";
	public static final String JOB_PROP 	    	= "JobProp";
	public static final String JOB_PROP1 	    	= "JobProp1";
	public static final String JOB_PROP2 	    	= "JobProp2";
	public static final String SCRIPT_NAME   = "ScriptName";
	public static final String SCRIPT_STRING = "ScriptString";
	public static final String LOG_FILE 	 	= "LogFile";
	public static final String JOB_LOG_FILE 	= "JobLogFile";
	public static final String OUTPUT_FILE = "OutputFile";
	public static final String MODULE 	 	 		= "Module";
	public static final String PATH 	              = "Path";
	public final static String WF_NODE_LIST  = "NodeList";
	
	/**
	 * Set from the constructor argument before init() runs, so getJobPanel() and setJobManager()
	 * can already read it.
	 */
	Properties jobProperties;
	JTextField jobName;
	JTextField numberofNodes;
	JTextField cpuPerNode;
	JComboBox  machineNameBox;
	JComboBox  queueNameBox;
	JComboBox  peNameBox;
	JComboBox  priorities;
	JComboBox  estimatedRuntime;
	JTextField projectText;
	JTextField userSpecifiedProperties;
	JTextField userJobProperties;
	JTextField userJobProperties1;
	JTextField userJobProperties2;
	
	/**
	 * Machine and queue lists and lookup maps for subclasses; none of them is created in this
	 * class, so each stays null until a subclass assigns it.
	 */
	ArrayList<String> machines;
	HashMap<String, String[]> machineMap;
	HashMap<String, String[]> queueMap;
	ActionPanel actionPanel;
	/**
	 * Constructs a dialog.
	 * @param parent the parent frame for this dialog
	 * @param p the Properties object
	 */
	public JobSchedulerPropertiesDialog(Frame parent, Properties p) {
	    super(parent, true);
		setTitle("Job Scheduler Properties");

		jobProperties = p;
		// init() and setJobManager() run inside this constructor, before any subclass constructor
		// body or subclass field initializer, so overrides of getJobPanel() and setJobManager()
		// must not depend on state set there.
		init();
		setJobManager();
		pack();
	}

	void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;

		JPanel p = getJobPanel();
		c.gridx = 0;
		c.gridy = row++;
		c.weightx = 1;
		c.weighty = 0;
		// With no fill, both rows keep their preferred size and stay centred when the dialog is
		// wider.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Top, left and right margins of 10 with none at the bottom; the action row's 10-pixel top
		// margin supplies the gap between the two rows.
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(p, c);
		contentPane.add(p);

		actionPanel = new ActionPanel();
		c.gridy = row++;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		ActionListener l = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			apply();
		    }
		};
		// Apply only calls apply() and does not close the dialog, so closing is left to the Close
		// button or to whatever apply() does.
		actionPanel.getOkButton().addActionListener(l);

		l = new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			exit();
		    }
		};
		actionPanel.getCancelButton().addActionListener(l);

		// Routes the window's close box through exit() as well, so both ways of closing hide and
		// dispose the dialog the same way.
		addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			exit();
		    }
		});
	}

	abstract void apply();
	abstract JPanel getJobPanel();
	abstract void setJobManager();
	
	/**
	 * Checks the job name rules in order: non-empty, at most 15 characters, an ASCII letter first,
	 * then only letters, digits and underscores. The first rule that fails shows its error dialog
	 * and returns false. For example, "run_1" passes, "1run" fails the first-letter test and
	 * "run-1" fails the character test.
	 */
	boolean isJobNameValid()
	{
		String jobNameString = jobName.getText();
		if(jobNameString == null || jobNameString.length() == 0)
		{
			JOptionPane.showMessageDialog(this,"Job name is required.","Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(jobNameString.length() > 15)
		{
			JOptionPane.showMessageDialog(this,"The lenght of job name should be not be longer than 15 charaters.","Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else
		{
			// The earlier branches guarantee at least one character, so substring(0,1) cannot go
			// out of range.
			String subString = jobNameString.substring(0,1);
			Pattern pattern = null;
			Matcher matcher = null;
			boolean isChar = true;
			pattern = Pattern.compile("[a-zA-Z]");
			matcher = pattern.matcher(subString);
			isChar = matcher.matches();
			if(!isChar)
			{
				JOptionPane.showMessageDialog(this,"Job name should begin with letter.","Error",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			pattern = Pattern.compile("^[A-Za-z0-9_]+$");
			matcher = pattern.matcher(jobNameString);
			isChar = matcher.matches();
			if(!isChar)
			{
				JOptionPane.showMessageDialog(this,"Job name should only contain letters,numbers and underscore.","Error",JOptionPane.ERROR_MESSAGE);
				return false;				
			}
			return true;
		}
	}
	
	
	void exit() {
		setVisible(false);
		dispose();
	}

	/**
	 * Holds the Apply and Close buttons side by side; the dialog attaches its listeners through
	 * the getters, so both buttons exist once the constructor returns.
	 */
	class ActionPanel extends JPanel {
		private JButton cancelButton, okButton;

		public ActionPanel() {
		    init();
		}

		private void init() {
		    GridBagLayout layout = new GridBagLayout();
		    GridBagConstraints c = new GridBagConstraints();
		    setLayout(layout);

		    okButton = new JButton("Apply");
		    okButton.setMnemonic('A');
		    int col = 0;

		    c.gridx = col++;
		    c.gridy = 0;
		    c.weightx = 0;
		    c.weighty = 0;
		    c.fill = GridBagConstraints.NONE;
		    c.anchor = GridBagConstraints.EAST;
		    c.insets = new Insets(0, 0, 0, 0);
		    layout.setConstraints(okButton, c);
		    add(okButton);

		    cancelButton = new JButton("Close");
		    cancelButton.setMnemonic('C');
		    c.gridx = col++;
		    c.gridy = 0;
		    c.weightx = 0;
		    c.weighty = 0;
		    c.fill = GridBagConstraints.NONE;
		    c.anchor = GridBagConstraints.EAST;
		    c.insets = new Insets(0, 10, 0, 0);
		    layout.setConstraints(cancelButton, c);
		    add(cancelButton);
		}

		public JButton getCancelButton() {
		    return cancelButton;
		}
		public JButton getOkButton() {
		    return okButton;
		}
    }
}
