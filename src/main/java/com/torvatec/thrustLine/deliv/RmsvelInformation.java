package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

/** use for matching RMSVEL tags with display names. */
public class RmsvelInformation
{
	// number of rows in description panel
	public static final int NUM_ROWS = 4;
	
	/** name of this component. */
	public static final String NAME = "RMSVEL\n";

	/** content for RMSVEL document. */
	public static final String CONTENT = "Display the three cross-sections " +
		"of the velocity cube for picking the rms velocities --- image panel " +
		"for a specific velocity, semblance spectrum at a specific location " +
		"along the line traverse, and time slice or horizon-consistent " +
		"semblance spectrum.  Scan the image panels and pick horizon strands " +
		"associated with the best image with the highest amplitude. Then, " +
		"pick the velocity strand associated with each horizon strand from " +
		"the horizon-consistent semblance spectrum.  Use the semblance " +
		"spectrum for quality control of the picked velocity strands.  While " +
		"the image panels provide structural consistency, the time slices or " +
		"horizon-consistent semblance spectra provide the lateral consistency " +
		"in picking the velocity strands.  After picking all the time horizon " +
		"and rms velocity strands, create an rms velocity field associated " +
		"with events in their migrated positions.";
	
	/** component tag for this component. */
	public static final String COMPONENT_TAG = "Rmsvel";

	// type names for the tags
	public static final String [] TAG_NAMES = {
		"RMSVelocityFile",
		"XTStrandsFile",
		"VXStrandsFile",
		"VTStrandsFile",
	};
	
	// display names for the tags
	public static final String [] DISPLAY_NAMES = {
		"RMS Velocity File",
		"XT Strands File",
		"VX Strands File",
		"VT Strands File",
	};

	// singleton instance
	private static RmsvelInformation instance = null;
	
	// map od tag names to display names
	private HashMap<String, String> tagToDisplayName = null;

	// map od diaplay names to tag names
	private HashMap<String, String> displayNameToTag = null;
	
	// private constructor
	private RmsvelInformation()
	{
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// Pairs TAG_NAMES[i] with DISPLAY_NAMES[i] by index, so both arrays must keep the same
		// order. Each needs at least NUM_ROWS (4) entries or this throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<NUM_ROWS; i++)
		{
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			// Keys are case-sensitive. A repeated display name would overwrite the earlier pair,
			// so the last one wins.
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}
	
	/** method to get singleton instance. */
	public static RmsvelInformation instance()
	{
		// Built on the first call and reused after, so the maps are filled only once.
		if (null == instance)
		{
			instance = new RmsvelInformation();
		}
		
		return instance;
	}
	
	/** to get the display name for a given tag. */
	public String getDisplayName(String tag)
	{
		// Returns null for a tag not in TAG_NAMES, including null.
		return tagToDisplayName.get(tag);
	}

	/** to get the tag for a given display name. */
	public String getTag(String displayName)
	{
		// Returns null for a display name not in DISPLAY_NAMES.
		return displayNameToTag.get(displayName);
	}
	
}
