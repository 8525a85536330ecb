/*
 * Opens the 2D pick extraction window: createApp builds a SEGYHeaderExtractApp for the SEGY file,
 * wraps it in this frame, sizes it with pack and shows it centered. The constructor stores itself
 * in the app's frame field before init, and dispose releases the App before the window.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import javax.swing.ImageIcon;

/**
 * Extract 2D Picks from SEGY AppFrame class.
 */
public class SEGYHeaderExtractFrame extends AppFrame {

  public SEGYHeaderExtractFrame(SEGYHeaderExtractApp app) {
    super(app, false);
    app.frame = this;
    init();
  }


  public static void createApp(String segyFileName) {
    SEGYHeaderExtractApp app = new SEGYHeaderExtractApp("Extract 2D Picks from SEGY", segyFileName);
    SEGYHeaderExtractFrame d = new SEGYHeaderExtractFrame(app);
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
    setTitle("Extract 2D Picks from SEGY");

    // If the icon is null, the window keeps its default icon.
    ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
    if ( iconImage!=null ) {
      setIconImage(iconImage.getImage());
    }
  }

}
