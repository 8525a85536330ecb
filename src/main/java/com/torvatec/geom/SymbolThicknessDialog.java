/*
 * Edits the seven plot symbol sizes held in a shared PlotParameters object, in a non-modal dialog.
 * The constructor builds a label and combo box grid, then selects in each box the entry whose text
 * equals the stored size. Apply parses each selected string back to an int, writes it to parms,
 * saves, and fires a "SymbolSizeUpdate" property change. Close, or the window's close box, hides
 * the dialog, releases its references and disposes it.
 */
package com.torvatec.geom;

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

public class SymbolThicknessDialog extends JDialog
{
   /**
    * Read by the constructor, written by apply and set to null by close.
    */
   private PlotParameters parms;
   /**
    * These are combo boxes, each holding the selected size as a String.
    */
   private JComboBox shotBtn;
   private JComboBox receiverBtn;
   private JComboBox midpointBtn;
   private JComboBox currentShotBtn;
   private JComboBox currentReceiverBtn;
   private JComboBox highLightBtn;
   private JComboBox killedBtn;

   public SymbolThicknessDialog(Frame frame, PlotParameters parms)
   {
      // Non-modal, so the owner frame stays usable.
      super(frame, false);
      setTitle("Size");
      // init must run first because it creates the combo boxes that the selections below use.
      init();
      this.parms = parms;
      // Sizes are matched as text: 5 becomes "5" and selects that entry. A size missing from the
      // list, such as 12, leaves the uneditable box on its first item "0", and a later apply would
      // write 0.
      shotBtn.setSelectedItem("" + parms.shotSize);
      receiverBtn.setSelectedItem("" + parms.receiverSize);
      midpointBtn.setSelectedItem("" + parms.midpointSize);
      currentShotBtn.setSelectedItem("" + parms.currentShotSize);
      currentReceiverBtn.setSelectedItem("" + parms.currentReceiverSize);
      highLightBtn.setSelectedItem("" + parms.highLightSize);
      killedBtn.setSelectedItem("" + parms.killedSize);
      WindowListener l = new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            close();
         }
      };
      addWindowListener(l);
   }

   /**
    * Each row puts a label in column 0 and its combo box in column 1 with otherwise identical
    * constraints, so both are anchored right; rows 0 to 6 hold the sizes, and Apply and Close
    * share row 7.
    */
   private void init()
   {
      Container contentPane = getContentPane();
      // use a gridbag layout to arrange components
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      contentPane.setLayout(layout);
      // 第一欄
      int row = 0;
      JLabel label = new JLabel("Shot Size");
      c.gridx = 0;
      c.gridy = row;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(5, 10, 0, 10);
      layout.setConstraints(label, c);
      contentPane.add(label);
      shotBtn = getComboBox();
      c.gridx = 1;
      layout.setConstraints(shotBtn, c);
      contentPane.add(shotBtn);
      label = new JLabel("Receiver Size");
      c.gridx = 0;
      // ++row advances before use, so the first label pair stays on row 0 and each later pair
      // takes the next row.
      c.gridy = ++row;
      layout.setConstraints(label, c);
      contentPane.add(label);
      receiverBtn = getComboBox();
      c.gridx = 1;
      layout.setConstraints(receiverBtn, c);
      contentPane.add(receiverBtn);
      label = new JLabel("Midpoint Size");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label, c);
      contentPane.add(label);
      midpointBtn = getComboBox();
      c.gridx = 1;
      layout.setConstraints(midpointBtn, c);
      contentPane.add(midpointBtn);
      label = new JLabel("Current Shot Size");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label, c);
      contentPane.add(label);
      currentShotBtn = getComboBox();
      c.gridx = 1;
      layout.setConstraints(currentShotBtn, c);
      contentPane.add(currentShotBtn);
      label = new JLabel("Current Receiver Size");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label, c);
      contentPane.add(label);
      currentReceiverBtn = getComboBox();
      c.gridx = 1;
      layout.setConstraints(currentReceiverBtn, c);
      contentPane.add(currentReceiverBtn);
      label = new JLabel("Table Row Mark Size");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label, c);
      contentPane.add(label);
      highLightBtn = getComboBox();
      c.gridx = 1;
      layout.setConstraints(highLightBtn, c);
      contentPane.add(highLightBtn);
      label = new JLabel("Killed Shot/Receiver Size");
      c.gridx = 0;
      c.gridy = ++row;
      layout.setConstraints(label, c);
      contentPane.add(label);
      killedBtn = getComboBox();
      c.gridx = 1;
      layout.setConstraints(killedBtn, c);
      contentPane.add(killedBtn);
      JButton okButton = new JButton("Apply");
      c.gridx = 0;
      // Spanning both columns, and kept for Close as well.
      c.gridwidth = 2;
      c.gridy = ++row;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      // Close reuses this cell; the -65 and 65 left insets push the two buttons apart from the
      // center.
      c.insets = new Insets(10, -65, 0, 0);
      layout.setConstraints(okButton, c);
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            apply();
         }
      };
      okButton.addActionListener(l);
      contentPane.add(okButton);
      JButton closeButton = new JButton("Close");
      c.insets = new Insets(10, 65, 0, 0);
      layout.setConstraints(closeButton, c);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            close();
         }
      };
      closeButton.addActionListener(l);
      contentPane.add(closeButton);
   }

   // 回傳一個Combo Box元件
   private JComboBox getComboBox()
   {
      // Each call builds a new box with its own model, so the seven boxes select independently.
      // Only these thirteen values, 0 to 10, 15 and 20, can be chosen.
      String[] sizes = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15", "20" };
      JComboBox box = new JComboBox(sizes);
      // Fixes the box at 80 by 20 pixels for both preferred and minimum size, so the layout does
      // not shrink it below that.
      box.setPreferredSize(new Dimension(80, 20));
      box.setMinimumSize(new Dimension(80, 20));
      return box;
   }

   /**
    * Every selected item comes from the fixed numeric list in an uneditable box, so each parseInt
    * gets a digit string. After save, the null old value makes the event fire on every apply.
    */
   private void apply()
   {
      parms.shotSize = Integer.parseInt((String)shotBtn.getSelectedItem());
      parms.receiverSize = Integer.parseInt((String)receiverBtn.getSelectedItem());
      parms.midpointSize = Integer.parseInt((String)midpointBtn.getSelectedItem());
      parms.currentShotSize = Integer.parseInt((String)currentShotBtn.getSelectedItem());
      parms.currentReceiverSize = Integer.parseInt((String)currentReceiverBtn.getSelectedItem());
      parms.highLightSize = Integer.parseInt((String)highLightBtn.getSelectedItem());
      parms.killedSize = Integer.parseInt((String)killedBtn.getSelectedItem());
      parms.save();
      firePropertyChange("SymbolSizeUpdate", null, new Boolean(true));
   }

   private void close()
   {
      // After this call every field is null, so the dialog cannot be reused; a new one must be
      // built to edit again.
      setVisible(false);
      parms = null;
      shotBtn = null;
      receiverBtn = null;
      midpointBtn = null;
      currentShotBtn = null;
      currentReceiverBtn = null;
      highLightBtn = null;
      killedBtn = null;
      dispose();
   }
}
