/*
 * Builds a one-row Swing toolbar of icon buttons and turns each click into a call on a single
 * Listener supplied at construction. The constructor lays out every button left to right in a
 * GridBagLayout, attaches one shared ActionListener to all of them, disables them all, and then
 * puts the mode toggles into one ButtonGroup. The owning view later calls onOffButtons to enable
 * or disable the whole set at once. The listener is the only outward channel, so every button
 * press ends up as exactly one Listener method call, chosen by which component raised the event.
 */
package com.torvatec.thrustLine.stats;

import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A JPanel rather than a JToolBar, so layout is fully controlled by the GridBagLayout set up in
 * setToolButtons; the panel holds no editing state of its own beyond the buttons' enabled and
 * selected flags.
 */
public class StatsToolBar extends JPanel {
  /**
   * Plain push buttons: each click fires an action without staying pressed. These are not part of
   * the ButtonGroup, so using them never changes which editing mode toggle is selected.
   */
  private JButton zoomInButton, zoomOutButton, ampUpButton, ampDownButton;
  /**
   * Toggle buttons from here down stay pressed after a click; all of them except onOffStrandButton
   * join one ButtonGroup in groupButtons, so at most one of those is selected at a time.
   */
  private JToggleButton addLayerBtn;
  private JToggleButton copyLayerBtn;
  private JToggleButton copyLayerBtn2;
  private JToggleButton moveLayerBtn;
  private JToggleButton deleteLayerBtn;

  private JToggleButton addPointBtn;
  private JToggleButton movePointBtn;
  private JToggleButton deletePointBtn;

  /**
   * The three snap toggles map to snapPeak indices 0, 1 and 2 respectively in ButtonAction; their
   * tooltips read cross zero, trough and peak.
   */
  private JToggleButton snapBtn0, snapBtn1, snapBtn2;

  private JToggleButton parameterBtn, smoothBtn;
  /**
   * onOffStrandButton is the only toggle outside the ButtonGroup, so its selected state is
   * independent and is reported to the listener as a boolean.
   */
  private JToggleButton smoothmodelBtn, onOffStrandButton;
  private JToggleButton restoreBtn;
  private JToggleButton clearBtn;
  /**
   * Undo, redo and apply are push buttons, so pressing them leaves the selected mode toggle
   * unchanged.
   */
  private JButton undoBtn, redoBtn;
  private JButton applyBtn;

  /**
   * Receives every button action; it is dereferenced on each click without a null check, so it
   * must be non-null once any button is enabled.
   */
  private StatsToolBar.Listener listener;

  /**
   * Callback contract implemented by the owning view: one method per button, except snapPeak which
   * serves all three snap buttons through an index, and onOffStrand which carries the toggle
   * state.
   */
  public interface Listener {
    public void zoomIn();
    public void zoomOut();
    public void ampUp();
    public void ampDown();
    public void addLayer();
    public void copyLayer();
    public void copyLayer2();
    public void moveLayer();
    public void deleteLayer();
    public void addPoint();
    public void movePoint();
    public void deletePoint();
    public void smoothLine();
    public void smoothTrace();
    /**
     * Called with 0, 1 or 2 only, matching snapBtn0, snapBtn1 and snapBtn2 in ButtonAction.
     */
    public void snapPeak(int index);
    public void setParameter();
    public void restoreTrace();
    public void cancelFunction();
    /**
     * The argument is the negation of onOffStrandButton's selection after the click, so pressing
     * the toggle into its selected state delivers false.
     */
    public void onOffStrand(boolean onOff);
    public void undo();
    public void redo();
    public void apply();
  }


  /**
   * Order matters: setToolButtons must run first because setActions, onOffButtons and groupButtons
   * all dereference the button fields it creates, and calling them earlier would throw
   * NullPointerException. The toolbar starts with every button disabled until the owner calls
   * onOffButtons(true).
   */
  public StatsToolBar(StatsToolBar.Listener listener) {
    this.listener = listener;
    setToolButtons();
    setActions();
    onOffButtons(false);
    groupButtons();
  }

  /**
   * Each block follows one pattern: load an icon by resource key, fall back to a text label when
   * the lookup returns null, size the button, then place it in the next grid column of row 0. The
   * column counter yields 30 columns in all, 0 to 29: 24 buttons plus 6 vertical separators, with
   * applyBtn in column 29.
   */
  private void setToolButtons() {
    // Preferred size is fixed at 25 by 25 pixels, so a text fallback label wider than that is
    // clipped rather than widening the button.
    Dimension buttonSize = new Dimension(25, 25);
    GridBagLayout gbl = new GridBagLayout();
    // One GridBagConstraints object is reused for every component; this works because
    // GridBagLayout.setConstraints stores a copy, so changing gbc afterwards does not affect
    // components already added.
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbl);

    int column = 0;

    // A null icon means the resource key did not resolve, and the button gets a short text caption
    // instead so it stays usable.
    ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
    if (icon==null) zoomInButton = new JButton("ZoomIn");
    else zoomInButton = new JButton(icon);
    zoomInButton.setToolTipText("Zoom In");
    zoomInButton.setMinimumSize(buttonSize);
    zoomInButton.setPreferredSize(buttonSize);
    // Explicitly disabled here, though onOffButtons(false) in the constructor disables every
    // button anyway; onOffButtons(true) later enables the zoom buttons together with the rest.
    zoomInButton.setEnabled(false);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    // Only the two zoom buttons get 3 pixels of top and bottom inset. This sets the row height a
    // little above the 25 pixel buttons, and the other cells keep zero insets.
    gbc.insets = new Insets(3,0,3,0);
    gbl.setConstraints(zoomInButton, gbc);
    add(zoomInButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
    if (icon==null) zoomOutButton = new JButton("ZoomOut");
    else zoomOutButton = new JButton(icon);
    zoomOutButton.setToolTipText("Zoom Out");
    zoomOutButton.setMinimumSize(buttonSize);
    zoomOutButton.setPreferredSize(buttonSize);
    zoomOutButton.setEnabled(false);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(3,0,3,0);
    gbl.setConstraints(zoomOutButton, gbc);
    add(zoomOutButton);


    icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
    if (icon==null) ampUpButton = new JButton("Up");
    else ampUpButton = new JButton(icon);
    ampUpButton.setToolTipText("Trace Amplitude Increase");
    ampUpButton.setPreferredSize(buttonSize);
    // Minimum size is set on the amplitude buttons and onOffStrandButton. GridBagLayout uses
    // minimum sizes when the panel is narrower than its preferred width, so these keep 25 pixels
    // while others fall back to their own default minimum.
    ampUpButton.setMinimumSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(ampUpButton, gbc);
    add(ampUpButton);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
    if (icon==null) ampDownButton = new JButton("Down");
    else ampDownButton = new JButton(icon);
    ampDownButton.setToolTipText("Trace Amplitude Decrease");
    ampDownButton.setPreferredSize(buttonSize);
    ampDownButton.setMinimumSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(ampDownButton, gbc);
    add(ampDownButton);


    // Vertical separators mark the button groups; fill VERTICAL stretches each one to the full row
    // height, and the 4 pixel left and right insets give the gap around it.
    JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.insets = new Insets(0,4,0,4);
    gbl.setConstraints(sep, gbc);
    add(sep);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
    if (icon==null) addLayerBtn=new JToggleButton("add");
    else addLayerBtn = new JToggleButton(icon);
    addLayerBtn.setToolTipText("Pick Horizon");
    addLayerBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(addLayerBtn, gbc);
    add(addLayerBtn);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.copyint");
    if (icon==null) copyLayerBtn=new JToggleButton("add");
    else copyLayerBtn = new JToggleButton(icon);
    // The projection horizon buttons start disabled here; onOffButtons(true) enables them along
    // with every other button.
    copyLayerBtn.setEnabled(false);
    copyLayerBtn.setToolTipText("Pick Projection Horizon");
    copyLayerBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(copyLayerBtn, gbc);
    add(copyLayerBtn);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.layDataIcon");
    if (icon==null) copyLayerBtn2=new JToggleButton("copy");
    else copyLayerBtn2 = new JToggleButton(icon);
    copyLayerBtn2.setEnabled(false);
    copyLayerBtn2.setToolTipText("Copy and Smooth Projection Horizon");
    copyLayerBtn2.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(copyLayerBtn2, gbc);
    add(copyLayerBtn2);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.moveLayer");
    if (icon==null) moveLayerBtn=new JToggleButton("Move");
    else moveLayerBtn = new JToggleButton(icon);
    moveLayerBtn.setToolTipText("Move Horizon");
    moveLayerBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(moveLayerBtn, gbc);
    add(moveLayerBtn);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.deletelayer");
    if (icon==null) deleteLayerBtn=new JToggleButton("Delete");
    else deleteLayerBtn = new JToggleButton(icon);
    deleteLayerBtn.setToolTipText("Delete Horizon");
    deleteLayerBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(deleteLayerBtn, gbc);
    add(deleteLayerBtn);

    // This and the later separators anchor WEST instead of CENTER like the first one; with fill
    // VERTICAL and no extra column width, the position comes out the same.
    sep = new JSeparator(SwingConstants.VERTICAL);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,4,0,4);
    gbl.setConstraints(sep, gbc);
    add(sep);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.addpoint");
    if (icon==null) addPointBtn=new JToggleButton("Add");
    else addPointBtn = new JToggleButton(icon);
    addPointBtn.setToolTipText("Add Point");
    addPointBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(addPointBtn, gbc);
    add(addPointBtn);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.movePoint");
    if (icon==null) movePointBtn=new JToggleButton("Move Point");
    else movePointBtn = new JToggleButton(icon);
    movePointBtn.setToolTipText("Move Point");
    movePointBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(movePointBtn, gbc);
    add(movePointBtn);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.deletePoint");
    if (icon==null) deletePointBtn=new JToggleButton("Delete Point");
    else deletePointBtn = new JToggleButton(icon);
    deletePointBtn.setToolTipText("Delete Point");
    deletePointBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(deletePointBtn, gbc);
    add(deletePointBtn);

    sep = new JSeparator(SwingConstants.VERTICAL);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,4,0,4);
    gbl.setConstraints(sep, gbc);
    add(sep);

    // The snap toggles belong to the same ButtonGroup as the editing modes, so choosing a snap
    // mode deselects any selected horizon or point tool, and the reverse.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.snap0");
    if (icon==null) snapBtn0=new JToggleButton("snap");
    else snapBtn0 = new JToggleButton(icon);
    snapBtn0.setToolTipText("Snap Cross Zero");
    snapBtn0.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(snapBtn0, gbc);
    add(snapBtn0);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.snapt");
    if (icon==null) snapBtn1=new JToggleButton("snap");
    else snapBtn1 = new JToggleButton(icon);
    snapBtn1.setToolTipText("Snap Trough");
    snapBtn1.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(snapBtn1, gbc);
    add(snapBtn1);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.snapp");
    if (icon==null) snapBtn2=new JToggleButton("snap");
    else snapBtn2 = new JToggleButton(icon);
    snapBtn2.setToolTipText("Snap Peak");
    snapBtn2.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(snapBtn2, gbc);
    add(snapBtn2);

    // The tooltip calls this horizon smoothing, and ButtonAction routes it to smoothLine, while
    // smoothmodelBtn below goes to smoothTrace.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.smooth2");
    if (icon==null) smoothBtn = new JToggleButton("Smooth");
    else smoothBtn = new JToggleButton(icon);
    smoothBtn.setToolTipText("Smooth Horizon");
    smoothBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(smoothBtn, gbc);
    add(smoothBtn);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.layervel");
    if (icon==null) parameterBtn = new JToggleButton("Width");
    else parameterBtn = new JToggleButton(icon);
    parameterBtn.setToolTipText("Set Trace Window Width");
    parameterBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(parameterBtn, gbc);
    add(parameterBtn);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.modIcon");
    if (icon==null) smoothmodelBtn=new JToggleButton("smooth");
    else smoothmodelBtn = new JToggleButton(icon);
    smoothmodelBtn.setToolTipText("Smooth Segy Trace");
    smoothmodelBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(smoothmodelBtn, gbc);
    add(smoothmodelBtn);

    // The fallback caption reuses the text smooth even though the tooltip says restore; only the
    // icon tells the two apart when icons load.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.reset");
    if (icon==null) restoreBtn = new JToggleButton("smooth");
    else restoreBtn = new JToggleButton(icon);
    restoreBtn.setToolTipText("Restore Segy Trace");
    restoreBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(restoreBtn, gbc);
    add(restoreBtn);

    // Selection on this toggle is free to change on each click because it is outside the
    // ButtonGroup, unlike the mode toggles around it.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.stadisplay");
    if (icon==null) onOffStrandButton = new JToggleButton("Display");
    else onOffStrandButton = new JToggleButton(icon);
    onOffStrandButton.setToolTipText("On / Off Horizons");
    onOffStrandButton.setPreferredSize(buttonSize);
    onOffStrandButton.setMinimumSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(onOffStrandButton, gbc);
    add(onOffStrandButton);

    sep = new JSeparator(SwingConstants.VERTICAL);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,4,0,4);
    gbl.setConstraints(sep, gbc);
    add(sep);

    // Cancel is a toggle inside the ButtonGroup. Selecting it deselects whichever mode toggle was
    // active, and the click then calls cancelFunction.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.clearAll");
    if (icon==null) clearBtn = new JToggleButton("Cancel");
    else clearBtn = new JToggleButton(icon);
    clearBtn.setToolTipText("Cancel");
    clearBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(clearBtn, gbc);
    add(clearBtn);

    sep = new JSeparator(SwingConstants.VERTICAL);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,4,0,4);
    gbl.setConstraints(sep, gbc);
    add(sep);

    // Undo and redo are always enabled or disabled together with the rest through onOffButtons;
    // nothing here tracks whether a history step is available.
    icon = Preferences.getResourceImageIcon("tomoplus.icon.undo");
    if (icon==null) undoBtn = new JButton("Undo");
    else undoBtn = new JButton(icon);
    undoBtn.setToolTipText("Undo");
    undoBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(undoBtn, gbc);
    add(undoBtn);

    icon = Preferences.getResourceImageIcon("tomoplus.icon.redo");
    if (icon==null) redoBtn = new JButton("Redo");
    else redoBtn = new JButton(icon);
    redoBtn.setToolTipText("Redo");
    redoBtn.setPreferredSize(buttonSize);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(redoBtn, gbc);
    add(redoBtn);

    sep = new JSeparator(SwingConstants.VERTICAL);
    gbc.gridx = column++;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,4,0,4);
    gbl.setConstraints(sep, gbc);
    add(sep);

    // Apply uses a text label only, with no icon lookup. Zero margins keep the padded caption
    // tight inside the button border.
    applyBtn = new JButton(" Apply ");
    applyBtn.setEnabled(false);
    applyBtn.setToolTipText("Apply Reflection Statics");
    applyBtn.setMargin(new Insets(0, 0, 0, 0));
    gbc.gridx = column++;
    gbc.gridy = 0;
    // applyBtn is the only component with a nonzero weightx, so all spare horizontal width goes to
    // column 29. Because its anchor is WEST, the button stays at that column's left edge, and the
    // whole row stays packed to the left instead of being centered. Any positive value gives the
    // same result while it is the only weighted column.
    gbc.weightx = 10.0;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(0,0,0,0);
    gbl.setConstraints(applyBtn, gbc);
    add(applyBtn);

  }

/**
 * A single ButtonAction instance serves every button, and it dispatches on the event source. A
 * button added to the toolbar also needs a branch in ButtonAction, or its clicks are ignored.
 */
private void setActions() {
  ButtonAction action = new ButtonAction();
  ampUpButton.addActionListener(action);
  ampDownButton.addActionListener(action);
  addLayerBtn.addActionListener(action);
  copyLayerBtn.addActionListener(action);
  copyLayerBtn2.addActionListener(action);
  moveLayerBtn.addActionListener(action);
  deleteLayerBtn.addActionListener(action);
  addPointBtn.addActionListener(action);
  movePointBtn.addActionListener(action);
  deletePointBtn.addActionListener(action);
  smoothBtn.addActionListener(action);
  clearBtn.addActionListener(action);
  undoBtn.addActionListener(action);
  redoBtn.addActionListener(action);
  parameterBtn.addActionListener(action);
  onOffStrandButton.addActionListener(action);
  smoothmodelBtn.addActionListener(action);
  restoreBtn.addActionListener(action);
  snapBtn0.addActionListener(action);
  snapBtn1.addActionListener(action);
  snapBtn2.addActionListener(action);
  zoomInButton.addActionListener(action);
  zoomOutButton.addActionListener(action);
  applyBtn.addActionListener(action);
}

/**
 * Compares the event source by identity against each button field in turn and calls the matching
 * Listener method. A source that matches no field falls through every branch and nothing is
 * called. Disabled Swing buttons raise no action events, so no callback happens before
 * onOffButtons(true).
 */
private class ButtonAction implements ActionListener {
  public void actionPerformed(ActionEvent event) {
    Object object = event.getSource();
    // For toggle buttons the selection has already changed when actionPerformed runs, which is why
    // the onOffStrand branch can read isSelected to report the new state.
    if (object==ampUpButton) listener.ampUp();
    else if (object==ampDownButton) listener.ampDown();
    else if (object==addLayerBtn) listener.addLayer();
    else if (object==copyLayerBtn) listener.copyLayer();
    else if (object==copyLayerBtn2) listener.copyLayer2();
    else if (object==moveLayerBtn) listener.moveLayer();
    else if (object==deleteLayerBtn) listener.deleteLayer();
    else if (object==addPointBtn) listener.addPoint();
    else if (object==movePointBtn) listener.movePoint();
    else if (object==deletePointBtn) listener.deletePoint();
    else if (object==smoothBtn) listener.smoothLine();
    else if (object==clearBtn) listener.cancelFunction();
    else if (object==undoBtn) listener.undo();
    else if (object==redoBtn) listener.redo();
    else if (object==parameterBtn) listener.setParameter();
    else if (object==onOffStrandButton)
      listener.onOffStrand(!onOffStrandButton.isSelected());
    else if (object==smoothmodelBtn) listener.smoothTrace();
    else if (object==restoreBtn) listener.restoreTrace();
    else if (object==snapBtn0) listener.snapPeak(0);
    else if (object==snapBtn1) listener.snapPeak(1);
    else if (object==snapBtn2) listener.snapPeak(2);
    else if (object==zoomInButton) listener.zoomIn();
    else if (object==zoomOutButton) listener.zoomOut();
    else if (object==applyBtn) listener.apply();
  }
}

  /**
   * Sets the enabled flag of all 24 buttons to the same value. It does not change any toggle's
   * selected state, so a mode chosen before disabling is still selected after re-enabling. The
   * constructor calls it with false.
   */
  public void onOffButtons(boolean onOff){
    ampUpButton.setEnabled(onOff);
    ampDownButton.setEnabled(onOff);
    addLayerBtn.setEnabled(onOff);
    copyLayerBtn.setEnabled(onOff);
    copyLayerBtn2.setEnabled(onOff);
    moveLayerBtn.setEnabled(onOff);
    deleteLayerBtn.setEnabled(onOff);
    addPointBtn.setEnabled(onOff);
    movePointBtn.setEnabled(onOff);
    deletePointBtn.setEnabled(onOff);
    smoothBtn.setEnabled(onOff);
    clearBtn.setEnabled(onOff);
    undoBtn.setEnabled(onOff);
    redoBtn.setEnabled(onOff);
    parameterBtn.setEnabled(onOff);
    onOffStrandButton.setEnabled(onOff);
    smoothmodelBtn.setEnabled(onOff);
    restoreBtn.setEnabled(onOff);
    snapBtn0.setEnabled(onOff);
    snapBtn1.setEnabled(onOff);
    snapBtn2.setEnabled(onOff);
    zoomInButton.setEnabled(onOff);
    zoomOutButton.setEnabled(onOff);
    applyBtn.setEnabled(onOff);
  }

  /**
   * Puts the 16 mode toggles into one ButtonGroup, so selecting any of them clears the others.
   * Once one is selected, Swing's grouped toggle model keeps a selection: clicking the selected
   * toggle again leaves it pressed but still fires its action. The group is held only by the
   * buttons themselves.
   */
  private void groupButtons(){
    ButtonGroup bg=new ButtonGroup();
    bg.add(addLayerBtn);
    bg.add(copyLayerBtn);
    bg.add(copyLayerBtn2);
    bg.add(moveLayerBtn);
    bg.add(deleteLayerBtn);
    bg.add(addPointBtn);
    bg.add(movePointBtn);
    bg.add(deletePointBtn);
    bg.add(parameterBtn);
    bg.add(smoothBtn);
    bg.add(smoothmodelBtn);
    bg.add(clearBtn);
    bg.add(restoreBtn);
    bg.add(snapBtn0);
    // onOffStrandButton is deliberately not added, so its on or off state survives any change of
    // editing mode.
    bg.add(snapBtn1);
    bg.add(snapBtn2);
  }

}
