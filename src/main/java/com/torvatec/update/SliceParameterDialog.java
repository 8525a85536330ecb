/*
 * Asks for one number and passes it, with the id given at construction, to a single registered
 * Listener each time Apply is pressed. Apply parses the field and, on success, calls
 * updateViewSize. For ids 5 and 41 it then closes, while other ids keep the dialog open for
 * repeated changes. The constructor neither packs nor shows the dialog, so its creator does both.
 */
package com.torvatec.update;

import com.torvatec.gui.util.Field;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class SliceParameterDialog extends JDialog
{
   private Field vField;
   /**
    * Caller-chosen tag passed back in every callback; it also decides how the initial value is
    * rounded and whether Apply closes the dialog.
    */
   private int id;
   
   private Listener listener;
   
   /**
    * Holds only one listener; a second call replaces the first.
    */
   public void AddListener(Listener listener)
   {
      this.listener = listener;
   }
   
   public SliceParameterDialog(Frame frame,float value,String name,String title, int id)
   {
      super(frame,false); 
      setTitle(title);
      
      this.id = id;
      
      init(name);
      
      // id 5 truncates toward zero and other ids round to nearest: 3.7 shows as 3 for id 5 and as
      // 4 otherwise.
      if(id == 5) vField.setText(""+(int)value);
      else vField.setText(""+Math.round(value));
   }
   
   private void init(String name)
   {
      Container contentPane = getContentPane();
      GridBagLayout layout   = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      
      contentPane.setLayout(layout);
      
      
      int row = 0;
      vField = new Field(Field.LEFT,name);
      vField.setColumns(8);
      c.gridx = 0;
      // ++row places the field at gridy 1 and the buttons at gridy 2.
      c.gridy = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10,10,10,10);
      layout.setConstraints(vField,c);
      contentPane.add(vField);
            
      // The panel only builds the buttons; their actions are attached here so they can reach apply
      // and close.
      RunPanel runner = new RunPanel();
      c.gridx = 0;
      c.gridy = ++row;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(20,0,10,0);
      layout.setConstraints(runner,c);
      contentPane.add(runner);
      
      
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            apply();
         }
      };
      runner.getRunButton().addActionListener(l);
      
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            close();
         }
      };
      runner.getCloseButton().addActionListener(l);
   }

   /**
    * Apply and Close side by side, with a 10-pixel gap before Close.
    */
   class RunPanel extends JPanel
   {
      private JButton runButton, closeButton;
      
      public RunPanel()
      {
         GridBagLayout layout   = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
         
         this.setLayout(layout);
         
         
         runButton = new JButton("Apply");
         
         
         c.gridx = 0;
         c.gridy = 0;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.EAST;
         c.insets = new Insets(0,0,0,0);
         layout.setConstraints(runButton,c);
         this.add(runButton);
      
         
         closeButton = new JButton("Close");
         
         
         c.gridx = 1;
         c.gridy = 0;
         c.weightx = 0.0;
         c.weighty = 0.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets(0,10,0,0);
         layout.setConstraints(closeButton,c);
         this.add(closeButton);
      }
      
      public JButton getCloseButton()
      {
         return closeButton;
      }
      
      public JButton getRunButton()
      {
         return runButton;
      }
   }
   
   /**
    * Receives the parsed value together with the dialog's id, so one receiver can tell several
    * dialogs apart.
    */
   public interface Listener
   {
      void updateViewSize(float value,int id);
   }
   
   /**
    * Invalid text shows an error and returns before the listener is called, so nothing changes and
    * the dialog stays open.
    */
   private void apply()
   {
      float value = 0.0f;
      try
      {
         value = Float.parseFloat(vField.getText());
      }
      catch(Exception e)
      {
         JOptionPane.showMessageDialog(this,"Input is not valid","Error",JOptionPane.ERROR_MESSAGE);
         return;
      }
      
      if(listener != null) listener.updateViewSize(value,id);
      
      if(id == 5 || id == 41) close();
   }
   
   /**
    * Public so the owner can also dismiss the dialog; it hides the window, then disposes it.
    */
   public void close()
   {
      setVisible(false);
      dispose();
   }
}
