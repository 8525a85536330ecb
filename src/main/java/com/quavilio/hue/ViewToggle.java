/*
 * Swaps a color square panel and a diagram panel in and out of their shared parent's center slot,
 * driven by two grouped radio buttons that start with the square selected. One listener serves
 * both buttons and decides what to do from which panel is currently displayable.
 */
package com.quavilio.hue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class creates a toggle button to switch between the two views
 */
class ViewToggle extends JPanel {
    private JRadioButton[] _toggleButton;
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JPanel _theColorPanel;
    private JPanel _theDiagramPanel;

    /**
     * Once shown, both panels need a JPanel parent, and each must hold the matching view as
     * component 0, which the listener casts.
     */
    ViewToggle(JPanel colorPanel, JPanel diagramPanel) {
    	_theColorPanel = colorPanel;
    	_theDiagramPanel = diagramPanel;
    	setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    	JRadioButton colorToggle = new JRadioButton("Color Square Panel");
    	colorToggle.setActionCommand("COLOR_SQUARE");
    	JRadioButton diagramToggle = new JRadioButton("Diagram Panel");
    	diagramToggle.setActionCommand("COLOR_DIAGRAM");
    	_toggleButton = new JRadioButton[] {colorToggle, diagramToggle};
    	// Group the radio buttons.
    	for (int i=0;i<_toggleButton.length;i++)
    	    buttonGroup.add(_toggleButton[i]);
    	// Select the 0th one by default
    	_toggleButton[0].setSelected(true);
    	// Register a listener for the radio buttons
    	RadioButtonListener r = new RadioButtonListener();
    	for (int i=0;i<_toggleButton.length;i++)
    	    _toggleButton[i].addActionListener(r);
    	// Arrange the radio buttons.
    	for (int i=0;i<_toggleButton.length;i++)
    	    add(_toggleButton[i]);
    }
    class RadioButtonListener implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    // isDisplayable tells which panel is attached; choosing the view already shown changes
	    // nothing, and a click while neither panel is displayable does nothing.
	    if(_theColorPanel.isDisplayable()) {
	    	if(e.getActionCommand().equals("COLOR_DIAGRAM")) {
	    	    int w = (int)_theColorPanel.getWidth();
	    	    int h = (int)_theColorPanel.getHeight();
	    	    // The incoming panel copies the outgoing one's size, and the diagram view's
	    	    // preferred height is set 10 pixels below that height.
	    	    _theDiagramPanel.setSize(w,h); // take over the color square panel's size
	    	    JPanel tempPanel = (JPanel)_theColorPanel.getParent();
	    	    tempPanel.remove(_theColorPanel);
		    ((ColormapDiagramView)_theDiagramPanel.getComponent(0)).setPreferredSize(new Dimension(w,h-10));
	    	    tempPanel.add(_theDiagramPanel,BorderLayout.CENTER);
	    	    // validate lays the parent out again after the swap so the new panel appears at
	    	    // once.
	    	    tempPanel.validate();
	    	    tempPanel.repaint();
	    	}
	    }
	    else if(_theDiagramPanel.isDisplayable()){
	    	if(e.getActionCommand().equals("COLOR_SQUARE")) {
	    	    int w = (int)_theDiagramPanel.getWidth();
	    	    int h = (int)_theDiagramPanel.getHeight();
	    	    _theColorPanel.setSize(w,h); // take over the diagram panel's size
	    	    JPanel tempPanel = (JPanel)_theDiagramPanel.getParent();
	    	    tempPanel.remove(_theDiagramPanel);
	    	    tempPanel.add(_theColorPanel,BorderLayout.CENTER);
		    ((ColormapSquareView)_theColorPanel.getComponent(0)).updateColorButtons();
	    	    tempPanel.validate();
	    	    tempPanel.repaint();
	    	}
	    }
	}
    }
}
