/*
 * A JButton with optional text and icon. When hasBorder is true, the default, it shows a raised
 * bevel only while the mouse is over it and an empty border of equal insets otherwise, so the
 * content never shifts. The button never takes keyboard focus, because isFocusable returns false
 * and focus events are dropped. setFocus(false) keeps the hover bevel from appearing.
 */
package com.torvatec.gui.util;

import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class IconButton extends JButton 
{
    private Border border;
    private Border emptyBorder;
    private boolean hasFocus = true;
    private boolean hasBorder = true;

    public IconButton() 
    {
	init(null, null, 0, 0);
    }

    public IconButton(String name) 
    {
	init(name, null, 0, 0);
    }

    /**
     * hasBorder must be assigned before init, which reads it. With false, the look-and-feel border
     * stays and no hover listener is added.
     */
    public IconButton(String name, boolean hasBorder) 
    {
	this.hasBorder = hasBorder;
	init(name, null, 0, 0);
    }

    public IconButton(ImageIcon image) 
    {
	init(null, image, 0, 0);
    }

    public IconButton(ImageIcon image, boolean hasBorder) 
    {
	this.hasBorder = hasBorder;
	init(null, image, 0, 0);
    }

    public IconButton(String name, ImageIcon image) 
    {
	// Text goes below the icon; the horizontal position 0 equals SwingConstants.CENTER.
	init(name, image, SwingConstants.BOTTOM, 0);
    }

    public IconButton(String name, ImageIcon image, int verticalTextPosition, 
      int horizontalTextPosition) 
    {
	init(name, image, verticalTextPosition, horizontalTextPosition);
    }

    private void init(String name, ImageIcon image, int verticalTextPosition, 
      int horizontalTextPosition) 
    {
	if (name != null) 
	{
	    this.setText(name);
	}

	if (image != null) 
	{
	    this.setIcon(image);
	    this.setVerticalTextPosition(verticalTextPosition);
	    this.setHorizontalTextPosition(horizontalTextPosition);
	}

	border = new BevelBorder(BevelBorder.RAISED);
	// The empty border copies the bevel's insets, so swapping between the two on hover keeps the
	// button's size and content position fixed.
	emptyBorder = new EmptyBorder(border.getBorderInsets(this));
	if (hasBorder) 
	{
	    this.setBorder(emptyBorder);
	    createMouseListener();
	}
    }

    private void createMouseListener() 
    {
	MouseAdapter ma = new MouseAdapter() {
	  public void mouseEntered(MouseEvent e) {
	      // Disabled buttons ignore hover and keep the flat border.
	      if (!isEnabled()) return;

	      // When hasFocus is false, hovering still sets only the empty border, so no highlight
	      // appears.
	      if (hasFocus) setBorder(border);
	      else setBorder(emptyBorder);
	      invalidate(  );
	      repaint(  );
	  }

	  public void mouseExited(MouseEvent e) {
	      if (!isEnabled()) return;

	      setBorder(emptyBorder);
	      invalidate(  );
	      repaint(  );
	  }
	};
	addMouseListener(ma);
    }

    /**
     * The empty body discards every focus event, so the inherited focus handling never runs.
     */
    protected void processFocusEvent(FocusEvent e) {}

    public boolean isFocusable() 
    {
	return false;
    }

    protected void setFocus(boolean b) 
    {
	hasFocus = b;
    }
}
