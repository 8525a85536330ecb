/*
 * Holds the parameter names for the PSDM depth-migration step and converts between internal tag
 * names and labels shown to the user. One lazily created instance builds two lookup maps by
 * pairing TAG_NAMES and DISPLAY_NAMES by index, for example "MigrationShotIncrement" with
 * "Migration Shot Increment".
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class PsdmInformation {

    public static final int NUM_ROWS = 9;

    public static final String NAME = "PSDM\n";
    
    public static final String CONTENT = 
        "Perform depth migration of the shot gathers from PREP from the floating datum, individually, "
        + "and sort the shot images to common-receiver gathers in depth.  Each trace in a common-receiver gather "
        + "represents the subsurface image beneath the receiver location contributed by a particular shot.  "
        + "If the interval velocity field is defined correctly, then the traces in a common-receiver gather "
        + "can be treated as the replicas of the same subsurface image in depth.  "
        + "Thus, events on a common-receiver gather should be flat with no residual moveout.  "
        + "To obtain the image from prestack depth migration, simply stack the traces in each common-receiver gather.";

    
    public static final String COMPONENT_TAG = "Psdm";
    
    /**
     * This array is index-aligned with DISPLAY_NAMES, and both must hold at least NUM_ROWS entries
     * for the constructor loop.
     */
    public static final String[] TAG_NAMES = 
    {"InputSEGYDataFile",
     "InputVelocityDepthModelFile",
     "MigrationFrequencyRangeFrom",
     "MigrationFrequencyRangeTo",
     "MigrationShotRangeFrom",
     "MigrationShotRangeTo",
     "MigrationShotIncrement",
     "OutputSEGYFileForCRPStack",
     "OutputSEGYFileForCRPGathers"
    };

    public static final String[] DISPLAY_NAMES = 
    {"Input SEGY Data File",
     "Input Velocity-Depth Model File",
     "Migration Frequency Range From (Hz)",
     "Migration Frequency Range To (Hz)",
     "Migration Shot Range From",
     "Migration Shot Range To",
     "Migration Shot Increment",
     "Output SEGY File for CRP Stack",
     "Output SEGY File for CRP Gathers"
    };

    
    private static PsdmInformation instance = null;

    private HashMap<String,String> tagToDisplayName = null;
    private HashMap<String,String> displayNameToTag = null;
    
    
    private PsdmInformation() {

        tagToDisplayName = new HashMap<String,String>();
        displayNameToTag = new HashMap<String,String>();
        
        for(int i=0; i<NUM_ROWS; i++) {
        
            tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
            displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
        }
    }

    /**
     * The instance is built on the first call and reused after that.
     */
    public static PsdmInformation instance() {
        if (null == instance)
            instance = new PsdmInformation();
        return instance;
    }

    
    /**
     * Returns null for a tag that is not in TAG_NAMES.
     */
    public String getDisplayName(String tag) {
        return tagToDisplayName.get(tag);
    }

    
    /**
     * Returns null for a label that is not in DISPLAY_NAMES.
     */
    public String getTag(String displayName) {
        return displayNameToTag.get(displayName);
    }

}
