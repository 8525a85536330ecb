/*
 * Shows a non-modal dialog listing node names read from machines.txt in the user's
 * .torvatec/thrustline folder, and acts on one selected node after a yes/no confirmation. Recover
 * runs the rc.psdm_start script with -r, the node name and the working directory given to the
 * constructor. Remove first deletes the node from the list and the file, then runs the same script
 * with -x. Each script runs on its own thread, so the dialog does not wait for it.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.Debug;
import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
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
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class RestartRemoveNodeDialog extends JDialog {
	private String _workdir = null;
	/**
	 * Node names in file order. The JList shows them and saveFile writes them back, so the two
	 * must be kept in step.
	 */
	private Vector nodes;
	private JList listA;
	private ActionPanel actionPanel;
	
	public RestartRemoveNodeDialog(Frame parent, String dir) {
		super(parent, false);
		this.setTitle("Select Nodes");
		this.setSize(260,300);
		_workdir = dir;
		setData();
		init();
		
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doClose();
			}
		};
		this.addWindowListener(l);
	}
		
	private void setData(){
		nodes = new Vector();
		try{
			// Each non-blank line, trimmed, becomes one entry. A missing or unreadable file is
			// ignored and leaves the list empty.
			FileReader fr = new FileReader(System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt");
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			while ((line=br.readLine()) != null) {
				line=line.trim();
				if (line.length()>0) nodes.add(line);
			}
			fr.close();
			br.close();
		}catch (Exception e){
		}
	}
	
	private void init(){
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JLabel("  Available Nodes"), "North");
		listA = new JList(nodes);
		listA.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(listA);
		scrollPane.setMinimumSize(new Dimension(150, 300));
		contentPane.add(scrollPane, "Center");
		
		actionPanel = new ActionPanel();
		contentPane.add(actionPanel, "South");
		
		ActionListener l = new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				// One listener serves all three buttons and dispatches on the event source; action
				// 1 means recover and 2 means remove.
				if (e.getSource() == actionPanel.getRestartButton() ) {
					doApply(1);
				}else if (e.getSource() == actionPanel.getRemoveButton() ) {
					doApply(2);
				}else if (e.getSource() == actionPanel.getCloseButton() ) {
					doClose();
				}
			}
		};
		
		actionPanel.getRestartButton().addActionListener(l);
		actionPanel.getRemoveButton().addActionListener(l);
		actionPanel.getCloseButton().addActionListener(l);
	}
	
	class ActionPanel extends JPanel {
		private JButton restartButton;
		private JButton removeButton;
		private JButton closeButton;

		public ActionPanel() {
			init();
		}

		private void init() {
			// The three buttons share one row, and each takes the next grid column through col++.
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			setLayout(layout);
			int col = 0;
			
			//restart
			restartButton = new JButton("Recover");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 10, 0);
			layout.setConstraints(restartButton, c);
			add(restartButton);

			//remove
			removeButton = new JButton("Remove");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(10, 0, 10, 0);
			layout.setConstraints(removeButton, c);
			add(removeButton);

			//close
			closeButton = new JButton("Close");
			c.gridx = col++;
			c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.fill =  GridBagConstraints.NONE;
			c.anchor =  GridBagConstraints.EAST;
			c.insets = new Insets(10, 0, 10, 0);
			layout.setConstraints(closeButton, c);
			add(closeButton);
		}

		public JButton getCloseButton() {
			return closeButton;
		}
		
		public JButton getRestartButton() {
			return restartButton;
		}
		
		public JButton getRemoveButton() {
			return removeButton;
		}
	}

	private void doApply(int type) {
		Object obj = listA.getSelectedValue();
		// Both actions need a selection; with none, an error is shown and nothing runs.
		if (obj == null) {
			JOptionPane.showMessageDialog(this, 
					                      "No node has been selected.",
					                      "Error",
					                      JOptionPane.ERROR_MESSAGE);
			return;
		}
		String nodeName = (String)obj;
		String msg = null;
		if (type == 1) {
			msg = "Are you sure you want to rcover " + nodeName + "?";
		} else {
			msg = "Are you sure you want to remove " + nodeName + "?";
		}
		int reply = JOptionPane.showConfirmDialog(this, 
				  			                      msg,
				  			                      "Question",
				  			                      JOptionPane.YES_NO_OPTION);
		if (reply != JOptionPane.YES_OPTION) return;
		
		if(type == 1){
			restart(nodeName);
		}else if(type == 2){
			// The node leaves the list and machines.txt before the removal script is launched. The
			// script runs asynchronously, so the file is rewritten whatever the script's outcome.
			nodes.remove(obj);
			// The JList is not notified of changes to the Vector, so setListData refreshes what it
			// shows.
			listA.setListData(nodes);
			saveFile();
			remove(nodeName);
		}
	}
	
	private void doClose() {
		setVisible(false);
		dispose();
	}
	
	private void restart(String nodeName){
		// Builds the command from the preferences home, the -r flag, the node and the working
		// directory. Runtime.exec(String) splits the command on whitespace, so each
		// space-separated token becomes its own argument.
		String msgStr = Preferences.getPrefHome()+"bin/rc.psdm_start -r " +nodeName+ " " +_workdir;
		RunScriptTask task = new RunScriptTask(msgStr);
		task.start();
	}
	
	private void remove(String nodeName){
		String msgStr = Preferences.getPrefHome()+"bin/rc.psdm_start -x " +nodeName+ " " +_workdir;
		RunScriptTask task = new RunScriptTask(msgStr);
		task.start();
	}
	
	/**
	 * Launches the command on its own thread. exec returns once the process starts, and the
	 * process's output and exit code are not read here.
	 */
	class RunScriptTask extends Thread{
		private String msgStr;
		
		public RunScriptTask(String msgStr){
			this.msgStr = msgStr;
		}
		
		@Override
		public void run(){
			try{
				Runtime.getRuntime().exec(msgStr);
			}catch(IOException ioe){
				Debug.printStackTrace(ioe);
			}
		}
	}
	
	/**
	 * Overwrites machines.txt with the current nodes, one per line. Errors are only logged, and
	 * the in-memory list keeps the removal either way.
	 */
	private void saveFile() {
    	try {
    		String fileName = System.getProperty("user.home")+"/.torvatec/thrustline/machines.txt";
    		FileOutputStream stream = new FileOutputStream(fileName);
    		PrintWriter writer = new PrintWriter(stream);
    		for (int i=0;i<nodes.size(); i++) {
    			String node = (String)nodes.elementAt(i);
    			writer.println(node);
    		}
    		writer.flush();
    		writer.close();
    		stream.close();
    	}catch (Exception e){
    		Debug.printStackTrace(e);
    	}
    }
}
