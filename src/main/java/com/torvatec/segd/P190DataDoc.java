/*
 * Reads a P1/90 positioning text file line by line into header strings, a list of shots each
 * holding its receivers, and running coordinate bounds. openFile resets all state and dispatches
 * on each line's first character: H for header, S for a new source, V and T for extra source
 * points, R for receiver groups. A shot is finished and handed to save when the next S line
 * arrives or the file ends. The substring column positions live in int fields that copy and
 * different transfer and compare between instances. After loading, getShot finds shots by id
 * through the optional map, and smoothCommonChannel averages each receiver channel across
 * neighbouring shots in place.
 */
package com.torvatec.segd;

import com.torvatec.gui.framework.StatusBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class P190DataDoc {
	
	/**
	 * Each pair is a start index (inclusive) and end index (exclusive) for String.substring on S
	 * lines, so the line name is characters 1 through 12.
	 */
	int sLineName1 = 1;
	int sLineName2 = 13;
	
	int sPointNumber1 = 19;
	int sPointNumber2 = 25;
	
	int sX1 = 46;
	int sX2 = 55;
	
	int sY1 = 55;
	int sY2 = 64;
	
	int sZ1 = 64;
	int sZ2 = 70;
	
	/**
	 * An R line holds up to three receiver groups of 26 columns each, starting at 1, 27 and 53;
	 * each group is a 4-character id, 9-character x, 9-character y and 4-character z.
	 */
	int r1GroupNumber1 = 1;
	int r1GroupNumber2 = 5;
	
	int r1X1 = 5;
	int r1X2 = 14;
	
	int r1Y1 = 14;
	int r1Y2 = 23;
	
	int r1Z1 = 23;
	int r1Z2 = 27;
	
	
	int r2GroupNumber1 = 27;
	int r2GroupNumber2 = 31;
	
	int r2X1 = 31;
	int r2X2 = 40;
	
	int r2Y1 = 40;
	int r2Y2 = 49;
	
	int r2Z1 = 49;
	int r2Z2 = 53;
	
	
	int r3GroupNumber1 = 53;
	int r3GroupNumber2 = 57;
	
	int r3X1 = 57;
	int r3X2 = 66;
	
	int r3Y1 = 66;
	int r3Y2 = 75;
	
	int r3Z1 = 75;
	int r3Z2 = 79;

	/**
	 * Record-type prefixes matched with startsWith; most header values are then read from columns
	 * 32 to 79.
	 */
	final String H_survey_area = "H0100";
	final String H_survey_details = "H0101";
	final String H_client = "H0300";
	final String H_geophysical_contractor = "H0400";
	final String H_survey_date = "H0200";
	final String H_clock_time = "H1000";
	final String H_tape_issue_date = "H0201";
	final String H_receivers_per_shot = "H1100";
	final String H_grid_unit = "H2000";
	final String H_geodetic = "H1400";
	final String H_geodetic_plot = "H1500";
	final String H_projection_type = "H1800";
	final String H_projection_zone = "H1900";
	
	private JDialog parent = null;
	private StatusBar statusBar = null;
	public String fileName;
	/**
	 * Maps a shot id to its index in shotList; stays null when openFile is called with map false.
	 */
	private HashMap<Integer, Integer> shotmap;
	
	/**
	 * One source point: name-derived numbers (both -1 unless the name has an underscore),
	 * coordinates, a receivers array of length nr (null when nr is 0), and up to 2 V and 4 T
	 * points.
	 */
	public class SHOT{
		public String name;
		public int file_number = -1;
		public int sail_number = -1;
		public int id;
		public float x, y, z;
		public int nr;
		public RECEIVER[] receivers;
		/**
		 * vn tells how many entries of vx/vy are filled (0 to 2); tn does the same for tx/ty (0 to
		 * 4).
		 */
		public int vn = 0;
		public float[] vx = new float[2];
		public float[] vy = new float[2];
		public int tn = 0;
		public float[] tx = new float[4];
		public float[] ty = new float[4];
	}
	ArrayList<SHOT> shotList;
	SHOT shot;
	
	public class RECEIVER{
		public int id;
		public float x, y, z;
		public boolean ok;
	}
	
	public String survey_area;
	public String survey_details;
	public String client;
	public String geophysical_contractor;
	public String survey_date;
	public String tape_date;
	public String receivers_per_shot;
	public String grid_unit;
	public String clock_time;
	public String geodeti_survey;
	public String geodeti_plot;
	public String projection_type;
	public String projection_zone;
	public short clock_time_type = 0; //0 none, 1 local, 2 gmt+ 3 other, 4 UTC
	
	public int nrMax; // Max number of receivers in a source
	int nsLine; // the number of lines which starting with an "S"
	int ns; // the number of sources which have been saved
	int nrLine; // the number of lines which starting with an "R"
	int nr; // the number of receiver points
	/**
	 * Running min/max of source and receiver coordinates; openFile starts them at opposite
	 * infinities so the first value sets both ends.
	 */
	float sxMin, sxMax;
	float syMin, syMax;
	float szMin, szMax;
	float rxMin, rxMax;
	float ryMin, ryMax;
	float rzMin, rzMax;
	public String errorMsg; // when file is empty or has error, errorMsg will tell what the error is
	
	public P190DataDoc(){}
	
	/**
	 * parent is used only for error dialogs and statusBar only for progress; every use checks for
	 * null, so either may be omitted.
	 */
	public P190DataDoc(JDialog parent, StatusBar statusBar){
		this.parent = parent;
		this.statusBar= statusBar;
	}
	
	/**
	 * Rebinds the dialog and status bar so one instance can be reused for another file.
	 */
	public void set(JDialog parent, StatusBar statusBar){
		this.parent = parent;
		this.statusBar= statusBar;
	}
	
	public void dispose(){
		parent = null;
		statusBar = null;
		shotmap = null;
		shotList = null;
	}
	
	/**
	 * Reads every record type and builds the id map.
	 */
	public boolean openFile(String fileName){
		return openFile(fileName, true, true, true, true, true);
	}
	
	/**
	 * Always reads S and R records; the caller chooses whether headers are parsed and whether the
	 * id map is built.
	 */
	public boolean openFile(String fileName, boolean H, boolean map){
		return openFile(fileName, H, true, true, true, map);
	}

	/**
	 * Flags: H parses headers, S reads S/V/T lines, R stores receivers, G only counts receivers
	 * and extends their bounds. Returns false and sets errorMsg on any read or parse error or when
	 * no shot was loaded.
	 */
	public boolean openFile(String fileName,
			boolean H, boolean S, boolean R, boolean G, boolean map){
		if(statusBar != null) statusBar.setText("Importing p1/90 data ...");
		this.fileName = fileName;
		File file = new File(fileName);
		// The file length in characters is the progress total.
		int max = (int)file.length();
		int m = 0;
		
		shotList = new ArrayList<SHOT>();
		shotmap = null;
		if(map) shotmap = new HashMap<Integer, Integer>();
		ArrayList<RECEIVER> receiverList = new ArrayList<RECEIVER>();
		
		// Defaults replace any values from an earlier call; the H1100 check below compares against
		// this exact literal.
		survey_area = "N / A";
		survey_details = "N / A";
		client = "N / A";
		geophysical_contractor = "N / A";
		survey_date = "N / A";
		tape_date = "N / A";
		receivers_per_shot = "N / A";
		grid_unit = "N / A";
		clock_time = "N / A";
		geodeti_survey = "N / A";
		geodeti_plot = "N / A";
		projection_type = "N / A";
		projection_zone = "N / A";
		
		clock_time_type = 0;
		nsLine = 0;
		nrLine = 0;
		ns = 0;
		nr = 0;
		nrMax = 0;
		
		sxMin = Float.POSITIVE_INFINITY;
		sxMax = Float.NEGATIVE_INFINITY;
		syMin = Float.POSITIVE_INFINITY;
		syMax = Float.NEGATIVE_INFINITY;
		szMin = Float.POSITIVE_INFINITY;
		szMax = Float.NEGATIVE_INFINITY;
		rxMin = Float.POSITIVE_INFINITY;
		rxMax = Float.NEGATIVE_INFINITY;
		ryMin = Float.POSITIVE_INFINITY;
		ryMax = Float.NEGATIVE_INFINITY;
		rzMin = Float.POSITIVE_INFINITY;
		rzMax = Float.NEGATIVE_INFINITY;
		
		// V and T coordinates collect in these locals until the shot's first R line copies them
		// into the shot.
		int vn = 0;
		float vx[] = new float[2];
		float vy[] = new float[2];
		
		int tn = 0;
		float tx[] = new float[4];
		float ty[] = new float[4];
		
		int sid = 0, rid = 0;
		float x = 0.0F, y = 0.0F, z = 0.0F;
		// True from an S line until the first R line that follows it, which is when the buffered
		// V/T points are attached.
		boolean startR = true;
		SHOT shot = null;
		String line = null;
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(fileName));
			// Progress is spaced to roughly 1% of the file size; m excludes line terminators, so
			// m/max stays slightly below 1.
			int nstep = max / 100 + 1;
			int istep = 0;
			while((line = reader.readLine()) != null){
				int size = line.length();
				if(statusBar != null){
					m += size;
					if(istep >= nstep){
						statusBar.setProgressValue((float)m/max);
						istep = 0;
					}
					istep+= m;
				}
				// With H false, H lines match none of the branches and are skipped.
				if(line.startsWith("H") && H){
					if(line.startsWith(H_survey_area)){
						 // substring(32, 80) needs the line to be at least 80 characters; a
						 // shorter one throws and openFile returns false.
						 this.survey_area = line.substring(32, 80).trim();
					}else if(line.startsWith(H_survey_details)){
						survey_details = line.substring(32, 80).trim();
					}else if(line.startsWith(H_client)){
						client = line.substring(32, 80).trim();
					}else if(line.startsWith(H_geophysical_contractor)){
						geophysical_contractor = line.substring(32, 80).trim();
					}else if(line.startsWith(H_survey_date)){
						survey_date = line.substring(32, 80).trim();
					}else if(line.startsWith(H_clock_time)){
						clock_time = line.substring(32, 80).trim();
						// Checked in this order, so text holding both "Local" and "UTC" gives 1;
						// text matching none gives 3.
						if(clock_time.contains("Local")) clock_time_type = 1;
						else if(clock_time.contains("GMT")) clock_time_type = 2;
						else if(clock_time.contains("UTC")) clock_time_type = 4;
						else clock_time_type = 3;
					}else if(line.startsWith(H_tape_issue_date)){
						tape_date = line.substring(32, 80).trim();
					}else if(line.startsWith(H_receivers_per_shot)){
						// Only columns 32 to 35 are read, e.g. " 240" gives "240", parsed later
						// against nrMax.
						receivers_per_shot = line.substring(32, 36).trim();
					}else if(line.startsWith(H_grid_unit)){
						grid_unit = line.substring(33, 39).trim();
					}else if(line.startsWith(H_geodetic)){
						geodeti_survey = line.substring(32, 80).trim();
						// Re-joins the words with two spaces, so "a   b c" becomes "a  b  c"; a
						// blank field makes nextToken throw and the file fails to load.
						StringTokenizer tokenizer = new StringTokenizer(geodeti_survey);
						geodeti_survey = tokenizer.nextToken();
						while(tokenizer.hasMoreTokens()){
							geodeti_survey = geodeti_survey+ "  "+ tokenizer.nextToken();
						}
					}else if(line.startsWith(H_geodetic_plot)){
						geodeti_plot = line.substring(32, 80).trim();
						StringTokenizer tokenizer = new StringTokenizer(geodeti_plot);
						geodeti_plot = tokenizer.nextToken();
						while(tokenizer.hasMoreTokens()){
							geodeti_plot = geodeti_plot+ "  "+ tokenizer.nextToken();
						}
					}else if(line.startsWith(H_projection_type)){
						projection_type = line.substring(32, 80).trim();
						// The numeric code in the field is replaced by its description.
						projection_type = this.getH1800Message(projection_type);
					}else if(line.startsWith(H_projection_zone)){
						projection_zone = line.substring(32, 80).trim();
					}
				}else if(line.startsWith("S") && S){ // New source and receiver group
					// nsLine counts every S line, while ns counts only shots passed to save.
					nsLine++;
					// The previous shot is complete once the next S line appears; its receivers
					// are the ones gathered in receiverList.
					if(shot != null){
						ns++;
						save(shot, receiverList);
					}
					shot = null;
					receiverList.clear();
					startR = true;
					// 70 is the end column of the z field, the last one read from an S line.
					if(size >= 70){
						String lineStr = line.substring(sLineName1, sLineName2);
						String idStr = line.substring(sPointNumber1, sPointNumber2);
						// A point number containing a dot is scaled by 100 and rounded, so " 12.5"
						// gives 1250; otherwise it is parsed as an integer.
						if(idStr.indexOf(".") > 0){
							 sid = Math.round(100F*Float.parseFloat(idStr.trim()));
						}else{
							sid = Integer.parseInt(idStr.trim());
						}
						
						String xStr = line.substring(sX1, sX2);
						String yStr = line.substring(sY1, sY2);
						String zStr = line.substring(sZ1, sZ2);
						
						x = Float.parseFloat(xStr.trim());
						y = Float.parseFloat(yStr.trim());
						z = Float.parseFloat(zStr.trim());
						
						shot = new SHOT();
						shot.name = lineStr.trim();
						shot.id = sid;
						shot.x = x; shot.y = y; shot.z = z;
						// For a name like "12_345X", file_number is 12, and the second part loses
						// its last character before parsing, giving sail_number 345; a part that
						// isn't numeric throws and fails the load.
						if(shot.name.contains("_")){
							String[] string= shot.name.split("\\_");
							shot.file_number = Integer.parseInt(string[0]);
							string[1] = string[1].substring(0, string[1].length()-1);
							shot.sail_number = Integer.parseInt(string[1]);
						}
						if(sxMin > x) sxMin = x;
						if(sxMax < x) sxMax = x;
						if(syMin > y) syMin = y;
						if(syMax < y) syMax = y;
						if(szMin > z) szMin = z;
						if(szMax < z) szMax = z;
					}else{
						throw(new Exception("Error: the line length < 70."));
					}
				}else if(line.startsWith("V") && S){
					if(size >= 70){
						// Only the first two V lines are stored, but vn keeps counting; the count
						// is clamped to 2 when copied into the shot.
						if(vn < 2){
							String xStr = line.substring(sX1, sX2);
							String yStr = line.substring(sY1, sY2);
							vx[vn] = Float.parseFloat(xStr.trim());
							vy[vn] = Float.parseFloat(yStr.trim());
						}
						vn++;
					}else{
						throw(new Exception("Error: the line length < 70."));
					}
				}else if(line.startsWith("T") && S){
					if(size >= 70){
						// Same pattern as V: the first four T points are kept, and the count is
						// clamped to 4 later.
						if(tn < 4){
							String xStr = line.substring(sX1, sX2);
							String yStr = line.substring(sY1, sY2);
							tx[tn] = Float.parseFloat(xStr.trim());
							ty[tn] = Float.parseFloat(yStr.trim());
						}
						tn++;
					}else{
						throw(new Exception("Error: the line length < 70."));
					}
				}else if(line.startsWith("R") && (R || G)){
					// The first R line after an S line copies the buffered V/T points into the
					// current shot and resets the counters for the next shot.
					if(startR){
						shot.vn = Math.min(2, vn);
						shot.vx[0] = vx[0]; shot.vx[1] = vx[1];
						shot.vy[0] = vy[0]; shot.vy[1] = vy[1];
						vn = 0;
						shot.tn = Math.min(4, tn);
						shot.tx[0] = tx[0]; shot.tx[1] = tx[1]; shot.tx[2] = tx[2]; shot.tx[3] = tx[3];
						shot.ty[0] = ty[0]; shot.ty[1] = ty[1]; shot.ty[2] = ty[2]; shot.ty[3] = ty[3];
						tn = 0;
					}
					startR = false;
					nrLine++;
					// Line length decides how many groups are read: 27 for one, 53 for two, 79 for
					// three. nr counts groups, nrLine counts lines.
					if(size >= 27){
						nr++;
						String idStr = line.substring(r1GroupNumber1, r1GroupNumber2);
						String xStr = line.substring(r1X1, r1X2);
						String yStr = line.substring(r1Y1, r1Y2);
						String zStr = line.substring(r1Z1, r1Z2);
						rid = Integer.parseInt(idStr.trim());
						x = Float.parseFloat(xStr.trim());
						y = Float.parseFloat(yStr.trim());
						z = Float.parseFloat(zStr.trim());
						// With only G set, receivers update the counts and bounds but are not
						// stored, so saved shots get nr 0.
						if(R){
							RECEIVER rec = new RECEIVER();
							rec.id = rid;
							rec.x = x;
							rec.y = y;
							rec.z = z;
							receiverList.add(rec);
						}
						if(rxMin > x) rxMin = x;
						if(rxMax < x) rxMax = x;
						if(ryMin > y) ryMin = y;
						if(ryMax < y) ryMax = y;
						if(rzMin > z) rzMin = z;
						if(rzMax < z) rzMax = z;
						
						if(size >= 53){
							nr++;
							idStr = line.substring(r2GroupNumber1, r2GroupNumber2);
							xStr = line.substring(r2X1, r2X2);
							yStr = line.substring(r2Y1, r2Y2);
							zStr = line.substring(r2Z1, r2Z2);
							rid = Integer.parseInt(idStr.trim());
							x = Float.parseFloat(xStr.trim());
							y = Float.parseFloat(yStr.trim());
							z = Float.parseFloat(zStr.trim());
							if(R){
								RECEIVER rec = new RECEIVER();
								rec.id = rid;
								rec.x = x;
								rec.y = y;
								rec.z = z;
								receiverList.add(rec);
							}
							if(rxMin > x) rxMin = x;
							if(rxMax < x) rxMax = x;
							if(ryMin > y) ryMin = y;
							if(ryMax < y) ryMax = y;
							if(rzMin > z) rzMin = z;
							if(rzMax < z) rzMax = z;
						}
						
						if(size >= 79){
							nr++;
							idStr = line.substring(r3GroupNumber1, r3GroupNumber2);
							xStr = line.substring(r3X1, r3X2);
							yStr = line.substring(r3Y1, r3Y2);
							zStr = line.substring(r3Z1, r3Z2);
							rid = Integer.parseInt(idStr.trim());
							x = Float.parseFloat(xStr.trim());
							y = Float.parseFloat(yStr.trim());
							z = Float.parseFloat(zStr.trim());
							if(R){
								RECEIVER rec = new RECEIVER();
								rec.id = rid;
								rec.x = x;
								rec.y = y;
								rec.z = z;
								receiverList.add(rec);
							}
							if(rxMin > x) rxMin = x;
							if(rxMax < x) rxMax = x;
							if(ryMin > y) ryMin = y;
							if(ryMax < y) ryMax = y;
							if(rzMin > z) rzMin = z;
							if(rzMax < z) rzMax = z;
						}
					}else{
						throw(new Exception("Error: the line length < 27."));
					}
				}
			}
			reader.close();
			// The last shot has no following S line to trigger save, so it is flushed here.
			if(shot != null){
				ns++;
				save(shot, receiverList);
			}
		}catch(Exception e){
			e.printStackTrace();
			if(reader != null) try{ reader.close(); }catch(Exception ex){}
			errorMsg = "Error to read P1/90 file:\n"+fileName+"\n"+line+"\n" + e.getMessage();
			if(parent != null) 	JOptionPane.showMessageDialog(parent,
					errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Reached when no S line produced a shot.
		if(shotList.size() == 0) {
			errorMsg = "No source has been loaded from P1/90 file.\n"+fileName;
			if(parent != null) 	JOptionPane.showMessageDialog(parent,
					errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// If H1100 gave a count, it replaces nrMax, e.g. 240 declared against a largest shot of
		// 180 gives nrMax 240. A declared count below the largest shot shows a dialog and returns
		// true when parent is set, or returns false without one; in both cases nrMax keeps the
		// observed maximum.
		if(H){
			int mrps = nrMax;
			if(receivers_per_shot.compareTo("N / A") != 0){
				mrps = Integer.parseInt(receivers_per_shot);
			}
			if(mrps < nrMax){
				errorMsg = "Error in "+fileName;
				errorMsg+= "\nThe Number of Receiver Groups per Shot in H1100 = "+mrps;
				errorMsg+= "\nThe Number of receivers in a source = "+nrMax;
				if(parent != null) 	{
					JOptionPane.showMessageDialog(parent,
							errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
					return true;
				}
				return false;
			}
			nrMax = mrps;
		}
		if(statusBar != null) statusBar.setText(" ");
		if(statusBar != null) statusBar.setProgressValue(0);
		return true;
	}
	
	/**
	 * Copies the list into an array because the caller clears and reuses receiverList for the next
	 * shot. A repeated shot id overwrites the map entry, so getShot returns the last such shot.
	 */
	private void save(SHOT shot, ArrayList<RECEIVER> receiverList) {
		RECEIVER[] receivers = null;
		int n = receiverList.size();
		if(n > 0){
			receivers = new RECEIVER[n];
			for(int i=0; i<n; i++){
				receivers[i] = receiverList.get(i);
			}
		}
		shot.nr = n;
		shot.receivers = receivers;
		shotList.add(shot);
		if(shotmap != null) shotmap.put(shot.id, shotList.size()-1);
		if(nrMax < n) nrMax = n;
	}
	
	/**
	 * Returns 1 for metres, 2 for feet, 0 for anything else including the "N / A" default; "metre"
	 * is tested first.
	 */
	public int getUnit(){
		String str = grid_unit.toLowerCase();
		if(str.contains("metre")) return 1;
		if(str.contains("feet")) return 2;
		return 0;
	}
	
	/**
	 * Returns null for an unknown id; the last openFile must have had map true, since shotmap is
	 * otherwise null.
	 */
	public SHOT getShot(int id){
		if(shotmap.containsKey(id)){
			int is= shotmap.get(id);
			return shotList.get(is);
		}
		return null;
	}
	
	/**
	 * Copies only the column layout, not any loaded header or shot data.
	 */
	public void copy(P190DataDoc doc){
		this.sLineName1 = doc.sLineName1;
		this.sLineName2 = doc.sLineName2;
		
		this.sPointNumber1 = doc.sPointNumber1;
		this.sPointNumber2 = doc.sPointNumber2;
		
		this.sX1 = doc.sX1;
		this.sX2 = doc.sX2;
		
		this.sY1 = doc.sY1;
		this.sY2 = doc.sY2;
		
		this.sZ1 = doc.sZ1;
		this.sZ2 = doc.sZ2;
		
		this.r1GroupNumber1 = doc.r1GroupNumber1;
		this.r1GroupNumber2 = doc.r1GroupNumber2;
		
		this.r1X1 = doc.r1X1;
		this.r1X2 = doc.r1X2;
		
		this.r1Y1 = doc.r1Y1;
		this.r1Y2 = doc.r1Y2;
		
		this.r1Z1 = doc.r1Z1;
		this.r1Z2 = doc.r1Z2;
		
		
		this.r2GroupNumber1 = doc.r2GroupNumber1;
		this.r2GroupNumber2 = doc.r2GroupNumber2;
		
		this.r2X1 = doc.r2X1;
		this.r2X2 = doc.r2X2;
		
		this.r2Y1 = doc.r2Y1;
		this.r2Y2 = doc.r2Y2;
		
		this.r2Z1 = doc.r2Z1;
		this.r2Z2 = doc.r2Z2;
		
		
		this.r3GroupNumber1 = doc.r3GroupNumber1;
		this.r3GroupNumber2 = doc.r3GroupNumber2;
		
		this.r3X1 = doc.r3X1;
		this.r3X2 = doc.r3X2;
		
		this.r3Y1 = doc.r3Y1;
		this.r3Y2 = doc.r3Y2;
		
		this.r3Z1 = doc.r3Z1;
		this.r3Z2 = doc.r3Z2;
	}
	
	/**
	 * Compares the same column fields that copy transfers, returning true on the first mismatch.
	 */
	public boolean different(P190DataDoc doc){
		if(this.sLineName1 != doc.sLineName1) return true;
		if(this.sLineName2 != doc.sLineName2) return true;
		
		if(this.sPointNumber1 != doc.sPointNumber1) return true;
		if(this.sPointNumber2 != doc.sPointNumber2) return true;
		
		if(this.sX1 != doc.sX1) return true;
		if(this.sX2 != doc.sX2) return true;
		
		if(this.sY1 != doc.sY1) return true;
		if(this.sY2 != doc.sY2) return true;
		
		if(this.sZ1 != doc.sZ1) return true;
		if(this.sZ2 != doc.sZ2) return true;
		
		if(this.r1GroupNumber1 != doc.r1GroupNumber1) return true;
		if(this.r1GroupNumber2 != doc.r1GroupNumber2) return true;
		
		if(this.r1X1 != doc.r1X1) return true;
		if(this.r1X2 != doc.r1X2) return true;
		
		if(this.r1Y1 != doc.r1Y1) return true;
		if(this.r1Y2 != doc.r1Y2) return true;
		
		if(this.r1Z1 != doc.r1Z1) return true;
		if(this.r1Z2 != doc.r1Z2) return true;
		
		
		if(this.r2GroupNumber1 != doc.r2GroupNumber1) return true;
		if(this.r2GroupNumber2 != doc.r2GroupNumber2) return true;
		
		if(this.r2X1 != doc.r2X1) return true;
		if(this.r2X2 != doc.r2X2) return true;
		
		if(this.r2Y1 != doc.r2Y1) return true;
		if(this.r2Y2 != doc.r2Y2) return true;
		
		if(this.r2Z1 != doc.r2Z1) return true;
		if(this.r2Z2 != doc.r2Z2) return true;
		
		
		if(this.r3GroupNumber1 != doc.r3GroupNumber1) return true;
		if(this.r3GroupNumber2 != doc.r3GroupNumber2) return true;
		
		if(this.r3X1 != doc.r3X1) return true;
		if(this.r3X2 != doc.r3X2) return true;
		
		if(this.r3Y1 != doc.r3Y1) return true;
		if(this.r3Y2 != doc.r3Y2) return true;
		
		if(this.r3Z1 != doc.r3Z1) return true;
		if(this.r3Z2 != doc.r3Z2) return true;
		
		return false;
	}
	
	/**
	 * Uses contains, not equality, and the first code found in the listed order wins.
	 */
	private String getH1800Message(String str) {
		if(str.contains("001")) return "U.T.M. Northern Hemisphere";
		else if(str.contains("002")) return "U.T.M. Southern Hemisphere";
		else if(str.contains("003")) return "Transverse Mercator (North Orientated)";
		else if(str.contains("004")) return "Transverse Mercator (South Orientated)";
		else if(str.contains("005")) return "Lambert Conic Conformal, one standard parallel";
		else if(str.contains("006")) return "Lambert Conic Conformal, two standard parallels";
		else if(str.contains("007")) return "Mercator";
		else if(str.contains("008")) return "Cassini-Soldner";
		else if(str.contains("009")) return "Skew Orthomorphic";
		else if(str.contains("010")) return "Stereographic";
		else if(str.contains("011")) return "New Zealand Map Grid";
		else if(str.contains("999")) return "Any other projection or non-standard variation of the above "+
				" projections";
		else return "N / A";
	}

	/**
	 * Lets outside code create an inner RECEIVER bound to this document.
	 */
	public RECEIVER newRECEIVER() {
		return new RECEIVER();
	}
	
	/**
	 * h is halved into a half-width, so h = 5 gives a 5-shot window. For each channel index up to
	 * the largest receiver count, it gathers that receiver from every shot (null where a shot has
	 * fewer), averages them across nearby shots, and writes the result back into the same RECEIVER
	 * objects. The stored coordinate bounds are not recomputed.
	 */
	public void smoothCommonChannel(int h){
		if(statusBar != null) statusBar.setText("Smooth Common Channel ...");
		h /= 2;
		int ns = shotList.size();
		RECEIVER[] in = new RECEIVER[ns];
		float[][] out = new float[ns][3];
		SHOT s;
		int nr = 0;
		for(int i=0; i<ns; i++){
			s = shotList.get(i);
			if(nr < s.nr){
				nr = s.nr;
			}
		}
		RECEIVER r;

		// Progress is updated about every 1% of the channels.
		int nstep = nr/100 + 1;
		int istep = 0;
		for(int j=0; j<nr; j++){
			if(statusBar != null){
				if(istep >= nstep){
					statusBar.setProgressValue((float)(j+1)/nr);
					istep = 0;
				}
				istep++;
			}
			for(int i=0; i<ns; i++){
				s = shotList.get(i);
				if(j < s.nr){
					in[i] = s.receivers[j];
				}else{
					in[i] = null;
				}
			}
			// Rows of out for null entries are left unchanged, and the j < s.nr test below keeps
			// them from being written back.
			smoothCommonChannel(h, in, out, ns);
			for(int i=0; i<ns; i++){
				s = shotList.get(i);
				if(j < s.nr){
					r = s.receivers[j];
					r.x = out[i][0];
					r.y = out[i][1];
					r.z = out[i][2];
				}
			}
		}
	}
	/**
	 * The window around i shrinks at the ends so it stays centred: with h = 2 and n = 10, i = 1
	 * uses shots 0 to 2, and i = 0 or i = 9 uses only itself. Null entries are skipped, and m is
	 * at least 1 because in[i] itself is non-null and inside the window.
	 */
	private void smoothCommonChannel(int h, RECEIVER[] in, float[][] out, int n) {
		for(int i=0; i<n; i++){
			if(in[i] == null) continue;
			int i1 = i - h;
			int i2 = i + h;
			if(i1 < 0){
				i2 += i1;
				i1 = 0;
			}
			if(i2 >= n){
				i1 +=  i2 - n + 1;
				i2 = n -1;
			}
			int m = 0;
			float x = 0.0F, y = 0.0F, z = 0.0F;
			for(int ip=i1; ip<=i2; ip++){
				RECEIVER r = in[ip];
				if(r != null){
					x += r.x;
					y += r.y;
					z += r.z;
					m++;
				}
			}
			out[i][0] = x/m;
			out[i][1] = y/m;
			out[i][2] = z/m;
		}
	}
	
	private void smoothPoints(double[][] in, double[][] out, int n, int h) {
		for(int i=1; i<n; i++){
			in[i][0] = in[i-1][0] + in[i][0];
			in[i][1] = in[i-1][1] + in[i][1];
			in[i][2] = in[i-1][2] + in[i][2];
		}
		int hh;
		for(int i=0; i<=h; i++){
			out[i][0] = in[i*2][0]/(i*2+1);
			out[i][1] = in[i*2][1]/(i*2+1);
			out[i][2] = in[i*2][2]/(i*2+1);
		}
		
		hh = h* 2 + 1;
		for(int i=h+1; i<n-h; i++){
			out[i][0] = (in[i+h][0] - in[i-h-1][0])/hh;
			out[i][1] = (in[i+h][1] - in[i-h-1][1])/hh;
			out[i][2] = (in[i+h][2] - in[i-h-1][2])/hh;
		}
		for(int i=n-h; i<n; i++){
			hh = n-1-i;
			out[i][0] = (in[n-1][0] - in[i-hh-1][0])/(hh*2+1);
			out[i][1] = (in[n-1][1] - in[i-hh-1][1])/(hh*2+1);
			out[i][2] = (in[n-1][2] - in[i-hh-1][2])/(hh*2+1);
		}
	}
}
