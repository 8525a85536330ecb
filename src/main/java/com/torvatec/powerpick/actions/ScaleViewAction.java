/*
 * Shows a non-modal dialog with three sliders that stretch the viewer's scale vector along x, y
 * and z, each relative to the scale it had when the dialog opened. The constructor records that
 * starting scale while building the controls, then shows the dialog. Each slider move rescales one
 * axis, updates its label and pushes the whole vector back to the view. Reset returns all sliders
 * to 50, which restores the starting scale through the same listener. Ok or closing the window
 * disposes the dialog.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.powerpick.viewer3D.Viewer;
import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Vector3f;

public class ScaleViewAction {
    private Viewer _view = null;

    private JSlider _xslider = null;
    private JSlider _yslider = null;
    private JSlider _zslider = null;
    private JLabel _lx = null;
    private JLabel _ly = null;
    private JLabel _lz = null;
    private JDialog _stretchDialog = null;

    private DecimalFormat format = new DecimalFormat();
    
    /**
     * Scale components read when the dialog was built. Slider positions are applied as multiples
     * of these, not of the current scale, so repeated moves never compound.
     */
    private float initX, initY, initZ;
    
    /**
     * Upper slider bound. With 50 as the neutral position, the range 1 to 400 gives factors from
     * 0.02 to 8 times the starting scale.
     */
    private int maxValue = 400;
    
    public ScaleViewAction(Viewer view, Frame top) {
	    _view = view;
	    
	    // Labels show exactly two decimals with no grouping separators, so 1234.5 becomes 1234.50.
	    format.setGroupingUsed(false);
	    format.setMaximumFractionDigits(2);
	    format.setMinimumFractionDigits(2);
	    
	    // _cl and _al are field initialisers, which Java runs before this constructor body, so the
	    // listeners attached in initGUI are already non-null.
	    _stretchDialog = initGUI(top);
	    
	    _stretchDialog.setLocationRelativeTo(top);
	    _stretchDialog.setVisible(true);		
	}
	
    private JDialog initGUI(Frame top) {
	    JDialog stretchDialog = new JDialog(top, "Scaling");
		
		stretchDialog.getContentPane().setLayout(new BorderLayout());
		
		JPanel okPanle = new JPanel();
		okPanle.setLayout(new FlowLayout());
		stretchDialog.getContentPane().add(okPanle, BorderLayout.SOUTH);

		JPanel center = new JPanel();
		center.setLayout(new GridLayout(3, 1));
		stretchDialog.getContentPane().add(center, BorderLayout.CENTER);
		
		JPanel wp = new JPanel();
		wp.setLayout(new GridLayout(3, 1));
		stretchDialog.getContentPane().add(wp, BorderLayout.WEST);
		
		JPanel ep = new JPanel();
		ep.setLayout(new GridLayout(3, 1));
		stretchDialog.getContentPane().add(ep, BorderLayout.EAST);
		
		JLabel lb = new JLabel("Shot :");
		wp.add(lb);
		
		lb = new JLabel("Offset :");
		wp.add(lb);
		
		lb = new JLabel("Time :");
		wp.add(lb);
		
		Vector3f scale = _view.getView().getScale();
		_lx = new JLabel(format.format(scale.x));
		ep.add(_lx);
		_ly = new JLabel(format.format(scale.y));
		ep.add(_ly);
		_lz = new JLabel(format.format(scale.z));
		ep.add(_lz);
		
		initX = scale.x;
		initY = scale.y;
		initZ = scale.z;
		 
		// Every slider starts at 50, the position that maps to factor 1. The listener is added
		// after construction, so creating the sliders leaves the view unchanged.
		_xslider = new JSlider(JSlider.HORIZONTAL, 1, maxValue, 50);
		_xslider.addChangeListener(_cl);
		_yslider = new JSlider(JSlider.HORIZONTAL, 1, maxValue, 50);
		_yslider.addChangeListener(_cl);
		_zslider = new JSlider(JSlider.HORIZONTAL, 1, maxValue, 50);
		_zslider.addChangeListener(_cl);
		
		center.add(_xslider);
		center.add(_yslider);
		center.add(_zslider);
		
		JButton bt = new JButton("Ok");
		bt.setActionCommand("ok");
		okPanle.add(bt);
		bt.addActionListener(_al);
		
		bt = new JButton("Reset");
		bt.setActionCommand("reset");
		okPanle.add(bt);
		bt.addActionListener(_al);
		
		stretchDialog.setSize(365, 180);
		// Closing through the window frame does the same teardown as Ok and drops this object's
		// reference to the dialog.
		stretchDialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_stretchDialog.setVisible(false);
				_stretchDialog.dispose();
				_stretchDialog = null;
			}
		});
		
		return stretchDialog;
	}
	
	/**
	 * Maps a slider position to an absolute scale: the starting component times value/50. For
	 * example, initX 2.0 with the slider at 100 gives scl.x 4.0, shown as 4.00.
	 */
	private ChangeListener _cl = new ChangeListener() {
	    public void stateChanged(ChangeEvent e) {
		    v3dView v = _view.getView();
		    Vector3f scl = v.getScale();
		    
		    JSlider slider = (JSlider) e.getSource();
		    if (slider == _xslider) {
		        scl.x = slider.getValue() * initX /50f;
				_lx.setText(format.format(scl.x));
			} else if (slider == _yslider) {
				scl.y = slider.getValue() * initY /50f;
			    _ly.setText(format.format(scl.y));
			} else if (slider == _zslider) {
				scl.z = slider.getValue() * initZ /50f;
				_lz.setText(format.format(scl.z));
			}
			// The vector is written back even if the source matched no slider, in which case all
			// axes are sent unchanged.
			v.setScale(scl);
		}
	};
	
	private ActionListener _al = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			String com1 = e.getActionCommand();
			if (com1.equals("ok")) {
				_stretchDialog.setVisible(false);
				_stretchDialog.dispose();
				_stretchDialog = null;
			} else if (com1.equals("reset")) {
			    // setValue fires stateChanged only for sliders whose value actually changes, so
			    // the listener restores each moved axis to its starting scale; sliders already at
			    // 50 fire nothing and already hold it.
			    _xslider.setValue(50);
			    _yslider.setValue(50);
			    _zslider.setValue(50);
			}
		}
	};
}
