/*
 * Opens the SEGY header edit window: createApp builds a SEGYHeaderEditApp for the given SEGY file
 * and status bar, wraps it in this frame, sizes it with pack and shows it centered on screen.
 * Closing goes through dispose, which releases the App before the window itself.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppFrame;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import javax.swing.ImageIcon;

/**
 * Edit SEGY Header AppFrame class.
 */
public class SEGYHeaderEditFrame extends AppFrame {

  public SEGYHeaderEditFrame(SEGYHeaderEditApp app) {
    super(app, false);
    init();
  }


  public static void createApp(String segyFileName, StatusBar view) {
    SEGYHeaderEditApp app = new SEGYHeaderEditApp("Edit SEGY Header", segyFileName, view);
    SEGYHeaderEditFrame d = new SEGYHeaderEditFrame(app);
    d.pack();
    WindowUtil.showCentered(d);
  }


  public void dispose() {
    App app = getApp();
    if ( app!=null ) {
      app.dispose();
    }
    
    super.dispose();
  }


  private void init() {
    setTitle("Edit SEGY Header");

    // If the icon resource cannot be found, the window keeps its default icon.
    ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
    if ( iconImage!=null ) {
      setIconImage(iconImage.getImage());
    }
  }

}
