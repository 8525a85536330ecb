package com.torvatec.powerpick.viewer3D;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.powerpick.viewer3D.geot.GeotAdapter;
import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.tool.TimePickingTool;
import com.quavilio.v3d.tool.v3dMouseEventDispatcher;
import com.quavilio.v3d.tool.v3dRotationTool;
import com.quavilio.v3d.tool.v3dTranslationTool;
import com.quavilio.v3d.tool.v3dZoomTool;
import com.quavilio.v3d.v3dAxis;
import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.vecmath.Vector3f;

/**
 * <p>Title: Viewer.java</p>
 *
 * <p>Description: Main viewer window consists of 3D canvas, menu bar ,
 * and tool bar, etc.</p>
 */
public class Viewer {

    /**
     * Listeners are notified in the order they were added. Adding the same one twice makes it run
     * twice, and removing it drops only the first entry.
     */
    private ArrayList<ViewerEventListener> _extenalListener = new ArrayList<>();
    private v3dView _view;
    private v3dAxis _axis;
    private TimePickingTool _ptool;
    private v3dRotationTool _v3drtool;
    private v3dZoomTool _v3dztool;
    private v3dTranslationTool _v3dttool;
    private Window _parent;
    private JPanel _vp;
    private WindowAdapter _wdadpt;
    private v3dContainer _root_container;
    /**
     * Maps a control-group name to an ArrayList of Swing components. WindowBuilder fills it under
     * fixed keys such as "_GeneralTool" and "SliceControl".
     */
    private Hashtable _ControlTable;
    private Color _pickLableBG;
    private Color _pickLableFG;
    private StatusBar _statubar;
    private ActionListener _UpListener;
    private GeotAdapter adapter;
    private JToolBar _toolBar;

    /**
     * Creates a default <code>Viewer</code> instance.
     */
    public Viewer(Window parent, StatusBar statusbar) {
        _ControlTable = new Hashtable();
        _view = null;
        _axis = null;
        _ptool = null;
        _v3drtool = null;
        _v3dztool = null;
        _v3dttool = null;
        _parent = null;
        _vp = null;
        _wdadpt = null;
        _root_container = null;
        _pickLableBG = new Color(0f, 0f, 0.5f, 1f);        //Default: Navy blue
        _pickLableFG = Color.yellow;
        _statubar = null;
        _UpListener = null;
        adapter = null;
        _toolBar = null;

        _parent = parent;
        _statubar = statusbar;
        _view = new v3dView();

        _axis = new v3dAxis("X", "Y", "Z");
        _axis.setVisible(false);

        _axis.setRLH(false);
        _view.setAxis(_axis);

        // The texture limits go into static Resource fields, so every Viewer shares them and the
        // most recently built viewer's canvas sets the values.
        Map map = _view.getCanvas3D().queryProperties();
        Resource._textureWidthMax = (Integer) map.get("textureWidthMax");
        Resource._textureHeightMax = (Integer) map.get("textureHeightMax");

        // Creates the rotation, zoom, translation and picking tools, so the tool getters return
        // non-null from here on.
        attachDispatcher(_view);
        // With false, neither the toolbar nor the status panel is added to the viewer panel. The
        // host takes the toolbar from getToolBar() and places it itself.
        createWindownComponents(false);
        _root_container = new v3dContainer();
        _view.addContainer(_root_container);
        // Built last, so the tools, control table and root container already exist when it
        // receives this viewer. The instance is not kept in a field.
        new Controller(this);

        //contorl the behaviour of 3D view
        _view.render();
        // Starting pose: tilted 45 degrees about the X axis and scaled 1.5 on each axis.
        _view.setRotation(new Vector3f(1.0f, 0.0f, 0.0f), 45f);
        _view.addScale(new Vector3f(1.5f, 1.5f, 1.5f));
    }

    /**
     * The first call creates the adapter with these arguments, and later calls reload through the
     * same adapter.
     */
    public void loadData(String[] args) {
        if (adapter == null) {
            adapter = new GeotAdapter(this, args);
        } else {
            adapter.load(args);
        }
    }

    public JToolBar getToolBar() {
        return _toolBar;
    }

    public JPanel getVPanel() {
        return _vp;
    }

    /**
     * Receives the ActionEvent carried by SPEAK and PICK_POINT events. It must be set before those
     * events arrive, and destroy() clears it.
     */
    public void setOutListener(ActionListener al) {
        _UpListener = al;
    }

    /**
     * Action events sent to this listener are re-fired to the viewer listeners as PICKER events.
     */
    public ActionListener getInListener() {
        return _DownListener;
    }

    public void setWindowAdapter(WindowAdapter wd) {
        _wdadpt = wd;
    }

    public Window getParent() {
        return _parent;
    }

    public StatusBar getStatusBar() {
        return _statubar;
    }

    private void createWindownComponents(boolean vtp) {
        //Use heavyweight popup menus and tooltips
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.setLightWeightPopupEnabled(false);

        //Create menu 
        WindowBuilder.createMenuBar(_ControlTable);

        //Create toolbar
        _toolBar = WindowBuilder.createToolBar(_ControlTable);

        //Create viewer panel        
        _vp = new JPanel();
        _vp.setLayout(new BorderLayout());
        _vp.add(_view.getCanvas3D(), BorderLayout.CENTER);
        if(vtp){
            _vp.add(_toolBar, BorderLayout.NORTH);
        }        
        //Create status bar
        JPanel pn = new JPanel();
        GridBagLayout lout = new GridBagLayout();
        pn.setLayout(lout);
        JLabel tf = new JLabel();
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // The text label takes all extra width, while the progress bar keeps its preferred size
        // with a 5 pixel gap on its left.
        c.weightx = 1.0;
        c.weighty = 0d;
        c.fill = GridBagConstraints.HORIZONTAL;
        lout.setConstraints(tf, c);
        pn.add(tf);
        JProgressBar jpb = new JProgressBar();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0d;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 5, 0, 0);
        lout.setConstraints(jpb, c);
        pn.add(jpb);
       
         if(vtp){
             _vp.add(pn, BorderLayout.SOUTH);
         }
    }

    /**
     * Sets menu or tool item action listener by the given component name.
     *
     * @param key menu name or tool name
     * @param al menu imte action listener or tool item action listener
     * @return ArrayList of the controls registered under the key
     */
    public ArrayList setActionListener(String key, ActionListener al) {
        // The key must be in the table, or the list is null and the loop throws. Every entry is
        // cast to AbstractButton, so this suits lists such as "_GeneralTool" but not the mixed
        // "SliceControl" list.
        ArrayList list = (ArrayList) _ControlTable.get(key);
        for (int i = 0; i < list.size(); i++) {
            AbstractButton btn = (AbstractButton) list.get(i);
            btn.addActionListener(al);
        }
        return list;
    }

    public Hashtable getWindowControlTable() {
        return _ControlTable;
    }

    /**
     * Fires a <code>ViewerEvent</code> to the outside world.
     */
    protected void notifyAdapter(ViewerEvent e) {
        if (_extenalListener.size() < 1) {
            return;
        }

        // Iterates the live list by index, so a listener added during dispatch is also called in
        // this pass.
        for (int i = 0; i < _extenalListener.size(); i++) {
            (_extenalListener.get(i)).processViewerEvent(e);
        }
    }

    /**
     * Returns the v3dView of this flyer.
     *
     * @return the v3dView of this flyer
     */
    public v3dView getView() {
        return _view;
    }

    /**
     * Returns the picking tool of this flyer.
     *
     * @return the picking tool of this flyer
     */
    public TimePickingTool getPickingTool() {
        return _ptool;
    }

    /**
     * Returns the rotation tool of this flyer.
     *
     * @return the rotation tool of this flyer
     */
    public v3dRotationTool getRotationTool() {
        return _v3drtool;
    }

    /**
     * Returns the zoom tool of this flyer.
     *
     * @return the zoom tool of this flyer
     */
    public v3dZoomTool getZoomingTool() {
        return _v3dztool;
    }

    /**
     * Returns the translation tool of this flyer.
     *
     * @return the trnalastion tool of this flyer
     */
    public v3dTranslationTool getTanslationTool() {
        return _v3dttool;
    }

    /**
     * Returns the root container of this flyer.
     *
     * @return the root container of this flyer
     */
    public v3dContainer getRootContainer() {
        return _root_container;
    }

    /**
     * Requires the root container, which the constructor always creates.
     */
    public void addShape(v3dNode shape) {
        _root_container.addChild(shape);
    }

    /**
     * Sets the mouse cursor of this flyer
     *
     * @param cs mouse cursor
     */
    public void setMouseCursor(Cursor cs) {
        // The cursor is set on the 3D canvas, not on the surrounding panel.
        this.getView().getCanvas3D().setCursor(cs);
    }

    /**
     * Returns the mouse cursor of this flyer
     *
     * @return the mouse cursor of this flyer
     */
    public Cursor getMouseCursor() {
        return this.getView().getCanvas3D().getCursor();
    }

    /**
     * Sets the background color of picking lable of this flyer
     *
     * @param c background color of picking lable
     */
    public void setPickLableBGColor(Color c) {
        _pickLableBG = c;
    }

    /**
     * Sets the foreground color of picking lable of this flyer
     *
     * @param c foreground color of picking lable
     */
    public void setPickLableFGColor(Color c) {
        _pickLableFG = c;
    }

    /**
     * Returns the background color of picking lable of this flyer
     *
     * @return the background color of picking lable of this flyer
     */
    public Color getPickLableBGColor() {
        return _pickLableBG;
    }

    /**
     * Returns the foreground color of picking lable of this flyer
     *
     * @return the foreground color of picking lable of this flyer
     */
    public Color getPickLableFGColor() {
        return _pickLableFG;
    }

    /**
     * Adds a <code>ViewerEventListener</code>.
     */
    public void addViewerListener(ViewerEventListener vl) {
        _extenalListener.add(vl);
    }

    /**
     * Removes a <code>ViewerEventListener</code>.
     */
    public void removeViewerListener(ViewerEventListener vl) {
        _extenalListener.remove(vl);
    }

    /**
     * Returns all <code>ViewerEventListener</code> added to this flyer.
     */
    public ArrayList<ViewerEventListener> getViewerListener() {
        // Returns the live list; changes to it alter who receives later events.
        return _extenalListener;
    }

    /**
     * Returns the adapter listener to listen adapter event comming from outside adapter.
     */
    public ViewerEventListener getAdapterListener() {
        return _adapterListener;
    }

    private ActionListener _DownListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The action command becomes the event's parent and the source becomes its child. The
            // AWT event id is kept as the user id.
            ViewerEvent event = new ViewerEvent(e.getActionCommand(), e.getSource(), ViewerEvent.PICKER);
            event.setUserID(e.getID());
            notifyAdapter(event);
        }
    };
    /**
     * Adpater listener handles the adaper event comming from adapter. The inertial
     * descendants of flyer can send command back to outside world throungh this
     * listener.
     */
    private ViewerEventListener _adapterListener = new ViewerEventListener() {
        @Override
        public void processViewerEvent(ViewerEvent e) {
            // For these two ids the child must be an ActionEvent and the out listener must be
            // non-null. All other ids are ignored.
            switch (e.getID()) {
                case ViewerEvent.SPEAK:
                case ViewerEvent.PICK_POINT:
                    _UpListener.actionPerformed((ActionEvent) e.getChild());
                    break;
                default:
            }
        }
    };

    private void attachDispatcher(v3dView view) {
        v3dMouseEventDispatcher dispatcher = new v3dMouseEventDispatcher();
        _v3drtool = new v3dRotationTool(view);
        dispatcher.addEventTool(_v3drtool);
        _v3dztool = new v3dZoomTool(view);
        dispatcher.addEventTool(_v3dztool);
        _v3dttool = new v3dTranslationTool(view);
        dispatcher.addEventTool(_v3dttool);
        _ptool = new TimePickingTool(view);
        dispatcher.addEventTool(_ptool);
        // Attached only after all four tools are registered with the dispatcher.
        dispatcher.attachView(view);
    }

    /**
     * Tools are disposed before the view they were built on. The window adapter then receives
     * windowClosing with a null event.
     */
    public void destroy() {
        _ptool.dispose();
        _v3drtool.dispose();
        _v3dztool.dispose();
        _v3dttool.dispose();
        _view.dispose();
        _UpListener = null;
        if (_wdadpt != null) {
            _wdadpt.windowClosing(null);
        }

    }

    /**
     * Requires an earlier loadData call; before it, adapter is null.
     */
    public void removeAll() {
        adapter.removeAll();
    }
}
