/*
 * Builds a row of radio buttons for the magnify, line and points cursor modes, all in one
 * ButtonGroup. Each button shows an icon from the preference resources, or a text label with a
 * mnemonic when none is found. All three buttons are always created and grouped, but only the
 * requested ones are placed in the panel; callers fetch them through the getters to attach
 * listeners.
 */
package com.torvatec.gui.plot;

import com.torvatec.util.Preferences;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CursorToolBar extends JPanel {

   private ButtonGroup buttonGroup;
   private JRadioButton magnifyButton;
   private JRadioButton lineButton;
   private JRadioButton pointsButton;

   public CursorToolBar() {
      init(true, true, true);
   }

   /**
    * Shows magnify and, if asked, line; this form never shows points.
    */
   public CursorToolBar(boolean addLine) {
      init(addLine, true, false);
   }

   public CursorToolBar(boolean addLine, boolean addPoints) {
      init(addLine, true, addPoints);
   }

   public ButtonGroup getButtonGroup() {
      return buttonGroup;
   }

   private void init(boolean addLine, boolean addMagnify, boolean addPoints) {
      buttonGroup = new ButtonGroup();
      setLayout(new FlowLayout());
      ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomRectangle");
      if (icon == null) {
         magnifyButton = new JRadioButton("Magnifier");
         magnifyButton.setMnemonic('M');
      }
      else {
         magnifyButton = new JRadioButton(icon);
      }
      magnifyButton.setToolTipText("Set cursor mode to magnify");
      // Buttons join the group even when not added to the panel, so selecting one in code still
      // clears the others.
      buttonGroup.add(magnifyButton);
      if (addMagnify) {
         add(magnifyButton);
      }
      icon = Preferences.getResourceImageIcon("tomoplus.icon.selectLine");
      if (icon == null) {
         lineButton = new JRadioButton("Line");
         lineButton.setMnemonic('L');
      }
      else {
         lineButton = new JRadioButton(icon);
      }
      lineButton.setToolTipText("Set cursor mode to line");
      buttonGroup.add(lineButton);
      if (addLine) {
         add(lineButton);
      }
      icon = Preferences.getResourceImageIcon("tomoplus.icon.selectPoints");
      if (icon == null) {
         pointsButton = new JRadioButton("Points");
         pointsButton.setMnemonic('P');
      }
      else {
         pointsButton = new JRadioButton(icon);
      }
      pointsButton.setToolTipText("Set cursor mode to points");
      buttonGroup.add(pointsButton);
      if (addPoints) {
         add(pointsButton);
      }

      // Magnify starts selected, so a mode is on from the start.
      magnifyButton.setSelected(true);
   }

   public JRadioButton getMagnifyButton() {
      return magnifyButton;
   }

   public JRadioButton getLineButton() {
      return lineButton;
   }

   public JRadioButton getPointsButton() {
      return pointsButton;
   }
}
