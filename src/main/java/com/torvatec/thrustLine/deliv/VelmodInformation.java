/*
 * Holds fixed descriptive data for the VELMOD step: a heading, a long instruction text, a
 * component tag, and seven parameter rows given as paired tag and display-name arrays. A single
 * shared object is created lazily through instance(). Its two methods convert between a tag and a
 * display name only by swapping underscores and spaces, so they accept any string, not just the
 * listed rows.
 */
package com.torvatec.thrustLine.deliv;

/**
 * The information on the VELMOD component of DELIV.
 *
 */
public class VelmodInformation {
	/**
	 * Row count of the parameter table. It equals the length of both TAG_NAMES and DISPLAY_NAMES,
	 * whose entries are matched by index.
	 */
	public static final int NUM_ROWS = 7;
	/**
	 * The heading ends with a newline, so any text appended after it starts on a new line.
	 */
	public static final String NAME = "VELMOD\n";
	public static final String CONTENT = "You may choose two different strategies for earth modeling in depth:  (a) Perform Dix conversion of the rms velocities from step 8 to derive an interval velocity field.  Next, perform poststack depth migration of the demigrated section from DEMIG using the interval velocity field.  Overlay the image from poststack depth migration and the interval velocity field to check for consistency of the earth image with the earth model.  Then, interpret a set of depth horizons associated with layer boundaries with significant velocity contrast.  Divide each layer into a set of thin layers by creating phantom horizons so as to preserve the fine-grained vertical and lateral velocity variations within each layer inferred by the interval velocity field.  (b) Alternatively, perform earth modeling by constant-half-space velocity analysis layer-by-layer starting with the near-surface model at the top.  Consider an intermediate stage in the analysis whereby you have already estimated a portion of the earth model from the top.  Assign a constant velocity or a constant vertical gradient to the half-space that represents the underlying substratum with layers yet to be resolved.  Perform prestack depth migration using the known overburden model and the underlying constant-velocity or constant-gradient half-space.  Repeat prestack depth migration using the same overburden model but with different half-space velocities or gradients and collect the image panels in the form of a velocity cube in depth.  Convert the image panels from depth to time and pick the event associated with the base of the layer under consideration.  Then, extract the horizon-consistent semblance spectrum from the velocity cube and pick the interval velocity or gradient strand along the line traverse.  Assign the estimated interval velocity field to the half-space and perform prestack depth migration to pick the horizon strand associated with the base of the layer under consideration, now in depth.  Combine the interval velocity strand and the depth horizon strand to build a new velocity-depth model in which the estimated layer is now part of the known overburden model.  Repeat  this exercise for each of the layers under consideration to estimate the final model layer-by-layer --- alternating between velocity estimation and reflector geometry delineation.";
	public static final String COMPONENT_TAG = "Velmod"; 
	/**
	 * Each tag differs from the display name at the same index only by having underscores where
	 * the display name has spaces, which is what lets getDisplayName and getTag work by plain text
	 * replacement.
	 */
	public static final String[] TAG_NAMES = {"Velocity_Model_File", "Minimum_Velocity", "Maximum_Velocity", "Model_X_Range", "Grid_Size_DX", "Model_Z_Range",  "Grid_Size_DZ"}; 
	public static final String[] DISPLAY_NAMES = {"Velocity Model File", "Minimum Velocity", "Maximum Velocity", "Model X Range", "Grid Size DX", "Model Z Range", "Grid Size DZ"}; 
	
	/**
	 * Stays null until the first call to instance(), which then creates the object and reuses it
	 * on later calls.
	 */
	private static VelmodInformation instance = null;
	
	/**
	 * Private, so instance() is the only way to obtain an object of this class.
	 */
	private VelmodInformation() {
	}
	
	/**
	 * Get the shared VelmodInformation object to get this component's information.
	 * @return the single instance
	 */
	public static VelmodInformation instance() {
		if (null == instance) {
			instance = new VelmodInformation();
		}
		return instance;
	}
	
	/**
	 * Get the display name for this component tag.
	 * @param tag
	 * @return
	 */
	public String getDisplayName(String tag) {
		// Works on any input, not only on the listed tags: "Grid_Size_DX" becomes "Grid Size DX",
		// which matches DISPLAY_NAMES[4]. A null tag throws NullPointerException. The single
		// underscore has no special meaning as a regular expression, so it is replaced literally.
		return tag.replaceAll("_", " ");
	}
	/**
	 * Get the component tag for this component display name.
	 * @param displayName
	 * @return
	 */
	public String getTag(String displayName) {
		// Inverse of getDisplayName, so "Model Z Range" becomes "Model_Z_Range". A display name
		// that already contained an underscore would come back from getDisplayName with a space,
		// so the round trip only holds for names without underscores.
		return displayName.replaceAll(" ", "_");
	}

}
