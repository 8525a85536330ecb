package com.torvatec.geom;

import com.torvatec.gui.framework.StatusBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
* Reads the SPS and RPS data.
*/
class SpsRpsReader {	
	
	HashMap<Integer, ArrayList<SpsRpsData>> spsDataMap = 
		new HashMap<Integer, ArrayList<SpsRpsData>>(100);
		
	/**
	* Reads the SPS and RPS data.
	* @param	fileName	The SPS or RPS data file name
	* @param	SR			The SPS or RPS flag
	* @param	statusBar	The status bar
	*
	*/
	SpsRpsReader(
		String	fileName,
		String	SR,
		StatusBar statusBar,
		ImportStaticsDialog importSts
		) throws Exception {
		
		//Show the loading status
		if ("S".equals(SR)) 
			statusBar.setText("Wait, loading SPS file..");
		else
			if ("R".equals(SR)) statusBar.setText("Wait, loading RPS file..");
			
		File file = new File(fileName);
		long size = file.length();
		long m = 0;
		
		FileReader fr = new FileReader(fileName);
		BufferedReader br = new BufferedReader(fr);
		String line = null;
		try {
		
		while ((line = br.readLine()) != null) {
			// After trimming, columns count from the first non-blank character.
			line = line.trim();
				
			m += line.length();
			// Progress counts trimmed characters against the file length, so it is only
			// approximate.
			statusBar.setProgressValue((float)m/size);
									
			//Skip the empty line
			if (line.equals("") ) continue;

			//Check if the line is an SPS Data line
			if (!line.startsWith(SR)) continue;
			// Trailing blank fields, cut off by the trim, are blank again in the 80-column record.
			line = String.format("%-80s", line);
			
			//Check if the line is an SPS M or K Data line
			String PMKL = line.substring(26,28);
			if (PMKL.equals("PM") || PMKL.equals("KL")) continue;
			
			//Create the SPS Event object
			SpsRpsData spsData = null;
			// A line whose numbers fail to parse is printed and skipped, and reading goes on.
			try {
				spsData = new SpsRpsData(line);
				spsData.uid = importSts.getMapID(
					spsData.lineNum, spsData.pointNum, "S".equals(SR));
			}
			catch (NumberFormatException ne) {
				System.out.println("Error to convert line \n" + line + 
					" from " + fileName);
				System.out.println(ne.getMessage());
			}
				
			if (spsData == null) continue;
			// Records are grouped by uid, and several lines may share one.
			ArrayList<SpsRpsData> list = spsDataMap.get(spsData.uid);
			if (list == null) {
				list = new ArrayList<SpsRpsData>();
				spsDataMap.put(spsData.uid, list);
			}
			list.add(spsData);
		}
		} finally {
			br.close();
			fr.close();
		}

		statusBar.setText("");
		statusBar.setProgressValue(0);
	}
	
	SpsRpsData getData(int uid) {
		ArrayList<SpsRpsData> list = spsDataMap.get(uid);
		if (list == null) return null;
		// Only the first record read for a uid is returned.
		return list.get(0);
	}

}
