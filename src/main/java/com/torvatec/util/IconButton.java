package com.torvatec.util;

import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * <p>Title: IconButton</p>
 *
 * <p>Description: a class extended from JButton, used to show an icon or image</p>
 *
 */

public class IconButton extends JButton {
    private Border border;
    private Border emptyBorder;
    /**
     * Starts true, so hovering shows the lowered border. After setFocus(false), hovering shows the
     * raised border instead.
     */
    private boolean hasFocus = true;

    public IconButton() {
        this.init(null, null, 0, 0);
    }

    public IconButton(String name) {
        this.init(name, null, 0, 0);
    }

    public IconButton(ImageIcon image) {
        // Positions 0, 0 equal SwingConstants.CENTER, so any text sits centred over the icon.
        this.init(null, image, 0, 0);
    }

    public IconButton(String name, ImageIcon image) {
        this.init(name, image, JButton.BOTTOM, JButton.CENTER);
    }

    public IconButton(String name, ImageIcon image, int verticalTextPosition,
                      int horizontalTextPosition) {
        init(name, image, verticalTextPosition, horizontalTextPosition);
    }

    /**
     * Initialize the class.
     */
    private void init(String name, ImageIcon image, int verticalTextPosition,
                      int horizontalTextPosition) {
        if (name != null)
            this.setText(name);
        if (image != null) {
            this.setIcon(image);
            // Text positions are applied only when an icon is given.
            this.setVerticalTextPosition(verticalTextPosition);
            this.setHorizontalTextPosition(horizontalTextPosition);
        }

        this.border = new BevelBorder(BevelBorder.RAISED);
        this.emptyBorder = new BevelBorder(BevelBorder.LOWERED);
        setBorder(this.border);

        this.createMouseListener();
    }

    /**
     * Create the mouse listener used to switch the bevel border when the
     * cursor enters or leaves the button.
     */
    private void createMouseListener() {
        MouseAdapter ma = new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                // Disabled buttons keep their current border on hover.
                if (! isEnabled()) {
                    return;
                }
                if (! hasFocus) {
                    setBorder(border);
                }
                else {
                    setBorder(emptyBorder);
                }
                invalidate();
                repaint();
            }

            public void mouseExited(MouseEvent e) {
                if (! isEnabled()) {
                    return;
                }
                // Leaving always restores the raised border, whatever hasFocus is.
                setBorder(border);
                invalidate();
                repaint();
            }
        };
        addMouseListener(ma);
    }

    /**
     * Process any focus event. This method overrides JButton's
     * processFocusEvent and ignores all focus events.
     */
    protected void processFocusEvent(FocusEvent e) {
    }

    /**
     * The button never takes focus.
     *
     * @return boolean
     */
    public boolean isFocusable() {
        return false;
    }

    /**
     * setFocus
     *
     * @param b boolean
     */
    protected void setFocus(boolean b) {
        this.hasFocus = b;
    }
}
