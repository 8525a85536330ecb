/*
 * Builds the application window around a prepApp, restores or sizes and centers it, and routes
 * arrow and page keys to the app's view. main sets the preferences home from its first argument,
 * loads two native libraries and calls the private createApp, which builds a main frame and a
 * FileNameManager for a folder under the user's home. The public createApp(String) builds a
 * non-main frame and opens the named project in it. Closing saves the window parameters and lets
 * the app save, but only the main frame then exits the JVM; resizing passes the frame size to the
 * view's plot size.
 */
package com.torvatec.prep;

import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.DocumentFrame;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.util.Preferences;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

//  An object of type prepFrame sets up the application window and the keyboard
//  actions that accompany it. When it is the main frame, closing it shuts down
//  the application as well.
public class prepFrame extends DocumentFrame implements ComponentListener
{

  /**
   * Shared with the key actions and resize handler below, which read its view.
   */
  public prepApp app;
  /**
   * Decides whether exitPREP ends the process.
   */
  private boolean ismain = false;

  /**
   * Registers the frame as app.theFrame. The key bindings use WHEN_IN_FOCUSED_WINDOW, so they fire
   * while any component in the window has focus. Delete and Backspace only get input-map names
   * here; actions are put in the action map for the arrow and page keys alone.
   */
  public prepFrame( prepApp app, boolean ismain )
  {
    super( app );
    this.app = app;
    this.ismain = ismain;
    app.theFrame = this;
    setTitle( "PREP" );
    
    ImageIcon iconImage;
    iconImage = Preferences.getResourceImageIcon("tomoplus.icon.timepickerApp");
    // The icon is set only when the resource is found.
    if (iconImage != null) {
        setIconImage(iconImage.getImage());
    }

    this.addComponentListener( this );

    Container contentPane = getContentPane( );

    ( ( JComponent ) contentPane ).getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).
        put( KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 ), "DeleteString" );
    ( ( JComponent ) contentPane ).getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).
        put( KeyStroke.getKeyStroke( KeyEvent.VK_BACK_SPACE, 0 ), "BackString" );


    ( ( JComponent ) contentPane ).getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).
        put( KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0 ), "LeftArrowString" );
    ( ( JComponent ) contentPane ).getActionMap( ).
        put( "LeftArrowString", new PrepPreAction( ) );
    ( ( JComponent ) contentPane ).getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).
        put( KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0 ), "RightArrowString" );
    ( ( JComponent ) contentPane ).getActionMap( ).
        put( "RightArrowString", new PrepNextAction( ) );

    ( ( JComponent ) contentPane ).getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).
        put( KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), "UpArrowString" );
    ( ( JComponent ) contentPane ).getActionMap( ).
        put( "UpArrowString", new PrepNextShot( ) );
    ( ( JComponent ) contentPane ).getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).
        put( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "DownArrowString" );
    ( ( JComponent ) contentPane ).getActionMap( ).
        put( "DownArrowString", new PrepPreShot( ) );
    ( ( JComponent ) contentPane ).getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).
        put( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, 0 ), "PgUpString" );
    ( ( JComponent ) contentPane ).getActionMap( ).
        put( "PgUpString", new PrepPgUp( ) );
    ( ( JComponent ) contentPane ).getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).
        put( KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_DOWN, 0 ), "PgDownString" );
    ( ( JComponent ) contentPane ).getActionMap( ).
        put( "PgDownString", new PrepPgDn( ) );

  }

    /**
     * Saved parameters under "PREPFrame" are tried first; if that fails, the size depends on
     * osName being "window", ignoring case (1000x730, else 1120x780), and the frame is centered 10
     * pixels above the middle. The project opens only after the frame is placed.
     */
    public static prepFrame createApp( String projectName )
    {
        prepApp app = new prepApp( projectName, true );
         prepFrame frame = new prepFrame( app, false );
        // restore the saved frame parameters 
        if( !FileNameManager.setWindowParmeters( frame,"PREPFrame" )){
               if( FileNameManager.osName.equalsIgnoreCase("window") ){
                   if(!FileNameManager.setWindowParmeters( frame,"PREPFrame"))
                      frame.setSize( 1000, 730 );
                       WindowUtil.showCentered( frame, 0,-10  );          // center the frame on the screen
                    }
                else
                 { 
                if(!FileNameManager.setWindowParmeters( frame,"PREPFrame"))
                     frame.setSize( 1120, 780 );
                WindowUtil.showCentered( frame,  0, -10 );          // center the frame on the screen
                }
             }
       app.open(projectName);

       return frame;
      
    }

    // creates the prep application object and the program frame. It is the main
    // method that sets everything going.
    private static void createApp( )
    {
        // The FileNameManager for the per-user folder is created before the saved window
        // parameters are looked up.
        prepApp app = new prepApp( null, true );
        prepFrame frame = new prepFrame( app, true );
        
        String dn = System.getProperty( "user.home" ) + "/.torvatec/prep/";
        new FileNameManager( frame, dn );
        // restore the saved frame parameters
       
        if( !FileNameManager.setWindowParmeters( frame,"PREPFrame" )){
               if( FileNameManager.osName.equalsIgnoreCase("window") ){
                   if(!FileNameManager.setWindowParmeters( frame,"PREPFrame"))
                      frame.setSize( 1000, 730 );
                   
                       WindowUtil.showCentered( frame, 0,-10  );          // center the frame on the screen
                    }
                else
                 { if(!FileNameManager.setWindowParmeters( frame,"PREPFrame"))
                     frame.setSize( 1120, 780 );
                WindowUtil.showCentered( frame,  0, -10 );          // center the frame on the screen
                }
             }  
  
    }

  /**
   * The app is disposed before the frame.
   */
  public void dispose( )
  {
    prepApp app = ( prepApp ) getApp( );
    if ( app != null ) app.dispose( );
    super.dispose( );
  }

  protected void finalize( ) throws Throwable
  {
    super.finalize( );
  }

  /**
   * Window parameters are saved and the app gets its chance to save before exitPREP, which may end
   * the process.
   */
  public void windowIsClosing( )
  {
      FileNameManager.savedWindowParmeters( this,"PREPFrame" );
      app.IsSaveFile( );
      super.windowIsClosing( );
      exitPREP( );
      
  }

  public void exitPREP( )
  {
    if ( ismain )
      System.exit( 0 );
  }

  /**
   * Uses the frame's outer size, decorations included, not the content pane's.
   */
  public void componentResized( ComponentEvent e )
  {
    Dimension d = getSize( );
    app.view.setPlotSize( d.getWidth( ), d.getHeight( ) );
  }

  public void componentHidden( ComponentEvent e )
  {
  }

  public void componentMoved( ComponentEvent e )
  {
  }

  public void componentShown( ComponentEvent e )
  {
  }

  /**
   * A first argument becomes the preferences home with "/" appended. Both native libraries must
   * load before createApp; a missing one throws UnsatisfiedLinkError and the window is never
   * built.
   */
  public static void main( String[] args )
  {
        if( args.length >=1){
            com.torvatec.util.Preferences.PREF_HOME = args[0] +"/";
        }
        // The PREP engine and the tracker are native; their libraries load before the app starts.
        System.loadLibrary("PrepLibC");
        System.loadLibrary("TomoPlusLibC");
        createApp( );           // creates the application.
    }

  /**
   * Each key action below does nothing while app.view is null.
   */
  class PrepNextAction extends AbstractAction
  {
    public void actionPerformed( ActionEvent ae )
    {
      if ( app.view != null )
      {
        app.view.nextProcess( );
      }
    }
  }

  class PrepPreAction extends AbstractAction
  {
    public void actionPerformed( ActionEvent ae )
    {
      if ( app.view != null )
      {
        app.view.previousProcess( );
      }
    }
  }

  class PrepNextShot extends AbstractAction
  {
    public void actionPerformed( ActionEvent ae )
    {
      if ( app.view != null )
      {
        app.view.nextTraces( );
      }
    }
  }

  class PrepPreShot extends AbstractAction
  {
    public void actionPerformed( ActionEvent ae )
    {
      if ( app.view != null )
      {
        app.view.previousTraces( );
      }
    }
  }

  class PrepPgUp extends AbstractAction
  {
    public void actionPerformed( ActionEvent ae )
    {
      if ( app.view != null )
      {
        app.view.pageUp( );
      }
    }
  }

  class PrepPgDn extends AbstractAction
  {
    public void actionPerformed( ActionEvent ae )
    {
      if ( app.view != null )
      {
        app.view.pageDown( );
      }
    }
  }
}
