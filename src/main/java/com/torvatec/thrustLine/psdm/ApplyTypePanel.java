/*
 * Builds a titled Swing panel that collects a working-directory path and opens the cluster node
 * dialogs. init places every child in one GridBagLayout, reusing a single constraints object and
 * moving row and column counters as it goes. Each button listener calls a private helper: a
 * directory chooser, a machine selection dialog, an add-node dialog or a restart/remove dialog,
 * all parented to the frame that encloses the panel. The add-node and restart dialogs both receive
 * the text in pathField as it stands at click time. The panel also places the nParallelField owned
 * by ParametersPanel into its own grid, and Swing moves that component here from any earlier
 * parent.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.ThrustLineApp;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.MachineDialog;
import com.torvatec.util.MachineDialog2;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class ApplyTypePanel extends JPanel
{
	JButton  pathBtn;
	/**
	 * Plain buttons despite the RBtn names; each one opens a dialog rather than holding a
	 * selection.
	 */
	JButton addnodesRBtn;
	JButton noderecRBtn;
	JButton  machineButton;
	JTextField pathField;
	
	/**
	 * These two radio buttons are not in a ButtonGroup; setRadioButton keeps them mutually
	 * exclusive instead.
	 */
	JRadioButton initRBtn;
	JRadioButton recoverAllRBtn;
	
	/**
	 * Holds whatever name was last passed to selectedNodeFileName.
	 */
	String addNodeFileName;

	public ApplyTypePanel(ParametersPanel parametersPanel)
	{
		init(parametersPanel);
	}
	
	/**
	 * Replaces the insets a JComponent would take from its border with a fixed 15-pixel top gap
	 * and no side or bottom gap.
	 */
	public Insets getInsets()
	{
		return new Insets(15,0,0,0);
	}
	
	private void init(ParametersPanel parametersPanel)
	{
		this.setBorder(new TitledBorder(new EtchedBorder(),
					"Cluster Action",TitledBorder.LEFT,TitledBorder.TOP,null,Color.darkGray));

		JPanel contentPane = new JPanel();
		
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		contentPane.setLayout(layout);
		add(contentPane);
		
		// row moves down after each full-width row, and col moves across the Select Nodes row:
		// label (0,0), path row (0,1), Select Nodes (0,2), nParallelField (1,2), radio row (0,3)
		// with gridwidth col = 2.
		int row = 0;
		int col = 0;

		
		JLabel label;
		label = new JLabel(" Define Working Directory on Local Disks of Computing Nodes");
		constraints.gridx = col; constraints.gridy = row++;
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		constraints.gridwidth = 4; constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0,0,0,0);
		layout.setConstraints(label,constraints);
		contentPane.add(label);
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT,2,0));
		constraints.gridx = col; constraints.gridy = row++;
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		constraints.gridwidth = 4; constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		// The 10-pixel bottom inset separates the path row from the node controls below it.
		constraints.insets = new Insets(0,0,10,0);
		layout.setConstraints(panel,constraints);
		contentPane.add(panel);
		
		pathField = new JTextField();
		pathField.setColumns(30);
		panel.add(pathField);
		
		// A local variable, so the Browse listener is the only thing that refers to this button.
		JButton pathBtn = new JButton("Browse");
		panel.add(pathBtn);
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setWorkingDirectoryName(pathField,true);
			}
		};
		pathBtn.addActionListener(listener);
		
		machineButton = new JButton("Select Nodes");
		constraints.gridx = col++; constraints.gridy = row;
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		constraints.gridwidth = 1; constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(0,0,0,0);
		layout.setConstraints(machineButton,constraints);
		contentPane.add(machineButton);
		
		// The button's selected state starts out reflecting whether the machine file already
		// exists on disk.
		File machineFile = new File(FileNameManager.MachineFile);
		if(machineFile.exists()) {machineButton.setSelected(true);}
		else                     {machineButton.setSelected(false);}
		
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				selectMachines();
				// Marks the button selected after the dialog call returns, whatever the user did,
				// and updateUI re-applies the look and feel so the state is repainted.
				machineButton.setSelected(true);
				machineButton.updateUI();
			}
		};
		machineButton.addActionListener(listener);

		constraints.gridx = col++; constraints.gridy = row++;
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		constraints.gridwidth = 1; constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		// The 80-pixel left inset pushes nParallelField away from Select Nodes in the same row.
		constraints.insets = new Insets(0,80,0,0);
		layout.setConstraints(parametersPanel.nParallelField,constraints);
		contentPane.add(parametersPanel.nParallelField);
		
		JPanel inpanel = new JPanel();
		inpanel.setLayout(new BoxLayout(inpanel,BoxLayout.X_AXIS));
		constraints.gridx = 0; constraints.gridy = row;
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		// col is 2 here, so the radio row spans both columns used by the row above.
		constraints.gridwidth = col; constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(5,0,5,0);
		layout.setConstraints(inpanel,constraints);
		contentPane.add(inpanel);
		
		initRBtn = new JRadioButton("Initialize & Start ");
		inpanel.add(initRBtn);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setRadioButton(1);
			}
		};
		initRBtn.addActionListener(listener);
		
		recoverAllRBtn = new JRadioButton("Recover All ");
		inpanel.add(recoverAllRBtn);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setRadioButton(3);
			}
		};
		recoverAllRBtn.addActionListener(listener);
		
		addnodesRBtn = new JButton("Add New Node");
		addnodesRBtn.setMargin(new Insets(0,0,0,0));
		inpanel.add(addnodesRBtn);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				addNode();
			}
		};
		addnodesRBtn.addActionListener(listener);

		inpanel.add(new JLabel("  "));
		noderecRBtn = new JButton("Recover/Remove Node");
		noderecRBtn.setMargin(new Insets(0,0,0,0));
		inpanel.add(noderecRBtn);
		listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				recover();
			}
		};
		noderecRBtn.addActionListener(listener);
		
	}
	
	/**
	 * Selects exactly the control that matches mode and clears the others. For example, mode 3
	 * clears initRBtn and noderecRBtn and selects recoverAllRBtn. The listeners shown only pass 1
	 * or 3.
	 */
	private void setRadioButton(int mode)
	{
		initRBtn.setSelected((mode == 1));
		noderecRBtn.setSelected((mode == 2));
		recoverAllRBtn.setSelected((mode == 3));
		
	}
	
	/**
	 * Opens the restart/remove dialog for the directory currently typed in pathField, which may be
	 * empty.
	 */
	private void recover()
	{
		Frame frame = JOptionPane.getFrameForComponent(this);
		String type = "psdm";
		RestartRemoveNodeDialog restartDialog = new RestartRemoveNodeDialog(frame,getWorkingDirectory());
		WindowUtil.show(frame,restartDialog);
	}
	
	/**
	 * Opens the add-node dialog with the "psdm" type, the current working directory and the
	 * machine file; pack sizes it before it is shown.
	 */
	private void addNode()
	{
		Frame frame = JOptionPane.getFrameForComponent(this);
		String type = "psdm";
		MachineDialog2 addNodeDialog = new MachineDialog2(frame,
			type,getWorkingDirectory(),ThrustLineApp.MachineFile);
		addNodeDialog.pack();
		WindowUtil.show(frame,addNodeDialog);
	}
	
	/**
	 * Public hook that lets other code hand this panel a node file name.
	 */
	public void selectedNodeFileName(String fileName)
	{
		addNodeFileName = fileName;
	}
		
	/**
	 * Starts the chooser in the directory already in the field when that text is longer than one
	 * character; otherwise the chooser opens at its default location. Only directories can be
	 * chosen.
	 */
	private void setWorkingDirectoryName(JTextField field, boolean update)
	{
		Frame frame = JOptionPane.getFrameForComponent(this);
		JFileChooser chooser = new JFileChooser();
		String path = field.getText();
		if(path != null && path.length() > 1)
		{
			chooser.setCurrentDirectory(new File(path));
		}
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Working Directory");
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		int retval = chooser.showOpenDialog(frame);
		// Cancel leaves the field unchanged; a chosen directory replaces its text with the
		// absolute path.
		if(retval == JFileChooser.CANCEL_OPTION) return;
		path = chooser.getSelectedFile().getAbsolutePath();
		field.setText(path);
	}
	
	private String getWorkingDirectory()
	{
		return pathField.getText();
	}

	
	private void selectMachines()
	{
		Frame frame = JOptionPane.getFrameForComponent(this);
		MachineDialog machineDialog = new MachineDialog(frame,ThrustLineApp.MachineFile);
		WindowUtil.show(frame,machineDialog);
	}
}
