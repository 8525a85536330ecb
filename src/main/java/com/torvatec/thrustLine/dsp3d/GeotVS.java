/*
 * Opens a 'Scaling' dialog as soon as it is constructed, letting the user stretch the viewer's 3D
 * view along each axis. The starting labels and slider positions come from the Vector3f held as
 * user data of the viewer's root node. Each slider move reads the view's current scale, replaces
 * one component with the slider value divided by 50, and writes the scale back. Ok and the
 * window's close button dispose the dialog. Reset moves all three sliders to 50, which through the
 * slider listener returns every axis to 1.00.
 */
package com.torvatec.thrustLine.dsp3d;

import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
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

public class GeotVS {

    private Viewer _viewer = null;
    private DecimalFormat format = new DecimalFormat();
    private JSlider _xslider = null;
    private JSlider _yslider = null;
    private JSlider _zslider = null;

    private JLabel _lx = null;
    private JLabel _ly = null;
    private JLabel _lz = null;

    private JDialog _stretchDialog = null;

    /**
     * Field initializers run before this body, so the slider and button listeners already exist
     * when createStretchDialog attaches them.
     */
    public GeotVS(Viewer v) {
      _viewer = v;
      format.setGroupingUsed(false);
      format.setMaximumFractionDigits(2);
      format.setMinimumFractionDigits(2);
      _stretchDialog = createStretchDialog();
      _stretchDialog.setVisible(true);
    }

    private JDialog createStretchDialog(){

        Container _rootW = _viewer.getFrame();

        JDialog stretchDialog = null;
        // The viewer's frame becomes the dialog's owner, whether it is a Dialog or a Frame. Any
        // other container type fails the Frame cast.
        if (_rootW instanceof Dialog) {
            stretchDialog = new JDialog( (Dialog) _rootW, "Scaling");
        }
        else {
            stretchDialog = new JDialog( (Frame) _rootW, "Scaling");
        }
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

        // Flag 1 labels the rows X, Y and Z, and any other value labels them X, V and T.
        if (_viewer.flag == 1) {
          wp.add(new JLabel("Scale X:"));
          wp.add(new JLabel("Scale Y:"));
          wp.add(new JLabel("Scale Z:"));
        }else{
            wp.add(new JLabel("Scale X:"));
            wp.add(new JLabel("Scale V:"));
            wp.add(new JLabel("Scale T:"));
        }


        // The root's user data must be a Vector3f, or the cast fails before the dialog is built.
        Vector3f scale = (Vector3f)_viewer.getRoot().getUserData();

        _lx = new JLabel(format.format(scale.x));
        ep.add(_lx);
        _ly = new JLabel(format.format(scale.y));
        ep.add(_ly);
        _lz = new JLabel(format.format(scale.z));
        ep.add(_lz);

        // slider value = scale * 50
        _xslider = new JSlider(1,400,50);
        // The range 1 to 400 covers scales 0.02 to 8.00. The (int) cast truncates and setValue
        // clamps, so a scale of 1.234 sits at 61. The listener is added after setValue, so placing
        // the slider does not change the view.
        _xslider.setValue((int)(scale.x*50));
        _xslider.addChangeListener(_sliderListener);

        _yslider = new JSlider(1, 400, 50);
        _yslider.setValue((int) (scale.y * 50));
        _yslider.addChangeListener(_sliderListener);

        _zslider = new JSlider(1, 400, 50);
        _zslider.setValue((int) (scale.z * 50));
        _zslider.addChangeListener(_sliderListener);

        center.add(_xslider);
        center.add(_yslider);
        center.add(_zslider);

        JButton bt = new JButton("Ok");
        bt.setActionCommand("ok");
        okPanle.add(bt);
        bt.addActionListener(_buttonListener);

        bt = new JButton("Reset");
        bt.setActionCommand("reset");
        okPanle.add(bt);
        bt.addActionListener(_buttonListener);

        stretchDialog.setSize(365,180);
        stretchDialog.addWindowListener(new WindowAdapter(){
            @Override
            public void windowClosing(WindowEvent e){
                _stretchDialog.setVisible(false);
                _stretchDialog.dispose();
                _stretchDialog = null;
            }
        });

        return stretchDialog;
    }

    private ChangeListener _sliderListener = new ChangeListener() {
      @Override
      public void stateChanged(ChangeEvent e) {

        v3dView v = _viewer.getView();
        Vector3f scl = v.getScale();

        JSlider slider = (JSlider) e.getSource();
        if (slider == _xslider) {
          // Only the moved axis changes: value 75 sets a scale of 1.5 and the label shows 1.50.
          scl.x = slider.getValue() / 50f;
          _lx.setText(format.format(scl.x));
        }else if (slider == _yslider) {
            scl.y = slider.getValue() / 50f;
            _ly.setText(format.format(scl.y));
        }else if (slider == _zslider) {
            scl.z = slider.getValue() / 50f;
            _lz.setText(format.format(scl.z));
        }

        v.setScale(scl);
      }
    };

    private ActionListener _buttonListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
          String com1 = e.getActionCommand();
          if (com1.equals("ok")) {
              _stretchDialog.setVisible(false);
              _stretchDialog.dispose();
              _stretchDialog = null;
          }else if (com1.equals("reset")) {
              // Each setValue fires the slider listener, which resets that axis in the view and
              // its label. A slider already at 50 fires nothing.
              _xslider.setValue(50);
              _yslider.setValue(50);
              _zslider.setValue(50);
          }
      }
    };
}
