/*
 * Builds a panel of Fit, Zoom In and Zoom Out buttons, each with an icon from the preference
 * resources or a text label when none is found. The vertical form stacks only the two zoom buttons
 * in a nested column panel at a fixed size. The horizontal form places all three in one GridBag
 * row, with Fit shown only when asked. The fit button is created in both forms, so getFitButton
 * never returns null.
 */
package com.torvatec.gui.plot;

import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ScaleToolBar extends JPanel{

   private IconButton fitButton;
   private IconButton zoomInButton;
   private IconButton zoomOutButton;

   public ScaleToolBar () {
      // Default: horizontal layout with the Fit button shown.
      init (true, false);
   }

   public ScaleToolBar (boolean addFit, boolean vertical) {
      init (addFit, vertical);
   }

   public ScaleToolBar (boolean addFit) {
      init (addFit, false);
   }

   private void init (boolean addFit, boolean vertical) {
      if (vertical) {
         // A fixed 25 by 28 size, set as both minimum and preferred, keeps the two stacked buttons
         // the same size whatever their icon or text.
         Dimension buttonDimension = new Dimension (25, 28);
         // The outer X-axis box holds one inner Y-axis panel; its zero alignments put the column
         // at the top left of the outer box.
         setLayout (new BoxLayout (this, BoxLayout.X_AXIS));
         JPanel toolPanel = (JPanel)add(new JPanel());
         toolPanel.setAlignmentX(0);
         toolPanel.setAlignmentY(0);
         toolPanel.setLayout (new BoxLayout (toolPanel, BoxLayout.Y_AXIS));

         ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.fit");
         if (icon == null) {
            fitButton = new IconButton ("Fit 1:1");
         }
         else {
            fitButton = new IconButton (icon);
         }
         fitButton.setMnemonic('F');
         fitButton.setToolTipText ("Fit in proportion");

         icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
         if (icon == null) {
            zoomInButton=  new IconButton ("Zoom In");
         }
         else {
            zoomInButton = new IconButton (icon);
         }
         zoomInButton.setMnemonic ('I');
         zoomInButton.setToolTipText ("Zoom In 2X");
         zoomInButton.setMinimumSize(buttonDimension);
         zoomInButton.setPreferredSize(buttonDimension);
         toolPanel.add (zoomInButton);

         icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
         if (icon == null) {
            zoomOutButton = new IconButton ("Zoom Out");
         }
         else {
            zoomOutButton = new IconButton (icon);
         }
         zoomOutButton.setMnemonic ('O');
         zoomOutButton.setToolTipText ("Zoom out by 1/2");
         zoomOutButton.setMinimumSize(buttonDimension);
         zoomOutButton.setPreferredSize(buttonDimension);
         toolPanel.add (zoomOutButton);
      }
      else {
         GridBagLayout layout = new GridBagLayout();
         GridBagConstraints c = new GridBagConstraints();
         setLayout (layout);
         // Incremented even when Fit is not added, so the zoom buttons always take columns 1 and
         // 2.
         int col = 0;
         ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.fit");
         if (icon == null) {
            fitButton = new IconButton ("Fit 1:1");
         }
         else {
            fitButton = new IconButton (icon);
         }
         fitButton.setMnemonic('F');
         fitButton.setToolTipText ("Fit in proportion");
         c.gridx = col++;
         c.gridy = 0;
         c.weightx = 0;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets (0, 0, 0, 0);
         // Constraints are registered for fitButton even when it is then left out of the panel.
         layout.setConstraints (fitButton, c);
         if (addFit) {
            add (fitButton);
         }

         icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
         if (icon == null) {
            zoomInButton=  new IconButton ("Zoom In");
         }
         else {
            zoomInButton = new IconButton (icon);
         }
         zoomInButton.setMnemonic ('I');
         zoomInButton.setToolTipText ("Zoom In 2X");
         c.gridx = col++;
         c.gridy = 0;
         c.weightx = 0;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets (0, 0, 0, 0);
         layout.setConstraints (zoomInButton, c);
         add (zoomInButton);

         icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
         if (icon == null) {
            zoomOutButton = new IconButton ("Zoom Out");
         }
         else {
            zoomOutButton = new IconButton (icon);
         }
         zoomOutButton.setMnemonic ('O');
         zoomOutButton.setToolTipText ("Zoom out by 1/2");
         c.gridx = col++;
         c.gridy = 0;
         // Only Zoom Out has weight, so it takes the spare width and, anchored west, keeps all
         // buttons packed to the left.
         c.weightx = 1.0;
         c.weighty = 0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         c.insets = new Insets (0, 0, 0, 0);
         layout.setConstraints (zoomOutButton, c);
         add (zoomOutButton);
      }
   }

   /**
    * Returns the button even in the vertical form, where it is never added to the panel.
    */
   public JButton getFitButton () {
     return fitButton;  
   }

   public JButton getZoomInButton () {
     return zoomInButton;  
   }

   public JButton getZoomOutButton () {
     return zoomOutButton;  
   }
}
