/*
 * Holds the state of one SEG-Y preprocessing session and serves gathers of traces from it. open
 * reads the shot table, the optional receiver, station and offset tables and the SEG-Y headers,
 * then loads the trace table of the first common shot gather. shotReceiverOffset selects the
 * gather kind (1 shot, 2 receiver, 3 offset), and thShot, commonReceiverIndex or commonOffsetIndex
 * selects the gather; loadTraces fills traces and the signed traceOffset array, and readSegyData
 * returns the matching trace bytes with IBM samples rewritten as IEEE floats. The single byteBuff,
 * sized in open from the largest shot, is shared by most file reads, and maxTraces supplies reused
 * Trace objects, so each load overwrites the previous gather's Trace instances. Mute times, LMO
 * velocity picks, offset-gather time picks and kill/reverse flags are read from and written to
 * sidecar files named after the project or SEG-Y file.
 */
package com.torvatec.prep;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.framework.Document;
import com.torvatec.gui.util.StatusListener;
import com.torvatec.segy.Receiver;
import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segy.Shot;
import com.torvatec.segy.Trace;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * The base level document.
 */
public class prepDoc extends Document {

        /**
         * The extension of station file (.station)
         */
	private final String STATION_EXTENSION = ".station";

        /**
         * The extension of receiver file (.rec)
         */
        private final String RECEIVER_EXTENSION = ".rec";

        /**
         * The file name of main project
         */
        public String mainProjectFileName;

	/**
         * The file name of main project or sub project
         */
        public String projectFileName;

        /**
         * The name of segy file
         */
        public String segyFileName;

        /**
         * The map file name of segy file
         */
        public String mapFileName;

        /**
         * The name of trace file
         */
        public String traceFileName;

        /**
         * The name of shot file
         */
        public String shotFileName;

        /**
         * The name of mute file (_prep.mute)
         */
        public String muteFileName;

        /**
         * The name of LMO velocity file
         */
        private String lmovelFileName;

        /**
         * The map of segy
         */
        public SEGYHeaderMap segyMap;

        /**
         * The default map of segy
         */
        public SEGYHeaderMap segyMap0;

        /**
         * The segy file that is opened
         */
        private RandomAccessFile segyFile;

        /**
         * The trace file
         */
        private RandomAccessFile traceFile;

        /**
         * =1 CSG
         *
         * =2 CRG
         * =3 COG
         */
        public int shotReceiverOffset=1;

        /**
         * The index of common station gather
         */
        public int commonReceiverIndex=0;

        /**
         * The previous index of common station gather
         */
        public int prevCommonReceiverIndex=-1;

        /**
         * The index of common offset gather
         */
        public int commonOffsetIndex=0;

        /**
         * The previous index of common offset gather
         */
        public int prevCommonOffsetIndex=-1;

        /**
         * LMO picks changed since the last save
         */
        private boolean pickUpdated=false;

        /**
         * The offset interval of the common offset gathers
         */
        public float dOffset;

        /**
         * The minimum offset value of the data set
         */
        public float minOffset;
	
        /**
         * The maximum offset value of the data set
         */
        public float maxOffset;
       
        /**
         * The number of offset
         */
        public int numOffset;
      
        /**
         * The index of minimum offset
         */
        public int nOffsetMin;
         
        /**
         * The index of maximum offset
         */
        public int nOffsetMax;
       
        /**
         * Common receiver gather file name
         */
	public String crgSegyName;

        /**
         * Common offset gather file name
         */
	public String cogSegyName;
	
        /**
         * Common receiver gather file
         */
        public RandomAccessFile segyFile_CRG;

        /**
         * Common offset gather file
         */
        public RandomAccessFile segyFile_COG;

        /**
         * Station file
         */
        private RandomAccessFile stationFile;       

        /**
         * Offset file
         */
        private RandomAccessFile offsetFile;

        /**
         * The start and end trace indices of each common receiver gather
         */
        public int[][] crgSegyIndex;

        /**
         * The start and end trace indices of each common offset gather
         */
        public int[][] cogSegyIndex;

        /**
         * The HashMap of mute data defined by the user, keyed by the primary id
         * read from the trace header.
         */
        public HashMap<Integer,MuteData> muteData;

        /**
         * 1 for outside mute, 2 for inside mute
         */
        public int muteType;

        /**
         * The memory used to read a whole shot gather
         */
        public int memory;

        /**
         * =1 dataUnit: meter
         *
         * =2 dataUnit:feet
         */
        public int mUnit;

	/**
         * The number of samples of traces
         */
        private int nSamples;

        /**
         * The sampling rate of traces (second)
         */
        private float sampleRate;

        /**
         * The traces in a CSG or CRG or COG
         */
        public Trace[] traces;

        /**
         * The max number of traces in a CSG or CRG or COG
         */
        private Trace[] maxTraces;

        /**
         * The offset to the shot
         */
        private float[] traceOffset;

        /**
         * The station information
         */
        private stationData[] station;

        /**
         * The shot information of a segy file
         */
        private Shot[] shots;

        /**
         * The receiver information of a segy file
         */
        Receiver[] receivers;
	
     
        /**
         * The read buffer, large enough for the largest gather (240+4*ns per trace)
         */
        private byte[] byteBuff;

        /**
         * The segy header
         */
        private byte[] segyHeader;
	
         /**
         * The previous index of the selected shot
         */
        public int prevThShot;

        /**
         * The index of the selected shot
         */
        public int thShot;

        /**
        * The segy file format
        * 1-4 byte IBM floating point
        * 5-4 byte IEEE floating point
        */
        private int dataFormat;

       /**
        * Kill reverse shots
        */
        private ArrayList krFlag;
      
         /**
         * Picks of the common offset gather
         */
        private ArrayList pickFlag;

        /**
         * For update GUI
         */
        private StatusListener statusListener;

        /**
         * The number of LMO layers
         */
        private int nLayerLmo = 2;

        /**
         *The index of zero offset
         */
        private int zeroOffsetIndex = 0;

        /**
         * Create a new instance
         */
	public prepDoc() {
            // The 3600-byte buffer holds the SEG-Y textual header (3200 bytes) and binary header
            // (400 bytes), filled by openSegyFile and handed out by getSegyHeader.
            segyHeader=new byte[3600];
	}
	
       /**
        * Added a status listener
        *
        * @param statusListener The status listener
        */
        public void addStatusListener(StatusListener statusListener) {
            // Only one listener is kept; a later call replaces the earlier one. The progress calls
            // in open and readSegyData test for null, so a document without a listener can still
            // load data.
            this.statusListener=statusListener;
        }
	
        /**
         * Get the status listener
         *
         * @return The status listener
         */
        public StatusListener getStatusListener(){
            return statusListener;
        }
	
        /**
         * Dispose the document
         */
	public void dispose() {
            // Drops names and data arrays, closes every random-access file that is open, then
            // clears the remaining references. A close error is only logged, and the reference
            // clearing below the try block still runs.
            mainProjectFileName=null;
            projectFileName=null;
            segyFileName=null;
            traceFileName=null;
            station=null;
            traces=null;
            shots=null;
	    try{
	       if(segyFile!=null) segyFile.close();
               if(traceFile!=null) traceFile.close();
               if(stationFile!=null) stationFile.close();
               if(offsetFile!=null) offsetFile.close();
               if(segyFile_CRG!=null) segyFile_CRG.close();
               if(segyFile_COG!=null) segyFile_COG.close();
	    }catch(Exception e){Debug.printStackTrace(e);}
	  
            segyFile=null;
            traceFile=null;
            receivers=null;
            stationFile=null;
            offsetFile=null;
            if(krFlag!=null) krFlag.clear();
            krFlag=null;
            if(pickFlag!=null) pickFlag.clear();
            pickFlag=null;
            if(muteData!=null) muteData.clear();
            muteData=null;
            statusListener=null;
            segyHeader=null;
            byteBuff=null;
            // The base document is closed last, after all state held here has been released.
            super.close();
        }	
               
        /**
         * Open a segy file
         * 
         * @param mainProject the main porject name
         * @param projectName the file name of subprojet
         * @param segyFileName the segy file name
         * @param mapFileName the map file name
         * @param shotFileName the shot file name
         * @param traceFileName the trace file name
         * @param auto auto execute
         * @throws Exception exception 
         */
        public void open(String mainProject,String projectName,
                         String segyFileName,String mapFileName,
                         String shotFileName,
                         String traceFileName,boolean auto) throws Exception {	
           
            // The calls below run in a fixed order because each one relies on state set by an
            // earlier step: shots before sizing, the SEG-Y header before the buffer, and the
            // buffer before the edit, station and trace reads.
            this.projectFileName=projectName;           
            this.segyFileName=segyFileName;
            this.mapFileName = mapFileName;
            this.shotFileName=shotFileName;
            this.traceFileName=traceFileName;

            // Sidecar files are named from mainProjectFileName when a main project is given;
            // otherwise the subproject name is used for both.
            if(mainProject!=null) mainProjectFileName=mainProject;
            else mainProjectFileName= projectName;
         
            // Every open starts in common shot gather mode on the first shot. A prevThShot of -1
            // marks that no earlier shot has been shown.
            this.shotReceiverOffset=1;
            this.thShot=0;
            this.prevThShot=-1;
           
            if(statusListener!=null) statusListener.statusUpdate(10.0F, "Reading Shot Information");
            // readShots has to run first, because getMaxNumberTrace below and every shot lookup
            // read the shots array.
            readShots(shotFileName);  

            // Receivers are optional. Without the .rec file receivers stays null and
            // getReceivetInterval returns 0.
            readReceivers();
            
            if(statusListener!=null) statusListener.statusUpdate(50.0F, "Reading SEGY Information");
            // openSegyFile sets nSamples, which the buffer size below needs.
            openSegyFile(segyFileName);	                           
             if(statusListener!=null) statusListener.statusUpdate(80.0F, "Reading Trace Information");

            // The buffer holds the largest shot gather in bytes. For example, 120 traces of 1000
            // samples give 120*(240+4000) = 508800 bytes. Station, offset and trace-file records
            // are much smaller per trace, so per-shot reads of those files fit in the same buffer.
            memory=getMaxNumberTrace()*(240+nSamples*4);
            com.torvatec.util.Debug.printMessage("Allocate memory in bytes : "+memory);
          
            byteBuff=new byte[memory];
            
            // The edit file is read through byteBuff, so this call has to come after the
            // allocation above.
            loadKillReverseFlag();
 
            // Station, offset and gather files are opened only for a project name ending in .prj.
            // For other names stationFile and offsetFile stay null, getStation and getOffsets
            // return null, and only shot gathers can be built.
            if(this.projectFileName.endsWith(".prj"))
            {
                //open station file
               stationFile=new RandomAccessFile(buildProjectFileName(STATION_EXTENSION),"r");
               
                //open offset file
               initOffset();

               //open common receiver gather file
               setCRG();

               //open common offset gather file
               setCOG();
            }

            //open trace file
           
            traceFile=new RandomAccessFile(traceFileName,"r");
            // initMaxTrace runs after initOffset because it sizes maxTraces from nOffsetMax as
            // well as from the largest shot.
            initMaxTrace();
            // Loads the first shot's trace table into traces and traceOffset; traceFile has to be
            // open before this call.
            loadTraces();            
            
            if(statusListener!=null) statusListener.statusUpdate(100.0F, "Reading Trace Information");
         
            //open the map file of segy
            if(mapFileName==null) segyMap=new SEGYHeaderMap();
            else this.segyMap=new SEGYHeaderMap(mapFileName);
            // segyMap0 always holds a default map, alongside the map that may have been read from
            // mapFileName.
            segyMap0=new SEGYHeaderMap();
            //set mute file and read mute data
            muteFileName=getFileName(segyFileName,"_prep.mute");
            muteData=new HashMap<Integer,MuteData>();
            // In auto mode the mute map starts empty and the mute file is not read.
            if(!auto) loadMute();

            // Clears the progress display once loading is done.
            if(statusListener!=null) statusListener.statusUpdate(0.0F, "");
        }

        /**
         * Get segy header information
         * 
         * @return the segy header information
         */
        public byte[] getSegyHeader(){
            // Returns the internal array rather than a copy, so changes made by a caller are seen
            // by this document.
            return segyHeader;
        }
	
        /**
         * Open a segy file
         * 
         * @param fileName the file name of segy file
         * @throws Exception exception 
         */
	private void openSegyFile(String fileName) throws Exception{
            // Reads the 3600-byte file headers. Binary-header position 3224 holds the SEG-Y data
            // sample format code and position 3254 the measurement system code.
            segyFile=new RandomAccessFile(fileName,"r");
            segyFile.read(segyHeader);
            dataFormat=ByteUtil.getShort(segyHeader,3224);
            mUnit=ByteUtil.getShort(segyHeader,3254);
            // Position 3714 is 3600+114, the sample-count field of the first trace header. The
            // following short is the sample interval in microseconds, turned into seconds (2000
            // gives 0.002). Both values come from the first trace and are used for every trace.
            segyFile.seek(3714);
            nSamples=segyFile.readUnsignedShort();
            sampleRate=(float)segyFile.readShort()/1000.0F/1000.0F;            
	}	

        /**
         * Read shot information
         * 
         * @param fileName The shot file name
         * @throws Exception exception 
         */
        private void readShots(String fileName) throws Exception{
            // Shot file layout: an int count, four float extents that are read and discarded, then
            // count records, each read by the Shot constructor.
            RandomAccessFile file=new RandomAccessFile(fileName,"r");
            int count=file.readInt();
            shots=new Shot[count];
            file.readFloat();//min X location
            file.readFloat();//max X location
            file.readFloat();//min Y location
            file.readFloat();//max Y location
            for(int i=0;i<count;i++) shots[i]=new Shot(file);
            file.close();		
        }

        /**
         * Get the next shot
         * 
         * @param k The number of shot of the next shot. (step by k)  
         * @return True if sucess
         */
        public boolean nextShot(int k){
            // Returns false only when the last shot is already selected. A step past the end is
            // clamped to the last shot; for example, with 10 shots, thShot 8 and k 5, the
            // selection becomes 9.
            if(thShot>=getShotCount()-1) return false;
            prevThShot=thShot;
            thShot=thShot+k;
            if(thShot>=getShotCount()) thShot=getShotCount()-1;
            loadTraces();            
            return true;
        }
	
        /**
         * Get the previsous shot
         * 
         * @param k The number of shot of the previous shot. (step by k)
         * @return True is success
         */
	public boolean prevShot(int k){
            // Mirror of nextShot: it returns false only on the first shot, and a step past the
            // start is clamped to 0.
            if(thShot<=0) return false;
            prevThShot=thShot;
            thShot=thShot-k;
            if(thShot<0) thShot=0;
            loadTraces();            
            return true;
        }
	
         /**
         * Set a shot
         * 
         * @param sid The shot sequence number, 1 for the first
         * @return True is success
         */
         public boolean setShot(int sid){
            // sid is 1-based, so sid 1 selects thShot 0. Out-of-range values leave the selection
            // unchanged and return false.
            if(sid<1 || sid>getShotCount()) return false;
            prevThShot=thShot;
            thShot=sid-1;
            loadTraces();            
            return true;
        }
	

        /**
         * Initial the max traces
         */
        private void initMaxTrace(){
            // Creates one Trace object per slot, reused by getTarce and getTrace_CRG_COG. The
            // array has to cover the largest shot and also nOffsetMax from the offset file header.
            int max=Math.max(getMaxNumberTrace(),nOffsetMax);
            maxTraces=new Trace[max];
            for(int i=0;i<max;i++) maxTraces[i]=new Trace();
        }

        /**
         * Set common receiver gather
         */
        private void setCRG(){
            
            // Receiver-gather support is optional. The fields are reset first, and if either
            // _crg.sgy or _crg.index is missing the method returns with them null; readSegyData
            // then reads receiver gathers trace by trace from the original SEG-Y.
            crgSegyName=null;
            segyFile_CRG=null;
            crgSegyIndex=null;
            RandomAccessFile raFile=null;
            try{
                String segyName=buildProjectFileName("_crg.sgy");
                File file1=new File(segyName);
                if(!file1.exists()) return;

                File file2=new File(buildProjectFileName("_crg.index"));
                if(!file2.exists()) return;
                             
                segyFile_CRG=new RandomAccessFile(file1,"r");
                raFile=new RandomAccessFile(file2,"r");
                // Index file layout: an int gather count n, then n pairs of ints giving each
                // gather's first and last trace position inside _crg.sgy.
                int n=raFile.readInt();
                crgSegyIndex=new int[n][2];
                for(int i=0;i<n;i++)
                {
                    crgSegyIndex[i][0]=raFile.readInt();
                    crgSegyIndex[i][1]=raFile.readInt();                    
                }
                raFile.close();
                // crgSegyName is set only after a complete read. setMuteFile_CRG_COG uses it to
                // choose the mute file name.
                crgSegyName=segyName;
            }catch(Exception e){
                // On a read error the opened files are closed and the fields cleared, so a
                // half-read index table is not kept.
                com.torvatec.util.Debug.printStackTrace(e);
                try{
                    if(segyFile_CRG!=null) segyFile_CRG.close();
                    if(raFile!=null) raFile.close();
                }catch(Exception ex){}
                segyFile_CRG=null;
                crgSegyIndex=null;
            }
         }

         /**
         * Set common offset gather
         */
         private void setCOG(){
            
            // Follows the same scheme as setCRG, using the _cog.sgy data file and the _cog.index
            // file.
            cogSegyName=null;
            segyFile_COG=null;
            cogSegyIndex=null;
            RandomAccessFile raFile=null;
            try{
                String segyName=buildProjectFileName("_cog.sgy");
                File file1=new File(segyName);
                if(!file1.exists()) return;

                File file2=new File(buildProjectFileName("_cog.index"));
                if(!file2.exists()) return;
	
                segyFile_COG=new RandomAccessFile(file1,"r");
                raFile=new RandomAccessFile(file2,"r");
                int n=raFile.readInt();
                cogSegyIndex=new int[n][2];
                for(int i=0;i<n;i++)
                {
                    cogSegyIndex[i][0]=raFile.readInt();
                    cogSegyIndex[i][1]=raFile.readInt();
                }
                raFile.close();
                cogSegyName=segyName;
            }catch(Exception e){
                com.torvatec.util.Debug.printStackTrace(e);
                try{
                    if(segyFile_COG!=null) segyFile_COG.close();
                    if(raFile!=null) raFile.close();
                }catch(Exception ex){}
                segyFile_COG=null;
                cogSegyIndex=null;
            }
         }

         /**
          * Get the start index of the CRG or COG
          * 
          * @return The start index of the CRG or COG
          */
         public int getStartIndexCROG(){
            // Meaningful only in gather modes 2 and 3, with the matching index table loaded; shot
            // mode returns 0.
            if(shotReceiverOffset==2) return crgSegyIndex[commonReceiverIndex][0];
            else if(shotReceiverOffset==3) return cogSegyIndex[commonOffsetIndex][0];
            return 0;
         }

         /**
          * Get the end index of the CRG or COG
          * 
          * @return The end index of the CRG or COG
          */
         public int getEndIndexCROG(){
            // The end index is inclusive, so a gather spans end-start+1 traces of the gather file.
            if(shotReceiverOffset==2) return crgSegyIndex[commonReceiverIndex][1];
            else if(shotReceiverOffset==3) return cogSegyIndex[commonOffsetIndex][1];
            return 0;
         }

        /**
         * Get the number of shots
         * 
         * @return The number of shot
         */
        public int getShotCount(){
		return shots.length;
	}

        /**
         * Get the shots.
         * 
         * @return the shots.
         */
        public Shot[] getShots(){
            return shots;
        }

        /**
         * Get the shot of a defined shot id.
         * 
         * @param shotID The shot id
         * @return The corresponding shot
         */
         public Shot getShot(int shotID){
            // Linear search by shot id; returns null when no shot carries that id.
            int n=getShotCount();
            for(int i=0;i<n;i++) {
                Shot s=shots[i];
                if(s.shotID==shotID) return s;
            }
            return null;
        }

        /**
         * Get the sequence id of the shot from the shot id.
         * 
         * @param shotID The shot id
         * @return The corresponding sequence id of the shot
         */
         public int getShotSeqFromID(int shotID){
            // Returns the 0-based position in shots, or -1 when the id is absent.
            int n=getShotCount();
            for(int i=0;i<n;i++) {
                Shot s=shots[i];
                if(s.shotID==shotID) return i;
            }
            return -1;
        }

        /**
         * Get a shot using the sequence number. 0 for the first.
         * 
         * @param n The sequence number of the shot
         * @return the shot
        */
	public Shot getNthShot(int n){
            return shots[n];
        }
	
        /**
         * Get the current selected shot
         * 
         * @return Get the current selected shot
        */
	public Shot getShot(){
            return shots[thShot];
	}
	
        /**
         * Get the current shot id.
         * 
         * @return The current shot id.
         */
        public int getShotID(){
            return shots[thShot].shotID;
        }
         
        /**
         * Get the number of receivers of the current shot
         * 
         * @return the number of receivers of the current shot
         */
	public int getReceiverCount() {
		// start and end are inclusive trace positions; for example, start 200 and end 319 give 120
		// receivers.
		return shots[thShot].end-shots[thShot].start+1;
	}
	
	
        /**
         * Get the maximum number of traces of all the shots.
         * 
         * @return the maximum number of traces of all the shots
        */
	public int getMaxNumberTrace(){
            // Scans every shot for the widest inclusive range. With no shots it returns 0.
            int nr=0;
            int ns=shots.length;
            for(int i=0;i<ns;i++) {
                int n=shots[i].end-shots[i].start+1;
                if(nr < n) nr=n;
            }
            return nr;            
	}
	
        
        /**
         * Get total number of traces from all the shots.
         * 
         * @return The total number of traces from all the shots
        */
	public int getTotalNumberTrace(){
            // Sums the inclusive trace ranges of all shots.
            int n=0;
            int ns=shots.length;
            for(int i=0;i<ns;i++)  n+=shots[i].end-shots[i].start+1;
            return n;            
	}
	   	
        /**
         * Get the number of samples of each trace.
         * 
         * @return The number of samples
        */
	 public int getNumbetSamples(){		
            return nSamples;					
	 }	

       
        /**
         * Get the sampling interval (second).
         * 
         * @return The sampling interval
         */
	 public float getSamplesInterval(){
            return sampleRate;				
	}
	 
        /**
         * Get the receiver spacing for a shot.
         * 
         * @return The receiver spacing for a shot
        */
	public float getReceivetInterval(){
            // Returns 0 for a gather of one trace or none. Otherwise it keeps the horizontal
            // spacing unless the 3D spacing is at least twice as large: 10 and 12 give 10, while
            // 10 and 25 give 25.
            int nr=getReceiverCount();
            if(nr<=1) return 0.0F;            
	    float spacing2D=getReceivetInterval(nr,false);
            float spacing3D=getReceivetInterval(nr,true);
            if(spacing2D*2.0F>spacing3D) return spacing2D;
            else return spacing3D;
	}
	
		
       /**
        * Get the average receiver spacing
        *
        * @param nr The number of receivers of a shot.
        * @param hasz should computer z
        * @return The average receiver spacing
        */
	private float getReceivetInterval(int nr,boolean hasz){
            // For each of the first nr entries of the whole receiver table, finds the distance to
            // the nearest other receiver, and returns the average of these distances.
            float d,dd,space;

            if(receivers==null) return 0.0F;
            // The cap of 100 limits the nested loop to at most 100*100 distance checks. nr is also
            // capped at the table size.
            nr=Math.min(Math.min(100,nr),receivers.length);
            if(nr==0) return 0.0F;

	    space=0.0F;
            for(int i=0;i<nr;i++) {
		Receiver receiver1=receivers[i];
                dd=Float.POSITIVE_INFINITY;
                d=0.0F;
		for(int j=0;j<nr;j++){
                    if(i==j) continue;
                    Receiver receiver2=receivers[j];
                    if(hasz){
                        d=(float)Math.sqrt((receiver1.x-receiver2.x)*(receiver1.x-receiver2.x)+
                                           (receiver1.y-receiver2.y)*(receiver1.y-receiver2.y)+
                                           (receiver1.z-receiver2.z)*(receiver1.z-receiver2.z));

                    }else{
                        d=(float)Math.sqrt((receiver1.x-receiver2.x)*(receiver1.x-receiver2.x)+
                                           (receiver1.y-receiver2.y)*(receiver1.y-receiver2.y));                        
                    }
                    // Distances of 0.0001 or less are skipped, so receivers with duplicate
                    // coordinates do not give a zero spacing.
                    if(d<dd && d>0.0001F)  dd=d;                
		}
                space+=dd;
	    }
            // A receiver with no distinct neighbour leaves dd infinite, which makes the sum
            // infinite; the result is then forced to 0. This happens, for example, when all
            // sampled receivers share one point.
            if(space==Float.POSITIVE_INFINITY) space=0.0F;
	    space=space/(float)nr;
	    return space;
        }

         /**
         * Get the receiver offset
         * 
         * @return The receiver offset
         */
        public int[] getReceiverOffset(){
            // Truncates the signed float offsets toward zero, so -20.7 becomes -20. The length
            // follows traces, so loadTraces must have run before this call.
            int nr=traces.length;
	    int[] offset=new int[nr];
            for(int i=0;i<nr;i++) offset[i]=(int)traceOffset[i];
            return offset;
        }

        /**
         * Calculate the offset for each receiver from a shot
         *
         * @param is The sequence id of the shot
         * @param temp traces
         * @return The offset for each receiver from a shot
         */
        private float[] getReceiverOffset(int is,Trace[] temp){            
            // Computes the horizontal source-receiver distance of each trace. The first trace at
            // the smallest distance becomes the 0-based zeroOffsetIndex, and every trace before it
            // is negated, so offsets are signed along the spread. For example, distances
            // 30,20,10,20,30 give zeroOffsetIndex 2 and offsets -30,-20,10,20,30.
            Shot shot=shots[is];           
	    int nr=temp.length;
            float[] offset=new float[nr];
            float d=Float.MAX_VALUE;
            zeroOffsetIndex=0;
            for(int i=0;i<nr;i++){
                Trace t=temp[i];
                offset[i]=(float)Math.sqrt((shot.x-t.recX)*(shot.x-t.recX)+
                                           (shot.y-t.recY)*(shot.y-t.recY));
                if(d>offset[i]){
                    d=offset[i];
                    zeroOffsetIndex=i;
                }
	    }

           for(int i=0;i<zeroOffsetIndex;i++) offset[i]=-1.0F*offset[i];
	   return offset;
        }

        /**
         * Calculate the offset for each receiver from CRG and COG
         *
         * @param temp traces
         * @return The offset for each receiver from CRG and COG
         */
        private float[] getReceiverOffset_CRG_COG(Trace[] temp){

	    // A receiver or offset gather mixes shots, so each trace's source is looked up by the shot
	    // id in its trace record. The closest trace sets zeroOffsetIndex as in the shot-gather
	    // version.
	    int nr=temp.length;
            float[] offset=new float[nr];
            float d=Float.MAX_VALUE;
            zeroOffsetIndex=0;
            int ns=shots.length;
            Shot shot=null;
            for(int i=0;i<nr;i++){
                int sid=temp[i].shotID;
                for(int is=0;is<ns;is++) {
                    if(shots[is].shotID==sid){
                        shot=shots[is];
                        break;
                    }
                }
                offset[i]=(float)Math.sqrt((shot.x-temp[i].recX)*(shot.x-temp[i].recX)+
                                           (shot.y-temp[i].recY)*(shot.y-temp[i].recY));
                if(d>offset[i]){
                    d=offset[i];
                    zeroOffsetIndex=i;
                }
	    }

            // Receiver gathers negate all traces before the nearest one.
            if(shotReceiverOffset==2)
            {
                for(int i=0;i<zeroOffsetIndex;i++) offset[i]=-1.0F*offset[i];
            }
            else if(shotReceiverOffset==3)
            {
                // An offset gather covers the bin from minOffset+dOffset*index to one dOffset
                // further. A bin wholly at or below zero (minOffset -100, dOffset 50 and index 1
                // give -50 to 0) negates every offset. A bin spanning zero (-25 to 25) negates
                // offsets beyond the bin end, plus those within the negative half that lie before
                // zeroOffsetIndex. Bins above zero stay positive.
                float offsetStart,offsetEnd;
                offsetStart=minOffset+dOffset*commonOffsetIndex;
                offsetEnd=offsetStart+dOffset;
                
                if(offsetStart<0.0F && offsetEnd<=0.0F)
                {
                    for(int i=0;i<nr;i++) offset[i]=-1.0F*offset[i];
                }
                else if(offsetStart<0.0F && offsetEnd>0.0F){
                    offsetStart=Math.abs(offsetStart);
                    for(int i=0;i<nr;i++){
                        if(offset[i]>offsetEnd) offset[i]=-1.0F*offset[i];
                        else if(offset[i]<=offsetStart && offset[i]<=offsetEnd && i<zeroOffsetIndex) {
                            offset[i]=-1.0F*offset[i];
                        }                      
                    }
                }
            }               
	    return offset;
        }
	
        
        /**
          * Load traces for CSG or CRG or COG
          */
	public void loadTraces(){
         
            // Dispatches on gather mode. Shot mode reads the current shot's range of the trace
            // file. Receiver and offset modes read the traces listed in station, which setStation
            // or setOffset has to fill first. Errors are only logged.
            try{
                
                if(shotReceiverOffset==1)
                {
                    traces=getTarce(thShot);
                    traceOffset=getReceiverOffset(thShot,traces);
                }
                else if(shotReceiverOffset==2 || shotReceiverOffset==3)
                {
                    traces=getTrace_CRG_COG();
                    traceOffset=getReceiverOffset_CRG_COG(traces);
                    // Offset gathers get their saved time picks applied to the fresh traces, whose
                    // times were just reset to -1000.
                    if(shotReceiverOffset==3) setPickedData(traces);
                }
            }catch(Exception ex){Debug.printStackTrace(ex);}
        }
	
        /**
         * Read the traces of a shot from the trace file
         * 
         * @param is The shot sequence id
         * @throws Exception exception 
         * @return The traces of a shot
         */
	private Trace[] getTarce(int is) throws Exception{		
            // Trace-file records are 28 bytes: sequence number, shot id, receiver id and receiver
            // x, y, z, at byte offsets 0 to 20. The read starts at the shot's first trace
            // position. The returned array holds the shared maxTraces objects, so the next load
            // overwrites these instances.
            Shot s=shots[is];		
            int traceCount=s.getTraceCount();
            Trace[] theTraces=new Trace[traceCount];
           
            traceFile.seek(s.start*28L);
            traceFile.read(byteBuff,0,traceCount*28);
            
            for(int j=0;j<traceCount;j++){
		int p=j*28;
                Trace t=maxTraces[j];
                theTraces[j]=t;
                t.seqNum=ByteUtil.getInt(byteBuff,p+0);
                t.shotID=ByteUtil.getInt(byteBuff,p+4);
                t.recID=ByteUtil.getInt(byteBuff,p+8);
                t.recX=ByteUtil.getFloat(byteBuff,p+12);
                t.recY=ByteUtil.getFloat(byteBuff,p+16);
                t.recZ=ByteUtil.getFloat(byteBuff,p+20);
                // A time of -1000 means no pick. kill and reverse are reset here and set again by
                // readSegyData from the edit file.
                t.time=-1000.0F;
                t.kill=0;
                t.reverse=0;
	    }																														
			
            return theTraces;
	}
	

        /**
         * Read the traces of CRG or COG from the trace file.
         * 
         * @throws Exception exception
         * @return The traces of CRG or COG
         */
	private Trace[] getTrace_CRG_COG() throws Exception{
		
            // Builds one trace per station entry, read at trace-file position seqTrace. Traces
            // reuse maxTraces, and time, kill and reverse are reset as in getTarce.
            int traceCount=station.length;
            Trace[] theTraces=new Trace[traceCount];
           
           for(int i=0;i<traceCount;i++)
            {
               Trace t=maxTraces[i];
               int itrace=station[i].seqTrace;
               t.read(traceFile,itrace);
               t.time=-1000.0F;
                t.kill=0;
                t.reverse=0;
               theTraces[i]=t;
            }
            return theTraces;
	}
	
	
	
        /**
         * Read segy data
         * 
         * @return The segy data of the current CSG, CRG or COG
         */
	public byte[] readSegyData(){
            // Picks the reader by gather mode. Receiver and offset gathers use the prebuilt gather
            // file when one was opened; otherwise their traces are collected one by one from the
            // original SEG-Y. Returns null for an unknown mode or a read error. The flags are
            // written to traces by position, so loadTraces has to have run for the same gather.
            if(shotReceiverOffset==1) return readSegyData_CSG();
            else if(shotReceiverOffset==2)
            {
                if(segyFile_CRG==null) return readSegyData_CRG_COG_NoFile();
                else return readSegyData_CRG_COG_HasFile();
            }
            else if(shotReceiverOffset==3)
            {
               if(segyFile_COG==null) return readSegyData_CRG_COG_NoFile();
               else return readSegyData_CRG_COG_HasFile();
            }                    
            return null;
        }

        
        /**
         * Read segy data of CSG
         * 
         * @return The segy data of CSG
         */
	private byte[] readSegyData_CSG(){
              
            // Traces are fixed length (a 240-byte header plus 4 bytes per sample) after the
            // 3600-byte file header, so trace k starts at 3600+k*nb. With 1000 samples, nb is 4240
            // and trace 10 starts at 46000.
            int startIndex=shots[thShot].start;
            int endIndex=shots[thShot].end;		
            int nTrace = endIndex - startIndex + 1;	  
	    int nb=240+nSamples*4;

            byte[] data=new byte[nTrace*nb];
            try{								
                long p=3600+(long)nb*startIndex;

                segyFile.seek(p);
                
                segyFile.read(byteBuff,0,nb*nTrace);
		
                for(int it=0;it<nTrace;it++){
                   // Progress here is a 0..1 fraction with no text, unlike the 0..100 percentages
                   // used by open.
                   if(statusListener!=null) statusListener.statusUpdate((float)it/nTrace, null);
                   System.arraycopy(byteBuff,nb*it,data,nb*it,nb);

                   // Kill and reverse flags from the edit file are matched by shot and receiver
                   // id, then stored on the trace at the same position.
                   int[] kr=getKillReverseTrace(traces[it].shotID,traces[it].recID);
                   if(kr!=null)
                   {
                       traces[it].kill=kr[2];
                       traces[it].reverse=kr[3];
                   }
                }
               
                // Format code 1 means IBM floating point; the samples are rewritten in place as
                // IEEE floats, and the headers are left untouched.
                if(dataFormat==1) ibmToIEEE(data,nTrace,nSamples);
               
            }catch(Exception e){
                Debug.printStackTrace(e);                
                data=null;
            }									
			
	    return data;		
	}
		
	
        /**
         * Read segy data of CRG or COG
         * 
         * @return The segy data of CRG or COG
         */
        private byte[] readSegyData_CRG_COG_HasFile(){

            // This local variable shadows the segyFile field and points at whichever gather file
            // matches the mode.
            RandomAccessFile segyFile=null;
            if(shotReceiverOffset==2) segyFile=segyFile_CRG;
            else if(shotReceiverOffset==3) segyFile=segyFile_COG;
           
            int startIndex=getStartIndexCROG();
            int endIndex=getEndIndexCROG();
            int nTrace = endIndex - startIndex + 1;

	    int nb=240+nSamples*4;

            byte[] data=new byte[nTrace*nb];
            try{								
                // The buffer is grown when a receiver or offset gather is larger than the largest
                // shot gather it was sized for.
                if(byteBuff.length<nb*nTrace) byteBuff=new byte[nb*nTrace];
                // startIndex is a trace position inside the gather file, not the original SEG-Y.
                long p=3600+(long)nb*startIndex;

                segyFile.seek(p);

                segyFile.read(byteBuff,0,nb*nTrace);

                for(int it=0;it<nTrace;it++){
                   if(statusListener!=null) statusListener.statusUpdate((float)it/nTrace, null);
                   System.arraycopy(byteBuff,nb*it,data,nb*it,nb);
                   int[] kr=getKillReverseTrace(traces[it].shotID,traces[it].recID);
                   if(kr!=null)
                   {
                       traces[it].kill=kr[2];
                       traces[it].reverse=kr[3];
                   }
               }
                
               if(dataFormat==1) ibmToIEEE(data,nTrace,nSamples);
                
            }catch(Exception e){
                Debug.printStackTrace(e);
                data=null;
            }

            return data;
        }

         /**
         * Read segy data of CRG or COG when there is no corresponding file
         * 
         * @return The segy data of CRG or COG when there is no corresponding file
         */
        private byte[] readSegyData_CRG_COG_NoFile(){
         
            // Without a gather file, each trace is read from the original SEG-Y at its own
            // position station[it].seqTrace, with one seek per trace, straight into the result
            // array.
            int nb=240+nSamples*4;           
            
            int nTrace=station.length;
            byte[] data=new byte[nTrace*nb];
            try{
                for(int it=0;it<nTrace;it++){
                    if(statusListener!=null) statusListener.statusUpdate((float)it/nTrace, null);
                    int k=station[it].seqTrace;
                    long p=3600+(long)nb*k;
                    segyFile.seek(p);
                    segyFile.read(data,it*nb,nb);
                    int[] kr=getKillReverseTrace(traces[it].shotID,traces[it].recID);
                    if(kr!=null)
                    {
                        traces[it].kill=kr[2];
                        traces[it].reverse=kr[3];
                    }
                }
                 if(dataFormat==1) ibmToIEEE(data,nTrace,nSamples);
                 return data;
            }catch(Exception e){
                Debug.printStackTrace(e);
                return null;
            }
        }
	
       /**
         * Change data format from IBM floating point to IEEE floating point
         * 
         * @param data The data to be converted
         * @param nt The number of traces
         * @param np The number of sample each trace
         */
        private void ibmToIEEE(byte[] data,int nt,int np){
            // Converts only the sample bytes: sample j of trace i sits at (np*4+240)*i+240+4*j, is
            // decoded as IBM and written back as IEEE in the same four bytes.
            ByteUtil byteUtil=new ByteUtil();
            int bytesPerTrace=np*4+240;
            for(int i=0;i<nt;i++){
                for(int j=0;j<np;j++){
                    int offset=240+4*j;
                    float f=byteUtil.getFloat_ibm(data, bytesPerTrace*i+offset);
                    ByteUtil.putFloat(f, data, bytesPerTrace*i+offset);
               }
            }
        }

        /**
         * Get mute data for current shot
         * 
         * @param processType process type
         * @return mute data for current shot
         */
        public MuteData getMuteData(ProcessType processType)
        {
            // The mute key is the primary id read from the first trace header of the current
            // process step's output, or of the previous step's output when the current one has
            // none. A primaryID_byte other than 2 or 4 leaves the key at -1.
            int id=-1;
            byte[] traceData=processType.getTraces(processType.processIndex);
            if(traceData==null) traceData=processType.getTraces(processType.processIndex-1);
            if(traceData==null) return null;
            if(segyMap.primaryID_byte==2){
                id=ByteUtil.getShort(traceData,segyMap.primaryID);
            }else if(segyMap.primaryID_byte==4){
                 id=ByteUtil.getInt(traceData,segyMap.primaryID);
            }
            return muteData.get(id);
        }

        /**
         * Set mute time
         * 
         * @param type mute type(inner or outer)
         * @param nt number of traces
         * @param processType process type
         */
        public void setMuteTime(int type,int nt,ProcessType processType){
            // Creates mute data for a gather seen for the first time. When the stored entry has a
            // different trace count, it is replaced by a fresh one that keeps the overlapping
            // picks and fills gaps in the outer and inner times. With the same count only muteType
            // changes.
            muteType=type;
            MuteData data=getMuteData(processType);
            if(data!=null){     
                if(nt!=data.nr){
                    // The old entry is removed first because the replacement is stored under the
                    // id read again from the header.
                    muteData.remove(Integer.valueOf(data.id));
                    MuteData newData=createMuteData(nt,processType);
                    setMuteTime(data,newData);
                    muteData.put(newData.id,newData);
                    muteDirty=true;
                }
            }else if(data==null){
                data=createMuteData(nt,processType);
                muteData.put(data.id, data);
                muteDirty=true;
            }
        }

        /**
         * Create mute data for current shot
         * 
         * @param nt number of traces
         * @param processType process type
         * @return mute data
         */
        private MuteData createMuteData(int nt,ProcessType processType){
            // All four time arrays start at -1000, the marker that hasMuteTime treats as no mute.
            MuteData data=new MuteData();
            data.nr=nt;
            data.offset=new float[nt];
            data.time1=new float[nt];
            data.time2=new float[nt];
            data.time3=new float[nt];
            data.time4=new float[nt];
            for(int i=0;i<nt;i++){
            	data.time1[i]=-1000.0F;
            	data.time2[i]=-1000.0F;
            	data.time3[i]=-1000.0F;
            	data.time4[i]=-1000.0F;
            }

            byte[] traceData=processType.getTraces(processType.processIndex);

            // Trace stride is the 240 header bytes plus 4 bytes per sample.
            int bytesPerTarce = processType.getNT(processType.processIndex);
            bytesPerTarce=bytesPerTarce*4+240;

            // Scalers follow the SEG-Y convention: a positive value multiplies, a negative one
            // divides, and zero means 1. For example, -100 becomes 0.01 and 10 stays 10. Width
            // code 2 is a short, 4 an int and 5 a float.
            float eleScaler=1.0F;
            float locScaler=1.0F;

            if(segyMap.elevationScaler_byte==2){
		eleScaler=(float) ByteUtil.getShort(traceData, segyMap.elevationScaler);
            }else if(segyMap.elevationScaler_byte==4){
                eleScaler=(float) ByteUtil.getInt(traceData,segyMap.elevationScaler);
            }else if(segyMap.elevationScaler_byte==5){
                eleScaler=ByteUtil.getFloat(traceData,segyMap.elevationScaler);
            }

            if( segyMap.coordinateScaler_byte==2){
		locScaler=(float) ByteUtil.getShort(traceData, segyMap.coordinateScaler);
            }else if(segyMap.coordinateScaler_byte==4){
                locScaler=(float) ByteUtil.getInt(traceData,segyMap.coordinateScaler);
            }else if(segyMap.coordinateScaler_byte==5){
                locScaler=ByteUtil.getFloat(traceData,segyMap.coordinateScaler);
            }

	    if(eleScaler==0.0F) eleScaler=1.0F;
	    else if(eleScaler<0.0F) eleScaler=-1.0F/eleScaler;

	    if(locScaler==0.0F) locScaler=1.0F;
	    else if(locScaler<0.0F) locScaler=-1.0F/locScaler;

            if(segyMap.primaryID_byte==2){
                data.id=ByteUtil.getShort(traceData,segyMap.primaryID);
            }else if(segyMap.primaryID_byte==4){
                data.id=ByteUtil.getInt(traceData,segyMap.primaryID);
            }
                            
            // Integer coordinates are multiplied by the coordinate scaler; float coordinates (code
            // 5) are used as stored.
            if(segyMap.primaryX_byte==2){
                data.x=locScaler*ByteUtil.getShort(traceData,segyMap.primaryX);
            }else if(segyMap.primaryX_byte==4){
                data.x=locScaler*ByteUtil.getInt(traceData,segyMap.primaryX);
            }else if(segyMap.primaryX_byte==5){
                data.x=ByteUtil.getFloat(traceData,segyMap.primaryX);
            }

            if(segyMap.primaryY_byte==2){
                data.y=locScaler*ByteUtil.getShort(traceData,segyMap.primaryY);
            }else if(segyMap.primaryY_byte==4){
                 data.y=locScaler*ByteUtil.getInt(traceData,segyMap.primaryY);
            }else if(segyMap.primaryY_byte==5){
                data.y=ByteUtil.getFloat(traceData,segyMap.primaryY);
            }

            if(segyMap.primaryZ_byte==2){
                data.z=eleScaler*ByteUtil.getShort(traceData,segyMap.primaryZ);
            }else if(segyMap.primaryZ_byte==4){
                 data.z=eleScaler*ByteUtil.getInt(traceData,segyMap.primaryZ);
            }else if(segyMap.primaryZ_byte==5){
                data.z=ByteUtil.getFloat(traceData,segyMap.primaryZ);
            }           
            // The elevation sign is flipped after scaling.
            data.z=-data.z;
            
            for(int i=0;i<data.nr;i++)
            {
                // Reads each trace's offset from header bytes 37-40, the SEG-Y source-to-receiver
                // distance, stored as an int.
                data.offset[i]=ByteUtil.getInt(traceData, bytesPerTarce*i+36);
            }
            return data;
        }

        /**
         * Set mute time from old mute data to new mute data
         * 
         * @param oldMuteData old mute data
         * @param newMuteData new mute data
         */
        private void setMuteTime(MuteData oldMuteData,MuteData newMuteData){
            // Copies picks for the first min(nr1, nr2) traces; any added traces keep -1000. Only
            // time1 and time2 are then filled by interpolation, so added slots of time3 and time4
            // stay at -1000.
            int nr1=newMuteData.nr;
            int nr2=oldMuteData.nr;
            int nr=Math.min(nr1, nr2);
            for(int i=0;i<nr;i++){
                newMuteData.time1[i]=oldMuteData.time1[i];
                newMuteData.time2[i]=oldMuteData.time2[i];
                newMuteData.time3[i]=oldMuteData.time3[i];
                newMuteData.time4[i]=oldMuteData.time4[i];
            }
            checkMuteTimeOfEachTrace(newMuteData.time1);
            checkMuteTimeOfEachTrace(newMuteData.time2);
        }
        
        /**
         * Initialize the mute time, set it non-muted
         *
         * @param type mute type(inner or outer)
         * @param processType process type
         */
        public void initMuteTime(int type,ProcessType processType)
        {
            // Type 1 clears the outer times, type 2 the inner times, and type 3 both time3 and
            // time4. The mute file is then rewritten at once. Without data for the gather nothing
            // happens.
            MuteData data=getMuteData(processType);
            if(data==null) return;
             for(int i=0;i<data.nr;i++){
                 if(type==1) data.time1[i]=-1000.0F;
                 else if(type==2) data.time2[i]=-1000.0F;
                 else if(type==3){
                     data.time3[i]=-1000.0F;
                     data.time4[i]=-1000.0F;
                 }
              }
              muteDirty=true;
              saveMute();
        }

        /**
         * Update mute data
         * 
         * @param processType process type
         */
        public void updateMuteData(ProcessType processType)
        {
            // Fills gaps only in the array for the current muteType, then writes the file.
            MuteData data=getMuteData(processType);
            if(data==null) return;
            if(muteType==1) checkMuteTimeOfEachTrace(data.time1);
            else if(muteType==2) checkMuteTimeOfEachTrace(data.time2);
            muteDirty=true;
            saveMute();
        }

        /**
         * Check mute time of each trace
         *
         * @param time mute time of traces
         */
        private void checkMuteTimeOfEachTrace(float[] time)
        {
            // Fills each negative entry from the nearest non-negative entries. It interpolates
            // between a left and a right neighbour, extrapolates from the two nearest on one side,
            // or copies when only one exists, then clamps to 0..1000. Entries are filled in place,
            // so later gaps can use values filled earlier. If no entry is non-negative, the array
            // is left as it is.
            int np=time.length;
            float t=0.0F;
            for(int i=0;i<np;i++){
                if(time[i]<0.0F){
                    int prevIndex=-1;
                    int nextIndex=-1;
                    //search for prev
                    for(int j=i-1;j>=0;j--){
                        if(time[j]>=0.0F){
                             prevIndex=j;
                             break;
                        }
                    }
                    //search for next
                    for(int j=i+1;j<np;j++){
                        if(time[j]>=0.0F){
                             nextIndex=j;
                             break;
                        }
                    }

                    // Worked case for times -1000,10,20,-1000. Index 0 has no left value, so the
                    // right values at 1 and 2 give 20+(0-2)*(10-20)/(1-2) = 0. Index 3 has no
                    // right value, so the left values give 20+(3-2)*(10-20)/(1-2) = 30.
                    if(prevIndex==-1 && nextIndex==-1) return;
                    else if(prevIndex==-1)  //search for next next
                    {
                        for(int j=nextIndex+1;j<np;j++){
                            if(time[j]>=0.0F){
                                prevIndex=j;
                                 break;
                            }
                        }
                    }else if(nextIndex==-1){   // search for prev prev
                        for(int j=prevIndex-1;j>=0;j--){
                            if(time[j]>=0.0F){
                                 nextIndex=j;
                                 break;
                            }
                        }
                    }
                    if(prevIndex!=-1 && nextIndex!=-1)
                    {
                        float prevTime=time[prevIndex];
                        float nextTime=time[nextIndex];
                        t=prevTime+(i-prevIndex)*(nextTime-prevTime)/(nextIndex-prevIndex);
                    }else if(prevIndex!=-1)
                    {
                        t=time[prevIndex];
                    }else if(nextIndex!=-1)
                    {
                       t=time[nextIndex];
                    }
                     // The time should larger than zero and smaller than 1000
                    if(t<0.0F) t=0.0F;
                    else if(t>1000.0F) t=1000.0F;
                    time[i]=t;
                }
            }
        }

        /**
         * Is there mute time data
         * 
         * @param type mute type(inner or outer)
         * @param processType process type
         * @return True if there is mute time data, else false
         */
        public boolean hasMuteTime(int type,ProcessType processType){
            // Checks only the first trace: a value within 0.1 of -1000 counts as no mute of that
            // type. Type 3 checks only time3, and any other type returns true once data exists.
            MuteData data=getMuteData(processType);
            if(data==null) return false;
            if(type==1)
            {
                if(Math.abs(data.time1[0]+1000.0F)<0.1F) return false;
            }
            else if(type==2)
            {
                if(Math.abs(data.time2[0]+1000.0F)<0.1F) return false;
            }else if(type==3)
            {
                 if(Math.abs(data.time3[0]+1000.0F)<0.1F) return false;
            }
            return true;
        }

        /**
         * Replaces the text after the last dot with EXTENSION; "line1.sgy" and "_prep.mute" give
         * "line1_prep.mute". A name with no dot, or only a leading dot, has EXTENSION appended. A
         * null argument returns null.
         */
        public String getFileName(String baseName,String EXTENSION){
           if(baseName==null || EXTENSION==null) return null;
           int p=baseName.lastIndexOf('.');
           if(p<1) p=baseName.length();
           String name=baseName.substring(0,p)+EXTENSION;
           return name;
        }

        /**
         * Returns fileName when it exists. Otherwise it looks for a file with the same base name
         * in baseName's directory; base "/data/p/proj.prj" and "C:\old\line.sgy" give
         * "/data/p/line.sgy". As a last step it asks FileNameManager. Returns null when nothing
         * found exists or when fileName has no separator.
         */
        public String getRightFileName(String baseName,String fileName)
        {
            File file=new File(fileName);
            if (!file.exists()) {
                // A baseName without a separator gives -1 here, so the plain file name is used on
                // its own.
                int baseSeparatorIndex=baseName.lastIndexOf(File.separator);
                int fileSeparatorIndex=fileName.lastIndexOf(File.separator);
               if(fileSeparatorIndex==-1){
                    // Separators are tried in order: the platform separator, then backslash, then
                    // slash, so names written on another system can still be split.
                    fileSeparatorIndex=fileName.lastIndexOf('\\');
                    if(fileSeparatorIndex==-1){
                        fileSeparatorIndex=fileName.lastIndexOf('/');
                    }
               }
               if(fileSeparatorIndex==-1){
                    return null;
               }
               int endIndex=fileName.length();
               fileName=baseName.substring(0,baseSeparatorIndex+1)+fileName.substring(fileSeparatorIndex+1,endIndex);
               file=new File(fileName);
               if(!file.exists()){
                  fileName=FileNameManager.getRightFileName(fileName);
                  if (fileName!=null) {
                      file=new File(fileName);
                      if (!file.exists()) {
                          fileName =null;
                      }
                  }
               }
            }
            return fileName;
        }

        /**
         * Looks for the LMOVEL parameter group: its first value is the velocity file and its
         * second the layer count, which is parsed even when the file name is blank. The file is
         * reloaded only when its name differs, ignoring case, from the current one. Each reload
         * first clears every shot's picks.
         */
        public void setLmoVelocity(ProcessType processType){
            
            int m=processType.getProcessDataSize();
            for(int i=0;i<m;i++){
                String name=processType.getProcessDataName(i);
                if(name.equalsIgnoreCase("LMOVEL")){
                    String fileName=processType.getProcessDataParameter(i);
                    String nLayer=processType.getProcessDataParameter(i,1);
                    nLayerLmo = Integer.parseInt(nLayer.trim());
                    if(fileName==null || fileName.trim().length()==0) return;
                    if(lmovelFileName==null){
                        clearLmoVelocity(false);
                        loadLmoVelocity(fileName);
                    }
                    else if(lmovelFileName.equalsIgnoreCase(fileName))
                    {
                        return;
                    }
                    else{
                        clearLmoVelocity(false);
                        loadLmoVelocity(fileName);
                    }
                    return;
                }
            }          
        }

        /**
         * Resets the last filled pick pair (trace index and time) of the current shot to -1; pairs
         * whose index is not positive count as empty.
         */
        public void removeLastLmoVelocity(){
            Shot s=getShot();
            if(s.LMO==null) return;
            for(int i=s.LMO.length-2;i>=0;i=i-2){
                if(s.LMO[i]>0.0F){
                    s.LMO[i]=-1.0F;
                    s.LMO[i+1]=-1.0F;
                    break;
                }
            }
        }

        /**
         * Each shot keeps nLayerLmo pairs of (1-based trace index, time) in LMO, with -1 marking
         * an empty pair. A new pick goes into the first empty pair, and each filled pair before it
         * must not have a larger trace offset. With 2 layers and LMO 5,0.1,-1,-1, a pick at trace
         * 9 compares traceOffset[4] with traceOffset[8]; if the first is not larger, slot 2 gets 9
         * and the time. When all pairs are filled, the layer-count error is reported.
         */
        public boolean setLmoVelocity(float offset,float time){
            boolean ok=true;
            Shot s=getShot();
            if (s.LMO!=null) {
                for(int i=0;i<2*nLayerLmo;i+=2){
                    if(s.LMO[i]<0){
                        s.LMO[i]=offset;
                        s.LMO[i+1]=time;
                        break;
                    }
                    else {
                        if(traceOffset[(int)(s.LMO[i]-1.0F)]>traceOffset[(int)(offset-1.0F)]){
                            statusListener.statusUpdate(0.0F, "Error:Offset of current pick must be larger than the offset at the previous pick");
                            ok=false;
                            break;
                        }else if(i==2*nLayerLmo-2){
                            statusListener.statusUpdate(0.0F, "Error: The number of layers is larger than the parameter specified");
                            ok=false;
                        }
                    }
                }
            }else {
                 s.LMO=new float[2*nLayerLmo];
                 Arrays.fill(s.LMO,-1.0F);
                 s.LMO[0]=offset;
                 s.LMO[1]=time;
            }
            // pickUpdated allows saveLmoVelocity to write.
            if(ok) pickUpdated=true;
            return ok;
        }

          /**
           * Drops the picks of every shot. With removeFile the velocity file is also deleted, but
           * lmovelFileName keeps its value.
           */
          public void clearLmoVelocity(boolean removeFile){
            int ns=shots.length;
            for(int i=0;i<ns;i++)  shots[i].LMO=null;
            if(removeFile){
                 if(lmovelFileName!=null){
                    if((new File(lmovelFileName)).exists()) (new File(lmovelFileName)).delete();
                 }
            }
       }

        /**
         * Records the file name even when the file is missing, so setLmoVelocity will not load the
         * same name again. File layout: a header line of exactly three tokens (shot count, layer
         * count, unit), then for each shot a line starting with its shot id and a line of
         * offset-time pairs. Shots absent from the shot table are skipped.
         */
        private void loadLmoVelocity(String fileName){
           
            lmovelFileName=fileName;
            if(fileName==null) return;
            File file=new File(fileName);
            if(!file.exists()) return;
            if(!file.canRead()) return;
            if(file.isDirectory()) return;
            int nshot=shots.length;
            BufferedReader reader=null;
            try {               
                reader=new BufferedReader(new FileReader(file));
                String line=reader.readLine().trim();

                StringTokenizer tokenizer=new StringTokenizer(line);
                if(tokenizer.countTokens()!=3){
                     reader.close();
                     JOptionPane.showMessageDialog(null,"The LMO file has wrong format.");
                     return;
                }
                int ns=Integer.parseInt(tokenizer.nextToken());
                int nLayer=Integer.parseInt(tokenizer.nextToken()); 
                
                for(int i=0;i<ns;i++) {
                    line=reader.readLine();
                    tokenizer=new StringTokenizer(line);
                    int sid=Integer.parseInt(tokenizer.nextToken());
                    line=reader.readLine();
                    for(int j=0;j<nshot;j++) {
                        if(shots[j].shotID==sid) {
                            shots[j].LMO=new float[nLayer*2];
                            tokenizer=new StringTokenizer(line);
                            for(int k=0;k<nLayer*2;k+=2){
                                // Each stored offset is replaced by the 1-based position of the
                                // trace in the currently loaded gather whose absolute offset is
                                // nearest.
                                shots[j].LMO[k]=Float.parseFloat(tokenizer.nextToken()); 

                                //convert offset to trace num
                                shots[j].LMO[k]=mapOffset2Index(shots[j],shots[j].LMO[k]);
                                shots[j].LMO[k+1]=Float.parseFloat(tokenizer.nextToken());
                            }
                            break;
                        }
                    }
                }
                reader.close();
            } catch (Exception e){
                // Parse or read errors are only logged; shots read before the error keep their
                // picks.
                com.torvatec.util.Debug.printStackTrace(e);
                try{ if(reader!=null) reader.close(); }catch(Exception ex){}
            }
        }

        /**
         * Writes only when picks have changed and the current shot has some. A shot with an
         * incomplete pick set stops the save with a message. Lines of other shots are kept from
         * the existing file; the current shot's old pair of lines is dropped and a new pair
         * appended. The header gives the number of shots holding picks, nLayerLmo and mUnit.
         */
        public void saveLmoVelocity(){
          if(lmovelFileName!=null && pickUpdated){
              Shot s=shots[thShot];
              if(s.LMO==null) return;
              try {
                int ns=shots.length;
                int size=0;
                for(int i=0;i<ns;i++){
                    if(shots[i].LMO!=null)
                    {
                        for(int k=0;k<shots[i].LMO.length;k+=2){
                            if(shots[i].LMO[k]<0.0F){
                                JOptionPane.showMessageDialog(null, "Velocity picks are not complete. Continue to pick");
                                return;
                            }
                        }
                        size++;
                    }
                }
                if(size==0) return;

                ArrayList<String> alist=new ArrayList<String>();
                if((new File(lmovelFileName)).exists())
                {
                    BufferedReader reader=new BufferedReader(new FileReader(lmovelFileName));
                    // The first line is the header and is skipped. After it, lines come in pairs:
                    // a shot line, then a pick line.
                    String line=reader.readLine();
                    line=reader.readLine();                 
                    while(line!=null){
                        StringTokenizer tokenizer=new StringTokenizer(line);
                        int sid=Integer.parseInt(tokenizer.nextToken());
                        if(shots[thShot].shotID!=sid){
                            alist.add(line);
                            line=reader.readLine();
                            alist.add(line);
                        }else line=reader.readLine();
                        line=reader.readLine();
                    }
                    reader.close();
                }
                alist.add(s.shotID+"  "+s.x+"  "+s.y+"  "+s.z+"  "+s.depth+"  "+nLayerLmo);                
                
                StringBuffer sb=new StringBuffer();

                Point[] bp=new Point[nLayerLmo];
                for(int k=0;k<nLayerLmo*2;k+=2){
                    // Trace indices are turned back into offsets through traceOffset, the reverse
                    // of the conversion in loadLmoVelocity. The pairs are sorted with Point's
                    // natural ordering before writing.
                    int index=((int)s.LMO[k])-1;
                    bp[k/2]=new Point(traceOffset[index],s.LMO[k+1]);
                }
                Arrays.sort(bp);

                for(int k=0;k<nLayerLmo*2;k+=2){                  
                    sb.append(bp[k/2].x+" "+bp[k/2].y+" ");
                }
                bp=null;
                alist.add(sb.toString());

                FileOutputStream stream=new FileOutputStream(lmovelFileName);
                PrintWriter writer=new PrintWriter(stream);
                writer.println(size+"    "+nLayerLmo+"    "+mUnit);
                for(int i=0;i<alist.size();i++){
                    writer.println(alist.get(i));
                }
                alist.clear();
                writer.flush();
                writer.close();
                stream.close();
                pickUpdated=false;
                com.torvatec.util.Debug.printMessage("Saved as " +lmovelFileName);
             }catch(Exception e){com.torvatec.util.Debug.printStackTrace(e);}
          }
        }

      /**
       * Fills station with the traces recorded at receiver station commonReceiverIndex; this has
       * to run before a receiver gather is loaded.
       */
      public void setStation()
       {
          station=getStation(commonReceiverIndex);
       }
     
       public stationData[] getStation(){
           return station;
       }

       /**
       * Get the station information from a receiver station id.
       *
       * @param iStation The id of the station
       * @return The station information (seqShot,seqTrace)
       */
      public stationData[] getStation(int iStation){
        
           // Station file layout: one 12-byte record per trace in trace order (shot sequence,
           // trace position, station), so a shot's records start at 12*start. Every shot block is
           // scanned, so the cost grows with the total trace count. Returns null without a station
           // file, for a negative id or on a read error, and an empty array when no trace matches.
           if(stationFile==null || iStation<0) return null;
           stationData[] this_station=null;
            try{
		ArrayList data=new ArrayList(100);
                int ns=getShotCount();
                for(int is=0;is<ns;is++){
                    int n=shots[is].end-shots[is].start+1;

                    long index=12L*shots[is].start;
                    stationFile.seek(index);
                    stationFile.read(byteBuff,0,n*12);
                    for(int ir=0;ir<n;ir++){
                        int p=ir*12;

                        int  seqStation=ByteUtil.getInt(byteBuff,p+8);
                        if(iStation==seqStation){
                            stationData sdata=new stationData();
                            sdata.seqShot=ByteUtil.getInt(byteBuff,p);
                            sdata.seqTrace=ByteUtil.getInt(byteBuff,p+4);
                            sdata.seqStation=seqStation;
                            data.add(sdata);                            
                        }
                    }
                }
               int size=data.size();
               this_station=new stationData[size];
               for(int i=0;i<size;i++) this_station[i]=(stationData)data.get(i);
               data=null;
            }catch(Exception ex){
                this_station=null;
            }
            return this_station;            
       }

      /**
       * Fills station with the traces of offset bin commonOffsetIndex; the same array serves both
       * receiver and offset gathers.
       */
      public void setOffset()
      {
          station=getOffsets(commonOffsetIndex);
      }

     /**
     * Get the station information from an offset id.
     *
     * @param iOffset The offset index
     * @return The station information (seqShot,seqTrace)
     */
     public stationData[] getOffsets(int iOffset){
        
          // Offset file layout: a 100-byte header, then one 16-byte record per trace in trace
          // order (shot sequence, trace position, offset bin at byte 8), so a shot's records start
          // at 100+16*start.
          if(offsetFile==null || iOffset<0) return null;
          stationData[] this_station=null;
           try{
		ArrayList data=new ArrayList(100);
               int ns=getShotCount();
               for(int is=0;is<ns;is++){
                   int n=shots[is].end-shots[is].start+1;
                   
                   long index=100L+16L*shots[is].start;
                   offsetFile.seek(index);
                   offsetFile.read(byteBuff,0,n*16);
                   for(int ir=0;ir<n;ir++){
                       int p=ir*16;
                       int seqOffset=ByteUtil.getInt(byteBuff,p+8);
                       if(iOffset==seqOffset){
                            stationData sdata=new stationData();
                            sdata.seqShot=ByteUtil.getInt(byteBuff,p);
                            sdata.seqTrace=ByteUtil.getInt(byteBuff,p+4);
                            sdata.seqStation=seqOffset;
                            data.add(sdata);
                        }
                    }
                }
               int size=data.size();
               this_station=new stationData[size];
               for(int i=0;i<size;i++) this_station[i]=(stationData)data.get(i);
               data=null;
            }catch(Exception ex){
                this_station=null;
            }
            return this_station;
      }

         /**
          * Returns 0 until a gather has been loaded.
          */
         public int getCurrentTraceCount(){
            if(traces==null) return 0;
            return traces.length;
         }

        /**
         * Swaps the project file's extension for the given suffix, so "survey.prj" with ".station"
         * gives "survey.station". A name without a dot has the suffix appended.
         */
        private String buildProjectFileName(String extension){
           String fileName=null;
           int extensionIndex=projectFileName.lastIndexOf('.');
           if(extensionIndex==-1){
                fileName=projectFileName+extension;
            }else{
                fileName=projectFileName.substring(0,extensionIndex)+extension;
            }
            return fileName;
        }

        /**
         * Open the offset file
         * 
         * @throws Exception exception
         */
      private void initOffset() throws Exception {          	
          // The offset file is optional. Without it offsetFile stays null and the offset fields
          // keep their earlier values.
          offsetFile=null;
          File file=new File(buildProjectFileName(".offset"));
          if(!file.exists()) return;
          offsetFile=new RandomAccessFile(file,"r");
          // Header fields in order: bin count, bin width, minimum offset, maximum offset, then
          // nOffsetMin and nOffsetMax as ints.
          numOffset=offsetFile.readInt();
          dOffset=offsetFile.readFloat();
          minOffset=offsetFile.readFloat();
          maxOffset=offsetFile.readFloat();
	  nOffsetMin=offsetFile.readInt();
          nOffsetMax=offsetFile.readInt();
      }

       /**
         * Read receiver information
         *
         * @throws Exception exception
         */
	private void readReceivers() throws Exception {

            // The receiver file has the same layout as the shot file: a count, four float extents
            // that are discarded, then records read by Receiver.load.
            String fileName=buildProjectFileName(RECEIVER_EXTENSION);
            File file=new File(fileName);
            if(!file.exists()) return;

            RandomAccessFile receiverFile=new RandomAccessFile(fileName,"r");

	    receiverFile.seek(0);
	    int receiverCount=receiverFile.readInt();
           
	    receivers=new Receiver[receiverCount];
           
            receiverFile.readFloat();//min X location
            receiverFile.readFloat();//max X location
            receiverFile.readFloat();//min Y location
            receiverFile.readFloat();//max Y location
            
	    for(int i=0;i<receiverCount;i++){
		Receiver r=new Receiver();
		r.load(receiverFile);
		receivers[i]=r;
            }
            receiverFile.close();
	}

        public Shot getCurrentShot(){
            return shots[thShot];
        }

        /**
         * Chooses the mute file for the gather mode. Shot gathers use the SEG-Y name. Receiver and
         * offset gathers use their gather file name, or without one the SEG-Y name with a _crg or
         * _cog infix; for example, "line1.sgy" in mode 2 without a gather file gives
         * "line1_crg_prep.mute".
         */
        public void setMuteFile_CRG_COG(){
            if(shotReceiverOffset==1) muteFileName=getFileName(segyFileName,"_prep.mute");
            else if(shotReceiverOffset==2){
                if(crgSegyName==null) muteFileName=getFileName(segyFileName,"_crg_prep.mute");
                else muteFileName=getFileName(crgSegyName,"_prep.mute");
            }
            else if(shotReceiverOffset==3){
                if(cogSegyName==null) muteFileName=getFileName(segyFileName,"_cog_prep.mute");
                else muteFileName=getFileName(cogSegyName,"_prep.mute");
            }
        }

         /**
          * Holds one trace reference: seqShot, seqTrace (trace position in the trace and SEG-Y
          * files) and seqStation (station or offset bin). For offset-gather picks, seqShot holds
          * the offset gather index, seqTrace the position within the gather, and time the pick.
          */
         class stationData{
            public int seqShot;
            public int seqTrace;
            public int seqStation;
            public float time;
         }

         /**
          * The edit file name replaces ".sgy" in the SEG-Y name with "_picker.edit"; a name
          * without ".sgy", or an empty file, loads no flags. Layout: an int shot count, then for
          * each shot an int shot id, an int trace count and that many 12-byte records (receiver
          * id, kill, reverse). Each shot becomes a list of int[4] {shot id, receiver id, kill,
          * reverse}.
          */
         private void loadKillReverseFlag(){
            krFlag=new ArrayList();
            RandomAccessFile killReverseFile=null;
            try{
                String name=segyFileName.replace(".sgy", "_picker.edit");
                if(name.equals(segyFileName)) return;
                File file=new File(name);
                if(!file.exists() || file.length()==0) return;
                killReverseFile=new RandomAccessFile(name,"r");
                int ns=killReverseFile.readInt();
                for(int i=0;i<ns;i++){
                    int sid=killReverseFile.readInt();
                    int nt=killReverseFile.readInt();
                    // Records are read through byteBuff, so open allocates the buffer before
                    // calling this method.
                    killReverseFile.read(byteBuff, 0, nt*12);
                    ArrayList list=new ArrayList();
                    for(int j=0;j<nt;j++){
                        int index=j*12;
                        int[] p=new int[4];
                        p[0]=sid;
                        p[1]=ByteUtil.getInt(byteBuff, index);
                        p[2]=ByteUtil.getInt(byteBuff, index+4);
                        p[3]=ByteUtil.getInt(byteBuff, index+8);
                        list.add(p);
                    }
                    krFlag.add(list);
                }
                killReverseFile.close();
            }catch(Exception e){
                e.printStackTrace();
                try{ if(killReverseFile!=null) killReverseFile.close(); }catch(Exception ex){}
            }
        }

        /**
         * Linear search by the shot id stored in each list's first entry; returns null when the
         * shot has no edits.
         */
        private ArrayList getKillReverseShot(int sid){
            int ns=krFlag.size();
            for(int i=0;i<ns;i++){
                ArrayList list=(ArrayList)krFlag.get(i);
                int[] p=(int[])list.get(0);
                if(p[0]==sid) return list;
            }
          return null;
        }

        /**
         * Linear search by receiver id within one shot's list.
         */
        private int[] getKillReverseTrace(ArrayList list,int rid){
            int nt=list.size();
            for(int j=0;j<nt;j++){
                int[] p=(int[])list.get(j);
                if(p[1]==rid) return p;
            }
            return null;
        }

        /**
         * Returns {shot id, receiver id, kill, reverse}, or null when either the shot or the
         * receiver has no entry.
         */
        private int[] getKillReverseTrace(int sID,int rID){
            int[] p=null;
            ArrayList list=getKillReverseShot(sID);
            if(list!=null) p=getKillReverseTrace(list,rID);
            return p;
        }

        /**
         * Picks are loaded on first use. They apply only when the saved picks belong to the
         * current offset gather, whose index is held in the first entry's seqShot. Each pick sets
         * the time of the trace at its position.
         */
        private void setPickedData(Trace[] theTraces){
            if(pickFlag==null) loadPicks();
            int n=pickFlag.size();
            if(n==0) return;
            stationData data=(stationData)pickFlag.get(0);
            if(data.seqShot!=commonOffsetIndex) return;
            for(int i=0;i<n;i++) {
               data=(stationData)pickFlag.get(i);
               theTraces[data.seqTrace].time=data.time;
            }
        }

        /**
         * Clears the in-memory picks and deletes the pick file. The file is named from the COG
         * file, or without one from the SEG-Y name with a _cog infix.
         */
        public void removePicks(){
            pickFlag.clear();
            String fileName=getFileName(cogSegyName,"_prep_picker.txt");
	    if(cogSegyName==null) fileName=getFileName(segyFileName,"_cog_prep_picker.txt");
            File file=new File(fileName);
            if(file.exists()) file.delete();
        }
        
        /**
         * Pick file layout: a first line with the offset gather index, then one line per pick with
         * the trace position and the time. A missing file leaves an empty list; errors are logged
         * and the picks read so far are kept.
         */
        public void loadPicks(){
            pickFlag=new ArrayList();
            try{
                String fileName=getFileName(cogSegyName,"_prep_picker.txt");
                if(cogSegyName==null) fileName=getFileName(segyFileName,"_cog_prep_picker.txt");
                File file=new File(fileName);
                if(!file.exists()) return;
                BufferedReader reader=new BufferedReader(new FileReader(fileName));
                String line=reader.readLine();

                int io=Integer.parseInt(line);
                while((line=reader.readLine())!=null){
                    StringTokenizer tokenizer=new StringTokenizer(line);
                    int index=Integer.parseInt(tokenizer.nextToken());
                    float time=Float.parseFloat(tokenizer.nextToken());
                    stationData data=new stationData();
                    data.seqShot=io;
                    data.seqTrace=index;
                    data.time=time;
                    pickFlag.add(data);
                }
                reader.close();
            }catch(Exception ex){Debug.printStackTrace(ex);}
        }

        /**
         * Writes the picks of the current gather (traces with a time above 0) and rebuilds the
         * in-memory list to match, so setPickedData reapplies them when this gather is loaded
         * again. The -1000 no-pick marker never passes the test and is not written.
         */
        public void savePicks(){
            try{
                pickFlag.clear();
                String fileName=getFileName(cogSegyName,"_prep_picker.txt");
                if(cogSegyName==null) fileName=getFileName(segyFileName,"_cog_prep_picker.txt");
                FileOutputStream stream=new FileOutputStream(fileName);
                PrintWriter writer=new PrintWriter(stream);
                writer.println(commonOffsetIndex);
                int traceCount=traces.length;
                for(int i=0;i<traceCount;i++){
                    if(traces[i].time>0.0F){
                        writer.println(i+"    "+traces[i].time);
                        stationData data=new stationData();
                        data.seqShot=commonOffsetIndex;
                        data.seqTrace=i;
                        data.time=traces[i].time;
                        pickFlag.add(data);
                    }
                }
                writer.flush();
                writer.close();
                stream.close();
            }catch(Exception ex)
            {
            	Debug.printStackTrace(ex);
            }
        }

	/**
	 * Copies one trace-header value into each trace's time. "Header Index and Bytes" gives the
	 * 1-based byte position and the width code (2 short, 4 int, 5 float), and "Scalar" gives the
	 * multiplier. Example: position 107, width 2, scalar 1 and a stored 250 give 250*1/1000 =
	 * 0.25.
	 */
	public void setTraceHeaderData(ProcessType processType){
            int offset=0;
            int bytes=0;
            float scaler=0.0F;

	    int mm=processType.getNumberOfParameterGroup();
            for(int j=0;j<mm;j++){
                String name=processType.getNameOfParameter(j);
                if(name.equalsIgnoreCase("Header Index and Bytes")){
                    offset=Integer.parseInt(processType.getDataOfParameter(j,0).trim());
                    bytes=Integer.parseInt(processType.getDataOfParameter(j,1).trim());
                }else if(name.equalsIgnoreCase("Scalar")){
                    scaler=Float.parseFloat(processType.getDataOfParameter(j,0));
                }
            }
            
            // Converts the 1-based header position into a 0-based offset within each trace.
            offset--;
           
            byte[] byteTraces=processType.getTraces(processType.processIndex);
            int nt=processType.getNR(processType.processIndex);
            int ns=processType.getNT(processType.processIndex);
            float f=0.0F;
            int bytesPerTarce=240+ns*4;
            for(int i=0;i<nt;i++){
                if(bytes==2){
                    f=ByteUtil.getShort(byteTraces, bytesPerTarce*i+offset);
                }else if(bytes==4){
                    f=ByteUtil.getInt(byteTraces, bytesPerTarce*i+offset);
                }else if(bytes==5){
                    f=ByteUtil.getFloat(byteTraces, bytesPerTarce*i+offset);
                }
		// traces must hold at least as many entries as the process step's trace count.
		traces[i].time=f*scaler/1000.0F;
            }            
	}

        /**
         * Replaces the current shot's x, y and trace offsets with values from the previous process
         * step's output headers. It then reloads the LMO file, so stored offsets map to trace
         * indices using the new offsets.
         */
        public void setTraceOffsetData(ProcessType processType)
        {                        
            int nt=processType.getNR(processType.processIndex-1);
            byte[] byteTraces=processType.getTraces(processType.processIndex-1);
            if(byteTraces==null) return;
            int ns=processType.getNT(processType.processIndex-1);
            float d=Float.MAX_VALUE;
            zeroOffsetIndex=0;
            int bytesPerTarce=240+ns*4;

            double xy=1.0;
            // The first trace header supplies the coordinate scalar (bytes 71-72), source X
            // (73-76) and source Y (77-80). A positive scalar multiplies and a negative one
            // divides, so -10 gives 0.1; zero leaves 1.
            int scalar=ByteUtil.getShort(byteTraces,70);
            if(scalar>0) xy=scalar;
            else if(scalar<0) xy=Math.abs(1.0/scalar);
            shots[thShot].x=(float)(xy*ByteUtil.getInt(byteTraces,72));
            shots[thShot].y=(float)(xy*ByteUtil.getInt(byteTraces,76));
            for(int i=0;i<nt;i++){
               // Offsets come from header bytes 37-40 and are made absolute, so they carry no
               // sign. Here zeroOffsetIndex is the 1-based position of the smallest offset.
               traceOffset[i]=Math.abs(ByteUtil.getInt(byteTraces, bytesPerTarce*i+36));
               if(traceOffset[i]<d){
                   d=traceOffset[i];
                   zeroOffsetIndex=i+1;
               }
            }
            if(lmovelFileName!=null) loadLmoVelocity(lmovelFileName);
        }

        /**
         * Finds the trace whose absolute traceOffset is nearest the given offset and returns its
         * 1-based position; on a tie the first trace wins. Offsets -20,-10,10,20 and a target of
         * 12 give 2. An empty gather gives 1.
         */
        private int mapOffset2Index(Shot s,float offset){
            int i = 0;
            double d = 0,closer = Double.MAX_VALUE;
            for (int index = 0; index < traces.length; index++) {
                d=Math.abs(traceOffset[index]);
		if(Math.abs(d-offset)<closer){
                    closer=Math.abs(d-offset);
                    i=index;
                }
            }
            return i+1;
	}

        /**
         * Mute file layout: an int record count, then records read by MuteData.read through
         * byteBuff. A missing file keeps the current map. An existing file clears the map first,
         * so a file shorter than 4 bytes leaves it empty, and a read error empties it again.
         */
        private void loadMute(){
            muteDirty=false;          
            File file=new File(muteFileName);
            if(!file.exists()) return;
            muteData.clear();
            RandomAccessFile muteFile=null;
            try{
                muteFile=new RandomAccessFile(muteFileName, "rw");
                if(muteFile.length()<4) {
                    muteFile.close();
                    return;
                }
                int m=muteFile.readInt();
                for(int i=0;i<m;i++) {
                   MuteData data=new MuteData();
                   data.read(muteFile,byteBuff);
                   muteData.put(data.id, data);
                }
                muteFile.close();
            }catch(Exception e){
                com.torvatec.util.Debug.printStackTrace(e);
		muteData.clear();
                try{ if(muteFile!=null) muteFile.close(); }catch(Exception ex){}
            }
	}
      
        /**
         * Set by every mute change. saveMute writes only while it is true and clears it before
         * writing.
         */
        private boolean muteDirty=false;

        /**
         * Deletes and rewrites the whole file: the record count, then each record in the map's
         * iteration order. The flag is cleared before writing, so a failed write is not repeated
         * by the next call unless another change sets it again.
         */
        public void saveMute(){
            if(!muteDirty) return;
            muteDirty=false;
            File file=new File(muteFileName);
            if(file.exists()) file.delete();
            int m=muteData.size();
            Iterator<MuteData> iterator=muteData.values().iterator();
            RandomAccessFile muteFile=null;
            try{
                muteFile=new RandomAccessFile(muteFileName, "rw");
                muteFile.writeInt(m);
                for(int i=0;i<m;i++) {
                   MuteData data=iterator.next();
                   data.save(muteFile, byteBuff);
                }
                muteFile.close();
            }catch(Exception e){
                e.printStackTrace();
                try{ if(muteFile!=null) muteFile.close(); }catch(Exception ex){}
            }
        }

        /**
         * Truncates a float index, so 3.7 reads traceOffset[3].
         */
        public float getTraceOffset(float index){
            return traceOffset[(int)index];
        }

        /**
         * Returns a 0-based position after getReceiverOffset and getReceiverOffset_CRG_COG, and a
         * 1-based one after setTraceOffsetData.
         */
        public int getZeroOffsetIndex(){
            return zeroOffsetIndex;
        }

        /**
         * Writes mute picks sorted by primary id. Each trace with an outer or inner time above -1
         * gets a row with id, trace count, offset and both times. Returns null on success and the
         * exception message on failure.
         */
        public String saveAsciiMuteFile(String fileName){
            ArrayList<MuteData> list=new ArrayList<MuteData>(muteData.values());
            Collections.sort(list, new Comparator<MuteData>() {
                     public int compare(MuteData i1, MuteData i2) {
                        MuteData p1 = i1;
                        MuteData p2 = i2;
                        return p1.id - p2.id;
                    }
                });
            try{
                PrintWriter writer=new PrintWriter(new FileOutputStream(fileName));
                writer.println("ShotID    nt    offset    MuteOutside    MuteInside");
                for(int i=0;i<list.size();i++){
                     MuteData data=list.get(i);
                     for(int j=0;j<data.nr;j++) {
                         if(data.time1[j]>-1.0F || data.time2[j]>-1.0F)
                         {
                            writer.println(data.id+"    "+data.nr+"    "+data.offset[j]+ "    "+data.time1[j]+"    "+data.time2[j]);
                         }
                     }
                }
                writer.flush();
                writer.close();
                return null;
            }catch(Exception e){
                e.printStackTrace();
                return e.getMessage();
            }
        }
	
}
