/*
 * Holds up to two SEGY files, each wrapped in a SEGYTransposer, and presents them to a viewer as
 * one combined grid. availability records which slots are loaded and currentSegy records which one
 * is shown. Sizes are the maximum over the loaded files and minimums the smaller of the two, and a
 * file is rejected unless its intervals match the other loaded file. Files are loaded through
 * setup; setCurrentSegy and setDisplayOrientation then rebuild the SEGY reader and the in-memory
 * slice, and setSliceIndex refills only the slice.
 */
package com.torvatec.gui.util;

import com.torvatec.util.SEGYInfoGenerator;
import com.torvatec.util.SEGYTransposer;
import com.quavilio.jcarnac2d.util.cgRect;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import javax.swing.JOptionPane;

/**
 * Controller for the display of up to two seismic files.
 * 
 */
public class SeismicController
{
    /**
     * Bit flags: FIRST and SECOND are single bits and BOTH is their union, so availability is
     * tested with & and changed with | and &.
     */
    public static final int NONE = 0;
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int BOTH = 3;

    private int availability=NONE;// indicating what are available now
    private int currentSegy=NONE;// indicating which one is currently displayed

    private SEGYTransposer transposer1=null;
    private SEGYTransposer transposer2=null;
	private float minX = Float.MAX_VALUE;
	private float minY = Float.MAX_VALUE;
	private float minZ = Float.MAX_VALUE;
    private float intervalX = -1;
    private float intervalY = -1;
	private float intervalZ = -1;

    /**
     * Stays -1 until setDisplayOrientation accepts 0, 1 or 2, named by getDisplayOrientationName;
     * while it is -1 and a file is loaded, updateMemoryReader throws.
     */
    private int displayOrientation = -1;
    /**
     * The slice the memory reader holds; reset to 0 whenever the orientation changes.
     */
    private int sliceIndex = -1;
    private cgSegyReader segyReader = null; // for current segy and display orientation
    private cgMemoryReader memoryReader = null;

	private SEGYTransposer.TransposeListener transposeListener = null;
	private SEGYInfoGenerator.SEGYInfoGeneratorListener infoListener = null;

    /**
     * Used for notifying SEGY transposing.
     */
	public void setTransposeListener(SEGYTransposer.TransposeListener l)
	{ if(l!=null) transposeListener=l; }
    
	/**
     * Used for notifying SEGY information generation.
     */
	public void setSegyInfoListener(SEGYInfoGenerator.SEGYInfoGeneratorListener l)
	{ if(l!=null) infoListener=l; }

    public boolean isFirstFileAvailable()
    {return (availability&FIRST) != 0;}

    public boolean isSecondFileAvailable()
    {return (availability&SECOND) != 0;}

    public boolean isNoFileAvailable()
    {return availability == NONE;}

    public boolean isBothFilesAvailable()
    {return availability == BOTH;}

    public int getCurrentSegy()
    { return currentSegy; }

    /**
     * @return true if the current has been changed.
     */
    public boolean setCurrentSegy(int current) throws Exception
    {
        // Only FIRST or SECOND can be shown; choosing the already shown slot returns false without
        // rebuilding the readers.
        if(current!=FIRST && current!=SECOND) return false;
        if(current==currentSegy) return false;
        currentSegy = current;
        // The SEGY reader is rebuilt first because the memory reader reads its traces from it; the
        // memory reader keeps the current slice index and orientation, so the orientation must
        // already be set.
        updateSegyReader();
        updateMemoryReader();
        return true;
    }

    public String getSEGY() throws Exception
    {
        // Returns the name updateSegyReader opens, taken from the current slot's transposer; null
        // when no slot is shown.
        if     (currentSegy==FIRST)  return transposer1.getSEGY();
        else if(currentSegy==SECOND) return transposer2.getSEGY();
        else                         return null;
    }
    // return the original SEGY file name before transposing
    public String getSEGYDisplay() throws Exception
    {
        if     (currentSegy==FIRST)  return getSEGY1();
        else if(currentSegy==SECOND) return getSEGY2();
        else                         return null;
    }
    /**
     * Null when the slot is empty, so setup treats any non-null name for an empty slot as new.
     */
    public String getSEGY1()
    { return isFirstFileAvailable()?transposer1.getInlineSEGY():null; }
    public String getSEGY2()
    { return isSecondFileAvailable()?transposer2.getInlineSEGY():null; }

    /**
     * Loads each non-null name that differs from its slot's inline name; a failed interval check
     * leaves that slot as it was. Returns the slot already shown if there was one, else the first
     * slot loaded: with nothing shown and only f2 loaded, SECOND.
     */
    public int setup(String f1, String f2) throws Exception
    {
        int current = currentSegy;
        boolean firstSet  = false;
        boolean secondSet = false;
        if (f1!=null && !f1.equals(getSEGY1()))
            firstSet  = setSEGY1(f1);
        if (f2!=null && !f2.equals(getSEGY2()))
            secondSet = setSEGY2(f2);

        if(current != NONE) return current;
        if(firstSet)        return FIRST;
        if(secondSet)       return SECOND;
        return NONE;
    }
    /**
     * Reuses an existing transposer by giving it the new file, or creates one wired to the info
     * and transpose listeners; a listener set later never reaches an existing transposer.
     */
    private boolean setSEGY1(String s) throws Exception
    {
        if(s==null) return false;
        if(transposer1!=null && transposer1.getSEGY().equals(s)) return false;

        SEGYTransposer current = transposer1;
        String previous = (transposer1!=null)?transposer1.getInlineSEGY():null;
        if(transposer1!=null)
        {
            transposer1.setSEGY(s);
        }
        else
        {
            transposer1 = new SEGYTransposer(s, infoListener);
            if(transposeListener!=null)
                transposer1.setTransposeListener(transposeListener);
        }

        // check if interval matches
        if(isSecondFileAvailable() &&
        (   transposer1.getIntervalX() != transposer2.getIntervalX() ||
            transposer1.getIntervalY() != transposer2.getIntervalY() ||
            transposer1.getIntervalZ() != transposer2.getIntervalZ()))
        {
            // give a message
            String msg = s+" does not have same intervals as "+transposer2.getSEGY();
            // Intervals are compared as exact floats. On a mismatch the reused transposer gets its
            // old name back, or the slot returns to null if this call created it, and availability
            // is left unchanged.
            JOptionPane.showMessageDialog(null, msg);
            if(current!=null) current.setSEGY(previous);
            transposer1=current;// restore to what it was before
            return false;
        }

        // While both files are loaded, the minimums cover both files.
        // removeSegy recomputes them from the file that remains.
        minX = isSecondFileAvailable()?Math.min(transposer2.getMinumumX(), transposer1.getMinumumX())
                                      :transposer1.getMinumumX();
        minY = isSecondFileAvailable()?Math.min(transposer2.getMinumumY(), transposer1.getMinumumY())
                                      :transposer1.getMinumumY();
        minZ = isSecondFileAvailable()?Math.min(transposer2.getMinumumZ(), transposer1.getMinumumZ())
                                      :transposer1.getMinumumZ();
        // Intervals come from the new file; when the other file is loaded they equal its values,
        // since the check above passed.
        intervalX = transposer1.getIntervalX();
        intervalY = transposer1.getIntervalY();
        intervalZ = transposer1.getIntervalZ();
        // Marks the slot loaded. currentSegy is only defaulted here; the readers are not built
        // until setCurrentSegy or setDisplayOrientation runs.
        availability = availability|FIRST;

        if(currentSegy == NONE) currentSegy = FIRST;
        return true;
    }
    /**
     * Same steps as setSEGY1 for the second slot, with the roles of the two transposers swapped.
     */
    private boolean setSEGY2(String s) throws Exception
    {
        if(s==null) return false;
        if(transposer2!=null && transposer2.getSEGY().equals(s)) return false;

        SEGYTransposer current = transposer2;
        String previous = (transposer2!=null)?transposer2.getInlineSEGY():null;
        if(transposer2!=null)
        {
            transposer2.setSEGY(s);
        }
        else
        {
            transposer2 = new SEGYTransposer(s, infoListener);
            if(transposeListener!=null)
                transposer2.setTransposeListener(transposeListener);
        }

        // check if interval matches
        if(isFirstFileAvailable() &&
        (   transposer2.getIntervalX() != transposer1.getIntervalX() ||
            transposer2.getIntervalY() != transposer1.getIntervalY() ||
            transposer2.getIntervalZ() != transposer1.getIntervalZ()))
        {
            // give a message
            String msg = s+" does not have same intervals as "+transposer1.getSEGY();
            JOptionPane.showMessageDialog(null, msg);
            if(current!=null) current.setSEGY(previous);
            transposer2=current;// restore to what it was before
            return false;
        }

        minX = isFirstFileAvailable()?Math.min(transposer1.getMinumumX(), transposer2.getMinumumX())
                                     :transposer2.getMinumumX();
        minY = isFirstFileAvailable()?Math.min(transposer1.getMinumumY(), transposer2.getMinumumY())
                                     :transposer2.getMinumumY();
        minZ = isFirstFileAvailable()?Math.min(transposer1.getMinumumZ(), transposer2.getMinumumZ())
                                     :transposer2.getMinumumZ();
        intervalX = transposer2.getIntervalX();
        intervalY = transposer2.getIntervalY();
        intervalZ = transposer2.getIntervalZ();
        availability = availability|SECOND;

        if(currentSegy == NONE) currentSegy = SECOND;
        return true;
    }

    /**
     * Remove the given seismic data.
     * @param whichOne one of NONE=0, FIRST=1, SECOND=2, BOTH=3,
     * where NONE does nothing.
     * @return the current avalability
     */
    public int removeSegy(int whichOne)
    {
        // Masking keeps the other slot's bit: BOTH (3) & SECOND (2) leaves 2. Minimums fall back
        // to the remaining file, or to Float.MAX_VALUE when none is left; intervals keep their
        // last values.
        if((whichOne&FIRST)!=0)
        {
            transposer1=null;
            availability = availability&SECOND;
            minX = (transposer2==null)?Float.MAX_VALUE:transposer2.getMinumumX();
            minY = (transposer2==null)?Float.MAX_VALUE:transposer2.getMinumumY();
            minZ = (transposer2==null)?Float.MAX_VALUE:transposer2.getMinumumZ();
        }
        // With BOTH this branch runs after the first one, so transposer1 is already null, the
        // minimums end at Float.MAX_VALUE and availability becomes 0.
        if((whichOne&SECOND)!=0)
        {
            transposer2=null;
            availability = availability&FIRST;
            minX = (transposer1==null)?Float.MAX_VALUE:transposer1.getMinumumX();
            minY = (transposer1==null)?Float.MAX_VALUE:transposer1.getMinumumY();
            minZ = (transposer1==null)?Float.MAX_VALUE:transposer1.getMinumumZ();
        }

        // Removing the shown file leaves none shown until setCurrentSegy picks the one left.
        if((availability&currentSegy) == 0) currentSegy=NONE;
        return availability;
    }

    public int getDisplayOrientation()
    {return displayOrientation;}

    /**
     * Any value other than 1 or 2, including the initial -1, is named as the inline view.
     */
    public String getDisplayOrientationName()
    {
        String name = "Inline View";
        if(displayOrientation == 1)
            name = "Cross Line View";
        else if(displayOrientation == 2)
            name = "Time Slice View";

        return name;
    }

    public boolean setDisplayOrientation(int orientation) throws Exception
    {
        if(orientation != 0 &&
           orientation != 1 &&
           orientation != 2
          ) return false;

        // Both transposers switch orientation before updateSegyReader, so the reader opens the
        // file getSEGY reports for the new orientation. sliceIndex is zeroed before the memory
        // reader is filled, so the view starts at the first slice.
        if(transposer1 != null) transposer1.setDisplayOrientation(orientation);
        if(transposer2 != null) transposer2.setDisplayOrientation(orientation);

        displayOrientation = orientation;
        updateSegyReader();
        sliceIndex = 0;
        updateMemoryReader();
        return true;
    }

    public int getNumSlices()
    {
        // Slices run across the axis that is not drawn: Y slices in inline view (and while unset),
        // X in cross line view, Z in time slice view. Returns -1 when no file is loaded.
        int num = getNumbersOfY();
        if(displayOrientation == 1)
            num = getNumbersOfX();
        else if(displayOrientation == 2)
            num = getNumbersOfZ();
        return num;
    }
    public int getSliceIndex()
    { return sliceIndex; }
    public boolean setSliceIndex(int index) throws Exception
    {
        // There is no range check; the index goes straight into the first-trace offset computed in
        // updateMemoryReader.
        if(index==sliceIndex) return false;
        sliceIndex = index;
        updateMemoryReader();
        return true;
    }

    public cgMemoryReader getMemoryReader()
    { return memoryReader; }

    /**
     * @return the max number of output traces (output as x values).
     */
    public int getNumbersOfX()
    {
		// Combined extent: the larger count of the two files, the single file's count when only
		// one is loaded, or -1 when neither is. Example: 100 and 120 traces give 120.
		if(transposer1 == null)
            return (transposer2==null)?-1:transposer2.getNumbersOfX();
		else if(transposer2 == null)
            return (transposer1==null)?-1:transposer1.getNumbersOfX();
        return Math.max(transposer1.getNumbersOfX(), transposer2.getNumbersOfX());
	}

    /**
     * @return the number of output traces (output as y values).
     */
    public int getNumbersOfY()
    {
        if(transposer1 == null)
            return (transposer2==null)?-1:transposer2.getNumbersOfY();
		else if(transposer2 == null)
            return (transposer1==null)?-1:transposer1.getNumbersOfY();
        return Math.max(transposer1.getNumbersOfY(), transposer2.getNumbersOfY());
	}

    /**
     * @return the number of samples per trace
     */
    public int getNumbersOfZ()
    {
        if(transposer1 == null)
            return (transposer2==null)?-1:transposer2.getNumbersOfZ();
		else if(transposer2 == null)
            return (transposer1==null)?-1:transposer1.getNumbersOfZ();
        return Math.max(transposer1.getNumbersOfZ(), transposer2.getNumbersOfZ());
	}

    public float getMinumumX() {return minX;}
    public float getMinumumY() {return minY;}
    public float getMinumumZ() {return minZ;}
    public float getIntervalX() {return intervalX;}
    public float getIntervalY() {return intervalY;}
    public float getIntervalZ() {return intervalZ;}

    /**
     * Close the underlying SEGY reader.
     */
    public void close()
    {
        if(segyReader!=null)
            segyReader.close();
    }

    /**
     * Update the SEGY reader for model creation, based on the getSEGY(),
     * and the display orientation.
     */
    private void updateSegyReader() throws Exception
    {
        // The previous reader is closed before its replacement is opened.
        close();
        segyReader = new cgSegyReader(getSEGY());
    }

    private void updateMemoryReader() throws Exception
    {
        // Returns without change when no file is loaded, leaving the previous memoryReader in
        // place.
        if(isNoFileAvailable()) return;

        int numTrace=0, startTrace=0, sampleNum=0, fileTrace=0;
        float sampleRate=0;

        SEGYTransposer transposer=null;
        if(currentSegy==SeismicController.FIRST)
            transposer = transposer1;
        else if(currentSegy==SeismicController.SECOND)
            transposer = transposer2;

        if(transposer == null)
            throw new Exception("No current SEGY file is set up.");

        // Each slice is a run of fileTrace consecutive traces in the current file. Example: in
        // inline view with 100 X traces in the file, slice 3 reads traces 300 to 399. numTrace is
        // the combined count, so the buffer can be wider than one file.
        switch(displayOrientation)
        {
        case 0:
            numTrace    = getNumbersOfX();
            startTrace  = transposer.getNumbersOfX()*sliceIndex;
            fileTrace   = transposer.getNumbersOfX();
            sampleNum   = getNumbersOfZ();
            sampleRate  = intervalZ;
            break;
        case 1:
            numTrace    = getNumbersOfY();
            startTrace  = transposer.getNumbersOfY()*sliceIndex;
            fileTrace   = transposer.getNumbersOfY();
            sampleNum   = getNumbersOfZ();
            sampleRate  = intervalZ;
            break;
        // A time slice has Y along each trace, so its sample count and spacing come from Y, not Z.
        case 2:
            numTrace    = getNumbersOfX();
            startTrace  = transposer.getNumbersOfX()*sliceIndex;
            fileTrace   = transposer.getNumbersOfX();
            sampleNum   = getNumbersOfY();
            sampleRate  = intervalY;
            break;
        default:
            throw new Exception("Wrong display orientation "+displayOrientation);
        }

        // read the whole model data in and send it to model
        cgTraceData data = new cgTraceData();
        cgMemoryDataSource dataSource = new cgMemoryDataSource(numTrace, sampleNum, 0);
        dataSource.setSampleRate(sampleRate/1000.0f);// convert in milleseconds needed for display
        // Overrides the rate set just above, so the time slice's vertical axis counts sample
        // indices.
        if(displayOrientation == 2)
            dataSource.setSampleRate(1.0);// use index sampleRate for timeslice view.
        // Only fileTrace traces are filled here; when the other file is wider, the traces from
        // fileTrace up to numTrace are not written. data is one object reused on every pass, so
        // each trace's samples are copied into a new array before being stored.
        for (int i = 0; i < fileTrace; i++)
        {
            segyReader.process(startTrace+i, null, data);
            float[] src = data.getSamples();
            float[] dst = new float[src.length];
            System.arraycopy(src, 0, dst, 0, src.length);
            dataSource.getTraceData(i).setSamples(dst);
        }
        memoryReader = new TimeSliceReader(dataSource);
    }

    /**
     * Memory reader whose model limits span the trace count by the total sample length. Example:
     * 120 traces of 500 samples at rate 4 give a 120 by 2000 rectangle; in time slice view, rate 1
     * gives 120 by 500.
     */
    private class TimeSliceReader extends cgMemoryReader
    {
        // works for all three display orientations.
        private cgRect _modelLimits;

        public TimeSliceReader(cgMemoryDataSource src)
        {
            super(src);
            _modelLimits = new cgRect(0,0,
                src.getNumberOfTraces(),
                src.getSamplesPerTrace()*src.getSampleRate()
                );
        }
        public cgRect getModelLimits()
        {return _modelLimits;}
    }
}
