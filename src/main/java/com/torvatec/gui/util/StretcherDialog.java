/*
 * Shows three sliders that set the x, y and z scale of a v3dView, applying each change to the view
 * as the slider moves. Slider positions map to scale by a factor of 50, and labels on the right
 * echo the current values. Apply only closes the dialog, while Reset returns every axis to 1.0.
 */
package com.torvatec.gui.util;

import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Vector3f;

public class StretcherDialog extends JDialog
{
   private v3dView view;
   /**
    * Default-pattern formatter shared by all three value labels.
    */
   private DecimalFormat format = new DecimalFormat();
   private JSlider _xslider = null;
   private JSlider _yslider = null;
   private JSlider _zslider = null;
   private JLabel _lx = null;
   private JLabel _ly = null;
   private JLabel _lz = null;

   public StretcherDialog(JFrame frame, v3dView view)
   {
      super(frame, "Setting");

      this.view = view;

      createPanel();
   }

   /**
    * Labels, sliders and values each sit in a 3x1 grid in the west, center and east regions, so
    * row i of every grid belongs to the same axis.
    */
   public void createPanel()
   {
      // apply/reset panel
      JPanel okPanle = new JPanel();
      okPanle.setLayout(new FlowLayout());
      this.getContentPane().add(okPanle, BorderLayout.SOUTH);

      JPanel center = new JPanel();
      center.setLayout(new GridLayout(3, 1));
      this.getContentPane().add(center, BorderLayout.CENTER);

      JPanel wp = new JPanel();
      wp.setLayout(new GridLayout(3, 1));
      this.getContentPane().add(wp, BorderLayout.WEST);

      JPanel ep = new JPanel();
      ep.setLayout(new GridLayout(3, 1));
      this.getContentPane().add(ep, BorderLayout.EAST);

      JLabel lb = new JLabel("Stretch X:");
      wp.add(lb);

      lb = new JLabel("Stretch Y:");
      wp.add(lb);

      lb = new JLabel("Stretch Z:");
      wp.add(lb);

      Vector3f scale = view.getScale();

      _lx = new JLabel(format.format(scale.x));
      ep.add(_lx);

      _ly = new JLabel(format.format(scale.y));
      ep.add(_ly);

      _lz = new JLabel(format.format(scale.z));
      ep.add(_lz);

      // The range 1-400 over 50 gives scales from 0.02 to 8.0; a scale of 1.3 becomes 65. setValue
      // runs before the listener is added, so opening the dialog pushes nothing back to the view.
      // Scales above 8 clamp to 400, and the int cast truncates fractions.
      _xslider = new JSlider(1, 400, 50);
      _xslider.setValue( (int) (scale.x*50));
      _xslider.addChangeListener(_cl);
      _yslider = new JSlider(1, 400, 50);
      _yslider.setValue( (int) (scale.y*50));
      _yslider.addChangeListener(_cl);
      _zslider = new JSlider(1, 400, 50);
      _zslider.setValue( (int) (scale.z*50));
      _zslider.addChangeListener(_cl);

      center.add(_xslider);
      center.add(_yslider);
      center.add(_zslider);

      JButton bt = new JButton("Apply");
      bt.setActionCommand("ok");
      okPanle.add(bt);
      bt.addActionListener(_al);

      bt = new JButton("Reset");
      bt.setActionCommand("reset");
      okPanle.add(bt);
      bt.addActionListener(_al);

   }

   /**
    * Starts from the current view scale and changes only the moved slider's axis; for example, the
    * x slider at 125 sets x to 2.5.
    */
   private ChangeListener _cl = new ChangeListener()
   {
      public void stateChanged(ChangeEvent e)
      {
         Vector3f scl = view.getScale();

         JSlider slider = (JSlider)e.getSource();

         if(slider == _xslider)
         {
            scl.x = slider.getValue() / 50.0f;
            _lx.setText(format.format(scl.x));
         }
         else if(slider == _yslider)
         {
            scl.y = slider.getValue() / 50.0f;
            _ly.setText(format.format(scl.y));
         }
         else if(slider == _zslider)
         {
            scl.z = slider.getValue() / 50.0f;
            _lz.setText(format.format(scl.z));
            scl.z *= 1.0f;
         }

         view.setScale(scl);

      }
   };

   private ActionListener _al = new ActionListener()
   {
      public void actionPerformed(ActionEvent e)
      {
         String command = e.getActionCommand();
         // Apply just closes the dialog, because each slider move has already been pushed to the
         // view.
         if(command.equals("ok"))
         {
            setVisible(false);
            dispose();

         }
         else if(command.equals("reset"))
         {
            // setValue fires stateChanged only when the value changes, so the view scale and
            // labels are also set to 1.0 directly.
            _xslider.setValue(50);
            _yslider.setValue(50);
            _zslider.setValue(50);
            view.setScale(new Vector3f(1.0f, 1.0f, 1.0f));
            _lx.setText(format.format(1.0f));
            _ly.setText(format.format(1.0f));
            _lz.setText(format.format(1.0f));
         }
      }
   };
}
