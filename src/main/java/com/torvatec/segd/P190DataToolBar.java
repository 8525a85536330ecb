/*
 * Builds a row of Swing controls for stepping through and viewing shot data and passes every user
 * action to the single ActionListener given at construction. getToolPanel builds the full row and
 * getToolPanel2 a shorter one. Each stores its widgets in the fields and then calls
 * setGeometryButtonAction, which gives each widget an action command string and registers the
 * listener. The remaining methods read the text fields and combo box as numbers, write values
 * back, toggle button enablement and report which toggle mode is active. A panel must be built
 * before any accessor is used, because every field stays null until then.
 */
package com.torvatec.segd;

import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Holds references to the widgets of the most recently built panel, so callers read and change the
 * toolbar through this object rather than through the panel.
 */
public class P190DataToolBar {
    private JButton fitButton;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private JToggleButton magnifyButton;
    private JButton nextButton;
    private JButton prevButton;
    private JButton autoStopButton;
    private JButton autoPrevButton;
    private JButton autoNextButton;
    /**
     * Step size typed by the user, read as an int by getInterval.
     */
    private JTextField intervalTextField;
    /**
     * Current sequence position; getIndex reads it and setIndex writes it.
     */
    private JTextField indexTextField;
    /**
     * Source point number field, created only by getToolPanel; getID reads it.
     */
    private JTextField idTextField;
    /**
     * Selected index plus one gives the component code returned by getComponent.
     */
    private JComboBox componentBox;    
    private JToggleButton selectShotButton;
    private JButton view3dButton;
    private JButton viewCCButton;
    
    /**
     * Hidden toggle that is never added to a panel; it shares a ButtonGroup with magnifyButton and
     * selectShotButton, and selecting it clears both visible toggles.
     */
    JToggleButton noneButton;
    
    // --- listener for all buttons
    private ActionListener listener;
    
    /**
     * Stores the listener only; no widgets exist until getToolPanel or getToolPanel2 is called.
     */
    public P190DataToolBar(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the full toolbar, replaces all sixteen widget fields with new instances and returns
     * the panel; calling it again discards the previous widgets held by this object.
     */
    public JPanel getToolPanel(){
        JPanel panel = new JPanel();
        // Zero gaps pack the controls edge to edge from the left; FlowLayout sizes each control by
        // its preferred size.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ImageIcon icon;
        // Shared 25 by 25 size used as minimum and preferred size for every image button.
        Dimension d = new Dimension(25, 25);
        
        // When the icon lookup returns null the button gets a text label instead; every image
        // button below follows the same pattern.
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fit");
        if (icon == null) fitButton = new JButton("Fit 1:1");
        else fitButton = new JButton(icon);
        // Swing ignores a mouse press that comes within 100 ms of the previous one, so a fast
        // double click does not send two zoom actions.
        fitButton.setMultiClickThreshhold(100);
        fitButton.setToolTipText("Fit in proportion");
        fitButton.setMinimumSize(d);
        fitButton.setPreferredSize(d);
        panel.add(fitButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
        if (icon == null) zoomInButton = new JButton("Zoom In");
        else zoomInButton = new JButton(icon);
        zoomInButton.setMultiClickThreshhold(100);
        zoomInButton.setToolTipText("Zoom In 2X");
        zoomInButton.setMinimumSize(d);
        zoomInButton.setPreferredSize(d);
        panel.add(zoomInButton);
       
        icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
        if (icon == null) zoomOutButton = new JButton("Zoom Out");
        else zoomOutButton = new JButton(icon);
        zoomOutButton.setMultiClickThreshhold(100);
        zoomOutButton.setToolTipText("Zoom out by 1/2");
        zoomOutButton.setMinimumSize(d);
        zoomOutButton.setPreferredSize(d);
        panel.add(zoomOutButton);
                
        icon = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
        // A toggle rather than a plain button, so the mode stays on until another member of its
        // ButtonGroup is selected.
        if (icon == null) magnifyButton = new JToggleButton("Magnify");
        else magnifyButton = new JToggleButton(icon);
        magnifyButton.setMultiClickThreshhold(100);
        magnifyButton.setToolTipText("Enable Magnify Mode");
        magnifyButton.setMinimumSize(d);
        magnifyButton.setPreferredSize(d);
        panel.add(magnifyButton);

        // --- button to go for shot selection
        icon = Preferences.getResourceImageIcon("images/buildshot.gif");
        if (icon == null) selectShotButton = new JToggleButton("S");
        else selectShotButton = new JToggleButton(icon);
        selectShotButton.setMultiClickThreshhold(100);
        selectShotButton.setToolTipText("Select Shot");
        selectShotButton.setMinimumSize(d);
        selectShotButton.setPreferredSize(d);
        panel.add(selectShotButton);

        // --- auto play buttons 
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");
        if (icon == null) autoPrevButton = new JButton("AP");
        else autoPrevButton = new JButton(icon);
        autoPrevButton.setMultiClickThreshhold(100);
        autoPrevButton.setToolTipText("Auto Previous");
        autoPrevButton.setMinimumSize(d);
        autoPrevButton.setPreferredSize(d);
        panel.add(autoPrevButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
        if (icon == null) prevButton = new JButton("Prev");
        else prevButton = new JButton(icon);
        prevButton.setMultiClickThreshhold(100);
        prevButton.setToolTipText("Previous");
        prevButton.setMinimumSize(d);
        prevButton.setPreferredSize(d);
        panel.add(prevButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.pause");
        if (icon == null) autoStopButton = new JButton("Pause");
        else autoStopButton = new JButton(icon);
        autoStopButton.setMultiClickThreshhold(100);        
        // Starts disabled; setEnableButton2(true) is the shown call that turns it on.
        autoStopButton.setEnabled(false);
        autoStopButton.setToolTipText("Pause");
        autoStopButton.setMinimumSize(d);
        autoStopButton.setPreferredSize(d);
        panel.add(autoStopButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
        if (icon == null) nextButton = new JButton("Next");
        else nextButton = new JButton(icon);
        nextButton.setMultiClickThreshhold(100);
        nextButton.setToolTipText("Next");
        nextButton.setMinimumSize(d);
        nextButton.setPreferredSize(d);
        panel.add(nextButton);
                
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");
        if (icon == null) autoNextButton = new JButton("AN");
        else autoNextButton = new JButton(icon);
        autoNextButton.setMultiClickThreshhold(100);
        autoNextButton.setToolTipText("Auto Next");
        autoNextButton.setMinimumSize(d);
        autoNextButton.setPreferredSize(d);
        panel.add(autoNextButton);
        
        JLabel intervalLabel = new JLabel(" Interval");
        panel.add(intervalLabel);
        // The forced 50 by 20 size below replaces the width the column count would give.
        intervalTextField = new JTextField("1", 3);
        intervalTextField.setMinimumSize(new Dimension(50, 20));
        intervalTextField.setMaximumSize(new Dimension(50, 20));
        intervalTextField.setPreferredSize(new Dimension(50, 20));
        panel.add(intervalTextField);
        
        JLabel label = new JLabel(" Sequence");
        panel.add(label);
        indexTextField = new JTextField("1", 4);
        indexTextField.setMinimumSize(new Dimension(50, 20));
        indexTextField.setMaximumSize(new Dimension(50, 20));
        indexTextField.setPreferredSize(new Dimension(50, 20));
        panel.add(indexTextField);

        label = new JLabel(" SPNumber");
        label.setToolTipText("Source Point Number");
        panel.add(label);
        // Starts as a single space, which Integer.parseInt rejects, so getID returns
        // Integer.MAX_VALUE until a number is typed.
        idTextField = new JTextField(" ", 5);
        idTextField.setToolTipText("Source Point Number");
        idTextField.setMinimumSize(new Dimension(50, 20));
        idTextField.setMaximumSize(new Dimension(50, 20));
        idTextField.setPreferredSize(new Dimension(50, 20));
        panel.add(idTextField);
                
        // Order matters: getComponent maps these entries to 1, 2 and 3 in this order.
        String[] items = new String[] {"Shot In A File", "File To File", "All Shots Of Files"};
        componentBox = new JComboBox(items);
        panel.add(componentBox);

        panel.add(new JLabel("  "));
        view3dButton = new JButton("View 3D");
        // A 1000 ms threshold means repeated clicks within one second produce a single view
        // action.
        view3dButton.setMultiClickThreshhold(1000);
        view3dButton.setToolTipText("Display 3D Geometry");
        // Zero margins let the text label fill the button without padding.
        view3dButton.setMargin(new Insets(0, 0, 0, 0));
        panel.add(view3dButton);

        panel.add(new JLabel("  "));
        viewCCButton = new JButton("View CCG");
        viewCCButton.setMultiClickThreshhold(1000);
        viewCCButton.setToolTipText("Display Commom Channel Gather");
        viewCCButton.setMargin(new Insets(0, 0, 0, 0));
        panel.add(viewCCButton);

        
        // A ButtonGroup cannot return to having no member selected, so this hidden member gives
        // the group a neutral state; selecting it first makes neither visible toggle active at
        // start.
        noneButton = new JToggleButton();
        ButtonGroup bgp = new ButtonGroup();
        bgp.add(noneButton);
        bgp.add(magnifyButton);
        bgp.add(selectShotButton);
        noneButton.setSelected(true);

                
        // Wiring must come after every button is created, because setGeometryButtonAction
        // dereferences the fit, zoom, magnify and step buttons without null checks.
        setGeometryButtonAction();
        return panel;
    }

    /**
     * Shorter toolbar with no SPNumber field, combo box or view buttons; it sets the same fields
     * as getToolPanel for the widgets it does show.
     */
    public JPanel getToolPanel2(){
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        ImageIcon icon;
        Dimension d = new Dimension(25, 25);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fit");
        if (icon == null) fitButton = new JButton("Fit 1:1");
        else fitButton = new JButton(icon);
        fitButton.setMultiClickThreshhold(100);
        fitButton.setToolTipText("Fit in proportion");
        fitButton.setMinimumSize(d);
        fitButton.setPreferredSize(d);
        panel.add(fitButton);

        icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomIn");
        if (icon == null) zoomInButton = new JButton("Zoom In");
        else zoomInButton = new JButton(icon);
        zoomInButton.setMultiClickThreshhold(100);
        zoomInButton.setToolTipText("Zoom In 2X");
        zoomInButton.setMinimumSize(d);
        zoomInButton.setPreferredSize(d);
        panel.add(zoomInButton);
       
        icon = Preferences.getResourceImageIcon("tomoplus.icon.zoomOut");
        if (icon == null) zoomOutButton = new JButton("Zoom Out");
        else zoomOutButton = new JButton(icon);
        zoomOutButton.setMultiClickThreshhold(100);
        zoomOutButton.setToolTipText("Zoom out by 1/2");
        zoomOutButton.setMinimumSize(d);
        zoomOutButton.setPreferredSize(d);
        panel.add(zoomOutButton);
                
        icon = Preferences.getResourceImageIcon("tomoplus.icon.magnify");
        if (icon == null) magnifyButton = new JToggleButton("Magnify");
        else magnifyButton = new JToggleButton(icon);
        magnifyButton.setMultiClickThreshhold(100);
        magnifyButton.setToolTipText("Enable Magnify Mode");
        magnifyButton.setMinimumSize(d);
        magnifyButton.setPreferredSize(d);
        panel.add(magnifyButton);
        
        // --- auto play buttons 
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastLeft");
        if (icon == null) autoPrevButton = new JButton("AP");
        else autoPrevButton = new JButton(icon);
        autoPrevButton.setMultiClickThreshhold(100);
        autoPrevButton.setToolTipText("Auto Previous");
        autoPrevButton.setMinimumSize(d);
        autoPrevButton.setPreferredSize(d);
        panel.add(autoPrevButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.prev");
        if (icon == null) prevButton = new JButton("Prev");
        else prevButton = new JButton(icon);
        prevButton.setMultiClickThreshhold(100);
        prevButton.setToolTipText("Previous");
        prevButton.setMinimumSize(d);
        prevButton.setPreferredSize(d);
        panel.add(prevButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.pause");
        if (icon == null) autoStopButton = new JButton("Pause");
        else autoStopButton = new JButton(icon);
        autoStopButton.setMultiClickThreshhold(100);        
        autoStopButton.setEnabled(false);
        autoStopButton.setToolTipText("Pause");
        autoStopButton.setMinimumSize(d);
        autoStopButton.setPreferredSize(d);
        panel.add(autoStopButton);
        
        icon = Preferences.getResourceImageIcon("tomoplus.icon.next");
        if (icon == null) nextButton = new JButton("Next");
        else nextButton = new JButton(icon);
        nextButton.setMultiClickThreshhold(100);
        nextButton.setToolTipText("Next");
        nextButton.setMinimumSize(d);
        nextButton.setPreferredSize(d);
        panel.add(nextButton);
                
        icon = Preferences.getResourceImageIcon("tomoplus.icon.fastRight");
        if (icon == null) autoNextButton = new JButton("AN");
        else autoNextButton = new JButton(icon);
        autoNextButton.setMultiClickThreshhold(100);
        autoNextButton.setToolTipText("Auto Next");
        autoNextButton.setMinimumSize(d);
        autoNextButton.setPreferredSize(d);
        panel.add(autoNextButton);
        
        JLabel intervalLabel = new JLabel(" Interval");
        panel.add(intervalLabel);
        intervalTextField = new JTextField("1", 3);
        intervalTextField.setMinimumSize(new Dimension(50, 20));
        intervalTextField.setMaximumSize(new Dimension(50, 20));
        intervalTextField.setPreferredSize(new Dimension(50, 20));
        panel.add(intervalTextField);
        
        JLabel label = new JLabel(" Sequence");
        panel.add(label);
        indexTextField = new JTextField("1", 4);
        indexTextField.setMinimumSize(new Dimension(50, 20));
        indexTextField.setMaximumSize(new Dimension(50, 20));
        indexTextField.setPreferredSize(new Dimension(50, 20));
        panel.add(indexTextField);

		// --- button to go for shot selection
		selectShotButton = new JToggleButton("S");        
        
        // selectShotButton was just created but is not added to the panel; it still joins the
        // group, so getSelectType and setEnableButton3 operate on a button the user cannot see.
        noneButton = new JToggleButton();
        ButtonGroup bgp = new ButtonGroup();
        bgp.add(noneButton);
        bgp.add(magnifyButton);
        bgp.add(selectShotButton);
        noneButton.setSelected(true);

                
        // If getToolPanel ran earlier on this object, idTextField, componentBox and the view
        // buttons still point at those older widgets and are wired again here.
        setGeometryButtonAction();
        return panel;
    }

    
    
    /**
     * The listener tells sources apart by the action command string, so these strings must match
     * the ones the listener compares against.
     */
    private void setGeometryButtonAction() {
        fitButton.setActionCommand("fitButton");
        fitButton.addActionListener(listener);
        zoomInButton.setActionCommand("zoomInButton");
        zoomInButton.addActionListener(listener);
        zoomOutButton.setActionCommand("zoomOutButton");
        zoomOutButton.addActionListener(listener);
        magnifyButton.setActionCommand("magnifyButton");
        magnifyButton.addActionListener(listener);
        
        nextButton.setActionCommand("nextButton");
        nextButton.addActionListener(listener);
        prevButton.setActionCommand("prevButton");
        prevButton.addActionListener(listener);
        autoPrevButton.setActionCommand("autoPrevButton");
        autoPrevButton.addActionListener(listener);
        autoNextButton.setActionCommand("autoNextButton");
        autoNextButton.addActionListener(listener);
        autoStopButton.setActionCommand("autoStopButton");
        autoStopButton.addActionListener(listener);
        // Fields that only getToolPanel creates are guarded so this method also works after
        // getToolPanel2 alone has run.
        if (indexTextField != null) {
            // A JTextField fires its action event when the user presses Enter in it.
            indexTextField.setActionCommand("indexTextField");
            indexTextField.addActionListener(listener);
        }
        if (idTextField != null) {
            idTextField.setActionCommand("idTextField");
            // Removing first means a widget kept from an earlier build holds one registration of
            // the listener, not two, when it is wired again.
            idTextField.removeActionListener(listener);
            idTextField.addActionListener(listener);
        }
        if (componentBox != null) {
            // A JComboBox fires an action event when its selection changes.
            componentBox.setActionCommand("componentBox");
            componentBox.removeActionListener(listener);
            componentBox.addActionListener(listener);
        }
        
        if (selectShotButton != null) {
            // The listener receives exactly this spelling, so any comparison on the listener side
            // must use it unchanged.
            selectShotButton.setActionCommand("selecttButton");
            selectShotButton.addActionListener(listener);
        }
        if (view3dButton != null) {
            view3dButton.setActionCommand("view3dButton");
            view3dButton.removeActionListener(listener);
            view3dButton.addActionListener(listener);
        }
        if (viewCCButton != null) {
            viewCCButton.setActionCommand("viewCCButton");
            viewCCButton.removeActionListener(listener);
            viewCCButton.addActionListener(listener);
        }
    }
    
    /**
     * Any parse failure, such as "abc" or "1 " with a trailing space, resets the field to "1" and
     * returns 1; a parsed value of zero or a negative number is returned as is.
     */
    public int getInterval(){
        try {
            return Integer.parseInt(intervalTextField.getText());
        }
        catch (Exception e){
            intervalTextField.setText("1");
            return 1;
        }
    }
     
    /**
     * Same fallback as getInterval: unreadable text becomes "1" and the method returns 1.
     */
    public int getIndex(){
        try {
            return Integer.parseInt(indexTextField.getText());
        }
        catch (Exception e){
            indexTextField.setText("1");
            return 1;
        }
    }
        
    /**
     * Writes the decimal form, so 12 becomes "12" and a later getIndex returns 12.
     */
    public void setIndex(int index){
        indexTextField.setText("" + index);
    }
    
    /**
     * Integer.MAX_VALUE marks that no number is present; callers must test for it instead of
     * treating it as a real point number, and the field is reset to its blank starting text.
     */
    public int getID(){
        try {
            return Integer.parseInt(idTextField.getText());
        }
        catch (Exception e){
            idTextField.setText(" ");
            return Integer.MAX_VALUE;
        }
    }
    
    public void setID(int id){
        idTextField.setText("" + id);
    }
    
    /**
     * The index starts at zero, so "Shot In A File" gives 1 and "All Shots Of Files" gives 3; with
     * no selection the index is -1 and the result is 0.
     */
    public int getComponent(){
        return componentBox.getSelectedIndex() + 1;
    }
    
    /**
     * Only the single step buttons change; the auto buttons keep their state.
     */
    public void setEnableButton(boolean prevEnable, boolean nextEnable){
        prevButton.setEnabled(prevEnable);
        nextButton.setEnabled(nextEnable);
    }
    /**
     * With b true only the pause button is enabled and the step, auto and CCG buttons are
     * disabled; b false reverses each of these, and the zoom and toggle buttons are left alone.
     */
    public void setEnableButton2(boolean b) {
        autoStopButton.setEnabled(b);
        autoPrevButton.setEnabled(!b);
        autoNextButton.setEnabled(!b);
        prevButton.setEnabled(!b);
        nextButton.setEnabled(!b);
        // viewCCButton exists only after getToolPanel, so it is skipped when only getToolPanel2
        // has run.
        if(viewCCButton != null) {
        	viewCCButton.setEnabled(!b);
        }
    }
    
    /**
     * If shot selection is active, clicking the hidden noneButton first moves the group's
     * selection off it, so a disabled button is not left holding the active mode; noneButton has
     * no listener, so the click only changes selection.
     */
    public void setEnableButton3(boolean b) {
    	if(selectShotButton.isSelected())
    		noneButton.doClick();
    		
    	selectShotButton.setEnabled(b);
    }
    
    /*
     * return 0 : none, 1: magnifyButton, 2: selectShotButton
     */
    public int getSelectType() {
        // Magnify is checked first; because all three toggles share one ButtonGroup, at most one
        // of them is selected, so the order never changes the result.
        if(magnifyButton.isSelected()) return 1;        
        else if(selectShotButton.isSelected()) return 2;
        else return 0;
    }

}
