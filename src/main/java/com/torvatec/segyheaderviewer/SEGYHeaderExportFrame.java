/*
 * Opens the SEGY header export window: createApp builds a SEGYHeaderExportApp for the given SEGY
 * file and status bar, wraps it in this frame, sizes it with pack and shows it centered on screen.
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
 * Export SEGY Header Frame class.
 */
public class SEGYHeaderExportFrame extends AppFrame {

  public SEGYHeaderExportFrame(SEGYHeaderExportApp app) {
    super(app, false);
    init();
  }


  public static void createApp(String segyFileName, StatusBar view) {
    SEGYHeaderExportApp app = new SEGYHeaderExportApp("SEGY Header Extract", segyFileName, view);
    SEGYHeaderExportFrame d = new SEGYHeaderExportFrame(app);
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
    setTitle("SEGY Header Extract");

    // Uses the same icon key as the other header tool frames, and keeps the default icon if the
    // key finds nothing.
    ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
    if ( iconImage!=null ) {
      setIconImage(iconImage.getImage());
    }
  }

}
