/*
 * Window for the 3D extraction application. createApp builds the app and this frame, packs the
 * frame to its preferred size and shows it centred. Disposing the frame disposes the app first.
 */
package com.torvatec.segyheaderviewer;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import javax.swing.ImageIcon;

public
class SEGY3dExtractFrame extends AppFrame {

    public
    SEGY3dExtractFrame(SEGY3dExtractApp app) {
        super(app, false);

        init();
    }

    public static
    void createApp(String segyFileName) { 

        SEGY3dExtractApp app = new SEGY3dExtractApp("Extract 3D Picks from SEGY", segyFileName);

        SEGY3dExtractFrame d = new SEGY3dExtractFrame(app);
        d.pack();
        WindowUtil.showCentered(d);
    }

    public
    void dispose() {

        App app = getApp();
        if (app != null) {
            app.dispose();
        }

        super.dispose();
    }

    private
    void init() {

        setTitle("Extract 3D Picks from SEGY");

        // The icon is optional: if the resource image is not found, the default window icon stays.
        ImageIcon iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
        if (iconImage != null) {
            setIconImage(iconImage.getImage());
        }
    }
}
