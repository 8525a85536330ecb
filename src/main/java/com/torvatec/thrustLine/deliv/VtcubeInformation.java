/*
 * Holds fixed descriptive data for the VTCUBE step, which builds a velocity cube from
 * constant-velocity prestack time migrations. The data is a two-line heading, an instruction text,
 * a component tag, and nine parameter rows. The single lazily created object fills two hash maps
 * from the paired arrays, so lookups in either direction are exact matches against the listed rows
 * only.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

/**
 * The information on the VTCUBE component of DELIV.
 *
 */
public class VtcubeInformation {
	/**
	 * Loop bound in the constructor. It must not exceed the length of either name array, or
	 * building the maps throws ArrayIndexOutOfBoundsException.
	 */
	public static final int NUM_ROWS = 9;
	public static final String NAME = "VTCUBE\n" +
			" Estimation of the Subsurface Velocity-Depth Model \n";
	public static final String CONTENT = "Perform prestack time migration of shot gathers from the floating datum using a constant velocity and sum the individual images from all the shot gathers to obtain a composite image of the subsurface.  Repeat this process for a range of constant velocities and thus obtain a set of multiple images of the subsurface.  By placing these constant-velocity image panels together, you create a velocity cube, which is then interpreted in the next step to derive an rms velocity field associated with events in their migrated positions. This rms velocity field is better suited for Dix conversion to derive an interval velocity field as in VELMOD, compared to Dix conversion of stacking or DMO velocities, which are associated with events in their unmigrated positions.";
	public static final String COMPONENT_TAG = "Vtcube"; 
	public static final String[] TAG_NAMES = {"VelocityRangeFrom", "VelocityRangeTo", "VelocityIncrement", "ShotRangeFrom", "ShotRangeTo", "ShotIncrement", 
											  "FrequencyRangeFrom", "FrequencyRangeTo", "OutputVelocityCubeFile"}; 
	
	/**
	 * Display names carry units, such as "Velocity Range From (m/s)" for VelocityRangeFrom, so
	 * they cannot be derived from the tags by text replacement. The shared index pairs each
	 * display name with its tag.
	 */
	public static final String[] DISPLAY_NAMES = {"Velocity Range From (m/s)", "Velocity Range To (m/s)", "Velocity Increment (m/s)", "Shot Range From", "Shot Range To", "Shot Increment", 
												  "Frequency Range From (Hz)", "Frequency Range To (Hz)", "Output Velocity Cube File"}; 
	
	private static VtcubeInformation instance = null;
	private HashMap<String, String> metaDataTagToName = null;
	private HashMap<String, String> metaDataNameToTag = null;
	
	private VtcubeInformation() {
		metaDataTagToName = new HashMap<>();
		metaDataNameToTag = new HashMap<>();
		// Fills both directions in one pass, so each map holds NUM_ROWS entries as long as the
		// names are distinct. If two rows repeated a name, only the later row would be kept.
		for (int i = 0; i < NUM_ROWS; i++) {
			metaDataTagToName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			metaDataNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}
	
	/**
	 * Get the shared VtcubeInformation object to get this component's information.
	 * @return the single instance
	 */
	public static VtcubeInformation instance() {
		if (null == instance) {
			instance = new VtcubeInformation();
		}
		return instance;
	}
	
	/**
	 * Get the display name for this component tag.
	 * @param tag
	 * @return
	 */
	public String getDisplayName(String tag) {
		// HashMap.get returns null for any tag not in TAG_NAMES, including a null tag, rather than
		// throwing.
		return metaDataTagToName.get(tag);
	}
	/**
	 * Get the component tag for this component display name.
	 * @param displayName
	 * @return
	 */
	public String getTag(String displayName) {
		// Exact, case-sensitive match, so "Shot Increment" gives "ShotIncrement". A name without
		// its unit suffix, such as "Velocity Increment", gives null.
		return metaDataNameToTag.get(displayName);
	}

}
