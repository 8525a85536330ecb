/*
 * Builds the Swing tool bar for the travel-time view. init runs once from the constructor and
 * creates every button and the three text fields. Each button gets an icon looked up by resource
 * key, or a text label when the lookup yields null, plus a tooltip, a 25 by 25 size and a starting
 * enabled state. Only some of the buttons are added to this bar, in a fixed left-to-right order.
 * No listeners are attached here: the getters hand out the live components so other code can wire
 * actions, read or fill the fields, and enable or disable buttons. setShotRMSButton is the only
 * method that changes a component after construction.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.ToolBar;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *<b>ViewToolBar</b>
 *
 * This class creates a ToolBar with operation buttons
 * <p>
 *  
 */
class ViewToolBar extends ToolBar {
    /**
     * Loaded once when the class is initialised and shared by every instance. init looks up the
     * same key again for magnifyButton instead of reusing this constant. init guards its own
     * lookups against null, but these constants get no such check.
     */
    public final static ImageIcon MAGNIFYICON = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
    /**
     * Public and static, so other classes can read it without an instance of this bar.
     */
    public final static ImageIcon POLYGONICON = Preferences.getResourceImageIcon("tomoplus.icon.polygon");
    /**
     * Each JButton field is assigned exactly once, inside init. After the constructor returns,
     * every getter below therefore gives a non-null component.
     */
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private JButton magnifyButton;
    private JButton sortDataSequenceButton;
    private JButton velocityButton;
    private JButton pointButton;
    private JButton buildButton;
    private JButton shotButton;
    private JButton allButton;
    private JButton singleButton;
    private JButton offsetButton;
    private JButton nextButton;
    private JButton prevButton;
    private JButton saveButton;
    private JButton saveButton2;
    private JButton clearButton;
    private JButton spacingButton;
    private JButton rangeButton;
    private JButton overlayButton;
    private JButton autoButton;
    private JButton recipButton;
    private JButton shiftButton;
    private JButton mergeButton;
    private JButton removeTimeButton;
    private JButton removeShotButton;
    private JButton partDataButton;
    private JButton partOffButton;
    private JButton poorPickButton;
    private JButton decimatingButton;
    private JButton VSPButton;
    private JButton crossholeButton;
    private JButton rtosButton;
    private JButton chVelocityButton;
    private JButton shotRMSButton; 
    private JButton applyGridButton;
    private JButton addStaticsButton;
    private JButton dataInfoButton;
    private JButton removePoorButton;
    private JButton pauseButton;
    private JButton autoBackButton;
    private JButton poorPickSingleButton;
    
    /**
     * These fields start disabled. The interval field holds "1" and the other two are empty. They
     * are exposed through getters so that other code can fill or read them.
     */
    private JTextField shotidTextField;
    private JTextField sequenceTextField;
    private JTextField intervalTextField;

    /**
     * Creates the toolbar and its buttons.
     */
    public ViewToolBar() {
        // All components are created here before the bar can be shown. No other method creates or
        // replaces them, so references taken from the getters stay valid for the life of the bar.
        init();
    }

    /**
     * Each block follows the same steps: look up an icon, fall back to a text-labelled button when
     * the lookup yields null, then set the enabled state, tooltip and sizes. Only the blocks that
     * call add put a button on this bar. The order of those add calls is the on-screen order: zoom
     * in, zoom out, magnify, all, single, offset, back, previous, pause, next, auto, the three
     * labelled fields, poor picks, build, clear, velocity, save.
     */
    private void init() {
        // FlowLayout places each child at its preferred size, so this is the size every button
        // gets on the bar. The sixteen added buttons take 16 × 25 = 400 pixels, and the three
        // fields add 3 × 60 = 180, before any label widths.
        Dimension buttonDimension = new Dimension(25, 25);
        // Left-aligned with zero horizontal and vertical gaps, so components sit edge to edge
        // starting at the left end of the bar.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The group lives only in this local variable and is filled further down, after the clear
        // button has been added.
        ButtonGroup buttonGroup = new ButtonGroup();

        ImageIcon icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
        // A null lookup is not an error here. The button simply shows its text label instead, and
        // the sizing calls that follow still apply.
        if (icon == null) {
            zoomInButton = new JButton("Zoom In");
        } else {
            zoomInButton = new JButton(icon);
        }
        // Starts disabled. Nothing in this class enables it later, so it stays off until code
        // holding the getter's result turns it on. The same holds for every button below that
        // starts disabled, except the RMS button.
        zoomInButton.setEnabled(false);
        zoomInButton.setToolTipText("Zoom In 2X");
        zoomInButton.setMinimumSize(buttonDimension);
        zoomInButton.setPreferredSize(buttonDimension);
        add(zoomInButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
        if (icon == null) {
            zoomOutButton = new JButton("Zoom Out");
        } else {
            zoomOutButton = new JButton(icon);
        }
        zoomOutButton.setEnabled(false);
        zoomOutButton.setToolTipText("Zoom out by 1/2");
        zoomOutButton.setMinimumSize(buttonDimension);
        zoomOutButton.setPreferredSize(buttonDimension);
        add(zoomOutButton);

        // Same key as MAGNIFYICON, looked up a second time rather than taken from the constant.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
        if (icon == null) {
            magnifyButton = new JButton("Magnify");
        } else {
            magnifyButton = new JButton(icon);
        }
        magnifyButton.setEnabled(false);
        magnifyButton.setToolTipText("Enable Magnify Mode");
        // Only the magnify button loses its border. It draws as the bare icon, while its
        // neighbours keep the default button border.
        magnifyButton.setBorder(BorderFactory.createEmptyBorder());
        magnifyButton.setMinimumSize(buttonDimension);
        magnifyButton.setPreferredSize(buttonDimension);
        add(magnifyButton);

        // Built and sized but not added to this bar. It appears on screen only if code using
        // getShotButton places it somewhere.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.shotmapIcon");
        if (icon == null) {
            shotButton = new JButton("ShotMap");
        } else {
            shotButton = new JButton(icon);
        }
        shotButton.setEnabled(false);
        shotButton.setToolTipText("Shot Locations");
        shotButton.setMinimumSize(buttonDimension);
        shotButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.datinfo");
        if (icon == null) {
            dataInfoButton = new JButton("DataInfo");
        } else {
            dataInfoButton = new JButton(icon);
            // A JButton starts enabled, so both branches leave this button enabled. This call only
            // repeats that default, and the text fallback ends up in the same state.
            dataInfoButton.setEnabled(true);
        }
        dataInfoButton.setToolTipText("Data Information");
        dataInfoButton.setMinimumSize(buttonDimension);
        dataInfoButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.srtseq");
        if (icon == null) {
            sortDataSequenceButton = new JButton("SortSequence");
        } else {
            sortDataSequenceButton = new JButton(icon);
            // As with the data-info button, the default enabled state already covers the fallback
            // branch, so both paths produce an enabled button.
            sortDataSequenceButton.setEnabled(true);
        }
        sortDataSequenceButton.setToolTipText("Sort Data Sequence");
        sortDataSequenceButton.setMinimumSize(buttonDimension);
        sortDataSequenceButton.setPreferredSize(buttonDimension);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.allIcon");
        if (icon == null) {
            allButton = new JButton("All");
        } else {
            allButton = new JButton(icon);
        }
        allButton.setEnabled(false);
        allButton.setToolTipText("All Data");
        allButton.setMinimumSize(buttonDimension);
        allButton.setPreferredSize(buttonDimension);
        // The all and single buttons are added next to each other, after magnify.
        add(allButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.singleIcon");
        if (icon == null) {
            singleButton = new JButton("Single");
        } else {
            singleButton = new JButton(icon);
        }
        singleButton.setEnabled(false);
        singleButton.setToolTipText("Single Shot");
        singleButton.setMinimumSize(buttonDimension);
        singleButton.setPreferredSize(buttonDimension);
        add(singleButton);

        // crosshole icon button
        icon = Preferences.getResourceImageIcon("tomoplus.icon.crossholeIcon");
        if (icon == null) {
            crossholeButton = new JButton("Crosshole");
        } else {
            crossholeButton = new JButton(icon);
        }
        // Starts enabled even though init never adds it to this bar. Its state matters only where
        // code that gets it through getCrossholeButton shows it.
        crossholeButton.setEnabled(true);
        crossholeButton.setToolTipText("Crosshole Dispaly");
        crossholeButton.setMinimumSize(buttonDimension);
        crossholeButton.setPreferredSize(buttonDimension);

        // crosshole velocity 
        icon = Preferences.getResourceImageIcon("tomoplus.icon.xholevIcon");
        if (icon == null) {
            chVelocityButton = new JButton("xholev");
        } else {
            chVelocityButton = new JButton(icon);
        }
        chVelocityButton.setEnabled(true);
        chVelocityButton.setToolTipText("Crosshole Velocity");
        chVelocityButton.setMinimumSize(buttonDimension);
        chVelocityButton.setPreferredSize(buttonDimension);

        // vsp icon button
        icon = Preferences.getResourceImageIcon("tomoplus.icon.VSPIcon");
        if (icon == null) {
            VSPButton = new JButton("VSP");
        } else {
            VSPButton = new JButton(icon);
        }
        VSPButton.setEnabled(true);
        VSPButton.setToolTipText("VSP Display");
        VSPButton.setMinimumSize(buttonDimension);
        VSPButton.setPreferredSize(buttonDimension);

        // overlay button
        icon = Preferences.getResourceImageIcon("tomoplus.icon.overlayIcon");
        if (icon == null) {
            overlayButton = new JButton("Overlay");
        } else {
            overlayButton = new JButton(icon);
            // As with the data-info and sort buttons, the JButton default makes this button
            // enabled whichever branch runs.
            overlayButton.setEnabled(true);
        }
        overlayButton.setToolTipText("Overlay Times");
        overlayButton.setMinimumSize(buttonDimension);
        overlayButton.setPreferredSize(buttonDimension);
        
        // shot RMS button
        icon = Preferences.getResourceImageIcon("tomoplus.icon.RMSIcon");
        if (icon == null) {
            shotRMSButton = new JButton("RMS");
        } else {
            shotRMSButton = new JButton(icon);
        }
        // Starts disabled. setShotRMSButton is the single method in this class that later switches
        // it, so the RMS button can be toggled without fetching it first.
        shotRMSButton.setEnabled(false);
        shotRMSButton.setToolTipText("Shot RMS");
        shotRMSButton.setMinimumSize(buttonDimension);
        shotRMSButton.setPreferredSize(buttonDimension);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.shotoffsetIcon");
        if (icon == null) {
            offsetButton = new JButton("Offset");
        } else {
            offsetButton = new JButton(icon);
        }
        offsetButton.setEnabled(false);
        offsetButton.setToolTipText("Single-Shot Offset");
        offsetButton.setMinimumSize(buttonDimension);
        offsetButton.setPreferredSize(buttonDimension);
        // Added directly after single, so the offset button closes the group of display-choice
        // buttons before the navigation group.
        add(offsetButton);
        
        // Added before prev, so the navigation group reads back, previous, pause, next, auto from
        // left to right. The auto button at the far end uses the fastRight key as its mirror.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");
        if (icon == null) {
            autoBackButton = new JButton("Back");
        } else {
            autoBackButton = new JButton(icon);
        }
        autoBackButton.setEnabled(false);
        autoBackButton.setToolTipText("Auto Display");
        autoBackButton.setMinimumSize(buttonDimension);
        autoBackButton.setPreferredSize(buttonDimension);
        add(autoBackButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
        if (icon == null) {
            prevButton = new JButton("Prev");
        } else {
            prevButton = new JButton(icon);
        }
        prevButton.setEnabled(false);
        prevButton.setToolTipText("Previous Shot");
        prevButton.setMinimumSize(buttonDimension);
        prevButton.setPreferredSize(buttonDimension);
        add(prevButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.pause");
        if (icon == null) {
            // The one-letter fallback text keeps this button readable inside the 25 by 25 size if
            // the icon lookup yields null.
            pauseButton = new JButton("P");
        } else {
            pauseButton = new JButton(icon);
        }
        pauseButton.setEnabled(false);
        pauseButton.setToolTipText("Pause");
        pauseButton.setMinimumSize(buttonDimension);
        pauseButton.setPreferredSize(buttonDimension);
        add(pauseButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
        if (icon == null) {
            nextButton = new JButton("Next");
        } else {
            nextButton = new JButton(icon);
        }
        nextButton.setEnabled(false);
        nextButton.setToolTipText("Next Shot");
        nextButton.setMinimumSize(buttonDimension);
        nextButton.setPreferredSize(buttonDimension);
        add(nextButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");
        if (icon == null) {
            autoButton = new JButton("Auto");
        } else {
            autoButton = new JButton(icon);
        }
        // Unlike the back, previous, pause and next buttons, auto starts enabled, so it is the
        // only navigation control usable before other code enables the rest.
        autoButton.setEnabled(true);
        autoButton.setToolTipText("Auto Display");
        autoButton.setMinimumSize(buttonDimension);
        autoButton.setPreferredSize(buttonDimension);
        add(autoButton);       
 
        // display shot interval
        JLabel label = new JLabel(" Interval");
        // The leading space in each label's text is the only separation from the component to its
        // left, because the layout sets no gaps.
        add(label);
        // Starts with the text "1" and five columns. The fixed 60 by 20 sizes below replace the
        // width that the column count would give. FlowLayout reads only the preferred size, so the
        // minimum and maximum only matter to layouts that consult them.
        intervalTextField = new JTextField("1",5);
        intervalTextField.setEnabled(false); 
        intervalTextField.setMinimumSize(new Dimension(60,20));
        intervalTextField.setMaximumSize(new Dimension(60,20));
        intervalTextField.setPreferredSize(new Dimension(60,20));
        add(intervalTextField);
        // display sequence #
        label = new JLabel(" Seq#");
        add(label);
        // No initial text, so getText returns an empty string until something fills the field.
        sequenceTextField = new JTextField(5);
        sequenceTextField.setEnabled(false);
        sequenceTextField.setMinimumSize(new Dimension(60,20));
        sequenceTextField.setMaximumSize(new Dimension(60,20));
        sequenceTextField.setPreferredSize(new Dimension(60,20));
        add(sequenceTextField);
        // display shotID number
        label = new JLabel(" ShotID");
        add(label);
        shotidTextField = new JTextField(5);
        shotidTextField.setEnabled(false);
        shotidTextField.setMinimumSize(new Dimension(60,20));
        shotidTextField.setMaximumSize(new Dimension(60,20));
        shotidTextField.setPreferredSize(new Dimension(60,20));
        add(shotidTextField);
        
        // select partial offset
        icon = Preferences.getResourceImageIcon("tomoplus.icon.partOffIcon");
        if (icon == null) {
            // With the text fallback, this long label has to fit the 25 by 25 preferred size, so
            // Swing clips it.
            partOffButton = new JButton("Select Partial Offset");
        } else {
            partOffButton = new JButton(icon);
        }
        partOffButton.setEnabled(false);
        partOffButton.setToolTipText("Select Partial Offset");
        partOffButton.setMinimumSize(buttonDimension);
        partOffButton.setPreferredSize(buttonDimension);
        
        // remove poor picks from a single shot
        icon = Preferences.getResourceImageIcon("tomoplus.icon.shotoffsetall");
        // Shares both its icon key and its fallback text with removePoorButton. The two can be
        // told apart only by tooltip and starting enabled state; this one starts disabled and the
        // other enabled.
        if (icon == null) {
            poorPickSingleButton = new JButton("Poor");
        } else {
            poorPickSingleButton = new JButton(icon);
        }
        poorPickSingleButton.setEnabled(false);
        poorPickSingleButton.setToolTipText("Remove Poor Picks From a Single Shot");
        poorPickSingleButton.setMinimumSize(buttonDimension);
        poorPickSingleButton.setPreferredSize(buttonDimension);
        // remove poor picks
        icon = Preferences.getResourceImageIcon("tomoplus.icon.poorPickIcon");
        if (icon == null) {
            poorPickButton = new JButton("Remove Poor Picks");
        } else {
            poorPickButton = new JButton(icon);
        }
        poorPickButton.setEnabled(false);
        poorPickButton.setToolTipText("Remove Poor Picks");
        poorPickButton.setMinimumSize(buttonDimension);
        poorPickButton.setPreferredSize(buttonDimension);
        // The first button after the three labelled fields. It is followed on the bar by build,
        // clear, velocity and save.
        add(poorPickButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.reprIcon");
        if (icon == null) {
            recipButton = new JButton("recip");
        } else {
            recipButton = new JButton(icon);
        }
        recipButton.setEnabled(false);
        recipButton.setToolTipText("Reciprocal Errors");
        recipButton.setMinimumSize(buttonDimension);
        recipButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.model1dIcon");
        if (icon == null) {
            buildButton = new JButton("1D model");
        } else {
            buildButton = new JButton(icon);
        }
        // Starts disabled. getBuildButton returns this button, while getBuildModelButton returns
        // saveButton2, so the two "build" getters give different components.
        buildButton.setEnabled(false);
        buildButton.setToolTipText("Build Initial Model");
        buildButton.setMinimumSize(buttonDimension);
        buildButton.setPreferredSize(buttonDimension);
        add(buildButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.clear");
        if (icon == null) {
            clearButton = new JButton("Clear");
        } else {
            clearButton = new JButton(icon);
        }
        // Starts disabled like the save button, so neither of them works until other code enables
        // them.
        clearButton.setEnabled(false);
        clearButton.setToolTipText("Clear Picked Points");
        clearButton.setMinimumSize(buttonDimension);
        clearButton.setPreferredSize(buttonDimension);
        add(clearButton);

        buttonGroup.add(magnifyButton);
        buttonGroup.add(velocityButton);
        buttonGroup.add(buildButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.velocityIcon");

        if (icon == null) {
            velocityButton = new JButton("Velocity");
        } else {
            velocityButton = new JButton(icon);
        }
        velocityButton.setEnabled(false);
        velocityButton.setToolTipText("Apparent Velocity");
        velocityButton.setMinimumSize(buttonDimension);
        velocityButton.setPreferredSize(buttonDimension);
        add(velocityButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.pickvIcon");
        if (icon == null) {
            pointButton = new JButton("Build");
        } else {
            pointButton = new JButton(icon);
        }
        // Starts enabled and is not added to this bar. Its fallback text "Build" matches
        // saveButton2's, so the tooltips are what distinguish them when icons are missing.
        pointButton.setEnabled(true);
        pointButton.setToolTipText("Build 1D Velocity Model");
        pointButton.setMinimumSize(buttonDimension);
       
        icon = Preferences.getResourceImageIcon("tomoplus.icon.spacingIcon");
        if (icon == null) {
            spacingButton = new JButton("Spacing");
        } else {
            spacingButton = new JButton(icon);
        }
        // This and the following data-editing buttons, from spacing through rtos, all start
        // enabled. None of them is added to this bar, so each appears only where code that fetches
        // it through its getter places it.
        spacingButton.setEnabled(true);
        spacingButton.setToolTipText("Min S/R Spacing");
        spacingButton.setMinimumSize(buttonDimension);
        spacingButton.setPreferredSize(buttonDimension);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.rangeIcon");
        if (icon == null) {
            rangeButton = new JButton("Range");
        } else {
            rangeButton = new JButton(icon);
        }
        rangeButton.setEnabled(true);
        rangeButton.setToolTipText("Geometry Range");
        rangeButton.setMinimumSize(buttonDimension);
        rangeButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.shiftIcon");
        if (icon == null) {
            shiftButton = new JButton("shift");
        } else {
            shiftButton = new JButton(icon);
        }
        shiftButton.setEnabled(true);
        shiftButton.setToolTipText("Shift Trigger Time");
        shiftButton.setMinimumSize(buttonDimension);
        shiftButton.setPreferredSize(buttonDimension);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.mergeIcon");
        if (icon == null) {
            mergeButton = new JButton("Merge");
        } else {
            mergeButton = new JButton(icon);
        }
        mergeButton.setEnabled(true);
        mergeButton.setToolTipText("Merge Time Files");
        mergeButton.setMinimumSize(buttonDimension);
        mergeButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.RemoveTime");
        if (icon == null) {
            removeTimeButton = new JButton("Remove Times");
        } else {
            // The RemoveTime key is used again for saveButton2 below, so when the icon resolves
            // both buttons show the same image.
            removeTimeButton = new JButton(icon);
        }
        removeTimeButton.setEnabled(true);
        removeTimeButton.setToolTipText("Cut Time");
        removeTimeButton.setMinimumSize(buttonDimension);
        removeTimeButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.RemoveShots");
        if (icon == null) {
            removeShotButton = new JButton("RemoveShots");
        } else {
            removeShotButton = new JButton(icon);
        }
        removeShotButton.setEnabled(true);
        removeShotButton.setToolTipText("Remove Shots");
        removeShotButton.setMinimumSize(buttonDimension);
        removeShotButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.partDataIcon");
        if (icon == null) {
            partDataButton = new JButton("Select Partial Shots");
        } else {
            partDataButton = new JButton(icon);
        }
        partDataButton.setEnabled(true);
        partDataButton.setToolTipText("Select Partial Shots");
        partDataButton.setMinimumSize(buttonDimension);
        partDataButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.shotoffsetall");
        if (icon == null) {
            removePoorButton = new JButton("Poor");
        } else {
            removePoorButton = new JButton(icon);
        }
        removePoorButton.setEnabled(true);
        removePoorButton.setToolTipText("Select Poor Picks");
        removePoorButton.setMinimumSize(buttonDimension);
        removePoorButton.setPreferredSize(buttonDimension);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.decimatingIcon");
        if (icon == null) {
            decimatingButton = new JButton("Decimating");
        } else {
            decimatingButton = new JButton(icon);
        }
        decimatingButton.setEnabled(true);
        decimatingButton.setToolTipText("Decimate R/S");
        decimatingButton.setMinimumSize(buttonDimension);
        decimatingButton.setPreferredSize(buttonDimension);


        // rtos icon button
        icon = Preferences.getResourceImageIcon("tomoplus.icon.rtosIcon");
        if (icon == null) {
            rtosButton = new JButton("rtos");
        } else {
            rtosButton = new JButton(icon);
        }
        rtosButton.setEnabled(true);
        rtosButton.setToolTipText("Source to Receiver");
        rtosButton.setMinimumSize(buttonDimension);
        rtosButton.setPreferredSize(buttonDimension);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.save");
        if (icon == null) {
            saveButton = new JButton("Save");
        } else {
            saveButton = new JButton(icon);
        }
        saveButton.setEnabled(false);
        // Its tooltip covers two actions, so one button serves both saving picks and removing poor
        // data; what it does depends on the listener other code attaches.
        saveButton.setToolTipText("Save Picked Points / Remove Poor Data");
        saveButton.setMinimumSize(buttonDimension);
        saveButton.setPreferredSize(buttonDimension);
        // The last component added, so save sits at the right end of the bar.
        add(saveButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.RemoveTime");
        if (icon == null) {
            // Kept in a field named saveButton2 but handed out by getBuildModelButton; no getter
            // here is named after the field.
            saveButton2 = new JButton("Build");
        } else {
            saveButton2 = new JButton(icon);
        }
        saveButton2.setEnabled(false);
        saveButton2.setToolTipText("Build 1D Velocity Model From Single Shot");
        saveButton2.setMinimumSize(buttonDimension);
        saveButton2.setPreferredSize(buttonDimension);
        
        // apply grid on overlay plot
        icon = Preferences.getResourceImageIcon("tomoplus.icon.applyGrid");
        if (icon == null) {
            applyGridButton = new JButton("Apply Grid");
        } else {
            applyGridButton = new JButton(icon);
        }
        applyGridButton.setEnabled(true);
        applyGridButton.setToolTipText("Draw Grid");
        applyGridButton.setMinimumSize(buttonDimension);
        applyGridButton.setPreferredSize(buttonDimension);
        
        // add statics button
        icon = Preferences.getResourceImageIcon("tomoplus.icon.addsta");
        if (icon == null) {
            // With an empty fallback label, a null icon lookup leaves a blank 25 by 25 button that
            // only its tooltip identifies.
            addStaticsButton = new JButton("");
        } else {
            addStaticsButton = new JButton(icon);
        }
        // No setEnabled call is made, so this button keeps the JButton default and starts enabled.
        addStaticsButton.setToolTipText("Apply Statics");
        addStaticsButton.setMinimumSize(buttonDimension);
        addStaticsButton.setPreferredSize(buttonDimension);
    }

    /**
     * Returns the live button built in init, not a copy. Listeners or enabled changes made by the
     * caller therefore act on the component shown on the bar.
     */
    public JButton getSaveButton() {
        return saveButton;
    }
    /**
     * Gives saveButton2, the single-shot model button, not saveButton.
     */
    public JButton getBuildModelButton() {
        return saveButton2;
    }
    public JButton getClearButton() {
        return clearButton;
    }
    public JButton getNextButton() {
        return nextButton;
    }

    public JButton getPrevButton() {
        return prevButton;
    }

    public JButton getShotButton() {
        return shotButton;
    }
    public JButton getOffsetButton() {
        return offsetButton;
    }
    public JButton getSingleButton() {
        return singleButton;
    }
    /**
     * Gives buildButton, the button with the "Build Initial Model" tooltip, not pointButton or
     * saveButton2.
     */
    public JButton getBuildButton() {
        return buildButton;
    }
    public JButton getAllButton() {
        return allButton;
    }
    public JButton getZoomInButton() {
        return zoomInButton;
    }
    public JButton getZoomOutButton() {
        return zoomOutButton;
    }
    public JButton getMagnifyButton() {
        return magnifyButton;
    }
    public JButton getSortDataSequenceButton() {
        return sortDataSequenceButton;
    }   
    public JButton getVelocityButton() {
        return velocityButton;
    }
    public JButton getPointButton() {
        return pointButton;
    }
    public JButton getAutoButton() {
        return autoButton;
    }
    public JButton getOverlayButton() {
        return overlayButton;
    }

    public JButton getRangeButton() {
        return rangeButton;
    }
    public JButton getSpacingButton() {
        return spacingButton;
    }
    public JButton getRecipButton() {
        return recipButton;
    }
    public JButton getShiftButton() {
        return shiftButton;
    }
    public JButton getMergeButton() {
        return mergeButton;
    }
    public JButton getRemoveTimeButton() {
        return removeTimeButton;
    }
    public JButton getRemoveShotButton() {
        return removeShotButton;
    }
    public JButton getPartDataButton() {
        return partDataButton;
    }
    public JButton getPartOffButton() {
        return partOffButton;
    }
    public JButton getPoorPickButton() {
        return poorPickButton;
    }
    public JButton getPoorPickSingleButton() {
        return poorPickSingleButton;
    }
    public JButton getDecimatingButton() {
        return decimatingButton;
    }
    public JButton getVSPButton() {
        return VSPButton;
    }
    public JButton getCrossholeButton() {
        return crossholeButton;
    }
    public JButton getRtosButton() {
        return rtosButton;
    }
    public JButton getchVelocityButton(){
	return chVelocityButton;
    }   
    public JButton getShotRMSButton() {
        return shotRMSButton;
    }   
    /**
     * Enables or disables the RMS button in place, with the same effect as
     * getShotRMSButton().setEnabled(what).
     */
    public void setShotRMSButton(boolean what) {
        shotRMSButton.setEnabled(what);
    }   
    public JButton getApplyGridButton(){
        return applyGridButton;
    }
    public JButton getAddStaticsButton(){
        return addStaticsButton;
    }
    public JButton getDataInfoButton(){
        return dataInfoButton;
    }   
    public JButton getRemovePoorButton(){
        return removePoorButton;
    }   
    /**
     * Text fields are returned live as well, so getText reads whatever the user or other code last
     * put there. The interval field holds "1" until that changes.
     */
    public JTextField getShotIdTextField() {
        return shotidTextField;
    }
    public JTextField getIntervalTextField() {
        return intervalTextField;
    }
    public JTextField getSequenceTextField() {
        return sequenceTextField;
    }
    public JButton getPauseButton(){
        return pauseButton;
    }   
    /**
     * The back button starts disabled and sits to the left of prev on the bar.
     */
    public JButton getAutoBackButton(){
        return autoBackButton;
    }   
    
}
