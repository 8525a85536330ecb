/*
 * Builds a horizontal Swing tool bar of zoom, navigation, amplitude, picking, editing and
 * processing controls, and forwards each user action to one Listener given at construction. The
 * constructor must run createButton first, because addGroup, addActionListener and onoffButton
 * dereference every widget field that createButton assigns; it then leaves every control disabled.
 * Button clicks and Enter in the sequence and offset fields go through ButtonActionListener. The
 * two fast-navigation buttons go through ButtonMouseListener, so holding one down starts a
 * continuous move and releasing it stops the move. Callers switch sets of controls through the
 * onoffButton family and read the typed values through the parsing getters.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.gui.framework.ToolBar;
import com.torvatec.util.Preferences;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Extends the framework ToolBar; its state is the widget fields below plus the listener, and it
 * holds no model data of its own.
 */
public class ModelBuilderToolBar extends ToolBar {
	
	/**
	 * The z pair carries the Sample Interval tooltips and the h pair the Trace Interval tooltips;
	 * each forwards to the listener method ending in the same letter.
	 */
	private JButton zoomInzButton;
	private JButton zoomOutzButton;  
	private JButton zoomInhButton;
	private JButton zoomOuthButton;

	/**
	 * These are public and get a MouseListener instead of an ActionListener, so they react to
	 * press and release rather than to a completed click.
	 */
	public JButton fnextButton;  //fast next
	public JButton fprevButton;  //fast prev
  /**
   * Single-step navigation, dispatched on click to nextShot and previousShot.
   */
  public JButton nextButton;
  public JButton prevButton;

  private JButton ampUpButton;
  private JButton ampDownButton;

  /**
   * Starts at "1" and gets no listener, so typing here triggers nothing; its value reaches other
   * code only through getInterval.
   */
  private JTextField shotIntervalField;
  /**
   * Starts empty, so getSequence throws until a number is typed; pressing Enter here calls
   * goSequence.
   */
  private JTextField sequenceField;
  /**
   * Package-visible; pressing Enter here calls goOffset, and getOffset parses its text.
   */
  JTextField offsetField;

  /**
   * Mode toggles: addGroup puts all of these except onOffStrandButton in one ButtonGroup, so at
   * most one picking or editing mode is selected at a time.
   */
  private JToggleButton addLayerBtn;
  private JToggleButton addObjectBtn;
  private JToggleButton copyLayerBtn;
  private JToggleButton moveLayerBtn;
  private JToggleButton deleteLayerBtn;
  private JToggleButton addPointBtn;
  private JToggleButton movePointBtn;
  private JToggleButton deletePointBtn;
  private JToggleButton trackerBtn;
  private JToggleButton clearBtn;
  private JToggleButton smoothStrandBtn;
  /**
   * Public and kept out of the ButtonGroup, so it toggles on and off on its own without clearing
   * the selected mode.
   */
  public JToggleButton onOffStrandButton;
  /**
   * Plain buttons rather than toggles, so pressing undo or redo leaves the selected mode in the
   * group unchanged.
   */
  private JButton undoBtn;
  private JButton redoBtn;
  
  private JButton preMigBtn;
  private JButton tomoBtn;

  /**
   * Package-visible label shown just before the offset field, with the text " Offset".
   */
  JLabel idLabel;

  ButtonGroup group;
  /**
   * Receives every callback; the handlers call it without a null check, so a null listener throws
   * a NullPointerException on the first action.
   */
  private Listener listener;
  
  /**
   * The order matters: widgets must exist before they are grouped and wired, and the final call
   * leaves the whole bar disabled until a caller enables a mode.
   */
  public ModelBuilderToolBar(Listener listener) {
    this.listener = listener;
    createButton();
    addGroup();
    addActionListener();
    onoffButton(false);
  }

  
  /**
   * The add calls run in left-to-right screen order, so moving a block here moves that control on
   * the bar. Each icon button follows the same steps: look up an icon by key, create the button
   * without an icon if the lookup returns null, fix a 25 by 25 preferred and minimum size, start
   * disabled, then add.
   */
  private void createButton() {
  	Dimension dimension = new Dimension(25, 25);
    // Left-aligned with zero horizontal and vertical gaps, so adjacent buttons touch; the
    // two-space labels added between blocks supply the only spacing.
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    
    ImageIcon icon = Preferences.getResourceImageIcon(
 				 "tomoplus.icon.traceincrease");
    // When no icon resource is found, the button still works but shows neither icon nor text,
    // leaving only its tooltip to identify it.
    if (icon == null) zoomInhButton = new JButton();
    else zoomInhButton = new JButton(icon);
    zoomInhButton.setToolTipText("Trace Interval Increase");
    zoomInhButton.setPreferredSize(dimension);
    zoomInhButton.setMinimumSize(dimension);
    zoomInhButton.setEnabled(false);
    add(zoomInhButton);
    
    icon = Preferences.getResourceImageIcon(
		 "tomoplus.icon.tracedecrease");
    if (icon == null) zoomOuthButton = new JButton();
    else zoomOuthButton = new JButton(icon);
    zoomOuthButton.setToolTipText("Trace Interval Decrease");
    zoomOuthButton.setPreferredSize(dimension);
    zoomOuthButton.setMinimumSize(dimension);
    zoomOuthButton.setEnabled(false);
    add(zoomOuthButton);
    
    icon = Preferences.getResourceImageIcon(
		 "tomoplus.icon.timeincrease");
    if (icon == null) zoomInzButton = new JButton();
    else zoomInzButton = new JButton(icon);
    zoomInzButton.setToolTipText("Sample Interval Increase");
    zoomInzButton.setPreferredSize(dimension);
    zoomInzButton.setMinimumSize(dimension);
    zoomInzButton.setEnabled(false);
    add(zoomInzButton);
    
    icon = Preferences.getResourceImageIcon(
		 "tomoplus.icon.timedecrease");
    if (icon == null) zoomOutzButton = new JButton();
    else zoomOutzButton = new JButton(icon);
    zoomOutzButton.setToolTipText("Sample Interval Decrease");
    zoomOutzButton.setPreferredSize(dimension);
    zoomOutzButton.setMinimumSize(dimension);
    zoomOutzButton.setEnabled(false);
    add(zoomOutzButton);
    
    // The blank label creates a visible gap between control blocks, because the layout itself adds
    // none.
    JLabel sep = new JLabel("  ");
    add(sep);

    icon = Preferences.getResourceImageIcon(
    		"tomoplus.icon.fastLeft");
    if (icon == null) {
				fprevButton = new JButton();
			}
			else {
				fprevButton = new JButton(icon);
			}
			fprevButton.setToolTipText("Fast Previous Offset");
			fprevButton.setPreferredSize(dimension);
			fprevButton.setMinimumSize(dimension);
			fprevButton.setEnabled(false);
			add(fprevButton);
    
    icon = Preferences.getResourceImageIcon(
        "tomoplus.icon.prev");
    if (icon == null) 
    	prevButton = new JButton();
    else {
    	prevButton = new JButton(icon);
    }
    prevButton.setToolTipText("Previous Offset");
    prevButton.setPreferredSize(dimension);
    prevButton.setMinimumSize(dimension);
    prevButton.setEnabled(false);
    add(prevButton);
    icon = Preferences.getResourceImageIcon(
		"tomoplus.icon.next");
    if (icon == null) 
    	nextButton = new JButton();
    else {
    	nextButton = new JButton(icon);
    }
    nextButton.setToolTipText("Next Offset");
    nextButton.setPreferredSize(dimension);
    nextButton.setMinimumSize(dimension);
    nextButton.setEnabled(false);
    add(nextButton);
    
    icon = Preferences.getResourceImageIcon(
    		"tomoplus.icon.fastRight");
    if (icon == null) {
				fnextButton = new JButton();
			}
			else {
				fnextButton = new JButton(icon);
			}
			fnextButton.setToolTipText("Fast Next Offset");
			fnextButton.setPreferredSize(dimension);
			fnextButton.setMinimumSize(dimension);
			fnextButton.setEnabled(false);
			add(fnextButton);
			
    // The label text starts with a space so it does not butt against the fast-next button under
    // the gapless layout.
    JLabel label = new JLabel(" Interval");
    add(label);
    // The default text "1" makes getInterval return 1 before the user types anything.
    shotIntervalField = new JTextField("1");
    // Text fields use a fixed 40 by 20 size, narrower and shorter than the 25 by 25 icon buttons
    // around them are square.
    shotIntervalField.setPreferredSize(new Dimension(40, 20));
    shotIntervalField.setMinimumSize(new Dimension(40, 20));
    shotIntervalField.setEnabled(false);
    add(shotIntervalField);

    label = new JLabel(" Seq#");
    add(label);
    sequenceField = new JTextField();
    sequenceField.setEnabled(false);
    sequenceField.setPreferredSize(new Dimension(40, 20));
    sequenceField.setMinimumSize(new Dimension(40, 20));
    sequenceField.setEnabled(false);
    add(sequenceField);

    idLabel = new JLabel(" Offset");
    add(idLabel);
    offsetField = new JTextField();
    offsetField.setEnabled(false);
    offsetField.setPreferredSize(new Dimension(40, 20));
    offsetField.setMinimumSize(new Dimension(40, 20));
    offsetField.setEnabled(false);
    add(offsetField);
    
    icon = Preferences.getResourceImageIcon(
			 "tomoplus.icon.ampup");
    if (icon == null) ampUpButton = new JButton();
    else ampUpButton = new JButton(icon);
    ampUpButton.setToolTipText("Trace Amplitude Increase");
    ampUpButton.setPreferredSize(dimension);
    ampUpButton.setMinimumSize(dimension);
    ampUpButton.setEnabled(false);
    add(ampUpButton);
    
    icon = Preferences.getResourceImageIcon(
		 "tomoplus.icon.ampdown");
    if (icon == null) ampDownButton = new JButton();
    else ampDownButton = new JButton(icon);
    ampDownButton.setToolTipText("Trace Amplitude Decrease");
    ampDownButton.setPreferredSize(dimension);
    ampDownButton.setMinimumSize(dimension);
    ampDownButton.setEnabled(false);
    add(ampDownButton);

    sep = new JLabel("  ");
    add(sep);
  
    					// Tooltip "Pick Line"; a click first calls nonFunction and then addLayer
    					// on the listener.
    					icon = Preferences.getResourceImageIcon(
      							"tomoplus.icon.addLayer");  
			      		if (icon == null) 
	        			addLayerBtn = new JToggleButton();
			      		else 
			      			addLayerBtn = new JToggleButton(icon);
			      		addLayerBtn.setToolTipText("Pick Line");
			      		addLayerBtn.setPreferredSize(dimension);
			      		addLayerBtn.setMinimumSize(dimension);
			      		addLayerBtn.setEnabled(false);
			      		add(addLayerBtn);
			      		
			      		icon = Preferences.getResourceImageIcon(
		      					"tomoplus.icon.addobject");
			      		if (icon == null) 
		        			addObjectBtn = new JToggleButton();
			      		else 
			      			addObjectBtn = new JToggleButton(icon);
			      		// Tooltip "Pick Group Line"; a click calls nonFunction and then
			      		// addGroupLine.
			      		addObjectBtn.setToolTipText("Pick Group Line");
			      		addObjectBtn.setPreferredSize(dimension);
			      		addObjectBtn.setMinimumSize(dimension);
			      		addObjectBtn.setEnabled(false);
			      		add(addObjectBtn);
			      		
					      icon = Preferences.getResourceImageIcon(
		      					"tomoplus.icon.copyint");
					      if (icon == null)
		        			copyLayerBtn = new JToggleButton();
					      else 
					      	copyLayerBtn = new JToggleButton(icon);
					      copyLayerBtn.setToolTipText("Copy Line");
					      copyLayerBtn.setPreferredSize(dimension);
					      copyLayerBtn.setMinimumSize(dimension);
					      copyLayerBtn.setEnabled(false);
					      add(copyLayerBtn);
				      		
					      icon = Preferences.getResourceImageIcon(
  		      				"tomoplus.icon.moveLayer");
					      if (icon == null)
		        			moveLayerBtn = new JToggleButton();
					      else 
					      	moveLayerBtn = new JToggleButton(icon);
					      moveLayerBtn.setToolTipText("Move Line");
					      moveLayerBtn.setPreferredSize(dimension);
					      moveLayerBtn.setMinimumSize(dimension);
					      moveLayerBtn.setEnabled(false);
					      add(moveLayerBtn);
					      
					      icon = Preferences.getResourceImageIcon(
						      		"tomoplus.icon.deletelayer");
						     if (icon == null) 
						     	deleteLayerBtn = new JToggleButton();
						     else 
						     	deleteLayerBtn = new JToggleButton(icon);
						     deleteLayerBtn.setToolTipText("Delete Line");
						     deleteLayerBtn.setPreferredSize(dimension);
						     deleteLayerBtn.setMinimumSize(dimension);
						     deleteLayerBtn.setEnabled(false);
						     add(deleteLayerBtn);
						     
					    sep = new JLabel("  ");
		          add(sep);
	    
	    icon = Preferences.getResourceImageIcon(
	      				"tomoplus.icon.addpoint");
	     // The point tools are in the same ButtonGroup as the line tools, but their clicks do not
	     // trigger the leading nonFunction call.
	     if (icon == null) 
	     	addPointBtn = new JToggleButton();
	     else 
	     	addPointBtn = new JToggleButton(icon);
	     addPointBtn.setToolTipText("Add Point");
	     addPointBtn.setPreferredSize(dimension);
	     addPointBtn.setMinimumSize(dimension);
	     addPointBtn.setEnabled(false);
	     add(addPointBtn);
	     
	     icon = Preferences.getResourceImageIcon(
  		      		"tomoplus.icon.movePoint");
	     if (icon == null) 
	     	movePointBtn = new JToggleButton();
	     else
	     	movePointBtn = new JToggleButton(icon);
	     movePointBtn.setToolTipText("Move Point");
	     movePointBtn.setPreferredSize(dimension);
	     movePointBtn.setMinimumSize(dimension);
	     movePointBtn.setEnabled(false);
	     add(movePointBtn);
	     
	     icon = Preferences.getResourceImageIcon(
         		"tomoplus.icon.deletePoint");
	     if (icon == null) 
	     	deletePointBtn = new JToggleButton();
	     else
	     	deletePointBtn = new JToggleButton(icon);
	     deletePointBtn.setToolTipText("Delete Point");
	     deletePointBtn.setPreferredSize(dimension);
	     deletePointBtn.setMinimumSize(dimension);
	     deletePointBtn.setEnabled(false);
	     add(deletePointBtn);  
	     
	     sep = new JLabel("  ");
       add(sep);
       
       icon = Preferences.getResourceImageIcon(
					"tomoplus.icon.import");
			  // Unlike the other icon buttons, this one falls back to the text "tracker", so it
			  // stays identifiable when its icon resource is missing.
			  if (icon == null) 
			   	trackerBtn = new JToggleButton("tracker");
			  else 
			    trackerBtn = new JToggleButton(icon);
			  trackerBtn.setToolTipText("Tracking Pick Line");
			  trackerBtn.setPreferredSize(dimension);
			  trackerBtn.setMinimumSize(dimension);
			  trackerBtn.setEnabled(false);
			  add(trackerBtn);
         
       sep = new JLabel("  ");
       add(sep);
       
       icon = Preferences.getResourceImageIcon(
					"tomoplus.icon.smooth2");
      if (icon == null) 
      	smoothStrandBtn = new JToggleButton();
      else 
        smoothStrandBtn = new JToggleButton(icon);
      smoothStrandBtn.setToolTipText("Smooth Line");
      smoothStrandBtn.setPreferredSize(dimension);
      smoothStrandBtn.setMinimumSize(dimension);
      smoothStrandBtn.setEnabled(false);
      add(smoothStrandBtn);
      
      icon = Preferences.getResourceImageIcon(
					"tomoplus.icon.stadisplay");
      if (icon == null) 
      	onOffStrandButton = new JToggleButton();
      else 
        onOffStrandButton = new JToggleButton(icon);
      onOffStrandButton.setToolTipText("On / Off Lines");
      onOffStrandButton.setPreferredSize(dimension);
      onOffStrandButton.setMinimumSize(dimension);
      onOffStrandButton.setEnabled(false);
      add(onOffStrandButton);
      
      sep = new JLabel("  ");
      add(sep);
      
      icon = Preferences.getResourceImageIcon(
	      		"tomoplus.icon.clearAll");
	    if (icon == null) 
	    	clearBtn = new JToggleButton();
	    else 
	    	clearBtn = new JToggleButton(icon);
	    // Tooltip "Cancel": being in the ButtonGroup, selecting it deselects whichever mode was
	    // active, and its click calls only nonFunction.
	    clearBtn.setToolTipText("Cancel");
	    clearBtn.setPreferredSize(dimension);
	    clearBtn.setMinimumSize(dimension);
	    clearBtn.setEnabled(false);
	    add(clearBtn);
      
      sep = new JLabel("  ");
      add(sep);
   
	    icon = Preferences.getResourceImageIcon(
	        "tomoplus.icon.undo");
	    if (icon == null) 
	    	undoBtn = new JButton();
	    else 
	    	undoBtn = new JButton(icon);
	    undoBtn.setToolTipText("Undo");
	    undoBtn.setPreferredSize(dimension);
	    undoBtn.setMinimumSize(dimension);
	    undoBtn.setEnabled(false);
      add(undoBtn);
      icon = Preferences.getResourceImageIcon(
					"tomoplus.icon.redo");
      if (icon == null) 
      	redoBtn = new JButton();
      else {
      	redoBtn = new JButton(icon);
      }
      redoBtn.setToolTipText("Redo");
      redoBtn.setPreferredSize(dimension);
      redoBtn.setMinimumSize(dimension);
      redoBtn.setEnabled(false);
      add(redoBtn);
      
			sep =  new JLabel("  ");
		  add(sep);

			// One zero-margin Insets is shared by both text buttons so their labels fit without
			// the default padding.
			Insets insets = new Insets(0,0,0,0);
      // Text buttons with no icon lookup and no fixed size, so their width follows their label.
      preMigBtn = new JButton("PreMig");
      preMigBtn.setToolTipText("Migration");
      preMigBtn.setEnabled(false);
      preMigBtn.setMargin(insets);
      add(preMigBtn);
      
      tomoBtn = new JButton("Tomo");
      tomoBtn.setToolTipText("Tomography");
      tomoBtn.setEnabled(false);
      tomoBtn.setMargin(insets);
      add(tomoBtn);
  }
  /**
   * Zero insets remove any border padding around the bar; a new object is returned on each call,
   * so a caller that changes it does not affect later layouts.
   */
  public Insets getInsets() {
    return new Insets(0, 0, 0, 0);
  }
  
	/**
	 * One shared instance of each listener dispatches by comparing the event source, so adding a
	 * control also needs a branch in that listener.
	 */
	private void addActionListener() {
    ButtonActionListener b = new ButtonActionListener();
    ButtonMouseListener b2 = new ButtonMouseListener();
    addLayerBtn.addActionListener(b);
    addObjectBtn.addActionListener(b);
    copyLayerBtn.addActionListener(b);
    moveLayerBtn.addActionListener(b);
    deleteLayerBtn.addActionListener(b);
    addPointBtn.addActionListener(b);
    movePointBtn.addActionListener(b);
    deletePointBtn.addActionListener(b);
    trackerBtn.addActionListener(b);
    smoothStrandBtn.addActionListener(b);
    onOffStrandButton.addActionListener(b);
    clearBtn.addActionListener(b);
    undoBtn.addActionListener(b);
    redoBtn.addActionListener(b);
    
    // The fast buttons get only the mouse listener; their press and release drive the fast-move
    // callbacks.
    fnextButton.addMouseListener(b2);
    fprevButton.addMouseListener(b2);
    nextButton.addActionListener(b);
    prevButton.addActionListener(b);

    ampUpButton.addActionListener(b);
    ampDownButton.addActionListener(b);
    // For text fields the action event fires when Enter is pressed, not on each keystroke.
    sequenceField.addActionListener(b);
    offsetField.addActionListener(b);
   
    zoomInhButton.addActionListener(b);
    zoomOuthButton.addActionListener(b);
    zoomInzButton.addActionListener(b);
    zoomOutzButton.addActionListener(b);
    
    preMigBtn.addActionListener(b);
    tomoBtn.addActionListener(b);
  }


  /**
   * Routes each action to one listener callback by identity comparison of the event source against
   * the widget fields.
   */
  private class ButtonActionListener implements ActionListener {

    public void actionPerformed(ActionEvent event) {
      Object object = event.getSource();
      // The seven line-oriented toggles call nonFunction first and then their own handler. For
      // example, a click on copyLayerBtn calls nonFunction and then copyLayer. The point tools and
      // onOffStrandButton skip this first call.
      if (object == addLayerBtn ||
          object == addObjectBtn ||
          object == copyLayerBtn ||
          object == moveLayerBtn ||
          object == deleteLayerBtn ||
          object == trackerBtn ||
          object == smoothStrandBtn) {
        listener.nonFunction();
      }
      // An else-if chain, so each source reaches at most one specific handler; a source matching
      // no branch, such as shotIntervalField, does nothing.
      if (object == addLayerBtn) {
        listener.addLayer();
      }
      else if (object == addObjectBtn) {
        listener.addGroupLine();
      }
      else if (object == copyLayerBtn) {
        listener.copyLayer();
      }
      else if (object == moveLayerBtn) {
        listener.moveLayer();
      }
      else if (object == deleteLayerBtn) {
        listener.deleteLayer();
      }
      else if (object == addPointBtn) {
        listener.addPoint();
      }
      else if (object == movePointBtn) {
				listener.movePoint();
			}
      else if (object == deletePointBtn) {
        listener.deletePoint();
      }
      else if (object == trackerBtn) {
        listener.tracker();
      }
      else if (object == smoothStrandBtn) {
        listener.smoothLayer();
      }
      else if (object == onOffStrandButton) {
        listener.onOffLine();
      }
      else if (object == clearBtn) {
        listener.nonFunction();
      }
      else if (object == undoBtn) {
        listener.undo();
      }
      else if (object == redoBtn) {
        listener.redo();
      }
      else if (object == nextButton) {
        listener.nextShot();
      }
      else if (object == prevButton) {
        listener.previousShot();
      }
      else if (object == ampUpButton) {
        listener.ampUp();
      }
      else if (object == ampDownButton) {
        listener.ampDown();
      }
      else if (object == sequenceField) {
        listener.goSequence();
      }
      else if (object == offsetField) {
        listener.goOffset();
      }
      else if (object == zoomInhButton) {
        listener.zoomInh();
      }
      else if (object == zoomOuthButton) {
        listener.zoomOuth();
      }
      else if (object == zoomInzButton) {
        listener.zoomInz();
      }
      else if (object == zoomOutzButton) {
        listener.zoomOutz();
      }
      else if (object == preMigBtn) {
        listener.preMig();
      }
      else if (object == tomoBtn) {
        listener.tomo();
      }
    }
  }
  
  /**
   * Turns a press and hold on a fast button into a start call and a stop call; click, enter and
   * exit events are ignored.
   */
  private class ButtonMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// Any mouse button triggers the start call, because the event's button is not checked.
			Object object = e.getSource();
      if (object == fnextButton) {
	        listener.fastnext();
      }
      else if (object == fprevButton) {
	        listener.fastprev();
      }
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			Object object = e.getSource();
      // Releasing either fast button calls the one fastStop callback, so the listener has a single
      // way to end a fast move in either direction.
      if (object == fnextButton || object == fprevButton) {
	        listener.fastStop();  // stop both fast prev & next
      }
		}
  }
  
  /**
   * Joins eleven toggles so that selecting one deselects the others. The order of the add calls
   * does not matter. onOffStrandButton, undo and redo stay outside the group.
   */
  private void addGroup() {
    ButtonGroup group = new ButtonGroup();
    group.add(addLayerBtn);
    group.add(addObjectBtn);
    group.add(copyLayerBtn);
    group.add(moveLayerBtn);
    group.add(deleteLayerBtn);
    group.add(movePointBtn);
    group.add(addPointBtn);
    group.add(deletePointBtn);
    group.add(trackerBtn);
    group.add(smoothStrandBtn);
    group.add(clearBtn);
  }

  /**
   * Sets every control to the same state, except tomoBtn, which this method always disables.
   */
  public void onoffButton(boolean b) {
  	zoomInhButton.setEnabled(b);
    zoomOuthButton.setEnabled(b);
    zoomInzButton.setEnabled(b);
    zoomOutzButton.setEnabled(b);
    
  	fprevButton.setEnabled(b);
  	prevButton.setEnabled(b);
    nextButton.setEnabled(b);
    fnextButton.setEnabled(b);
    
    shotIntervalField.setEnabled(b);

    sequenceField.setEnabled(b);
    offsetField.setEnabled(b);
    ampUpButton.setEnabled(b);
    ampDownButton.setEnabled(b);

    addLayerBtn.setEnabled(b);
    addObjectBtn.setEnabled(b);
    copyLayerBtn.setEnabled(b);
    moveLayerBtn.setEnabled(b);
    deleteLayerBtn.setEnabled(b);
    addPointBtn.setEnabled(b);
    movePointBtn.setEnabled(b);
    deletePointBtn.setEnabled(b);
    trackerBtn.setEnabled(b);
    smoothStrandBtn.setEnabled(b);
    onOffStrandButton.setEnabled(b);
    clearBtn.setEnabled(b);
    redoBtn.setEnabled(b);
    undoBtn.setEnabled(b);
    preMigBtn.setEnabled(b);
    // Only onoffButtonPoints enables tomoBtn, so any later call to onoffButton disables it again.
    tomoBtn.setEnabled(false);

  }
  
  /**
   * Disables everything first, then sets only zoom, navigation, the three fields and amplitude to
   * b. For example, with b true the display can be navigated while all picking, editing, undo,
   * redo and processing controls stay off.
   */
  public void onoffButtonCSG(boolean b) {
  	onoffButton(false);
  	zoomInhButton.setEnabled(b);
    zoomOuthButton.setEnabled(b);
    zoomInzButton.setEnabled(b);
    zoomOutzButton.setEnabled(b);
    
  	fprevButton.setEnabled(b);
  	prevButton.setEnabled(b);
    nextButton.setEnabled(b);
    fnextButton.setEnabled(b);
    
    shotIntervalField.setEnabled(b);
    sequenceField.setEnabled(b);
    offsetField.setEnabled(b);
    
    ampUpButton.setEnabled(b);
    ampDownButton.setEnabled(b);

  }
  
  /**
   * Enables everything first, then sets navigation, the fields, amplitude, smoothing and PreMig to
   * b, and finally enables Tomo. With b false, zoom, picking, point tools, tracker, line on/off,
   * Cancel, undo and redo stay enabled, navigation is off, and Tomo is on.
   */
  public void onoffButtonPoints(boolean b) {
  	onoffButton(true);
  	fprevButton.setEnabled(b);
  	prevButton.setEnabled(b);
    nextButton.setEnabled(b);
    fnextButton.setEnabled(b);
    shotIntervalField.setEnabled(b);
    sequenceField.setEnabled(b);
    offsetField.setEnabled(b);
    ampUpButton.setEnabled(b);
    ampDownButton.setEnabled(b);
    smoothStrandBtn.setEnabled(b);
    preMigBtn.setEnabled(b);
    tomoBtn.setEnabled(true);
  }
  
  /**
   * The argument is not used; every control is disabled whatever b is.
   */
  public void onoffButtonTomo(boolean b) {
  	onoffButton(false);
  }
  
  /**
   * Integer.parseInt does not trim, so " 2" or an empty field throws NumberFormatException, while
   * "-3" returns -3. The declared Exception forces callers to handle the failure.
   */
  public int getInterval() throws Exception {
  	return Integer.parseInt(shotIntervalField.getText());
  }
  /**
   * Because the field starts empty, this throws until the user types an integer.
   */
  public int getSequence() throws Exception {
  	return Integer.parseInt(sequenceField.getText());
  }
  
  /**
   * Float.parseFloat trims surrounding whitespace and accepts forms such as "2.5", "1e3" and
   * "NaN"; empty text throws NumberFormatException.
   */
  public float getOffset() throws Exception {
  	return Float.parseFloat(offsetField.getText());
  }

  /**
   * Interface for classes that listen for events.
   */
  public interface Listener {
    /**
     * Callbacks take no arguments, so an implementation that needs a typed value must obtain it
     * from elsewhere, for example from this tool bar's getters.
     */
    public void addLayer();
    public void copyLayer();
    public void moveLayer();
    public void deleteLayer();
    public void addPoint();
    public void deletePoint();
    public void movePoint();
    public void tracker();
    public void addGroupLine();
    
    public void smoothLayer();
    public void onOffLine();
    /**
     * Called before each of the seven line-oriented mode handlers, and on its own for the Cancel
     * toggle.
     */
    public void nonFunction();
    
    public void undo();
    public void redo();

    /**
     * fastnext and fastprev fire on mouse press and fastStop on release; they are the only
     * callbacks driven by mouse events rather than action events.
     */
    public void fastnext();
    public void fastprev();
    public void fastStop(); 
    public void nextShot();
    public void previousShot();
    public void ampUp();
    public void ampDown();
    public void goSequence();
    public void goOffset();
    public void zoomInz();
    public void zoomOutz();
    public void zoomInh();
    public void zoomOuth();
    /**
     * Fired by the text buttons labelled "PreMig" and "Tomo".
     */
    public void preMig();
    public void tomo();
  }
}
