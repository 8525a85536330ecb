/*
 * Keeps a set of named colour arrays as a working copy and a saved copy and shows them as tabs in
 * a dialog. An optional Color Range tab holds a transparency field and a min/max mapping range.
 * Arrays enter through addColorArray, setColorArray or loadColormap, and showing the dialog builds
 * the tabs, the buttons and a File menu. Apply copies each working array into the saved lists,
 * sends one COLORARRAY_CHANGED event per array to the registered listeners, then reports the
 * button press. Colormaps can be read from and written to a plain-text .cmp format.
 */
package com.torvatec.powerpick.actions;

import com.torvatec.gui.util.Field;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileFilter;

public class ColormapEditor extends JDialog {  
    
  private static final long serialVersionUID = 1L;
  /**
   * Names and colour arrays are kept index-aligned: entry i of _nameVector names entry i of
   * _colorVector, and the two save lists follow the same rule.
   */
  private List<String> _nameVector;
  private List<String> _nameVectorSave;
  private List<Color[]> _colorVector;
  private List<Color[]> _colorVectorSave;
  private List<ColormapChangeListener> _listeners;

  private JTabbedPane _tabbedPane;
  private JPanel _buttonPane;
  private JPanel _rangePanel;
  /**
   * These three fields stay null until a range panel is created. Whether they are null decides if
   * events carry a parsed transparency and a mapping range.
   */
  private Field _alphaField;
  private Field _minField;
  private Field _maxField;
  
  public ColormapEditor(Frame parent,String title) {
    super(parent,title);
    _nameVector = new ArrayList();
    _nameVectorSave = new ArrayList();
    _colorVector = new ArrayList();
    _colorVectorSave = new ArrayList();
    _listeners = new ArrayList();    
  }
  
  /**
   * Replaces the centre and south components with freshly built ones so the tabs match the current
   * lists; called after Apply, after a load and on each reshow.
   */
  private void updateTabbedPanel() {
    getContentPane().remove(_tabbedPane);
    getContentPane().remove(_buttonPane);
    _tabbedPane = new JTabbedPane();
    _buttonPane = new JPanel();   
    _tabbedPane = buildTabbedPanel();
    _buttonPane = buildButtonPane();
    getContentPane().add(_tabbedPane,BorderLayout.CENTER);
    getContentPane().add(_buttonPane,BorderLayout.SOUTH);  
  }
  
  /**
   * The Color Range tab comes first when present, then one tab per array in list order, each
   * wrapping a ColormapPanel built from the array's name.
   */
  private JTabbedPane buildTabbedPanel() {   
    JTabbedPane tp = new JTabbedPane();
    if(_rangePanel != null) {
      tp.addTab("Color Range",_rangePanel);
    }
    JPanel[] jpa = new JPanel[_colorVector.size()];
    JPanel[] tempPanels = new JPanel[_colorVector.size()]; 
    
    for(int i=0;i < _colorVector.size();i++) {
      jpa[i] = new JPanel();
      tempPanels[i] = new JPanel();
      tempPanels[i].setLayout(new BorderLayout());
      ColormapPanel tempColormapPanel = new ColormapPanel(this,_nameVector.get(i));          
      tempPanels[i].add(tempColormapPanel,BorderLayout.CENTER);
      jpa[i].setLayout(new BorderLayout());
      jpa[i].add(tempPanels[i],BorderLayout.CENTER);    
      tp.addTab(_nameVector.get(i),null,jpa[i],"Color Array Number "+i);
    }
    return tp;
  }
  
  private JPanel buildButtonPane() {
    JPanel tempPanel = new JPanel();   
    JButton apply_btn = new JButton("Apply");
    JButton close_btn = new JButton("Close");
    
    // Apply pushes every array to listeners through ok() and then hides the dialog, so listeners
    // receive all COLORARRAY_CHANGED events before APPLY_BUTTON_PRESSED.
    apply_btn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        ok();
        setVisible(false);
        notifyListeners(new ColormapEvent(ColormapEditor.this,null,null,ColormapEvent.APPLY_BUTTON_PRESSED));
      }           
    });

    // Close sends no array events; it only hides the dialog and reports CANCEL_BUTTON_PRESSED.
    close_btn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {           
        setVisible(false);
        notifyListeners(new ColormapEvent(ColormapEditor.this,null,null,ColormapEvent.CANCEL_BUTTON_PRESSED));
      }           
    });

    tempPanel.setLayout(new BoxLayout(tempPanel,BoxLayout.X_AXIS));
    tempPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        
    tempPanel.add(Box.createHorizontalGlue());
    tempPanel.add(Box.createRigidArea(new Dimension(10,0)));
    tempPanel.add(apply_btn);
    tempPanel.add(Box.createRigidArea(new Dimension(10,0)));
    tempPanel.add(close_btn);
    
    return tempPanel;    
  }
  
  private void cancel() {
    Color[] tempColor;
    String tempName;
    int num = _colorVectorSave.size();
        
    for(int i=0;i < num;i++) {
      tempColor = _colorVectorSave.get(i);
      tempName = _nameVectorSave.get(i);
      ColormapEvent ce = null;
      if(_alphaField != null) {
        ce = new ColormapEvent(this,tempColor,tempName,ColormapEvent.COLORARRAY_CHANGED,Float.parseFloat(_alphaField.getText()));
      } else {
        ce = new ColormapEvent(this,tempColor,tempName,ColormapEvent.COLORARRAY_CHANGED);
      }
      notifyListeners(ce);
    }    
    updateTabbedPanel();
  }
  
  private void apply() {    
    Color[] tempColor;
    String tempName;
    int size = _colorVector.size();   
    
    for(int i=0;i < size;i++) {
      tempColor = _colorVector.get(i);
      tempName = _nameVector.get(i);
      sendEvent(tempName,tempColor);
    }
  }
  
  /**
   * Rebuilds the save lists from scratch as element-by-element copies of the working arrays. Each
   * event still carries the working array itself, not the copy.
   */
  private void ok() {    
    _colorVectorSave.clear();
    _nameVectorSave.clear();
    int tempInt = _colorVector.size();
    int size;
    String tempName = null;
    Color[] tempColor = null;
    Color[] tempColorc = null;   
    
    for(int i=0;i < tempInt;i++) {     
      tempColor = _colorVector.get(i);
      tempName = _nameVector.get(i);
      size = tempColor.length;
      tempColorc = new Color[size];
      for(int j=0;j < size;j++) {
        tempColorc[j] = tempColor[j];
      }
      _colorVectorSave.add(tempColorc);
      _nameVectorSave.add(tempName);
      sendEvent(tempName,tempColor);   
    }
    updateTabbedPanel();
  }
  
  /**
   * Replaces both the working and the saved copy of a named array and notifies listeners. An
   * unknown name is ignored, and the stored length follows the new array, so a 256-entry map can
   * become a 64-entry one.
   */
  public void setColorArray(String colorArrayName, Color[] newColorArray) {
    int num = getIndex(colorArrayName);
    int size = newColorArray.length;
    
    if(num == -1) {
      return;
    }
    Color[] tempColor = new Color[size];
    Color[] tempColorc = new Color[size];
    
    for(int i=0;i < size;i++) {
      tempColor[i] = newColorArray[i];
      tempColorc[i] = newColorArray[i];
    }
    
    _colorVector.set(num,tempColor);
    _colorVectorSave.set(num,tempColorc);
    sendEvent(colorArrayName,newColorArray);   
  }
  
  /**
   * Builds one COLORARRAY_CHANGED event and adds the transparency and the range when those fields
   * exist. If any field text fails to parse, the NumberFormatException is swallowed and no event
   * is sent.
   */
  private void sendEvent(String name,Color[] c) {
    try {
      ColormapEvent ce = null;
      if(_alphaField != null) {
        ce = new ColormapEvent(this,c,name,ColormapEvent.COLORARRAY_CHANGED,Float.parseFloat(_alphaField.getText()));
      } else {
        ce = new ColormapEvent(this,c,name,ColormapEvent.COLORARRAY_CHANGED);
      }
      if((_minField != null) && (_maxField != null)) {
        // The range fields show negated values, and this negates them again. With min -20 and max
        // 100 the fields read -100.0 and 20.0, and this call passes 100 as min and -20 as max.
        ce.setMappingRange(-Float.parseFloat(_minField.getText()),-Float.parseFloat(_maxField.getText()));
      }
      notifyListeners(ce);
    } catch(NumberFormatException nfe) {
    }
  }
  
  public void addColormapEditorListener(ColormapChangeListener l) {
    _listeners.add(l);
  }
  
  public void removeColormapEditorListener(ColormapChangeListener l) {
    _listeners.remove(l);
  }
  
  /**
   * Dispatch depends only on the event id: COLORARRAY_CHANGED and COLORARRAY_SIZE go to
   * colorArrayChanged, and every other id goes to buttonPressed. Listeners are called in the order
   * they were added.
   */
  protected void notifyListeners(ColormapEvent evt) {
    for(Iterator iter=_listeners.iterator();iter.hasNext();) {
      ColormapChangeListener tl = (ColormapChangeListener)iter.next();
      if((evt.getID() != ColormapEvent.COLORARRAY_CHANGED) && (evt.getID() != ColormapEvent.COLORARRAY_SIZE)) {
        tl.buttonPressed(evt);
      } else {
        tl.colorArrayChanged(evt);
      }
    }
  }
  
  /**
   * Returns the position of the first matching name, or -1 when the name is absent.
   */
  private int getIndex(String colorArrayName) {
    int tempInt = _nameVector.indexOf(colorArrayName);     
    
    if(tempInt >= 0 && tempInt < _nameVector.size()) {
      return tempInt;
    } else {
      return -1;
    }
  }
  
  /**
   * A name already present is ignored, so the first array added under a name wins. Both stored
   * arrays are copies of c, so later writes into c do not alter the editor.
   */
  public void addColorArray(String name,Color[] c) {
    int num = c.length;
    if((_nameVector.size() != 0) && (getIndex(name) > -1)) {
      return;
    }
    Color[] tempColor = new Color[num];
    Color[] tempColorc = new Color[num];
    for(int i=0;i < num;i++) {
      tempColor[i] = c[i];
      tempColorc[i] = c[i];
    }
    _colorVector.add(tempColor);
    _colorVectorSave.add(tempColorc);
    _nameVector.add(name);
    _nameVectorSave.add(name);
  }

  /**
   * Each call replaces the range panel and its three fields, so only the last call's limits,
   * transparency and histogram are shown.
   */
  public void addColorArray(String name,Color[] c,float min,float max,float transparent,int[] hist) {
    addColorArray(name,c);
    createRangePanel(min,max,transparent,hist);
  }
  
  /**
   * The fields show the range negated and truncated to an integer before formatting: a max of 12.7
   * gives a min field of -12.0.
   */
  private void createRangePanel(float min,float max,float transparent,int[] hist) {
    _rangePanel = new JPanel();
    _rangePanel.setLayout(new BoxLayout(_rangePanel,BoxLayout.Y_AXIS));
    
    _alphaField = new Field(" Transparent (0 ~ 1):",null,0,0,150);
    _alphaField.setText(Float.toString(transparent));
    _alphaField.setColumns(6);
    _rangePanel.add(_alphaField);
    _rangePanel.add(Box.createVerticalGlue());
    _minField = new Field(" Min. value (ms): ",null,0,0,150);
    _minField.setText(Float.toString((int)-max));
    _minField.setColumns(6);
    _rangePanel.add(_minField);
    _rangePanel.add(Box.createVerticalGlue());
    _maxField = new Field(" Max. value (ms): ",null,0,0,150);
    _maxField.setText(Float.toString((int)-min));
    _maxField.setColumns(6);
    _rangePanel.add(Box.createVerticalGlue());
    _rangePanel.add(_maxField);
    _rangePanel.add(Box.createVerticalGlue());
    
    // The histogram strip takes its colours from the first saved array, not the one just added,
    // and receives both text fields as its min and max targets.
    MinMaxPanel mmp = new MinMaxPanel();
    if(_colorVectorSave.size() > 0) {
      Color[] c = _colorVectorSave.get(0);
      mmp.setMapColors(c,hist);
    }
    mmp.setMinTarget(_minField.getTextField());
    mmp.setMaxTarget(_maxField.getTextField());
    
    _rangePanel.add(mmp);  
  }
  
  /**
   * An unknown name yields 0, the same as an empty array.
   */
  public int getColorArraySize(String name) {
    Color[] tempColorArray = getColorArray(name);
    
    if(tempColorArray != null) {
      return tempColorArray.length;
    } else {
      return 0;
    }
  }
  
  public Color[] getColorArray(String name) {
    int tempInt = getIndex(name);
    
    if(tempInt >= 0) {
      return _colorVector.get(tempInt);
    } else {
      return null;
    }   
  }
  
  /**
   * After dispose the lists are null, so any later call that touches them throws
   * NullPointerException.
   */
  public void dispose() {
    _listeners = null;
    _colorVector = null;
    _colorVectorSave = null;
    _nameVector = null;
    _nameVectorSave = null;    
    super.dispose();
  }
  
  /**
   * Returns the live list, so callers see later additions and removals.
   */
  public List getNameArrays() {    
    return _nameVector;
  }
  
  /**
   * Each showing installs a new menu bar with Load, Save As and Close. The first showing builds
   * the tabs and buttons, and later showings rebuild them from the current lists.
   */
  public void setVisible(boolean b) {
    if(b) {      
      Container cp = getContentPane();            
      
      JMenuBar menuBar = new JMenuBar();
      setJMenuBar(menuBar);
      
      JMenu fileMenu = new JMenu("File");
      JMenuItem tempItem = new JMenuItem("Load colormap...");
      tempItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Loading replaces every array, so the tabs are rebuilt and the dialog is shown again,
          // and showing it rebuilds them once more.
          ColormapEditor.loadColormap(ColormapEditor.this);
          updateTabbedPanel();
          setVisible(true);
        } 
      });
      fileMenu.add(tempItem);
      tempItem = new JMenuItem("Save colormap As...");
      tempItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          saveColormap(ColormapEditor.this);
        } 
      });
      fileMenu.add(tempItem); 
      
      fileMenu.addSeparator();
      tempItem = new JMenuItem("Close");
      tempItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          setVisible(false);
        } 
      });
      fileMenu.add(tempItem);
      
      menuBar.add(fileMenu);
            
      if(_tabbedPane == null) {
        _tabbedPane = buildTabbedPanel();
        _buttonPane = buildButtonPane();
        cp.add(_tabbedPane,BorderLayout.CENTER);
        cp.add(_buttonPane,BorderLayout.SOUTH);
      } else {
        updateTabbedPanel();
      }
      
      int tw = getWidth();
      int th = getHeight();
      setSize(tw+1,th);
      
      pack();         
    }
    super.setVisible(b);
  }
  
  /**
   * Clears the working and saved lists but leaves the range panel and its fields in place.
   */
  public void removeAllColorArrays() {
    _colorVector.clear();
    _colorVectorSave.clear();
    _nameVector.clear();
    _nameVectorSave.clear();
  }
  
  /**
   * Every existing array is removed before the file is read, so a failed load leaves the editor
   * empty. The file holds blocks made of a header line "name = size" followed by size lines of "r
   * g b a". A trailing block with fewer than size colour lines is never added. Number or token
   * errors end the load like a read error.
   */
  public static boolean loadColormap(ColormapEditor editor) {
    JFileChooser fc = new JFileChooser("./colormap");
    SimpleFilter sf = editor.new SimpleFilter("cmp","Colormap Files");
    fc.addChoosableFileFilter(sf);
    int cmdType = fc.showOpenDialog(editor);
    if(cmdType == JFileChooser.APPROVE_OPTION) {
      editor.removeAllColorArrays();
      try {
        String name = null;
        int size = 0;
        int count = 0;
        boolean firstline = true; 
        Color[] tempColor = null;
        
        File fin = fc.getSelectedFile();     
        LineNumberReader lr = new LineNumberReader(new FileReader(fin));
        try {
        String ln;  
        StringTokenizer st;
        while((ln = lr.readLine()) != null) {
          if(firstline) {
            // A header without '=' makes lastIndexOf return -1, so substring throws and the load
            // ends as a failure.
            int eq = ln.lastIndexOf('=');
            name = ln.substring(0,eq).trim();
            size = Integer.parseInt(ln.substring(eq+1).trim());
            tempColor = new Color[size];
            // A header of size 0 keeps the reader in header mode, so the next line is read as
            // another header and the empty block is dropped.
            firstline = (size == 0);
          } else {
            st = new StringTokenizer(ln);
            int r = Integer.parseInt(st.nextToken().trim());
            int g = Integer.parseInt(st.nextToken().trim());
            int b = Integer.parseInt(st.nextToken().trim());
            int a = Integer.parseInt(st.nextToken().trim());
            // Tokens after the fourth are ignored. A value outside 0-255 makes the Color
            // constructor throw, which ends the load.
            tempColor[count++] = new Color(r,g,b,a);   
            if(count >= size) {
              editor.addColorArray(name,tempColor);
              // If the file repeats a name, addColorArray keeps the earlier array and this event
              // carries that earlier array again. No transparency is passed, so the event has the
              // default.
              editor.notifyListeners(new ColormapEvent(editor,editor.getColorArray(name),name,ColormapEvent.COLORARRAY_CHANGED));
              firstline = true;
              count = 0;
            }
          }
        }
        } finally {
          lr.close();
        }
      } catch(IOException | RuntimeException ioe) {
        System.out.println("ColorMap Editor: Error during color map loading");
        return false;
      }
    } else {
      return false;
    }    
    return true;
  }
  
  /**
   * Writes the arrays of the given editor but reads the alpha from this editor's own transparency
   * field.
   */
  public boolean saveColormap(ColormapEditor editor) {    
    JFileChooser fc = new JFileChooser("./colormap");
    SimpleFilter sf = editor.new SimpleFilter("cmp","Colormap Files");
    fc.addChoosableFileFilter(sf);
    
    int cmdType = fc.showSaveDialog(editor);
    if(cmdType == JFileChooser.APPROVE_OPTION) {
      try {
        Color c;
        File fin = fc.getSelectedFile();
        String name = fin.getName();
        // The check has no dot, so a name such as mapcmp is kept unchanged while map.txt becomes
        // map.txt.cmp.
        if(!name.endsWith("cmp")) {
          fin = new File(fin.getPath()+".cmp");
        }
        // NaN marks that there is no transparency field. Field text that does not parse throws
        // NumberFormatException, which is not caught here.
        float alpha = Float.NaN;
        if(_alphaField != null) {
          alpha = Float.parseFloat(_alphaField.getText());
        }
        fin.createNewFile();
        PrintWriter pr = new PrintWriter(new FileOutputStream(fin));
        for(int i=0;i < editor.getNameArrays().size();i++) {
          name = (String)editor.getNameArrays().get(i);
          Color[] tempColor = editor.getColorArray(name);
          pr.println(name+" = "+tempColor.length);
          for(int j=0;j < tempColor.length;j++) {
            c = tempColor[j];
            if(Float.isNaN(alpha)) {
              pr.println(c.getRed()+" "+c.getGreen()+" "+c.getBlue()+" "+c.getAlpha());
            } else {
              // With a transparency field, every colour is written with the same alpha, truncated:
              // 0.5 gives 127.
              pr.println(c.getRed()+" "+c.getGreen()+" "+c.getBlue()+" "+(int)(alpha*255));
            }
          }
        }    
        pr.close();      
      } catch(IOException ioe) {
        return false;
      }
    } else {
      return false;
    } 
    return true;  
  }
  
  /**
   * Accepts directories so the chooser can move through folders, plus files whose lower-cased name
   * ends in the dot-prefixed extension; MAP.CMP matches ext cmp.
   */
  class SimpleFilter extends FileFilter {
    private String _des;
    private String _ext;
    
    public boolean accept(File f) {
      if(f == null) {
        return false;
      }   
      if(f.isDirectory()) {
        return true;
      }
      String fileName = f.getName().toLowerCase();
      if(fileName.endsWith(_ext)) {
        return true;
      }
      return false;
    }
    
    public String getDescription() {
      return _des;
    } 
    
    public SimpleFilter(String ext,String des) {
      _des = des;
      // Stored lower-cased with its dot so accept can compare it directly against lower-cased file
      // names.
      _ext = "."+ext.toLowerCase();     
    }
  }
} // ColormapEditor class
