package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

/** use for matching STATS tags with display names. */
public class StatsInformation
{
	// number of rows in description panel
	public static final int NUM_ROWS = 17;
	/**
	 * NUM_ROWS1 + NUM_ROWS2 = 12 + 5 = 17 = NUM_ROWS. The first 12 entries run from TomoStatics to
	 * StaticsTimeIn, and the last 5 start at ResidualStatics.
	 */
	public static final int NUM_ROWS1 = 12;
	/**
	 * The mapping below ignores this split and loops over all NUM_ROWS entries.
	 */
	public static final int NUM_ROWS2 = 5;

	/** name of this component. */
	public static final String NAME = "STATS\n";

	/** content for STATS document. */
	public static final String CONTENT = "Using the near-surface model " +
		"estimated in TOMO, the floating datum and intermediate datum picked " +
		"in VIEWM, and the replacement velocity determined also in VIEWM, " +
		"compute the shot and receiver statics.  The computation is in two " +
		"steps:  first, shots and receivers are moved down from topography to " +
		"the intermediate datum using the velocity field associated with " +
		"the near-surface; second, they are moved up to the floating datum " +
		"using the replacement velocity.  The shot and receiver statics are " +
		"to be applied in the next step.  At this stage, you can also " +
		"calculate refraction-based shot and receiver residual statics.";
	
	/** component tag for this component. */
	public static final String COMPONENT_TAG = "Stats";
	
	// type names for the tags
	public static final String [] TAG_NAMES = {
		"TomoStatics",
		"InputVelocityFile",
		"InputGeometryOrTraveltimeFile",
		"FlatIntermediateDatum",
		"FlatFinalDatum",
		"DepthForWeatheringCorrection",
		"DepthForElevationCorrection",
		"IntputVariableIntermediateDatumFile",
		"IntputVariableFinalDatumFile",
		"ConstantReplacementVelocity",
		"OutputStatuicsTimeFile",
		"StaticsTimeIn",
		"ResidualStatics",
		"InputTraveltimeFile",
		"InputTomoStaticsFile",
		"MinRefractionOffset",
		"OutputRefractionResidualStaticsTimeFile",
	};

	// display names for the tags
	public static final String [] DISPLAY_NAMES = {
		"TomoStatics",
		"Input Velocity File",
		"Input Geometry or Traveltime File",
		"Flat Intermediate Datum",
		"Flat Final Datum",
		"Depth for Weathering Correction",
		"Depth for Elevation Correction",
		"Input Variable Intermediate Datum File",
		"Input Variable Final Datum File",
		"Constant Replacement Velocity",
		"Output Statics Time File",
		"Statics Time in",
		"Residual Statics",
		"Input Traveltime File",
		"Input TomoStatics File",
		"Min Refraction Offset",
		"Output Refraction Residual Statics Time File",
	};
	
	
	// singleton instance
	private static StatsInformation instance = null;
	
	// map od tag names to display names
	private HashMap<String, String> tagToDisplayName = null;

	// map od diaplay names to tag names
	private HashMap<String, String> displayNameToTag = null;


	// private constructor
	private StatsInformation()
	{
		tagToDisplayName = new HashMap<String, String>();
		displayNameToTag = new HashMap<String, String>();

		// Index i links a tag to a display name, so a new row must go at the same position in both
		// arrays. Keeping the 12/5 split also means updating NUM_ROWS1 or NUM_ROWS2.
		for (int i=0; i<NUM_ROWS; i++)
		{
			// Tags are matched by exact spelling, such as "IntputVariableFinalDatumFile" and
			// "OutputStatuicsTimeFile". Correcting the spelling here would stop lookups for the
			// old string.
			tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			// "TomoStatics" is both a tag and a display name, but each lives in its own map, so
			// the two lookups do not clash.
			displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}
	
	/** method to get singleton instance. */
	public static StatsInformation instance()
	{
		if (null == instance)
		{
			instance = new StatsInformation();
		}
		
		return instance;
	}
	
	/** to get the display name for a given tag. */
	public String getDisplayName(String tag)
	{
		// Returns null for an unknown or null tag.
		return tagToDisplayName.get(tag);
	}

	/** to get the tag for a given display name. */
	public String getTag(String displayName)
	{
		// Returns null for an unknown display name.
		return displayNameToTag.get(displayName);
	}


}
