/*
 * Lays out Prev, Next and Reflector View buttons in one GridBag row and hands them out through
 * getters. Prev and Next take an icon from an image file whose path is read from preferences,
 * falling back to text labels when no path is set; Reflector View is always text.
 */
package com.torvatec.gui.plot;

import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class PathToolBar extends ToolBar{

   private IconButton nextButton;
   private IconButton prevButton;
   private JButton reflectorButton;

   public PathToolBar () {
      init();
   }

   private void init () {
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      setLayout (layout);
      // Incremented after each button, so the three buttons land in columns 0, 1 and 2.
      int col = 0;

      // A missing key gives the text button; any value found is treated as an image file path.
      String iconFileName = Preferences.getValue("tomoplus.icon.prev");
      if (iconFileName == null) {
         prevButton = new IconButton ("Prev");
      }
      else {
         ImageIcon icon = new ImageIcon (iconFileName);
         prevButton = new IconButton (icon);
      }
      prevButton.setMnemonic ('P');
      prevButton.setToolTipText ("Previous Path");
      c.gridx = col++;
      c.gridy = 0;
      // Zero weight gives the Prev column none of the spare width.
      c.weightx = 0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      // No right inset here; the 5-pixel gap before Next comes from Next's left inset.
      c.insets = new Insets (5, 5, 5, 0);
      layout.setConstraints (prevButton, c);
      add (prevButton);

      iconFileName = Preferences.getValue("tomoplus.icon.next");
      if (iconFileName == null) {
         nextButton = new IconButton ("Next");
      }
      else {
         ImageIcon icon = new ImageIcon (iconFileName);
         nextButton = new IconButton (icon);
      }
      nextButton.setMnemonic ('N');
      nextButton.setToolTipText ("Next Path");
      c.gridx = col++;
      c.gridy = 0;
      // Next and Reflector View share the spare width, each button kept to the left of its cell.
      c.weightx = 1.0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets (5, 5, 5, 5);
      layout.setConstraints (nextButton, c);
      add (nextButton);

      reflectorButton = new JButton ("Reflector View");
      reflectorButton.setMnemonic ('R');
      reflectorButton.setToolTipText ("Display reflector file on top of raypath file");
      c.gridx = col++;
      c.gridy = 0;
      c.weightx = 1.0;
      c.weighty = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets (5, 5, 5, 5);
      layout.setConstraints (reflectorButton, c);
      add (reflectorButton);
   }

   /**
    * Typed as JButton, which IconButton must extend for this return to compile.
    */
   public JButton getNextButton () {
     return nextButton;  
   }
   
   public JButton getPrevButton () {
     return prevButton;  
   }

   public JButton getReflectorButton () {
     return reflectorButton;  
   }
}
