/*
 * Builds the single-row tool bar of the post-processing view and hands its controls to other code
 * through getters, which attach listeners and read the entered values. The row holds zoom and
 * file/shot navigation buttons, processing-parameter text fields, processing-sequence buttons and
 * an Apply button. The constructor first creates and lays out every control, then fills the
 * parameter fields from a saved input parameter file, and reads a prep log only when that fails.
 * onOffText later enables or greys the fields and buttons from the shared ProcessType.fileType2
 * and ProcessType.sequence values. The navigation, common and display buttons start disabled until
 * onOffText runs, and the zoom buttons stay disabled within this class.
 */
package com.torvatec.thrustLine.postp;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.ToolBar;
import com.torvatec.gui.util.IconButton;
import com.torvatec.util.Preferences;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Tool bar of the post-processing view: zoom, file/shot navigation,
 * processing parameters and processing sequence controls.
 **/
public class ViewToolBar extends ToolBar{

  // shot skip & shot ID management
  
  private IconButton zoomInButton;
  /**
   * Like zoomInButton, created disabled; nothing in this class enables it.
   */
  private IconButton zoomOutButton;
  private JTextField shotIntervalText;
  private JTextField shotIDText;
  private IconButton nextButton;
  private IconButton prevButton;

  /**
   * Toggles common shot / common receiver display; onOffText enables it only when
   * ProcessType.fileType2 is not 1.
   */
  private IconButton commonButton;

  // process management
  private IconButton pprocessButton;
  /**
   * Steps forward through the processing sequence; its tool tip is taken from
   * ProcessType.getName(2) at build time.
   */
  private IconButton nprocessButton;
  private IconButton displayLineButton;
  /**
   * onOffText keeps this button and displayLineButton in opposite enabled states.
   */
  private IconButton displayStaticsButton;

  /**
   * Unlike most buttons here, the sequence and process stepping buttons are enabled as soon as
   * they are built.
   */
  private IconButton processSeqButton;
  private JButton controlPanelButton;

  // operator length in millisecond
  private JTextField oplenText;

  // prediction lag in millisecond
  private JTextField predlagText;

  // low cut freq
  private JTextField lowestfreqText;

  // high cut freq
  private JTextField highestfreqText;

  //flatting
  private JTextField zflatText;

  //datuming
  private JTextField zDatumingText;

  // AGC gate in millisecond
  private JTextField agcText;
  /**
   * Last control in the row and the only one given horizontal weight, so it absorbs the spare
   * width.
   */
  private JButton applyBtn;

  /**
   * init must run before the parameter readers, because they write into the text fields it
   * creates. The prep log is read only when setInputParameters returns false: no file name, no
   * file, or a read or parse error.
   */
  public  ViewToolBar() {
     init();
     if (!setInputParameters()) setPrepParameters();
  }

  /**
   * Every control goes in row 0, and the counter cell gives each one the next column index. The
   * single constraints object c is reused, which works because GridBagLayout.setConstraints stores
   * a copy. Each block still resets every property it relies on, so a value set for an earlier
   * control does not carry over.
   */
  private void init() {
    Dimension iconDimension = new Dimension(25, 25);

    // Use gridbag layout
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    setLayout(gb);
    int cell = 0;

    ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
    if (icon == null) zoomInButton = new IconButton("Zoom In");
    else zoomInButton = new IconButton(icon);
    zoomInButton.setToolTipText("Zoom In 2X");
    zoomInButton.setMinimumSize(iconDimension);
    zoomInButton.setPreferredSize(iconDimension);
    zoomInButton.setEnabled(false);
    // Post-increment, so zoomIn takes column 0, zoomOut column 1, the separator column 2, and so
    // on.
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    // Only this first control gets a 3-pixel left inset; the rest sit flush against their left
    // neighbour.
    c.insets = new Insets(3, 3, 3, 0);
    gb.setConstraints(zoomInButton, c);
    add(zoomInButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
    if (icon == null) zoomOutButton = new IconButton("Zoom Out");
    else zoomOutButton = new IconButton(icon);
    zoomOutButton.setToolTipText("Zoom out by 1/2");
    zoomOutButton.setMinimumSize(iconDimension);
    zoomOutButton.setPreferredSize(iconDimension);
    zoomOutButton.setEnabled(false);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(zoomOutButton, c);
    add(zoomOutButton);

    // fill VERTICAL stretches the separator to the row height, and the 4-pixel left and right
    // insets space the groups apart.
    JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0, 4, 0, 4);
    gb.setConstraints(sep, c);
    add(sep);


    // shot skip & shot ID management
    icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
    if (icon == null) prevButton = new IconButton("Prev");
    else prevButton = new IconButton(icon);
    prevButton.setEnabled(false);
    prevButton.setToolTipText("Previous File/Shot");
    prevButton.setPreferredSize(new Dimension(25,25));
    prevButton.setMinimumSize(iconDimension);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(prevButton, c);
    add(prevButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
    if (icon == null) nextButton = new IconButton("Next");
    else nextButton = new IconButton(icon);
    nextButton.setEnabled(false);
    nextButton.setToolTipText("Next File/Shot");
    nextButton.setPreferredSize(new Dimension(25,25));
    nextButton.setMinimumSize(iconDimension);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(nextButton, c);
    add(nextButton);

    // shot skip & shot ID management
    JLabel label = new JLabel(" Interval");
    label.setToolTipText("Skip Interval");
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(label, c);
    add(label);
    // The skip interval defaults to 1; setShotIntervalText puts back the same value.
    shotIntervalText = new JTextField("1");
    shotIntervalText.setPreferredSize(new Dimension(30,20));
    shotIntervalText.setMinimumSize(new Dimension(30,20));
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(shotIntervalText, c);
    add(shotIntervalText);


    label = new JLabel(" Seq#");
    label.setToolTipText("Select File / Shot");
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(label, c);
    add(label);
    // Starts empty; unlike the parameter fields, it gets no default value.
    shotIDText = new JTextField();
    shotIDText.setPreferredSize(new Dimension(40,20));
    shotIDText.setMinimumSize(new Dimension(40,20));
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(shotIDText, c);
    add(shotIDText);


    // The icon for the common shot / common receiver toggle is looked up under its own resource
    // key. When the resource is missing, a text button is used, as for every icon button here.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.rtosIcon");
    if (icon == null) commonButton = new IconButton("Common");
    else commonButton = new IconButton(icon);
    commonButton.setEnabled(false);
    commonButton.setToolTipText("Display Common Shot / Common Receiver");
    commonButton.setPreferredSize(new Dimension(25,25));
    commonButton.setMinimumSize(iconDimension);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    // A 5-pixel left inset separates this toggle from the Seq# field.
    c.insets = new Insets(3, 5, 3, 0);
    gb.setConstraints(commonButton, c);
    add(commonButton);

    sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.CENTER;
    c.insets = new Insets(0, 4, 0, 4);
    gb.setConstraints(sep, c);
    add(sep);


    label = new JLabel("  OL(ms) ");
    label.setToolTipText("Deconvolution Operator Length in ms");
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(label, c);
    add(label);
    // The defaults here (160 ms operator length, 4 ms lag, 6 and 48 Hz cuts, 500 ms AGC) stay in
    // place when neither parameter file supplies a value.
    oplenText = new JTextField("160");
    oplenText.setPreferredSize(new Dimension(30,20));
    oplenText.setMinimumSize(new Dimension(30,20));
    oplenText.setEnabled(true);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(oplenText, c);
    add(oplenText);

    label = new JLabel("  PL(ms) ");
    label.setToolTipText("Prediction Lag in ms");
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(label, c);
    add(label);
    predlagText = new JTextField("4");
    predlagText.setPreferredSize(new Dimension(30,20));
    predlagText.setMinimumSize(new Dimension(30,20));
    predlagText.setEnabled(true);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(predlagText, c);
    add(predlagText);

      label = new JLabel("  LC(Hz) ");
      label.setToolTipText("Low-cut Frequency in Hz");
      c.gridx = cell++;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(3, 0, 3, 0);
      gb.setConstraints(label, c);
      add(label);
      // Low-cut default 6 Hz; either reader may replace it, and setInputParameters may write a
      // fractional value.
      lowestfreqText = new JTextField("6");
      lowestfreqText.setPreferredSize(new Dimension(30,20));
      lowestfreqText.setMinimumSize(new Dimension(30,20));
      lowestfreqText.setEnabled(true);
      c.gridx = cell++;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(3, 0, 3, 0);
      gb.setConstraints(lowestfreqText, c);
      add(lowestfreqText);

      label = new JLabel("  HC(Hz) ");
      label.setToolTipText("High-cut Frequency in Hz");
      c.gridx = cell++;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(3, 0, 3, 0);
      gb.setConstraints(label, c);
      add(label);
      highestfreqText = new JTextField("48");
      highestfreqText.setPreferredSize(new Dimension(30,20));
      highestfreqText.setMinimumSize(new Dimension(30,20));
      highestfreqText.setEnabled(true);
      c.gridx = cell++;
      c.gridy = 0;
      c.weightx = 0.0;
      c.weighty = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(3, 0, 3, 0);
      gb.setConstraints(highestfreqText, c);
      add(highestfreqText);


     label = new JLabel("  AGC(ms) ");
     label.setToolTipText("Automatic Gain Control Window in ms");
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(label, c);
     add(label);
     // Unlike the other fields, the AGC default is set after construction through setText; the
     // effect is the same.
     agcText = new JTextField();
     agcText.setText("500");
     agcText.setPreferredSize(new Dimension(30,20));
     agcText.setMinimumSize(new Dimension(30,20));
     agcText.setEnabled(true);
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(agcText, c);
     add(agcText);


     // the datuming fields are laid out but not added to the tool bar
     label = new JLabel("  ID ");
     label.setToolTipText("Intermediate Datuming");
     // cell is still advanced for each of these controls, so the columns that follow keep counting
     // past them.
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(label, c);
     // Reached through getZDownText; it starts empty and neither parameter reader writes to it.
     zDatumingText = new JTextField();
     zDatumingText.setPreferredSize(new Dimension(30,20));
     zDatumingText.setMinimumSize(new Dimension(30,20));
     zDatumingText.setEnabled(true);
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(zDatumingText, c);

     label = new JLabel("  FD ");
     label.setToolTipText("Final Datuming");
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(label, c);

     // Reached through getZflatText; like zDatumingText, it starts empty.
     zflatText = new JTextField();
     zflatText.setPreferredSize(new Dimension(30,20));
     zflatText.setMinimumSize(new Dimension(30,20));
     zflatText.setEnabled(true);
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(zflatText, c);



     sep = new JSeparator(SwingConstants.VERTICAL);
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.VERTICAL;
     c.anchor = GridBagConstraints.CENTER;
     c.insets = new Insets(0, 4, 0, 4);
     gb.setConstraints(sep, c);
     add(sep);


     // process management
     icon = Preferences.getResourceImageIcon("tomoplus.icon.redo");
     if (icon == null) processSeqButton = new IconButton("Sequence");
     else processSeqButton = new IconButton(icon);
     processSeqButton.setEnabled(true);
     processSeqButton.setToolTipText("Processing Sequence");
     processSeqButton.setPreferredSize(new Dimension(25,25));
     processSeqButton.setMinimumSize(iconDimension);
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(processSeqButton, c);
     add(processSeqButton);

     // The prev and next icon keys are shared with the file/shot navigation buttons, so the two
     // pairs look alike and differ only by position and tool tip.
     icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
     if (icon == null) pprocessButton = new IconButton("Prev");
     else pprocessButton = new IconButton(icon);
     pprocessButton.setEnabled(true);
     pprocessButton.setToolTipText("null");
     pprocessButton.setPreferredSize(new Dimension(25,25));
     pprocessButton.setMinimumSize(iconDimension);
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(pprocessButton, c);
     add(pprocessButton);
     icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
     if (icon == null) nprocessButton = new IconButton("Next");
     else nprocessButton = new IconButton(icon);
     nprocessButton.setEnabled(true);
     // The tool tip is taken from ProcessType at construction time; it is not refreshed here when
     // the sequence changes.
     nprocessButton.setToolTipText(ProcessType.getName(2));
     nprocessButton.setPreferredSize(new Dimension(25,25));
     nprocessButton.setMinimumSize(iconDimension);
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.NONE;
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(3, 0, 3, 0);
     gb.setConstraints(nprocessButton, c);
     add(nprocessButton);

     sep = new JSeparator(SwingConstants.VERTICAL);
     c.gridx = cell++;
     c.gridy = 0;
     c.weightx = 0.0;
     c.weighty = 0.0;
     c.fill = GridBagConstraints.VERTICAL;
     // Unlike the earlier separators, this one is anchored WEST; with a vertical fill in its own
     // column, the placement looks the same.
     c.anchor = GridBagConstraints.WEST;
     c.insets = new Insets(0, 4, 0, 4);
     gb.setConstraints(sep, c);
     add(sep);



    // Starts disabled; onOffText enables it only for the fileType2 == 1 case, the opposite of
    // displayStaticsButton.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.stahorizon");
    if (icon == null) displayLineButton = new IconButton("Lines");
    else displayLineButton = new IconButton(icon);
    displayLineButton.setEnabled(false);
    displayLineButton.setToolTipText("On/Off the residual statics correlation window horizons");
    displayLineButton.setPreferredSize(new Dimension(25,25));
    displayLineButton.setMinimumSize(iconDimension);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(displayLineButton, c);
    add(displayLineButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");
    if (icon == null) displayStaticsButton = new IconButton("Statics");
    else displayStaticsButton = new IconButton(icon);
    displayStaticsButton.setEnabled(false);
    displayStaticsButton.setToolTipText("Display / Skip Statics");
    displayStaticsButton.setPreferredSize(new Dimension(25,25));
    displayStaticsButton.setMinimumSize(iconDimension);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(3, 0, 3, 0);
    gb.setConstraints(displayStaticsButton, c);
    add(displayStaticsButton);

    sep = new JSeparator(SwingConstants.VERTICAL);
    c.gridx = cell++;
    c.gridy = 0;
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.VERTICAL;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 4, 0, 4);
    gb.setConstraints(sep, c);
    add(sep);

    applyBtn = new JButton(" Apply ");
    applyBtn.setToolTipText("Apply Processing Flow");
    c.gridx = cell++;
    c.gridy = 0;
    // This is the only nonzero weightx in the row, so all extra width goes to this last column.
    // With fill NONE and anchor WEST, the button stays at the column's left edge and the whole row
    // packs to the left.
    c.weightx = 10.0;
    c.weighty = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(0, 0, 0, 0);
    gb.setConstraints(applyBtn, c);
    add(applyBtn);
  }

  /**
   * The navigation getters expose the buttons themselves, so callers attach their own listeners;
   * this class registers none.
   */
  public JButton getNextButton() {
    return nextButton;
  }

  public JButton getPrevButton() {
    return prevButton;
  }


  /**
   * Callers read the parameter values as raw text from these fields; nothing here checks that the
   * text is numeric.
   */
  public JTextField getOplenText() {
    return oplenText;
  }
  public JTextField getPredlagText() {
    return predlagText;
  }
  public JTextField getLowestfreqText() {
    return lowestfreqText;
  }
  public JTextField getHighestfreqText() {
    return highestfreqText;
  }

  public JTextField getZflatText() {
    return zflatText;
  }

  //datuming
  public JTextField getZDownText() {
    return zDatumingText;
  }

  public JTextField getAGCText() {
    return agcText;
  }

  public JButton getZoomInButton() {
    return zoomInButton;
  }
  public JButton getZoomOutButton() {
    return zoomOutButton;
  }

  public JButton getPrevProcessButton() {
    return pprocessButton;
  }
  public JButton getNextProcessButton() {
    return nprocessButton;
  }

  public JButton getApplyButton() {
    return applyBtn;
  }

  public JButton getProcessSequenceButton() {
    return processSeqButton;
  }

  // shot skip & shot ID management
  public JTextField getShotIntervalText() {
    return shotIntervalText;
  }

  public JTextField getShotIDText() {
    return shotIDText;
  }

  /**
   * Restores the skip interval to its initial value of 1.
   */
  public void setShotIntervalText(){
    shotIntervalText.setText("1");
  }

  public JButton getDisplayStaticsButton() {
    return displayStaticsButton;
  }

  public JButton getDisplayLineButton() {
    return displayLineButton;
  }

  public JButton getCommonButton() {
    return commonButton;
  }

  /**
   * Derives four flags and applies them. b0 is true unless ProcessType.fileType2 is 1 (the shot or
   * receiver file case). b1 covers the deconvolution fields, b2 the filter fields and b3 the AGC
   * field. In the fileType2 == 1 case, b1 follows sequence[4], b2 is true if any of sequence[5],
   * [6], [7] or [17] is 1, and b3 follows sequence[10]. In the other case, b1 and b3 are always
   * false and b2 follows sequence[17] alone.
   */
  public void onOffText() {
    boolean b0 = true, b1 = true, b2 = true, b3 = true, b4 = true;

    // Example: fileType2 = 1, sequence[4] = 1, sequence[7] = 0, sequence[10] = 0 and the other
    // filter flags 0. The result is b0 false, b1 true, b2 false and b3 false, so OL and PL are
    // editable, the cuts and AGC are greyed, the line button is on and the statics button is off.
    if (ProcessType.fileType2 == 1) {
        b0 = false; 

        //deconvolution
	if (ProcessType.sequence[4]==1) b1=true;
	else b1 = false;

 	//filtering
	if (ProcessType.sequence[7]==1 || ProcessType.sequence[5]==1 || ProcessType.sequence[6]==1 
		|| ProcessType.sequence[17]==1) b2 = true;
	else b2= false; 

	//agc
	if (ProcessType.sequence[10]==1) b3 = true;
	else b3 = false; 


        // In this case the common toggle is turned off; only the shot or receiver file case
        // enables it.
        commonButton.setEnabled(false);

    } else {	// shot or receiver files

	//deconvolution
	b1 = false; 

	//filtering
	if (ProcessType.sequence[17]==1) b2 = true;
	else b2= false; 

	//agc
	b3 = false; 

        commonButton.setEnabled(true);
    }

    // Each field pair shares one flag, so operator length and prediction lag, and likewise the low
    // and high cuts, are always enabled together.
    oplenText.setEnabled(b1);
    predlagText.setEnabled(b1);
    lowestfreqText.setEnabled(b2);
    highestfreqText.setEnabled(b2);
    agcText.setEnabled(b3);

    // Navigation and the Seq# field are enabled in every case. This is what first turns on
    // prevButton, nextButton and the line and statics buttons, which init creates disabled.
    nextButton.setEnabled(true);
    prevButton.setEnabled(true);
    shotIntervalText.setEnabled(true);
    shotIDText.setEnabled(true);

    // The two display buttons always take opposite states, driven by b0.
    displayLineButton.setEnabled(!b0);
    displayStaticsButton.setEnabled(b0);

    // Colours are set explicitly alongside setEnabled. For shotIntervalText, the grey-on-grey
    // branch only hides the text; the field itself stays enabled, as set just above.
    if (b0) {
      shotIntervalText.setBackground(Color.white);
      shotIntervalText.setForeground(Color.black);
    } else {     
      shotIntervalText.setBackground(Color.lightGray);
      shotIntervalText.setForeground(Color.lightGray);
    }

    // The same white-or-grey scheme is applied to each flag group; the foreground matches the
    // background when a group is off, so its value is not visible.
    if (b3) {
      agcText.setBackground(Color.white);
      agcText.setForeground(Color.black);
    } else { 
     agcText.setBackground(Color.lightGray);
      agcText.setForeground(Color.lightGray);
    } 

    if (b2) {
      lowestfreqText.setBackground(Color.white);
      lowestfreqText.setForeground(Color.black);
      highestfreqText.setBackground(Color.white);
      highestfreqText.setForeground(Color.black);
    }
    else {
      lowestfreqText.setBackground(Color.lightGray);
      lowestfreqText.setForeground(Color.lightGray);
      highestfreqText.setBackground(Color.lightGray);
      highestfreqText.setForeground(Color.lightGray);
    } 

    if (b1) {
      oplenText.setBackground(Color.white);
      oplenText.setForeground(Color.black);
      predlagText.setBackground(Color.white);
      predlagText.setForeground(Color.black);
    }
    else {
      oplenText.setBackground(Color.lightGray);
      oplenText.setForeground(Color.lightGray);
      predlagText.setBackground(Color.lightGray);
      predlagText.setForeground(Color.lightGray);
    }        
  }


/**
 * Reads key/value pairs from the file that FileNameManager resolves for the _postp_input.parm
 * suffix. It returns false when no name is resolved, the file is absent, or anything throws. The
 * text fields are written only after the whole file is parsed, so a failure part way leaves the
 * defaults untouched.
 */
private boolean setInputParameters() {
  String name = FileNameManager.getFileName("_postp_input.parm");
  // A false result here makes the constructor fall back to setPrepParameters.
  if (name == null) return false;

  File file = new File(name);
  if (!file.exists()) return false;

  // -1 marks a key that was not seen. Operator length and lag must be above 0 to be applied, while
  // AGC and the cut frequencies accept 0.
  int oplen = -1;
  int predlag = -1;
  int agc = -1;
  float hc = -1;
  float lc = -1;
  BufferedReader fin = null;

  try {
    fin = new BufferedReader(new FileReader(name));
    String line;
    StringTokenizer tok;

    // Every line must carry at least two tokens. A blank or one-token line makes nextToken throw
    // NoSuchElementException, which the catch below turns into a false result. Keys match
    // case-insensitively, and unknown keys are ignored; a repeated key keeps its last value.
    while ((line=fin.readLine()) != null) {
       tok = new StringTokenizer(line);
       // The name variable is reused for the key; the path is no longer needed once the reader is
       // open.
       name = tok.nextToken().trim();
       String data = tok.nextToken().trim();
       // Integer.parseInt rejects decimals, so an Operator_Length of 160.0 throws and the whole
       // read returns false.
       if (name.compareToIgnoreCase("Operator_Length") == 0) oplen = Integer.parseInt(data);
       else if (name.compareToIgnoreCase("Prediction_Length") == 0) {
            // Prediction_Length is parsed as a float and truncated, so 4.8 becomes 4. A value
            // below 1 then fails the > 0 test and the field keeps its default.
            predlag = (int) (Float.parseFloat(data));
       }
       else if (name.compareToIgnoreCase("Agc_Length") == 0) agc = Integer.parseInt(data);
       else if (name.compareToIgnoreCase("Low_cut") == 0) lc = Float.parseFloat(data);
       else if (name.compareToIgnoreCase("High_Cut") == 0) hc = Float.parseFloat(data);
    }
    fin.close();

    if (oplen > 0) oplenText.setText(""+oplen);
    if (predlag > 0) predlagText.setText(""+ predlag);
    // An AGC_Length of 0 passes the >= 0 test, so 0 can replace the 500 default.
    if (agc >= 0) agcText.setText(""+ agc);
    if (lc >= 0) {
      // Whole-valued cuts are shown without a fraction: 6.0 and 6.004 both display as 6 because
      // the rounding gap is under 0.01, while 6.5 displays as 6.5.
      if (Math.abs(Math.round(lc)-lc) < .01f) lowestfreqText.setText(""+ Math.round(lc));
      else lowestfreqText.setText(""+ lc);
    }
    if (hc >= 0) {
      // The same rounding rule as for the low cut: 48.0 shows as 48, 47.75 as 47.75.
      if (Math.abs(Math.round(hc)-hc) < .01f) highestfreqText.setText(""+ Math.round(hc));
      else highestfreqText.setText(""+ hc);
    }
   } catch (Exception err) {
     Debug.printStackTrace(err);
     // The reader is closed on the error path too; any error from closing is ignored so that false
     // is still returned.
     if (fin != null) try { fin.close(); } catch (Exception e) { }
     return false;
  }
  return true;
}

/**
 * Fallback reader: it derives a base name from the last processed _prep .sgy file and opens the
 * matching .log file. The constructor uses it only when setInputParameters fails. It ignores its
 * own return value, so a missing log simply leaves the defaults.
 */
private boolean setPrepParameters() {
  String logfile = FileNameManager.getLastProcessBaseFileName("_prep", ".sgy");
  String name = FileNameManager.getFileName(logfile, ".log");
  if (name == null) return false;

  File file = new File(name);
  if (!file.exists()) return false;

  int oplen = -1;
  int predlag = -1;
  int agc = -1;
  int hc = -1;
  int lc = -1;
  BufferedReader fin = null;

  try {
    fin = new BufferedReader(new FileReader(name));
    String line;
    StringTokenizer tok;

    while ((line=fin.readLine()) != null) {
       // Unlike setInputParameters, this reader trims each line and skips blank ones. A key line
       // with no value token still throws inside parsing and ends the read with false.
       line = line.trim();
       if (line.length() == 0) continue;

       tok = new StringTokenizer(line);
       name = tok.nextToken();
       // The keys are the same as in the input file, except that the cut frequencies come from ff1
       // (low) and ff4 (high).
       if (name.compareToIgnoreCase("Operator_Length") == 0) oplen = Integer.parseInt(tok.nextToken());
       else if (name.compareToIgnoreCase("Prediction_Length") == 0) {
            predlag = (int) (Float.parseFloat(tok.nextToken()));
       }
       else if (name.compareToIgnoreCase("Agc_Length") == 0) agc = Integer.parseInt(tok.nextToken());
       else if (name.compareToIgnoreCase("ff1") == 0) lc = (int) Float.parseFloat(tok.nextToken());
       else if (name.compareToIgnoreCase("ff4") == 0) hc = (int) Float.parseFloat(tok.nextToken());
    }
    fin.close();

    // As in setInputParameters, only values that were seen and pass the sign checks replace the
    // field text, and nothing is written unless the whole log parsed.
    if (oplen > 0) oplenText.setText(""+oplen);
    if (predlag > 0) predlagText.setText(""+ predlag);
    if (agc >= 0) agcText.setText(""+ agc);
    if (lc >= 0) lowestfreqText.setText(""+ lc);
    if (hc >= 0) highestfreqText.setText(""+ hc);

   } catch (Exception err) {
     Debug.printStackTrace(err);
     // Closing is best-effort on failure; the caller only learns that the read did not succeed.
     if (fin != null) try { fin.close(); } catch (Exception e) { }
     return false;
  }
  return true;
}

}
