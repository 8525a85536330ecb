/*
 * Connects a Viewer to a GeotController and loads shape files into it. The constructor turns
 * "name=value" arguments into a map, then configures the viewer once: mouse tools, axis labels, z
 * scale and action listeners. It then loads each '&'-separated path in the fileList argument
 * through a GeotShapeLoader. load(String[]) parses new arguments and reloads, deleting the
 * controller's shapes first.
 */
package com.torvatec.powerpick.viewer3D.geot;

import com.torvatec.powerpick.viewer3D.Viewer;
import com.quavilio.v3d.v3dAxis;
import com.quavilio.v3d.v3dView;
import com.quavilio.v3d.tool.v3dMouseTool;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.vecmath.Vector3f;

public class GeotAdapter 
{
	private Viewer _viewer = null;
	private HashMap _args = null;
	private GeotController	controller;
	public GeotAdapter(Viewer vw, String[] args)
	{
		// Order matters: load reads _args, which parseArg fills, and it uses the controller, which
		// setViewer creates.
		parseArg(args);
		setViewer(vw);
		load((String)_args.get("fileList"));
	}
	public Container getRootWindow()
	{
		return _viewer.getParent();
	}
	public HashMap getArgument()
	{
		return _args;
	}
	public Viewer getViewer()
	{
		return _viewer;
	}
	private void setViewer(Viewer vw)
	{
		// This guard means the controller is created and the viewer configured only once per
		// adapter.
		if(_viewer != null)
			return;
		_viewer=vw;
		controller = new GeotController(this);
		
		vw.getRotationTool().setModifier(v3dMouseTool.BUTTON1_MASK);
		vw.getZoomingTool().setModifier(v3dMouseTool.BUTTON2_MASK);
		vw.getTanslationTool().setModifier(v3dMouseTool.SHIFT_MASK + v3dMouseTool.BUTTON1_MASK);
		vw.getRotationTool().setRotationMode(v3dView.DRAW_SOLID);
		vw.getZoomingTool().setZoomMode(v3dView.DRAW_SOLID);
		vw.getTanslationTool().setTranslationMode(v3dView.DRAW_SOLID);
		
		v3dAxis axis = _viewer.getView().getAxis();
		axis.setWithFractionDigit(false, 0);
		axis.setWithFractionDigit(false, 1);
		axis.setWithFractionDigit(false, 2);
		axis.setGridLinePattern(2);

		// Only z is scaled. The same vector is kept as the container's user data next to the scale
		// it set.
		Vector3f v = new Vector3f(1f, 1f, GeotResource.getSystemZStretchFactor());
		vw.getRootContainer().setScale(v);
		vw.getRootContainer().setUserData(v);		
		
		vw.setActionListener("_GeotMenuItems", controller);
		vw.setActionListener("_fileMenuItems", controller);
		vw.setActionListener("_GeneralTool", controller);
		vw.setActionListener("_toolMenuItem", controller);
		controller.setActions((ArrayList)vw.getWindowControlTable().get("SliceControl"));
		vw.addViewerListener(controller);
		vw.getView().setUnitScales(1.f, 1.f, 1.f);

		controller.setAdapterListener(vw.getAdapterListener());
	}	
	private void	parseArg(String[] fileList)
	{	
		_args = new HashMap();
		String[] nv  = null;
		for(int i = 0; i < fileList.length; i ++)
		{
			// A limit of 2 keeps any later '=' in the value, so "fileList=a=b" maps "fileList" to
			// "a=b".
			nv = fileList[i].split("=", 2);
			_args.put(nv[0], nv[1]);
		}
	}
	private void load(String fl)
	{
		String[] fs = fl.split("&");
		controller.deleteAll();
		GeotShapeLoader ld = new GeotShapeLoader(controller);
		File f = null;
		for(int i = 0; i < fs.length; i ++)
		{
			f = new File(fs[i]);
			// Loading stops at the first entry that is not an existing regular file, and files
			// already loaded stay.
			if(!f.isFile())
				return;
			ld.loadFile(f);
		}
	}
	public void load(String[] fileList)
	{
		// The argument map is replaced, not merged, so earlier arguments are dropped.
		parseArg(fileList);
		load((String)_args.get("fileList"));
	}
	public void removeAll()
	{
		controller.deleteAll();
	}

}
