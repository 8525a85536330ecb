/*
 * Steps a held value up or down by fixed factors and reports each new value, with the dialog's id,
 * to one registered Listener. The id chooses the button icons and which button shrinks the value.
 * For ids 1, 11 and 12 the first button multiplies by 0.8, for ids 2 and 3 it multiplies by 1.25,
 * and the second button does the reverse. Because 0.8 times 1.25 is 1, one press of each returns
 * the value to where it started, up to float rounding. The constructor neither packs nor shows the
 * dialog.
 */
package com.torvatec.update;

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
import javax.swing.JPanel;


public class SliceParameterDialog2 extends JDialog
{
   private JButton zoomInBtn, zoomOutBtn;
   /**
    * Current value: it starts from the constructor argument and every press changes it in place.
    */
   private float value;
   private int id;
   
   private Listener listener;
   
   /**
    * Holds one listener; a later call replaces it.
    */
   public void AddListener(Listener listener)
   {
      this.listener = listener;
   }
   
   
   public SliceParameterDialog2(Frame frame,float value,String name,String title, int id)
   {
      super(frame,false); 
      setTitle(title);
      
      this.value = value;
      this.id = id;
      init(name);
   }
   
   private void init(String name)
   {
      Dimension btnSize = new Dimension(25, 25);
      Container contentPane = getContentPane();
      GridBagLayout layout   = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      
      contentPane.setLayout(layout);
      
      int row = 0;
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.LEFT));
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10,10,0,10);
      layout.setConstraints(panel,c);
      contentPane.add(panel);

      JLabel label = new JLabel(name + " :    ");            

      // Only ids 1, 11, 12, 2 and 3 create the two buttons; with any other id they stay null and
      // the size calls below throw NullPointerException, so the constructor requires one of these
      // ids.
      if(id==1 || id==11 || id==12){
          ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
          zoomInBtn = new JButton(icon);
          icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
          zoomOutBtn = new JButton(icon);
      }
      else if(id==2 || id==3){
          ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");
          zoomInBtn = new JButton(icon);
          icon = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");
          zoomOutBtn = new JButton(icon);
      }

      // Setting both the minimum and the preferred size keeps the icon buttons at 25 by 25 pixels
      // in the FlowLayout.
      zoomInBtn.setMinimumSize(btnSize);
      zoomInBtn.setPreferredSize(btnSize);
      zoomOutBtn.setMinimumSize(btnSize);
      zoomOutBtn.setPreferredSize(btnSize);
      
      panel.add(label);
      panel.add(zoomInBtn);
      panel.add(zoomOutBtn);

      JButton closeButton = new JButton("Close");
      c.gridx = 0;
      c.gridy = 1;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(10,0,10,0);
      layout.setConstraints(closeButton,c);
      // JDialog.add forwards to the content pane, so the constraints set on layout above apply to
      // this button.
      add(closeButton);

      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
             zoomIn();
         }
      };
      zoomInBtn.addActionListener(l);

      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
             zoomOut();
         }
      };
      zoomOutBtn.addActionListener(l);
      
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            close();
         }
      };
      closeButton.addActionListener(l);
   }
   
   private void zoomIn()
   {  
      // Examples: for id 1 a value of 100 becomes 80, and for id 2 it becomes 125.
      if(id==1 || id==11 || id==12) value *= 0.8f;
      else if(id==2 || id==3) value *= 1.25f;
        
      // The listener gets every intermediate value, and repeated presses compound: two presses at
      // 0.8 take 100 to 64.
      if(listener != null) listener.updateViewSize(value,id);      
   }

   private void zoomOut()
   {
      if(id==1 || id==11 || id==12) value *= 1.25f;
      else if(id==2 || id==3) value *= 0.8f;
      
      if(listener != null) listener.updateViewSize(value,id);
   }
    
   /**
    * Hides the window, then disposes it.
    */
   private void close()
   {
      setVisible(false);
      dispose();
   }
   
   public interface Listener
   {
      void updateViewSize(float value,int id);
   }
}
