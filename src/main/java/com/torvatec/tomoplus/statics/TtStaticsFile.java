package com.torvatec.tomoplus.statics;

import com.torvatec.format.Statics2DFile;
import com.torvatec.gui.framework.StatusBar;
import com.torvatec.util.DistanceUnit;
import com.torvatec.util.StreamReader;

import java.io.File;
import java.io.FileInputStream;

/**
 * Loads a binary first-arrival traveltime file into a shot-by-receiver grid, with one row per shot
 * and one column per occupied receiver bin.
 */
public class TtStaticsFile extends Statics2DFile {
	private File file;
	public static File overlayFile = null;
	public static boolean isOverlay = false;
	private DistanceUnit distanceUnit;

	// throws if the file is missing, unreadable or a directory
	public void open(File file) throws Exception {
		if (file.exists() == false) {
			throw new Exception("File \"" + file.getName() + "\" not found.");
		} else if (file.canRead() == false) {
			throw new Exception("No permission to read file \""
					+ file.getName() + "\".");
		} else if (file.isDirectory()) {
			throw new Exception("File \"" + file.getName()
					+ "\" is a directory.");
		}

		this.file = file;
	}

	/**
	 * The path is stored in the field before open(File) validates it.
	 */
	public void open(String fileName) throws Exception {
		file = new File(fileName);
		open(file);
	}

	@Override
	public void read() throws Exception {
		// An instance built with a StatusBar has no file until open is called, and until then read
		// does nothing.
		if (file == null) {
			return;
		}

		readTT(file);

	}

	// read Traveltimes file
	public float recMax; // max number of receivers
	public float sourcexMax; // max x position of source
	public float sourcexMin; // min x position of source
	public float recxMax; // max x position of receivers
	public float recxMin; // min x position of receivers
	public float timeMin; // min first arrival
	public float timeMax; // max first arrival
	public int ydim = 0; // shot index
	public int xdim = 0; // rec index
	public int ns=0; // number of sources; each source is one row of the image
	public int[] ids = null; // source ids
	public float source; // source x position
	public float[] sourceCoord; //array sourceCoord[qty. of shots]; contains x coords of shots
	public int[][] recId;
	public float[][] plotData;
	public float[][] recXCoords; //array recXCoords[qty. of shots][qty. of receiver columns]; this is for storing x coords of all shots
	public int[] nReceiver; //array nReceiver[qty. of shots];  keeps track of number of receivers in a shot
	public int maxPlotX; //safe way to store xdim; number of receiver columns that have at least one traveltime
	
	/**
	 * Reads, in order: int ns, an unused int, then for each shot int id, int receiver count, float
	 * source x and an unused float, and for each receiver int id, float x, an unused float and
	 * float time.
	 */
	private void readTT(File file) throws Exception {
		FileInputStream instream = new FileInputStream(file);
		//in X direction, each index is a receiver (not just the receivers of the individual shot);
		//in Y direction, each index is a shot

		//working variables
		int nr;
		float time = 0.0f;

		//initialize
		recMax = Float.NEGATIVE_INFINITY;
		// Infinite starting values let the first value read replace each extreme.
		sourcexMax = Float.NEGATIVE_INFINITY;
		sourcexMin = Float.POSITIVE_INFINITY;
		recxMax = Float.NEGATIVE_INFINITY;
		recxMin = Float.POSITIVE_INFINITY;
		timeMin =  Float.POSITIVE_INFINITY;
		timeMax =  Float.NEGATIVE_INFINITY;

		ns=StreamReader.readInt(instream);

		//second header value is not used
		StreamReader.readInt(instream); //4 bytes
		distanceUnit = new DistanceUnit(0);

		//create arrays with known sizes
		ids = new int[ns];
		float[][] small = new float[ns][];
		float[][] smallRecXCoords = new float[ns][];
		sourceCoord = new float[ns];
		recId=new int[ns][];
		nReceiver = new int[ns];

		// read all information and fill arrays accordingly
		for (int i = 0; i < ns; i++) {
			// Float division gives a fraction in (0, 1], so shot 3 of 10 reports 0.3.
			if ( sb != null)
				sb.setProgressValue((1+i)/(float)ns);//set progress value to current shot / total # shots
			ids[i]=StreamReader.readInt(instream);
			nr=StreamReader.readInt(instream);
			nReceiver[i] = nr;	//store # of receivers in this shot

			if (nr > recMax) recMax = nr;
			if(nr>0) {
				small[i] = new float[nr];
				smallRecXCoords[i] = new float[nr];
				recId[i]=new int[nr];
			} else {
				// Empty shots get zero-length rows rather than null, so the later loops over
				// small[i] and smallRecXCoords[i] simply skip them.
				small[i] = new float[0];
				smallRecXCoords[i] = new float[0];
				recId[i]=new int[0];
				System.err.println("Shot"  + (i+1) + " ID=" + ids[i] + " is empty");
			}

			float sourcex = StreamReader.readFloat(instream);
			sourceCoord[i] = sourcex; //store x coord of shot i

			if (sourcex > sourcexMax) sourcexMax = sourcex;
			if (sourcex < sourcexMin) sourcexMin = sourcex;
			StreamReader.readFloat(instream); // unused value
			for (int k = 0; k < nr; k++) {
				int recid = StreamReader.readInt(instream);
				recId[i][k] = recid;
				float recx = StreamReader.readFloat(instream);
				if (recx > recxMax) recxMax = recx;
				if (recx < recxMin) recxMin = recx;
				StreamReader.readFloat(instream); // unused value
				time = StreamReader.readFloat(instream);
				if (time > timeMax) timeMax = time;
				if (time < timeMin) timeMin = time;
				small[i][k] = time;
				smallRecXCoords[i][k] = recx;
			}
		}

		/*
		 * All shots now have their traveltimes in the staggered small[][] array;
		 * place them into a rectangular array with one column per receiver position that is actually used
		 */

			 //count number of unique receiver x coords
			 float dx = 5;  //treat any receivers with coordinates that differ by less than 5 as the same receiver
			 // Bins are fixed 5-unit intervals counted from recxMin. With recxMin 0 and recxMax
			 // 23, N = (int)(23/5) + 1 = 5, and x = 4 and x = 6 land in bins 0 and 1.
			 int N = (int) ((recxMax - recxMin) /dx) + 1;  //number of possible receivers
			 int[] recTracker = new int[N];  //marks receiver bins that hold at least one traveltime; 0 = false; 1 = true
			 int receiverIndex = 0;  //index of receiver
			 for(int i=0; i<smallRecXCoords.length; i++)
				 for(int j=0; j<smallRecXCoords[i].length; j++) //loop through all traveltimes
					 recTracker[(int)((smallRecXCoords[i][j]-recxMin)/dx)] = 1; //this is for filling with numbers later
			 // Turns the 0/1 marks into compact column numbers: marks [1,0,1,1] become [0,0,1,2]
			 // and receiverIndex ends at 3. Unmarked bins keep 0 but are never looked up.
			 for(int i=0; i<N; i++)
				 if( recTracker[i] == 1 )
					 recTracker[i] = receiverIndex++; //now contains index of receiver, based on the skipping of receivers with no values assigned to it ( small[][] )

					 //create BIG array to fill small with
					 float[][] big = new float[ns][N];
			 //fill big with negative infinity
			 for ( int i = 0; i < ns; i++ )
				 for ( int j = 0; j < N; j++ )
					 big[i][j] = Float.NEGATIVE_INFINITY;
			 //fill big with coordinates and traveltimes from small[][] and receiver coordinates
			 float[][] smallerRecXCoords = new float[big.length][big[0].length];
			 int[][] recIds = new int[big.length][big[0].length];
			 for ( int i = 0; i < ns; i++ )
				 for ( int j = 0; j < small[i].length; j++ ) { //loop through all traveltimes and receiver coordinates
					 int indexN = (int)( ( smallRecXCoords[i][j] - recxMin ) / dx); //index to be placed into big[][] and smallerRecXCoords[][]
					 // Two receivers of one shot in the same bin share a column, and the one read
					 // later wins.
					 big[i][recTracker[indexN]] = small[i][j];
					 smallerRecXCoords[i][recTracker[indexN]] = smallRecXCoords[i][j];
					 recIds[i][recTracker[indexN]] = recId[i][j];
				 }

			 //store only the used receiver columns
			 maxPlotX = receiverIndex;
			 // Only the first receiverIndex columns of big were ever written. Cells with no
			 // traveltime stay NEGATIVE_INFINITY in plotData and 0 in recXCoords and recId.
			 plotData = new float [ns][maxPlotX];
		recXCoords = new float [ns][maxPlotX];
	// recId is replaced by a rectangular array aligned with plotData's columns.
	recId=new int[ns][maxPlotX];

			 //copy the used columns from big to plotData, and similarly for x coords and receiver ids
			 for( int i = 0; i < ns; i++ )
				 for ( int j = 0; j < maxPlotX ; j++ ) {
					 plotData[i][j] = big[i][j];
					 recXCoords[i][j] = smallerRecXCoords[i][j];
			 recId[i][j]= recIds[i][j];
				 }
			 ydim=ns;
			 xdim=maxPlotX;

		// Must run after the grids are built so that the rows of plotData, recXCoords, recId, ids,
		// sourceCoord and nReceiver are reversed together.
		transposeMatrices();
	        
		if (sb != null)
			sb.setProgressValue(0);
		instream.close();
	}

	/**
	 * Reverses the shot order in place rather than transposing. Row i swaps with row ns-1-i, so
	 * for ns = 5 rows 0 and 4 swap, rows 1 and 3 swap, and row 2 stays.
	 */
	private void transposeMatrices() {
		float val;
		int val2;
		
		//matrix 1: plotData
		//Reverse the shot order of the data, receiver X and id matrices
		for(int i=0; i<ns/2; i++)
			for(int j=0; j<maxPlotX; j++) {
				val=plotData[i][j];
				plotData[i][j]=plotData[ns-1-i][j];
				plotData[ns-1-i][j]=val;
			}
		
		//matrix 2: recXCoords
		for(int i=0; i<ns/2; i++)
			for(int j=0; j<maxPlotX; j++) {
				val=recXCoords[i][j];
				recXCoords[i][j]=recXCoords[ns-1-i][j];
				recXCoords[ns-1-i][j]=val;
			}
		
		//matrix 3: recId
		for(int i=0; i<ns/2; i++)
			for(int j=0; j<maxPlotX; j++) {
				val2=recId[i][j];
				recId[i][j]=recId[ns-1-i][j];
				recId[ns-1-i][j]=val2;
			}
		
		//matrix 4: ids
		for(int i=0; i<ns/2; i++) {
			val2=ids[i];
			ids[i]=ids[ns-1-i];
			ids[ns-1-i]=val2;
		}
				
		//matrix 5: sourceCoord
		for(int i=0; i<ns/2; i++) {
			val=sourceCoord[i];
			sourceCoord[i]=sourceCoord[ns-1-i];
			sourceCoord[ns-1-i]=val;
		}

		//matrix 6: nReceiver
		for(int i=0; i<ns/2; i++) {
			val2=nReceiver[i];
			nReceiver[i]=nReceiver[ns-1-i];
			nReceiver[ns-1-i]=val2;
		}
	}

	private StaticsView view;
	private StatusBar sb;

	public TtStaticsFile(StatusBar sb) {
		this.sb = sb;
	}

	/**
	 * No StatusBar is kept here, so reading through this instance reports no progress.
	 */
	public TtStaticsFile(File f) throws Exception {
		open(f);
	}

}
