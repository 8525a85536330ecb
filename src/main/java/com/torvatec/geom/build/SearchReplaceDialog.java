/*
 * Swing dialog that gathers a find value, a replacement, a direction and a table scope, and hands
 * them to a DataFileTable model, which does the searching and replacing. The constructor resets
 * the parent frame's searched row, builds the panels, then shows the dialog modally, so the
 * constructor returns only once the dialog is closed. The radio-button listeners update two flags,
 * findNext and isSimpleTable. Each Find or Replace click re-reads both text fields and passes the
 * current flags to the model. Replace stays disabled until a Find click has passed validation.
 */
package com.torvatec.geom.build;

import com.torvatec.gui.util.Field;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class SearchReplaceDialog extends JDialog {

	/**
	 * Width in text columns, applied to both the find and the replace fields.
	 */
	int colLen = 12;

	boolean addReplace = false;

	private Field findField = null;

	private Field replaceField = null;

	private String searchStr = null;

	private String replaceStr = null;

	private DataFileTable myTableModel = null;

	ArrayList<Integer> simpleIndex = null;

	private JButton replaceBtn = null;

	private JButton findNextBtn = null;

	private JButton findPrevBtn = null;

	/**
	 * True means search forward; only the Forward and Backward radio listeners change it after the
	 * panel is built.
	 */
	private boolean findNext = false;

	/**
	 * True when the search is limited to the simple table rather than the whole table; it is
	 * passed to the model on every search and replace.
	 */
	private boolean isSimpleTable = false;

	/**
	 * Action commands set on the Find and Replace buttons; ButtonAction dispatches by comparing
	 * against these exact strings.
	 */
	private String FIND_KEY = "Find";

	private String REPLACE_KEY = "Rplace";

	public SearchReplaceDialog(Frame parent, DataFileTable model) {
		super(parent, false);
		this.setTitle("Find and replace");
		// The parent must be an XpsSpsBuildFrame, or this cast throws ClassCastException. Its
		// userSearchedRow is set to -1 each time the dialog is opened.
		final XpsSpsBuildFrame myChildFrm = (XpsSpsBuildFrame) parent;
		myChildFrm.tablePanel.userSearchedRow = -1;
		this.myTableModel = model;

		init();
		// Because the dialog is modal, setVisible below blocks until dispose is called, so the
		// layout and size must be set before it.
		this.setModal(true);
		setSize(450, 320);
		setResizable(false);
		setVisible(true);

	}

	private void init() {
		// create the "south" panel, containing the main action buttons
		final JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JPanel searchPanel = createSeachReplacePan();

		getContentPane().add(searchPanel, BorderLayout.CENTER);

		// This is a global UIManager default, so it affects buttons created anywhere in the
		// application after this point, not just in this dialog.
		UIManager.put("Button.showMnemonics", Boolean.TRUE);

		findNextBtn = new JButton("Find");
		findNextBtn.setActionCommand(FIND_KEY);
		findNextBtn.setMnemonic(KeyEvent.VK_F);
		findNextBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				search();
			}

		});
		actionPanel.add(findNextBtn);

		replaceBtn = new JButton("Replace/Find");
		replaceBtn.setActionCommand(REPLACE_KEY);
		replaceBtn.setMnemonic(KeyEvent.VK_R);
		// Enabled in search() only once a non-blank find value has been entered.
		replaceBtn.setEnabled(false);
		replaceBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				replace();
			}

		});
		actionPanel.add(replaceBtn);

		final JButton closeBtn = new JButton("Close");
		closeBtn.setMnemonic('C');
		closeBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				dispose();
			}

		});

		actionPanel.add(closeBtn);

		getContentPane().add(actionPanel, BorderLayout.SOUTH);

	}

	private JPanel createSeachReplacePan() {
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints c = new GridBagConstraints();
		final JPanel aPane = new JPanel();

		aPane.setLayout(layout);

		// The initial text is a single space; search() trims it, so it is treated as empty until
		// the user types something.
		findField = new Field("Find value:        ", " ");
		findField.setColumns(colLen);

		int row = 0;
		int col = 0;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(findField, c);
		aPane.add(findField);

		replaceField = new Field("Replace with: *  ", "");
		replaceField.setColumns(colLen);
		row = 1;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(replaceField, c);
		aPane.add(replaceField);

		JRadioButton forward = new JRadioButton("Forward");
		forward.setSelected(true);
		// Set by hand to match the preselected button, because setSelected does not fire the
		// ActionListener added below.
		findNext = true;
		JRadioButton backward = new JRadioButton("Backward");
		ButtonGroup group = new ButtonGroup();
		group.add(forward);
		group.add(backward);
		JPanel groupPan = new JPanel();
		groupPan.setBorder(BorderFactory.createTitledBorder("Direction"));
		backward.setMnemonic(KeyEvent.VK_B);
		groupPan.add(forward);
		groupPan.add(backward);
		forward.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				findNext = true;
			}

		});

		backward.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				findNext = false;
			}

		});

		row = 2;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(groupPan, c);
		aPane.add(groupPan);

		JRadioButton simpleTable = new JRadioButton("Simple Table");
		simpleTable.setSelected(true);
		// Set by hand for the same reason as findNext: the preselected radio does not run its
		// listener.
		isSimpleTable = true;
		JRadioButton allTable = new JRadioButton("All Table");
		ButtonGroup tableGroup = new ButtonGroup();
		tableGroup.add(simpleTable);
		tableGroup.add(allTable);
		JPanel tableGoupPan = new JPanel();
		tableGoupPan.setBorder(BorderFactory.createTitledBorder("Direction"));
		allTable.setMnemonic(KeyEvent.VK_A);
		tableGoupPan.add(simpleTable);
		tableGoupPan.add(allTable);
		simpleTable.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				isSimpleTable = true;
			}

		});

		allTable.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				isSimpleTable = false;
			}

		});

		row = 3;
		c.gridx = col;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.SOUTH;
		layout.setConstraints(tableGoupPan, c);
		aPane.add(tableGoupPan);

		JPanel master = new JPanel(new BorderLayout());
		master.add(aPane);

		return master;
	}

	private void search() {
		// Leading and trailing blanks are trimmed, so a value made only of spaces counts as empty
		// and triggers the prompt.
		searchStr = findField.getText().toString().trim();
		if (searchStr == null || searchStr.equals("")) {
			JOptionPane.showMessageDialog(this, "Please enter input search value.");
			return;
		}

		replaceBtn.setEnabled(true);

		myTableModel.searchCell(searchStr, findNext, isSimpleTable);
	}

	private void replace() {
		// The find value is checked before the replacement. A blank replacement is rejected, so a
		// cell can never be replaced with an empty string from here.
		replaceStr = replaceField.getText().toString().trim();

		searchStr = findField.getText().toString().trim();
		if (searchStr == null || searchStr.equals("")) {
			JOptionPane.showMessageDialog(this, "Please enter input search value.");
			return;
		}

		if (replaceStr == null || replaceStr.equals("")) {
			JOptionPane.showMessageDialog(this, "Please enter input replace value.");
			return;
		}
		// The model's argument order puts the replacement first and the search value second.
		myTableModel.replaceCell(replaceStr, searchStr, findNext, isSimpleTable);
	}

	/**
	 * Dispatches by action command to the same search and replace paths as the button listeners.
	 */
	class ButtonAction extends AbstractAction {

		public ButtonAction(String key, String desc) {
			super(key);
			// desc is stored under the property named by key itself, alongside the name that
			// super(key) sets.
			this.putValue(key, desc);
		}

		public void actionPerformed(ActionEvent ae) {
			// Both checks run independently; a command that matches neither FIND_KEY nor
			// REPLACE_KEY does nothing.
			if (ae.getActionCommand().equals(FIND_KEY)) {
				System.out.println("search");
				search();

			}

			if (ae.getActionCommand().equals(REPLACE_KEY)) {
				System.out.println("replace");
				replace();

			}

		}

	}

}
