/*
 * Wraps a native gather routine in an App. run(FileParms) unpacks the two file names, calls the
 * native run and then returns the native status. iterationComplete and the String overload of
 * gatherComplete set the optional status bar's progress to the fraction iteration/total; the int
 * overload forwards to at most one registered GatherListener, which dispose clears.
 */
package com.torvatec.tomoplus.traveltime;

import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;
import com.torvatec.gui.framework.StatusBar;

import java.awt.Frame;

import javax.swing.JOptionPane;

public class Gather extends App
{

    public interface GatherListener
    {
        public void gatherComplete( int iteration, int total, int status );
    }

    private GatherListener gatherListener;

    private StatusBar progressBar;

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void addGatherListener( GatherListener gatherListener )
    {
        this.gatherListener = gatherListener;
    }

     public Gather( String name, StatusBar progress  )
     {
        super( name );
        progressBar = progress;
        init();
    }

    /**
     * Leaves progressBar null, so the progress methods do nothing for instances built this way.
     */
    public Gather( String name )
    {
        super( name );
        init();
    }

    /**
     * Calls exit first, then looks up the control panel's frame before disposing the panel and
     * that frame.
     */
    public void closeWindow( )
    {
        exit();
        AppControlPanel controlPanel = getControlPanel();
        Frame f = JOptionPane.getFrameForComponent( controlPanel );
        controlPanel.dispose();
        f.dispose();
    }

    public void dispose( )
    {
        gatherListener = null;
        super.dispose();
    }

    public void gatherComplete( int iteration, int total, int status )
    {
        if( gatherListener != null )
            gatherListener.gatherComplete( iteration, total, status );
    }

    private void init()
    {
    }

    public native static String getErrorMessage();

    public native static int getStatus();

    /**
     * The status is read only after the native run returns.
     */
    public int run( FileParms parms )
    {
        run( parms.inputFileName, parms.outputFileName );

        return getStatus();
    }

    private native void run( String intputFileName, String outputFileName );

    public void iterationComplete( int iteration, int total )
    {
        // The float cast avoids integer division: iteration 3 of total 4 gives 0.75 rather than 0.
        if( progressBar != null )
            progressBar.setProgressValue( iteration/(float)total );
    }

    public void gatherComplete( int iteration, int total,  String message )
    {
        if( progressBar != null)
        {
            if( message != null )
                progressBar.setText( message );

            // Multiplying by 1.0f gives the same float fraction, e.g. 1 of 4 gives 0.25.
            progressBar.setProgressValue( iteration*1.0f/total );
        }
    }
}
