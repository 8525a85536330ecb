/*
 * Modal dialog that edits an InputParameters object in place through a grid of text fields and one
 * pair of radio buttons. The constructor lays out the widgets, then copies every current value
 * into them as text. Apply parses every field, and only when all of them parse does it write the
 * values back into the shared object and close. Otherwise the parse error is shown and the dialog
 * stays open with nothing written. Close and the window's close box hide and dispose the dialog
 * without writing anything.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.gui.util.Field;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class AdvancedParametersDialog extends JDialog {
	
	/**
	 * The caller's own object, not a copy: getData assigns straight into it, so a successful Apply
	 * is visible to whoever holds the same reference.
	 */
	private InputParameters parms;

	/**
	 * Each Field shows one same-named member of parms as text; setData fills it and getData parses
	 * it back, so a new parameter needs a line in init, setData and getData alike.
	 */
	private Field pminField;
	private Field pmaxField;
	private Field npointsField;
	private Field ntracewindowField;
	private Field amplField;
	private Field dipangleminField;
	private Field dipanglemaxField;
	private Field hminField;
	private Field hmaxField;
	private Field hincrementField;
	private Field epsField;
	private Field kmaxField;
	private Field npmaxField; 
	private Field ipskipField;
	private Field rpintervalField;
	private Field max_offsetField;
	private Field crplimitField;
	private Field deltatvrationField;
	/**
	 * Together these stand for parms.fitting: the first button means 1, the second means 0.
	 */
	private JRadioButton fittingRBtn1;
	private JRadioButton fittingRBtn2;
	private Field maxmisfitField;
	private Field upcoffField;
	private Field downcoffField;
	private Field vminField;
	private Field vmaxField;
	private Field dampingField;
	private Field congroupField;
	private Field ngroupField;
	
	public AdvancedParametersDialog(JDialog parent, InputParameters parms) {
		// Passing true makes the dialog modal, so showing it blocks the caller until close() runs,
		// and the caller can read parms right after.
		super(parent, true);
		setTitle("Advanced Parameters");
		this.parms = parms;
		// init must run first, because setData writes into the fields that init creates.
		init();
		setData();
		
		// Closing from the title bar goes through close(), the same path as the Close button, so
		// unapplied edits are dropped.
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		};
		addWindowListener(l);

	}
	
	private void init() {
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		// One constraints object is reused for every widget, and each widget inherits whatever was
		// last set; fill NONE and anchor EAST, for example, apply to every field until the buttons
		// change them.
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);

		int row = 0;
		JLabel label = new JLabel("P values :");
		
		// Label
		c.gridx = 0;
		c.gridy = row;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		// A top inset of 10 on the first row only gives the dialog a top margin; from the second
		// row on it is reset to 0.
		c.insets = new Insets(10,10,0,10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		// npoints sits in column 1, ahead of pmin and pmax, so the grid order differs from the
		// order in which the fields are declared.
		npointsField = new Field(Field.LEFT, "number");
		npointsField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(npointsField, c);
		contentPane.add(npointsField);

		pminField = new Field(Field.LEFT, "minimum");
		pminField.setColumns(6);
		c.gridx = 2;
		layout.setConstraints(pminField, c);
		contentPane.add(pminField);

		pmaxField = new Field(Field.LEFT, "maximum");
		pmaxField.setColumns(6);
		c.gridx = 3;
		layout.setConstraints(pmaxField, c);
		contentPane.add(pmaxField);
		
		
		label = new JLabel("Calculate P :");
		
		// Label
		c.gridx = 0;
		// Pre-increment moves to the next row before the label is placed; the fields after it keep
		// the same gridy.
		c.gridy = ++row;
		c.insets = new Insets(0,10,0,10);
		layout.setConstraints(label, c);
		contentPane.add(label);
		
		ntracewindowField = new Field(Field.LEFT, "half woindow");
		ntracewindowField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(ntracewindowField, c);
		contentPane.add(ntracewindowField);

		amplField = new Field(Field.LEFT, "threshold");
		amplField.setColumns(6);
		c.gridx = 2;
		layout.setConstraints(amplField, c);
		contentPane.add(amplField);
		
		
		label = new JLabel("Dip angle :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		dipangleminField = new Field(Field.LEFT, "minimum");
		dipangleminField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(dipangleminField, c);
		contentPane.add(dipangleminField);

		dipanglemaxField = new Field(Field.LEFT, "maximum");
		dipanglemaxField.setColumns(6);
		c.gridx = 2;
		layout.setConstraints(dipanglemaxField, c);
		contentPane.add(dipanglemaxField);
		
		
		label = new JLabel("Time increment in ray tracing (sec) :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		hminField = new Field(Field.LEFT, "minimum");
		hminField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(hminField, c);
		contentPane.add(hminField);

		hmaxField = new Field(Field.LEFT, "maximum");
		hmaxField.setColumns(6);
		c.gridx = 2;
		layout.setConstraints(hmaxField, c);
		contentPane.add(hmaxField);
		
		
		
		label = new JLabel("Minimum time step for saving intermediate results :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		hincrementField = new Field(Field.LEFT, " ");
		hincrementField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(hincrementField, c);
		contentPane.add(hincrementField);
		
		
		label = new JLabel("Desired accuracy :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		epsField = new Field(Field.LEFT, " ");
		epsField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(epsField, c);
		contentPane.add(epsField);
		
		
		label = new JLabel("Maximum steps allowed in ray tracing :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		kmaxField = new Field(Field.LEFT, " ");
		kmaxField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(kmaxField, c);
		contentPane.add(kmaxField);
		
		
		label = new JLabel("Maximum points in ray path :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		npmaxField = new Field(Field.LEFT, " ");
		npmaxField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(npmaxField, c);
		contentPane.add(npmaxField);
		
		
		label = new JLabel("Skip every p values when migration :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		ipskipField = new Field(Field.LEFT, " ");
		ipskipField.setColumns(6);
		c.gridx = 1;
		// Post-increment keeps the field on its label's row but advances row once more. If row is
		// 8 before the label, label and field both land on 9 and row ends at 10, so the next label
		// goes to 11; GridBagLayout gives a row with no components no height.
		c.gridy = row++;
		layout.setConstraints(ipskipField, c);
		contentPane.add(ipskipField);
		
		
		label = new JLabel("Average CRP gather spacing :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		rpintervalField = new Field(Field.LEFT, " ");
		rpintervalField.setColumns(6);
		c.gridx = 1;
		// Same post-increment as for ipskip, so one more row number is left empty before the next
		// label.
		c.gridy = row++;
		layout.setConstraints(rpintervalField, c);
		contentPane.add(rpintervalField);
		
		
		label = new JLabel("Maximum offset for CRP gather extract :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		max_offsetField = new Field(Field.LEFT, " ");
		max_offsetField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(max_offsetField, c);
		contentPane.add(max_offsetField);
		
		
		label = new JLabel("Minimum traces required :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		crplimitField = new Field(Field.LEFT, " ");
		crplimitField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(crplimitField, c);
		contentPane.add(crplimitField);
		
		label = new JLabel("Velocity perturbation ratio increment :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		deltatvrationField = new Field(Field.LEFT, " ");
		deltatvrationField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(deltatvrationField, c);
		contentPane.add(deltatvrationField);
		
		
		label = new JLabel("Fitting :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		fittingRBtn1 = new JRadioButton("linear");
		c.gridx = 1;
		layout.setConstraints(fittingRBtn1, c);
		contentPane.add(fittingRBtn1);
		
		fittingRBtn2 = new JRadioButton("constant");
		c.gridx = 2;
		layout.setConstraints(fittingRBtn2, c);
		contentPane.add(fittingRBtn2);
		// Grouping makes the two buttons mutually exclusive, yet neither may be selected, which
		// happens when setData finds a fitting value other than 0 or 1.
		ButtonGroup fittingGroup = new ButtonGroup();
		fittingGroup.add(fittingRBtn1);
		fittingGroup.add(fittingRBtn2);
		
		
		label = new JLabel("Maximum misfit (samples) :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		maxmisfitField = new Field(Field.LEFT, " ");
		maxmisfitField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(maxmisfitField, c);
		contentPane.add(maxmisfitField);
		
		
		label = new JLabel("Perturbation of velocity ratio :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		// downcoff is this row's minimum and upcoff its maximum, so column 1 holds downcoff even
		// though upcoff is declared first.
		downcoffField = new Field(Field.LEFT, "minimum");
		downcoffField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(downcoffField, c);
		contentPane.add(downcoffField);

		upcoffField = new Field(Field.LEFT, "maximum");
		upcoffField.setColumns(6);
		c.gridx = 2;
		layout.setConstraints(upcoffField, c);
		contentPane.add(upcoffField);
		
		
		label = new JLabel("Velocity :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		vminField = new Field(Field.LEFT, "minimum");
		vminField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(vminField, c);
		contentPane.add(vminField);

		vmaxField = new Field(Field.LEFT, "maximum");
		vmaxField.setColumns(6);
		c.gridx = 2;
		layout.setConstraints(vmaxField, c);
		contentPane.add(vmaxField);
		
		
		label = new JLabel("Damping factor :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		dampingField = new Field(Field.LEFT, " ");
		dampingField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(dampingField, c);
		contentPane.add(dampingField);
		
		
		label = new JLabel("Number of groups with constant velocity update :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		congroupField = new Field(Field.LEFT, " ");
		congroupField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(congroupField, c);
		contentPane.add(congroupField);
		
		
		label = new JLabel("Group numbers with constant update :");
		// Label
		c.gridx = 0;
		c.gridy = ++row;
		layout.setConstraints(label, c);
		contentPane.add(label);
	
		ngroupField = new Field(Field.LEFT, " ");
		ngroupField.setColumns(6);
		c.gridx = 1;
		layout.setConstraints(ngroupField, c);
		contentPane.add(ngroupField);

		
		// OK button
		JButton okButton = new JButton("Apply");
		// Both buttons share cell (1, row), and weightx 4.0 is the only nonzero weight, so this
		// column takes all extra width.
		c.gridx = 1;
		c.gridy = ++row;
		c.weightx = 4.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		// Opposite left insets of -70 and +70 push the two centred buttons in opposite directions,
		// so they sit side by side instead of on top of each other.
		c.insets = new Insets(20,-70,10,0);
		layout.setConstraints(okButton, c);
		contentPane.add(okButton);
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		};
		okButton.addActionListener(l);

		// Close button
		JButton closeButton = new JButton("Close");
		// Only the insets change, so Close lands in the same cell as Apply, shifted right instead
		// of left.
		c.insets = new Insets(20,70,10,0);
		layout.setConstraints(closeButton, c);
		contentPane.add(closeButton);

		l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close();
			}
		};
		closeButton.addActionListener(l);

	}
	
	private void setData() {
		     
		// Numbers become text through string concatenation; floats take Float.toString form, such
		// as 0.5 or 1.0E-4, which Float.parseFloat in getData reads back unchanged.
		pminField.setText(""+parms.pmin);
		pmaxField.setText(""+parms.pmax);
		npointsField.setText(""+parms.npoints);
		ntracewindowField.setText(""+parms.ntracewindow);
		amplField.setText(""+parms.ampl);
		dipangleminField.setText(""+parms.dipanglemin);
		dipanglemaxField.setText(""+parms.dipanglemax);
		hminField.setText(""+parms.hmin);
		hmaxField.setText(""+parms.hmax);
		hincrementField.setText(""+parms.hincrement);
		epsField.setText(""+parms.eps);
		kmaxField.setText(""+parms.kmax);
		npmaxField.setText(""+parms.npmax);
		ipskipField.setText(""+parms.ipskip);
		rpintervalField.setText(""+parms.rpinterval);
		max_offsetField.setText(""+parms.max_offset);
		crplimitField.setText(""+parms.crplimit);
		deltatvrationField.setText(""+parms.deltatvration);
		// Only 1 selects linear and only 0 selects constant; any other stored value leaves both
		// buttons clear.
		fittingRBtn1.setSelected(parms.fitting == 1);
		fittingRBtn2.setSelected(parms.fitting == 0); 
		maxmisfitField.setText(""+parms.maxmisfit);
		upcoffField.setText(""+parms.upcoff);
		downcoffField.setText(""+parms.downcoff);
		vminField.setText(""+parms.vmin);
		vmaxField.setText(""+parms.vmax);
		dampingField.setText(""+parms.damping);
		congroupField.setText(""+parms.congroup);
		// ngroup is already text and is shown as it is; getData trims it on the way back.
		ngroupField.setText(parms.ngroup);
	}
	
	/**
	 * Failures surface as exceptions thrown by the parse calls, not as returned text; the returned
	 * string stays empty.
	 */
	private String getData() throws Exception {
		
		String err = "";
		
		// Every field is parsed into a local before parms is touched, so a NumberFormatException
		// on any field leaves parms exactly as it was.
		float pmin = Float.parseFloat(pminField.getText());
		float pmax = Float.parseFloat(pmaxField.getText());
		// Integer.parseInt rejects surrounding spaces and decimals, so " 12" or "12.0" fails in an
		// integer field. Float.parseFloat ignores leading and trailing whitespace, so " 0.5 "
		// passes.
		int npoints = Integer.parseInt(npointsField.getText());
		int ntracewindow = Integer.parseInt(ntracewindowField.getText());
		float ampl =Float.parseFloat(amplField.getText());
		float dipanglemin =Float.parseFloat(dipangleminField.getText());
		float dipanglemax =Float.parseFloat(dipanglemaxField.getText());
		float hmin =Float.parseFloat(hminField.getText());
		float hmax =Float.parseFloat(hmaxField.getText());
		float hincrement =Float.parseFloat(hincrementField.getText());
		float eps =Float.parseFloat(epsField.getText());
		int kmax = Integer.parseInt(kmaxField.getText());
		int npmax = Integer.parseInt(npmaxField.getText());
		int ipskip = Integer.parseInt(ipskipField.getText());
		float rpinterval =Float.parseFloat(rpintervalField.getText());
		float max_offset =Float.parseFloat(max_offsetField.getText());
		float crplimit =Float.parseFloat(crplimitField.getText());
		float deltatvration =Float.parseFloat(deltatvrationField.getText());
		// The buttons are grouped, so at most one is selected. If neither is selected, the
		// result is 0.
		int fitting = fittingRBtn1.isSelected()? 1 : 0;
		int maxmisfit =Integer.parseInt(maxmisfitField.getText());
		float upcoff =Float.parseFloat(upcoffField.getText());
		float downcoff =Float.parseFloat(downcoffField.getText());
		float vmin =Float.parseFloat(vminField.getText());
		float vmax =Float.parseFloat(vmaxField.getText());
		float damping =Float.parseFloat(dampingField.getText());
		int congroup =Integer.parseInt(congroupField.getText());
		String ngroup =ngroupField.getText().trim();
		
		// Reached only once all fields have parsed; from here on every assignment succeeds, so
		// parms is never left half updated.
		parms.pmin = pmin;
		parms.pmax = pmax;
		parms.npoints = npoints;
		parms.ntracewindow = ntracewindow;
		parms.ampl =ampl;
		parms.dipanglemin =dipanglemin;
		parms.dipanglemax =dipanglemax;
		parms.hmin =hmin;
		parms.hmax =hmax;
		parms.hincrement =hincrement;
		parms.eps =eps;
		parms.kmax = kmax;
		parms.npmax = npmax;
		parms.ipskip = ipskip;
		parms.rpinterval =rpinterval;
		parms.max_offset =max_offset;
		parms.crplimit =crplimit;
		parms.deltatvration =deltatvration;
		parms.fitting = fitting;
		parms.maxmisfit =maxmisfit;
		parms.upcoff =upcoff;
		parms.downcoff =downcoff;
		parms.vmin =vmin;
		parms.vmax =vmax;
		parms.damping =damping;
		parms.congroup =congroup;
		parms.ngroup =ngroup;

		err = "";
		return err;
	}


	private void close() {
		// Hides and then releases the dialog's native resources; parms keeps whatever was last
		// applied.
		setVisible(false);
		dispose();
	}

	private void apply() {
		String err = "";
		try {
			err = getData();
		} catch (Exception e) {
			// The message carries the offending text, for example For input string: "abc". A null
			// message would append the word null, which still passes the length test below.
			err += e.getMessage();
		}
		// An empty err means getData succeeded, so no error box appears and the dialog closes.
		if (err.length() > 1) {
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		close();		
	}
}
