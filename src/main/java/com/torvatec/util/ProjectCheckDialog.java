/*
 * Shows one of two modal confirmation dialogs and records the user's answer in the public
 * buttonType and checkBoxType fields, and separately checks whether a project's companion files
 * exist on disk. The message-taking constructors store the texts and then build and show a dialog
 * at once, and the inner dialog classes write their result straight into the outer object's
 * fields. The static radioType is shared by every instance, so the choice made in one two-choice
 * dialog preselects the next one. fileOk and fileOk2 use no dialog; they derive sibling file names
 * from the project file name through getName.
 */
package com.torvatec.util;

import com.torvatec.gui.util.WindowUtil;

import java.awt.Container;
import java.awt.FlowLayout;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A dialog to check if a project is ensured.
 */
public class ProjectCheckDialog {
	
	/**
	 * Stays 0 until a dialog closes, then 1 for Ok and 2 for Cancel or for closing the window.
	 */
	public int buttonType;
	/**
	 * In the one-message dialog this is 1 when "Do not ask me again." is ticked and 0 otherwise;
	 * in the two-choice dialog it is 0 when the first choice is selected and 1 when the second is.
	 */
	public int checkBoxType;	
	
	// Messages that need to display and are set by constructor
	private String message;
	/**
	 * Used only by the two-choice dialog, as the labels of its two radio buttons.
	 */
	private String message1;
	private String message2;
	
	// Keep the status of last input of init2.
	private static int radioType = 0;
	
	/**
	 * Default constructor.
	 */
	public ProjectCheckDialog() {
		
	}
	
	/**
	 * Constructor: Using one message needed to display
	 * @param parent Parent component
	 * @param msg Message 
	 */
	public ProjectCheckDialog(Frame parent,JDialog dialog,String msg) {
		// Must be set before init1, because DisplayDialog.init reads message when it builds the
		// first label.
		message = msg;
		init1(parent,dialog);
	}
	
	/**
	 * Constructor: Using 1 message and 2 answer choice messages.
     * @param parent Parent component
	 * @param msg Message
	 * @param msg1 Message 1
	 * @param msg2 Message 2
	 */
	public ProjectCheckDialog(Frame parent,JDialog dialog,String msg,String msg1,String msg2) {
		// All three texts must be in place before init2 builds the radio buttons from them.
		message = msg;
		message1 = msg1;
		message2 = msg2;
		init2(parent,dialog);
	}
	
	// 2 buttons, 1 message, 1 check box
	public void init1(Frame parent,JDialog dialog) {
		// The frame wins when both owners are given; when both are null nothing is shown and
		// buttonType stays 0.
		if(parent != null) {
			DisplayDialog d = new DisplayDialog(parent);
			d.pack();
			WindowUtil.show(parent,d);
		}else if(dialog != null) {
			DisplayDialog d = new DisplayDialog(dialog);
			d.pack();
			WindowUtil.show(dialog,d);		
		}		
	}
	
	// 2 buttons, 1 message, 2 choices
	public void init2(Frame parent,JDialog dialog) {
		// Same owner rule as init1, so with no owner the radio choice and radioType are left
		// unchanged.
		if(parent != null) {
			RequireDialog d = new RequireDialog(parent);
			d.pack();
			WindowUtil.show(parent,d);
		}else if(dialog != null) {
			RequireDialog d = new RequireDialog(dialog);
			d.pack();
			WindowUtil.show(dialog,d);	
		}
	}
	
	/**
	 * Class of dialog's display.
	 */
	private class DisplayDialog extends JDialog {
		/**
		 * Kept as a field so ok and cancel can read its state after init has returned.
		 */
		private JCheckBox checkBox;
		
		public DisplayDialog(Frame parent) {
			super(parent, true);
			this.setTitle("Confirm");
			init();
			// Closing the window is treated as Cancel, so buttonType is 2 rather than left at 0.
			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			};
			this.addWindowListener(l);
		}
		
		public DisplayDialog(JDialog dialog) {
			super(dialog, true);
			this.setTitle("Confirm");
			init();
			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			};
			this.addWindowListener(l);
		}
		
		private void init() {
			Container contentPane = getContentPane();
			GridBagLayout contentLayout = new GridBagLayout();
			// One constraints object is reused for every component; setConstraints stores a copy,
			// so each field is set again before each add.
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(contentLayout);
			
			// row is post-incremented, placing the label, hint, check box and button panel on grid
			// rows 0 to 3.
			int row = 0;
			// 1st line
			JLabel textLabel = new JLabel(message);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 10);
			contentLayout.setConstraints(textLabel, c);
			contentPane.add(textLabel);
			
			// 2st line
			textLabel = new JLabel("Continue build, ignore this one.");			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5, 10, 0, 10);
			contentLayout.setConstraints(textLabel, c);
			contentPane.add(textLabel);
			
			// 3st
			checkBox = new JCheckBox("Do not ask me again.");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			// NONE keeps the check box at its preferred width instead of stretching it across the
			// column.
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(20, 10, 0, 10);
			contentLayout.setConstraints(checkBox, c);
			contentPane.add(checkBox);
			
			// 4st:button
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout());
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 10, 10, 10);
			contentLayout.setConstraints(panel, c);
			contentPane.add(panel);
			//ok
			JButton okBtn = new JButton("Ok");
			panel.add(okBtn);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			};
			okBtn.addActionListener(l);
			// cancel
			JButton cancelBtn = new JButton("Cancel");
			panel.add(cancelBtn);		
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			};
			cancelBtn.addActionListener(l);	
		}
		
		private void ok() {
			buttonType = 1;
			// The check box state is recorded on Ok and on Cancel alike.
			checkBoxType = checkBox.isSelected() ? 1 : 0;
			exit();
		}
		
		private void cancel() {
			buttonType = 2;
			checkBoxType = checkBox.isSelected() ? 1 : 0;
			exit();
		}
		
		public void exit() {
			this.setVisible(false);
			// Disposing frees the window; the answer survives in the outer object's fields.
			this.dispose();
		}	 		
		
	}
	
	/**
	 *  Class of dialog's display.
	 */
	private class RequireDialog extends JDialog {
		private JRadioButton rBtn1;
		private JRadioButton rBtn2;
		
		public RequireDialog(Frame parent) {
			super(parent, true);
			this.setTitle("Confirm");
			init();
			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			};
			this.addWindowListener(l);
		}
		
		public RequireDialog(JDialog dialog) {
			super(dialog, true);
			this.setTitle("Confirm");
			init();
			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					cancel();
				}
			};
			this.addWindowListener(l);
		}
		
		private void init() {
			Container contentPane = getContentPane();
			GridBagLayout contentLayout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			contentPane.setLayout(contentLayout);
			
			int row = 0;
			// 1st
			JLabel textLabel = new JLabel(message);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 10);
			contentLayout.setConstraints(textLabel, c);
			contentPane.add(textLabel);
			
			// 2st
			rBtn1 = new JRadioButton(message1);			
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 0, 10);
			contentLayout.setConstraints(rBtn1, c);
			contentPane.add(rBtn1);
			
			//  3st
			rBtn2 = new JRadioButton(message2);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(0, 10, 0, 10);
			contentLayout.setConstraints(rBtn2, c);
			contentPane.add(rBtn2);
			
			// The group makes the two radio buttons mutually exclusive.
			ButtonGroup g = new ButtonGroup();
			g.add(rBtn1);
			g.add(rBtn2);			
		    // Preselects from the static radioType: 0 selects the first choice and 1 the second,
		    // so after a user picks the second choice the next dialog opens with it already
		    // selected.
		    rBtn1.setSelected(radioType == 0);
		    rBtn2.setSelected(radioType == 1);
			
			// 4th line:button
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout());
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(20, 10, 10, 10);
			contentLayout.setConstraints(panel, c);
			contentPane.add(panel);
			//ok
			JButton okBtn = new JButton("Ok");
			panel.add(okBtn);
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ok();
				}
			};
			okBtn.addActionListener(l);
			// cancel
			JButton cancelBtn = new JButton("Cancel");
			panel.add(cancelBtn);		
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			};
			cancelBtn.addActionListener(l);	
		}
		
		private void ok() {
			buttonType = 1;
			// The first choice maps to 0 and anything else to 1; copying it into radioType, on
			// Cancel too, is what carries the choice over to the next dialog.
			checkBoxType = rBtn1.isSelected() ? 0 : 1;
			radioType = checkBoxType;
			exit();
		}
		
		private void cancel() {
			buttonType = 2;
			checkBoxType = rBtn1.isSelected() ? 0 : 1;
			radioType = checkBoxType;
			exit();
		}
		
		public void exit() {
			this.setVisible(false);
			this.dispose();
		}	 		
		
	}

	/* Requirement: 
	 * 1. projectName.prj, projectName.shot, projectName.shotd, projectName.rec,projectName.trace.
	 * 2. Format:is not segy, .station .offset is not needed.
	 * 3. Format: if isSegy, .station .offset are needed.
	 * */
	public boolean fileOk(String projectName) {
		// Requires the project file itself plus four siblings that share its base name; for
		// "/d/a.prj" these are /d/a.shot, /d/a.shotd, /d/a.rec and /d/a.trace.
		if(projectName == null)
			return false;
		
		File file = new File(projectName);
		if(!file.exists())
			return false;
		
		// .shot
		file = new File(getName(projectName,".shot"));
		if(!file.exists())
			return false;
		
		// .shotd
		file = new File(getName(projectName,".shotd"));
		if(!file.exists())
			return false;
		
		//.rec
		file = new File(getName(projectName,".rec"));
		if(!file.exists())
			return false;
		
		//.trace
		file = new File(getName(projectName,".trace"));
		if(!file.exists())
			return false;
		
		// Check if "sgy" or "segy"
		try {
			// Only the first line of the project file is read; a file that cannot be opened, or an
			// empty one (readLine gives null, so trim throws), lands in the catch and yields
			// false.
			BufferedReader reader = new BufferedReader(new FileReader(projectName));
			String line = reader.readLine();
			reader.close();
			line = line.trim();
			// A format line not ending in "sgy" or "segy" makes the project complete already, so
			// the .station and .offset checks below run only for segy projects.
			if(!(line.endsWith("sgy") || line.endsWith("segy")))
				return true;			
		}catch(Exception e) {
			return false;
		}
		
		//.station
		file = new File(getName(projectName,".station"));
		if(!file.exists())
			return false;
		
		//.offset
		file = new File(getName(projectName,".offset"));
		if(!file.exists())
			return false;		
		
		return true;
	}
	
	/* Project is OK when fileOk is true, 
	 * projectName_ok,
	 */
	public boolean fileOk2(String projectName) {
		// Adds a marker file on top of fileOk: for "a.prj" the file "a_ok.txt" must also exist.
		if(!fileOk(projectName))
			return false;
		File file = new File(getName(projectName,"_ok.txt"));
		if(!file.exists())
			return false;
		return true;
	}
	
	// Replace the extension with the suffix. "a.prj" -> "a" + suffix
	private String getName(String name,String suffix) {
		String fileName = null;
		// Only the text after the last dot is replaced: "a.b.prj" with ".shot" gives "a.b.shot",
		// and "a" gives "a.shot".
		int k = name.lastIndexOf('.');
		if(k == -1) {
			fileName = name + suffix;
		}else {
			fileName = name.substring(0,k) + suffix;
		}
		return fileName;
	}
	
	
}
