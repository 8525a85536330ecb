/*
 * Small non-modal dialog that changes one float parameter and reports each change to a single
 * Listener as updateParameter(value, id). The id given to the constructor picks the form: id 3
 * gets a text field with Apply and Close, and any other id gets two step buttons that scale the
 * value by fixed factors, plus Close. The value stays in the dialog between steps, so repeated
 * clicks build on each other. The id is also passed back to the listener and selects the factors
 * and icons.
 */
package com.torvatec.thrustLine.rmsvel;

import com.torvatec.gui.util.Field;
import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SliceParameterDialog extends JDialog {
    
	private JButton zoomInBtn;
	
	private JButton zoomOutBtn;
	
	private Field vField;
	
	/**
	 * Current parameter value; it starts as the constructor argument and is replaced by each step
	 * or Apply, whether or not a listener is set.
	 */
	private float value;
	
	/**
	 * Set by the caller; it picks the layout in the constructor and the factors in zoomIn and
	 * zoomOut, and is passed back unchanged with each update.
	 */
	private int id;
	
	private Listener listener;
	
    /**
     * Holds only one listener; a second call replaces the first, and while none is set changes
     * stay inside the dialog.
     */
    public void AddListener(Listener l){
    	listener = l;
    }

	public SliceParameterDialog(Frame frame,float value,
			                    String name,String title, int id) {
		super(frame, false);
		setTitle(title);
		this.value = value;
		this.id = id;
		// Only id 3 gets the typed-value form; every other id gets the step buttons.
		if(id == 3){
			init2(name);
		}
		else{
		    init(name);
		}
	}
	
	private void init(String name){
	    Dimension d = new Dimension(25,25);
	    Container contentPane = getContentPane();
	    GridBagLayout layout = new GridBagLayout();
	    GridBagConstraints constraints = new GridBagConstraints();
	    contentPane.setLayout(layout);
	
	    int row = 0;
	    
	    JPanel panel = new JPanel();
	    panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	    constraints.gridx = 0;
	    constraints.gridy = 0;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.anchor = GridBagConstraints.WEST;
	    constraints.insets = new Insets(10, 10, 0, 10);
	    layout.setConstraints(panel, constraints);
	    contentPane.add(panel);

	    JLabel label = new JLabel(name+" :    ");
	    ImageIcon icon = null;
	    // Ids 1, 11 and 12 share one icon pair and all other ids use another, matching the factor
	    // groups in zoomIn and zoomOut.
	    if(id == 1 || id == 11 || id == 12){
	        icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
	        zoomInBtn = new JButton (icon);
	        icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
	        zoomOutBtn = new JButton (icon);
	    }else{
	        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");
	        zoomInBtn = new JButton (icon);
	        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");
	        zoomOutBtn = new JButton (icon);
	    }
	    zoomInBtn.setMinimumSize(d);
	    zoomInBtn.setPreferredSize(d);
	    zoomOutBtn.setMinimumSize(d);
	    zoomOutBtn.setPreferredSize(d);
	    
	    panel.add(label);
	    panel.add(zoomInBtn);
	    panel.add(zoomOutBtn);
	    
	    JButton closeButton = new JButton("Close");
	    constraints.gridx = 0;
	    constraints.gridy = 1;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.anchor = GridBagConstraints.CENTER;
	    constraints.insets = new Insets(10, 0, 10, 0);
	    layout.setConstraints(closeButton, constraints);
	    // add on a JDialog goes to its content pane, so the GridBag constraints set just above
	    // apply to this button.
	    add(closeButton);
	    
	    ActionListener actionListener =new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		zoomIn();
	       }};
	    zoomInBtn.addActionListener(actionListener);
	    actionListener =new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		zoomOut();
	       }};
	    zoomOutBtn.addActionListener(actionListener);
	    actionListener =new ActionListener() {
	    	public void actionPerformed(ActionEvent e) {
	    		close();
	       }};
	    closeButton.addActionListener(actionListener);
	}
	
	private void zoomIn(){
		if(id == 1 || id == 11 || id == 12){
			// For ids 1, 11 and 12, zoomIn and zoomOut undo each other (0.8 × 1.25 = 1), e.g. 10 →
			// 8 → 10; id 2 uses the same pair the other way round.
			value *= 0.8f;
		}else if(id == 2){
			value *= 1.25f;
		}else{
			// For other ids the two factors do not undo each other: 100 becomes 150 after zoomIn,
			// then 112.5 after zoomOut.
			value *= 1.5f;
		}
		if(listener != null) listener.updateParameter(value,id);
	}
	
	private void zoomOut(){
		if(id == 1 || id == 11 || id == 12){
			value *= 1.25f;
		}else if(id == 2){
			value *= 0.8f;
		}else{
			value *= 0.75f;
		}
		if(listener != null) listener.updateParameter(value,id);
	}
	
	private void close(){
		setVisible(false);
		dispose();
	}
	
	private void init2(String name) {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		contentPane.setLayout(layout);
	
		int row = 0;
		vField = new Field(1,name);
		vField.setColumns(8);
		// The field shows the value rounded to a whole number, e.g. 12.6 appears as 13, so Apply
		// without editing sends 13.
		vField.setText(""+Math.round(value));
		constraints.gridx = 0; row++;
		constraints.gridy = row;
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(10, 10, 10, 10);
		layout.setConstraints(vField, constraints);
		contentPane.add(vField);
	
		RunPanel runner = new RunPanel();
		constraints.gridx = 0; row++;
		constraints.gridy = row;
		constraints.weightx = 0.0; constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = new Insets(20, 0, 10, 0);
		layout.setConstraints(runner, constraints);
		contentPane.add(runner);
		ActionListener actionListener =new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		    		apply();
		       }};
		runner.getRunButton().addActionListener(actionListener);
		actionListener =new ActionListener() {
		    	public void actionPerformed(ActionEvent e) {
		    		close();
		       }};
		runner.getCloseButton().addActionListener(actionListener);
	}
	
	private void apply(){
		try{
			// If parsing fails the error is shown and both value and the listener are left
			// unchanged; a valid entry is sent even when it equals the old value.
			value = Float.parseFloat(vField.getText());
		}catch(Exception e1){
			JOptionPane.showMessageDialog(this, "Input is not valid", "Error",
				       JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(listener != null) listener.updateParameter(value,id);
	}
	
    // RunPanel class
    class RunPanel extends JPanel {
	private JButton runButton;
	private JButton closeButton;

	public RunPanel() {
	    GridBagLayout layout = new GridBagLayout();
	    GridBagConstraints constraints = new GridBagConstraints();
	    setLayout( layout );

	    //apply button
	    runButton = new JButton( "Apply" );
	    constraints.gridx = 0;
	    constraints.gridy = 0;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.anchor = GridBagConstraints.EAST;
	    constraints.insets = new Insets( 0, 0, 0, 0 );
	    layout.setConstraints( runButton, constraints );
	    add( runButton );

	    //close button
	    closeButton = new JButton( "Close" );
	    constraints.gridx = 1;
	    constraints.gridy = 0;
	    constraints.weightx = 0.0;
	    constraints.weighty = 0.0;
	    constraints.fill = GridBagConstraints.NONE;
	    constraints.anchor = GridBagConstraints.WEST;
	    constraints.insets = new Insets( 0, 10, 0, 0 );
	    layout.setConstraints( closeButton, constraints );
	    add( closeButton );
	}

	public JButton getCloseButton() { return closeButton; }

	public JButton getRunButton() { return runButton; }
    }

	public interface Listener {
	    public void updateParameter(float value,int id);
	}
}
