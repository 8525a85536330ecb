/*
 * Supports a first-arrival time picker: it loads travel-time overlays for the current shot,
 * carries picks from a previously viewed gather over to the current one, and refines pick times on
 * single traces read through a cgMemoryReader. Overlay loading rewrites a ".tt" stream into a
 * compact binary file on a background thread, then finds the current shot's record and marks
 * matching receivers on the pick layer. Projection of earlier picks runs in two stages that share
 * the prevTrace arrays and dr: a getPreviousPickedData method fills them, and a
 * setPreviousPickedData method matches each current trace to a stored pick and then writes, draws
 * or auto-picks it. view.doc.shotReceiverOffset selects the variant: 2 and 3 take their own
 * branches, and any other value takes the shot-gather branch. The remaining methods snap, slip,
 * correlate, smooth or extrapolate pick times in place.
 */
package com.torvatec.tomoplus.timepicker;

import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.Debug;
import com.torvatec.util.StreamReader;
import com.torvatec.util.TaperFilter;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * Most methods dereference view.doc or view.plot directly, so after dispose, which nulls view,
 * they fail; clearPreviousPickedData checks view first and can still run.
 */
class TracePlot
{
  private TimePickerView view;

  /**
   * Path of the binary travel-time file for the overlay; null means no overlay, and a read error
   * in readOverLayData resets it to null.
   */
  String bTimeFileName;
  /**
   * pickRec and pickTime are parallel arrays for the current shot only: receiver ID at index j
   * pairs with travel time at index j.
   */
  int[] pickRec;
  float[] pickTime;
  /**
   * Set to -1 when the current shot is not in the overlay file and to 1 when it is found;
   * setOverlayData draws nothing on -1.
   */
  int nPicked;

  /**
   * Gate for getPreviousPickedData(int) and both setPreviousPickedData methods.
   * layPreviousPickedData, getPredictedData and setCoorrelateOn turn it on, and
   * clearPreviousPickedData turns it off.
   */
  boolean prevDataOn=false;
  /**
   * One entry per stored pick, all four arrays of equal length. Shot mode stores receiver
   * coordinates, mode 2 stores shot coordinates, and mode 3 reuses X, Y and Z for shot ID,
   * receiver ID and bin offset.
   */
  float[] prevTraceX;
  float[] prevTraceY;
  float[] prevTraceZ;
  float[] prevTraceT;
  /**
   * Distance from the gather's source point to each stored point, same index as prevTraceX; mode 3
   * allocates it but never fills it.
   */
  float[] dr;
  boolean isOpenStatics;
  int numShots, numReceivers;
  int[] shotIDs, receiverIDs;
  float[] shotTime, receiverTime;
  /**
   * 1 selects the ".tt" layout and 0 the ".3dttb" layout in readOverLayData; OpenTask sets it
   * through the enclosing instance.
   */
  int twoD;

  //------------------------------------------------
  public TracePlot( TimePickerView view )
  {
    this.view=view;

    // Starts with no overlay and no stored picks; prevDataOn stays false until an enabling call.
    bTimeFileName=null;
    prevTraceX=null;
    prevTraceY=null;
    prevTraceZ=null;
    prevTraceT=null;

    isOpenStatics = false;
  }

  public void dispose()
  {
    view=null;

    bTimeFileName=null;
    pickRec=null;
    pickTime=null;
    prevTraceX=null;
    prevTraceY=null;
    prevTraceZ=null;
    prevTraceT=null;
    dr=null;

    shotIDs=null;
    receiverIDs=null;
    shotTime=null;
    receiverTime=null;
    isOpenStatics = false;

    // Only a hint to the JVM after the array references above are dropped.
    System.gc();
  }

  //-----------------------------------------------------
  public void openTimeOverlay( String overlayDataFile ) throws Exception
  {
    // Overlays apply only to shot gathers. In modes 2 and 3 the file name is dropped, so
    // setOverlayData returns at once, while existing pick arrays and shapes stay as they are.
    if( view.doc.shotReceiverOffset==2
    || view.doc.shotReceiverOffset==3 )
    {
      bTimeFileName=null;
    }
    else
    {
      // A null file name turns the overlay off and clears both the data and the drawn marks.
      if (overlayDataFile==null) {
        bTimeFileName=null;
        pickRec=null;
        pickTime=null;

        view.plot._layerPick.layer.removeAllShapes();
        view.plot._layerPick.repaint();
      }
      else {
        // Old marks are removed before the thread starts, so they disappear even if conversion
        // fails; OpenTask.run repaints when it ends.
        view.plot._layerPick.layer.removeAllShapes();
        // The conversion runs off the calling thread and writes bTimeFileName, twoD, pickRec and
        // pickTime of this TracePlot from there.
        OpenTask task = new OpenTask( view, this, overlayDataFile );
        task.start();
      }
    }
  }
  /**
   * Worker that converts or adopts the overlay file, then calls setOverlayData for the shot
   * current at that moment.
   */
  class OpenTask extends Thread
  {
    TimePickerView view;
    TracePlot plot;
    String name;

    public OpenTask( TimePickerView view, TracePlot plot, String name )
    {
      this.view = view;
      this.plot = plot;
      this.name = name;
    }

    /**
     * Exceptions from conversion or reading are only printed, and the layer is repainted either
     * way so the cleared marks show.
     */
    public void run()
    {
      try {
        createTravelTimeFile( name );
        plot.setOverlayData();
      } catch ( Exception e ) {
        Debug.printStackTrace(e);
      }

      view.plot._layerPick.repaint();
    }

    /**
     * Chooses the format by suffix: ".tt" is rewritten to a binary file whose name is the input
     * name plus "b", ".3dttb" is used as it is, and any other suffix leaves no overlay. The
     * rewritten file holds the shot count, then for each shot its ID and receiver count followed
     * by (receiver ID, time) pairs, all 4-byte values without coordinates. readOverLayData depends
     * on exactly this layout.
     */
    private void createTravelTimeFile( String overlayDataFile )
    throws Exception
    {
      FileInputStream stream=null;

      if( overlayDataFile.endsWith(".tt") )
      {
        // twoD is set to 1 just before it is tested, so this branch always reads the layout
        // without y coordinates.
        twoD = 1;
        if( twoD==1 )
        {
          stream=new FileInputStream( overlayDataFile );
          plot.bTimeFileName = overlayDataFile + "b";
          RandomAccessFile bTimeFile
          = new RandomAccessFile( plot.bTimeFileName, "rw" );
          try {

          String msg;
          int numberOfShot=0;

          msg = "Error reading data from " + overlayDataFile;
          // The first int is the shot count and is copied to the output; the int after it is read
          // only to advance the stream.
          numberOfShot=StreamReader.readInt(stream);
          bTimeFile.writeInt( numberOfShot );

          msg = "Error reading unit value.";
          StreamReader.readInt(stream);

          //report progress about once per hundredth of the shots
          int nStep = numberOfShot/100+1;
          // nStep is at least 1. With 250 shots nStep is 3, so the status bar updates on every
          // third shot, first at i = 3.
          int iStep = 0;

          for( int i=0; i<numberOfShot; i++)
          {
            if( iStep==nStep )
            {
              view.statusUpdate( (float)(i+1)/numberOfShot );
              iStep=0;
            }
            iStep++;

            int shotID;
            shotID = StreamReader.readInt(stream);
            bTimeFile.writeInt( shotID );

            int receiverCount;
            receiverCount = StreamReader.readInt(stream);
            bTimeFile.writeInt( receiverCount );

            // Shot coordinates are read only to move the stream past them.
            float xsx = 0;
            xsx=StreamReader.readFloat(stream);

            float xsz = 0;
            xsz=StreamReader.readFloat(stream);

            float xsy;
            if( twoD == 0 ) {
                xsy = 0;
                xsy=StreamReader.readFloat(stream);
            }
            for(int j=0; j<receiverCount; j++)
            {
              int receiverID;
              receiverID = StreamReader.readInt(stream);
              bTimeFile.writeInt( receiverID );

              // Receiver coordinates are skipped and only ID and time are written, giving 8 bytes
              // per receiver, which matches the 8L*nRec stride in readOverLayData.
              StreamReader.readFloat(stream);

              StreamReader.readFloat(stream);

              if( twoD == 0 )
              {
                StreamReader.readFloat(stream);
              }

              float xtime;
              xtime=StreamReader.readFloat(stream);
              bTimeFile.writeFloat( xtime );
            }
          }

          // Clears the progress display once every shot is copied.
          view.statusUpdate( 0.0f, " " );

          } finally {
            // Both files are closed even if reading stops partway.
            stream.close();
            bTimeFile.close();
          }
        }
      }
      else if( overlayDataFile.endsWith(".3dttb") )
      {
        // ".3dttb" files are read in place by read_3D_Data, which has its own record layout.
        twoD = 0;
        plot.bTimeFileName = overlayDataFile;
      }
      else bTimeFileName = null;
    }
  }

  //-----------------------------------------------------
  public void setOverlayData()
  {
    // Reloads the current shot's record, then for each displayed trace searches pickRec for its
    // receiver ID and marks the first matching time. Traces whose receiver is absent get no mark.
    // Returns quietly when there is no file, reading throws, or the shot is missing.
    if( bTimeFileName==null ) return;

    // Read failures end the call silently here; in the 2D path readOverLayData has already shown
    // its own dialog.
    try { readOverLayData(); }
    catch (Exception ioe) { return; }

    if( nPicked==-1 || pickRec==null ) return;

    float time=0;
    // The lookup is linear per trace, so the cost grows as traces × receivers.
    int m=pickRec.length;

    int nTrace=view.doc.traces.length;
    for(int i=0; i<nTrace; i++)
    {
      int recId=view.doc.traces[i].recID;
      boolean flag=false;
      for(int j=0; j<m; j++)
      {
        if( recId==pickRec[j]) {
           time=pickTime[j];
           flag=true;
           break;
        }
      }
      if( flag==true )
        view.plot._layerPick.addOverLayMark( i, time );
    }
  }

  /**
   * Layout: an int shot count, 4 skipped bytes, then for each shot an int ID, an int receiver
   * count and 20 bytes of source data, followed by 28 bytes per receiver (int ID, 20 skipped
   * bytes, float time). Non-matching shots are jumped over by 20 + 28*nr bytes; a shot with 3
   * receivers takes 8 + 20 + 84 = 112 bytes. Exceptions reach the caller.
   */
  private void read_3D_Data() throws Exception
  {
    Shot shot = view.doc.getCurrentShot();
    final int currentID = shot.shotID;

    RandomAccessFile rma;
    rma = new RandomAccessFile(bTimeFileName, "r");

    pickRec = null;
    pickTime = null;
    // Reset first so that a shot absent from the file leaves nPicked at -1 and nothing to draw.
    nPicked = -1;
    try {
    int ns = rma.readInt();
    rma.skipBytes(4);
    for (int i=0;i<ns;i++) {
        int is,nr;
        is =rma.readInt();
        nr = rma.readInt();
        if (is == currentID) {
            nPicked = 1;
            if (pickRec != null) pickRec = null;
            if (pickTime != null) pickTime = null;
            pickRec  = new int[nr];
            pickTime = new float[nr];
            //skip the rest of the source record
            rma.skipBytes(20);
            for (int j=0;j<nr;j++) {
                pickRec[j] = rma.readInt();
                rma.skipBytes(20);
                pickTime[j] = rma.readFloat();
            }
           break;
        }
        else
            rma.skipBytes( 20 + 28*nr);
    }
    } finally {
    if (rma != null)
    rma.close();
    }
  }

  /**
   * twoD 0 hands off to the 3D reader. Otherwise the file from OpenTask is scanned: after the
   * 4-byte count, each shot record is 8 header bytes plus 8 bytes per receiver. With shots of 5
   * and then 2 receivers, the second header starts at 4 + 8 + 40 = 52.
   */
  private void readOverLayData() throws Exception
  {
    if( bTimeFileName==null ) return;

    if (twoD==0) {
        read_3D_Data();
        return;
    }

    Shot shot = view.doc.getCurrentShot();
    final int currentID = shot.shotID;
    boolean find=false;
    int pickShotID;
    int nRec;

    pickRec=null;
    pickTime=null;

    RandomAccessFile bTimeFile=new RandomAccessFile(bTimeFileName, "r");

    try {
      // pTimeFile is the offset of the next shot header. On a match the file pointer sits just
      // after the ID, so the receiver count is read next.
      long pTimeFile=0;
      //find current shot in binary picking data file
      bTimeFile.seek( pTimeFile );
      int nShots=bTimeFile.readInt();
      pTimeFile+=4;
      for(int i=0; i<nShots; i++)
      {
        pickShotID=bTimeFile.readInt();
        if( currentID==pickShotID ) {
          find=true;
          break;
        }
        else
        {
          nRec=bTimeFile.readInt();
          pTimeFile+=8L+nRec*8L;
          bTimeFile.seek( pTimeFile );
        }
      }

      // Shot not found: pickRec and pickTime stay null from the reset above.
      if( find==false )
      {
        nPicked=-1;
        return;
      }

      nPicked=1;

      nRec=bTimeFile.readInt();
      if( pickRec!=null ) pickRec=null;
      if( pickTime!=null ) pickTime=null;

      pickRec=new int[nRec];
      pickTime=new float[nRec];
      for(int j=0; j<nRec; j++)
      {
        pickRec[j]=bTimeFile.readInt();
        pickTime[j]=bTimeFile.readFloat();
      }
    }
    catch (Exception ioe)
    {
      // A read failure turns the overlay off by nulling the file name, so later shot changes skip
      // reading until another file is opened; the exception is not passed on.
      pickRec=null;
      pickTime=null;
      bTimeFileName=null;
      JOptionPane.showMessageDialog(null,
        "Read File Error.", "Wrong File",JOptionPane.ERROR_MESSAGE);
    }
    finally { bTimeFile.close(); }
  }

  //----------------------------------------------------------
  //code used for previous reading
  public void layPreviousPickedData()
  {
    // Loads picks from the previous gather and projects them with no reader. In Correlate_PICK
    // mode unpicked traces receive the time; otherwise it is drawn on the previous-pick layer.
    prevDataOn=true;
    getPreviousPickedData_real();
    setPreviousPickedData(null);
    view.plot._previousPick.repaint();
  }
  public void clearPreviousPickedData()
  {
    // The null checks let this run even after dispose has nulled view.
    prevDataOn=false;
    prevTraceX=null;
    prevTraceY=null;
    prevTraceZ=null;
    prevTraceT=null;
    dr=null;

    if( view!=null && view.plot!=null && view.plot._previousPick!=null )
    {
      if( view.plot._previousPick.layer!=null )
        view.plot._previousPick.layer.removeAllShapes();
      view.plot._previousPick.repaint();
    }
  }

  /**
   * Fills the prevTrace arrays and dr from the gather the document marks as previous: prevThShot,
   * or the previous receiver or offset index in modes 2 and 3. Only traces with times in [0, 20)
   * are kept. A counting pass sizes the arrays exactly. Every early return leaves the arrays null,
   * and that makes setPreviousPickedData do nothing.
   */
  private void getPreviousPickedData_real()
  {
    prevTraceX=null;
    prevTraceY=null;
    prevTraceZ=null;
    prevTraceT=null;
    dr=null;

    if( view.doc.shotReceiverOffset==2 )
    {
      getPreviousPickedData_CommonReceiver_real();
      return;
    }
    else if( view.doc.shotReceiverOffset==3 )
    {
      getPreviousPickedData_CommonOffset_real();
      return;
    }

    // -1 means there is no previous shot to copy from.
    if( view.doc.prevThShot==-1 ) return;

    Shot shot = view.doc.getNthShot( view.doc.prevThShot );
    Trace[] traces = null;

    try { traces = view.doc.getTrace( shot ); }
    catch (Exception ioe)  { return; }
    int nTraces = traces.length;

    int nPicked=0;
    int i;
    // This local count hides the nPicked field, which keeps its overlay meaning. Times below 0 or
    // at least 20 count as unpicked here and in the filters below.
    for( i=0; i<nTraces; i++ )
      if( 0.0f<=traces[i].time && traces[i].time<20.0f ) nPicked++;
    if( nPicked==0 ) return;

    prevTraceX=new float[nPicked];
    prevTraceY=new float[nPicked];
    prevTraceZ=new float[nPicked];
    prevTraceT=new float[nPicked];

    dr=new float[nPicked];

    int k=0;
    try {
      for( i=0; i<nTraces; i++ )
      if( 0.0f<=traces[i].time && traces[i].time<20.0f )
      {
        prevTraceX[k]=traces[i].recX;
        prevTraceY[k]=traces[i].recY;
        prevTraceZ[k]=traces[i].recZ;
        prevTraceT[k]=traces[i].time;

        dr[k]=(float)Math.sqrt( (shot.x-prevTraceX[k]) * (shot.x-prevTraceX[k])
                               +(shot.y-prevTraceY[k]) * (shot.y-prevTraceY[k])
                               +(shot.z-prevTraceZ[k]) * (shot.z-prevTraceZ[k]) );
        k++;
      }
    }
    catch (Exception ioe )
    {
      // All five arrays are dropped together so they never disagree in length.
      prevTraceX=null;
      prevTraceY=null;
      prevTraceZ=null;
      prevTraceT=null;
      dr=null;
    }
  }

  /**
   * Mode 2 version: each stored point is the shot position of a trace in the previous receiver
   * gather, and dr is its distance from that receiver. The count uses preTraces, but the fill loop
   * walks the station entries and reads preTraces at the same index.
   */
  private void getPreviousPickedData_CommonReceiver_real()
  {
    if( view.doc.prevCommonReceiverIndex==-1 ) return;

    stationData[] traces = view.doc.getStation( view.doc.prevCommonReceiverIndex );
    int nTraces=traces.length;

    Trace[] preTraces = null;
    try { preTraces = view.doc.getTrace_CommonReceiver( traces ); }
    catch (Exception ioe)  { return; }
    int preNTraces = preTraces.length;

    int nPicked=0;
    int i;
    for( i=0; i<preNTraces; i++ )
      if( 0.0f<=preTraces[i].time && preTraces[i].time<20.0f ) nPicked++;
    if( nPicked==0 ) return;

    prevTraceX=new float[nPicked];
    prevTraceY=new float[nPicked];
    prevTraceZ=new float[nPicked];
    prevTraceT=new float[nPicked];

    dr=new float[nPicked];

    try {
      int k=0;
      Shot shot;
      Receiver receiver = view.doc.getPreviousCommonReceiver();
      int sid;
      for( i=0; i<nTraces; i++ )
      {
        // The station entry's sequence number selects the shot through getNthShot.
        sid = traces[i].seqShot;
        shot = view.doc.getNthShot( sid );
        if( 0.0f<=preTraces[i].time && preTraces[i].time<20.0f )
        {
          prevTraceX[k]=shot.x;
          prevTraceY[k]=shot.y;
          prevTraceZ[k]=shot.z;
          prevTraceT[k]=preTraces[i].time;

          dr[k]=(float)Math.sqrt( (receiver.x-prevTraceX[k]) * (receiver.x-prevTraceX[k])
                                 +(receiver.y-prevTraceY[k]) * (receiver.y-prevTraceY[k])
                                 +(receiver.z-prevTraceZ[k]) * (receiver.z-prevTraceZ[k]) );
          k++;
        }
      }
    }
    catch (Exception ioe )
    {
      prevTraceX=null;
      prevTraceY=null;
      prevTraceZ=null;
      prevTraceT=null;
      dr=null;
    }
  }

  /**
   * Mode 3 version: X, Y and Z receive shot ID, receiver ID and the bin's centre offset, and dr
   * stays all zeros. Station entries come from getOffsets, but the traces are fetched with the
   * same getTrace_CommonReceiver call as mode 2.
   */
  private void getPreviousPickedData_CommonOffset_real()
  {
    if( view.doc.prevCommonOffsetIndex==-1 ) return;

    stationData[] traces = view.doc.getOffsets( view.doc.prevCommonOffsetIndex );
    int nTraces=traces.length;

    Trace[] preTraces = null;
    try { preTraces = view.doc.getTrace_CommonReceiver( traces ); }
    catch (Exception ioe)  { return; }
    int preNTraces = preTraces.length;

    int nPicked=0;
    int i;
    for( i=0; i<preNTraces; i++ )
      if( 0.0f<=preTraces[i].time && preTraces[i].time<20.0f ) nPicked++;
    if( nPicked==0 ) return;

    prevTraceX=new float[nPicked];
    prevTraceY=new float[nPicked];
    prevTraceZ=new float[nPicked];
    prevTraceT=new float[nPicked];

    dr=new float[nPicked];

    try {
      int k=0;

      // Centre of the offset bin: minOffset -100, dOffset 20 and index 2 give o1 = -60 and o2 =
      // -40, so the stored offset is |-50| = 50.
      float o1=view.doc.minOffset+view.doc.dOffset*(view.doc.prevCommonOffsetIndex);
      float o2=o1+view.doc.dOffset;
      float offset=Math.abs( (o1+o2)/2.0f );

      for( i=0; i<nTraces; i++ )
      {
        if( 0.0f<=preTraces[i].time && preTraces[i].time<20.0f )
        {
          prevTraceX[k]=preTraces[i].shotID;
          prevTraceY[k]=preTraces[i].recID;
          prevTraceZ[k]=offset;
          prevTraceT[k]=preTraces[i].time;
          k++;
        }
      }
    }
    catch (Exception ioe )
    {
      prevTraceX=null;
      prevTraceY=null;
      prevTraceZ=null;
      prevTraceT=null;
      dr=null;
    }
  }

  //----------------------------------------------------------------------------
  public void getPreviousPickedData( int nPicked )
  {
    // Stores the picks of the current gather itself (view.doc.traces). nPicked must equal the
    // number of traces with times in [0, 20). Fewer slots throw inside the try and leave every
    // array null; more slots leave zero-filled tails.
    if( prevDataOn==false ) return;

    prevTraceX=null;
    prevTraceY=null;
    prevTraceZ=null;
    prevTraceT=null;
    dr=null;

    // Zero leaves the arrays null, so later projection does nothing.
    if( nPicked==0 ) return;
    prevTraceX=new float[nPicked];
    prevTraceY=new float[nPicked];
    prevTraceZ=new float[nPicked];
    prevTraceT=new float[nPicked];
    dr=new float[nPicked];

    if( view.doc.shotReceiverOffset==2 )
    {
      getPreviousPickedData_CommonReceiver();
      return;
    }
    else if( view.doc.shotReceiverOffset==3 )
    {
      getPreviousPickedData_CommonOffset();
      return;
    }

    int nTraces=view.doc.traces.length;
    try {
      int k=0;
      // Here dr is measured from the current shot.
      Shot shot = view.doc.getCurrentShot();
      for (int i=0; i<nTraces; i++ )
        if( 0.0f<=view.doc.traces[i].time && view.doc.traces[i].time<20.0f )
        {
          prevTraceX[k]=view.doc.traces[i].recX;
          prevTraceY[k]=view.doc.traces[i].recY;
          prevTraceZ[k]=view.doc.traces[i].recZ;
          prevTraceT[k]=view.doc.traces[i].time;

          dr[k]=(float)Math.sqrt( (shot.x-prevTraceX[k]) * (shot.x-prevTraceX[k])
                                 +(shot.y-prevTraceY[k]) * (shot.y-prevTraceY[k])
                                 +(shot.z-prevTraceZ[k]) * (shot.z-prevTraceZ[k]) );
          k++;
        }
    }
    catch (Exception ioe )
    {
      prevTraceX=null;
      prevTraceY=null;
      prevTraceZ=null;
      prevTraceT=null;
      dr=null;
    }
  }

  /**
   * Station entry i gives the shot of trace i, and dr is measured from the current common
   * receiver.
   */
  private void getPreviousPickedData_CommonReceiver()
  {
    int nTraces=view.doc.traces.length;
    stationData[] traces = view.doc.getStation();
    try {
      int k=0;
      Shot shot;
      Receiver receiver = view.doc.getCurrentCommonReceiver();
      int sid;
      for (int i=0; i<nTraces; i++ )
      {
        sid = traces[i].seqShot;
        shot = view.doc.getNthShot( sid );
        if( 0.0f<=view.doc.traces[i].time && view.doc.traces[i].time<20.0f )
        {
          prevTraceX[k]=shot.x;
          prevTraceY[k]=shot.y;
          prevTraceZ[k]=shot.z;
          prevTraceT[k]=view.doc.traces[i].time;

          dr[k]=(float)Math.sqrt( (receiver.x-prevTraceX[k]) * (receiver.x-prevTraceX[k])
                                 +(receiver.y-prevTraceY[k]) * (receiver.y-prevTraceY[k])
                                 +(receiver.z-prevTraceZ[k]) * (receiver.z-prevTraceZ[k]) );
          k++;
        }
      }
    }
    catch (Exception ioe )
    {
      prevTraceX=null;
      prevTraceY=null;
      prevTraceZ=null;
      prevTraceT=null;
      dr=null;
    }
  }

  /**
   * Uses commonOffsetIndex, the current bin, where the _real variant uses the previous index; dr
   * is left as allocated.
   */
  private void getPreviousPickedData_CommonOffset()
  {
    int nTraces=view.doc.traces.length;
    try {
      int k=0;

      float o1=view.doc.minOffset+view.doc.dOffset*(view.doc.commonOffsetIndex);
      float o2=o1+view.doc.dOffset;
      float offset=Math.abs( (o1+o2)/2.0f );

      for (int i=0; i<nTraces; i++ )
      {
        if( 0.0f<=view.doc.traces[i].time && view.doc.traces[i].time<20.0f )
        {
          prevTraceX[k]=view.doc.traces[i].shotID;
          prevTraceY[k]=view.doc.traces[i].recID;
          prevTraceZ[k]=offset;
          prevTraceT[k]=view.doc.traces[i].time;
          k++;
        }
      }
    }
    catch (Exception ioe )
    {
      prevTraceX=null;
      prevTraceY=null;
      prevTraceZ=null;
      prevTraceT=null;
      dr=null;
    }
  }

  //-------------------------------------------------------------------------
  // common shot automatically find the nearest receiver common data
  public void setPreviousPickedData( cgMemoryReader _reader )
  {
    // A stored point matches when its source distance differs from the trace's distance to the
    // current source by less than dk, and it lies on the same side in x and in y (products of
    // offsets ≥ 0). The first match wins. With no reader the time is written or drawn; with a
    // reader it seeds preAutoPick, and the results are smoothed before marking.
    if( prevDataOn==false || dr==null || prevTraceX==null ) return;

    if( view.doc.shotReceiverOffset==2 )
    {
      setPreviousPickedData_CommonReceiver( _reader );
      return;
    }
    else if( view.doc.shotReceiverOffset==3 )
    {
      setPreviousPickedData_CommonOffset( _reader );
      return;
    }

    Shot prevShot = view.doc.getPrevShot();
    Shot currentShot = view.doc.getCurrentShot();

    float shotX0=prevShot.x;
    float shotY0=prevShot.y;
    float shotZ0=prevShot.z;
    float shotX=currentShot.x;
    float shotY=currentShot.y;
    float shotZ=currentShot.z;
    int i,j;

    final int nTrace = view.doc.traces.length;
    Trace t1, t2;

    float time=-1;
    float d;

    int jStart=0;

    // dk is half the mean spacing of consecutive receivers among the first 11, so receivers 10 m
    // apart allow 5 m. With a single trace N is 0, dk becomes NaN, and no trace matches.
    int N=Math.min( nTrace-1, 10 );
    float dk=0.0f;
    for(i=0;i<N;i++){
        t1=view.doc.traces[i];
        t2=view.doc.traces[i+1];
        dk+=(float)Math.sqrt( (t1.recX-t2.recX) * (t1.recX-t2.recX)
                             +(t1.recY-t2.recY) * (t1.recY-t2.recY)
                             +(t1.recZ-t2.recZ) * (t1.recZ-t2.recZ) );
    }
    dk = dk/(float)N*0.5f;

    int rID;
    float x,y,z;
    float dxxc,dyyc,dxxp,dyyp;

    boolean isAutopick = false;
    // Both arrays start at -1 so traces with no auto pick are skipped by smoothing and marking.
    float[] predTime = new float[nTrace];
    float[] autoTime = new float[nTrace];
    for (i=0; i<nTrace; i++) {
        autoTime[i] = -1.0f; predTime[i] = -1.0f;
    }

    for( i=0; i<nTrace; i++ )
    {
      Trace t = view.doc.traces[i];
      rID = t.recID;

      x=t.recX;y=t.recY;z=t.recZ;
      d=(float)Math.sqrt( (x-shotX) * (x-shotX)
                         +(y-shotY) * (y-shotY)
                         +(z-shotZ) * (z-shotZ) );

      boolean flag=false;
      dxxc=shotX-x;dyyc=shotY-y;
      for(j=0; j<prevTraceX.length; j++){
        dxxp=shotX0-prevTraceX[j];
        dyyp=shotY0-prevTraceY[j];

        if( Math.abs(d-dr[j])<dk && dxxp*dxxc>=0.0f && dyyp*dyyc>=0.0f )
        {
          time=prevTraceT[j];
          flag=true;
          break;
        }
      }

      // With no reader an unmatched trace is skipped. With a reader it goes on, and if the seed
      // stays negative, preAutoPick returns -1000 and the trace is never marked.
      if( flag==false || time<=0.0f )
      {
        time= -1000.0f;
        if (_reader==null) continue;
      }

      if( _reader==null )
      {
        // In correlate mode only traces still unpicked (time ≤ 0) take the time; every other case
        // draws it as an overlay.
        if( view.pickType==view.Correlate_PICK && view.doc.traces[i].time<=0.0f )
          view.doc.traces[i].time=time;
        else
          view.plot._previousPick.addOverLayMark( i, time );
      } else {
          // For these moveout types, or when elevation is applied, the seed is shifted by the
          // trace's moveOutTime before the search window is built.
          if(view.doc.moveoutType==TimePickerDoc.CONSTANT_VELOCITY || view.doc.moveoutType==2 ||
             view.doc.moveoutType==TimePickerDoc.PICKER_LINEUP || view.doc.applyElevation==1) {
              time+=view.doc.traces[i].moveOutTime;
          }

          //---------------------------------------------------------------
          float newTime;
          newTime = (float)preAutoPick( _reader, i, time );
          isAutopick = true;
          predTime[i] = time;
          autoTime[i] = newTime;
      }
    }
      if (isAutopick) {
          int npicker = view.plot.hasAnyTracePicked();
          // only smooth and mark the auto picks when most traces are still unpicked
          if (npicker <= nTrace * 7/10) {
              // avgTimeDiff is the mean absolute gap between each auto pick and the mean of its
              // positive neighbours up to two traces away. A pick off by more than three times
              // that takes the neighbour mean: neighbours 1.00, 1.02, 1.06 and 1.08 average 1.04,
              // so 1.30 with avgTimeDiff 0.02 becomes 1.04. If no trace qualifies, avgTimeDiff is
              // NaN and nothing changes.
              float avgTimeDiff=0.0f;
              int counti = 0;
              for (i=2; i<nTrace-2; i++) {
                  if (autoTime[i] <= 0) continue;
                  float sum = 0;int countj = 0;
                  for (j=i-2; j<=i+2; j++) {
                      if (autoTime[j] <= 0) continue;
                      if (j == i) continue;
                      sum += autoTime[j];
                      countj++;
                  }
                  if (countj > 0) {
                      sum /= (float)countj;
                      avgTimeDiff += Math.abs(autoTime[i] - sum);
                      counti++;
                  }
              }
              avgTimeDiff /= (float)counti;
              for (i=2; i<nTrace-2; i++) {
                  // Replacement is in place, so later traces see neighbours already smoothed; the
                  // first and last two traces are never checked.
                  if (autoTime[i] < 0.1f) continue;
                  float sum = 0;int countj = 0;
                  for (j=i-2; j<=i+2; j++) {
                      if (autoTime[j] <= 0) continue;
                      if (j == i) continue;
                      sum += autoTime[j];
                      countj++;
                  }
                  if (countj > 0) {
                      sum /= (float)countj;
                      if (Math.abs(autoTime[i] - sum) > 3*avgTimeDiff) {
                          autoTime[i] = sum;
                      }
                  }
              }
              // Every non-negative auto time is marked, including those at the edges that
              // smoothing skipped.
              for (i=0; i<nTrace; i++) {
                  if (autoTime[i] >= 0)
                      view.plot._pickView.addMark(i, autoTime[i]);
              }
          }
          isAutopick = false;
      }

      // The mismatch only prints a warning after the marks are placed.
      if( _reader!=null && _reader!=view.plot._reader ) {
          System.out.println("Waring: Gather is not matched with predictiving gather");
      }
  }

  /**
   * Mode 2 counterpart: the source is the receiver, the points are shot positions, and dk is half
   * the mean spacing of the first up to 11 shots in the document's list. Unmatched traces are
   * skipped even with a reader, and auto picks are marked at once without smoothing.
   */
  public void setPreviousPickedData_CommonReceiver( cgMemoryReader _reader )
  {
    Receiver prevReceiver=view.doc.getPreviousCommonReceiver();
    Receiver currentReceiver=view.doc.getCurrentCommonReceiver();

    float receiverX0=prevReceiver.x;
    float receiverY0=prevReceiver.y;
    float receiverZ0=prevReceiver.z;
    float receiverX=currentReceiver.x;
    float receiverY=currentReceiver.y;
    float receiverZ=currentReceiver.z;

    final int nTrace = view.doc.traces.length;

    float time=-1;
    float x,y,z;
    float d;

    int jStart=0;

    int N=Math.min( view.doc.getShotCount()-1, 10 );
    float dk=0.0f;
    Shot[] shots=view.doc.getShots();
    stationData[] traces=view.doc.getStation();
    Shot t1,t2;
    int i=0,j=0;
    int sid;
    for( i=0; i<N; i++ )
    {
        t1=shots[i];
        t2=shots[i+1];
        dk+=(float)Math.sqrt( (t1.x-t2.x) * (t1.x-t2.x)
                             +(t1.y-t2.y) * (t1.y-t2.y)
                             +(t1.z-t2.z) * (t1.z-t2.z) );
    }
    dk = dk/(float)N*0.5f;

    Shot shot;
    for( i=0; i<nTrace; i++ )
    {
      // Station entry i supplies the shot for trace i, so that list must be in trace order and at
      // least as long as the traces.
      sid = traces[i].seqShot;
      shot = view.doc.getNthShot( sid );
      x=shot.x;y=shot.y;z=shot.z;
      d=(float)Math.sqrt( (x-receiverX) * (x-receiverX)
                         +(y-receiverY) * (y-receiverY)
                         +(z-receiverZ) * (z-receiverZ) );

      boolean flag=false;
      float dxxc=receiverX-x;
      float dyyc=receiverY-y;
      float dxxp,dyyp;
      for( j=0; j<prevTraceX.length; j++)
      {
        dxxp=receiverX0-prevTraceX[j];
        dyyp=receiverY0-prevTraceY[j];

        if( Math.abs(d-dr[j])<dk && dxxp*dxxc>=0.0f && dyyp*dyyc>=0.0f )
        {
          time=prevTraceT[j];
          flag=true;
          break;
        }
      }

      if( flag==false || time<=0.0f ) continue;
      if( _reader==null )
      {
        if( view.pickType==view.Correlate_PICK && view.doc.traces[i].time<=0.0f )
          view.doc.traces[i].time=time;
        else
          view.plot._previousPick.addOverLayMark( i, time );
      } else {
          if(view.doc.moveoutType==TimePickerDoc.CONSTANT_VELOCITY || view.doc.moveoutType==2 ||
             view.doc.moveoutType==TimePickerDoc.PICKER_LINEUP || view.doc.applyElevation==1) {
              time+=view.doc.traces[i].moveOutTime;
          }

          float newTime;
          newTime = (float)preAutoPick( _reader, i, time );

          view.plot._pickView.addMark(i, newTime);
      }
    }
  }

  //-----------------------------------------------------------------------------------------
  public void setPreviousPickedData_CommonOffset( cgMemoryReader _reader )
  {
    // Matches by shot ID and scales the stored time by the offset ratio: a stored 0.20 at offset
    // 50 becomes 0.30 in a bin centred at 75. Shots with no stored entry keep -1000 and are
    // skipped.
    final int nTrace = view.doc.traces.length;

    float o1=view.doc.minOffset+view.doc.dOffset*(view.doc.commonOffsetIndex);
    float o2=o1+view.doc.dOffset;
    float offset=Math.abs( (o1+o2)/2.0f );

    int i,j;
    for( i=0; i<nTrace; i++ )
    {
      Trace trace=view.doc.traces[i];
      int id;
      float time=-1000.0f;

      for( j=0;j<prevTraceX.length;j++)
      {
        id=(int)prevTraceX[j];

        if( trace.shotID==id )
        {
          time=offset*prevTraceT[j]/prevTraceZ[j];
          break;
        }
      }

      if( time<0.0f ) continue;

      if( _reader==null )
      {
        if( view.pickType==view.Correlate_PICK && view.doc.traces[i].time<=0.0f )
          view.doc.traces[i].time=time;
        else
          view.plot._previousPick.addOverLayMark( i, time );
      } else {
          if(view.doc.moveoutType==TimePickerDoc.CONSTANT_VELOCITY || view.doc.moveoutType==2 ||
             view.doc.moveoutType==TimePickerDoc.PICKER_LINEUP || view.doc.applyElevation==1) {
              time+=view.doc.traces[i].moveOutTime;
          }

          float newTime;
          newTime = (float)preAutoPick( _reader, i, time );

          view.plot._pickView.addMark(i, newTime);
      }
    }
  }

  //===============================================================================
  private void setPreviousPickedData()
  {
    // Shot-gather projection used by projectPreviousPick: it writes stored times into unpicked
    // traces and never draws. dk is half the smallest non-zero distance between any two of the
    // first up to 10 receivers; spacings 10, 10 and 4 give 2.
    if( prevDataOn==false || dr==null || prevTraceX==null ) return;
    if( view.doc.shotReceiverOffset==2
     || view.doc.shotReceiverOffset==3 )
      return;

    Shot prevShot = view.doc.getPrevShot();
    Shot currentShot = view.doc.getCurrentShot();

    float sx0=prevShot.x;
    float sy0=prevShot.y;
    float sx=currentShot.x;
    float sy=currentShot.y;
    float sz=currentShot.z;

    int nTrace=view.doc.traces.length;
    int nTrace0=prevTraceX.length;

    float rx, ry, rz;
    float dxxc, dyyc, dxxp, dyyp;

    int i,j;
    int N=Math.min( nTrace, 10 );
    Trace t1, t2;
    // If all those receivers coincide, dk stays infinite and only the side test decides.
    float dk=Float.POSITIVE_INFINITY;
    float d;
    for( i=0; i<N; i++ ) {
      t1=view.doc.traces[i];
      for( j=i+1; j<N; j++ )
      {
        t2=view.doc.traces[j];
        d=(float)Math.sqrt( (t1.recX-t2.recX) * (t1.recX-t2.recX)
                           +(t1.recY-t2.recY) * (t1.recY-t2.recY)
                           +(t1.recZ-t2.recZ) * (t1.recZ-t2.recZ) );
        if( d>0.0f && dk>d ) dk=d;
      }
    }
    dk=dk/2.0f;

    for(i=0; i<nTrace; i++)
    {
      Trace t = view.doc.traces[i];

      rx=t.recX; ry=t.recY; rz=t.recZ;
      d=(float)Math.sqrt( (rx-sx) * (rx-sx)
                         +(ry-sy) * (ry-sy)
                         +(rz-sz) * (rz-sz) );
      dxxc=sx-rx; dyyc=sy-ry;
      for( j=0; j<nTrace0; j++)
      {
        dxxp=sx0-prevTraceX[j];
        dyyp=sy0-prevTraceY[j];

        // The loop stops at the first match even when the trace already has a pick, so existing
        // picks are never overwritten.
        if( Math.abs(d-dr[j])<dk && dxxp*dxxc>=0.0f && dyyp*dyyc>=0.0f )
        {
          //set this picked data
          if( view.doc.traces[i].time<=0.0f )
            view.doc.traces[i].time=prevTraceT[j];
          break;
        }
      }
    }
  }

  /**
   * Searches ±0.1 around time0 plus one sample. The pick is the sample before the first j whose
   * next sample exceeds both the running maximum and twice the noise a0, with at least 5 of the 7
   * samples after that above four times a0. The window samples are overwritten with absolute
   * values. Results more than 20 samples from the start, or more than 8 samples from time1 + ddt,
   * fall back to the shifted time0.
   */
  public double semiAutoPick( cgMemoryReader _reader,
                              int id, double time0, double time1, double ddt )
  {
    double dTime=0.1d;
    double time=0d;

    int samplesPerTrace = _reader.getMetaData().getSamplesPerTrace();
    double dt = _reader.getMetaData().getSampleRate();

    cgTraceData data = new cgTraceData();
    _reader.process(id, null, data );
    float[] samples = data.getSamples();
    int m=samples.length;

    time0+=dt;
    double tMin = time0-dTime;if( tMin<0.0d ) tMin=0.0d;
    double tMax = time0+dTime;
    int index = (int)(time0/dt);
    int indexMin = (int)(tMin/dt);
    int indexMax = (int)(tMax/dt);if( indexMax>m-1 ) indexMax=m-1;
    int np=indexMax-indexMin+1;

    float a0=0f,a1=0f,a2=0f,amax=0f;
    int jmax=index;
    int i,j,ii,ii0,ii1;

    //get noise level ahead of the time0
    ii0=index-20;if( ii0<0 ) ii0=0;
    // The loop sums samples ii0 down to 0, so a0 is the mean over ii0 + 1 samples; an all-zero
    // lead-in falls back to |samples[1]|.
    for( j=ii0; j>=0; j-- )
      a0+=Math.abs( samples[j] );
    a0/=(float)(ii0+1);
    if( a0==0f )  a0=Math.abs( samples[1] );

    //get absolute values
    for( j=indexMin; j<=indexMax; j++ )
      samples[j]=Math.abs( samples[j] );

    //gradually backward delimit
    amax=0f;
    int cks=5;
    for( j=indexMin+1; j<indexMax; j++ )
    {
      a1=samples[j-1];
      a2=samples[j+1];
      if( a1>amax ) amax=a1;

      ii=0;
      if( a2>amax && a2>2.0f*a0 )
      {
        ii1=j+9;if( ii1>m ) ii1=m;
        for( i=j+2; i<ii1; i++ )
        {
          a2=samples[i];
          if( a2>4.0f*a0 ) ii++;
        }
      }
      if( ii>=cks ) {
        jmax=j-1;
        break;
      }
    }

    // With index 500, a candidate at 530 is 30 samples away, so the start index is kept.
    ii=Math.abs(jmax-index);
    if( ii>20 ) jmax=index;
    time=jmax*dt;

    double dd=Math.abs( time-time1-ddt );
    if( dd>8.0d*dt ) time=time0;

    return( time );
  }


  public void getPredictedData( cgMemoryReader _reader )
  {
    // Same sequence as layPreviousPickedData, but the reader turns stored picks into automatic
    // picks on _pickView instead of overlays.
    prevDataOn=true;
    getPreviousPickedData_real();
    setPreviousPickedData( _reader );
    view.plot._pickView.repaint();
  }

  //-----------------------------------------------------------------------------------------
  public void setPredictedData( cgMemoryReader _reader )
  {
    // Reuses arrays already loaded; nothing happens when prevDataOn is false or the arrays are
    // null.
    setPreviousPickedData( _reader );
  }

  /**
   * Energy-ratio picker: a back window and a fore window that share their boundary sample slide
   * forward, and the boundary with the largest fore/back ratio is returned. The start and end
   * limits come from the caller, but the window lengths always come from AutopickDialog. The first
   * fore window must lie inside the trace.
   */
  private int autoPickTrace(float[] trace, int nSamples, int start, int end)
  {
      int blen = 30;
      int flen = 20;

      // The 30 and 20 defaults above are always replaced by the dialog values.
      blen = Math.round(AutopickDialog.ratioBackLen);
      flen = Math.round(AutopickDialog.ratioForeLen);

      float maxRatio = 0.0f;
      int isamp = 0;
      int idx1 = Math.max(0, start-blen);int idx2 = idx1+blen;int idx3 = idx2+flen;
      float totalRms = 0.0f;
      for (int i=0; i<nSamples; i++) totalRms += Math.abs(trace[i]);
      totalRms /= (float)nSamples;
      float brms=0.0f, frms=0.0f;
      // The initial sums add the mean absolute amplitude of the whole trace for each sample, which
      // damps ratios over quiet stretches. With start 100, blen 30 and flen 20, the windows are
      // 70–100 and 100–120.
      for (int i=idx1;i<=idx2; i++) brms+=Math.abs(trace[i]) + totalRms;
      for (int i=idx2;i<=idx3; i++) frms+=Math.abs(trace[i]) + totalRms;
      isamp = idx2;
      if (brms > 0.0f) maxRatio = frms/brms;
      int m=Math.min(end, nSamples);
      // Each step drops the oldest sample of each window and adds a new one; on ties the earlier
      // boundary is kept.
      for (int i=idx3+1; i<m; i++) {
          brms -= Math.abs(trace[idx1]);
          frms -= Math.abs(trace[idx2]);
          idx1++;idx2++;idx3++;
          brms += Math.abs(trace[idx2]);
          frms += Math.abs(trace[idx3]);
          if ((brms > 0.0f) && frms/brms > maxRatio) {
              maxRatio = frms/brms;
              isamp = idx2;
          }
      }

      return isamp;
  }

    /**
     * Takes the first local extremum in (start, end) at least 2% of the window maximum and at
     * least four times the mean absolute amplitude of the avgLen samples ending avgLen/2 before
     * it. A peak at 100 uses samples 76 to 91 for that mean. It then walks back to the onset.
     * Needs trace[end] to exist.
     */
    private int autoPickTrace2(float[] trace, int nSamples, int start, int end)
    {
        int polarity=-1;
        int avgLen=16;
        float amp1Level=0.01f;
        float amp2Level=0.02f;
        float signse=4.0f;

        int i,j;
        int npks=0;
        int[] pkj=new int[end-start];
        float maxAmpl=0.0f;
        for(i=start+1;i<end;i++){
            maxAmpl=Math.max(maxAmpl, Math.abs(trace[i]));
            if((trace[i]-trace[i-1])*(trace[i]-trace[i+1])>0.0f){
                pkj[npks++]=i;
            }
        }

        // If no peak passes, isamp ends at the last peak tried, or 0 when there are none.
        int isamp=0;
        for(i=0;i<npks;i++){
            isamp=pkj[i];
            if (Math.abs(trace[isamp])<amp1Level*maxAmpl
                    || Math.abs(trace[isamp])<amp2Level*maxAmpl) continue;
            if (isamp <= avgLen/2 ) break;
            // check S/N
            float avg=0.0f;
            int jstart = isamp-avgLen-avgLen/2;
            int jend = isamp-avgLen/2;
            if (jstart<0) jstart= 0;
            for (j=jstart; j<jend; j++) avg+= Math.abs(trace[j]);
            avg /= (float)(jend-jstart);
            if (Math.abs(trace[isamp]) < signse*avg ) continue;
            break;
        }

        //----------go back
        int isamp2=isamp;
        // The walk goes back up to 19 samples. It stops at a sample with the opposite sign and
        // picks that sample, or at one below a twentieth of the peak and picks the sample before
        // it. With a peak of 1.0 at 50 and samples 0.6, 0.2, 0.04 at 49 to 47, the pick is 46.
        for (i=isamp-1;i>isamp-20 && i>1; i--) {
            isamp2 = i-1;
            if (Math.abs(trace[i]) < Math.abs(trace[isamp])/20.0f) break;
            isamp2=i;
            if (trace[i]*trace[isamp]<0.0) break;
        }
        return isamp2;
    }

  /**
   * Negative seeds return -1000 without reading the trace. Otherwise a window from searchBackLen
   * samples before to searchForeLen after the seed goes to autoPickTrace, and the result is
   * snapped with type 2.
   */
  private double preAutoPick( cgMemoryReader _reader, int id, double time0 )
  {
      if (time0 < 0 ) return (-1000.0d);
      int backLen = Math.round(AutopickDialog.searchBackLen);
      int foreLen = Math.round(AutopickDialog.searchForeLen);

    double time=0d;

    int samplesPerTrace = _reader.getMetaData().getSamplesPerTrace();
    float dt = (float)_reader.getMetaData().getSampleRate();

    cgTraceData data = new cgTraceData();
    _reader.process(id, null, data );
    float[] samples = data.getSamples();


    int start;
    // With dt 0.002 and time0 0.5 the seed index is 250, so back 40 and fore 60 give 210 to 310.
    start = (int)(time0/dt) - backLen;
    if( start<0 ) start=0;
    int end;
    end = (int)(time0/dt) + foreLen;
    int m=samples.length;
    final int pType = 2;
    int isamp = autoPickTrace(samples,m,start,end);
    time = dt*isamp;

    time=TrackingPicker.snap( samples, dt, time, pType );
    return( time );
  }

  /**
   * Reads trace id - 1, while the other methods pass id to process unchanged. The samples go to
   * the spectrum dialog, which is created on first use with the view as listener and reused
   * afterwards.
   */
  public void FFT_Panel( cgMemoryReader reader, final int id )
  {
    int samplesPerTrace = reader.getMetaData().getSamplesPerTrace();
    float dt = (float)reader.getMetaData().getSampleRate();

    cgTraceData data = new cgTraceData();
    reader.process(id-1, null, data );
    float[] samples = data.getSamples();

    float[] outData=data.getSamples();

    if( view.fft_dialog==null )
    {
      Frame frame = JOptionPane.getFrameForComponent( view );
      view.fft_dialog = FFT_dialog.createDialog( frame, outData, dt, id );
      view.fft_dialog.addFFT_Listener( view );
    }
    else
    {
      view.fft_dialog.setTrace( outData, dt, id );
    }
  }

  /**
   * Moves time0 to a nearby feature. Type 1 takes the nearest zero crossing at or before the
   * sample within 10 samples. Types 2 and 3 take one of two strong extrema around it. Any other
   * type keeps the rounded sample. The result is the index times dt.
   */
  public double slip( cgMemoryReader _reader,
                      int id, double time0, int type )
  {
    double time=0d;

    int samplesPerTrace = _reader.getMetaData().getSamplesPerTrace();
    double dt = _reader.getMetaData().getSampleRate();

    cgTraceData data = new cgTraceData();
    _reader.process(id, null, data );
    float[] samples = data.getSamples();
    int m=samples.length;

    int index=(int)Math.round(time0/dt);
    int iMin=index-10;if( iMin<0 ) iMin=0;
    int iMax=index+10;if( iMax>m-1 ) iMax=m-1;
    int i;
    float v0=0f;

    for( i=iMin; i<=iMax; i++ )
    {
      v0+=samples[i];
    }
    // The window sum is discarded, so type 1 looks for crossings of zero.
    v0=0f;

    int iPeak1=0,iPeak2=0,iPeak3=0;
    float aPeak1=0f,aPeak2=0f,aPeak3=0f;
    if( type==1 ) //first zero
    {
      // The walk goes down to iMin + 1 and takes i, the sample after the sign change; with no
      // change the index stays.
      for( i=index; i>iMin; i-- )
      {
        if( (samples[i]-v0)*(samples[i-1]-v0)<0.0f )
        {
          index=i;
          break;
        }
      }
    }
    else
    {
      // Clamping keeps index - 1 and index + 1 inside the array.
      if( index<1 ) index=1;
      else if(index>m-2) index=m-2;

      // If the sample itself is an extremum it becomes the third candidate.
      if( (samples[index+1]-samples[index])
          *(samples[index-1]-samples[index])>0.0f )
      {
        iPeak3=index;
        aPeak3=samples[index];
      }

      // Nearest extrema within 19 samples before and after the index.
      for( i=index-1; i>Math.max(index-20,0); i-- )
      {
        if( (samples[i+1]-samples[i])*(samples[i-1]-samples[i])>0.0f )
        {
          iPeak1=i;
          aPeak1=samples[i];
          break;
        }
      }
      for( i=index+1; i<Math.min(index+20,m-1); i++ )
      {
        if( (samples[i+1]-samples[i])*(samples[i-1]-samples[i])>0.0f )
        {
          iPeak2=i;
          aPeak2=samples[i];
          break;
        }
      }

      // iPeak1 ends up as the largest of the three by magnitude.
      if( Math.abs(aPeak2)>Math.abs(aPeak1) )
      {
        iPeak1=iPeak2;
        aPeak1=aPeak2;
      }
      if( Math.abs(aPeak3)>Math.abs(aPeak1) )
      {
        iPeak1=iPeak3;
        aPeak1=aPeak3;
      }

      // Looks back from the strongest extremum for the nearest one of opposite sign; if none is
      // found, iPeak2 keeps its earlier value.
      for( i=iPeak1-1; i>Math.max(iPeak1-20,0); i-- )
      {
        if( samples[iPeak1]*samples[i]<0.0f
            && (samples[i+1]-samples[i])*(samples[i-1]-samples[i])>0.0f )
        {
          iPeak2=i;
          aPeak2=samples[i];
          break;
        }
      }
      if( Math.abs(aPeak2)>Math.abs(aPeak1) )
      {
        iPeak3=iPeak1;
        iPeak1=iPeak2;
        iPeak2=iPeak3;
      }

      // After the swap iPeak1 is the larger of the pair: type 3 returns it and type 2 returns the
      // other.
      if( type==2 ) index=iPeak2;
      else if( type==3 ) index=iPeak1;
    }

    time=(double)index*dt;

    return( time );
  }

  /**
   * Reads trace id and hands the snapping to TrackingPicker.snap with the given type.
   */
  public double snapnew( cgMemoryReader _reader,
                         int id, double time0, int type )
  {
    double dt = _reader.getMetaData().getSampleRate();
    cgTraceData data = new cgTraceData();
    _reader.process(id, null, data );
    float[] samples = data.getSamples();
    return( TrackingPicker.snap( samples, dt, time0, type ) );
  }

  //------------------------------------------------------------------------
  public void setCoorrelateOn()
  {
    // Only enables projection; no pick data is loaded.
    prevDataOn=true;
  }

  public void projectPreviousPick()
  {
    // The order matters: stored times first fill unpicked traces, then the check extrapolates and
    // interpolates whatever is still missing.
    setPreviousPickedData();

    checkPickTimeOfEachTrace();
  }


  /**
   * Picked means time > 0. With none nothing changes, and with one every trace copies it.
   * Otherwise traces outside the first and last picks are extrapolated, and negative times between
   * them are interpolated. Traces at exactly 0 inside that range stay 0.
   */
  private void checkPickTimeOfEachTrace()
  {
    Trace[] traces=view.doc.traces;
    int np=traces.length;

    int i1=-1,i2=-1,i,i3=0;

    for( i=0; i<np; i++ )
      if( traces[i].time>0f )
      {
        i1=i;
        break;
      }
    for( i=np-1; i>=0; i-- )
      if( traces[i].time>0f )
      {
        i2=i;
        break;
      }

    if( i1==-1 || i2==-1 ) return;
    if( i1==i2 )
    {
      for( i=0; i<np; i++ ) traces[i].time=traces[i1].time;
      return;
    }

    //extrapolate before the first and after the last picked trace
    i3=i1+1;
    while( traces[i3].time<=0f ) i3++;
    // With picks 1.0 at trace 2 and 1.2 at trace 4 the slope is 0.1 per trace, so traces 0 and 1
    // get 0.8 and 0.9.
    for( i=0; i<i1; i++ )
      traces[i].time=traces[i1].time
                    +(i-i1)*(traces[i3].time-traces[i1].time)/(i3-i1);
    i3=i2-1;
    while( traces[i3].time<=0f ) i3--;
    for( i=i2+1; i<np; i++ )
      traces[i].time=traces[i2].time
                    +(i-i2)*(traces[i2].time-traces[i3].time)/(i2-i3);

    //fill unpicked traces between the first and last pick from their neighbours
    for( i=i1+1; i<i2; i++ )
    {
      // Each gap trace moves linearly from its already filled left neighbour toward the next pick:
      // 1.0, -1, -1, 1.3 becomes 1.0, 1.1, 1.2, 1.3.
      if( traces[i].time<0f )
      {
        for( i3=i+1; i3<=i2; i3++ )
          if( traces[i3].time>0f ) break;
        traces[i].time=traces[i-1].time+(traces[i3].time-traces[i-1].time)/(i3-i+1);
      }
    }
  }

  //===============================================================================
  //purpose:
  //  where the pick time jumps by more than twice the average step between
  //  neighbouring traces, move it to the previous pick time minus (before the
  //  trace nearest to the shot) or plus (after it) the average step.
  //===============================================================================
  public void movePickTimeOfEachTrace_gradually()
  {
    // Rewrites view.doc.traces in place and needs at least three traces.
    Trace[] traces=view.doc.traces;
    int np=traces.length;

    int i;
    if( np<=2 ) return;

    //----------------------------------------------------------------
    Shot shot = view.doc.getCurrentShot();
    float sx=shot.x,sy=shot.y;

    int centerIndex=0;
    float d;
    float dd=Float.POSITIVE_INFINITY;
    Trace t;

    // centerIndex is the trace whose receiver is nearest to the current shot in plan view (x and y
    // only).
    for( i=0; i<np; i++ )
    {
      t=traces[i];
      d=(float)Math.sqrt( (sx-t.recX) * (sx-t.recX)
                         +(sy-t.recY) * (sy-t.recY) );
      if( dd>d ) { dd=d; centerIndex=i; }
    }

    //----------------------------------------------------------------
    Trace t1, t2;
    float ddt=0.0f;
    // ddt is the mean absolute step over all neighbouring pairs, unpicked ones included. Steps of
    // 0.01, 0.01, 0.08 and 0.01 give 0.0275, so the threshold is 0.055.
    for( i=1; i<np; i++ )
    {
      t1=traces[i-1];
      t2=traces[i];
      ddt+=Math.abs( t1.time-t2.time );
    }
    ddt/=(float)(np-1);
    float ddt0=ddt*2;

    float dt;
    // Runs left to right, so a corrected trace becomes t1 for the next pair.
    for( i=1; i<np; i++ )
    {
      t1=traces[i-1];
      t2=traces[i];

      // Pairs with either time outside [0, 20] are left alone.
      if( t1.time<0f || t1.time>20f
       || t2.time<0f || t2.time>20f )  continue;

      dt=Math.abs( t1.time-t2.time );
      if( dt>ddt0 )
      {
        //set this picked data
        if( i<=centerIndex ) t2.time=t1.time-ddt;
        else t2.time=t1.time+ddt;
      }
    }
  }

  /**
   * Built on the first call to pickTimeCoorelate from that call's dt and kept for later calls.
   */
  private TaperFilter filter=null;
  private int mm, mIndex;

/**
 * Evaluate time shift between reference trace and a trace based on cross-correlation.
 *
 * @param backWindown back window length in seconds
 * @param foreWindow fore window length in seconds
 * @param maxShift maximum time shift
 * @param dt sample interval in seconds
 * @param nSamples number of samples per trace
 * @param nTraces number of traces
 * @param traces traces data
 * @param picks pick times of each trace
 * @param iTrace reference index of traces
 * @param time pick time of the reference trace
 * @return always true.
 */
public boolean pickTimeCoorelate(float backWindown, float foreWindow,
        float maxShift, float dt, int nSamples, int nTraces, float[][] traces, float[] picks, int iTrace, float time)
{
    // create the bandpass filter once
    if (filter == null)   {
        // Corners for dt 0.001: lowF1 50, highF4 225, dh 17.5, giving 50, 67.5, 207.5 and 225.
        float lowF1 = Math.max(8.0f, 0.05f/dt);
        float highF4 = 0.225f/dt;
        float dh = (highF4-lowF1)/10;
        float lowF2 = lowF1 + dh;
        float highF3 = highF4 - dh;
        filter = new TaperFilter(dt, lowF1, lowF2, highF3, highF4);
    }

    // correlate iTrace to others and evaluate their time shifts.
    picks[iTrace] = time;
    int refTraceId=iTrace;
    float refTrace[]=traces[refTraceId];
    float refPickTime=time;
    // Reference window in samples, clamped to the trace: with time 0.5, back window 0.02 and dt
    // 0.001, refStart is 480.
    int refStart = Math.round((refPickTime-backWindown)/dt);
    int refEnd = Math.round((refPickTime+foreWindow)/dt);
    if( refStart<0 ) refStart=0;
    if( refEnd>=nSamples ) refEnd=nSamples-1;
    for( int i=0; i<nTraces; i++ ){
        if( i==refTraceId || picks[i]<=0 ) continue;
        float trace[]=traces[i];
        float pickTime=picks[i];
        // Lags cover 2*maxShift/dt samples around the trace's own pick: a pick at 0.52 with
        // maxShift 0.01 gives roughly 490 to 510.
        int start = (int)((pickTime-refPickTime-maxShift)/dt)+refStart;
        if( start<0 ) start=0;
        int end = (int)(2*maxShift/dt)+start;
        if( end>nSamples-1 ) end=nSamples-1;
        float maxCorrel=0;
        // Only positive correlation counts; if none is positive the pick stays.
        int imax=start-1;
        for( int j=start; j<=end; j++ ){
            float correl=0;
            for( int k=refStart; k<=refEnd; k++ ){
                int jk=j-refStart+k;
                if( jk<0 || jk>=nSamples ) continue;
                correl+=refTrace[k]*trace[jk];
            }
            if( correl>maxCorrel ){ maxCorrel=correl; imax=j; }
        }
        if( maxCorrel!=0 ){
            // The best lag becomes a time, accepted only when it moves the pick by less than
            // maxShift.
            float corrPickTime = (imax-refStart)*dt+refPickTime;
            if( Math.abs(corrPickTime-picks[i])<maxShift ) picks[i]=corrPickTime;
        }
    }


    //------------------------------------------------------------
    //snap each pick to the onset before its next peak
    for(int i=0;i<nTraces; i++) {
        if (picks[i] <= 0) continue;

        float[] trace = traces[i];
        int ipck = Math.round(picks[i]/dt);
        int isamp = ipck;

        int j;
        // Looks up to 29 samples ahead for a local extremum, or stays on the pick sample; then
        // uses the same back-walk as autoPickTrace2.
        for (j=ipck+1;j<ipck+30 && j<=nSamples-2; j++) {
            if ((trace[j]-trace[j-1])*(trace[j]-trace[j+1])>0.0f){
                isamp=j;
                break;
            }
        }

        //go back
        int isamp2;
        isamp2=isamp;
        for (j=isamp-1;j>isamp-20 && j>1; j--) {
            isamp2 = j-1;
            if (Math.abs(trace[j]) < Math.abs(trace[isamp])/20.0f) break;
            isamp2=j;
            if (trace[j]*trace[isamp]<0.0) break;
        }

        // Every positive pick, the reference one included, ends on the sample grid.
        picks[i] = isamp2*dt;
    }
    // The result is always true; callers read the updated picks array.
    return true;
}
}
