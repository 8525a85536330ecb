package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

/** use for matching TTime tags with display names. */
public class TTimeInformation
{
	// number of rows in description panel
	public static final int NUM_ROWS = 9;

	/** name of this component. */
	public static final String NAME = "TTIME\n";

	/** content for TTIME document. */
	public static final String CONTENT = "Combine all the picked first-" +
		"arrival times , and edit for bad picks.  Check the reciprocal " +
		"errors and make sure that they are sufficiently small.  In " +
		"general, the maximum reciprocal error should be less than 20 " +
		"ms, and the average of the reciprocal errors for all shots " +
		"should be less than 10 ms.  In theory, reciprocity principal " +
		"states that interchanging of the shot and receiver locations " +
		"does not alter the first-arrival traveltime.  However, in " +
		"practice, errors in geometry, irregularities in geometry, " +
		"charge depth, mispicks, and heterogeneities in the vicinity of " +
		"the shot and receiver locations can cause differences between " +
		"the reciprocal times.  Large reciprocal errors are often caused " +
		"by geometry and/or picking errors.  Therefore, the reciprocal " +
		"error display and the shot-receiver location diagram along the " +
		"line traverse are used to quality control the geometry and " +
		"traveltime picks.  Next, bundle the traveltime trajectories to " +
		"form a general trend that can be associated with laterally " +
		"invariant but vertically varying velocities within the near " +
		"surface.  Pick a traveltime trajectory while honoring the " +
		"change in gradient.  Determine the near-surface layer velocities " +
		"and thicknesses inferred by the picked traveltime trajectory.  " +
		"Then, build an initial model for the near-surface based on " +
		"these layer velocities and thicknesses.  After estimating the " +
		"final velocity-depth model for the near-surface by way of " +
		"nonlinear traveltime tomography in TOMO, examine the " +
		"discrepancy between the observed (picked) traveltimes and " +
		"modeled traveltimes associated with the final velocity-depth " +
		"model. ";

	/** component tag for this component. */
	public static final String COMPONENT_TAG = "TTime";
	
	// type names for the tags
	public static final String [] TAG_NAMES = {
		"InputTraveltimeFile",
		"NumberOfShotsPicked",
		"MinimumPickTime",
		"MaximumPickTime",
		"InitialModelLayer1ThicknessVelocity",
		"InitialModelLayer2ThicknessVelocity",
		"InitialModelLayer3ThicknessVelocity",
		"InitialModelLayer4ThicknessVelocity",
		"OutputFileForInitialModel"
	};
	
	// display names for the tags
	public static final String [] DISPLAY_NAMES = {
		"Input Traveltime File",
		"Number of Shots Picked",
		"Minimum Pick Time",
		"Maximum Pick Time",
		"Initial Model Layer 1 Thickness/Velocity",
		"Initial Model Layer 2 Thickness/Velocity",
		"Initial Model Layer 3 Thickness/Velocity",
		"Initial Model Layer 4 Thickness/Velocity",
		"Output File for Initial Model"
	};

	// singleton instance
	private static TTimeInformation instance = null;
	
	// map od tag names to display names
	private HashMap<String, String> tagToDisplayName = null;

	// map od diaplay names to tag names
	private HashMap<String, String> displayNameToTag = null;
	
	// private constructor
	private TTimeInformation()
	{
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// Pairs the two arrays by index over 9 rows. Both arrays must list the same rows in the
		// same order, and a row added to only one would shift every later pair.
		for (int i=0; i<NUM_ROWS; i++)
		{
			// "InputTraveltimeFile" is also a tag in StatsInformation. Each class builds its own
			// map, so the same string resolves separately in each.
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			// Keys are case-sensitive. The four initial-model layers differ only in their digit,
			// so each display name stays distinct and none overwrites another in the reverse map.
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}
	
	/** method to get singleton instance. */
	public static TTimeInformation instance()
	{
		// Built on the first call and reused after, so both maps are filled once.
		if (null == instance)
		{
			instance = new TTimeInformation();
		}
		
		return instance;
	}
	
	/** to get the display name for a given tag. */
	public String getDisplayName(String tag)
	{
		// Returns null for a tag not among the nine, including null. Callers must handle that
		// before showing the name.
		return tagToDisplayName.get(tag);
	}

	/** to get the tag for a given display name. */
	public String getTag(String displayName)
	{
		// Returns null for a display name not listed.
		return displayNameToTag.get(displayName);
	}
	
}
