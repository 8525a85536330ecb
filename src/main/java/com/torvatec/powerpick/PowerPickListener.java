package com.torvatec.powerpick;

import com.torvatec.gui.framework.StatusBar;
import com.torvatec.segy.SEGYHeaderMap;

import java.awt.Cursor;
import java.awt.Frame;

/**
 * Callback interface through which menus and actions reach the application for file names, status,
 * display and object management. PowerPickMenu passes these type codes to showObject and
 * removeObject: 4 seeds, 0 auto picks, 1 seismic, 99 all picks.
 */
public interface PowerPickListener {

	/**
	 * Interface fields are implicitly public static final, so every implementation and caller
	 * shares these exact string values; changing one changes it everywhere.
	 */
	String FirstBreakLayer = "firstbreakLayer";
	String DeletePickLayer = "deletePicks";
	String OnOffPickLayer = "visible";
	String EditPickLayer = "colormap";
	String PickSeedLine = "seedcolor";
	String SHOTDB = ".shotdb";
	/**
	 * Get the app frame
	 * 
	 * @return the frame
	 */
	public Frame getFrame();

	/**
	 * Set the project file name
	 * 
	 * @param projectFileName
	 *            the project file name to set
	 */
	public void setProjectFileName(String projectFileName);

	/**
	 * Set the segy file name
	 * 
	 * @param segyFileName
	 *            the segyFileName to set
	 */
	public void setSegyFileName(String segyFileName);

	/**
	 * Set the seismic file name
	 * 
	 * @param seismicFileName
	 *            the seismicFileName to set
	 */
	public void setSeismicFileName(String seismicFileName);

	/**
	 * Set the map file name
	 * 
	 * @param mapFileName
	 *            the map file name to set
	 */
	public void setMapFileName(String mapFileName);

	/**
	 * Set the pick file name
	 * 
	 * @param pickFileName
	 *            the pickFileName to set
	 */
	public void setPickFileName(String pickFileName);

	/**
	 * Set the SEGYHeaderMap
	 * 
	 * @param map
	 *            header map
	 */
	public void setSEGYHeaderMap(SEGYHeaderMap map);

	/**
	 * Get the SEGYHeaderMap
	 * 
	 * @return header Map
	 */
	public SEGYHeaderMap getSEGYHeaderMap();

	/**
	 * Get the segy file name
	 * 
	 * @return the segyFileName
	 */
	public String getSegyFileName();
	
	/**
	 * Get the project file name.
	 */
	public String getProjectFileName();

	/**
	 * Get the seismic file name
	 * 
	 * @return the seismicFileName
	 */
	public String getSeismicFileName();

	/**
	 * Get the pick file name
	 * 
	 * @return the pickFileName
	 */
	public String getPickFileName();

	/**
	 * Update the time picker display
	 * 
	 * @param shotIndex
	 *            the shot index
	 * @param offsetIndex
	 *            the offset index
	 */
	public void updateTimePicker(int shotIndex, int offsetIndex);

	/**
	 * Display the first break for the layer and update the colormap
	 * 
	 * @param filepath
	 *            the layer
	 * @param visible
	 *            if it is visible
	 * @param cid
	 *            the colormap id
	 */
	void setFirstBreak(String filepath, boolean visible, int cid);

	/**
	 * Set the load bar progress
	 * 
	 * @param progress
	 *            the load progress
	 */
	public void statusUpdate(float progress);

	/**
	 * Update the Status and set the load bar progress
	 * 
	 * @param progress
	 *            the load progress
	 * @param message
	 *            the status message
	 */
	public void statusUpdate(float progress, String message);

	/**
	 * Exit the application
	 */
	public void exit();

	/**
	 * Judge if it is closed
	 * 
	 * @return
	 */
	public boolean isClosed();

	/**
	 * Set the picks to objects
	 * 
	 * @param event
	 *            {@link Pick3dEvent}
	 */
	public void setPickData(Pick3dEvent event);

	/**
	 * Load object files
	 * 
	 * @param files
	 */
	public void loadData(String[] files);

	/**
	 * Create a new 3D SEGY volume
	 */
	public void newSegy();

	/**
	 * Remove objects
	 * 
	 * @param type
	 *            the type
	 */
	public void removeObject(int type);
	
	/**
	 * Switch the display of an object on or off
	 * 
	 * @param type
	 */
	public void showObject(int type);

	/**
	 * Update the colormap for object color
	 * 
	 * @param index
	 *            the colormap index
	 */
	public void showColormap(int index);

	/**
	 * Get the moveout values
	 * 
	 * @return
	 */
	public float[] getMoveoutValues();

	/**
	 * Get the status bar
	 * 
	 * @return
	 */
	public StatusBar getStatusBar();

	/**
	 * Set the data dimension in each direction
	 * 
	 * @param scaleX
	 *            the dimension in X direction
	 * @param scaleY
	 *            the dimension in Y direction
	 */
	public void setDataDimension(int scaleX, int scaleY);

	/**
	 * Get the constant offset count
	 * 
	 * @return
	 */
	public int getOffsetCount();

	/**
	 * Set the application cursor
	 */
	public void setAppCursor(Cursor cursor);

	/**
	 * Scale the viewer
	 */
	public void scaleViewer();

	/**
	 * Set the enabled status for picker icons
	 * 
	 * @param flags
	 *            the icon flags
	 */
	public void enableIcons(int flags);
	
	
	/**
	 * Remove all 3D objects.
	 */
	void removeAll3D();
	
	/**
	 * Set the constant offset count.
	 */
	void setOffsetCount(int noffset);
}
