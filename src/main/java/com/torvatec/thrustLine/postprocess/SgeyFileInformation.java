/*
 * Reads the 3600-byte SEG-Y file header and the first trace headers of a file once, at
 * construction, and keeps the survey layout in public fields. These fields hold the sample count
 * and interval, the time range, the trace count, the receiver spacing, and evenly spaced receiver
 * x and elevation arrays. The constructor calls getParameters, which opens the file, reads fixed
 * offsets through the seek-and-read helpers, derives the geometry and closes the file again. run
 * and initData form another path that walks the trace headers of the first shot and fills the
 * arrays from the actual coordinates.
 */
package com.torvatec.thrustLine.postprocess;

import com.torvatec.segy.SEGYHeaderMap;
import com.torvatec.segyheaderviewer.GlobalHeader;
import com.torvatec.segyheaderviewer.TraceHeader;
import com.torvatec.util.Point;

import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * get the following key parameters,
 * both.x .z array,nSamples,dt,minT,maxT,minX,maxX,dx,nReceivers,invalid nShots
 *
 */

public class SgeyFileInformation {
	/**
	 * Set only while getParameters or run is running; both set it back to null once the file is
	 * closed, so the read helpers and getFirstNumberOfSamples work only inside those calls.
	 */
	private RandomAccessFile segyFile;
	private SEGYHeaderMap segyMap;

	///////////// 观测系统 ///////////////////
	public int iUnit;
	public int nShot; //有效炮数
	public int nReceiver; //最大道个数
	public int numofReceiver; //每炮上实际接道数目,总共有nShot 炮,每炮上由于建点改点使得 每炮上接道数目不定

	/**
	 * Receiver x positions and elevations, one entry per receiver, both sized nReceiver.
	 */
	public float[] rx;
	public float[] rz;

	public float minT;
	public float maxT;
	public float minX;
	public float maxX;

	public float dt;
	public float dx;
	public int nSamples;
	public float amin; //数据的最小值
	public float amax; //数据的最大值

	private Listener listener;

	public static final int FILE_HEADER_LENGTH = 3600; //文件头长度
	public static final int TRACE_HEADER_LEN = 240;

	private GlobalHeader globalHeader;
	public int dataFormat;
	private int fieldLen;
	private long fileLength;

	public SgeyFileInformation(String segyFileName, Listener listener) throws Exception {
		this.listener = listener;

		this.getParameters(segyFileName);
	}
	
	public void dispose(){
		rx=rz=null;
	}

	/**
	 * 从图形界面传递来的segy文件中解析出所有参数信息
	 * @throws Exception
	 */
	private void getParameters(String fileName) throws Exception{
		String msg = null;
		segyMap = new SEGYHeaderMap();
		segyFile = new RandomAccessFile(fileName, "r");
		try {

		//检索第一道中的 单位参数 ,dt,nsamples
		iUnit = getSegyHeadShort(segyMap.measurementSystem);
		// SEG-Y stores the sample interval in microseconds, so dividing by 1,000,000 gives
		// seconds: 1000 becomes 0.001 s, and 2000 samples then give a maxT of 2.0 s.
		dt = getSegyHeadShort(3216) / 1000000.0f;
		nSamples = getSegyHeadUnsignedShort(3220);
		minT = 0.0f;
		maxT = dt * nSamples;

		//检索出Shot 总数
		nShot = getSegyHeadShort(3232);

		//获得SEGY文件的ExtBinHeader,添加输出究竟用什么数据格式,还是从通用头段中读取自己想要的信息.
		globalHeader = new GlobalHeader(segyFile);
		dataFormat = getGlobalHeader().getDataFormat ();
		// Format 8 has 1-byte samples. Any other format leaves fieldLen at 0, so each trace is then
		// counted as its 240-byte header only.
		if(dataFormat == 1 || dataFormat == 2 || dataFormat == 4 || dataFormat == 5){
			fieldLen = 4;
		}else if(dataFormat == 3){
			fieldLen = 2;
		}else if(dataFormat == 8){
			fieldLen = 1;
		}

		fileLength = segyFile.length();
		// Every trace is taken to be the first trace's length, header plus sample bytes. Example:
		// a 46000-byte file with 1000 four-byte samples per trace gives (46000 - 3600) / 4240 = 10
		// traces, and integer division drops any trailing partial trace.
		int totalTraceLen = TRACE_HEADER_LEN + fieldLen * getFirstNumberOfSamples();
		numofReceiver = (int) ((fileLength - FILE_HEADER_LENGTH) / totalTraceLen);
		nReceiver = numofReceiver;

		//检索出dx
		int iGroupID = getSegyHeadShort(3226);
		int iShotID = getSegyHeadShort(3228);
		int iChannelID = getSegyHeadShort(3230);
		dx = (getSegyHeadShort(3234)) / 10.0f;

		amin = getSegyHeadFloat(3261);
		amax = getSegyHeadFloat(3265);

		//第一轮检索: 估算最小的接收X,先确定每道卷头段的长度,在循环到第一个炮阐的第一道道内便计算队len
		long offset = FILE_HEADER_LENGTH;
		// The scalers come from the first trace header only and are applied to every receiver. As
		// in SEG-Y, zero means 1 and a negative value divides, so -100 becomes 0.01 and a raw
		// 123456 becomes 1234.56.
		float dElevationScaler = getSegyHeadShort(offset + segyMap.elevationScaler);
		float dCoordinateScaler = getSegyHeadShort(offset + segyMap.coordinateScaler);

		if (dElevationScaler == 0.0) {
			dElevationScaler = 1.0f;
		}
		if (dCoordinateScaler == 0.0) {
			dCoordinateScaler = 1.0f;
		}
		if (dElevationScaler < 0) {
			dElevationScaler = -1.0f / dElevationScaler;
		}
		if (dCoordinateScaler < 0) {
			dCoordinateScaler = -1.0f / dCoordinateScaler;
		}

		float x = dCoordinateScaler * getSegyHeadInt(offset + segyMap.receiverX_Coordinate);
		float y = dCoordinateScaler * getSegyHeadInt(offset + segyMap.receiverY_Coordinate);
		float z = dElevationScaler * getSegyHeadInt(offset + segyMap.receiverElevation);

		//如果不能从卷头段获得道道距,则手动计算
		if (dx == 0) {
			// Start of the second trace header, located with nSamples from the binary header; the
			// spacing becomes the x difference between the first two traces.
			offset = FILE_HEADER_LENGTH + TRACE_HEADER_LEN + nSamples * fieldLen;
			float x2 = dCoordinateScaler * getSegyHeadInt(offset + segyMap.receiverX_Coordinate);
			dx = x2 - x;
		}

		// Closed here on success; the catch below closes it on failure and rethrows the same
		// exception.
		segyFile.close();

		minX = x;
		// Receivers are placed on a regular grid starting at the first trace. For example, x =
		// 100, dx = 10 and nReceiver = 3 give rx 100, 110, 120 and a maxX of 130. Every receiver
		// gets the first trace's elevation.
		maxX = x + dx * nReceiver;

		rx = new float[nReceiver];
		rz = new float[nReceiver];
		for (int i = 0; i < nReceiver; i++){
			rx[i] = x + dx * i;
			rz[i] = z;
		}
		} catch (Exception e) {
			segyFile.close();
			throw e;
		}

		segyFile = null;
		segyMap = null;
		msg = null;
	}

	public GlobalHeader getGlobalHeader (){
		return globalHeader;
	}
	/**
	 * 获得第一道中道内采样点数
	 */
	public int getFirstNumberOfSamples() throws Exception{
		// Reads the trace header that follows the 3600-byte file header, so segyFile must still be
		// open; getParameters calls this before closing it.
		TraceHeader firstTraceHeader = new TraceHeader(segyFile, FILE_HEADER_LENGTH);
		return firstTraceHeader.getNumberOfSamples();
	}


	private void run(String fileName) throws Exception{

		String msg = null;

		// Collects one Point per trace of the first shot, in file order, for initData.
		Vector recXYZ = new Vector(50);

		segyMap = new SEGYHeaderMap();
		segyFile = new RandomAccessFile(fileName, "r");

		//检索第一道中的 单位参数 ,dt,nsamples
		iUnit = getSegyHeadShort(segyMap.measurementSystem);
		dt = getSegyHeadShort(3216);

		int nbyte = 4;
		// Only format 3 is read as 2-byte samples here; every other code is stepped as 4 bytes.
		int dataFormat = getSegyHeadShort(3224);
		if (dataFormat == 3) nbyte = 2;

		int traceCount = getTraceCount(nbyte);
		long offset = FILE_HEADER_LENGTH;
		// The int at byte 8 of each trace header is compared with the first trace's value. The
		// loop stops at the first trace where it differs, so nReceiver becomes the number of
		// leading traces that share it.
		int currentShotID = getSegyHeadInt(offset + 8);
		nSamples = getSegyHeadUnsignedShort(offset + 114);
		minT = 0.0f;
		maxT = nSamples * dt / 1000.0f / 1000.0f;

		for (int tssn = 0; tssn < traceCount; tssn++){
			if (listener != null) {
				// Progress runs from 1/traceCount up to 1 as the traces are read.
				listener.statusUpdate((1 + tssn) / (float) traceCount);
			}

			int shotID = getSegyHeadInt(offset + 8);
			if (shotID != currentShotID) {
				nReceiver = tssn;
				break;
			}

			float dElevationScaler = getSegyHeadShort(offset + segyMap.elevationScaler);
			float dCoordinateScaler = getSegyHeadShort(offset + segyMap.coordinateScaler);
			if (dElevationScaler == 0.0) {
				dElevationScaler = 1.0f;
			}
			if (dCoordinateScaler == 0.0) {
				dCoordinateScaler = 1.0f;
			}
			if (dElevationScaler < 0) {
				dElevationScaler = -1.0f / dElevationScaler;
			}
			if (dCoordinateScaler < 0) {
				dCoordinateScaler = -1.0f / dCoordinateScaler;
			}

			float x = dCoordinateScaler * getSegyHeadInt(offset + segyMap.receiverX_Coordinate);
			float y = dCoordinateScaler * getSegyHeadInt(offset + segyMap.receiverY_Coordinate);
			float z = dElevationScaler * getSegyHeadInt(offset + segyMap.receiverElevation);
			recXYZ.add(new Point(x, y, z));

			// Reached when the whole file belongs to one shot, because no change of id ended the
			// loop.
			if ((tssn + 1) == traceCount) {
				nReceiver = tssn + 1;
			}

			// Steps to the next trace, assuming every trace has the first trace's sample count.
			offset = offset + TRACE_HEADER_LEN + nSamples * nbyte;
		}

		segyFile.close();

		this.initData(recXYZ);

		segyFile = null;
		segyMap = null;
		recXYZ = null;
		msg = null;
	}

	/**
	 * 获得数据道文件中道数
	 * @throws Exception
	 */
	private int getTraceCount(int nbyte) throws Exception{
		int nTraces = 0;
		long lengthOfFile = segyFile.length();
		// 3714 is 3600 + 114, the sample count in the first trace header; for example, 500 samples
		// of 4 bytes give a 2000-byte trace body.
		int nSamples = getSegyHeadUnsignedShort(3714) * nbyte;
		nTraces = (int) ((lengthOfFile - FILE_HEADER_LENGTH) / (nSamples + TRACE_HEADER_LEN));

		return nTraces;
	}

	///////////////////////////////////////////////////////////////////////
	//			
	//			RandomAccessFile附属方法
	//
	///////////////////////////////////////////////////////////////////////
	private short getSegyHeadShort(long offset) throws Exception{
		// Each helper seeks to an absolute byte offset and reads big-endian, as RandomAccessFile
		// does; the -1 start value is always either overwritten or replaced by an IOException at
		// end of file.
		short v = -1;
		segyFile.seek(offset);
		v = segyFile.readShort();
		return v;
	}

	private int getSegyHeadUnsignedShort(long offset) throws Exception{
		int v = -1;
		segyFile.seek(offset);
		v = segyFile.readUnsignedShort();
		return v;
	}

	private int getSegyHeadInt(long offset) throws Exception{
		int v = -1;
		segyFile.seek(offset);
		v = segyFile.readInt();
		return v;
	}

	private float getSegyHeadFloat(long offset) throws Exception{
		float v = -1.0f;
		segyFile.seek(offset);
		v = segyFile.readFloat();
		return v;
	}

	private double getSegyHeadDouble(long offset) throws Exception{
		double v = -1.0;
		segyFile.seek(offset);
		v = segyFile.readDouble();
		return v;
	}

	////////////////////////////////////////////////////////////////////////
	//			
	//			检索全部数据, 按炮初始化整个表格
	//		 
	////////////////////////////////////////////////////////////////////////
	/**
	 * 读入全部数据,并按顺序排列
	 * 初始化: rx,rz,minX,maxX,dt,dx
	 */
	private void initData(Vector recXYZ){
		// Takes the first nReceiver points from recXYZ, so the vector must hold at least that
		// many.
		rx = new float[nReceiver];
		rz = new float[nReceiver];
		for (int i = 0; i < nReceiver; i++){
			Point p = (Point) recXYZ.get(i);
			rx[i] = p.x;
			rz[i] = p.z;
		}

		//前三个接收点间距的平均值
		dx = (rx[1] - rx[0] + rx[2] - rx[1]) / 2.0f;

		// minX and maxX are the first and last receivers in file order, not the result of a search
		// for extremes.
		minX = rx[0];
		maxX = rx[nReceiver - 1];
		//微秒转换为秒
		dt = dt / 1000.0f / 1000.0f;
	}

	/**
	 * defines the required methods for listeners of information on the progress
	 * of the run.
	 */
	public interface Listener {
		/**
		 * Receives the fraction of traces read so far, between 0 and 1.
		 */
		public void statusUpdate(float progress);
	}
}
