package com.torvatec;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * The Metal theme the applications use on Linux and Unix: the default Metal colours with plain
 * (not bold) 12 point fonts for controls, menus and window titles.
 */
public class DemoMetalTheme extends DefaultMetalTheme {

    private final FontUIResource controlFont = new FontUIResource("Dialog", Font.PLAIN, 12);
    private final FontUIResource systemFont = new FontUIResource("Dialog", Font.PLAIN, 12);
    private final FontUIResource userFont = new FontUIResource("SansSerif", Font.PLAIN, 12);
    private final FontUIResource smallFont = new FontUIResource("Dialog", Font.PLAIN, 10);

    public String getName() {
        return "TorvaTec";
    }

    public FontUIResource getControlTextFont() { return controlFont; }

    public FontUIResource getSystemTextFont() { return systemFont; }

    public FontUIResource getUserTextFont() { return userFont; }

    public FontUIResource getMenuTextFont() { return controlFont; }

    public FontUIResource getWindowTitleFont() { return controlFont; }

    public FontUIResource getSubTextFont() { return smallFont; }
}
