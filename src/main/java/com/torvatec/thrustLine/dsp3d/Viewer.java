/*
 * Builds a standalone 3D window around a v3dView. The window holds a root container, an axis whose
 * labels depend on flag, mouse tools for rotating, zooming, panning, selecting and picking, a menu
 * bar and toolbar, a status bar and a color-bar panel. Constructors parse name=value arguments,
 * store any grid description passed in, then run init. init creates the tools before wiring them
 * to a Controller, lays out the frame, and finally starts a GeotController with the color bar.
 * Every menu, toolbar and combo-box command reaches the single listener _al, which handles view
 * commands itself and forwards the rest to GeotController.
 */
package com.torvatec.thrustLine.dsp3d;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.plot.ColorBarPlot;
import com.quavilio.v3d.editor.v3dAxisEditor;
import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.tool.v3dMouseEventDispatcher;
import com.quavilio.v3d.tool.v3dMouseTool;
import com.quavilio.v3d.tool.v3dPickingTool;
import com.quavilio.v3d.tool.v3dRotationTool;
import com.quavilio.v3d.tool.v3dSelectionTool;
import com.quavilio.v3d.tool.v3dTranslationTool;
import com.quavilio.v3d.tool.v3dZoomTool;
import com.quavilio.v3d.v3dAxis;
import com.quavilio.v3d.v3dView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.vecmath.Vector3f;

public class Viewer {
    private v3dView _view = null;
    private v3dAxis _axis = null;
    private v3dAxisEditor _axisEditor = null;

    private v3dSelectionTool	_stool = null;
    private v3dPickingTool      _ptool = null;
    private v3dRotationTool     _rtool = null;
    private v3dZoomTool         _ztool = null;
    private v3dTranslationTool  _ttool = null;
    private v3dContainer             _root = null;
    private StatusBar            _statubar = null;
    /**
     * Argument map keyed by name, filled from name=value strings and handed to GeotController.
     */
    private HashMap		_args = null;
    private JFrame        _frame = null;
    private ColorBarPlot _clBar = null;
    private GeotController GeotContr = null;
    
    public int flag = 0;	//created 3d view form which part

	/**
	 * Grid description and sample values set only by the second constructor; the first leaves them
	 * at 0 and null.
	 */
	public String _extractSegyName;
    public int _nx;
    public int _ny; 
    public float _originX;
    public float _originY;
    public float _dx;
    public float _dy;
    public float[] _data;    
    
	public float _xMin;
	public float _zMin;
	public float _segyDx;
	public float _vMin;
	public float _dv;
	
    public Viewer(String[] args) {
    	_args = new HashMap();
    	String nv[] = null;
    	// Each argument must be "name=value". Without '=' the value lookup throws
    	// ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
    	for(int i=0; i < args.length; i++){
    		nv = args[i].split("=", 2);
    		_args.put(nv[0], nv[1]);
    	}
           
        _view = new v3dView();
        _view.addRotation(new Vector3f(1,0,1), 45);
       
        _axis = new v3dAxis("X", "V", "T");
       
        init();
    }
    
    public Viewer(String[] args, String _extractSegyName,int _nx,int _ny, float _originX,float _originY,float _dx, float _dy, float[] _data,float _xMin, float _zMin, float _segyDx, float _vMin, float _dv, int flag) {    	
    	_args = new HashMap();
    	String nv[] = null;
    	for(int i=0; i < args.length; i++){
    		nv = args[i].split("=", 2);
    		_args.put(nv[0], nv[1]);
    	}
    	this.flag = flag;
    	
    	this._extractSegyName=_extractSegyName;    
        this._nx=_nx;
        this._ny=_ny; 
        this._originX=_originX;
        this._originY=_originY;
        this._dx=_dx;
        this._dy=_dy;
        this._data=_data;        
        
        this._xMin = _xMin;        
        this._zMin = _zMin;
        this._segyDx = _segyDx;
        this._vMin = _vMin;
        this._dv = _dv;
        
        _view = new v3dView();
        _view.addRotation(new Vector3f(1, 0, 1), 45);

        // flag picks the axis labels: 1 gives X, V, T; 2 gives X, V, Z; 3 gives X, G, T; 4 gives
        // X, G, Z; any other value gives X, Y, Z. The first constructor leaves flag at 0 but still
        // labels the axes X, V, T.
        if(flag == 1)
			_axis = new v3dAxis("X", "V", "T");
		else if(flag == 2)
			_axis = new v3dAxis("X", "V", "Z");
		else if(flag == 3)
			_axis = new v3dAxis("X", "G", "T");
		else if(flag == 4)
			_axis = new v3dAxis("X", "G", "Z");
		else 
			_axis = new v3dAxis("X", "Y", "Z");
       
        init();
    }
    
    private void init(){
        // Fraction digits are turned on only for index 1, and only when flag is 3 or 4; indexes 0
        // and 2 are always set off.
        _axis.setWithFractionDigit(false, 0);
        
        if (flag == 3 || flag == 4)
        _axis.setWithFractionDigit(true, 1);
        else
        _axis.setWithFractionDigit(false, 1);            
        
	    _axis.setWithFractionDigit(false, 2);
        _axis.setGridLinePattern(2);
        
        _view.setAxis(_axis);

        // The Canvas3D reports its texture limits, which overwrite the shared Resource.TWM and
        // Resource.THM for every later reader.
        Map m = _view.getCanvas3D().queryProperties();
        Resource.TWM = (Integer)m.get("textureWidthMax");
        Resource.THM = (Integer)m.get("textureHeightMax");

        // creating various intraction tools.
        creatTool(_view);

        // creating the main window
        _frame = new JFrame("Viewer");

        // helping to registering the related tools with the various views.
        Controller controller = new Controller(_view, _al);
        // The selection and picking tools exist only after creatTool, so it must run before these
        // registrations. _al is a field initializer, so it is already set when passed to
        // Controller, even though it is declared further down.
        _stool.addToolListener(controller.getToolListener());
        _ptool.addToolListener(controller.getToolListener());        

        // creating the menubar and toolbar
        ViewerBars widgets = menuBarToolBar(_frame);
        
        // menuBarToolBar has already created _clBar by this point, and start later receives that
        // same color bar.
        GeotContr = new GeotController(this,_args, widgets);
        
        // creating the root container & setting root container's scale to 1
        Vector3f scale = new Vector3f(1, 1, 1);
        _root = new v3dContainer();
        _view.addContainer(_root);
        _root.setScale(scale);
        // The scale vector is also kept as user data, so the root's scale can be read back from
        // the container.
        _root.setUserData(scale);
     
        _view.setUnitScalingPolicy(v3dView.ALL_UNIT_SCALE);
        _view.setUnitScales(1.5f, 0.5f, 1.0f);
        
        _axis.setRLH(false);
        render();

        _frame.setIconImage(((ImageIcon)Resource.logoIcon()).getImage());

        _frame.addWindowListener(new WindowAdapter(){
           public void windowClosing(WindowEvent e) {
           	// Closing saves the window geometry under the RMSVEL3DVIEWFrame key before disposing
           	// the frame and the view; the exit command takes the same steps.
           	FileNameManager.savedWindowParmeters(_frame,"RMSVEL3DVIEWFrame");
           	e.getWindow().dispose();
           	_view.dispose();
           }
        });
        
        // When no saved geometry is restored, the window is sized from the screen height alone. A
        // 1920x1080 screen gives 1080 by 864 at (140, 140). setVisible is called only in this
        // branch.
        if(!FileNameManager.setWindowParmeters(_frame,"RMSVEL3DVIEWFrame"))
		{  
			 // set the window size
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			_frame.setSize( d.height, (int)(d.height*0.8f) );
			Point p = new Point( (d.height-800)/2, (d.height-800)/2);
			_frame.setLocation(p);
			_frame.setVisible(true);
		}
        GeotContr.start(_clBar);
      
    }

    /**
     *  calling menu and toolbar creators to setup up component and them to the frame.
     */
    private ViewerBars menuBarToolBar(JFrame f){
        // Canvas3D is a heavyweight AWT component, so lightweight popups and tooltips would be
        // drawn beneath it. These global switches make them heavyweight for the whole application.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);

        ViewerBars widgets = new ViewerBars(_al, flag);
        JMenuBar menuBar = widgets.getMenuBar();
        JToolBar toolBar = widgets.getToolBar();

        f.getContentPane().setLayout(new BorderLayout());
        f.getContentPane().add(_view.getCanvas3D(),BorderLayout.CENTER);
        f.getContentPane().add(toolBar, BorderLayout.NORTH);
        f.setJMenuBar(menuBar);

        _statubar = new StatusBar();
        f.getContentPane().add(_statubar, BorderLayout.SOUTH);
        
        // Building the color-bar panel also sets _clBar, which getBarColor and GeotController rely
        // on.
        f.getContentPane().add(creatColorBar(), BorderLayout.WEST);
        
        
        return widgets;
       
    }
    public  Color[] getBarColor(){
    	return _clBar.getColors();
    }
    
    private JPanel creatColorBar(){
       String[] st = new String[]{"Rainbow BP","Rainbow BR", "Rainbow PR","Fantasy", "Seismic", "Nature","Gray Scale"};
        JComboBox cbox = new JComboBox(st);
        // Index 4 is Seismic, which getColorModelType maps to 5, the value passed to ColorBarPlot
        // below.
        cbox.setSelectedIndex(4);   // default to seismic color model
        // Choosing an entry sends the vColor command to _al.
        cbox.setActionCommand("vColor");
        cbox.addActionListener(_al);
        _clBar = new ColorBarPlot(5);
        _clBar.setToolTipText("Velocity color bar");
        
        JPanel pn = new JPanel();
        pn.setLayout(new BoxLayout(pn, BoxLayout.Y_AXIS));
        pn.add(cbox);pn.add(_clBar);
        return pn;

    }
   
    
        
    
    public v3dView getView(){
         return _view;
    }

    public void render(){
        _view.render();
    }

    public v3dPickingTool getPickingTool(){
        return this._ptool;
    }

    public v3dSelectionTool getSelectionTool(){
        return this._stool;
    }

    public v3dRotationTool getRotationTool() {
        return this._rtool;
    }

    public v3dZoomTool getZoomingTool() {
        return this._ztool;
    }

    public v3dTranslationTool getTanslationTool() {
        return this._ttool;
    }

    public v3dContainer getRoot(){
         return _root;
    }

    public void addShape(v3dNode shape){
         _root.addChild(shape);
    }

    public void setMouseCursor(Cursor cs){
         _view.getCanvas3D().setCursor(cs);
    }
    public Cursor getMouseCursor(){
         return _view.getCanvas3D().getCursor();
    }

    public Container getFrame(){
        return _frame;
    }

    public StatusBar getStatuBar(){
        return _statubar;
    }
    /**
     *  action listener for menu and tool bar commands.
     */
    private ActionListener _al = new ActionListener(){
    public void actionPerformed(ActionEvent e) {
        // Commands not matched here fall through to GeotController; vColor is handled here first
        // and then forwarded as well.
        String command = e.getActionCommand();
        if(command.equals("axis")) {
            // The axis editor is created on first use and reused afterwards.
            if(_axisEditor==null){
                _axisEditor = v3dAxisEditor.instance(_view);                
            }
            _axis.setVisible(true);
            _axisEditor.setVisible(true);
        }else if(command.equals("center")) {
            _view.setTranslation(new Vector3f(0,0,0));
            
        }else if(command.equals("zoomIn")){
            // Zoom in scales the view by 1.2 on every axis and zoom out by 0.8. The two are not
            // exact inverses, since 1.2 times 0.8 is 0.96.
            _view.addScale(new Vector3f(1.2f,1.2f,1.2f));
        }else if(command.equals("zoomOut")) {
            _view.addScale(new Vector3f(.8f,.8f, .8f));
            
        }else if(command.equals("select")){
            // select and delete cast the event source to JButton, so these commands must come from
            // buttons.
            toggleSelectMode((JButton)e.getSource());
        }else if(command.equals("delete")) {
            delete((JButton)e.getSource());
        }else if(command.equals("scale")) {
            showScaleDialog();
        }else if(command.equals("exit")) {
        	FileNameManager.savedWindowParmeters(_frame,"RMSVEL3DVIEWFrame");
            _frame.dispose();
            _view.dispose();
        }else if(command.equals("vColor")) {
        	JComboBox cb = (JComboBox)e.getSource();
      
        	// The combo index is mapped to a color model number before the update. Labels are
        	// redrawn with the bar's current min and max, so the value range stays unchanged.
        	_clBar.updateColor(getColorModelType(cb.getSelectedIndex()));
        	_clBar.updateLabel(_clBar.getMinV(), _clBar.getMaxV());
      
        	GeotContr.actionPerformed(e);            
        }else{
        	GeotContr.actionPerformed(e);
        }
    }
    };
    
 // selected color model in combon box to color model we use for this object
    private int getColorModelType(int index) {
    	// Combo positions map to model numbers as 0 to 2, 1 to 3, 2 to 0, 3 to 4, 4 to 5, 5 to 1
    	// and 6 to 7. The default Seismic entry at 4 becomes 5. Any other index is returned
    	// unchanged.
    	if (index == 0)// rainbowBP
    		index = 2;
    	else if (index == 1)// rainbowBR
    		index = 3;
    	else if (index == 2)// rainbowPR
    		index = 0;
    	else if (index == 3)// fantasy
    		index = 4;
    	else if (index == 4)// seismic
    		index = 5;
    	else if (index == 5)// nature
    		index = 1;
    	else if (index == 6)// gray scale
    		index = 7;
    	return index;
    }
    

    

    private void delete(JButton bt){
         // With nothing selected the command does nothing. Otherwise the button's enabled state is
         // flipped. A node whose user data is a UserShape is disposed through that shape instead
         // of being removed directly.
         if(_stool.getSelectedShape() == null)
             return;
         bt.setEnabled(!bt.isEnabled());

         if(_stool.getSelectedShape().getUserData() instanceof UserShape){
            ((UserShape)_stool.getSelectedShape().getUserData()).dispose();
         }else
              _stool.getSelectedShape().remove();
    }


    private void showScaleDialog(){
     new GeotVS(this);
    }

    private void toggleSelectMode(JButton bt){
         // Selecting switches to picking: the selection tool is disabled, the picking tool enabled
         // and the crosshair shown. Deselecting reverses all three, so only one of the two tools
         // is active at a time.
         bt.setSelected(!bt.isSelected());
         if(bt.isSelected()){
              _stool.setEnabled(false);
              _ptool.setEnabled(true);
              setMouseCursor(Resource.crosshairCursor);
         }else{
              _stool.setEnabled(true);
              _ptool.setEnabled(false);
              setMouseCursor(Resource.defaultCursor);
         }
    }




    /**
     *  create various interaction tools.
     */
    private void creatTool(v3dView view){
         // Every tool registers with this one dispatcher, which is attached to the view only after
         // the last tool is added.
         v3dMouseEventDispatcher mdp = new v3dMouseEventDispatcher();
         /***
          * Adding a rotation tool and setting its motion modifier
          */
         _rtool = new v3dRotationTool(view);
         _rtool.setModifier(v3dMouseTool.BUTTON1_MASK);
         _rtool.setRotationMode(v3dView.DRAW_SOLID);

         mdp.addEventTool(_rtool);

         /***
          * Adding a zoom tool and its modifier
          */
         _ztool = new v3dZoomTool(view);
         _ztool.setZoomMode(v3dView.DRAW_SOLID);
         _ztool.setModifier(v3dMouseTool.BUTTON2_MASK);
         mdp.addEventTool(_ztool);

         /***
          * Adding a translation tool
          */
         _ttool = new v3dTranslationTool(view);
         // Translation needs shift together with button 1, the same button rotation uses.
         _ttool.setModifier(v3dMouseTool.SHIFT_MASK + v3dMouseTool.BUTTON1_MASK);
         _ttool.setTranslationMode(v3dView.DRAW_SOLID);
         
         mdp.addEventTool(_ttool);

         /***
          * Adding a selection & a picking tool
          */

         _stool = new v3dSelectionTool(view);
         _stool.setEditor(null);
         _stool.setModifier(v3dMouseTool.BUTTON3_MASK);
         
         mdp.addEventTool(_stool);

         _ptool = new v3dPickingTool(view);
         _ptool.setModifier(v3dMouseTool.BUTTON3_MASK);
         _ptool.setEnabled(false);
         // This call replaces the BUTTON3_MASK set just above, so when enabled the picking tool
         // responds to button 1, like rotation. It starts disabled, and toggleSelectMode turns it
         // on.
         _ptool.setModifier(v3dMouseTool.BUTTON1_MASK);
        

         mdp.addEventTool(_ptool);

         /***
          * Attaching the interaction tools into a view
          */
         mdp.attachView(view);
    }

}
