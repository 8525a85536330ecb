/*
 * Builds the window for a psdmApp and wires the two together. Each static factory creates the app,
 * wraps it in this frame, packs it and hands the frame back to the app with setFrame before any
 * placement or button click. Placement tries FileNameManager.setWindowParmeters2 with a per-type
 * name and falls back to WindowUtil, while the layer-file factories end with the frame hidden.
 * Closing the window does not dispose it here but signals the app through firePropertyChange,
 * which reaches whatever listeners the factories registered.
 */
package com.torvatec.thrustLine.psdm;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.AppFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.thrustLine.pstm.Kchoff;
import com.torvatec.util.Debug;
import com.torvatec.util.Preferences;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;

public class psdmFrame extends AppFrame
{
	/**
	 * Shared with the window-closing handler, which reports through it.
	 */
	public psdmApp app;
	
	public psdmFrame(psdmApp app)
	{
		super(app);
		this.app = app;
		
		// The title follows MIG_TYPE; if it matches none of the six constants, the title stays as
		// the superclass left it.
		if(app.MIG_TYPE == app.PSDM)
		setTitle("Prestack Wave-Equation Depth Migration");
		if(app.MIG_TYPE == app.PSTM)
		setTitle("Prestack Wave-Equation Time Migration");
		if(app.MIG_TYPE == app.POSTDM)
		setTitle("Poststack Wave-Equation Depth Migration");
		if(app.MIG_TYPE == app.DE_MIG)
		setTitle("Demigrate Prestack Time/Depth Migration");
		if(app.MIG_TYPE == app.VDCUBE)
		setTitle("VDCUBE");
		if(app.MIG_TYPE == app.VTCUBE)
		setTitle("VTCUBE");
		
		// A missing icon resource leaves the default window icon in place.
		ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.tomo2DApp");
		if(iconImage != null) setIconImage(iconImage.getImage());
		
		WindowListener listener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) { close(); }};
		addWindowListener(listener);
	}
	
	/**
	 * Passes true to the app's firePropertyChange; the frame itself is neither hidden nor disposed
	 * here.
	 */
	private void close()
	{
		app.firePropertyChange(true);
	}
	
	/**
	 * Unlike createApp, this frame is not made non-resizable or placed. It is handed with the
	 * app's change support to Kchoff, and the caller's listener is added only afterwards, so
	 * changes fired while Kchoff is constructed do not reach it.
	 */
	public static void createVTCUBE(PropertyChangeListener listener)
	{
		psdmApp app = new psdmApp(6, true);     // VTCUBE
		psdmFrame frame = new psdmFrame(app);
		frame.pack();
		
		app.setFrame(frame);
		new Kchoff(null, frame, app.propertyChangeSupport);
		app.propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public static psdmFrame createApp(int migType)
	{
		psdmApp app = new psdmApp(migType, true);
		psdmFrame frame = new psdmFrame(app);
		frame.pack();
		frame.setResizable(false);
		app.setFrame(frame);
		
		String name = null;
		if(app.MIG_TYPE == app.PSDM) name = "PSDMFrame";
		if(app.MIG_TYPE == app.PSTM) name = "PSTMFrame";
		if(app.MIG_TYPE == app.POSTDM) name = "DEPTHMFrame";
		if(app.MIG_TYPE == app.DE_MIG) name = "DEMIGFrame";
		if(app.MIG_TYPE == app.VDCUBE) name = "VDCUBEFrame";
		if(app.MIG_TYPE == app.VTCUBE) name = "VTCUBEFrame";
		// When this returns false, the frame is placed next to FileNameManager.frame with
		// showNext.
		if(!FileNameManager.setWindowParmeters2(frame, name))
		WindowUtil.showNext(FileNameManager.frame, frame);
		
		// The button may be null, and then nothing is clicked; doClick runs its listeners as a
		// user click would.
		if(app.controlPanel.inputPanel.demigDepthRBtn != null)
		app.controlPanel.inputPanel.demigDepthRBtn.doClick();
			
		// Loading runs on a separate thread named PSDM, so this method returns before load
		// finishes; this is the only factory here that calls load.
		new Thread("PSDM") {
			public void run() {
				app.load(); 
			}
		}.start();
		
		return frame;
	}
	
	public static psdmFrame createApp(Frame dialogParent, int migType)
	{
		psdmApp app = new psdmApp(migType);
		psdmFrame frame = new psdmFrame(app);
		frame.pack();
		frame.setResizable(false);
		app.setFrame(frame);
		
		String name = null;
		if(app.MIG_TYPE == app.PSDM) name = "PSDMFrame";
		if(app.MIG_TYPE == app.PSTM) name = "PSTMFrame";
		if(app.MIG_TYPE == app.POSTDM) name = "DEPTHMFrame";
		if(app.MIG_TYPE == app.DE_MIG) name = "DEMIGFrame";
		if(app.MIG_TYPE == app.VDCUBE) name = "VDCUBEFrame";
		if(app.MIG_TYPE == app.VTCUBE) name = "VTCUBEFrame";
		Debug.printMessage("Show " + name);
		if(!FileNameManager.setWindowParmeters2(frame, name))
		{
			// When setWindowParmeters2 returns false, a POSTDM frame is shown relative to
			// dialogParent and every other type next to FileNameManager.frame.
			if(migType == app.POSTDM) WindowUtil.show(dialogParent, frame);
			else WindowUtil.showNext(FileNameManager.frame, frame);
		}
		if(app.controlPanel.inputPanel.demigDepthRBtn != null)
		app.controlPanel.inputPanel.demigDepthRBtn.doClick();
		
		return frame;
	}
	
	public static psdmFrame createApp(Frame dialogParent, int migType, 
		PropertyChangeListener listener)
	{
		psdmApp app = new psdmApp(migType);
		// Registered before the frame is built, so the listener also hears changes fired by the
		// frame constructor or by setFrame.
		if(listener != null) app.propertyChangeSupport.addPropertyChangeListener(listener);
		psdmFrame frame = new psdmFrame(app);
		frame.pack();
		frame.setResizable(false);
		app.setFrame(frame);
		
		String name = null;
		if(app.MIG_TYPE == app.PSDM) name = "PSDMFrame";
		if(app.MIG_TYPE == app.PSTM) name = "PSTMFrame";
		if(app.MIG_TYPE == app.POSTDM) name = "DEPTHMFrame";
		if(app.MIG_TYPE == app.DE_MIG) name = "DEMIGFrame";
		if(app.MIG_TYPE == app.VDCUBE) name = "VDCUBEFrame";
		if(app.MIG_TYPE == app.VTCUBE) name = "VTCUBEFrame";
		if(!FileNameManager.setWindowParmeters2(frame, name))
		{
			if(migType == app.POSTDM) WindowUtil.show(dialogParent, frame);
			else WindowUtil.showNext(FileNameManager.frame, frame);
		}
		if(app.controlPanel.inputPanel.demigDepthRBtn != null)
		app.controlPanel.inputPanel.demigDepthRBtn.doClick();
		return frame;
	}
	
	public static psdmFrame createApp(Frame dialogParent, String layerFileName, int iLayer, int MIG_TYPE)
	{
		psdmApp app = new psdmApp(layerFileName, iLayer, MIG_TYPE);
		psdmFrame frame = new psdmFrame(app);
		frame.pack();
		frame.setResizable(false);
		app.setFrame(frame);
		
		// The frame is shown through WindowUtil and at once hidden again, so it ends invisible.
		WindowUtil.show(dialogParent, frame);
		frame.setVisible(false);
		
		// There is no null check here, so the app built from a layer file must provide this
		// button.
		app.controlPanel.inputPanel.demigDepthRBtn.doClick();
				
		return frame;
	}
	
	public static psdmFrame createApp(Frame dialogParent, String layerFileName, int iLayer, int MIG_TYPE, 
		PropertyChangeListener listener)
	{
		psdmApp app = new psdmApp(layerFileName, iLayer, MIG_TYPE);
		if(listener != null) app.propertyChangeSupport.addPropertyChangeListener(listener);
		
		psdmFrame frame = new psdmFrame(app);
		frame.pack();
		frame.setResizable(false);
		app.setFrame(frame);
		
		// This variant never shows the frame at all; it stays hidden until the caller shows it.
		frame.setVisible(false);
		
		app.controlPanel.inputPanel.demigDepthRBtn.doClick();
		
		return frame;
	}
}
