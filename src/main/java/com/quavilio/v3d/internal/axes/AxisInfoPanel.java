/*
 * Edits one Axis through Swing controls: title text, title, axis and tick colors, tick label
 * visibility, and a user-defined tick start and step. update copies the axis state into the
 * controls, and each control event in actionPerformed writes its change straight back to the axis.
 * The annotation button opens a modal dialog whose Apply button routes back through
 * actionPerformed to handleOk, which parses the dialog fields, stores them on the axis and closes
 * the dialog.
 */
package com.quavilio.v3d.internal.axes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A panel for displaying detailed information about an axis.
 *
 */
class AxisInfoPanel extends JPanel implements ActionListener, KeyListener {

	private JTextField _title;
	private JTextField _precision;
	/**
	 * Created only when handleAnnotation builds the dialog, so handleOk reads the fields of the
	 * most recent dialog.
	 */
	private JTextField _tickStep;
	private JTextField _tickStart;

	private JButton _annot;
	private JButton _bcolor;
	private JButton _titlecolor;
	private JButton _ancolor;

	private JCheckBox _displayLabel;

	private Axis _axis_setting = null;

	public AxisInfoPanel( Axis m ) {

		_axis_setting = m;

		// The title field gets a key listener rather than an action listener; keyReleased turns
		// each keystroke into an action event for this field.
		_title = new JTextField("  ", 3);
		_title.addKeyListener(this);

		_titlecolor = new JButton("Title color");
		_titlecolor.addActionListener(this);

		_bcolor = new JButton("Axis color");
		_ancolor = new JButton("Tick color");
		_annot = new JButton("Set Annotation");
		_annot.addActionListener(this);

		_ancolor.addActionListener(this);
		_bcolor.addActionListener(this);

		setBorder( new EmptyBorder(10, 10, 10, 10) );
		setLayout( new BorderLayout() );
		((BorderLayout)getLayout()).setVgap(10);

		JPanel textpanel =new JPanel();
		add(textpanel, BorderLayout.CENTER);

		// set up the inside of the text panel

		GridLayout gl1 = new GridLayout(6, 2);
		gl1.setVgap(5);
		textpanel.setLayout(gl1);

		JLabel ta, tt, tl, ptd, ptd2, pr;

		textpanel.add( ta = new JLabel("Axis Title:", SwingConstants.LEFT) );
		ta.setLabelFor(_title);
		textpanel.add(_title);

		textpanel.add( tt = new JLabel("Title Color:", SwingConstants.LEFT) );
		tt.setLabelFor(_titlecolor);
		textpanel.add(_titlecolor);

		textpanel.add( tl = new JLabel("Axis Color:", SwingConstants.LEFT) );
		tl.setLabelFor(_bcolor);
		textpanel.add(_bcolor);

		textpanel.add( ptd = new JLabel("Tick Color:", SwingConstants.LEFT) );
		textpanel.add(_ancolor);

		textpanel.add( pr = new JLabel("Annotation:", SwingConstants.LEFT) );
		textpanel.add(_annot);

		// checkbox for showing or hiding axis tickmark labels
		_displayLabel = new JCheckBox();
		_displayLabel.addActionListener(this);
		textpanel.add(ptd2 = new JLabel("Annotation Visibility", SwingConstants.LEFT) );
		textpanel.add(_displayLabel);
	}

	/**
	 * Initialize default settings based on internal Axis data
	 */
	public void update()
	{
		// set title
		if (_axis_setting.getTitle() != null) {
			_title.setText(_axis_setting.getTitle());
			_titlecolor.setBackground( _axis_setting.getTitleColor() );
		} else {
			// With no title on the axis, the title text and its color cannot be edited.
			_title.setEditable( false );
			_titlecolor.setEnabled(false);
		}

		_ancolor.setBackground( _axis_setting.getTickColor() );
		_bcolor.setBackground( _axis_setting.getAxisColor() );

		// check if displaying text label is turned on
		if ( _axis_setting.isTickmarkTextShown() ) {
			_displayLabel.setSelected( _axis_setting.getTickVisible() );
		}
		else {
			// Tick labels that the axis does not show cannot be toggled, so the checkbox is
			// disabled.
			_displayLabel.setEnabled(false);
		}
	}


	/**
	 * Listen to various GUI components event.
	 */
	public void actionPerformed(ActionEvent ev) {

		// Events that arrive while the panel is not on screen are dropped, including the
		// synthesized title event and the Apply event.
		if ( !isShowing() ) return;

		if (ev.getSource() == _title) {
			_axis_setting.setTitle( _title.getText() );
		}
		else if (ev.getSource() == _ancolor) {
			// showDialog returns null on cancel, in which case neither the button nor the axis
			// changes.
			Color bg = JColorChooser.showDialog( this, "Color Chooser", _ancolor.getBackground() );

			if ( bg != null ) {
				_ancolor.setBackground(bg);
				_axis_setting.setTickColor( bg );
			}
		}
		else if (ev.getSource() == _bcolor) {
			Color bg = JColorChooser.showDialog( this, "Color Chooser", _bcolor.getBackground() );

			if ( bg != null ) {
				_bcolor.setBackground(bg);
				_axis_setting.setAxisColor( bg );
			}
		}
		else if (ev.getSource() == _titlecolor) {
			Color tbg = JColorChooser.showDialog( this, "Color Chooser", _titlecolor.getBackground() );

			if ( tbg != null ) {
				_titlecolor.setBackground(tbg);
				_axis_setting.setTitleColor( tbg );
			}
		}
		else if (ev.getSource() == _annot) {
			// turn on user-defined annotation
			handleAnnotation();
		}
		else if (ev.getSource() == _displayLabel) {
			// turn on or off displaying tick text on the screen
			_axis_setting.setTickVisible( _displayLabel.isSelected() );
		}
		else if ( ev.getActionCommand().equals("ok") ) {
			// Only the Apply button made in handleAnnotation carries the "ok" command.
			handleOk(ev);
		}
	}


	private void handleOk(ActionEvent ev)
	{
		// If either field does not parse, the stack trace is printed and neither setter runs, so
		// the axis annotation stays as it was, but the dialog still closes.
		try {
			// get all the changes values.
			float start = Float.parseFloat(_tickStart.getText());
			float step = Float.parseFloat(_tickStep.getText());

			_axis_setting.setUserAnnotation(true);
			_axis_setting.setAnnotationStep(start,step);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// close the dialog.
		Container con = (JButton)ev.getSource();
		while (!(con instanceof JDialog))
			con = con.getParent();
		((JDialog)con).dispose();
	}


	/**
	 * invoke Tick Setup Dialog to display currently used tick
	 * start and step values, and allows users to change to their
	 * desired values, thus let them to acquire their desired
	 * annotation scheme.
	 */
	private void handleAnnotation()
	{

		// Modal, so setVisible at the end blocks until handleOk or the window close disposes the
		// dialog.
		JDialog anchooser = new JDialog(JOptionPane.getFrameForComponent(this), "User Defined", true);

		anchooser.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		Container contentPane = anchooser.getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS) );

		contentPane.add( Box.createVerticalStrut(10) );

		float userbase = 0.0f, userstep = 0.0f;

		int orientation = _axis_setting.getOrientation();

		if ( _axis_setting.isUserAnnotation() ) {
			// if user has specified annotation before
			userstep = _axis_setting.getUserStep();
			// Orientation 2 shows the stored start shifted by the whole range; e.g. start 1, step
			// 2 and 5 grids give 11.
			if ( orientation == 2 )
			    userbase = _axis_setting.getUserStart() + userstep * _axis_setting.getNumGrid();
			else userbase = _axis_setting.getUserStart();
		}
		else {
			// get from axis range so we can compute default start and step
			if ( orientation == 2 ) {
				    // Orientation 2 counts from the negated end; e.g. start 0, end 10 and 5 grids
				    // give base -10 and step 2, and after the shift the base is -8.
				    userbase = -_axis_setting.getEnd();
				    userstep = ( -_axis_setting.getStart() - -_axis_setting.getEnd() ) / _axis_setting.getNumGrid();
				    // start one step past the end
				    userbase += userstep;
			}
			else {
				// E.g. start 0, end 10 and 4 grids give base 0 and step 2.5.
				userbase = _axis_setting.getStart();
				userstep = ( _axis_setting.getEnd() - _axis_setting.getStart() ) / _axis_setting.getNumGrid();
			}
		}

		// truncate the step when the axis does not use fractions
		if ( !((LinearAxis)_axis_setting).withFraction() ) {
			// Needs the axis to be a LinearAxis or the cast throws; the int cast drops the
			// fraction, so 2.5 becomes 2.0 and any step below 1 becomes 0.
			userstep = (int) userstep;
		}

		JPanel textpanel =new JPanel();
		// The same layout object is reused for the second row panel, so both rows get one label
		// and one field.
		GridLayout gl1 = new GridLayout(1, 2);
		gl1.setVgap(5);
		textpanel.setLayout(gl1);

		textpanel.add(  new JLabel("Label Start:", SwingConstants.LEFT) );
		// The text is Float.toString output such as "2.0", which handleOk parses back with
		// Float.parseFloat.
		_tickStart = new JTextField("" + userbase, 3);
		textpanel.add(_tickStart);
		contentPane.add(textpanel);
		contentPane.add(Box.createVerticalStrut(10));


		JPanel textpanel2 =new JPanel();
		textpanel2.setLayout(gl1);


		textpanel2.add(  new JLabel("Label Step: ", SwingConstants.LEFT) );
		_tickStep = new JTextField("" + userstep, 3);
		textpanel2.add(_tickStep);
		contentPane.add(textpanel2);
		contentPane.add(Box.createVerticalStrut(10));

		JButton okbutt = new JButton("Apply");
		okbutt.setActionCommand("ok");
		okbutt.addActionListener(this);

		contentPane.add(okbutt);
		anchooser.setSize(200,150);
		anchooser.setVisible(true);
	}

	public void keyTyped(KeyEvent ke) {}
	public void keyPressed(KeyEvent ke) {}

	/**
	 * Synthesizes an action event from the title field so the axis title follows every keystroke.
	 */
	public void keyReleased(KeyEvent ke) {
		actionPerformed(new ActionEvent( _title, 0,"") );
	}
}
