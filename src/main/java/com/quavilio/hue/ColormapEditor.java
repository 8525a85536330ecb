/*
 * Keeps a set of named color arrays and shows them in a dialog with one tab per array, where each
 * tab holds a square view and a diagram view that a radio toggle swaps. Four parallel lists hold
 * the state: the working arrays with their names, and a saved snapshot with its names that OK
 * overwrites from the working set and Cancel writes back. Array changes and OK, Apply and Cancel
 * presses reach registered listeners through notifyListeners, split by event id. The dialog
 * content is built on first show and rebuilt on later shows, after OK or Cancel, and after a
 * successful load through the persistence manager.
 */
package com.quavilio.hue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ColormapEditor extends JDialog implements Cloneable{
	/**
	 * Index i of _nameVector names the array at index i of _colorVector, and the Save lists follow
	 * the same pairing; every add, remove and clear touches all four lists so the indexes stay
	 * aligned.
	 */
	private List _nameVector;
	private ColormapFilePersistence _manager;
	private List _nameVectorSave;
	private List _colorVector;
	private List _colorVectorSave;
	private List _listeners = new ArrayList();
	
	private String _filename = null;
	/**
	 * Stays null until the first show, and showColormapEditorDialog uses that null to choose
	 * between a first build and a rebuild.
	 */
	private JTabbedPane _tabbedPane;
	private JPanel _buttonPane;
	
	public ColormapEditor() {
		_manager = new ColormapFilePersistence();
		_colorVector = new ArrayList();
		_colorVectorSave = new ArrayList();
		_nameVector = new ArrayList();
		_nameVectorSave = new ArrayList();
	}

	public ColormapEditor(Component c) {
		this(c, "Colormap Editor", false);
	}
	
	public ColormapEditor(Component c, String title) {
		this(c, title, false);
	}
	
	public ColormapEditor(Component c, boolean b) {
		this(c, "Colormap Editor", b);
	}
	
	/**
	 * The owner frame is looked up from c, and b is passed on as the dialog's modal flag.
	 */
	public ColormapEditor(Component c, String title, boolean b) {
		super(JOptionPane.getFrameForComponent(c), title, b);
		_manager = new ColormapFilePersistence();
		_colorVector = new ArrayList();
		_colorVectorSave = new ArrayList();
		_nameVector = new ArrayList();
		_nameVectorSave = new ArrayList();
	}
	
	protected void finalize() {
		_listeners = null;
		_colorVector = null;
		_colorVectorSave = null;
		_nameVector = null;
		_nameVectorSave = null;
	}
	
	/**
	 * Copies the array element by element into two new arrays, one working and one saved, so later
	 * writes to the caller's array or to the working copy do not reach the snapshot. A name that
	 * is already present leaves every list unchanged.
	 */
	public void addColorArray(String colorArrayName, Color[] colorArray) {
		int size = colorArray.length;
		
		// With an empty name list the lookup is skipped; otherwise getIndex finds the first equal
		// name.
		if(_nameVector.size()!=0)
			if(this.getIndex(colorArrayName)>-1) {
				System.out.println("Will not add another color array named by " + colorArrayName);
				return;
			}
		
		Color[] cs = new Color[size];
		Color[] csSave = new Color[size];
		for(int i=0; i<size; i++) {
			cs[i] = colorArray[i];
			csSave[i] = colorArray[i];
		}
		_colorVector.add(cs);
		_colorVectorSave.add(csSave);
		String name = colorArrayName;
		_nameVector.add(name);
		_nameVectorSave.add(name);	
	}
	
	/**
	 * Blends linearly from colorBegin to colorEnd, e.g. black to (200,100,0) with size 5 gives
	 * (100,50,0) at index 2. With size 1 the single color is colorBegin.
	 */
	public void addColorArray(String colorArrayName, 
			Color colorBegin, Color colorEnd, int size) {
		if(_nameVector.size()!=0)
			if(this.getIndex(colorArrayName)>-1) {
				System.out.println("Will not add another color array named by " + colorArrayName);
				return;
			}
		
		// The weights reduce to r0 = (size-1-i)/(size-1) and r1 = i/(size-1), the same for all
		// three channels; for size 3 from white to black, index 1 gets 255*0.5 = 127.5, truncated
		// to 127 in each channel.
		int index0 = 0; 
        int index1 = size - 1;
        float r0, r1, g0, g1, b0, b1;
		Color[] colorArray = new Color[size];
		Color[] colorArraySave = new Color[size];
        for (int i = 0; i < size; i++) {
        	r0 = (float) (i - index1) / (index0 - index1);
        	r1 = (float) (i - index0) / (index1 - index0);
        	g0 = (float) (i - index1) / (index0 - index1);
        	g1 = (float) (i - index0) / (index1 - index0);
        	b0 = (float) (i - index1) / (index0 - index1);
        	b1 = (float) (i - index0) / (index1 - index0);
        	// With size 1 both denominators are zero and the float divisions give NaN, so the
        	// weights are forced here.
        	if (index1 == index0) { r0 = g0 = b0 = 1; r1 = g1 = b1 = 0; }
        		
        	int red   = (int) ((colorBegin.getRed() * r0) + (colorEnd.getRed() * r1));
            int green = (int) ((colorBegin.getGreen() * g0) + (colorEnd.getGreen() * g1));
            int blue  = (int) ((colorBegin.getBlue() * b0) + (colorEnd.getBlue() * b1));
            // Each of the two arrays gets its own Color objects, with alpha fixed at 255. A size
            // of 0 stores two empty arrays under the name.
            colorArray[i] = new Color(red, green, blue, 255);
            colorArraySave[i] = new Color(red, green, blue, 255);
        }
        _colorVector.add(colorArray);
        _colorVectorSave.add(colorArraySave);
		String name = colorArrayName;
		_nameVector.add(name);
		_nameVectorSave.add(name);	
	}
	
	/**
	 * Replaces both the working and the saved array for the name, so a later Cancel restores this
	 * array rather than the earlier one; the new length may differ from the old. An unknown name
	 * prints a message and fires no event; otherwise listeners get COLORARRAY_CHANGED carrying the
	 * new working array.
	 */
	public void setColorArray(String colorArrayName, Color[] colorArray) {
		int index = getIndex(colorArrayName);
		
		int size = colorArray.length;
		
		if(index == -1) {
			System.out.println("Cann't find the color arary named by " + colorArrayName
					+ " to set");
			return;
			
		}
		
		Color[] cs = new Color[size];
		Color[] csSave = new Color[size];
		for(int i=0; i<size; i++) {
			cs[i] = colorArray[i];
			csSave[i] = colorArray[i];
		}
		
		_colorVector.set(index, cs);
		_colorVectorSave.set(index, csSave);
		
		this.notifyListeners(new ColormapEvent(this, cs, colorArrayName, ColormapEvent.COLORARRAY_CHANGED));
	}
	
	/**
	 * Removes the entry at the same index from all four lists; no event is sent, and open tabs
	 * keep showing it until the next rebuild.
	 */
	public void removeColorArray(String colorArrayName) {
		int index = getIndex(colorArrayName);
		
		if(index == -1) {
			System.out.println("Cann't find the color arary named by " + colorArrayName
					+ " to remove");
			return;
			
		}
		
		_colorVector.remove(index);
		_colorVectorSave.remove(index);
		_nameVector.remove(index);
		_nameVectorSave.remove(index);
	}
	
	public void removeAllColorArrays() {
		_colorVector.clear();
		_colorVectorSave.clear();
		_nameVector.clear();
		_nameVectorSave.clear();
	}
	
	/**
	 * Returns the live name list, so changes made through it bypass the other three lists.
	 */
	public List getNameArrays() {
		return _nameVector;
	}
	
	/**
	 * Returns the stored working array itself, not a copy, so writes into it change the editor's
	 * state until OK copies them into the snapshot or Cancel overwrites them.
	 */
	public Color[] getColorArray(String colorArrayName) {
		int index = getIndex(colorArrayName);
		
		if(index>=0)
			return (Color[])_colorVector.get(index);
		else
			return null;
	}
	
	/**
	 * Gives 0 both for an unknown name and for an empty array.
	 */
	public int getColorArraySize(String colorArrayName) {
		Color[] ca = this.getColorArray(colorArrayName);
		if(ca!=null)
			return ca.length;
		else
			return 0;
	}
	
	/**
	 * indexOf compares with equals and gives the first match or -1.
	 */
	private int getIndex(String colorArrayName) {
		int index = _nameVector.indexOf(colorArrayName);
		if(index<0 || index>=_nameVector.size())
			return -1;
		else
			return index;	
	}
	
	private Color[] getColorArraySave(String colorArrayName) {
		int index = this.getIndex(colorArrayName);
		if(index>=0)
			return (Color[])_colorVectorSave.get(index);
		else
			return null;
	}
	
	/**
	 * Writes each saved array back through setColorArray, which looks the name up again, replaces
	 * both copies and fires COLORARRAY_CHANGED once per array; the tabs are then rebuilt so the
	 * views show the restored colors.
	 */
	private void cancel() {
		int ncarray = _colorVectorSave.size();
		for(int i=0; i<ncarray; i++) {
			Color[] colorArray = (Color[])_colorVectorSave.get(i);
			this.setColorArray((String)_nameVectorSave.get(i), colorArray);
		}
		this.updateTabbedPanel();
	}
	
	/**
	 * Copies each working array into a fresh saved array, so later edits to the working arrays
	 * leave the snapshot untouched; the saved lists are rebuilt from scratch and so match the
	 * working lists exactly. One COLORARRAY_CHANGED goes out per array before the tabs are
	 * rebuilt.
	 */
	private void ok() {
		//copy the color arrays from _colorVector to _colorVectorSave;
		
		_colorVectorSave.clear();
		_nameVectorSave.clear();
		int nCOlorArray = _colorVector.size();
		for(int i=0; i<nCOlorArray; i++) {
			Color[] ca = (Color[])_colorVector.get(i);
			String caname = (String)_nameVector.get(i);
			Color[] caSave = new Color[ca.length];
			for(int j=0; j<caSave.length; j++)
				caSave[j] = ca[j];
			_colorVectorSave.add(caSave);
			_nameVectorSave.add(caname);
			this.notifyListeners(new ColormapEvent(this, ca, caname, ColormapEvent.COLORARRAY_CHANGED));
		}
		this.updateTabbedPanel();
	}
	
	/**
	 * Replaces the manager used by the Load and Save menu items; with null, both items return
	 * without doing anything.
	 */
	public void setPersistenceManager(ColormapFilePersistence manager) {
		_manager = manager;
	}
	
	/**
	 * Any manager set through setPersistenceManager is replaced by a new ColormapFilePersistence
	 * built for path.
	 */
	public void setPath(String path) {
		// The field is declared as ColormapFilePersistence, so this test fails only when _manager is null.
		if(_manager instanceof ColormapFilePersistence) 
			_manager = new ColormapFilePersistence(path);
		else
			System.out.println("Method setPath in ColormapEditor has been disabled");
	}
	
	public void addColormapEditorListener(ColormapListener cl) {
		_listeners.add(cl);
	}
	
	public void removeColormapEditorListener(ColormapListener cl) {
		_listeners.remove(cl);
	}
	
	/**
	 * Ids COLORARRAY_CHANGED and COLORARRAY_SIZE go to colorArrayChanged and every other id to
	 * buttonPressed. Listeners are called in registration order while iterating the live list, so
	 * a callback must not add or remove listeners.
	 */
	protected void notifyListeners(ColormapEvent e) {
		Iterator iterator = _listeners.iterator();
		while(iterator.hasNext()) {
			ColormapListener listener = (ColormapListener)iterator.next();
			if(e.getID() == ColormapEvent.COLORARRAY_CHANGED || e.getID()==ColormapEvent.COLORARRAY_SIZE)
				listener.colorArrayChanged(e);
			else
				listener.buttonPressed(e);
		}
	}
	
	/**
	 * Only reached after the first show has built both panes, so the old panes are there to
	 * remove; the new ones take the same CENTER and SOUTH slots.
	 */
	private void updateTabbedPanel() {
		this.getContentPane().remove(_tabbedPane);
		this.getContentPane().remove(_buttonPane);
		
		_tabbedPane = new JTabbedPane();
		_buttonPane = new JPanel();
		
		_tabbedPane = this.buildTabbedPanel();
		_buttonPane = this.buildButtonPane();
		
		this.getContentPane().add(_tabbedPane, BorderLayout.CENTER);
		this.getContentPane().add(_buttonPane, BorderLayout.SOUTH);
	}
	
	/**
	 * Each tab's panel shows the square view in its center and a ViewToggle below it; the diagram
	 * panel is built alongside but stays detached until the toggle swaps it in. Tab titles come
	 * from the name list and tooltips carry the index.
	 */
	private JTabbedPane  buildTabbedPanel() {
		JTabbedPane tabbedPane = new JTabbedPane();
		JPanel[]  panels = new JPanel[_colorVector.size()];
		JPanel[]  squarePanels = new JPanel[_colorVector.size()];
		JPanel[]  diagramPanels = new JPanel[_colorVector.size()]; 
		
		for (int i = 0; i < _colorVector.size(); i++) {

		    panels[i] = new JPanel();
		    squarePanels[i] = new JPanel();	    
		    squarePanels[i].setLayout(new BorderLayout());
		    diagramPanels[i] = new JPanel();
		    diagramPanels[i].setLayout(new BorderLayout());
		
		    
		    ColormapSquareView colorSquare = new ColormapSquareView(this, (String)_nameVector.get(i));
		    squarePanels[i].add(colorSquare,BorderLayout.CENTER);
		    
		    
		    ColormapDiagramView diagramArea = new ColormapDiagramView(this, (String)_nameVector.get(i));
		    diagramPanels[i].add(diagramArea, BorderLayout.CENTER);
		    
		    panels[i].setLayout(new BorderLayout());
		    panels[i].add(squarePanels[i],BorderLayout.CENTER);
		    ViewToggle viewToggle = new ViewToggle(squarePanels[i], diagramPanels[i]);
		 
		    panels[i].add(viewToggle, BorderLayout.SOUTH);
		   			    
		    tabbedPane.addTab((String)_nameVector.get(i), null, panels[i],
			      "Color Array Number " + i);
		}
		return tabbedPane;			
	}
	
	private JPanel buildButtonPane() {
		// The handlers use editor as the event source because this inside them refers to the
		// anonymous listener.
		final ColormapEditor editor = this;
		JPanel pane = new JPanel(  );
		
		JButton  okButton = new JButton("OK");
		JButton  applyButton = new JButton("Apply");
		JButton  cancelButton = new JButton("Cancel");
		
		okButton.addActionListener(new ActionListener(){
			// OK snapshots and notifies per array first, then hides, then sends OK_BUTTON_PRESSED,
			// so listeners see the changed arrays before the button event.
			public void actionPerformed(ActionEvent e) {
				ok();
				setVisible(false);
				notifyListeners(new ColormapEvent(editor, null, null, ColormapEvent.OK_BUTTON_PRESSED));
			}

		});
		
		applyButton.addActionListener(new ActionListener(){
			// Apply only notifies; the working arrays are not copied into the snapshot, so a later
			// Cancel still reverts them.
			public void actionPerformed(ActionEvent e) {
				notifyListeners(new ColormapEvent(editor, null, null, ColormapEvent.APPLY_BUTTON_PRESSED));
			}

		});
		
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Cancel restores the snapshot before hiding and before CANCEL_BUTTON_PRESSED goes
				// out.
				cancel();
				setVisible(false);
				notifyListeners(new ColormapEvent(editor, null, null, ColormapEvent.CANCEL_BUTTON_PRESSED));
			}

		});
		
	
		//Lay out the buttons from left to right.
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        pane.add(Box.createHorizontalGlue());
        pane.add(okButton);
        pane.add(Box.createRigidArea(new Dimension(10, 0)));
        pane.add(applyButton);
        pane.add(Box.createRigidArea(new Dimension(10, 0)));
        pane.add(cancelButton);
        
        return pane;
	}
	
	/**
	 * Showing always goes through showColormapEditorDialog, so every setVisible(true), including
	 * the calls in the Load and Save handlers, rebuilds the menu bar and the panes.
	 */
	public void setVisible(boolean visible) { 
		if (visible)
		   showColormapEditorDialog();
		else
			super.setVisible(visible);
	}
	
	/**
	 * A new menu bar replaces the earlier one on each call.
	 */
	public void showColormapEditorDialog() {   
		Container pane = getContentPane();
		JMenuBar menuBar;
        JMenu fileMenu;
		JMenuItem loadMenuItem;
		JMenuItem saveMenuItem;

		
		//Create the menu bar.
		menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		//The File menu and its menu items.
		fileMenu = new JMenu("File");
		loadMenuItem = new JMenuItem("Load...");
		saveMenuItem = new JMenuItem("Save...");
		
		loadMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(_manager == null) return;
				// A load that reports success rebuilds the tabs from the lists it filled; either
				// way the dialog is shown again, which rebuilds once more.
				if(_manager.loadColormap(ColormapEditor.this)) {
				  updateTabbedPanel();
				}
				
				setVisible(true);				
			}

	    });
		
		saveMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(_manager == null) return;
				_manager.saveColormap(ColormapEditor.this);
				setVisible(true);
			}

	    });
		
	    fileMenu.add(loadMenuItem);
		fileMenu.add(saveMenuItem);
		
		menuBar.add(fileMenu);

		//Add the tabbed pane and the button pane to the content pane
		if(_tabbedPane == null) {
			_tabbedPane = this.buildTabbedPanel();
			_buttonPane = this.buildButtonPane();
			
			pane.add(_tabbedPane, BorderLayout.CENTER);
			pane.add(_buttonPane, BorderLayout.SOUTH);
		}
		else 
			updateTabbedPanel();
		
		this.setSize(this.getWidth() + 1, this.getHeight());
		
		// pack() sizes the dialog to its contents' preferred size before it becomes visible.
		this.pack();
	    super.setVisible(true);   	   
	}
	

}
