/*
 * Builds a dialog that lists the controller's display shapes on six tabs and lets the user toggle
 * each shape's visibility or open its property editor. The dialog and its lists are built once, in
 * the constructor, from the controller's root window and the display list as it is at that moment,
 * so setVisible only shows or hides what was built then. Each row pairs a checkbox with a button,
 * and both carry their shape. One shared listener reads the shape back from the event source to
 * act on it. Pressing Ok or closing the window disposes the dialog and clears the field.
 */
package com.torvatec.powerpick.viewer3D.geot;

import com.torvatec.powerpick.viewer3D.model.GeotShape;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class GeotShowList
{
  private GeotController _gcont=null;
  private JDialog _editor=null;

  /**
   * _gcont must be set before createEditor runs, because createEditor reads the root window and
   * display list through it. _listener is already non-null here because field initializers run
   * before the constructor body.
   */
  public GeotShowList(GeotController gcon)
  {
    _gcont=gcon;
    _editor=createEditor(_gcont.getRootWindow());
  }

  /**
   * Lays the rows out as two vertical columns, with checkboxes in the centre and property buttons
   * to the east. Both are added in the same order, so row i of each column belongs to list element
   * i. Elements must be GeotShape, or the cast throws.
   */
  private void populatePanel(ArrayList list,JPanel panel)
  {
    JCheckBox box=null;
    GeotShape shape=null;
    JPanel checkPanel=new JPanel();
    checkPanel.setLayout(new BoxLayout(checkPanel,BoxLayout.Y_AXIS));
    JPanel buttonPanel=new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.Y_AXIS));

    String id=null;
    for(int i=0;i<list.size();i++)
    {
      shape=(GeotShape)list.get(i);
      // The label is only the last path element of the ID, e.g. an ID of /data/survey/line1.sgy
      // shows as line1.sgy.
      id=(new File(shape.getID())).getName();
      // The checkbox starts from the shape's current visibility, so opening the list changes
      // nothing.
      box=new VisibleCheckBox(id,shape.isVisible(),shape);
      box.addActionListener(_listener);
      box.setActionCommand("checkbox");
      checkPanel.add(box);
      buttonPanel.add(createPropertyButton(shape));
    }
    panel.add(checkPanel,BorderLayout.CENTER);
    panel.add(buttonPanel,BorderLayout.EAST);
  }

  private JButton createPropertyButton(GeotShape shape)
  {
    JButton button=new PropertyButton("Property Editor",shape);
    button.addActionListener(_listener);
    button.setActionCommand("ppt");
    return button;
  }

  /**
   * Assigns _editor directly as well as returning it. The owner is cast to Frame unless it is a
   * Dialog, so any other container type throws ClassCastException.
   */
  protected JDialog createEditor(Container cont)
  {
    if(cont instanceof Dialog)
      _editor=new JDialog((Dialog)cont);
    else
      _editor=new JDialog((Frame)cont);
    _editor.setTitle("Display List and Set Visibility: ");
    Container contentPane=_editor.getContentPane();
    contentPane.setLayout(new BorderLayout());
    JTabbedPane tabbedPane=new JTabbedPane();
    contentPane.add(tabbedPane,BorderLayout.CENTER);
    JPanel okPanel=new JPanel();
    okPanel.setLayout(new FlowLayout());
    contentPane.add(okPanel,BorderLayout.SOUTH);
    // allList is a list of per-type lists, indexed by the value nameToIndex gives for each tab.
    ArrayList allList=_gcont.getAllDisplayList();
    ArrayList subList=null;
    String[] panelName={"Seismic","Grid","Layer","Salt","Geometry","Geo Mark"};
    JPanel objPanels=null;
    int type=0;
    for(int i=0;i<panelName.length;i++)
    {
      objPanels=new JPanel();
      objPanels.setName(panelName[i]);
      objPanels.setBorder(new TitledBorder(new EtchedBorder(),"Visible: "+panelName[i]+" :"));
      objPanels.setLayout(new BorderLayout());
      type=nameToIndex(i);
      subList=(ArrayList)allList.get(type);
      // seismic and grid tabs share one list, split by file extension
      if(type==1)
      {
        ArrayList filtered=new ArrayList();
        String id=null;
        for(int j=0;j<subList.size();j++)
        {
          id=(((GeotShape)subList.get(j)).getID()).toLowerCase();
          // Extensions are matched on the lowercased ID, so .SGY and .sgy both go to Seismic. An
          // ID in this list with neither kind of extension appears on no tab.
          if((id.endsWith("segy") || id.endsWith("sgy")) && i==0)
            filtered.add(subList.get(j));
          else if((id.endsWith("mdl") || id.endsWith("3mdlb")) && i==1)
            filtered.add(subList.get(j));
        }
        subList=filtered;
      }
      populatePanel(subList,objPanels);
      tabbedPane.add(objPanels);
    }
    JButton button=new JButton("Ok");
    button.setActionCommand("Ok");
    okPanel.add(button);
    button.addActionListener(_listener);
    _editor.addWindowListener(
    new WindowAdapter()
    {
        public void windowClosing(WindowEvent e)
        {
          _editor.dispose();
          _editor=null;
        }
    });
    _editor.setSize(350,400);
    _editor.setLocation(new Point(600,0));
    return _editor;
  }

  /**
   * Maps tab position to an index into the display list: Seismic and Grid both read list 1, Layer
   * reads list 0, Salt 2, Geometry 3 and Geo Mark 4.
   */
  private int nameToIndex(int i)
  {
    switch(i)
    {
      case 0:
        return 1;
      case 1:
        return 1;
      case 2:
        return 0;
      case 3:
        return 2;
      case 4:
        return 3;
      case 5:
        return 4;
      default:
        return 999;
    }
  }

  /**
   * Dispatches on the action command set when each control was created.
   */
  private ActionListener _listener=new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      String command=e.getActionCommand();

      if(command.equals("Ok"))
      {
        // Visibility changes were already applied as each box was clicked, so Ok only hides,
        // disposes and drops the dialog.
        _editor.setVisible(false);
        _editor.dispose();
        _editor=null;
      }
      else if(command.equals("Apply"))
        ;
      else if(command.equals("ppt"))
      {
        // getUserData() returns the shape the control was built for, so one listener serves every row.
        PropertyButton button=(PropertyButton)e.getSource();
        GeotShape shape=(GeotShape)button.getUserData();
        shape.setEditorVisible(true);
      }
      else if(command.equals("checkbox"))
      {
        VisibleCheckBox box=(VisibleCheckBox)e.getSource();
        GeotShape shape=(GeotShape)box.getUserData();
        // The shape follows the box directly, so each click takes effect at once.
        shape.setVisible(box.isSelected());
      }
    }
  };

  /**
   * Buttons and checkboxes carry their shape, so the shared listener finds it from the event
   * source without a lookup table.
   */
  private class PropertyButton extends JButton
  {
    private Object _obj=null;

    public PropertyButton(String name,Object obj)
    {
      super(name);
      _obj=obj;
    }
    public Object getUserData() { return _obj; }
  }

  private class VisibleCheckBox extends JCheckBox
  {
    private Object _obj=null;

    public VisibleCheckBox(String name,boolean selected,Object obj)
    {
      super(name,selected);
      _obj=obj;
    }
    public Object getUserData() { return _obj; }
  }

  /**
   * Shows or hides the dialog built by the constructor without rebuilding its lists.
   */
  public void setVisible(boolean set)
  {
    _editor.setVisible(set);
  }
}
