package com.torvatec.tomoplus.traveltime;

import com.torvatec.Debug;
import com.torvatec.gui.framework.App;
import com.torvatec.gui.framework.AppControlPanel;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * This class provides native methods to read various data file.
 *
 */
public class ReadFile extends App	{

	/*-----------------------------------------------------------------
	* This interface is implemented for the listener to register.
	*
	*/
	public interface ReadFileListener	{

		/**
		 * Inform the listener reading file has been completed.
		 *
		 * @param is the first line number.
		 * @param ns the number of traces.
		 */
    public void readingComplete(int is, int ns);
  }

	/** ReadFileListener who is listening when reading is completed. */
	private ReadFileListener readFileListener;

	/**
	 * Constructor
	 */
	public ReadFile( )	{ }

	/**
	 * Set the read file listener.
	 *
	 * @param r ReadFileListener to be added.
	 */
	public void addReadFileListener( ReadFileListener r ) {
		 // Only one listener is kept, and a later call replaces the earlier one.
		 readFileListener = r;
	}
	
	/** 
	 * Exit and close dialog box. 
	 */
	public void closeWindow( )	{
		exit( );
		AppControlPanel controlPanel = getControlPanel();
		Frame f = JOptionPane.getFrameForComponent( controlPanel );
		controlPanel.dispose();
		f.dispose();
	}

	/** Dispose of this Class.  */
	@Override
	public void dispose( )	{
		// Clearing the listener before super.dispose means readingComplete no longer notifies
		// anyone.
		readFileListener = null;
		super.dispose( );	
	}

	/**
	 * Inform used when reading is completed.
	 *
	 * @param is the first line number.
	 * @param ns the number of traces.
	 */
	public void readingComplete( int is, int ns )	{
		if( readFileListener != null ) readFileListener.readingComplete( is, ns );
	}

  /**
	* Return error message.
	*/
	public native static String getErrorMessage( );

  /**
	* Return shot number
	*/
	public native static int getShotNumber( );

  /**
	* Return receiver count
	*/
	public native static int getReceiverCount( );

  /**
	* Return distance unit
	*/
	public native static int getDistanceUnit( );

  /**
	* Return shot ID
	*/
	public native static int[] getShotID( );

  /**
	* Return shot receiver count
	*/
	public native static int[] getShotRec( );

  /**
	* Return shot x-location
	*/
	public native static float[] getShotX( );

  /**
	* Return shot z-location
	*/
	public native static float[] getShotZ( );

  /**
	* Return receiver id
	*/
	public native static int[] getRecID( );

  /**
	* Return receiver x-location
	*/
	public native static float[] getRecX( );

  /**
	* Return receiver z-location
	*/
	public native static float[] getRecZ( );

  /**
	* Return travel time
	*/
	public native static float[] getRecTime( );

  /**
	* Return error status
	*/
	public native static int getStatus( );

  /**
	* Read travel time file for refraction proccessing
	*/
	public  int readAsRefraction(FileParms parms) {
		// Estimates receiver capacity for the native reader from the file size. The second line's
		// second token gives the count NR of lines in the first block, and their average length
		// less 2 is taken per line. For example, 4 lines totalling 120 characters give 28, and a
		// 28,000-byte file gives 1000.
		String fName = parms.inputFileName;
		File file = new File(fName);
		long flen = file.length();

		//--calculate guess of receiver number
		int maxRecv = 0;
		try (BufferedReader br = new BufferedReader(new FileReader(fName))) {
			String line = "";
			br.readLine();
			line = br.readLine();
			StringTokenizer stk = new StringTokenizer(line);
			stk.nextToken();
			int NR = Integer.parseInt(stk.nextToken());
			br.readLine();
			int lLen = 0;
			for(int i=0;i<NR;i++) {
				line = br.readLine();
				lLen += line.length();
			}
			lLen = lLen/NR - 2;
			maxRecv = (int) (flen/lLen);
		}
		catch(Exception e) { Debug.printStackTrace(e); }

		// If the estimate could not be computed, maxRecv stays 0 and the native read is still
		// called with it.
		readAsRefraction(parms.inputFileName,maxRecv);
		// The result comes from getStatus after the native read, not from the call itself.
		return getStatus( );
	}

	/**
	 * Read traveltime file.
	 *
	 * @param inputFileName name of the input travel time file.
	 * @param maxRecv estimated maximum number of receivers.
	 */
	private native void readAsRefraction(String inputFileName,int maxRecv);
}
