/*
 * Builds a Swing panel that edits the amplitude scale and the normalization settings held by the
 * slice's parent reader, and pushes each change back to it. createEditor must run before any event
 * arrives, because the shared listener _al reads the text fields that createEditor creates. Each
 * handled action writes a value into the reader through setContrast, setTP or setAGCN, then calls
 * updateData on the slice so it redraws with the new settings.
 */
package com.torvatec.powerpick.viewer3D.model;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Editor panel for the amplitude scale and normalization of a seismic slice.
 */
public class GeotNormalizer{

    private JTextField _amplitudetex = null;
    private JTextField _agcT = null;
	private Geot3mdlbReader _reader = null;
	private GeotSeismicSliceShape _ss = null;

    /**
     * The slice's parent must be a Geot3mdlbReader, or the cast throws ClassCastException.
     */
    public GeotNormalizer (GeotSeismicSliceShape sp){
		_ss = sp;
		_reader = (Geot3mdlbReader)_ss.getParent();	
    }

    public JPanel createEditor(){
	Dimension dms = new Dimension (50, 25);
	JPanel center = new JPanel ();
	center.setLayout(new BoxLayout (center, BoxLayout.Y_AXIS));
	JPanel contrast = new JPanel ();
	contrast.setLayout (new BoxLayout (contrast, BoxLayout.X_AXIS));
	contrast.add (new JLabel ("Amplitude Scale:"));
	// Shows the contrast truncated to two decimals rather than rounded: 1.237 becomes (int)123.7 =
	// 123, and 123/100f gives 1.23.
	_amplitudetex = new JTextField (""+((int)(_reader.getContrast()*100))/100f);
	_amplitudetex.setMaximumSize (dms);
	_amplitudetex.setMinimumSize (dms);
	_amplitudetex.setActionCommand ("amplitude");
	_amplitudetex.addActionListener (_al);
	contrast.add (_amplitudetex);
	contrast.add (Box.createRigidArea (dms));	
	JButton bt = new JButton ("-<");
	bt.setActionCommand ("-<");
	bt.addActionListener (_al);
	contrast.add (bt);
	bt = new JButton (">+");
	bt.setActionCommand (">+");
	bt.addActionListener (_al);
	contrast.add (bt);
	contrast.add (Box.createRigidArea (dms));	
	center.add (contrast);


	JPanel nmlz = new JPanel ();
	nmlz.setLayout (new GridLayout (6, 1));
	nmlz.setBorder (new TitledBorder (new EtchedBorder (), "Normalization"));
	center.add (nmlz);
	ButtonGroup group1 = new ButtonGroup ();
	// Each button starts selected when its position matches the reader's current type code: 0 to 5
	// here, and 6 for AGC below.
	JRadioButton jr = new JRadioButton ("Trace RMS", _reader.getTP () == 0);
	jr.setActionCommand ("trms");
	jr.addActionListener (_al);
	nmlz.add (jr);
	group1.add (jr);
	jr = new JRadioButton ("RMS", _reader.getTP () == 1);
	jr.setActionCommand ("rms");
	jr.addActionListener (_al);
	nmlz.add (jr);
	group1.add (jr);
	jr = new JRadioButton ("Trace Max/Min", _reader.getTP () == 2);
	jr.setActionCommand ("tmax");
	jr.addActionListener (_al);
	nmlz.add (jr);
	group1.add (jr);
	jr = new JRadioButton ("Max/Min", _reader.getTP () == 3);
	jr.setActionCommand ("max");
	jr.addActionListener (_al);
	nmlz.add (jr);
	group1.add (jr);
	jr = new JRadioButton ("Trace Average", _reader.getTP () == 4);
	jr.setActionCommand ("tav");
	jr.addActionListener (_al);
	nmlz.add (jr);
	group1.add (jr);
		jr = new JRadioButton ("Average", _reader.getTP () == 5);
	jr.setActionCommand ("av");
	jr.addActionListener (_al);
	nmlz.add (jr);
	group1.add (jr);
	JPanel pn = new JPanel ();
	pn.setLayout (new GridLayout (1, 4, 5, 10));
	jr = new JRadioButton ("AGC", _reader.getTP () == 6);
	jr.setActionCommand ("agc");
	jr.addActionListener (_al);
	pn.add (jr);
	pn.add (new JLabel ("# Samples:"));
	_agcT = new JTextField ();
	_agcT.setMaximumSize (dms);
	_agcT.setMinimumSize (dms);
	
	// The sample-count field is editable only while AGC is the active type, and only then does it
	// show the reader's count; otherwise it starts empty.
	_agcT.setEditable (_reader.getTP () == 6);
	if (_agcT.isEditable ()){
	    _agcT.setText (""+_reader.getAGCN ());
	}
	_agcT.setActionCommand ("agct");
	_agcT.addActionListener (_al);
	pn.add (_agcT);
	pn.add (Box.createRigidArea (dms));	
	center.add (pn);
	// The AGC button sits in a different panel but joins the same group, so choosing it deselects
	// the other types.
	group1.add (jr);

	return center;
    }

    /**
     * Dispatches on the action commands set in createEditor; any other command is ignored.
     */
    private ActionListener _al = new ActionListener (){
	    public void actionPerformed (ActionEvent e){
		String com1 = e.getActionCommand ();
		if (com1.equals ("amplitude")){
		    String st = _amplitudetex.getText ();
		    // Rejects empty or unparseable text with a dialog and leaves the reader unchanged.
		    if (!isFloat (st)){
			JOptionPane.showMessageDialog (null, "Invalid Input", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		    }
		    float value = Float.parseFloat (_amplitudetex.getText ());
		    _reader.setContrast (value);
		    _ss.updateData ();
			
		} else if (com1.equals ("-<")){
		    // The step grows with the value: 0.2 up to 2, 0.4 below 4, then 1. From 0.1,
		    // subtracting 0.2 gives -0.1, which the floor below replaces with 0.02, so the scale
		    // stays above zero.
		    float c = _reader.getContrast ();
		    if (c <= 2)
			c -= 0.2f;
		    else if (c < 4)
			c -= 0.4f;
		    else
			c -= 1f;
		    if (c <= 0)
			c = 0.02f;
		    _amplitudetex.setText (""+((int)(c*100))/100f);
		    _reader.setContrast (c);
		    _ss.updateData ();
		}else if (com1.equals (">+")){
		    // There is no upper bound: from 4 a step of 1 gives 5. The field is refreshed with the
		    // same two-decimal truncation used at creation.
		    float c = _reader.getContrast ();
		    if (c < 2)
			c += 0.2f;
		    else if (c < 4)
			c+=0.4f;
		    else
			c+=1.0f;
		    
		    _amplitudetex.setText (""+((int)(c*100))/100f);
		    _reader.setContrast (c);
		    _ss.updateData ();
		} else if (com1.equals ("trms")){
		    handleNormalization (0);
		} else if (com1.equals ("rms")){
		    handleNormalization (1);
		} else if (com1.equals ("tmax")){
		    handleNormalization (2);
		} else if (com1.equals ("max")){
		    handleNormalization (3);
		} else if (com1.equals ("tav")){
		    handleNormalization (4);
		} else if (com1.equals ("av")){
		    handleNormalization (5);
		} else if (com1.equals ("agc")){
		    handleNormalization (6);
		} else if (com1.equals ("agct")){
		    handleNormalization (7);
		}
	    }
	};

    // 0..6 select the normalization type (6 = AGC), 7 applies the AGC sample count
    private void handleNormalization (int t){
	// Choosing AGC unlocks the count field and fills it from the reader; any other type code locks
	// it again.
	if (t == 6){
	    _agcT.setEditable (true);
	    _agcT.setText (""+_reader.getAGCN());
	}
	if (t != 6 && t != 7)
	    _agcT.setEditable (false);
	// If Integer.parseInt rejects the count, a dialog appears and the method returns before
	// updateData, so the reader keeps its old count.
	if (t == 7){
	    try{
		_reader.setAGCN (Integer.parseInt (_agcT.getText()));
	    }catch (NumberFormatException e){
		JOptionPane.showMessageDialog (null, "Invalid Input", "Info", JOptionPane.INFORMATION_MESSAGE);
		return;
	    }
	} else
	    _reader.setTP (t);
	_ss.updateData ();
    }
    /**
     * Trims before parsing, so surrounding spaces are accepted; null, blank or unparseable text
     * returns false.
     */
    private boolean isFloat (String text){
	if (text == null)
	    return false;
	if (text.trim().equals (""))
	    return false;
	try{
	    Float.parseFloat (text.trim());
	}catch (Exception e){
	    return false;
	}
	return true; 
    }
}
