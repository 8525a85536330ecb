package com.torvatec.segyheaderviewer;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import java.awt.Window;

import javax.swing.ImageIcon;

/**
 * Top level frame class for application.
 */
public class SEGYHeaderAnalysisFrame
    extends AppFrame
{

    public SEGYHeaderAnalysisFrame(SEGYHeaderAnalysisApp app)
    {
	super(app, false);
	init();
    }

    /**
     * Shows the frame next to FileNameManager.frame. createApp2 places it relative to a window the
     * caller supplies.
     */
    public static void createApp(String segyFileName) {
	SEGYHeaderAnalysisApp app = new SEGYHeaderAnalysisApp("View SEGY Header", segyFileName);

	SEGYHeaderAnalysisFrame headerFrame = new SEGYHeaderAnalysisFrame(app);
	
	// Pack frame.
	headerFrame.pack();

	// Show next to the frame of the calling application.
	WindowUtil.showNext(FileNameManager.frame,
	    headerFrame);
    }
    
    public static void createApp2(Window frame, String segyFileName) {
	SEGYHeaderAnalysisApp app = new SEGYHeaderAnalysisApp("View SEGY Header", segyFileName);

	SEGYHeaderAnalysisFrame headerFrame = new SEGYHeaderAnalysisFrame(app);
	
	// Pack frame.
	headerFrame.pack();

	// Show the frame for the given window.
	WindowUtil.show(frame,
	    headerFrame);
    }
    /**
     * Releases all resources used. 
     */
    public void dispose() {
	// The app is disposed before the frame itself. A frame with no app skips that step.
	App app = getApp();
	if (app != null) {
	    app.dispose();
	}

	super.dispose();
    }

    /**
     * Called by the garbage collector prior to reclaiming resources. 
     */
    protected void finalize() throws Throwable {
	super.finalize();
    }

    /**
     * Private initialization method.
     */
    private void init()
    {
        setTitle("View SEGY Header");

	ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
	// The icon is set only when the resource is found. Otherwise the default icon stays.
	if (iconImage != null) {
	    setIconImage(iconImage.getImage());
	}
    }
}
