package com.torvatec.thrustLine.deliv;

import java.util.HashMap;

/**
 * Holds the fixed list of field-information XML tags and their display names, and maps each one to
 * the other.
 */
public class HistoryInformation {

    /** Number of rows. */
    public final static int NUM_ROWS = 25;

    /** The XML component tag for history information. */
    public final static String COMPONENT_TAG = "FieldInformation";

    /**
    *   The XML tag names, in the same order as DISPLAY_NAMES.
    */
    public static final String [] TAG_NAMES =
        {"AcquiredBy",
         "DataOfAcquisition",
         "RecordingSystem",
         "TapeFormat",
         "LowCut",
         "HighCut",
         "PreAmpGain",
         "NumberOfChannels",
         "RecordLength",
         "SamplingRate",
         "SourceType",
         "ShotInterval",
         "ShotPattern",
         "NumberOfElementsPerPattern",
         "ChargeDepth",
         "ChargeSize",
         "GeophoneType",
         "ReceiverGroupInterval",
         "GeophonePattern",
         "NumberOfElementsPerGroup",
         "ElementSpacing",
         "SpreadConfiguration",
         "NominalFold",
         "NearOffset",
         "FarOffset"};

    /**
    * The names by which the tags are displayed to the user.
    */
    public static final String [] DISPLAY_NAMES =
    {"Acquired By",
     "Date of Acquisition",
     "Recording System",
     "Tape Format",
     "Low Cut",
     "High Cut",
     "Pre-Amp Gain",
     "Number of Channels",
     "Record Length",
     "Sample Rate",
     "Source Type",
     "Shot Interval",
     "Shot Pattern",
     "Number of Elements/Pattern",
     "Charge Depth",
     "Charge Size",
     "Geophone Type",
     "Receiver Group Interval",
     "Geophone Pattern",
     "Number of Elements/Group",
     "Element Spacing",
     "Spread Configuration",
     "Nominal Fold",
     "Near Offset",
     "Far Offset"};

    /** Singleton instance. */
    private static HistoryInformation instance = null;

    /** Map an XML tag to a user viewable name. */
    private HashMap<String, String> tagToDisplayName = null;
    /** Map a user viewable name back to the XML tag. */
    private HashMap<String, String> displayNameToTag = null;

    /**
    *   Constructor.
    */
    private HistoryInformation() {
        tagToDisplayName = new HashMap<String, String>();
        displayNameToTag = new HashMap<String, String>();
        // Entry i of TAG_NAMES pairs with entry i of DISPLAY_NAMES. NUM_ROWS must not exceed the
        // length of either array; both hold 25 entries. A new field needs a tag and a display name
        // at the same index, and a larger NUM_ROWS.
        for (int i = 0; i < NUM_ROWS; i++)
        {
            tagToDisplayName.put(TAG_NAMES[i], DISPLAY_NAMES[i]);
            displayNameToTag.put(DISPLAY_NAMES[i], TAG_NAMES[i]);
        }
    }

    /**
    *   Build or retrieve a singleton instance of this class.
    */
    public static HistoryInformation instance() {
        // Built on the first call; every later call returns that same object.
        if (null == instance) {
            instance = new HistoryInformation();
        }
        return instance;
    }

    /**
    *   Get the user displayed name of the XML tag.
    */
    public String getDisplayName(String tag) {
        // Exact, case-sensitive match; returns null for a tag not in TAG_NAMES.
        return tagToDisplayName.get(tag);
    }

    /**
    *   Get the XML tag name.
    */
    public String getTag(String displayName) {
        // Exact, case-sensitive match; returns null for a name not in DISPLAY_NAMES.
        return displayNameToTag.get(displayName);
    }
}
