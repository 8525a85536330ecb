/*
 * Builds a Java 3D canvas and SimpleUniverse, then tracks the containers shown in them, the box
 * that bounds them all, and a display scale that is a user factor times a policy factor.
 * addContainer attaches each container's branch group under the view creator's root and merges its
 * bounds; render then attaches that root to the universe, once. updateView pushes the bounds to
 * the view creator, recomputes the scale and tells the view listeners. The canvas subclass raises
 * the shared _isdrawing flag while a frame is being drawn and draws any overlay contexts after
 * each frame. dispose takes all of this apart, and the helper cannot be used after it.
 */
package com.quavilio.v3d.internal;

import com.torvatec.j3d.OverlayContextList;
import com.quavilio.v3d.event.v3dContainerListener;
import com.quavilio.v3d.event.v3dViewEvent;
import com.quavilio.v3d.event.v3dViewListener;
import com.quavilio.v3d.model.v3dNode;
import com.quavilio.v3d.model.v3dShape;
import com.quavilio.v3d.model.v3dContainer;
import com.quavilio.v3d.v3dView;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Map;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Raster;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**The helper class encapsulates all view related information: the canvas3d, universe and view creator. This class creates
 * these objects.
 * 
 *
 */
public class v3dInternalViewHelper {
	
	
	private ArrayList _viewListener = null;
	private v3dShape _selectedObj = null;
	private boolean _blnIsActive = false;
	private ArrayList _containerList = null;
	private v3dViewCreator _viewCreator = null;
	private MyCanvas3D _canvas3d = null;
	private SimpleUniverse _universe = null;
	private Point3d _lbound = null;
	private Point3d _ubound = null;
	private Vector3f scale = null;
	/**
	 * Set to true by the canvas in paint, preRender and repaint, and set back to false at the end
	 * of postRender, so it is true only while a frame is pending or being drawn.
	 */
	private boolean _isdrawing = false;
	/**
	 * When true, the bounds change only through setBoundary; addContainer, removeContainer and
	 * updateBoundary() then leave them alone.
	 */
	private boolean _enableBoundarySetting = false;
	/**
	 * Bit flags for updateViewScaling: 1 planar, 2 oblique, 4 best view, 8 one-fit. Bit 8 wins
	 * over all others.
	 */
	private int policy = 8; // one-fit
	/**
	 * The total scale passed to the view creator is user_scale times policy_scale, axis by axis;
	 * only the user part is reported by getScale.
	 */
	private Vector3f user_scale = null;
	private Vector3f policy_scale = null;
	
	private v3dContainerListener _contListener = null;
	/**
	 * One event object is reused for every notification, so a listener that keeps it sees it
	 * overwritten by the next one.
	 */
	private v3dViewEvent viewEvent = null;
	private OverlayContextList contexts;
	
	/**
	 * Asks the window's device for the best 3D configuration, retries with a 24-bit depth buffer,
	 * then tries the default screen device. Errors at each step are swallowed, so a missing
	 * configuration only prints a message and the canvas is built with null.
	 */
	public v3dInternalViewHelper(Window window){
		init();
		GraphicsDevice device = window.getGraphicsConfiguration().getDevice();
		GraphicsConfigTemplate3D gc3d = new GraphicsConfigTemplate3D();
		GraphicsConfiguration g_configs = null;
		try{
			g_configs = device.getBestConfiguration(gc3d);
			if(g_configs==null){
				gc3d.setDepthSize(24);
				g_configs = device.getBestConfiguration(gc3d);
			}
		}catch(Throwable e){};
		if(g_configs==null){
			try{
				device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
				g_configs = device.getBestConfiguration(gc3d);
			}catch(Throwable e){};
		}
		if(g_configs==null){
	        System.out.println("Java3D "+SimpleUniverse.getProperties().get("j3d.version")+" could not obtain a GraphicsConfiguration. Please update video driver.");
		}
		try{
			_canvas3d = new MyCanvas3D(g_configs);
		}catch(Throwable e){
			_canvas3d = new MyCanvas3D(null);
		}
		if (_canvas3d == null) {
            throw new RuntimeException("Java3D "+SimpleUniverse.getProperties().get("j3d.version")+" could not create Canvas3D");
        }
		_universe = new SimpleUniverse(_canvas3d);
		View view = _canvas3d.getView();
		// Transparent objects are sorted by geometry and do not write depth. The clip planes give
		// a far to near ratio of 1000 (10 / 0.01).
		view.setDepthBufferFreezeTransparent(true);
		view.setTransparencySortingPolicy(View.TRANSPARENCY_SORT_GEOMETRY);
		view.setFrontClipDistance(0.01);
		view.setBackClipDistance(10f);

		_universe.getViewingPlatform().setNominalViewingTransform();
		_contListener = new ContainerEventHandler(this);
	}
	
	/**
	 * Tries the preferred configuration, then the default screen's best one, then each screen
	 * device's best or default configuration in turn. If nothing is found it shows a dialog and
	 * ends the whole process with System.exit.
	 */
	public v3dInternalViewHelper(){
	    init();
	    GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
	    if(config==null){
	        GraphicsEnvironment environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
	        GraphicsConfigTemplate3D gc3d = new GraphicsConfigTemplate3D();
	        GraphicsDevice device = environment.getDefaultScreenDevice();
	        config = device.getBestConfiguration(gc3d);
	        if(config==null){
	            GraphicsDevice[] gds = environment.getScreenDevices();
	            if(gds.length==0){
                    System.err.println(" Warning: There is no screen device available!");
	            }
	            for (int i = 0; i < gds.length; i++) {
	                config = gds[i].getBestConfiguration(gc3d);
	                if (config == null)
	                    config = gds[i].getDefaultConfiguration(); 
	                
	                if(config!=null) 
	                    break;
	            }  // end of for
	        }
	    }
	    
	    if(config==null){
	        Map map = SimpleUniverse.getProperties();
            JOptionPane.showMessageDialog(null,
                    "The 3D Render is "+map.get("j3d.renderer") + "\n"+
                    "Java 3D version = "+map.get("j3d.version")+"\n"+
                    "Could not find suitable Graphics Device\n"+
                    "Please check the driver of video card.");
            System.exit(1);
	    }
	    _canvas3d = new MyCanvas3D(config);
        _universe = new SimpleUniverse(_canvas3d);
        View view = _canvas3d.getView();
        view.setDepthBufferFreezeTransparent(true);
        view.setTransparencySortingPolicy(View.TRANSPARENCY_SORT_GEOMETRY);
        view.setFrontClipDistance(.01);
        view.setBackClipDistance(10f);
        _universe.getViewingPlatform().setNominalViewingTransform();
        _contListener = new ContainerEventHandler(this);
	}
	
	/**
	 * Must run before the canvas is built, since both constructors rely on these lists, the
	 * default bounds of -1 to 1 on every axis and the unit scales.
	 */
	private void init(){
	    viewEvent = new v3dViewEvent();
	    _viewListener = new ArrayList();
	    _containerList = new ArrayList();
	    _viewCreator = new v3dViewCreator();
	    _lbound = new Point3d(-1, -1, -1);
	    _ubound = new Point3d(1, 1, 1);
	    scale = new Vector3f();
	    user_scale = new Vector3f(1,1,1);
	    policy_scale = new Vector3f(1,1,1);
	}
	
	/**Access functions
	 * 
	 * @return
	 */
	public BranchGroup getSceneGraphRoot(){ return _viewCreator.getRoot();}
	
	public synchronized v3dShape getSelectedShape() {
		return _selectedObj;
	}

	public void setSelectedShape(v3dShape shape) {
		_selectedObj = shape;
	}
	
	public v3dViewCreator getViewCreator(){
		return _viewCreator;
	}
	
	/**
	 * info[0] must be the container's BranchGroup. The container is added to the list before its
	 * bounds are merged, so the first container added replaces the default box instead of being
	 * merged with it.
	 */
	public void addContainer(v3dContainer cont){
		if(!cont.getBoundAutoUpdate()) 
			cont.setBoundAutoUpdate(true);
		Object[] info = (Object[])cont.getInfo();
		BranchGroup branchGroup = (BranchGroup)info[0];
		_viewCreator.addBranchGroup(branchGroup);
		cont.addContainerListener(_contListener);
        _containerList.add(cont);
        if(!_enableBoundarySetting){
	        Point3d[] b = cont.getBoundary();
	        updateBoundary(b[0],b[1]);
        }
	}
	
	
	/**
	 * Does nothing for a container that was never added. Otherwise the bounds are rebuilt from the
	 * containers that remain and the view is refreshed.
	 */
	public void removeContainer(v3dContainer cont){
	   if(_containerList.remove(cont)){
	        cont.removeContainerListener(_contListener);
	        if(!_enableBoundarySetting){
	            updateBoundary();
	            updateView();
	        }
	    }
	}
	
	public boolean isActive() { return _blnIsActive; }
	
	public boolean isDrawing() { return _isdrawing;}
	
	/**It enables automatic drawing of a scene graph
	 * 
	 */
	public void render(){
		// The flag keeps the root from being attached to the universe a second time on later
		// calls.
		if (!_blnIsActive){
			_universe.addBranchGraph(_viewCreator.getRoot());
		}
		_blnIsActive = true;
	}
	
	/**This sets to perspective view or Orthographic view for the view
	 * 
	 * @param isPerspective 
	 * 
	 */
	public void setProjection(boolean isPerspective) {
		if(isPerspective){
			_canvas3d.getView().setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
		}else{
			_canvas3d.getView().setProjectionPolicy(View.PARALLEL_PROJECTION);
		}
	}
	
	public boolean isPerspective(){
		if(_canvas3d.getView().getProjectionPolicy() == View.PERSPECTIVE_PROJECTION)
			return true;
		return false;
	}
	
	/**Returns the Canvas3D object of the view.
	 * 
	 * @return javax.media.j3d.Canvas3D
	 */
	public Canvas3D getCanvas3D(){
		return _canvas3d;
	}
	
	public SimpleUniverse getUniverse(){ return _universe;}
	
	
    /**
     * A NaN x marks a container without a valid boundary, and it is ignored. With a single
     * container its bounds replace the box; otherwise the box only grows. Example: box x from -1
     * to 1 and new bounds x from 0 to 3 give x from -1 to 3.
     */
    protected void updateBoundary(Point3d lbnd, Point3d ubnd) {
        if(Double.isNaN(lbnd.x)){
            return;
        }
        if(_containerList.size()==1){
            _lbound.set(lbnd);
            _ubound.set(ubnd);
        }
        else{
            // updates the max boundary (biggest rectangular boundary can hold all)
            if (_lbound.x > lbnd.x) {
            	_lbound.x = lbnd.x;
            }
            if (_ubound.x < ubnd.x) {
            	_ubound.x = ubnd.x;
            }

            if (_lbound.y > lbnd.y) {
            	_lbound.y = lbnd.y;
            }
            if (_ubound.y < ubnd.y) {
            	_ubound.y = ubnd.y;
            }

            if (_lbound.z > lbnd.z) {
            	_lbound.z = lbnd.z;
            }
            if (_ubound.z < ubnd.z) {
            	_ubound.z = ubnd.z;
            }
        }
        updateView();
    }
	
	
	/**
	 * Rebuilds the box from scratch. The corners start inverted at plus and minus
	 * Double.MAX_VALUE, so the first valid container sets them. When the list is empty or holds
	 * only NaN bounds, the box falls back to -1 to 1. Unlike the two-argument form, this does not
	 * call updateView.
	 */
	public void updateBoundary() {
		if(_enableBoundarySetting)
			return;
		if(_containerList.size() == 0) {
			_lbound.set(-1, -1, -1);
			_ubound.set(1, 1, 1);	
		} else {
			boolean valid = false;
			Point3d[] b = null;
			_lbound.set(Double.MAX_VALUE,
				Double.MAX_VALUE,
				Double.MAX_VALUE);
			_ubound.set( -Double.MAX_VALUE,
				-Double.MAX_VALUE,
				-Double.MAX_VALUE);
			for(int i=0;i<_containerList.size();i++){
				v3dContainer cont = (v3dContainer)_containerList.get(i);
				b = cont.getBoundary();
				if(Double.isNaN(b[0].x)) continue;
				if(_lbound.x > b[0].x) {
					_lbound.x = b[0].x;
				}
				if(_ubound.x < b[1].x) {
					_ubound.x = b[1].x;
				}

				if(_lbound.y > b[0].y) {
					_lbound.y = b[0].y;
				}
				if(_ubound.y < b[1].y) {
					_ubound.y = b[1].y;
				}

				if(_lbound.z > b[0].z) {
					_lbound.z = b[0].z;
				}
				if(_ubound.z < b[1].z) {
					_ubound.z = b[1].z;
				}
				valid = true;
			}
			if(!valid){
				_lbound.set(-1, -1, -1);
				_ubound.set(1, 1, 1);	
			}
		}
	}
	
	/**
	 * Ignored unless boundary setting is enabled, and it does not refresh the view; call
	 * updateView afterwards.
	 */
	public void setBoundary(Point3f lb, Point3f ub){
		if(_enableBoundarySetting){
			_lbound.set(lb);
			_ubound.set(ub);
		}
	}
	
	/**Updates the scene scale and notifies the view listeners of the current boundary
	 * 
	 */
	public void updateView(){
		// Passing 255 recomputes the scale for the new bounds while keeping the current policy.
		_viewCreator.updateTGForSceneScale(_lbound, _ubound);
		updateViewScaling(255); //recalculate
		Object[] prps = {_lbound, _ubound};
		viewEvent.set(prps, v3dViewEvent.UPDATE_BOUNDARY);
		notifyViewListener(viewEvent);
	}
	
	/**
	 * Copies into the caller's points, narrowing double to float.
	 */
	public void getBoundary(Point3f lb, Point3f ub){
		lb.set(_lbound);
		ub.set(_ubound);
	}
	
	 /**
	  * Returns new points, so callers cannot change the helper's bounds through them.
	  */
	 public Point3d[] getBoundary() { 
		 Point3d[] b = new Point3d[]{new Point3d(),new Point3d()};
		 b[0].set(_lbound);
		 b[1].set(_ubound);
		 return b; 
	 }
	
	public void enableBoundarySetting(boolean value){
		_enableBoundarySetting = value;
	}
	
	public boolean isEnableBoundarySetting(){
		return _enableBoundarySetting;
	}
	
	/**
	 * DRAW_SOLID shows child 0 and DRAW_OUTLINE child 1 of each visible object's switch; other modes leave
	 * the masks unchanged. In DRAW_SOLID the selected object shows all of its children.
	 */
	public void redraw(int mode){
		for(int i=0;i<_containerList.size();i++){
			v3dContainer cont = (v3dContainer) _containerList.get(i);
			if(!cont.isVisible())
				continue;
			redrawLoop(cont, mode);
		}
		// Runs after the loop, so in solid mode the selected object ends up with every switch
		// child shown (bits 0 to numChildren-1), overriding the solid-only mask set for it.
		if(mode == v3dView.DRAW_SOLID && _selectedObj!=null && _selectedObj.isVisible()){
			Object[] info = (Object[])_selectedObj.getInfo();
			Switch gs = (Switch)info[0];
			BitSet bt = gs.getChildMask();
			bt.set(0,gs.numChildren());
			gs.setChildMask(bt);
		}
		// Empty bounds on the scene-scale group trigger a full refresh of scale and listeners.
		if(_viewCreator.getTGForSceneScale().getBounds().isEmpty())
			updateView();
	}
	
	// recursively switches the visible child of every visible object
	private void redrawLoop(v3dContainer cont, int mode){
		// A hidden object or hidden nested container is skipped together with everything beneath it.
		ArrayList lst = (ArrayList)cont.getObjectList();
		for(int i=0;i<lst.size();i++){
			v3dNode obj = (v3dNode)lst.get(i);
			if(obj instanceof v3dShape){
				v3dShape ab = (v3dShape)obj;
				if(!ab.isVisible())
					continue;
				Object[] info = (Object[])ab.getInfo();
				// Each shape's info[0] is a Switch whose child 0 is the solid form and child 1 the
				// outline.
				Switch gs = (Switch)info[0];
				BitSet bt = gs.getChildMask();
				if(mode == v3dView.DRAW_SOLID){
					bt.set(0);
					bt.clear(1);
					gs.setChildMask(bt);
				}else if(mode == v3dView.DRAW_OUTLINE){
					bt.set(1);
					bt.clear(0);
					gs.setChildMask(bt);
				}
			}else if(obj instanceof v3dContainer){
				v3dContainer cont2 = (v3dContainer)obj;
				if(!cont2.isVisible()) continue;
				redrawLoop(cont2, mode);
			}
		}
	}
	
	/**
	 * Sends a copy of the scene mouse transform as an UPDATE_ROTATION event.
	 */
	public void updateRotation(){
		TransformGroup treg = getViewCreator().getTGForSceneMouse();
		Transform3D t3d = new Transform3D();
		treg.getTransform(t3d);
		Matrix4f m4f = new Matrix4f();
		t3d.get(m4f);
		viewEvent.set(m4f, v3dViewEvent.UPDATE_ROTATION);
		notifyViewListener(viewEvent);
	}
 
	/**
	 * The same listener is stored once, however often it is added. Listeners are called in the
	 * order they were added.
	 */
	public  void addViewListener(v3dViewListener list){
		if(!_viewListener.contains(list))
			_viewListener.add(list);
	}
	
	public void removeViewListener(v3dViewListener list){
		_viewListener.remove(list);
	}
	
	public void notifyViewListener(v3dViewEvent event){
		for(int i=0;i<_viewListener.size();i++){
			v3dViewListener vl = (v3dViewListener)_viewListener.get(i);
			vl.viewUpdated(event);
		}
	}
	
	public void setOverlayContent(OverlayContextList contexts) {
	    this.contexts = contexts;
	}
	
	/**
	 * Detaches the scene root from the locale before the canvas is stopped and removed from the
	 * view, then drops the locales. Container listeners are removed last. After this the canvas,
	 * universe and lists are null.
	 */
	public void dispose(){
		_selectedObj = null;
		if(_viewCreator != null){
			if(_universe != null){
				_universe.getLocale().removeBranchGraph(_viewCreator.getRoot());
				if(_canvas3d != null){
					_canvas3d.setVisible(false);
					_canvas3d.stopRenderer();
					_universe.getViewer().getView().removeCanvas3D(_canvas3d);
                    _canvas3d.dispose();
					_canvas3d = null;
				}
				_universe.removeAllLocales();
				_universe = null;
				_viewCreator.dispose();
			}
			_viewCreator = null;
		}
		if(_viewListener != null) {
			_viewListener.clear();
			_viewListener = null;
		}
		for(int i=0;i<_containerList.size();i++)
			((v3dContainer)_containerList.get(i)).removeContainerListener(_contListener);
		_containerList.clear();
		_containerList = null;
	}
	
	/**Prints the current canvas image in landscape orientation.
	 * 
	 * @param filename
	 * @param isShowPrintDialog
	 * @return false if printing failed or the page dialog was cancelled
	 */
	public boolean printImage(String filename, boolean isShowPrintDialog){
		// Reads the frame first, then prints it as landscape.
		BufferedImage bi = getImage();
		try {
			v3dPrinter p3j = new v3dPrinter(bi, filename);
			PageFormat pf = new PageFormat();
			pf.setOrientation(PageFormat.LANDSCAPE);
			PrinterJob pj = PrinterJob.getPrinterJob();
			PageFormat pfa = pf;
			if (isShowPrintDialog) {
				pfa = pj.pageDialog(pf);
				// PrinterJob.pageDialog returns the very same PageFormat object when the user
				// cancels, so identity shows a cancel.
				if (pfa == pf) {
					pj.cancel();
					return false;
				}
			}
			pj.setPrintable(p3j, pfa);
			pj.print();
			return true;
		}
		catch(PrinterException pe) {
			return false;
		}
	}
	
	/**Reads the current canvas content into an image.
	 * @return the image
	 */
	public BufferedImage getImage(){
		// Copies the canvas's current frame buffer through its GraphicsContext3D into an RGB image
		// of the canvas size. A canvas of width or height zero makes the BufferedImage constructor
		// throw.
		int w = _canvas3d.getWidth();
		int h = _canvas3d.getHeight();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		ImageComponent2D image2D = new ImageComponent2D(ImageComponent.FORMAT_RGB, bi);
		image2D.setCapability(ImageComponent.ALLOW_IMAGE_READ);
		Raster r3D = new Raster(new Point3f(0,0,0), Raster.RASTER_COLOR, 0, 0,w, h, image2D, null);
		r3D.setCapability(Raster.ALLOW_IMAGE_WRITE);
		r3D.setCapability(Raster.ALLOW_IMAGE_READ);
		_canvas3d.setRaster(r3D);
		
		return r3D.getImage().getImage();
	}
	
	/**Canvas used internally by the view helper
	 *
	 */
	class MyCanvas3D extends javax.media.j3d.Canvas3D{
		private static final long serialVersionUID = 1L;
		private GraphicsContext3D gc = null;
		
		/**
		 * The graphics context is taken once here and used by setRaster for reading the frame.
		 */
		MyCanvas3D(GraphicsConfiguration templateConfig){
			super(templateConfig);
			gc = getGraphicsContext3D();
		}
		
		public void paint(Graphics g) {
			_isdrawing = true;
			super.paint(g);
			Toolkit.getDefaultToolkit().sync();
		}
		
		public void dispose(){
			if(gc != null)
			    gc = null;
		}
		
		/**Internal use for read raster
		 * 
		 * @param raster
		 */
		public void setRaster(Raster raster){
			gc.readRaster(raster);
		}
		
		/**
		 * Overlays are drawn on top of the finished 3D frame, and only then is the drawing flag
		 * cleared.
		 */
		public void postRender(){
		    super.postRender();
			if(contexts != null && contexts.size() > 0){
                contexts.render(_canvas3d);
		    }
			_isdrawing = false;
		}
		
		public void preRender(){
		    super.preRender();
		    _isdrawing = true;
		}
		
		public void repaint(){
			_isdrawing = true;
			super.repaint();
			getView().repaint();
			Toolkit.getDefaultToolkit().sync();
		}
	}
	
	/**uses the scale policy, planar or oblique, best or one fit and calculate the scale
	 * The set scale will not change the policy settings.
	 * 
	 * @param pl:1 is planar, 2 is oblique, 4 is best view, 8 is one-fit; 255 keeps the current policy
	 */
	public void updateViewScaling(int pl){
		// Scales the shorter axes up toward the longest extent. Example with dx=10, dy=2, dz=5
		// (max 10): planar (1) uses max(dy,dz)=5, giving (1,2,2); oblique (2) uses max(dx,dz)=10,
		// giving (1,5,1); best (4) uses max(dx,dy)=10, giving (1,1,2). Any two of these bits give
		// (1,5,2), and one-fit gives (1,1,1).
		if(pl != 255)
			policy = pl;
		float dx = (float)(_ubound.x-_lbound.x);
		float dy = (float)(_ubound.y-_lbound.y);
		float dz = (float)(_ubound.z-_lbound.z);
		// If any axis has zero extent, the method returns before dividing, and the previous scale
		// stays in force.
		if(dx==0 || dy==0 || dz==0) return;
		float max = JView3D.max(dx,dy,dz);
		if((policy & 8) > 0)
			policy_scale.set(1,1,1);
		else if((policy & 1) > 0){
			if((policy & 2) > 0){
				policy_scale.set(max/dx, max/dy, max/dz);
			}else if((policy & 4) > 0){
				policy_scale.set(max/dx, max/dy, max/dz);
			}else{
				float dd = Math.max(dy,dz);
				policy_scale.set(max/dx,max/dd,max/dd);
			}
		}else if((policy & 2) > 0){
			if((policy & 4) > 0){
				policy_scale.set(max/dx, max/dy, max/dz);
			}else{
				float dd = Math.max(dx,dz);
				policy_scale.set(max/dd, max/dy, max/dd);
			}
		}else if((policy & 4) > 0){
			float dd = Math.max(dx,dy);
			policy_scale.set(max/dd, max/dd, max/dz);
		}else{
			policy_scale.set(1,1,1);
		}
		// total scale = user scale * policy scale
		scale.x = user_scale.x * policy_scale.x;
		scale.y = user_scale.y * policy_scale.y;
		scale.z = user_scale.z * policy_scale.z;
		getViewCreator().setScale(scale);
	}
	
	/**
	 * A copy of the user part only; the policy factor is not included.
	 */
	public Vector3f getScale(){ return new Vector3f(user_scale);}
	
	/**set the scale to keep autoscale policy invariant
	 * 
	 * @param newscale
	 */
	public void setScale(Vector3f newscale){
		user_scale.set(newscale);
		// total scale = user scale * policy scale
		newscale.x = user_scale.x * policy_scale.x;
		newscale.y = user_scale.y * policy_scale.y;
		newscale.z = user_scale.z * policy_scale.z;
		getViewCreator().setScale(newscale);
		viewEvent.set(this, v3dViewEvent.UPDATE_UNIT_SCALE);
		notifyViewListener(viewEvent);
	}
	
	/**
	 * Multiplies into the user scale; for example, a user x of 2 and an offset x of 1.5 give 3.
	 * The offset vector is then overwritten with the total scale.
	 */
	public void addScale(Vector3f offset){
		user_scale.x *= offset.x;
		user_scale.y *= offset.y;
		user_scale.z *= offset.z;
		offset.x = user_scale.x * policy_scale.x;
		offset.y = user_scale.y * policy_scale.y;
		offset.z = user_scale.z * policy_scale.z;
		getViewCreator().setScale(offset);
		viewEvent.set(this, v3dViewEvent.UPDATE_UNIT_SCALE);
        notifyViewListener(viewEvent);
	}
	
	public int getPolicy(){ return policy; }
}
