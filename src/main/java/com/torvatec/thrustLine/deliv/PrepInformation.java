/*
 * Turns a processing log file into rows of section name and section text for display, and supplies
 * a table cell renderer that wraps such text. getData reads the file line by line. Each "$" header
 * line starts a new row, and a "$PREP" header adds two fixed rows for the input and output SEG-Y
 * file names. The same call also writes any parent log path it finds back into the caller's array.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.util.Debug;

import java.awt.Component;
import java.io.FileReader;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

public class PrepInformation {
	public static final int NUM_ROWS = 20;
	public static final String NAME = "PREP\n Signal Processing and Near-Surface Corrections \n";
	public static final String CONTENT = 
		"Perform signal processing of the edited shot records from PICKER.  After each process, examine the average amplitude spectrum, time-variant spectrum, and " 
		+ "the autocorrelogram for assessment and quality control of the processing parameters.  The signal processing for typical land data may include resampling, " 
		+ "inside muting for surface waves and outside trace muting, t-squared scaling for spherical spreading compensation, predictive deconvolution to compress the " 
		+ "source wavelet to a desired length and attenuate short-period multiples and reverberations, time-variant spectral whitening to account for signal nonstationarity and " 
		+ "thus flatten the spectrum within the recoverable signal passband, bandpass filtering, AGC, and f-x dip filtering of coherent"
		+ " linear noise such as surface waves.  Using the data attributes --- average amplitude spectrum, time-variant spectrum, and autocorrelogram, " 
		+ "we can decide on an optimum signal processing sequence with appropriate parameters.  At this stage, you also " 
		+ "apply statics corrections calculated in STATS.";

	
	public static final String COMPONENT_TAG = "Prep";

	/***************************************************************************
	 * Get data from file
	 **************************************************************************/
	public static String[][] getData(String[] fileName) {

		// An empty array is what callers get for a null name, a missing file or a read failure.
		String[][] data = new String[0][0];

		if (fileName[0] == null)
			return data;
		java.io.File file = new java.io.File(fileName[0]);
		if (!file.exists())
			return data;

		java.io.BufferedReader reader = null;
		try {
			reader = new java.io.BufferedReader(
					new FileReader(fileName[0]));
			String line = null;
			StringBuffer sb = null;
			boolean start = false;
			java.util.ArrayList	tag = new java.util.ArrayList(), value = new java.util.ArrayList();

			while ((line = reader.readLine()) != null) {
				
				line = line.trim();

                
                // The path kept is everything after the first colon; the line was trimmed as a
                // whole, so a leading space after the colon remains. Writing index 1 needs an
                // array of at least two elements. The line is not skipped afterwards, so inside an
                // open section it is also appended to that section's text.
                if(line.startsWith("PARENT LOG FILE:")) {
                    fileName[1]=line.substring(line.indexOf(":")+1);
                }
                
				if (line.length() == 0)
					continue;
				
				// Flushes any pending section, then pulls lines from the reader itself; the value
				// for each label is the line after it. Reading stops after the output name, and
				// the outer loop resumes from the following line.
				if(line.indexOf("$PREP")>=0) {
					if (sb != null)
						value.add(sb.toString());
					sb = null;
					start = false;
					tag.add(" Input sgy File");
					tag.add(" Output sgy File");
					
					line = reader.readLine();
					while (line != null) {
						line = line.trim();
						
						if(line.startsWith("Input sgy File")) {
							line = reader.readLine();
							value.add(line.trim()+"\n");
						} else if(line.startsWith("Output sgy File")) {
							line = reader.readLine();
							value.add(line.trim()+"\n");
                            break;
						}
						
						line = reader.readLine();
					}

					continue;
				}
				
				//A new section
				if (line.indexOf("$") >= 0) {

					// Each '$' becomes a space, so "$Statics" gives the tag " Statics". The
					// previous section's text is stored first, so tags and values stay paired by
					// position.
					tag.add((line.replace('$', ' ')));
					if (sb != null) 
						value.add(sb.toString());
					sb = new StringBuffer();
					start = true;
					continue;
				}

				//A terminate string
				if (line.indexOf("----") >= 0) {
					// Lines after a "----" line are dropped until the next "$" header reopens
					// collection.
					start = false;
					continue;
				}

				if (start) {
					
					char c = line.charAt(0);
					// Indents numeric lines, such as "-3.5" or "12 40", with a tab so that value
					// lines stand out under their labels.
					if(c=='-' || Character.isDigit(c))
						sb.append("\t");
					sb.append(line);
					sb.append("\n");
				}
			}
			//Wrap up
			if (sb != null) value.add(sb.toString());
				
			
			// Row i pairs tag i with value i, so both lists must have grown in step.
			data = new String[tag.size()][2];
			for (int i = 0; i < tag.size(); i++) {
			    data[i][0] = (String) tag.get(i);
			    data[i][1] = (String) value.get(i);
			}
			//help gc
			tag.clear(); value.clear();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (java.io.IOException ex) {
					Debug.printStackTrace(ex);
				}
			}
		}
					
		return data;
	}
	
	/**
	 * This is an inner class, so constructing it needs an enclosing PrepInformation instance.
	 */
	public class TextAreaRenderer extends JTextArea
    implements TableCellRenderer
    {
         public TextAreaRenderer()
         {
              setLineWrap(true);
              setWrapStyleWord(true);
         }

         public Component getTableCellRendererComponent(
         JTable jtable, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
         {
              setText((String)obj);
              // find the preferred height
              int height_wanted = (int)getPreferredSize().getHeight();
              // The row height is set only when it differs, so a row that already fits is not
              // resized again on every repaint.
              if (height_wanted != jtable.getRowHeight(row))
                   jtable.setRowHeight(row, height_wanted);
              return this;
           }
    }

}
