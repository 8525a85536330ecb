/*
 * Builds a single-row Swing tool bar for viewing trace data, with data-file navigation,
 * gather-type selection, shot stepping, display zoom and amplitude controls, and
 * processing-sequence actions. The constructor lays out every component once through init(),
 * placing each one in the next grid column from left to right, and then hides the data-file group.
 * Most controls start disabled. onOff_AllButton and onOff_AllButton2 switch them on or off
 * together, and the getters and package-visible fields give the rest of the package access to
 * attach behaviour. setNextPreviousTip relabels the step-button tool tips to match the chosen
 * gather type.
 */
package com.torvatec.prep;

import com.torvatec.gui.framework.ToolBar;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Fields without the private modifier can be reached from the rest of the package; every private
 * control has a matching public getter instead.
 */
public class ViewToolBar extends ToolBar {
    /**
     * segyLabel, projectSep, prevProjectButton, nextProjectButton and segyNameBox form the
     * data-file group that visibleProjectButton shows or hides as a unit.
     */
    JLabel segyLabel;
    JSeparator projectSep;
    JButton prevProjectButton;
    JButton nextProjectButton;
    /**
     * Editable, so a name can be typed as well as picked from the list.
     */
    JComboBox segyNameBox;
    /**
     * The three gather toggles share one ButtonGroup, so selecting one deselects the others; they
     * match type codes 1, 2 and 3 in setNextPreviousTip.
     */
    JToggleButton shotButton;
    JToggleButton receiverButton;
    JToggleButton offsetButton;
    JButton controlPanelButton;
    private JButton zoomInButton, zoomOutButton;
    /**
     * The z pair changes the time interval and the h pair changes the trace interval, going by
     * their tool tips.
     */
    JButton zoomInzButton, zoomOutzButton;
    JButton zoomInhButton, zoomOuthButton;
    JButton ampupButton, ampdownButton;
    JLabel idLabel;
    /**
     * Shot stepping interval, sequence number and shot ID inputs, all disabled until
     * onOff_AllButton2 enables them.
     */
    private JTextField sequenceTextField, shotIntervalText, shotIDText;
    private JButton nextButton, prevButton, pprocessButton, nprocessButton, processSeqButton,
            datumingBtn, queueButton;
    /**
     * Holds two fixed choices: index 0 is "All Gathers" and index 1 is "Selected Gathers".
     */
    private JComboBox applyList;

    /**
     * Picking and selection controls. Of these, only selectTraceBtn is switched by
     * onOff_AllButton2; the others stay disabled here.
     */
    JToggleButton addLayerBtn, trackerBtn, selectTraceBtn;
    JButton clearAllPickButton, savePickButton;

    /**
     * All layout work happens in init(), so the fields are non-null as soon as the constructor
     * returns.
     */
    public ViewToolBar() {
        super();
        init();
        // Runs after init() because visibleProjectButton dereferences the data-file group fields,
        // which init() creates.
        this.visibleProjectButton(false);
    }

    /**
     * Every component goes into row 0 of one GridBagLayout. A single GridBagConstraints is reused
     * throughout, so each block must reset any setting the previous block changed and that it does
     * not want to inherit.
     */
    private void init() {
        // default button size
        Dimension d = new Dimension(25, 25);

        // Column counter. Each component takes gridx = col++, so its column is its place in the
        // order the blocks run.
        int col = 0;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(layout);

        // Icon lookups may return null. In that case every button here falls back to a short text
        // label or an empty button, so the bar still builds without image resources.
        ImageIcon iconFileName = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");
        if (iconFileName == null) {
            prevProjectButton = new JButton("PF");
        } else {
            prevProjectButton = new JButton(iconFileName);
        }
        // Swing ignores a press that comes within 200 ms of the previous one, so a fast double
        // click steps only one file.
        prevProjectButton.setMultiClickThreshhold(200);   // 200  milisecond
        prevProjectButton.setToolTipText("Previous Data File");
        prevProjectButton.setPreferredSize(d);
        prevProjectButton.setMinimumSize(d);
        // These insets, fill and anchor values carry over to every following component until a
        // later block overrides them.
        c.gridx = col++;
        c.gridwidth = 1;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // GridBagLayout stores a copy of the constraints, so changing c afterwards does not move
        // components that are already placed.
        layout.setConstraints(prevProjectButton, c);
        add(prevProjectButton);

        segyLabel = new JLabel("Data");
        c.gridx = col++;
        layout.setConstraints(segyLabel, c);
        add(segyLabel);

        iconFileName = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");
        if (iconFileName == null) {
            nextProjectButton = new JButton("NF");
        } else {
            nextProjectButton = new JButton(iconFileName);
        }
        nextProjectButton.setMultiClickThreshhold(200);
        nextProjectButton.setToolTipText("Next Data File");
        nextProjectButton.setPreferredSize(d);
        nextProjectButton.setMinimumSize(d);
        c.gridx = col++;
        layout.setConstraints(nextProjectButton, c);
        add(nextProjectButton);

        segyNameBox = new JComboBox();
        segyNameBox.setEditable(true);
        segyNameBox.setMinimumSize(new Dimension(160, 25));
        segyNameBox.setPreferredSize(new Dimension(160, 25));
        c.gridx = col++;
        // The combo box spans three columns. With col at 3 here it occupies columns 3, 4 and 5.
        c.gridwidth = 3;
        layout.setConstraints(segyNameBox, c);
        add(segyNameBox);

        // These two increments skip the extra columns spanned by segyNameBox, moving col from 4 to
        // 6 so the separator lands in column 6 rather than overlapping the combo box.
        c.gridx = col++;
        c.gridx = col++;

        projectSep = new JSeparator(JSeparator.VERTICAL);
        c.gridx = col++;
        // The width goes back to 1 here; otherwise every later component would also span three
        // columns.
        c.gridwidth = 1;
        // Vertical fill stretches the separator to the row height. The centred anchor and side
        // insets leave a small gap on either side.
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 2, 0, 2);
        layout.setConstraints(projectSep, c);
        add(projectSep);

        // CSG, CRG and COG use zero margins so their text fits the compact bar, and they stay
        // disabled until the bulk enable.
        shotButton = new JToggleButton("CSG");
        shotButton.setMargin(new Insets(0, 0, 0, 0));
        shotButton.setToolTipText("Common Shot Gather");
        shotButton.setEnabled(false);
        c.gridx = col++;
        // Restores the no-fill, west-anchored, zero-inset settings after the separator's values.
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(shotButton, c);
        add(shotButton);

        receiverButton = new JToggleButton("CRG");
        receiverButton.setMargin(new Insets(0, 0, 0, 0));
        receiverButton.setToolTipText("Common Receiver Gather");
        receiverButton.setEnabled(false);
        c.gridx = col++;
        layout.setConstraints(receiverButton, c);
        add(receiverButton);

        offsetButton = new JToggleButton("COG");
        offsetButton.setMargin(new Insets(0, 0, 0, 0));
        offsetButton.setToolTipText("Common Offset Gather");
        offsetButton.setEnabled(false);
        c.gridx = col++;
        layout.setConstraints(offsetButton, c);
        add(offsetButton);

        ButtonGroup g = new ButtonGroup();
        g.add(shotButton);
        g.add(receiverButton);
        g.add(offsetButton);
        // Shot gather is the initial selection, which matches the "Next Shot" and "Previous Shot"
        // tool tips set below.
        shotButton.setSelected(true);

        // Builds the separator and uses up one column index.
        JSeparator sep = new JSeparator(JSeparator.VERTICAL);
        c.gridx = col++;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 4, 0, 2);
        layout.setConstraints(sep, c);

        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
        if (icon == null) {
            prevButton = new JButton("Prev");
        } else {
            prevButton = new JButton(icon);
        }
        // Disabled until onOff_AllButton2 is called with true.
        prevButton.setEnabled(false);
        prevButton.setToolTipText("Previous Shot");
        prevButton.setPreferredSize(d);
        prevButton.setMinimumSize(d);
        c.gridx = col++;
        c.insets = new Insets(0, 0, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        layout.setConstraints(prevButton, c);
        add(prevButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
        if (icon == null) {
            nextButton = new JButton("Next");
        } else {
            nextButton = new JButton(icon);
        }
        nextButton.setEnabled(false);
        nextButton.setToolTipText("Next Shot");
        nextButton.setPreferredSize(d);
        nextButton.setMinimumSize(d);
        c.gridx = col++;
        layout.setConstraints(nextButton, c);
        add(nextButton);

        // Plain label kept only in a local variable, because nothing changes it after
        // construction.
        JLabel label = new JLabel(" Interval ");
        label.setToolTipText("Skip Shots");
        c.gridx = col++;
        layout.setConstraints(label, c);
        add(label);

        // Starts at 1; setShotIntervalText restores this same value.
        shotIntervalText = new JTextField("1");
        shotIntervalText.setEnabled(false);
        shotIntervalText.setPreferredSize(new Dimension(40, 20));
        shotIntervalText.setMinimumSize(new Dimension(40, 20));
        c.gridx = col++;
        layout.setConstraints(shotIntervalText, c);
        add(shotIntervalText);

        label = new JLabel(" Seq# ");
        label.setToolTipText("Select Shot");
        c.gridx = col++;
        layout.setConstraints(label, c);
        add(label);

        // Left empty and disabled until the bulk enable.
        sequenceTextField = new JTextField();
        sequenceTextField.setEnabled(false);
        sequenceTextField.setPreferredSize(new Dimension(40, 20));
        sequenceTextField.setMinimumSize(new Dimension(40, 20));
        c.gridx = col++;
        layout.setConstraints(sequenceTextField, c);
        add(sequenceTextField);

        // Held in a field so it stays reachable after construction, unlike the other labels.
        idLabel = new JLabel(" ShotID ");
        idLabel.setToolTipText("Select Shot");
        c.gridx = col++;
        layout.setConstraints(idLabel, c);
        add(idLabel);

        shotIDText = new JTextField();
        shotIDText.setEnabled(false);
        shotIDText.setPreferredSize(new Dimension(40, 20));
        shotIDText.setMinimumSize(new Dimension(40, 20));
        c.gridx = col++;
        layout.setConstraints(shotIDText, c);
        add(shotIDText);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
        if (icon == null) {
            zoomInButton = new JButton("Zoom In");
        } else {
            zoomInButton = new JButton(icon);
        }
        zoomInButton.setToolTipText("Zoom In 2X");
        zoomInButton.setMinimumSize(d);
        zoomInButton.setPreferredSize(d);
        zoomInButton.setEnabled(false);
        c.gridx = col++;
        // Fixes the row at 0 and gives zero weight, so this column takes no share of extra width
        // and the components keep their preferred sizes.
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // The 3-pixel left inset separates the zoom pair from the shot fields; the top and bottom
        // insets pad the icon buttons inside the row.
        c.insets = new Insets(3, 3, 3, 0);
        layout.setConstraints(zoomInButton, c);
        add(zoomInButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
        if (icon == null) {
            zoomOutButton = new JButton("Zoom Out");
        } else {
            zoomOutButton = new JButton(icon);
        }
        zoomOutButton.setToolTipText("Zoom out by 1/2");
        zoomOutButton.setMinimumSize(d);
        zoomOutButton.setPreferredSize(d);
        zoomOutButton.setEnabled(false);
        c.gridx = col++;
        // Left inset set back to 0, so the zoom-out button sits flush against zoom-in.
        c.insets = new Insets(3, 0, 3, 0);
        layout.setConstraints(zoomOutButton, c);
        add(zoomOutButton);

        sep = new JSeparator(JSeparator.VERTICAL);
        c.gridx = col++;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 2, 0, 2);
        layout.setConstraints(sep, c);
        add(sep);

        iconFileName = Preferences.getResourceImageIcon("tomoplus.icon.segydp");
        if (iconFileName == null) {
            // With no icon the button is created blank, unlike the earlier buttons, which fall
            // back to text.
            controlPanelButton = new JButton();
        } else {
            controlPanelButton = new JButton(iconFileName);
        }
        controlPanelButton.setMargin(new Insets(0, 0, 0, 0));
        controlPanelButton.setToolTipText("Trace Control");
        controlPanelButton.setPreferredSize(d);
        controlPanelButton.setMinimumSize(d);
        controlPanelButton.setEnabled(false);
        c.gridx = col++;
        c.insets = new Insets(3, 0, 3, 0);
        layout.setConstraints(controlPanelButton, c);
        add(controlPanelButton);

        // the zoom in and zoom out in trace horizontal and vertical
        icon = Preferences.getResourceImageIcon("tomoplus.icon.traceincrease");
        if (icon == null) {
            zoomInhButton = new JButton();
        } else {
            zoomInhButton = new JButton(icon);
        }
        // Zero margins let the icon fill the 25x25 button.
        zoomInhButton.setMargin(new Insets(0, 0, 0, 0));
        zoomInhButton.setToolTipText("Trace Interval Increase");

        zoomInhButton.setMinimumSize(d);
        zoomInhButton.setPreferredSize(d);
        zoomInhButton.setEnabled(false);
        c.gridx = col++;
        layout.setConstraints(zoomInhButton, c);
        add(zoomInhButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.tracedecrease");
        if (icon == null) {
            zoomOuthButton = new JButton();
        } else {
            zoomOuthButton = new JButton(icon);
        }
        zoomOuthButton.setMargin(new Insets(0, 0, 0, 0));
        zoomOuthButton.setToolTipText("Trace Interval Decrease");
        zoomOuthButton.setMinimumSize(d);
        zoomOuthButton.setPreferredSize(d);
        zoomOuthButton.setEnabled(false);
        c.gridx = col++;
        layout.setConstraints(zoomOuthButton, c);
        add(zoomOuthButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.timeincrease");
        if (icon == null) {
            zoomInzButton = new JButton();
        } else {
            zoomInzButton = new JButton(icon);
        }
        zoomInzButton.setMargin(new Insets(0, 0, 0, 0));
        zoomInzButton.setToolTipText("Time Interval Increase");
        zoomInzButton.setMinimumSize(d);
        zoomInzButton.setPreferredSize(d);
        zoomInzButton.setEnabled(false);
        c.gridx = col++;
        layout.setConstraints(zoomInzButton, c);
        add(zoomInzButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.timedecrease");
        if (icon == null) {
            zoomOutzButton = new JButton();
        } else {
            zoomOutzButton = new JButton(icon);
        }
        zoomOutzButton.setMargin(new Insets(0, 0, 0, 0));
        zoomOutzButton.setToolTipText("Time Interval Decrease");
        zoomOutzButton.setMinimumSize(d);
        zoomOutzButton.setPreferredSize(d);
        zoomOutzButton.setEnabled(false);
        c.gridx = col++;
        layout.setConstraints(zoomOutzButton, c);
        add(zoomOutzButton);

        // Amplitude scaling pair for the trace display, following the same icon-or-blank pattern
        // as the interval buttons.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.ampup");
        if (icon == null) {
            ampupButton = new JButton();
        } else {
            ampupButton = new JButton(icon);
        }
        ampupButton.setMargin(new Insets(0, 0, 0, 0));
        ampupButton.setToolTipText("Trace Amplitude Increase");
        ampupButton.setMinimumSize(d);
        ampupButton.setPreferredSize(d);
        ampupButton.setEnabled(false);
        c.gridx = col++;
        layout.setConstraints(ampupButton, c);
        add(ampupButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.ampdown");
        if (icon == null) {
            ampdownButton = new JButton();
        } else {
            ampdownButton = new JButton(icon);
        }
        ampdownButton.setMargin(new Insets(0, 0, 0, 0));
        ampdownButton.setToolTipText("Trace Amplitude Decrease");
        ampdownButton.setMinimumSize(d);
        ampdownButton.setPreferredSize(d);
        ampdownButton.setEnabled(false);
        c.gridx = col++;
        // Re-sets the same insets already in effect, so this statement leaves the placement
        // unchanged.
        c.insets = new Insets(3, 0, 3, 0);
        layout.setConstraints(ampdownButton, c);
        add(ampdownButton);

        sep = new JSeparator(JSeparator.VERTICAL);
        c.gridx = col++;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 4, 0, 2);
        layout.setConstraints(sep, c);
        add(sep);

        // Add Layer Button
        icon = Preferences.getResourceImageIcon("tomoplus.icon.addLayer");
        if (icon == null) {
            addLayerBtn = new JToggleButton();
        } else {
            addLayerBtn = new JToggleButton(icon);
        }
        addLayerBtn.setToolTipText("Pick Line");
        addLayerBtn.setPreferredSize(d);
        addLayerBtn.setMinimumSize(d);
        addLayerBtn.setEnabled(false);
        // Takes the next column index like the other controls.
        c.gridx = col++;
        c.insets = new Insets(3, 0, 3, 0);
        layout.setConstraints(addLayerBtn, c);

        // Tracker Button
        icon = Preferences.getResourceImageIcon("images/import.gif");
        if (icon == null) {
            trackerBtn = new JToggleButton("tracker");
        } else {
            trackerBtn = new JToggleButton(icon);
        }
        trackerBtn.setToolTipText("Tracking Line");
        trackerBtn.setPreferredSize(d);
        trackerBtn.setMinimumSize(d);
        trackerBtn.setEnabled(false);
        c.gridx = col++;
        c.insets = new Insets(3, 0, 3, 0);
        layout.setConstraints(trackerBtn, c);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.clear");
        if (icon == null) {
            // An empty string label, so with no icon the button has no text.
            clearAllPickButton = new JButton("");
        } else {
            clearAllPickButton = new JButton(icon);
        }
        clearAllPickButton.setToolTipText("Remove Picks");
        clearAllPickButton.setPreferredSize(d);
        clearAllPickButton.setMinimumSize(d);
        clearAllPickButton.setEnabled(false);
        c.gridx = col++;
        layout.setConstraints(clearAllPickButton, c);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.save");
        if (icon == null) {
            savePickButton = new JButton("");
        } else {
            savePickButton = new JButton(icon);
        }
        savePickButton.setMargin(new Insets(0, 0, 0, 0));
        savePickButton.setFocusPainted(false);
        savePickButton.setEnabled(false);
        savePickButton.setToolTipText("Save Picks");
        // 23x23 instead of the shared 25x25 size, matching processSeqButton.
        savePickButton.setPreferredSize(new Dimension(23, 23));
        savePickButton.setMinimumSize(new Dimension(23, 23));
        c.gridx = col++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 0, 3, 2);
        layout.setConstraints(savePickButton, c);

        sep = new JSeparator(JSeparator.VERTICAL);
        c.gridx = col++;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 4, 0, 4);
        layout.setConstraints(sep, c);

        // Text-only button with no icon lookup. Its focus ring is not painted, which keeps the
        // small button readable.
        processSeqButton = new JButton("PS");
        processSeqButton.setMargin(new Insets(0, 0, 0, 0));
        processSeqButton.setFocusPainted(false);
        processSeqButton.setEnabled(false);
        processSeqButton.setToolTipText("Processing Sequence and Parameters");
        processSeqButton.setPreferredSize(new Dimension(23, 23));
        processSeqButton.setMinimumSize(new Dimension(23, 23));
        c.gridx = col++;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(3, 0, 3, 2);
        layout.setConstraints(processSeqButton, c);
        add(processSeqButton);

        // Reuses the same prev and next icon keys as the shot stepping buttons; the tool tips tell
        // the two pairs apart.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
        if (icon == null) {
            pprocessButton = new JButton("Prev");
        } else {
            pprocessButton = new JButton(icon);
        }
        pprocessButton.setEnabled(false);
        pprocessButton.setToolTipText("Previous Process");
        pprocessButton.setPreferredSize(d);
        pprocessButton.setMinimumSize(d);
        c.gridx = col++;
        c.insets = new Insets(3, 0, 3, 0);
        layout.setConstraints(pprocessButton, c);
        add(pprocessButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
        if (icon == null) {
            nprocessButton = new JButton("Next");
        } else {
            nprocessButton = new JButton(icon);
        }
        nprocessButton.setEnabled(false);
        nprocessButton.setToolTipText("Next Process");
        nprocessButton.setPreferredSize(d);
        nprocessButton.setMinimumSize(d);
        c.gridx = col++;
        layout.setConstraints(nprocessButton, c);
        add(nprocessButton);

        sep = new JSeparator(JSeparator.VERTICAL);
        c.gridx = col++;
        // Explicitly sets row 0, zero weights, fill and anchor here and in the blocks below, so
        // these components do not depend on what earlier blocks left in c.
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 4, 0, 4);
        layout.setConstraints(sep, c);
        add(sep);

        // Text button sized by its label because it gets no preferred size; its zero margins keep
        // it narrow.
        queueButton = new JButton("Queue");
        queueButton.setEnabled(false);
        queueButton.setToolTipText("Queue Processing Sequence");
        queueButton.setMargin(new Insets(0, 0, 0, 0));
        c.gridx = col++;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(queueButton, c);
        add(queueButton);

        // Stored as datumingBtn but shown as "Apply", and exposed through getDatumingButton.
        datumingBtn = new JButton(" Apply ");
        datumingBtn.setEnabled(false);
        datumingBtn.setToolTipText("Apply Processing Sequence");
        datumingBtn.setMargin(new Insets(0, 0, 0, 0));
        c.gridx = col++;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(datumingBtn, c);
        add(datumingBtn);

        sep = new JSeparator(JSeparator.VERTICAL);
        c.gridx = col++;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 4, 0, 4);
        layout.setConstraints(sep, c);
        add(sep);

        // Not editable, so only the two listed choices can be selected.
        applyList = new JComboBox(new String[]{"All Gathers", "Selected Gathers"});
        applyList.setEditable(false);
        applyList.setEnabled(false);
        applyList.setMaximumSize(new Dimension(50, 20));
        applyList.setMinimumSize(new Dimension(50, 20));
        applyList.setToolTipText("Apply to All/Selected Gathers");
        c.gridx = col++;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        // Larger top and bottom insets than the buttons keep the combo box shorter than the row.
        c.insets = new Insets(5, 0, 5, 0);
        layout.setConstraints(applyList, c);
        add(applyList);

        icon = Preferences.getResourceImageIcon("images/OctaLetter.gif");
        if (icon == null) {
            selectTraceBtn = new JToggleButton("Select");
        } else {
            selectTraceBtn = new JToggleButton(icon);
        }
        // The HTML tool tip renders as several lines, one mouse gesture per line.
        selectTraceBtn.setToolTipText("<html>Select Trace Data For QC Panel:<br>1) Mouse drag to create new rectangle (quadrilateral)<br>2) Mouse drag edge to shift side<br>3) Mouse drag vertex to change adjacent sides<br>4) Mouse drag center to shift quadrilateral<br>5) Mouse wheel to change quadrilateral depth<br>6) Right mouse button double click to remove quadrilateral</html>");
        // A one-second multi-click threshold: presses within 1000 ms of the previous one do not
        // fire another action.
        selectTraceBtn.setMultiClickThreshhold(1000); // 1000 milisecond
        selectTraceBtn.setPreferredSize(d);
        selectTraceBtn.setMinimumSize(d);
        selectTraceBtn.setEnabled(false);
        c.gridx = col++;
        c.insets = new Insets(5, 0, 5, 0);
        layout.setConstraints(selectTraceBtn, c);
        add(selectTraceBtn);

    }

    /**
     * Accessors for private controls. Each returns the component that init() created, so listeners
     * attached through them act on the live bar.
     */
    public JButton getNextButton() {
        return nextButton;
    }
    
    public JButton getPrevButton() {
        return prevButton;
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
    
    public JButton getQueueButton() {
        return queueButton;
    }
    
    public JButton getDatumingButton() {
        return datumingBtn;
    }
   
    public JButton getProcessSequenceButton() {
        return processSeqButton;
    }
    
    /**
     * Returns the live field, so callers read and parse its text themselves.
     */
    public JTextField getShotIntervalText() {
        return  shotIntervalText;
    }
    
    public JTextField getShotSeqText() {
        return sequenceTextField;
    }
    
    public JTextField getShotIDText() {
        return shotIDText;
    }
    
    /**
     * Puts the interval back to its initial value of 1 without changing whether the field is
     * enabled.
     */
    public void setShotIntervalText() {
     shotIntervalText.setText("1");
    }
    
    /**
     * Full switch. It covers everything in onOff_AllButton2 plus the Apply button and the
     * apply-scope combo box; the data-file group and the pick controls other than selectTraceBtn
     * are left unchanged.
     */
    public void onOff_AllButton(boolean b) {
    	 // b: onOff
       onOff_AllButton2 (b);
       datumingBtn.setEnabled(b);
       queueButton.setEnabled(b);
       applyList.setEnabled(b);
       // Only when enabling does it reset the scope to index 0, "All Gathers", so each enable
       // starts from that default. Disabling keeps the current choice.
       if (b) applyList.setSelectedIndex(0);
    };
    
    /**
     * Despite its name, returns the All/Selected Gathers scope combo box.
     */
    public JComboBox getShotList (){
    	return applyList;
    }
    
    public JButton getSavePickButton () {
    	return savePickButton;
    }

    /**
     * Partial switch covering gather, display, stepping and process-navigation controls. Callers
     * that also need Apply and the scope list should use onOff_AllButton.
     */
    public void onOff_AllButton2 (boolean b) {
        // no apply
        shotButton.setEnabled(b); 
        receiverButton.setEnabled(b); 
        offsetButton.setEnabled(b); 
        controlPanelButton.setEnabled(b); 
        zoomInButton.setEnabled(b); 
        zoomOutButton.setEnabled(b); 
        controlPanelButton.setEnabled(b); 
        zoomInzButton.setEnabled(b);  
        zoomOutzButton.setEnabled(b); 
        zoomInhButton.setEnabled(b); 
        zoomOuthButton.setEnabled(b); 
        ampupButton.setEnabled(b); 
        ampdownButton.setEnabled(b); 
        shotIntervalText.setEnabled(b); 
        shotIDText.setEnabled(b); 
        sequenceTextField.setEnabled(b); 
        nextButton.setEnabled(b); 
        prevButton.setEnabled(b); 
        pprocessButton.setEnabled(b); 
        nprocessButton.setEnabled(b); 
        processSeqButton.setEnabled(b); 
        queueButton.setEnabled(b); 
        selectTraceBtn.setEnabled(b); 
    };
  

    /**
     * Updates only the tool tips, not the button actions. Any type other than 1, 2 or 3 leaves the
     * current tool tips unchanged.
     */
    public void setNextPreviousTip (int type) {
        // type: shot/recv/offset  is_1/is_2/is_3

        if(type== 1){
            // shot 1
            nextButton.setToolTipText("Next Shot");
            prevButton.setToolTipText("Previous Shot");      
        } else if (type==2){
            // receiver 2
            nextButton.setToolTipText("Next Receiver");
            prevButton.setToolTipText("Previous Receiver");      
        } else if (type==3){
            // offset 3
            nextButton.setToolTipText("Next Offset");
            prevButton.setToolTipText("Previous Offset");      
        }

    }
    
    /**
     * Shows or hides the data-file controls together. GridBagLayout leaves hidden components out
     * of the layout, so the remaining controls close up toward the left.
     */
    public void visibleProjectButton(boolean b) {
        segyLabel.setVisible (b);
        projectSep.setVisible(b);
        prevProjectButton.setVisible(b);
        nextProjectButton.setVisible(b);
        segyNameBox.setVisible(b);
        // Invalidating and then validating makes the layout recompute right away after the
        // visibility change; repaint then redraws the bar in its new arrangement.
        this.invalidate();
        this.validate();
        this.repaint();
        
    }

}
