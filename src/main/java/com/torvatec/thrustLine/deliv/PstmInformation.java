/*
 * Holds the parameter names for the PSTM time-migration step and converts between internal tag
 * names and labels shown to the user. One lazily created instance builds two lookup maps by
 * pairing TAG_NAMES and DISPLAY_NAMES by index.
 */
package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

public class PstmInformation {

    public static final int NUM_ROWS = 9;
    
    public static final String NAME = "PSTM\n";

    public static final String CONTENT = 
        "Migrate the shot gathers from PREP from the floating datum, individually, "
        + "using the rms velocity field from RMSVEL and sort the shot images to common-receiver gathers.  "
        + "Each trace in a common-receiver gather represents the subsurface image beneath the receiver location contributed by "
        + "a particular shot.  If the rms velocity field is defined correctly, then the traces in a common-receiver gather "
        + "can be treated as the replicas of the same subsurface image.  Thus, events on a common-receiver gather "
        + "should be flat with no residual moveout. "
        + "To obtain the image from prestack time migration, simply stack the traces in each common-receiver gather.";

    public static final String COMPONENT_TAG = "Pstm";
    
    /**
     * The entries differ from the PSDM tags in places, for example "OutputSEGYFileforCRPStack"
     * with a lowercase "for", so the two lists cannot be swapped.
     */
    public static final String[] TAG_NAMES = 
    {"InputSEGYDataFile",
     "InputRMSVelocityFieldFile",
     "MigrationFrequencyRangeFrom",
     "MigrationFrequencyRangeTo",
     "MigrationShotRangeFrom",
     "MigrationShotRangeTo",
     "MigrationShotIncrement",
     "OutputSEGYFileforCRPStack",
     "OutputSEGYFileforCRPGathers"
    };

    public static final String[] DISPLAY_NAMES = 
    {"Input SEGY Data File",
     "Input RMS Velocity Field File",
     "Migration Frequency Range From (Hz)",
     "Migration Frequency Range To (Hz)",
     "Migration Shot Range From",
     "Migration Shot Range To",
     "Migration Shot Increment",
     "Output SEGY File for CRP Stack",
     "Output SEGY File for CRP Gathers"
    };

    
    private static PstmInformation instance = null;

    private HashMap<String,String> tagToDisplayName = null;
    private HashMap<String,String> displayNameToTag = null;
    
    
    
    /**
     * Each pair is added to both maps, so a tag and its label can be looked up from either side.
     */
    private PstmInformation() {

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
    public static PstmInformation instance() {
        if (null == instance)
            instance = new PstmInformation();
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
