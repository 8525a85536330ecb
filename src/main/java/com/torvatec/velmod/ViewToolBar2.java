/*
 * Builds one left-aligned row of controls for the plot view: panel navigation buttons, two toggle
 * buttons, three text fields, buttons that start processing runs, a 3D viewer button, an extract
 * button and a transparency slider. The constructor only creates, sizes and adds these controls in
 * a fixed left-to-right order and registers no listeners. The package-visible fields let other
 * classes in this package attach actions and read the text fields. Most icons are looked up in
 * Preferences by key, and when the lookup returns null the button falls back to a short text
 * label.
 */
package com.torvatec.velmod;

import com.torvatec.util.Preferences;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 *  The plot tool bar.
 *
 */
public class ViewToolBar2 extends JPanel {

  /**
   * Package-visible and all set by the constructor, so code in this package that holds the toolbar
   * can wire listeners to these controls.
   */
  JButton fnextButton;
  JButton fprevButton;
  JButton nextButton;
  JButton prevButton;
  JToggleButton selectButton;
  JToggleButton sliceButton;
  JTextField shotIntervalText;
  JTextField shotSequenceText;
  JTextField velocityText;
  JButton dixButton;
  JButton postdmButton;
  JButton vdcubeButton;
  JButton psdmButton;
  JButton extractButton;
  JSlider slider;
  JToggleButton shiftSegyBtn;
  JButton v3dButton;
  /**
   * Unlike the spacer labels, this label is kept in a field, so code holding the toolbar can reach
   * the caption shown before the velocity field.
   */
  JLabel segyTypeLabel;

  public ViewToolBar2() {
    // One zero-margin Insets object is shared by the text and extract buttons, so each button is
    // only as wide as its label.
    Insets insets = new Insets(0, 0, 0, 0);
    // Preferred and minimum size for the icon buttons, which stay 25 by 25 pixels whether they
    // show an icon or fallback text.
    Dimension min = new Dimension(25, 25);
    // Zero horizontal and vertical gaps pack the controls edge to edge. The only space between
    // groups comes from the blank labels added below.
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    ImageIcon icon;

    // The same pattern repeats for most buttons: look up the icon, use the text constructor when
    // it is null, then set the tooltip and size.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");
    if (icon == null) {
      fprevButton = new JButton("FPrev");
    } else {
      fprevButton = new JButton(icon);
    }
    fprevButton.setToolTipText("Fast Previous Panel");
    fprevButton.setPreferredSize(min);
    fprevButton.setMinimumSize(min);
    add(fprevButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
    if (icon == null) {
      prevButton = new JButton("Prev");
    } else {
      prevButton = new JButton(icon);
    }
    prevButton.setToolTipText("Previous Panel");
    prevButton.setPreferredSize(min);
    prevButton.setMinimumSize(min);
    add(prevButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
    if (icon == null) {
      nextButton = new JButton("Next");
    } else {
      nextButton = new JButton(icon);
    }
    // Only the Next button gets a keyboard mnemonic, the N key.
    nextButton.setMnemonic(KeyEvent.VK_N);
    nextButton.setToolTipText("Next Panel");
    nextButton.setPreferredSize(min);
    nextButton.setMinimumSize(min);
    add(nextButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");
    if (icon == null) {
      fnextButton = new JButton("FNext");
    } else {
      fnextButton = new JButton(icon);
    }
    fnextButton.setToolTipText("Fast Next Panel");
    fnextButton.setPreferredSize(min);
    fnextButton.setMinimumSize(min);
    add(fnextButton);

    // A two-space label acts as a spacer between the navigation group and the toggle group.
    JLabel label = new JLabel("  ");
    add(label);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.saverfl");
    if (icon == null) {
      selectButton = new JToggleButton("Select");
    } else {
      selectButton = new JToggleButton(icon);
    }
    selectButton.setToolTipText("Select Horizon and Display Horizon Panel");
    selectButton.setPreferredSize(min);
    selectButton.setMinimumSize(min);
    add(selectButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.delslice");
    if (icon == null) {
      sliceButton = new JToggleButton("Slice");
    } else {
      sliceButton = new JToggleButton(icon);
    }
    sliceButton.setToolTipText("Select Gather Slice");
    sliceButton.setPreferredSize(min);
    sliceButton.setMinimumSize(min);
    add(sliceButton);

    label = new JLabel("  Interval");
    add(label);
    // The interval field starts at "1", while the sequence and velocity fields start empty.
    // Nothing here checks that the text is numeric, so code reading these fields must handle any
    // string.
    shotIntervalText = new JTextField("1");
    shotIntervalText.setPreferredSize(new Dimension(45,20));
    shotIntervalText.setMinimumSize(new Dimension(45,20));
    add(shotIntervalText);

    label = new JLabel("  Seq#");
    add(label);
    shotSequenceText = new JTextField();
    shotSequenceText.setPreferredSize(new Dimension(45,20));
    shotSequenceText.setMinimumSize(new Dimension(45,20));
    add(shotSequenceText);

    segyTypeLabel = new JLabel("  Velocity");
    add(segyTypeLabel);
    velocityText = new JTextField();  //used for velocity
    velocityText.setPreferredSize(new Dimension(45,20));
    velocityText.setMinimumSize(new Dimension(45,20));
    add(velocityText);

    label = new JLabel("  ");
    add(label);

    // Text buttons with zero margins and left alignment, kept separate from the icon group by the
    // spacer above.
    dixButton = new JButton(" DIX ");
    dixButton.setToolTipText("Run DIX Conversion");
    dixButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    dixButton.setMargin(insets);
    add(dixButton);

    postdmButton = new JButton(" POSTDM ");
    postdmButton.setToolTipText("Run Poststack Wave-Equation Depth Migration");
    postdmButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    postdmButton.setMargin(insets);
    add(postdmButton);

    vdcubeButton = new JButton(" VDCUBE ");
    vdcubeButton.setToolTipText("Run Wave-Equation / Kirchhoff VDCUBE");
    vdcubeButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    vdcubeButton.setMargin(insets);
    add(vdcubeButton);

    psdmButton = new JButton(" PSDM ");
    psdmButton.setToolTipText("Run Wave-Equation / Kirchhoff PSDM");
    psdmButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    psdmButton.setMargin(insets);
    add(psdmButton);

    label = new JLabel("  ");
    add(label);
    icon = Preferences.getResourceImageIcon("tomoplus.icon.timedepth");
    shiftSegyBtn = new JToggleButton(icon);
    shiftSegyBtn.setToolTipText("SEGY Depth / Time Conversion");
    shiftSegyBtn.setPreferredSize(min);
    add(shiftSegyBtn);

    label = new JLabel("  ");
    add(label);
    icon = Preferences.getResourceImageIcon("tomoplus.icon.frame");
    if (icon == null) {
      v3dButton = new JButton("3DViewer");
    } else {
      v3dButton = new JButton(icon);
    }
    v3dButton.setToolTipText("Display 3D Image and Model");
    v3dButton.setPreferredSize(min);
    add(v3dButton);

    // This icon button is sized by its zero margin rather than by the 25 by 25 size used for the
    // other icon buttons.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.savegrid");
    if (icon == null) {
      extractButton = new JButton("EXTRACT");
    } else {
      extractButton = new JButton(icon);
    }
    extractButton.setToolTipText("Extract SEGY Image");
    extractButton.setAlignmentX(Component.LEFT_ALIGNMENT);
    extractButton.setMargin(insets);
    add(extractButton);

    // Range 0 to 255 with a start value of 150. At 150 the slider sits about 59 percent of the way
    // along, since 150 / 255 ≈ 0.59.
    slider = new JSlider(0, 255, 150);
    slider.setToolTipText("Model Transparency");
    slider.setPreferredSize(new Dimension(80,20));
    add(slider);
  }

}
