/*
 * Holds the fixed text and field naming for the deliverables step: a title, a description, a
 * component tag and six parallel tag and display-name arrays. One lazily created instance builds
 * two maps from those arrays so callers can turn a stored tag into its label and back.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class DelivInformation {
	/**
	 * Must equal the lengths of TAG_NAMES and DISPLAY_NAMES, since the constructor indexes both
	 * arrays from 0 to NUM_ROWS - 1.
	 */
	public static final int NUM_ROWS = 6;
	public static final String NAME = "DELIV\n";
	public static final String CONTENT = "In this final step, all " +
		"deliverables from ThrustLine workflow are collected for presentation "+
		"and reporting.  The deliverables include:  the near-surface model, "+
		"the rms velocity field estimated at the reflector positions, the "+
		"image from prestack time migration, the demigrated section, the "+
		"interval velocity field estimated at the reflector positions, the "+
		"image from poststack depth migration, and the image from prestack "+
		"depth migration, with a complete history of the data analysis.  The "+
		"history includes all the parameters and file names for each step "+
		"in the analysis.";
	public static final String COMPONENT_TAG = "Deliv";
	
	/**
	 * Index n of TAG_NAMES pairs with index n of DISPLAY_NAMES, so the two arrays must be kept in
	 * the same order.
	 */
	public static final String[] TAG_NAMES = {
		"FileforRMSVelocityField",
		"FileforCRPStackfromPrestackTimeMigration",
		"FileforUnmigratedStack",
		"FileforVelocity-depthModel",
		"FileforPoststackDepthMigration",
		"FileforCRPStackfromPrestackDepthMigration" };
	/**
	 * Display names are matched exactly by getTag, including spacing such as the double space in
	 * the second entry.
	 */
	public static final String[] DISPLAY_NAMES = {
		"File for RMS Velocity Field",
		"File for CRP Stack from Prestack Time  Migration",
		"File for Unmigrated Stack",
		"File for Velocity-depth Model",
		"File for Poststack Depth Migration",
		"File for CRP Stack from Prestack Depth Migration" };
	
	/**
	 * Created on the first call to instance() and reused afterwards.
	 */
	private static DelivInformation instance = null;
	private HashMap<String, String> tagToDisplayName = null;
	private HashMap<String, String> displayNameToTag = null;
	
	private DelivInformation() {
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();
		
		// Fills both directions from the same index, so each mapping is the inverse of the other
		// as long as no name repeats.
		for( int n=0; n<NUM_ROWS; n++ ) {
			tagToDisplayName.put(TAG_NAMES[n], DISPLAY_NAMES[n]);
			displayNameToTag.put(DISPLAY_NAMES[n], TAG_NAMES[n]);
		}
	}
	
	public static DelivInformation instance() {
		if( null == instance )
			instance = new DelivInformation();
		return instance;
	}
	
	/**
	 * Returns null when the tag is not one of the six keys.
	 */
	public String getDisplayName(String tag) {
		return tagToDisplayName.get(tag);
	}
	
	/**
	 * Returns null for any string that doesn't match a display name character for character.
	 */
	public String getTag(String displayName) {
		return displayNameToTag.get(displayName);
	}
}
