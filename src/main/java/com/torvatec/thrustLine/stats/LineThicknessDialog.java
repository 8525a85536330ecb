/*
 * Modeless Swing dialog that lets the user pick five plot line thicknesses from combo boxes and
 * writes them back into one or two PlotParameters objects. Each constructor sets the variant code
 * first, builds the grid in init, then preselects each box from the first parameters object.
 * Closing the window follows the same path as the Close button. Apply copies every selection into
 * the parameters, saves them, and tells the Listener to redraw; Close hides and disposes the
 * dialog. The two-parameter variant hides the window and link rows but still writes their current
 * selections.
 */
package com.torvatec.thrustLine.stats;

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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class LineThicknessDialog extends JDialog {

	/**
	 * Primary settings; every Apply writes into this object and calls save on it.
	 */
	private PlotParameters parms;
	/**
	 * Optional second settings object, null when the single-parameter constructor is used; when
	 * set, Apply copies the same values into it.
	 */
	private PlotParameters parms2;
	private Listener listener;
	private JComboBox lineBtn;
	private JComboBox projectionBtn;
	private JComboBox phantomBtn;
	private JComboBox linkLineBtn;
	private JComboBox tempLineBtn;
	/**
	 * Layout variant: 1 shows all five rows, 2 leaves out the window and link rows. It must be
	 * assigned before init, which reads it.
	 */
	private int type;

	public LineThicknessDialog(Frame frame, PlotParameters parms, Listener listener) {
		super(frame, false);
		setTitle("Thickness");
		this.type = 1;
		init();
		this.parms = parms;
		this.listener = listener;
		// Selection matches by string against the fixed list, so a stored thickness that is not in
		// the list, such as 15, leaves the box on its first entry, 0. Apply would then write 0
		// back.
		lineBtn.setSelectedItem("" + parms.lineThickness);
		projectionBtn.setSelectedItem("" + parms.projectionThickness);
		phantomBtn.setSelectedItem("" + parms.phantomThickness);
		linkLineBtn.setSelectedItem("" + parms.linkLineThickness);
		tempLineBtn.setSelectedItem("" + parms.tempLineThickness);
		
		// The title-bar close goes through close(), so the dialog is disposed and not just hidden.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}            
		};
		addWindowListener(l);
	}

	public LineThicknessDialog(Frame frame, 
			PlotParameters parms, PlotParameters parms2, Listener listener) {
		super(frame, false);
		setTitle("Thickness");
		this.type = 2;
		init();
		this.parms = parms;
		this.parms2 = parms2;
		this.listener = listener;
		// Preselection reads only the first object; the second receives values only when Apply
		// runs.
		lineBtn.setSelectedItem("" + parms.lineThickness);
		projectionBtn.setSelectedItem("" + parms.projectionThickness);
		phantomBtn.setSelectedItem("" + parms.phantomThickness);
		linkLineBtn.setSelectedItem("" + parms.linkLineThickness);
		tempLineBtn.setSelectedItem("" + parms.tempLineThickness);
		
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}            
		};
		addWindowListener(l);
	}

	/**
	 * Lays out label and box pairs in two grid columns, one row per thickness, reusing one
	 * constraints object. Each setting on it carries over to later components unless it is
	 * overwritten, so labels sit right-aligned next to their boxes.
	 */
	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		
		int row = 0;
		JLabel label = new JLabel("Line Thickness");
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;    
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		lineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(lineBtn, c);
		contentPane.add(lineBtn);
		
		label = new JLabel("Projection Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);		
		
		projectionBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(projectionBtn, c);
		contentPane.add(projectionBtn);

		label = new JLabel("Window Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		// In variant 2 the label and box are still created but not added, so phantomBtn and
		// linkLineBtn stay usable by the constructor and by apply.
		if(type==1) contentPane.add(label);		
		
		phantomBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(phantomBtn, c);
		if(type==1) contentPane.add(phantomBtn);
		
		label = new JLabel("Link Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		if(type==1) contentPane.add(label);		
		
		linkLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(linkLineBtn, c);
		if(type==1) contentPane.add(linkLineBtn);
		

		label = new JLabel("Temp Line Thickness");
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);		
		tempLineBtn = getComboBox();
		c.gridx = 1;
		layout.setConstraints(tempLineBtn, c);
		contentPane.add(tempLineBtn);
		
		// The top inset separates the button row from the boxes, and the east and west anchors
		// pull Apply and Close toward each other across the column boundary.
		JButton okButton = new JButton("Apply");
		c.gridx = 0;
		c.gridy = ++row;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;		
		c.insets = new Insets(10, 0, 0, 0);
		layout.setConstraints(okButton, c);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) { apply(); }
		};
		okButton.addActionListener(l);
		contentPane.add(okButton);

		JButton closeButton = new JButton("Close");
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;		
		layout.setConstraints(closeButton, c);
		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) { close(); }
		};
		closeButton.addActionListener(l);
		contentPane.add(closeButton);
	}

	/**
	 * Creates a fresh box for each row with the choices 0 to 10 and 20. PickView.changeThickness
	 * hides a layer whose thickness is 0. The fixed size keeps the box column width steady.
	 */
	private JComboBox getComboBox() {
		String[] object = new String[]{
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "20"};
		JComboBox box = new JComboBox(object);
		box.setPreferredSize(new Dimension(80,20));
		box.setMinimumSize(new Dimension(80,20));
		return box;
	}
	
	/**
	 * Every item is a numeric string, so parseInt cannot fail here. The primary settings are saved
	 * first, then the optional second ones, and the listener is notified only after both are
	 * stored.
	 */
	private void apply() {
		parms.lineThickness = Integer.parseInt((String)lineBtn.getSelectedItem());
		parms.projectionThickness = Integer.parseInt((String)projectionBtn.getSelectedItem());
		parms.phantomThickness = Integer.parseInt((String)phantomBtn.getSelectedItem());
		parms.linkLineThickness = Integer.parseInt((String)linkLineBtn.getSelectedItem());
		parms.tempLineThickness = Integer.parseInt((String)tempLineBtn.getSelectedItem());
		parms.save();
		if(parms2!=null){
			parms2.lineThickness = Integer.parseInt((String)lineBtn.getSelectedItem());
			parms2.projectionThickness = Integer.parseInt((String)projectionBtn.getSelectedItem());
			parms2.phantomThickness = Integer.parseInt((String)phantomBtn.getSelectedItem());
			parms2.linkLineThickness = Integer.parseInt((String)linkLineBtn.getSelectedItem());
			parms2.tempLineThickness = Integer.parseInt((String)tempLineBtn.getSelectedItem());
			parms2.save();
		}
		listener.updateLineThickness();
	}
		
	/**
	 * Hides the dialog, then releases its native window resources.
	 */
	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Callback invoked after each Apply, once the new values have been saved.
	 */
	public interface Listener { 
		public void updateLineThickness();
	}
}
