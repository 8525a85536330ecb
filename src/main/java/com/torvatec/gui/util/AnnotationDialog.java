/*
 * Lets the user build an ordered list of header labels in a modal dialog, each label being a field
 * name followed by "[offset,length]" read from two text fields. Picking a row in the left list
 * calls setDefaultValues to preset the offset field, the right-arrow button appends the composed
 * label to selectedVector, and the up and down buttons reorder it. OK closes and keeps the list
 * while Cancel empties it first, so a caller that shows the dialog and then calls
 * getSelectedHeaders gets an empty vector after a cancel. setSelected can preload the list before
 * showing.
 */
package com.torvatec.gui.util;

import com.torvatec.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.AbstractList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AnnotationDialog extends JDialog{
	private JButton selectBtn, removeBtn;
	private JList listAvailable, listSelected;
	private JTextField offset, bytelength, user;
	/**
	 * Filled in headers order in the constructor and never changed afterwards, so a row index in
	 * listAvailable is also an index into headers and a case in setDefaultValues.
	 */
	private Vector<String> availableVector = new Vector<String>();
	/**
	 * Backs listSelected and is the object getSelectedHeaders returns; after each change it is
	 * passed to setListData again so the list rebuilds its model and repaints.
	 */
	private Vector<String> selectedVector = new Vector<String>();
	private String[] headers = new String[]{};
			
	public AnnotationDialog(Frame parent){
		// Modal, so setVisible(true) blocks the caller until OK, Cancel or the window's close
		// button hides the dialog; closing through the frame button keeps the list as OK does.
		super(parent, true);
		setTitle("Attribute Selection");
		headers = new String[]{"Source ID", "Source X", "Source Y", "Source Elevation", "Source Datum",
								"Receiver ID", "Receiver X", "Receiver Y", "Receiver Elevation", "Receiver Datum",
								"CMP ID", "CMP X", "CMP Y", "CMP Elevation", "CMP Datum", "User Defined"};
		// Sixteen entries in header order; the user-defined entry is last, at index 15.
		availableVector.add(headers[0]);
		availableVector.add(headers[1]);
		availableVector.add(headers[2]);
		availableVector.add(headers[3]);
		availableVector.add(headers[4]);
		availableVector.add(headers[5]);
		availableVector.add(headers[6]);
		availableVector.add(headers[7]);
		availableVector.add(headers[8]);
		availableVector.add(headers[9]);
		availableVector.add(headers[10]);
		availableVector.add(headers[11]);
		availableVector.add(headers[12]);
		availableVector.add(headers[13]);
		availableVector.add(headers[14]);
		availableVector.add(headers[15]);
		getContentPane().add(createSelectionPanel());
		getContentPane().add(createControlPanel(),BorderLayout.EAST);
		
		ActionPanel action = new ActionPanel();
		action.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		getContentPane().add(action, BorderLayout.SOUTH);
		
		setSize(520, 300);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		action.getCancelButton().addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Clearing before closing is how a caller tells a cancel apart: getSelectedHeaders
				// then returns an empty vector.
				selectedVector.clear();
				setVisible(false);
				dispose();
			}
		});
		action.getOkButton().addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setVisible(false);
				dispose();
			}
		});
	}
	
	private JPanel createSelectionPanel(){
		JPanel contentPane = new JPanel(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
		contentPane.add(mainPanel, BorderLayout.CENTER);
	
		Dimension dms = new Dimension(150, 2);
		listAvailable = new JList(availableVector);
		listAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listAvailable.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent event){
				Object objs = listAvailable.getSelectedValue();
				// Selection events also fire when the selection is cleared; only a real selection
				// resets the defaults.
				if(objs == null)return;
				setDefaultValues(listAvailable.getSelectedIndex());
			}
		});
		JPanel availablePanel = new JPanel ();
		JScrollPane availableScroll = new JScrollPane(listAvailable);
		availableScroll.setColumnHeaderView (new JLabel ("Available Fields", SwingConstants.CENTER));
		availablePanel.setLayout (new BorderLayout ());
		availablePanel.add(Box.createRigidArea(dms), BorderLayout.NORTH);
		availablePanel.add(availableScroll, BorderLayout.CENTER);
		availablePanel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));

		JPanel buttonPanel = new JPanel();
		// Six rows: the offset and length fields, glue, the add button, the remove button, the
		// name label and the user-name field.
		buttonPanel.setLayout(new GridLayout(6, 1));
		
		listSelected = new JList(selectedVector);
		listSelected.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
		JPanel selectedPanel = new JPanel ();

		JScrollPane selectedScroll = new JScrollPane(listSelected);
		selectedScroll.setColumnHeaderView (new JLabel ("Selected Fields", SwingConstants.CENTER));

		selectedPanel.setLayout (new BorderLayout ());
		selectedPanel.add(Box.createRigidArea(dms), BorderLayout.NORTH);
		selectedPanel.add(selectedScroll, BorderLayout.CENTER);
		selectedPanel.setBorder (BorderFactory.createEmptyBorder (10, 10, 10, 10));

		mainPanel.add(availablePanel);
		mainPanel.add(buttonPanel);
		mainPanel.add(selectedPanel);
		
		selectBtn = new JButton("== >");
		removeBtn = new JButton("< ==");
		
		JPanel names = new JPanel(new GridLayout(2,2,5,5));
		names.add(new JLabel("Offset "));
		names.add(new JLabel("Byte "));
		// The initial texts carry a leading space; doSelect trims both fields before composing a
		// label.
		names.add(offset=new JTextField(" 9"));
		names.add(bytelength=new JTextField(" 4"));
		
		buttonPanel.add(names);
		buttonPanel.add(Box.createVerticalGlue());
		JPanel temp = new JPanel();
		temp.add(selectBtn);
		buttonPanel.add(temp);
		temp = new JPanel();
		temp.add(removeBtn);
		buttonPanel.add(temp);
		buttonPanel.add(new JLabel("User-Defined Name"));
		temp = new JPanel();
		temp.add(user=new JTextField("type name here"));
		buttonPanel.add(temp);
		// Enabled only while the last available entry is selected; setDefaultValues turns it on
		// for index 15 and off for every other index.
		user.setEnabled(false);
		contentPane.setPreferredSize(new Dimension(440, 200));
		
		ActionListener l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(e.getSource() == selectBtn){
					doSelect();
				}else if(e.getSource() == removeBtn){
					doRemove();
				}
			}
		};
		selectBtn.addActionListener(l);
		removeBtn.addActionListener(l);
		return contentPane;
	}
	
	private JPanel createControlPanel(){
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
		controlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		controlPanel.add(Box.createVerticalStrut(50));
		final JButton upButton;
		controlPanel.add(upButton = new JButton(Preferences.getResourceImageIcon("images/arup.gif")));
		controlPanel.add(Box.createVerticalStrut(50));
		final JButton downButton;
		controlPanel.add(downButton = new JButton(Preferences.getResourceImageIcon("images/ardown.gif")));
		controlPanel.add(Box.createVerticalStrut(50));
		upButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0){
				int index = listSelected.getSelectedIndex();
				// No selection (-1) or the top row (0) cannot move up. With rows A, B, C and B
				// selected at index 1, B is removed and reinserted at 0, giving B, A, C with B
				// still selected.
				if(index <= 0)return;
				Object obj = listSelected.getSelectedValue();
				selectedVector.remove(index);
				selectedVector.insertElementAt(obj.toString(),index-1);
				listSelected.setListData(selectedVector);
				listSelected.setSelectedIndex(index-1);
			}
		});
		downButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int index = listSelected.getSelectedIndex();
				// Nothing selected or the last row selected means nothing moves.
				if(index < 0 || index == listSelected.getModel().getSize()-1)return;
				Object obj = listSelected.getSelectedValue();
				selectedVector.remove(index);
				selectedVector.insertElementAt(obj.toString(), index+1);
				listSelected.setListData(selectedVector);
				listSelected.setSelectedIndex(index+1);
			}
		});
		return controlPanel;	
	}
	
	private void doSelect(){
		Object objs = listAvailable.getSelectedValue();
		if(objs == null)return;
		// Example: after selecting "Source X" the offset field reads 73, and with the length field
		// at " 4" the label becomes "Source X[73,4]". Nothing checks for an equal label already in
		// the list, so entries can repeat.
		String name = "["+offset.getText().trim()+","+bytelength.getText().trim()+"]";
		// Only "User Defined" begins with "User", so that entry takes its name from the user field
		// instead of the list text.
		if(objs.toString().startsWith("User")){
			name = user.getText().trim()+name;
		}else{
			name= objs.toString()+name;
		}
		selectedVector.add(name);
		listSelected.setListData(selectedVector);
	}
	
	private void doRemove(){
		Object objs = listSelected.getSelectedValue();
		if(objs == null)return;
		// Removal is by value, so when equal labels are present the first equal one in the vector
		// is removed.
		selectedVector.remove(objs);
		listSelected.setListData(selectedVector);
	}
	
	/**
	 * Only the offset field is preset; the length field keeps whatever it holds. The index follows
	 * headers order, for example index 1 ("Source X") sets 73 and index 15 sets 219.
	 */
	private void setDefaultValues(int index){
		user.setEnabled(false);
		switch(index){
		case 0:
			offset.setText("9");
			break;
		case 1:
			offset.setText("73");
			break;
		case 2:
			offset.setText("77");
			break;
		case 3:
			offset.setText("45");
			break;
		case 4:
			offset.setText("57");
			break;
		case 5:
			offset.setText("13");
			break;
		case 6:
			offset.setText("81");
			break;
		case 7:
			offset.setText("85");
			break;
		case 8:
			offset.setText("41");
			break;
		case 9:
			offset.setText("53");
			break;
		case 10:
			offset.setText("21");
			break;
		case 11:
			offset.setText("81");
			break;
		case 12:
			offset.setText("85");
			break;
		case 13:
			offset.setText("41");
			break;
		case 14:
			offset.setText("53");
			break;
		case 15:		
			offset.setText("219");
			user.setEnabled(true);
			break;
		}
	}
	
	/**
	 * Returns the dialog's own vector rather than a copy, so later edits made through the dialog
	 * show up in the caller's reference.
	 */
	public Vector getSelectedHeaders(){
		return selectedVector;
	}
	
	public void setSelected(AbstractList<String> list){
		// Replaces any current labels with each element's toString; listSelected must already
		// exist, which holds once the constructor has run.
		selectedVector.clear();
		for(int i = 0;i < list.size();i ++){
			selectedVector.add(list.get(i).toString());
		}
		listSelected.setListData(selectedVector);
	}
	
	/**
	 * The method is used to test this AnnotationDialog.
	 */
	public static void main(String[] args){
		new AnnotationDialog(JOptionPane.getRootFrame()).setVisible(true);
	}
}
