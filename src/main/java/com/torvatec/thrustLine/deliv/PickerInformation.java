/*
 * Holds the picking step's title, its description text and its seven parameter tags paired with
 * display labels. A single instance, created on the first call to instance(), builds two maps from
 * the parallel TAG_NAMES and DISPLAY_NAMES arrays so callers can translate in either direction.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class PickerInformation
{
	public static final int NUM_ROWS = 7;
	public static final String NAME = "PICKER\n";
	public static final String CONTENT = "Starting with the SEGY file of the " +
		"field records with geometry in trace headers, pick first-arrival "+
		"times, and edit traces for high noise level or for lack of signal, "+
		"and for polarity reversals.  When picking first-arrival times, you "+
		"may wish to use manual, semi-automatic or automatic picking "+
		"strategies depending on the quality of the first breaks.  "+
		"Whatever the strategy, picking stage is when you also first become "+
		"acquainted with the nature of the noise and signal in your data.";
	public static final String COMPONENT_TAG = "Picker";
	
	public static final String[] TAG_NAMES = {
		"InputSegyFile", "FirstShotID", "LastShotID", 
		"ShotSequenceIntervalForPicking", "CorrectPicksforYOffset",
		"ProcessingSamplingRate", "OutputFile"
	};
	
	public static final String[] DISPLAY_NAMES = {
		"Input SEGY File", "First Shot ID", "Last Shot ID", 
		"Shot Sequence Interval for Picking", "Correct Picks for Y Offset",
		"Processing Sampling Rate", "Output File"
	};

	private static PickerInformation instance = null;
	private HashMap<String, String>tagToDisplayName = null;
	private HashMap<String, String>displayNameToTag = null;

	private PickerInformation() {
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// NUM_ROWS drives the loop, so both arrays need at least that many entries. Entry i of one
		// array pairs with entry i of the other, so their order must match.
		for (int i = 0; i < NUM_ROWS; i++) {
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}
	
	/**
	 * Built on the first call and returned unchanged on every later call.
	 */
	public static PickerInformation instance() {
		if (null == instance) {
			instance = new PickerInformation();
		}
		return instance;
	}
	
	public String getDisplayName(final String tag) {
		return tagToDisplayName.get(tag);
	}
	
	/**
	 * An unknown display name returns TAG_NAMES[4], "CorrectPicksforYOffset", instead of null.
	 */
	public String getTag(final String displayName) {
		String name = displayNameToTag.get(displayName);
		if (null != name)
			return name;
			
		return TAG_NAMES[4];
	}
	
}
