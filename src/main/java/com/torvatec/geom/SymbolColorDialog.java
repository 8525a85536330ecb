/*
 * Edits the plot symbol colors and two apply flags held in a shared PlotParameters object, in a
 * non-modal dialog. The constructor builds the grid, then copies each parms color onto a swatch
 * button's background and each flag onto a check box. Those button backgrounds are the working
 * copy of the colors. Clicking a swatch opens a color chooser that changes only that button. Apply
 * copies the backgrounds and boxes back into parms, saves them and fires a "SymbolColorUpdate"
 * property change. Close, or the window's close box, hides the dialog, drops its references and
 * disposes it.
 */
package com.torvatec.geom;

import java.awt.Color;
import java.awt.Container;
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
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class SymbolColorDialog extends JDialog
{
   /**
    * Shared settings, read by the constructor, written by apply and set to null by close.
    */
   private PlotParameters parms;
   /**
    * Each swatch button's background holds its pending color; no separate Color fields exist, so
    * apply reads the colors back from the buttons.
    */
   private JButton shotBtn;
   private JButton receiverBtn;
   private JButton midpointBtn;
   private JButton selectShotBtn;
   private JButton selectReceiverBtn;
   private JButton highLightBtn;
   private JButton killedBtn;
   /**
    * Mirrors the int flags applyShotColor and applyReceiverColor, where 1 means selected.
    */
   private JCheckBox shotBox;
   private JCheckBox receiverBox;

   public SymbolColorDialog(Frame frame, PlotParameters parms)
   {
      // false makes the dialog non-modal, so the owner frame stays usable while it is open.
      super(frame, false);
      setTitle("Color");
      // init must run before the setBackground calls below because it creates the buttons and
      // boxes; reversing the order would throw NullPointerException.
      init();
      this.parms = parms;
      shotBtn.setBackground(parms.shotColor);
      receiverBtn.setBackground(parms.receiverColor);
      midpointBtn.setBackground(parms.midpointColor);
      selectShotBtn.setBackground(parms.currentShotColor);
      selectReceiverBtn.setBackground(parms.currentReceiverColor);
      highLightBtn.setBackground(parms.highLightColor);
      killedBtn.setBackground(parms.killedColor);
      // Only the exact value 1 checks the box: a stored 2 shows unchecked, and a later apply would
      // write 0.
      shotBox.setSelected(parms.applyShotColor == 1);
      receiverBox.setSelected(parms.applyReceiverColor == 1);
      // Routes the window's close box through close, so references are released just as with the
      // Close button.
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
    * Labels go in column 0, anchored right, and swatch buttons in column 1, anchored left, both
    * filling rows 0 to 6 in the same order so each label sits beside its button; the check boxes
    * take rows 7 and 8, and Apply and Close share row 9.
    */
   private void init()
   {
      Container contentPane = getContentPane();
      // use a gridbag layout to arrange components
      GridBagLayout layout = new GridBagLayout();
      // One constraints object is reused for every component; setConstraints stores a copy, so
      // later changes to c do not move components already placed.
      GridBagConstraints c = new GridBagConstraints();
      contentPane.setLayout(layout);
      // 第一欄
      int row = 0;
      JLabel label = new JLabel("Shot Color");
      c.gridx = 0;
      // row++ hands out the current row and then advances, so the seven labels get rows 0 to 6.
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
      c.insets = new Insets(5, 10, 0, 10);
      layout.setConstraints(label, c);
      contentPane.add(label);
      label = new JLabel("Receiver Color");
      c.gridy = row++;
      layout.setConstraints(label, c);
      contentPane.add(label);
      label = new JLabel("  Midpoint Color");
      c.gridy = row++;
      layout.setConstraints(label, c);
      contentPane.add(label);
      label = new JLabel("  Current Shot Color");
      c.gridy = row++;
      layout.setConstraints(label, c);
      contentPane.add(label);
      label = new JLabel("  Current Receiver Color");
      c.gridy = row++;
      layout.setConstraints(label, c);
      contentPane.add(label);
      label = new JLabel("  Table Row Mark Color");
      c.gridy = row++;
      layout.setConstraints(label, c);
      contentPane.add(label);
      label = new JLabel("  Killed Shot/Receiver Color");
      c.gridy = row++;
      layout.setConstraints(label, c);
      contentPane.add(label);
      // 第二欄
      row = 0;
      // The blank text only gives the button a visible width; its color comes from the background
      // set in the constructor.
      shotBtn = new JButton("    ");
      c.gridx = 1;
      c.gridy = row++;
      c.weightx = 1.0;
      c.weighty = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 0, 0, 10);
      layout.setConstraints(shotBtn, c);
      contentPane.add(shotBtn);
      // Each listener passes its own button, so a chooser result lands only on the swatch that was
      // clicked.
      ActionListener l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setColor(shotBtn);
         }
      };
      shotBtn.addActionListener(l);
      receiverBtn = new JButton("    ");
      c.gridy = row++;
      layout.setConstraints(receiverBtn, c);
      contentPane.add(receiverBtn);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setColor(receiverBtn);
         }
      };
      receiverBtn.addActionListener(l);
      midpointBtn = new JButton("    ");
      c.gridy = row++;
      layout.setConstraints(midpointBtn, c);
      contentPane.add(midpointBtn);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setColor(midpointBtn);
         }
      };
      midpointBtn.addActionListener(l);
      selectShotBtn = new JButton("    ");
      c.gridy = row++;
      layout.setConstraints(selectShotBtn, c);
      contentPane.add(selectShotBtn);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setColor(selectShotBtn);
         }
      };
      selectShotBtn.addActionListener(l);
      selectReceiverBtn = new JButton("    ");
      c.gridy = row++;
      layout.setConstraints(selectReceiverBtn, c);
      contentPane.add(selectReceiverBtn);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setColor(selectReceiverBtn);
         }
      };
      selectReceiverBtn.addActionListener(l);
      highLightBtn = new JButton("    ");
      c.gridy = row++;
      layout.setConstraints(highLightBtn, c);
      contentPane.add(highLightBtn);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setColor(highLightBtn);
         }
      };
      highLightBtn.addActionListener(l);
      killedBtn = new JButton("    ");
      c.gridy = row++;
      layout.setConstraints(killedBtn, c);
      contentPane.add(killedBtn);
      l = new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            setColor(killedBtn);
         }
      };
      killedBtn.addActionListener(l);
      shotBox = new JCheckBox("Apply Shot Color");
      c.gridx = 0;
      // Spanning both columns; gridwidth stays 2 for the Apply and Close buttons below.
      c.gridwidth = 2;
      c.gridy = row++;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 10, 0, 0);
      layout.setConstraints(shotBox, c);
      contentPane.add(shotBox);
      receiverBox = new JCheckBox("Apply Receiver Color");
      c.gridx = 0;
      c.gridwidth = 2;
      c.gridy = row++;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 10, 0, 0);
      layout.setConstraints(receiverBox, c);
      contentPane.add(receiverBox);
      JButton okButton = new JButton("Apply");
      c.gridx = 0;
      c.gridwidth = 2;
      c.gridy = row++;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.CENTER;
      // Apply and Close share this cell because gridy is not advanced for Close; opposite
      // horizontal insets of -65 and 65 push them apart from the center so they sit side by side.
      c.insets = new Insets(10, -65, 0, 0);
      layout.setConstraints(okButton, c);
      l = new ActionListener()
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

   /**
    * Copies every swatch background and box state into parms, persists them with save, then
    * notifies listeners registered on this dialog. The null old value means the event fires on
    * every apply, even if nothing changed.
    */
   private void apply()
   {
      parms.shotColor = shotBtn.getBackground();
      parms.receiverColor = receiverBtn.getBackground();
      parms.midpointColor = midpointBtn.getBackground();
      parms.currentShotColor = selectShotBtn.getBackground();
      parms.currentReceiverColor = selectReceiverBtn.getBackground();
      parms.highLightColor = highLightBtn.getBackground();
      parms.killedColor = killedBtn.getBackground();
      // A checked box is stored as 1 and a cleared one as 0.
      parms.applyShotColor = shotBox.isSelected() ? 1 : 0;
      parms.applyReceiverColor = receiverBox.isSelected() ? 1 : 0;
      parms.save();
      firePropertyChange("SymbolColorUpdate", null, new Boolean(true));
   }

   /**
    * After this call every field is null, so the dialog cannot be reused; a new one must be built
    * to edit again.
    */
   private void close()
   {
      setVisible(false);
      parms = null;
      shotBtn = null;
      receiverBtn = null;
      midpointBtn = null;
      selectShotBtn = null;
      selectReceiverBtn = null;
      highLightBtn = null;
      killedBtn = null;
      shotBox = null;
      receiverBox = null;
      dispose();
   }

   private void setColor(JButton button)
   {
      // Opens a modal chooser seeded with the button's current color; it returns null when the
      // user cancels.
      Color color = JColorChooser.showDialog(this, "Choose Color", button.getBackground());
      // On cancel the swatch keeps its color, and parms is untouched until apply.
      if (color != null)
      {
         button.setBackground(color);
      }
   }
}
