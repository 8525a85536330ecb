/*
 * Non-modal dialog for choosing which nodes from a machine file take part in a sum, keeping the
 * choice in a companion file named after the machine file plus "_sum". The constructor loads both
 * files into two vectors, drops stale and already-selected entries from the right places, then
 * builds two lists that display those vectors. The arrow buttons move names between the vectors
 * and refresh the lists. Apply rewrites the companion file with every machine-file node, marking
 * the unselected ones, checks each selected node's state, and on success notifies the registered
 * listener and closes.
 */
package com.torvatec.util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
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

import com.torvatec.Debug;

public class MachineDialog3 extends JDialog {
	 /**
	  * Names shown on the left; after loadData it holds the machine-file nodes minus those already
	  * selected, and doSelect and doRemove move entries between it and selectedNodes.
	  */
	 private Vector availableNodes;
	 /**
	  * Names shown on the right and the set doApply writes unmarked; after loadData every entry
	  * also appears in the machine file.
	  */
	 private Vector selectedNodes;

	    private JButton selectBtn;
	    private JButton removeBtn;

	    private ActionPanel actionPanel;


	    private JList availableList;
	    private JList selectedList;


	    private String machineFileName;
	    /**
	     * Always machineFileName plus "_sum"; set only in loadData, read back there and rewritten
	     * by doApply.
	     */
	    private String sumMachineFileName;

	    /**
	     * Called by doApply only after a successful save and node check; may stay null, in which
	     * case no notification is made.
	     */
	    private Listener listener;


	    /**
	     * Holds a single listener, so a second call replaces the first rather than adding to it.
	     */
	    public void addListener(Listener listener) {
	    	this.listener = listener;
	    }

	    public MachineDialog3(Frame parent, String machineFileName) {
			super(parent, false);

			setTitle("Select Sum Machines");

			this.machineFileName = machineFileName;

			// loadData must run before buildGUI, because buildGUI builds both JLists from the
			// availableNodes and selectedNodes vectors.
			loadData(machineFileName);

			buildGUI();


			// Closing the window goes through doClose, so the close box hides and disposes the
			// dialog just like the Close button.
			WindowListener l = new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					doClose();
				}
			};
			addWindowListener(l);
		}


		private void loadData(String machineFileName) {
			// Example: a machine file "/work/hosts" gives a companion file "/work/hosts_sum".
			sumMachineFileName = machineFileName + "_sum";
			availableNodes = loadNodeName(machineFileName);
			// loadNodeName skips lines starting with "#!", so only the nodes doApply wrote as
			// selected come back here.
			selectedNodes = loadNodeName(sumMachineFileName);

			// drop selected nodes that are no longer in the machine file
			for (int i = selectedNodes.size() - 1; i >= 0; i--) {
				// The loop runs from the end so that removing index i leaves the lower, not yet
				// visited indices in place; names match case-insensitively, so "Web01" in the
				// companion file keeps "web01" from the machine file.
				String name1 = (String)selectedNodes.elementAt(i);
				boolean ok = false;
				for (int j = 0; j < availableNodes.size(); j++)
				{
					String name2 = (String)availableNodes.elementAt(j);
					if (name1.equalsIgnoreCase(name2)) {
						ok = true;
						break;
					}
				}
				if (!ok) {
					selectedNodes.remove(i);
				}
			}


			// selected nodes are not listed as available
			for (int i = 0; i < selectedNodes.size(); i++) {
				String name1 = (String)selectedNodes.elementAt(i);
				for (int j = 0; j < availableNodes.size(); j++)
				{
					String name2 = (String)availableNodes.elementAt(j);
					if (name1.equalsIgnoreCase(name2)) {
						// Only the first case-insensitive match is removed before the break, so a
						// name listed twice in the machine file keeps one copy on the available
						// side.
						availableNodes.remove(j);
						break;
					}
				}
			}


		}


		/**
		 * Returns the trimmed, non-blank lines of a file except those starting with "#!"; a null
		 * name or a missing file gives an empty vector, and a read error ends reading with the
		 * lines gathered so far and no message.
		 */
		private Vector loadNodeName(String fileName) {
			Vector v = new Vector();

			if (fileName == null) {
				return v;
			}

			File file = new File(fileName);
			if (!file.exists()) {
				return v;
			}

			try {
				FileReader fr = new FileReader(fileName);
				BufferedReader br = new BufferedReader(fr);
				String line = null;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0) {
						continue;
					}

					// "#!" marks a node that is not selected
					if (line.startsWith("#!")) {
						continue;
					}

					v.add(line);

				}
				br.close();

			} catch (Exception e) {
				;
			}

			return v;
		}



		/**
		 * Lays out three columns in a GridBagLayout, the available list, the arrow buttons and the
		 * selected list, with the Apply and Close row below.
		 */
		private void buildGUI() {
			Container contentPane = getContentPane();
			contentPane.setLayout(new BorderLayout());

			JPanel mainPanel = new JPanel();
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();
			mainPanel.setLayout(layout);
			contentPane.add(mainPanel, BorderLayout.CENTER);


			JPanel p1 = new JPanel();
			p1.setLayout(new BorderLayout());
			p1.setMinimumSize(new Dimension(150,300));

			JPanel p2 = new JPanel();
			// GridLayout(8,1) fixes eight rows; the three blank labels fill rows one to three, so
			// the arrow buttons land in rows four and five and the last three rows stay empty.
			p2.setLayout(new GridLayout(8,1));

			JPanel p3 = new JPanel();
			p3.setMinimumSize(new Dimension(150,300));
			p3.setLayout(new BorderLayout());


			c.gridx = 0;
			c.gridy = 0;
			// Weights 45, 10 and 45 split any extra width: widening the dialog by 100 pixels gives
			// each list column 45 more and the button column 10.
			c.weightx = 45.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(p1, c);
			mainPanel.add(p1);

			c.gridx = 1;
			c.gridy = 0;
			c.weightx = 10.0;
			c.weighty = 0.0;
			// fill NONE keeps the button column at its preferred width instead of stretching it.
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(p2, c);
			mainPanel.add(p2);


			c.gridx = 2;
			c.gridy = 0;
			c.weightx = 45.0;
			c.weighty = 0.0;
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(0, 0, 0, 0);
			layout.setConstraints(p3, c);
			mainPanel.add(p3);




			// left panel
			availableList = new JList(availableNodes);
			JScrollPane scrollPane = new JScrollPane(availableList);
			scrollPane.setMinimumSize(new Dimension(150,300));
			p1.add(new JLabel("  Available Machines"), BorderLayout.NORTH);
			p1.add(scrollPane, BorderLayout.CENTER);


			// center panel

			selectBtn = new JButton(">>");
			removeBtn = new JButton("<<");

			p2.add(new JLabel(" "));
			p2.add(new JLabel(" "));
			p2.add(new JLabel(" "));

			p2.add(selectBtn);
			p2.add(removeBtn);


			// right panel
			selectedList = new JList(selectedNodes);
			scrollPane = new JScrollPane(selectedList);
			scrollPane.setMinimumSize(new Dimension(150,300));
			p3.add(new JLabel("  Selected Machines"), BorderLayout.NORTH);
			p3.add(scrollPane, BorderLayout.CENTER);




			actionPanel = new ActionPanel();
			contentPane.add(actionPanel, BorderLayout.SOUTH);



			// action panel
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() == actionPanel.getRunButton()) {
						doApply();
					} else if (e.getSource() == actionPanel.getCloseButton()) {
						doClose();
					} else if (e.getSource() == selectBtn) {
						doSelect();
					} else if (e.getSource() == removeBtn) {
						doRemove();
					}
				}
			};

			actionPanel.getRunButton().addActionListener(l);
			actionPanel.getCloseButton().addActionListener(l);

			selectBtn.addActionListener(l);
			removeBtn.addActionListener(l);

			// The size is set directly rather than packed, so the dialog opens at 360 by 360
			// whatever the list contents.
			setSize(360, 360);
		}




		/**
		 * Row holding the Apply and Close buttons; the outer class reaches them only through the
		 * two getters, to register its listener and to identify event sources.
		 */
		private class ActionPanel extends JPanel {

			private JButton runButton;
			private JButton closeButton;

			public ActionPanel() {
				init();
			}

			private void init() {
				GridBagLayout layout = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				setLayout(layout);


				int col = 0;

				runButton = new JButton("Apply");

				c.gridx = col++;
				c.gridy = 0;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.EAST;
				c.insets = new Insets(10, 0, 10, 0);
				layout.setConstraints(runButton, c);
				add(runButton);

				closeButton = new JButton("Close");

				c.gridx = col++;
				c.gridy = 0;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.fill = GridBagConstraints.NONE;
				c.anchor = GridBagConstraints.EAST;
				// The left inset of 10 separates Close from Apply.
				c.insets = new Insets(10, 10, 10, 0);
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
		 * Fired once when Apply succeeds; doApply always passes 0 as totalShotNumber.
		 */
		public interface Listener {
			public void sum(int totalShotNumber);
		}


		/**
		 * Vector.remove(Object) drops the first equal entry; only the selected side is re-sorted,
		 * and the available side keeps its order minus the moved names, then both JLists are
		 * reloaded so the display matches the vectors.
		 */
		private void doSelect() {
			Object[] objs = availableList.getSelectedValues();
			for (int i = 0; i < objs.length; i++) {
				availableNodes.remove(objs[i]);
				selectedNodes.add(objs[i]);
			}

			sort(selectedNodes);
			availableList.setListData(availableNodes);
			selectedList.setListData(selectedNodes);

		}



		/**
		 * Mirror of doSelect: highlighted names go back to the available side, which is re-sorted,
		 * while the selected side only loses entries.
		 */
		private void doRemove() {
			Object[] objs = selectedList.getSelectedValues();
			for (int i = 0; i < objs.length; i++) {
				selectedNodes.remove(objs[i]);
				availableNodes.add(objs[i]);
			}

			sort(availableNodes);
			availableList.setListData(availableNodes);
			selectedList.setListData(selectedNodes);

		}

		

		/**
		 * Exchange sort in ascending String.compareTo order, which is case-sensitive, followed by
		 * moving the local host name to the front. Example: [b, a, c] with local host "c" becomes
		 * [a, b, c] and then [c, a, b].
		 */
		private void sort(Vector v) {
			int m = v.size();
			for (int i = 0; i < m; i++) {
				String name1 = (String)v.elementAt(i);
				for (int j = i+1; j < m; j++)
				 {
					String name2 = (String)v.elementAt(j);
					if (name1.compareTo(name2) > 0) {
						v.setElementAt(name2, i);
						v.setElementAt(name1, j);
						// name1 must track the value now at position i so the later comparisons in
						// this pass use it.
						name1 = name2;
					}
				}
			}

			// the local (master) host goes first
			String master = getMasterName();
			if (master != null) {
				for (int i = 0; i < m; i++) {
					String name = (String)v.elementAt(i);
					if (master.equalsIgnoreCase(name)) {
						if (i == 0) {
							return;
						}

						v.remove(i);
						v.add(0, name);
						return;
					}
				}
			}
		}

		/**
		 * Refuses an empty selection, then writes the companion file, checks each selected node,
		 * and only when all pass notifies the listener and closes the dialog.
		 */
		private void doApply() {
			int ms = selectedNodes.size();
			if (ms == 0) {
				String msg = "No node has been selected.";
				JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Re-reading the machine file, rather than using availableNodes, makes the companion
			// file list every machine-file node in sort order, local host first.
			Vector v = loadNodeName(machineFileName);
			sort(v);

			// write all nodes, unselected ones prefixed with "#!"
			int m = v.size();
			try {
				FileOutputStream stream = new FileOutputStream(sumMachineFileName);
				PrintWriter out = new PrintWriter(stream);
				for (int i = 0; i < m; i++) {
					String name = (String)v.elementAt(i);

					boolean selected = false;
					for (int j = 0; j < ms; j++) {
						String mName = (String)selectedNodes.elementAt(j);
						if (name.equalsIgnoreCase(mName)) {
							selected = true;
							break;
						}
					}


					// Example: machine file a, b, c with only b selected gives the lines "#!a",
					// "b", "#!c", which loadNodeName later reads back as just b.
					if (selected) {
						out.println(name);
					} else {
						out.println("#!" + name);
					}
				}

				out.close();
			} catch (Exception e) {
				// On a write failure the dialog stays open and the listener is not called.
				Debug.printStackTrace(e);
				String msg = "Error to save node.\n" + e.getMessage();
				JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}



			// check that every selected node has a finished shot
			File file = new File(sumMachineFileName);
			// getParent gives null when the path has no directory part.
			String workingDirectoryName = file.getParent();
			MigrationStatisticsApp app = new MigrationStatisticsApp(machineFileName, workingDirectoryName);

			String err = "";
			for (int i = 0; i < ms; i++) {
				String mName = (String)selectedNodes.elementAt(i);
				if (!app.checkNodeState(mName)) {
					err = err + mName + " :  no finished shot.\n";
				}
			}

			app.dispose();
			app = null;

			// Every appended message is longer than one character, so this holds exactly when at
			// least one node failed; the dialog stays open and the listener is not called, though
			// the companion file has already been written.
			if (err.length() > 1) {
				JOptionPane.showMessageDialog(this, err, "Warning", JOptionPane.ERROR_MESSAGE);
				return;
			}


			if (listener != null) {
				listener.sum(0);
			}


			doClose();

		}



		/**
		 * Reached from the window close box, the Close button and a successful Apply.
		 */
		private void doClose() {
			setVisible(false);
			dispose();
		}



		/**
		 * Runs "uname -n" and returns its trimmed output, or null when the command cannot be
		 * started or read.
		 */
		private String getMasterName() {
			String execStr = "uname -n";

			String nodeStr = execWithMsg(execStr);
			if (nodeStr == null) {
				return null;
			}

			nodeStr = nodeStr.trim();
			return nodeStr;
		}

		private String execWithMsg(String execStr) {
			try {
				Runtime rt = Runtime.getRuntime();
				Process myproc = rt.exec(execStr);
				BufferedInputStream is =
					new BufferedInputStream(myproc.getInputStream());

				// A single read call takes at most 100 bytes; bytes it does not fill stay zero.
				byte[] b = new byte[100];

				is.read(b, 0, 100);

				// output ends at the first non-printable character
				int slen = 0;
				// The scan stops at the first byte below space or above 'z', so a newline or a
				// zero byte left by a short read ends the name; if all 100 bytes pass, slen stays
				// 0 and the result is empty.
				for (int i = 0; i < 100; i++) {
					if (b[i] < ' ' || b[i] > 'z') {
						slen = i;
						break;
					}
				}

				String result = new String(b, 0, slen);

				is.close();
				myproc.getErrorStream().close();
				myproc.getOutputStream().close();
				myproc.destroy();

				return result;
			} catch (IOException e) {
				return null;
			}
		}
	



}
