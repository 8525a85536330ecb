package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

/**
 * The information on the VIEWM component of DELIV.
 *
 */
public class ViewmInformation {
	/**
	 * Bounds the loop in the constructor, so it must not exceed the length of either array.
	 */
	public static final int NUM_ROWS = 1;
	public static final String NAME = "VIEWM\n";
	public static final String CONTENT = "View the near-surface model derived by the nonlinear traveltime tomography, and pick the floating datum that is a smoothed form of the topography and the intermediate datum that defines the interface between the near-surface with relatively low velocities and the subsurface. Also, compute the replacement velocity taken as the lateral average of the velocities along the intermediate datum.  Examine the raypaths associated with the near-surface model and make sure that they do not hit the bottom of the model.  This is an indispensable quality control to judge as to the acceptance of the near-surface model. Also, examine the discrepancy between the modeled traveltimes associated with the tomography solution for the near-surface and the picked traveltimes, and make sure that the match between the modeled and the picked traveltimes is satisfactory.";
	public static final String COMPONENT_TAG = "Viewm"; 
	public static final String[] TAG_NAMES = {"IntermediateDatumFileName"}; 
	public static final String[] DISPLAY_NAMES = {"Intermediate Datum File Name"}; 
	
	private static ViewmInformation instance = null;
	private HashMap<String, String> metaDataTagToName = null;
	private HashMap<String, String> metaDataNameToTag = null;
	
	/**
	 * Both lookup maps are filled once here, pairing the arrays by index. If two entries repeat a
	 * name, the later one overwrites the earlier.
	 */
	private ViewmInformation() {
		metaDataTagToName = new HashMap<>();
		metaDataNameToTag = new HashMap<>();
		for (int i = 0; i < NUM_ROWS; i++) {
			metaDataTagToName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
			metaDataNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
		}
	}
	
	/**
	 * Get the shared ViewmInformation object to get this component's information.
	 * @return the single instance
	 */
	public static ViewmInformation instance() {
		// Created on the first call. Every later call returns the same object.
		if (null == instance) {
			instance = new ViewmInformation();
		}
		return instance;
	}
	
	/**
	 * Get the display name for this component tag.
	 * @param tag
	 * @return
	 */
	public String getDisplayName(String tag) {
		// Plain map lookup, so an unknown tag returns null instead of a derived name.
		return metaDataTagToName.get(tag);
	}
	/**
	 * Get the component tag for this component display name.
	 * @param displayName
	 * @return
	 */
	public String getTag(String displayName) {
		// Needs the exact display text. Any other string returns null.
		return metaDataNameToTag.get(displayName);
	}

}
