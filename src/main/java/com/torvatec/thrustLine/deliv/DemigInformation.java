/*
 * Describes the demigration step for the UI through a title, a description, a component tag and
 * five paired tag and display names. A single instance, built on first request, maps tags to
 * display names and back.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class DemigInformation {
	/**
	 * Sets how many pairs the constructor copies, so it must not exceed the length of either name
	 * array.
	 */
	public static final int NUM_ROWS = 5;
	public static final String NAME = "DEMIG\n";
	public static final String CONTENT = 
		"Unmigrate the resulting image from prestack time migration using the "+
		"same rms velocity field from RMSVEL as for prestack time migration.  "+
		"The demigrated section is a representation of a zero-offset "+
		"wavefield; as such, it is the appropriate input to poststack depth "+
		"migration in VELMOD compared to the conventional stack, which is "+
		"only an approximate representation of a zero-offset section.";
	public static final String COMPONENT_TAG = "Demig";
	
	/**
	 * These entries line up by position with DISPLAY_NAMES; the two frequency entries show "(Hz)"
	 * only in their display names.
	 */
	public static final String[] TAG_NAMES = {
		"InputSEGYDataFile",
		"InputRMSVelocityFieldFile",
		"MigrationFrequencyRangeFrom",
		"MigrationFrequencyRangeTo",
		"OutputSEGYFileForUnmigratedStack" };
	public static final String[] DISPLAY_NAMES = {
		"Input SEGY Data File",
		"Input RMS Velocity Field File",
		"Migration Frequency Range From (Hz)",
		"Migration Frequency Range To (Hz)",
		"Output SEGY File for Unmigrated Stack" };
	
	/**
	 * Null until instance() first runs, then holds the one shared object.
	 */
	private static DemigInformation instance = null;
	private HashMap<String, String> tagToDisplayName = null;
	private HashMap<String, String> displayNameToTag = null;
	
	private DemigInformation() {
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();
		
		// A repeated display name would leave only its last tag in displayNameToTag.
		for( int n=0; n<NUM_ROWS; n++ ) {
			tagToDisplayName.put(TAG_NAMES[n], DISPLAY_NAMES[n]);
			displayNameToTag.put(DISPLAY_NAMES[n], TAG_NAMES[n]);
		}
	}
	
	public static DemigInformation instance() {
		if( null == instance )
			instance = new DemigInformation();
		return instance;
	}
	
	/**
	 * A HashMap lookup, so an unknown tag gives null.
	 */
	public String getDisplayName(String tag) {
		return tagToDisplayName.get(tag);
	}
	
	/**
	 * Unknown display names give null.
	 */
	public String getTag(String displayName) {
		return displayNameToTag.get(displayName);
	}
}
