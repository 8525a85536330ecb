/*
 * Builds a light-editing window for a v3dView that controls the head light, the ambient light and
 * a list of point lights. Each constructor registers its point lights with the view, disabled:
 * either six generated lights placed on the ±X, ±Y and ±Z sides of the scene's bounding sphere, or
 * lights the caller supplies. Calling setVisible(true) builds a fresh child JDialog of the
 * canvas's top-level window, and its check boxes, color buttons and list send events back to
 * itemStateChanged, actionPerformed and valueChanged. The field _current_light ties the list row
 * to the light at the same index in _pointLights. The inner position editor turns the selected
 * light's offset from _viewCenter into azimuth and dip slider angles, and turns slider changes
 * back into positions.
 */
package com.quavilio.v3d.editor;

import com.quavilio.v3d.event.v3dViewEvent;
import com.quavilio.v3d.event.v3dViewListener;
import com.quavilio.v3d.internal.v3dInternalViewHelper;
import com.quavilio.v3d.internal.v3dViewCreator;
import com.quavilio.v3d.light.v3dLight;
import com.quavilio.v3d.light.v3dPointLight;
import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Light;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public
class v3dLightEditor
  extends JDialog 
  implements ItemListener, 
             ListSelectionListener, 
             ActionListener, 
             v3dViewListener
{
  /**
   * True when the six generated lights are in use; it makes the list show the fixed labels in
   * items and lets boundary updates move the lights.
   */
  private boolean _default_light  = true;
  
  private v3dView _view           = null;
  /**
   * Center of the sphere the point lights sit on; the position editor orbits the selected light
   * around it.
   */
  private Point3f _viewCenter     = new Point3f();
  /**
   * Scratch point reused for each of the six positions in updatePointLightsPosition.
   */
  private Point3f posit           = new Point3f();     

  /**
   * Row labels for the generated lights; their order must match the order the lights are created
   * and repositioned, index 0 being +X through index 5 being -Z.
   */
  private static String[] items =  { "Light0: (+X )", 
                                     "Light1: (-X )",
                                     "Light2: (+Y )", 
                                     "Light3: (-Y )", 
                                     "Light4: (+Z )", 
                                     "Light5: (-Z )" };

  /**
   * Reference axis for dip: the dip is the angle from this axis minus 90 degrees.
   */
  private static final Vector3f zAxis   = new Vector3f(0.0f, 0.0f, 1.0f);


  // dialog size and margins
  private int      _width       = 280;
  private int      _height      = 320;
  /**
   * Sub-panel width is _width minus two horizontal margins, so 280 - 2 * 10 = 260 pixels.
   */
  private int      _margin_hor  = 10;
  private int      _margin_vert = 20;

  private JCheckBox _headOn     = null;
  private JCheckBox _lightOn    = null;
  private JCheckBox _ambientOn  = null;
  private JCheckBox _sphereOn;
  private JButton _color_butt   = null;

  private v3dLightPositionEditor _editPanel = null;

  /**
   * Untyped list of v3dLight objects; a list row index is used directly as an index here.
   */
  private ArrayList _pointLights = null;
  /**
   * Reset to -1 each time the window is shown, because the rebuilt list starts with no selection.
   */
  private int       _current_light  = -1; // the index of selected light

  private Color color         = null;
  private JList lightList     = null;
  private JDialog _editor      = null;


  /**
   * Rejects a null view, registers for view events so boundary changes can reposition the
   * generated lights, then creates the six default lights.
   */
  public v3dLightEditor (v3dView view)
    throws Exception
  {
    if (view == null) {
      throw new Exception("The v3dView is null.");
    } else {
      _view = view;
      view.addViewListener(this);
    }

    _pointLights = new ArrayList();
    createDefaultPointLights();
  }   


  /**
   * Uses the caller's lights in array order: each is disabled and added to the view, and list rows
   * show their names. With _default_light false, boundary updates leave these lights where they
   * are. viewCenter is copied and becomes the orbit center for the position editor.
   */
  public v3dLightEditor(v3dView      view,
                        v3dLight []  lights,
                        Point3f      viewCenter)
    throws Exception
  {
    if (view == null) {
      throw new Exception("The v3dView is null.");
    } else {
      _view = view;
      _default_light = false;
    }

    _viewCenter.set(viewCenter);

    int num_lights = lights.length;
    _pointLights = new ArrayList(num_lights);

    for (int i = 0; i < num_lights; i++) {
      _pointLights.add(lights[i]);
      lights[i].setEnable(false);
      _view.addLight(lights[i]);
    }
  }


  /**
   * Climbs the parent chain until it finds a container whose parent is null. For canvas -> panel
   * -> frame, the canvas's parent (the panel) still has a parent, so the search repeats from the
   * panel; the panel's parent (the frame) has none, so the frame is returned. A null argument
   * gives null.
   */
  private
  static
  Container findRootWindow (Container comp)
  {
    // Comp can be any component
    // (Container extends Component class)
    // This function will continues search back to the top-level
    // window containing the initial comp.
    if (comp == null) {
      return null;
    } else {
      Container parent = comp.getParent();
      if (parent == null) {
        return comp;
      } else if (parent.getParent() == null) {
        return parent;
      } else {
        return findRootWindow(parent);
      }
    }
  }


  private
  void createDefaultPointLights()
  {
    v3dPointLight light = null;

    /**
     * bounding box corners, initialized in case the view is not specified
     */
    Point3f mpLower = new Point3f( -0.5f, -0.5f, -0.5f);
    Point3f mpUpper = new Point3f( 0.5f, 0.5f, 0.5f);
    Point3f mPoint  = null;

    // getBoundary fills the two corners with the scene bounds; without a view the ±0.5 cube is
    // kept.
    if (_view != null) {
      ((v3dInternalViewHelper) _view.getViewHelper()).getBoundary(mpLower, mpUpper);
    }
  
    // The radius is half the box diagonal, so every corner lies within it. For the ±0.5 default
    // cube the diagonal is about 1.732 and the radius about 0.866, so Light0 lands at (0.866, 0,
    // 0).
    float radius     = mpUpper.distance(mpLower) / 2.0f;
    // The corner objects are reused as scratch points. The radius is computed first; the arguments
    // to set are evaluated before mpUpper is overwritten with the midpoint.
    mPoint           = mpUpper;

    mPoint.set((mpUpper.x + mpLower.x) / 2.0f,
               (mpUpper.y + mpLower.y) / 2.0f,
               (mpUpper.z + mpLower.z) / 2.0f);
  
    // mpLower is no longer needed once the center and radius are known, so it holds each light
    // position in turn.
    Point3f posit = mpLower;
    posit.set(mPoint.x + radius, mPoint.y, mPoint.z);
    light = new v3dPointLight(posit);
    _pointLights.add(light);
    light.setEnable(false);
    light.setSphereOn(false);
    if (_view != null) {
      _view.addLight(light);
    }

    posit.set(mPoint.x - radius, mPoint.y, mPoint.z);
    light =  new v3dPointLight(posit);
    _pointLights.add(light);
    light.setEnable(false);
    if (_view != null) {
      _view.addLight(light);
    }

    posit.set(mPoint.x, mPoint.y + radius, mPoint.z);
    light =  new v3dPointLight(posit);
    _pointLights.add(light);
    light.setEnable(false);
    if (_view != null) {
      _view.addLight(light);
    }

    posit.set(mPoint.x, mPoint.y - radius, mPoint.z);
    light = new v3dPointLight(posit);
    _pointLights.add(light);
    light.setEnable(false);
    if (_view != null) {
      _view.addLight(light);
    }

    posit.set(mPoint.x, mPoint.y, mPoint.z + radius);
    light = new v3dPointLight(posit);
    _pointLights.add(light);
    light.setEnable(false);
    if (_view != null) {
      _view.addLight(light);
    }

    posit.set(mPoint.x, mPoint.y, mPoint.z - radius);
    light = new v3dPointLight(posit);
    _pointLights.add(light);
    light.setEnable(false);
    if (_view != null) {
      _view.addLight(light);
    }
  
    // Stores the computed center for the position editor.
    _viewCenter.set(mPoint);
  }
  
  
  /**
   * Rebuilds every widget, so fields such as _headOn and lightList always refer to the newest
   * window. The owner is the canvas's top-level window, passed as a Dialog when it is one and
   * otherwise as a Frame.
   */
  private void createUI()
  {
    Container  root = _view.getCanvas3D().getParent();
    Window     window = (Window) findRootWindow(root);

    if (window instanceof Dialog) {
      _editor = new JDialog((Dialog) window, "Light Editor");
    } else {
      _editor = new JDialog((Frame) window, "Light Editor");
    }

    Container pane = _editor.getContentPane();
    pane.setLayout(new BoxLayout(pane, BoxLayout.Y_AXIS));

    // create the Head Light sub panel
    pane.add( createHeadLightPanel() );

    // create the Ambient Light sub panel
    pane.add( createAmbientLightPanel() );

    // add some padding
    pane.add(Box.createHorizontalGlue());

    // create the Point Light Lists sub panel
    pane.add(createLightListsPanel());

    // Closing the window disposes it; the next setVisible(true) builds a new one.
    _editor.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
    _editor.setSize(_width, _height);
  }



  private
  JPanel createHeadLightPanel()
  {
    JPanel panel = new JPanel();
    panel.setAlignmentX(Component.CENTER_ALIGNMENT);
    panel.setBorder(new TitledBorder(new EtchedBorder(), "Head Light"));
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

    // on/off checkbox
    _headOn = new JCheckBox(" On/Off ");
    _headOn.setFocusPainted(false);
    _headOn.setToolTipText("Turn the head light on or off");
    _headOn.addItemListener(this);
    panel.add(Box.createRigidArea(new Dimension(30, 0)));
    panel.add(_headOn);

    // color button
    JButton colorButt = new JButton("HeadLight color");
    // The button starts with the current head light color; actionPerformed uses the button
    // background as the chooser's starting color.
    colorButt.setBackground(((v3dInternalViewHelper) _view.getViewHelper()).getViewCreator().getHeadLightColor().get() );
    colorButt.addActionListener(this);
    panel.add(colorButt);

    // Preferred, minimum and maximum sizes are all the same, so BoxLayout keeps the panel at 260 x
    // 50.
    Dimension  d = new Dimension(_width - _margin_hor * 2, 50);
    panel.setPreferredSize(d);
    panel.setMinimumSize(d);
    panel.setMaximumSize(d);

    return panel;
  }

  /**
   * Overridden so that showing or hiding acts on the inner _editor window, not on this dialog
   * itself. Hiding when nothing is shown does nothing; showing always disposes any old window and
   * builds a new one.
   */
  public
  void setVisible(boolean visible) 
  {
    if (!visible) {
      // user wants to hide light editor
      if (_editor == null) {
        return;
      }
      _editor.setVisible(visible);
      _editor.dispose();
      _editor = null;
    } else {
      // user wants to show light editor
      if (_editor != null) {
        _editor.dispose();
      }
      _current_light = -1;
      createUI();
      v3dViewCreator vc = ((v3dInternalViewHelper) _view.getViewHelper()).getViewCreator();
      // The item listener is already attached, so a state change here makes itemStateChanged push
      // the view's current head light setting back to the view.
      _headOn.setSelected(vc.getHeadLightEnable());
      _editor.setVisible(visible);
    }
  }

  private
  JPanel createAmbientLightPanel()
  {
    JPanel panel = new JPanel();
    panel.setAlignmentX(Component.CENTER_ALIGNMENT);
    panel.setBorder( new TitledBorder( new EtchedBorder(), "Ambient Light" ));
    panel.setLayout( new BoxLayout(panel, BoxLayout.X_AXIS) );

    // on/off check box
    _ambientOn = new JCheckBox(" On/Off ");
    _ambientOn.setFocusPainted(false);
    _ambientOn.setToolTipText("Turn the light on or off");
    _ambientOn.addItemListener(this);

    v3dViewCreator vc = ((v3dInternalViewHelper) _view.getViewHelper()).getViewCreator();

    // Set after the listener is attached, so a change fires itemStateChanged, which writes the
    // view creator's own value back to it.
    _ambientOn.setSelected(vc.getAmbientLightEnable());
    panel.add(Box.createRigidArea(new Dimension(30, 0)));
    panel.add(_ambientOn);

    // color button
    JButton colorButt = new JButton("AmbiLight color");
    colorButt.setBackground(((v3dInternalViewHelper) _view.getViewHelper()).getViewCreator().getAmbientLightColor().get());
    colorButt.addActionListener(this);
    panel.add(colorButt);

    Dimension  d = new Dimension(_width - _margin_hor * 2, 50);
    panel.setPreferredSize(d);
    panel.setMinimumSize(d);
    panel.setMaximumSize(d);

    return panel;
  }


  /**
   * The list occupies six rows of the first column (RELATIVE width). Components added with
   * REMAINDER width stack in the last column: on/off box, sphere box, color button, then the
   * position editor.
   */
  private
  JPanel createLightListsPanel()
  {
    // Layout Using GridBagLayout
    JPanel panel = new JPanel();
    panel.setAlignmentX(Component.CENTER_ALIGNMENT);
    panel.setBorder(new TitledBorder(new EtchedBorder(), "Point Lights"));
    panel.setLayout(new GridBagLayout());

    GridBagConstraints g = new GridBagConstraints();
    g.anchor = GridBagConstraints.WEST;

    // 1) A scrollable points list in the first column
    if (_default_light) {
      lightList = new JList(items);
    } else {
      // Row i shows the name of light i, so row indices match _pointLights indices.
      String [] names = new String[_pointLights.size()];
      for (int i = 0; i < _pointLights.size(); i++) {
        names[i] = ((v3dLight) _pointLights.get(i)).getName();
      }
      lightList = new JList(names);
    }
    // add a selection mode
    lightList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // add default event listener
    lightList.addListSelectionListener(this);
    JScrollPane listScroller = new JScrollPane(lightList);

    // 1st: fill, span rows, weight, insets
    g.fill = GridBagConstraints.BOTH;
    g.gridwidth = GridBagConstraints.RELATIVE;
    g.gridheight = 6;
    g.weightx = 0.5;      // allow horizontal adjust
    g.weighty = 0.0;
    g.insets = new Insets(0, 5, 0, 0);
    addComponent(panel, listScroller, g);

    // 2) the checkbox on/off
    _lightOn  = new JCheckBox(" On/Off ");
    _lightOn.setFocusPainted(false);
    _lightOn.setToolTipText("Turn the selected light on or off");
    // initially disabled
    _lightOn.setEnabled(false );
    //add default listener
    _lightOn.addItemListener(this);

    // 2nd: fill, span rows, weight, insets
    g.gridwidth = GridBagConstraints.REMAINDER;
    g.gridheight = 1;
    g.weightx = 0.5;
    g.weighty = 0.0;
    g.insets = new Insets(0, 10, 0, 0);
    addComponent(panel, _lightOn, g);


    // 3) the turn on/off the light sphere
    _sphereOn = new JCheckBox("Light Sphere");
    _sphereOn.setFocusPainted(false);
    _sphereOn.setToolTipText("Show the selected light marker");
    // initially disabled
    _sphereOn.setEnabled(false);
    //add default listner
    _sphereOn.addItemListener(this);

    addComponent(panel, _sphereOn, g);


    // 4) the light color button
    _color_butt = new JButton("Light color");
    _color_butt.setFocusPainted(false);
    _color_butt.setToolTipText("change light color");
    // initialli disabled
    _color_butt.setEnabled(false);
    //add listener
    _color_butt.addActionListener(this);
    addComponent(panel, _color_butt, g);

    // 5) The position editor
    _editPanel = new v3dLightPositionEditor();

    // The position editor spans three rows and gets a 5-pixel top gap; the other right-hand
    // components keep a single row.
    g.insets = new Insets(5, 10, 0, 0);
    g.gridheight = 3;
    addComponent(panel, _editPanel, g);

    return panel;
  }

  /**
   * The container must use a GridBagLayout. setConstraints stores a copy of g, so later changes to
   * g do not affect components already added.
   */
  private void addComponent (Container    container,
                             Component    component,
                             GridBagConstraints g)
  {
    ((GridBagLayout) container.getLayout()).setConstraints(component, g);
    container.add(component);
  }

  /**
   * The color chooser is modal and returns null on cancel, in which case nothing changes. The
   * target is picked by the button text, which must match the labels set in the panel builders.
   * The point-light button is enabled only while a row is selected, so _current_light is a valid
   * index when it fires.
   */
  public
  void actionPerformed(ActionEvent e)
  {
    // This can be the HeadLight, AmbientLight or point Light color button pressed
    color=JColorChooser.showDialog(_editor,
                                   "color chooser",
                                   ((JButton) e.getSource()).getBackground());
    if (color==null) {
      return;
    }

    ((JButton) e.getSource()).setBackground(color);
    if (((JButton) e.getSource()).getText().equals("HeadLight color")) {
      _view.setHeadLightColor(new Color3f(color));
    } else if (((JButton) e.getSource()).getText().equals("AmbiLight color")) {
      ((v3dInternalViewHelper) _view.getViewHelper()).getViewCreator().setAmbientLightColor(new Color3f(color));
    } else if (((JButton) e.getSource()).getText().equals("Light color")) {
      ((v3dPointLight) _pointLights.get(_current_light)).setColor(new Color3f(color));
    }
  }


  /**
   * Each branch maps SELECTED to true and DESELECTED to false for its target: head light, ambient
   * light, the selected point light, or that light's marker sphere.
   */
  public void itemStateChanged(ItemEvent e)
  {
    // Every item listener registered here is a JCheckBox, so the cast holds.
    JCheckBox tmp = (JCheckBox) e.getSource();

    if ((e.getStateChange() != ItemEvent.SELECTED) && 
        (e.getStateChange() != ItemEvent.DESELECTED)) {
      return;
    } else if (tmp == _headOn) {
      if (e.getStateChange() == ItemEvent.SELECTED ) {
        _view.setHeadLightEnable(true);
      } else {
        _view.setHeadLightEnable(false);
      }
    } else if (tmp == _ambientOn) {
      if (e.getStateChange() == ItemEvent.SELECTED ) {
        ((v3dInternalViewHelper) _view.getViewHelper()).getViewCreator().setAmbientLightEnable(true);
      } else {
        ((v3dInternalViewHelper) _view.getViewHelper()).getViewCreator().setAmbientLightEnable(false);
      }
    } else if (tmp == _lightOn) {
      // user may select off before move from one list to another
      if (_current_light == -1) {
        return;
      }
      // The light at _current_light is the one shown in the list, because rows and list entries
      // share indices.
      v3dPointLight light = (v3dPointLight) _pointLights.get(_current_light);
      if (e.getStateChange() == ItemEvent.SELECTED) {
        light.setEnable(true);
      } else {
        light.setEnable(false);
      }
    } else if (tmp == _sphereOn) {
      if (_current_light == -1) {
        return;
      }
      v3dPointLight light = (v3dPointLight) _pointLights.get(_current_light);
      if (e.getStateChange()==ItemEvent.SELECTED) {
        light.setSphereOn(true);
      } else {
        light.setSphereOn(false);
      }
    }
  }


  /**
   * Syncs the right-hand controls to the selected light. _current_light is updated before
   * setSelected is called, so the item events that setSelected triggers act on the newly selected
   * light and write back the state just read from it.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    JList tmp = (JList) e.getSource();

    // Selection events can arrive more than once for the same row; an unchanged index is skipped.
    if (_current_light == tmp.getSelectedIndex()) {
      return;
    }

    // With no selection, the per-light controls are disabled so no handler can use index -1.
    _current_light = tmp.getSelectedIndex();
    if (_current_light == -1) {
      _lightOn.setEnabled(false);
      _sphereOn.setEnabled(false);
      _color_butt.setEnabled(false);
      return;
    }
    v3dPointLight light = (v3dPointLight) _pointLights.get(_current_light);

    // fill the on/off turn switch
    _lightOn.setEnabled(true);
    _lightOn.setSelected(light.getEnable());

    _sphereOn.setEnabled(true);
    _sphereOn.setSelected(light.isSphereOn());
  
    // fill the color button
    _color_butt.setBackground(light.getColor().get());
    _color_butt.setEnabled(true );

    // Finally, fill the position angler.
    _editPanel.activatePositionEditor(light, _viewCenter);
  }

  public void viewUpdated(v3dViewEvent evt) {
    // For UPDATE_BOUNDARY the event source is treated as an array holding the lower and upper bound corners
    // as Point3d.
    if ( evt.getID() == v3dViewEvent.UPDATE_BOUNDARY ) {
      Object params[] = (Object []) evt.getSource();
      updatePointLightsPosition((Point3d) params[0], (Point3d)params[1]);
    }
  }


  private void updatePointLightsPosition(Point3d lower, Point3d upper)
  {
    if (!_default_light) {
      return;
    }

    float  radius = (float) upper.distance(lower) / 2.0f;

    _viewCenter.set( (float) ( (upper.x + lower.x) / 2.0f),
                     (float) ( (upper.y + lower.y) / 2.0f),
                     (float) ( (upper.z + lower.z) / 2.0f));

    Point3f t = _viewCenter;
  
    posit.set(t.x + radius, t.y, t.z);
    ((v3dPointLight) _pointLights.get(0)).setPosition(posit);

    posit.set(t.x - radius, t.y, t.z);
    ((v3dPointLight) _pointLights.get(1)).setPosition(posit);

    posit.set(t.x, t.y + radius, t.z);
    ((v3dPointLight) _pointLights.get(2)).setPosition(posit);

    posit.set(t.x, t.y - radius, t.z);
    ((v3dPointLight) _pointLights.get(3)).setPosition(posit);

    posit.set(t.x, t.y, t.z + radius);
    ((v3dPointLight) _pointLights.get(4)).setPosition(posit);

    posit.set(t.x, t.y, t.z - radius);
    ((v3dPointLight) _pointLights.get(5)).setPosition(posit);
  }

  /**
   * Orbit editor for one point light. Azimuth runs 0 to 360 degrees and dip -90 to 90, both
   * measured around _center at distance _radius.
   */
  class v3dLightPositionEditor
    extends JPanel
    implements ChangeListener
  {
    private int _width       = 250;
    private int _height      = 150;

    /**
     * Current angles in degrees; they are computed from the light in activatePositionEditor and
     * replaced by slider values in stateChanged.
     */
    private float  _azimuth      = 0;
    private float  _dip          = 0;

    private JSlider _azimuthSlider;
    private JSlider _dipSlider;

    private Point3f       _center = new Point3f();
    private float         _radius;
    private v3dPointLight _light = null;
    /**
     * Scratch vector and point; computeNewPosition returns the same tmp object on every call.
     */
    private Vector3f      offset = new Vector3f();
    private Point3f       tmp = new Point3f();

    public v3dLightPositionEditor()
    {
      setLayout(new GridLayout(2, 1));
    
      // Setup the Azimuth slider
      JPanel p_a = new JPanel();
      p_a.setLayout(new BorderLayout());
      p_a.setBorder(new TitledBorder(new EtchedBorder(), "Azimuth"));

      _azimuthSlider = new JSlider(JSlider.HORIZONTAL, 0, 360, (int) _azimuth);
      _azimuthSlider.setPaintLabels(false );
      _azimuthSlider.setPaintTicks (false );
      _azimuthSlider.setPaintTrack (false );
      _azimuthSlider.addChangeListener(this);

      p_a.add(_azimuthSlider);

      add(p_a);
  
      //Setup the Dip slider
      JPanel p_d = new JPanel();
      p_d.setLayout(new BorderLayout());
      p_d.setBorder(new TitledBorder(new EtchedBorder(), "Dip"));

      _dipSlider = new JSlider(JSlider.HORIZONTAL, -90, 90, (int) _dip);

      _dipSlider.setPaintLabels(false );
      _dipSlider.setPaintTicks (false );
      _dipSlider.setPaintTrack (false );

      _dipSlider.addChangeListener(this);
      p_d.add(_dipSlider);

      add(p_d);
    }

    protected void activatePositionEditor (v3dPointLight light,
                                           Point3f       viewCenter)
    {
      _light = light;
      Point3f posit = _light.getPosition();

      // The light's current distance from the center becomes the orbit radius, so slider moves
      // keep it on that sphere. The Java 3D light, taken as child 0 of the BranchGroup returned by
      // getInfo, is limited to a bounding sphere of the same radius around the center.
      _radius = posit.distance( viewCenter );
      _center.set(viewCenter);

      ((Light) ((BranchGroup)light.getInfo()).getChild(0)).setInfluencingBounds(new BoundingSphere(new Point3d(_center), _radius));

      // A light exactly at the center gives a zero offset; normalizing it yields NaN and the
      // angles come out NaN.
      computeAzimuthAndDip(posit, viewCenter);

      // setValue fires stateChanged, which moves the light to the position given by the
      // whole-degree slider value.
      _azimuthSlider.setValue( (int) _azimuth);
      _azimuthSlider.setPaintTrack(true);
      
      _dipSlider.setValue((int) _dip);
      _dipSlider.setPaintTrack(true);
    }

    public void stateChanged(ChangeEvent e)
    {
      // Does nothing while no list row is selected; otherwise _light has been set by
      // activatePositionEditor.
      if (lightList.getSelectedValue() == null) {
        return;
      }

      JSlider tmp = (JSlider) e.getSource();

      // Slider values are integers, so user moves give whole-degree angles.
      if (tmp == _azimuthSlider) {
        _azimuth = tmp.getValue();
        _light.setPosition( computeNewPosition() );
      } else if (tmp == _dipSlider) {
        _dip = tmp.getValue();
        _light.setPosition( computeNewPosition() );
      }
    }

    /**
     * Inverts computeNewPosition. Dip is the angle between the offset and +Z minus 90, so +Z gives
     * -90, -Z gives +90 and a horizontal offset gives 0. Azimuth comes from the y share of the
     * horizontal part, and the sign of x decides the half-turn. Example: offset (1, 0, 0) gives an
     * angle of 90 and so dip 0; r = 0, acos gives 90, and x > 0 gives azimuth 270.
     * computeNewPosition then yields x = center.x - R * sin 270 = center.x + R.
     */
    private void computeAzimuthAndDip(Point3f lightPosition,
                                      Point3f center)
    {
      offset.set(lightPosition.x - center.x,
                 lightPosition.y - center.y,
                 lightPosition.z - center.z);
      offset.normalize();

      // from -90 to 90 degrees
      _dip = (-90.0f + offset.angle(zAxis) * 180.0f / (float)Math.PI);

      // Rebuilds the offset because normalize changed it in place; dividing by its length
      // normalizes it again.
      offset.set(lightPosition.x - center.x,
                 lightPosition.y - center.y,
                 lightPosition.z - center.z);
      float dip_in_radian = _dip * (float) (Math.PI / 180);
      // Dividing by cos(dip) scales the y component to the horizontal circle, giving
      // -cos(azimuth).
      float r = offset.y * ( 1.0f / offset.length() ) / (float) Math.cos(dip_in_radian);
      // Clamped because rounding, or a cos(dip) near zero at ±90, can push r past ±1, where acos
      // would return NaN.
      if (r > 1)  {
        r = 1.0f;
      } else if (r < -1) {
        r = -1.0f;
      }
  
      _azimuth = (float)(Math.acos(r) *180 / Math.PI);

      // Positive x needs sin(azimuth) < 0, so azimuth is 180 + a; negative or zero x uses 180 - a.
      // Example: offset (0, -1, 0) gives r = -1 and a = 180, so azimuth is 0.
      if (offset.x > 0.0f) {
        _azimuth = 180.0f + _azimuth;
      } else if (offset.x < 0.0f) {
        _azimuth = 180.0f - _azimuth;
      } else if( offset.x == 0.0f ) {
        _azimuth = 180.0f - _azimuth;
      } 
    }

    /**
     * Places the light at distance _radius from _center. The minus signs match
     * computeAzimuthAndDip: azimuth 0 with dip 0 gives (center.x, center.y - R, center.z), and dip
     * -90 puts the light straight up +Z.
     */
    private Point3f computeNewPosition()
    {
      float deg2rad = 0.017453292f; // PI / 180.0f

      tmp.x = _center.x - (_radius * (float)(Math.cos(_dip * deg2rad) *
                                            Math.sin(_azimuth * deg2rad)));
      tmp.y = _center.y - (_radius * (float)(Math.cos(_dip * deg2rad) *
                                            Math.cos(_azimuth * deg2rad)));
      // z depends only on dip, so negative dips raise the light above the center along +Z.
      tmp.z = _center.z - (_radius * (float)(Math.sin(_dip * deg2rad)));

      return tmp;
    }

  }
  
}
