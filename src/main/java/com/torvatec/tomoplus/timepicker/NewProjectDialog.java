/*
 * Builds a non-modal Swing dialog that collects a new project's file name, an input data file (one
 * .sgy file or a .txt list of .ssf/.sgy paths), an optional SEGY header map and copy/sort options.
 * The inner form panel checks these inputs and turns its controls on or off as the data file
 * changes, reading list files to classify their entries. The action panel supplies Apply and
 * Cancel. Apply runs ok(), which checks the form, sets projectFlag from the data file's extension
 * and passes the dialog to the registered NewProjectListener. That listener then reads the choices
 * back through the getters and through public fields such as receiverType, which the Options menu
 * sets.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.gui.util.FilePanel;
import com.torvatec.gui.util.FormPanel;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.SEGYHeaderMapDialog;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class NewProjectDialog extends com.torvatec.gui.util.Dialog implements
	java.beans.PropertyChangeListener {
	private Frame parent;
	private NewProjectPanel newProjectPanel;
	private ActionPanel actionPanel;
	/**
	 * Set by ok() just before the listener is called: 3 for a .txt list file, 0 for a .sgy file.
	 */
	public int projectFlag = 0;
	public int elevationOffset = -1;
	public int elevationByte = -1;
	public int depthOffset = -1;
	public int depthByte = -1;
	/**
	 * Read when setMenu builds the radio items; at that point it is still 0, so "Check Uniqueness"
	 * starts selected.
	 */
	public int receiverType = 0;        // 0: Check Uniqueness; 1: Ignore Uniqueness; 2: Marine SEGY Trace;

	private com.torvatec.gui.framework.StatusBar statusBar;

	NewProjectListener listener;

	/**
	 * When is2d3d is 2, the sort box is pre-checked. It still stays disabled, because the panel
	 * constructor already ran copySegy with "Duplicate" unchecked, so getCopy returns 2 only after
	 * the user checks "Duplicate". Any other value hides the sort box and disables it.
	 */
	public NewProjectDialog(Frame parent, int is2d3d) {
		super(parent, false);
		setTitle("New Project");
		this.parent = parent;
		setMenu();
		init();
		if (is2d3d == 2) {
			newProjectPanel.checkBox3.setSelected(true);
		} else {
			newProjectPanel.checkBox3.setSelected(false);
			newProjectPanel.checkBox3.setEnabled(false);
			newProjectPanel.checkBox3.setVisible(false);
		}
	}

	/**
	 * Only one listener is kept; a second call replaces the first. It must be set before Apply is
	 * pressed, because ok() calls it without a null check.
	 */
	public void AddListener(NewProjectListener listener) {
		this.listener = listener;
	}

	public String getIncompleteReason() {
		return newProjectPanel.getIncompleteReason();
	}

	public String getProjectFileName() {
		return newProjectPanel.getProjectFileName();
	}

	public String getSEGYFileName() {
		return newProjectPanel.getSEGYFileName();
	}

	public String getSEGYMapFileName() {
		return newProjectPanel.getSEGYMapFileName();
	}

	public SEGYHeaderMap getSEGYMap() {
		return newProjectPanel.getSEGYMap();
	}

	/**
	 * Returns 1 when "Create CRG and COG SEGY Files" is checked, otherwise 0.
	 */
	public int getCROG() {
		if (newProjectPanel.checkBox.isSelected())
			return 1;
		else
			return 0;
	}

	/**
	 * Returns 0 when "Duplicate" is unchecked, 1 when duplicating without sorting, and 2 when both
	 * "Duplicate" and "Sort 2D Coordinate" are checked. For example, Duplicate on and Sort off
	 * gives 1.
	 */
	public int getCopy() {
		if (newProjectPanel.checkBox2.isSelected()) {
			if (newProjectPanel.checkBox3.isSelected())
				return 2;
			else
				return 1;
		} else
			return 0;
	}

	private void setMenu() {
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);
		// add File Menu
		JMenu file = new JMenu("File");
		mb.add(file);
		JMenuItem exitFile = new JMenuItem("Exit");
		file.add(exitFile);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Exit dismisses the dialog the same way the Cancel button does.
				cancel();
			}
		};
		exitFile.addActionListener(l);
		// add Option MenuItem
		JMenu optionFile = new JMenu("Options");
		mb.add(optionFile);
		
		JMenu receiverFile = new JMenu("Uniqueness");
		optionFile.add(receiverFile);
		javax.swing.JRadioButtonMenuItem receiverFile1 = new javax.swing.JRadioButtonMenuItem("Check Uniqueness", receiverType == 0);
		receiverFile.add(receiverFile1);
		javax.swing.JRadioButtonMenuItem receiverFile2 = new javax.swing.JRadioButtonMenuItem("Ignore Uniqueness", receiverType == 1);
		receiverFile.add(receiverFile2);
		javax.swing.JRadioButtonMenuItem receiverFile3 = new javax.swing.JRadioButtonMenuItem("Marine SEGY Trace", receiverType == 2);
		receiverFile.add(receiverFile3);
		
		// The group keeps the three uniqueness modes mutually exclusive; each item's listener
		// writes its own code (0, 1 or 2) into receiverType.
		javax.swing.ButtonGroup g = new javax.swing.ButtonGroup();
		g.add(receiverFile1);
		g.add(receiverFile2);
		g.add(receiverFile3);
		
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				receiverType = 0;
			}
		};
		receiverFile1.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				receiverType = 1;
				
			}
		};
		receiverFile2.addActionListener(l);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				receiverType = 2;
			}
		};
		receiverFile3.addActionListener(l);
	}

	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		// Row 0 holds the form and takes all extra space (weight 1, fill BOTH); the buttons sit
		// below it at their natural size.
		newProjectPanel = new NewProjectPanel();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(newProjectPanel, c);
		contentPane.add(newProjectPanel);

		actionPanel = new ActionPanel();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 10, 10, 10);
		layout.setConstraints(actionPanel, c);
		contentPane.add(actionPanel);

		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		};
		actionPanel.getOkButton().addActionListener(l);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};
		actionPanel.getCancelButton().addActionListener(l);

		// Enter triggers Cancel rather than Apply, so pressing Enter never starts project
		// creation.
		getRootPane().setDefaultButton(actionPanel.getCancelButton());

		statusBar = new com.torvatec.gui.framework.StatusBar();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 0);
		layout.setConstraints(statusBar, c);
		// A JDialog forwards add() to its content pane, so the status bar goes into row 2 of the
		// same GridBagLayout.
		this.add(statusBar);
	}

	public boolean isComplete() {
		completeChecked = true;
		return newProjectPanel.isComplete();
	}

	/**
	 * Data files that pass the panel's check but end in neither .txt nor .sgy are rejected here.
	 * For example, "shots.dat" shows "Input Data File is not valid", and the listener is not
	 * called.
	 */
	private void ok() {
		if (!isComplete()) {
			JOptionPane.showMessageDialog(this, getIncompleteReason(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			String segyListFileName = getSEGYFileName();
			if (segyListFileName.endsWith(".txt")) {
				projectFlag = 3;
			} else if (segyListFileName.endsWith(".sgy")) {
				projectFlag = 0;
			} else {
				JOptionPane.showMessageDialog(this,
						"Input Data File is not valid", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		listener.newProject(this);
		
	}

	/**
	 * Example: project "/w/p1.prj" and "/in/shot.ssf" give "/w/p1_torvatec_shot.sgy". The project
	 * name must contain a '.'. isComplete requires it to end in ".prj".
	 */
	private String getNewSegyFileName(String ssfFileName) {
		String projectFileName = getProjectFileName();
		int index = projectFileName.lastIndexOf('.');
		String newSegyFileName = projectFileName.substring(0, index)
				+ "_torvatec_";
		// When the name has no separator, lastIndexOf returns -1, so index becomes 0 and the whole
		// name is kept.
		index = ssfFileName.lastIndexOf(File.separatorChar) + 1;
		newSegyFileName += ssfFileName.substring(index, ssfFileName.length());
		index = newSegyFileName.lastIndexOf('.');
		newSegyFileName = newSegyFileName.substring(0, index) + ".sgy";
		return newSegyFileName;
	}

	public void propertyChange(java.beans.PropertyChangeEvent evt) {
	}

	private class NewProjectPanel extends FormPanel implements
			com.torvatec.segy.SEGYHeaderMapDialog.Listener,
			com.torvatec.gui.util.FilePanel.BrowseButtonListener {
		private FilePanel projectFileField;
		private FilePanel segyFileField;
		private FilePanel mapFileField;
		private JRadioButton customMapBtn;
		private JRadioButton defaultMapBtn;
		/**
		 * Filled by the header map dialog through setSEGYMap; it is returned to callers only while
		 * the custom map option is selected.
		 */
		private SEGYHeaderMap segyMap;
		private JButton segyMapBtn;
		/**
		 * These three check boxes are package-visible so the enclosing dialog can read and preset
		 * them.
		 */
		JCheckBox checkBox;
		JCheckBox checkBox2;
		JCheckBox checkBox3;
		public NewProjectPanel() {
			super();
			init();
			copySegy();
		}

		private String getProjectFileName() {
			return projectFileField.getFileName();
		}

		private String getSEGYFileName() {
			return segyFileField.getFileName();
		}

		/**
		 * Returns null while "Assume Standard SEGY" is selected, so the map file checks in
		 * isComplete apply only to the custom map option.
		 */
		private String getSEGYMapFileName() {
			if (defaultMapBtn.isSelected()) {
				return null;
			}
			return mapFileField.getFileName();
		}

		public SEGYHeaderMap getSEGYMap() {
			if (defaultMapBtn.isSelected()) {
				return null;
			}
			return segyMap;
		}

		
		/**
		 * A null or blank name falls back to the standard SEGY option. doClick fires that button's
		 * listener, which also disables the map controls.
		 */
		public void setSEGYMapFileName(String name) {
			if (name == null || name.trim().length() == 0) {
				defaultMapBtn.doClick();
			} else {
				mapFileField.setFileName(name);
			}
		}

		
		private void init() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			this.setLayout(layout);

			segyMap = new SEGYHeaderMap();

			int row = 0;

			// project field
			projectFileField = new FilePanel("Project Name", "Project Name",
					FilePanel.SAVE, true, "*.prj");
			projectFileField.setColumns(34);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(projectFileField, c);
			this.add(projectFileField);

			String extension;
			extension = "*.sgy";

			// segy field
			segyFileField = new FilePanel("Input SEGY File", "Input SEGY File",
					FilePanel.LOAD, true, extension);
			segyFileField.setColumns(34);
			// ID 1 routes browse results for the data file into BrowseButton.
			segyFileField.addBrowseButtonListener(this, 1);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(segyFileField, c);
			this.add(segyFileField);

			// map file panel
			defaultMapBtn = new JRadioButton("Assume Standard SEGY    ");
			customMapBtn = new JRadioButton("Use SEGY Header Map");
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT));
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(panel, c);
			this.add(panel);
			panel.add(defaultMapBtn);
			panel.add(customMapBtn);

			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(defaultMapBtn);
			buttonGroup.add(customMapBtn);

			segyMapBtn = new JButton("Create Header Map File");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(segyMapBtn, c);
			this.add(segyMapBtn);

			mapFileField = new FilePanel("Header Map File", "Header Map File",
					FilePanel.LOAD, true, "*.map");
			mapFileField.setColumns(34);
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(mapFileField, c);
			this.add(mapFileField);
			
			checkBox = new JCheckBox("Create CRG and COG SEGY Files");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(10, 0, 0, 0);
			layout.setConstraints(checkBox, c);
			this.add(checkBox);
			
			checkBox2 = new JCheckBox ("Duplicate SEGY File", false);
			c.gridx = 0;
			// The row is not advanced here, so "Duplicate" and "Sort 2D Coordinate" share one row;
			// the sort box is shifted right by a 150-pixel left inset.
			c.gridy = row;
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(checkBox2, c);
			this.add(checkBox2);
			
			checkBox3 = new JCheckBox ("Sort 2D Coordinate");
			c.gridx = 0;
			c.gridy = row++;
			c.weightx = 1;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(0, 150, 0, 0);
			layout.setConstraints(checkBox3, c);
			this.add(checkBox3);
			
			

			// listeners
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setUseDefaultMap();
				}
			};
			defaultMapBtn.addActionListener(l);

			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setUseCustomMap();
				}
			};
			customMapBtn.addActionListener(l);
			
			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					openSEGYMapDialog();
				}
			};
			segyMapBtn.addActionListener(l);

			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copySegy();
				}
			};
			checkBox2.addActionListener(l);

			// GUI state			
			segyMapBtn.setEnabled(false);
			mapFileField.setEnabled(false);
			defaultMapBtn.setSelected(true);

			l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BrowseButton(segyFileField.textField.getText(), 1);
				}
			};
			// Pressing Enter in the data file field runs the same path as choosing a file with
			// Browse.
			segyFileField.textField.addActionListener(l);
		}

		private void copySegy() {
			// Sorting is offered only while "Duplicate" is checked.
			checkBox3.setEnabled(checkBox2.isSelected());
		}

		/**
		 * A .sgy file, or a list of .sgy entries (type 2 or 3), enables all options and then
		 * reapplies the sort rule and the map state. A list of only .ssf entries (type 1) clears
		 * and disables the map and copy options. Other extensions leave the controls unchanged.
		 */
		public void BrowseButton(String fileName, int buttonID) {
			if (buttonID == 1) {
				if (fileName.endsWith(".sgy")) {
					segyMapBtn.setEnabled(true);
					mapFileField.setEnabled(true);
					defaultMapBtn.setEnabled(true);
					customMapBtn.setEnabled(true);
					checkBox.setEnabled(true);
					checkBox2.setEnabled(true);
					checkBox3.setEnabled(true);
					copySegy();
					if (defaultMapBtn.isSelected()) {
						setUseDefaultMap();
					}
				} else if (fileName.endsWith(".txt")) {
					int type = getNameOfListFile(fileName);
					if (type == 0) {
						String err = "Data List File is not valid.";
						JOptionPane.showMessageDialog(this, err, "Error",
								JOptionPane.ERROR_MESSAGE);
					} else if (type == 1) {
						segyMapBtn.setEnabled(false);
						mapFileField.setEnabled(false);
						defaultMapBtn.setEnabled(false);
						customMapBtn.setEnabled(false);
						checkBox.setSelected(false);
						checkBox.setEnabled(false);
						checkBox2.setSelected(false);
						checkBox2.setEnabled(false);
						checkBox3.setEnabled(false);
					} else if (type == 2 || type == 3) {
						segyMapBtn.setEnabled(true);
						mapFileField.setEnabled(true);
						defaultMapBtn.setEnabled(true);
						customMapBtn.setEnabled(true);
						checkBox.setEnabled(true);
						checkBox2.setEnabled(true);
						checkBox3.setEnabled(true);
						copySegy();
						if (defaultMapBtn.isSelected()) {
							setUseDefaultMap();
						}
					}
				}
			}
		}

		/**
		 * Classifies a list file by the entries on its non-blank lines. Only .ssf gives 1, only
		 * .sgy gives 2, both give 3. Any other non-blank line, or no entries, gives 0. For
		 * example, "a.ssf" and "b.sgy" give 3. If reading fails, the exception is swallowed and
		 * the result comes from the entries read so far.
		 */
		private int getNameOfListFile(String segyListFileName) {
			int type1 = 0;
			int type2 = 0;
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						segyListFileName));
				String line = null;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0) {
						if (line.endsWith(".ssf")) {
							type1 = 1;
						} else if (line.endsWith(".sgy")) {
							type2 = 1;
						} else {
							reader.close();
							return 0;
						}
					}
				}
				reader.close();
			} catch (Exception ex) {
			}
			if (type1 == 1 && type2 == 1) {
				return 3;
			} else if (type1 == 1 && type2 == 0) {
				return 1;
			} else if (type1 == 0 && type2 == 1) {
				return 2;
			} else {
				return 0;
			}
		}

		
		/**
		 * Checks in order: the project name must end in .prj, then a data file must be given. A
		 * custom map file is required only for .sgy input or for a list containing .sgy entries. A
		 * list of only .ssf entries skips the map check. Any other extension passes here and is
		 * rejected later in ok().
		 */
		public boolean isComplete() {
			completeChecked = true;
			String projectFileName = getProjectFileName();
			if (projectFileName == null
					|| projectFileName.trim().length() == 0
					|| !projectFileName.endsWith(".prj")) {
				incompleteReason = "A project file must be specified.";
				return false;
			}

			String segyFileName = getSEGYFileName();
			if (segyFileName == null) {
				incompleteReason = "A data file must be specified.";
				return false;
			} else if (segyFileName.endsWith(".sgy")) {
				if (customMapBtn.isSelected()) {
					String fileName = getSEGYMapFileName();
					if (fileName == null || fileName.trim().length() == 0) {
						incompleteReason = "A SEGY map file must be specified.";
						return false;
					}
				}
			} else if (segyFileName.endsWith(".txt")) {
				int type = getNameOfListFile(segyFileName);
				if (type == 0) {
					incompleteReason = "Data List File is not valid.";
					return false;
				} else if (type == 2 || type == 3) {
					if (customMapBtn.isSelected()) {
						String fileName = getSEGYMapFileName();
						if (fileName == null || fileName.trim().length() == 0) {
							incompleteReason = "A SEGY map file must be specified.";
							return false;
						}
					}
				}
			}
			incompleteReason = "Panel is complete";
			return true;
		}

		/**
		 * For a list file, the dialog is built from the first entry found on disk, which is null
		 * when none is found. This panel registers as the listener before the dialog is shown, so
		 * it receives setSEGYMap and cancelSEGYMap.
		 */
		private void openSEGYMapDialog() {
			String segyListFileName = getSEGYFileName();
			if (segyListFileName != null && segyListFileName.endsWith(".txt")) {
				segyListFileName = getSegyNameFromListFile(segyListFileName);
			}
			SEGYHeaderMapDialog d = new SEGYHeaderMapDialog(parent,
					segyListFileName, getSEGYMapFileName(), 0);
			d.AddDocListener(this);
			d.setFileField(segyListFileName);
			d.pack();
			WindowUtil.show(parent, d, 0.0F, 0.0F);
			d.showHeaderDialog();
		}

		/**
		 * Each non-blank line is tried first as given, then relative to the list file's directory.
		 * For example, list "/in/list.txt" and line "a.sgy" give "/in/a.sgy" when that file
		 * exists. The first hit wins. Read errors are swallowed, leaving the result null.
		 */
		private String getSegyNameFromListFile(String segyListFileName) {
			String segyFileName = null;
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						segyListFileName));
				String line = null;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0)
						continue;
					File file = new File(line);
					if (file.exists()) {
						segyFileName = line;
						break;
					}
					File file1 = new File(segyListFileName);
					String fileName = file1.getParent() + "/" + line;
					File file2 = new File(fileName);
					if (file2.exists()) {
						segyFileName = fileName;
						break;
					}
				}
				reader.close();

			} catch (Exception ex) {
			}
			return segyFileName;
		}

		
		public void setSEGYMap(SEGYHeaderMap segyMap) {
			this.segyMap = segyMap;
		}

		
		/**
		 * When the map dialog is cancelled and no map file name is entered, the form reverts to
		 * the standard SEGY option.
		 */
		public void cancelSEGYMap() {
			String name = getSEGYMapFileName();
			if (name == null || name.trim().length() == 0) {
				defaultMapBtn.doClick();
			}
		}

		private void setUseCustomMap() {
			segyMapBtn.setEnabled(true);
			mapFileField.setEnabled(true);
		}

		private void setUseDefaultMap() {
			segyMapBtn.setEnabled(false);
			mapFileField.setEnabled(false);
		}
	}

	private class ActionPanel extends JPanel {
		private JButton cancelButton;
		private JButton okButton;

		public ActionPanel() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			this.setLayout(layout);

			// This "Apply" button is the one wired to ok() in the dialog's init.
			okButton = new JButton("Apply");
			int col = 0;
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(okButton, c);
			this.add(okButton);

			cancelButton = new JButton("Cancel");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0;
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 10, 0, 0);
			layout.setConstraints(cancelButton, c);
			this.add(cancelButton);
		}

		private JButton getCancelButton() {
			return cancelButton;
		}

		private JButton getOkButton() {
			return okButton;
		}
	}

	/**
	 * Forwards to the listener only when one is registered; otherwise the request is dropped.
	 */
	public void openSurveyMap(String fileName) {
		if (listener != null) {
			listener.openSurveyMap(fileName);
		}
	}

	public void openMultiSegy(String fileName) {
		if (listener != null) {
			listener.openMultiSegy(fileName);
		}
	}
}
