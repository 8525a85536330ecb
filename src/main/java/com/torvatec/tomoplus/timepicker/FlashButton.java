/*
 * Blinks a button's selected icon between a dark green and a cyan dot, swapping every 500 ms on a
 * background thread until stop is called.
 */
package com.torvatec.tomoplus.timepicker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

public class FlashButton implements Runnable
{
  private ImageIcon greenIcon; 
  private ImageIcon cyanIcon; 
  private int index=0;
  /**
   * volatile so the flashing thread sees a stop() made from another thread.
   */
  private volatile boolean stop=false;
  private AbstractButton button;
  public FlashButton(AbstractButton button)
  {
    this.button=button;

    // Each icon is a 25 by 25 image with a 20 by 20 white square holding a 12-pixel dot.
    BufferedImage image=new BufferedImage(25, 25, BufferedImage.TYPE_INT_RGB);
    Graphics g=image.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 20, 20);
    g.setColor(Color.green.darker());
    g.fillOval(4, 4, 12, 12);
    greenIcon=new ImageIcon(image);
    
    image=new BufferedImage(25, 25, BufferedImage.TYPE_INT_RGB);
    g=image.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 20, 20);
    g.setColor(Color.cyan);
    g.fillOval(4, 4, 12, 12);
    cyanIcon=new ImageIcon(image);
    
  }
  
  public void run()
  {
    while(!stop)
    {
      // index toggles before the icon is set, so the first icon shown is cyan.
      if(index == 0) index=1;
      else if(index == 1) index=0;
      
      
      if(index == 0)
        button.setSelectedIcon(greenIcon);
      else
        button.setSelectedIcon(cyanIcon);
      try
      {
        // An interrupted sleep is ignored; only the stop flag ends the loop.
        Thread.sleep(500);
      }
      catch(Exception exc)
      {
      }
    }//end while
  }//end run
  
  public void flash()
  {
    stop=false;
    // Each call starts a new thread, so calling again before stop leaves two loops running side by
    // side.
    new Thread(this).start();
  }
  
  public void stop()
  {
    stop=true;
  }


  
}
