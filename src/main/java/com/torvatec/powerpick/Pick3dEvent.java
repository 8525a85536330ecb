package com.torvatec.powerpick;

import com.torvatec.segy.Trace;

/**
 * Event to notify pick related values.
 */
public class Pick3dEvent {
  /**
   * Current event flow is to sync full picks to 3D 
   */
  public static final int SynchronizationTo3d = 2;
  /**
   * Current event flow is from 3D to sync full picks 
   */
  public static final int SynchronizationFr3d = 8;
	
	/**
	 * Returned by getSliceIndex; set from idtype in the trace constructor.
	 */
	private int type;
	private int shotId;
	private int offsetId;
	private Trace[] data;
  
  private float[][] fulldata;
  private int[][] seqids;
  private float[] moveouts;
  
  /**
   * Record the current eventflow in sync process.
   * @see #SynchronizationTo3d
   */
  private int eventFlow = 0;
	
	/**
	 * Trace constructor: full picks, pick ids and moveouts stay null.
	 */
	public Pick3dEvent(Trace[] readData,
      int idtype, int shotid, int offsetid) {
		type = idtype;
		shotId = shotid;
		offsetId = offsetid;
		data = readData;
	}
  
  /**
   * Full-pick constructor: slice, shot and offset indexes are zero and getPickData returns null.
   */
  public Pick3dEvent(float[][] pickData, 
      float[] moveout, int[][] pickId) {
    fulldata = pickData;
    type = 0;
    shotId = 0;
    offsetId = 0;
    seqids = pickId;
    moveouts = moveout;
  }
	
	/**
	 * Get the slice index.
	 */ 
	public int getSliceIndex() {
		return type;
	}
	
	/**
	 * Get the shot index
	 */
	public int getShotIndex() {
		return shotId; 
	}
	
	/**
	 * Set the shot index
	 */
	public void setShotIndex(int intval) {
		this.shotId = intval; 
	}
	
	/**
	 * Get the offset index
	 */
	public int getOffsetIndex() {
		return offsetId; 
	}
	
	/**
	 * Set the offset index
	 */
	public void setOffsetIndex(int intval) {
		this.offsetId = intval; 
	}
	
	/**
	 * Get the pick data
	 */
	public Trace[] getPickData() {
		return data;
	}
  
  /**
   * Get the full pick data
   */
  public float[][] getFullPicks() {
    // The arrays passed to the constructor are returned as is, so edits are shared with the
    // sender.
    return fulldata;
  }
  
  /**
   * Get the full pick ids
   */
  public int[][] getFullPickIds() {
    return seqids;
  }
  
  /**
   * Get the moveout values
   */
  public float[] getMoveoutValues() {
    return moveouts;
  }
  
  /**
   * Whether this event is a sync to 3D or not.
   */
  public boolean isSynchronizationTo3d() {
   // eventFlow is 0 until setEventFlow is called. Only the value 2 counts; any other flow,
   // including SynchronizationFr3d, gives false.
   return eventFlow == Pick3dEvent.SynchronizationTo3d;
  }
  
  /**
   * @param eventFlow the eventFlow to set
   * @see #SynchronizationTo3d
   * @see #SynchronizationFr3d
   */
  public void setEventFlow(int eventFlow) {
    this.eventFlow = eventFlow;
  }
}
