/*
 * Parses one fixed-column SPS or RPS record into typed fields by cutting it at set columns. A
 * blank field keeps its default, and a bad number is rethrown with the text that failed.
 * getNumText keeps only the digits of the line-number field.
 */
package com.torvatec.geom;

/**
 * The SPS or RPS data field
 */
public class SpsRpsData {
	int lineNum = -1;
	int pointNum = 0;
	/**
	 * NaN marks a record whose statics column was blank.
	 */
	float statics = Float.NaN;
	float depth = 0f;
	float datum = 0f;
	int upholeTime = 0;
	float waterDepth = 0f;
	double x = 0;
	double y = 0;
	float elevation = 0f;
	short sweep = 0;
	int uid = -1;
	
	/**
	 * The line must reach column 71, or substring throws, and that exception is not caught here.
	 */
	SpsRpsData(String line) throws Exception {
		String text = "";
		try {
			text = line.substring(1,17).trim();
			// Drops every non-digit, so "L12A" becomes "12"; if no digits remain, lineNum stays
			// -1.
			text = this.getNumText(text);
			if (!text.equals("")) lineNum = Integer.parseInt(text);
			
			text = line.substring(17,25).trim();
			// Point numbers are scaled by 100: "105.5" gives 10550 and "105" gives 10500.
			if (text.indexOf('.') > 0)
				pointNum = Math.round(100*Float.parseFloat(text));
			else
				pointNum = 100*Integer.parseInt(text);
			// For S records, the index digit in column 25 is added, so "105" with index "2" gives
			// 10502.
			if (line.startsWith("S")) {
				text = line.substring(25,26).trim();
				if (text.length() > 0)
					pointNum += Integer.parseInt(text);				
			}
			
			text = line.substring(28,32).trim();
			if (text.length() > 0) statics = (float)Integer.parseInt(text);
			
			text = line.substring(32,36).trim();
			if (text.length() > 0) depth = Float.parseFloat(text);
			
			text = line.substring(36,40).trim();
			if (text.length() > 0) datum = Float.parseFloat(text);
			
			text = line.substring(40,42).trim();
			if (text.length() > 0) upholeTime = Integer.parseInt(text);
		
			text = line.substring(42,46).trim();
			if (text.length() > 0) waterDepth = Float.parseFloat(text);
			
			text = line.substring(46,55).trim();
			if (text.length() > 0) x = Double.parseDouble(text);
			
			text = line.substring(55,65).trim();
			if (text.length() > 0) y = Double.parseDouble(text);
			
			text = line.substring(65,71).trim();
			if (text.length() > 0) elevation = Float.parseFloat(text);
			
			// A 'V' in column 26 sets sweep to 1000; any other character sets it to 1.
			if (line.substring(26,27).equals("V"))
				sweep = 1000;
			else
				sweep = 1;
		}
		catch (NumberFormatException e) {
			throw new java.lang.NumberFormatException("NumberFormatException:" + e.getMessage() + " " + text);
		}
	}

	
	private String getNumText(String text) {
		String str = "";
		char c0 = '0';
		char c9 = '9';
		for (int i=0; i<text.length(); i++) {
			char c = text.charAt(i);
			if (c >= c0 && c <= c9) str = str + c;
		}
		return str;
	}
}
