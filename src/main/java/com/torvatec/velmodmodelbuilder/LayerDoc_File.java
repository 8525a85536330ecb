/*
 * Reads and writes the document's layers as text files. loadLines parses a header holding the
 * layer count and then, for each layer, an id/offset/type line followed by counted lists of master
 * and view points. saveLines writes the same layout with an extra z column that loading ignores,
 * while saveLinesPreMig writes only view points as grid indexes. On failure each method prints the
 * stack trace, shows an error dialog and returns false; each resets the status message when it
 * finishes, whether or not it succeeded.
 */
package com.torvatec.velmodmodelbuilder;

import com.torvatec.Debug;
import com.torvatec.util.Point;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class LayerDoc_File {

	private LayerDoc doc;
	public  String   fileName;
	
	public LayerDoc_File(LayerDoc doc) {
		this.doc = doc;
	}

/**
 * The document's layers are replaced only after the whole file has been parsed, so a bad file
 * leaves them unchanged. A missing line makes readLine return null, and the StringTokenizer then
 * throws, which lands in the catch.
 */
public boolean loadLines(String fileName, Frame frame) {
    if(fileName==null) return false;
	File file = new File(fileName);
	if(!(file.exists() && file.canRead() && !file.isDirectory())) {
		return false;
	}

    doc.statusUpdate(0.0f, "Wait, Loading Data ...");

	ArrayList lineSet = new ArrayList();
	BufferedReader reader = null;
	try {
		reader = new BufferedReader(new FileReader(file));

		String line   = null;
		StringTokenizer tokenizer = null;

		line          = reader.readLine();
		tokenizer     = new StringTokenizer(line);
		// The first token on each header line is a label and is skipped; only the numbers after it
		// are read.
		tokenizer.nextToken();
		int nLayer = Integer.parseInt(tokenizer.nextToken());

		for(int i=0; i<nLayer; i++) {
	        doc.statusUpdate((1.0f+i)/nLayer);
				
			Line layer = new Line();

            line          = reader.readLine();
            tokenizer     = new StringTokenizer(line);
            tokenizer.nextToken();
            layer.id      = Integer.parseInt(tokenizer.nextToken());
            layer.offset  = Float.parseFloat(tokenizer.nextToken());
            layer.type	  = Integer.parseInt(tokenizer.nextToken());

			line          = reader.readLine();
			tokenizer     = new StringTokenizer(line);
			tokenizer.nextToken();
			int np        = Integer.parseInt(tokenizer.nextToken());

			for(int j=0; j<np; j++) {
				line      = reader.readLine();
				tokenizer = new StringTokenizer(line);
				// Only x and y are read, so the third column that saveLines writes is ignored.
				float x = Float.parseFloat(tokenizer.nextToken());
				float y = Float.parseFloat(tokenizer.nextToken());
				layer.addMasterPoint(x, y);
			}

			line          = reader.readLine();
			tokenizer     = new StringTokenizer(line);
			tokenizer.nextToken();
			np            = Integer.parseInt(tokenizer.nextToken());

			for(int j=0; j<np; j++) {
				line      = reader.readLine();
				tokenizer = new StringTokenizer(line);
				float x = Float.parseFloat(tokenizer.nextToken());
				float y = Float.parseFloat(tokenizer.nextToken());
				layer.addViewPoint(x, y);
			}

			lineSet.add(layer);
		}
		reader.close();

		// Records the loaded layers as an undo snapshot and marks them as unchanged.
		doc.lineSet = lineSet;
        doc.addUndoSet();
        doc.lineDirty = false;
		this.fileName = fileName;
	}catch(Exception e) {
		Debug.printStackTrace(e);
		Debug.closeQuietly(reader);
        String err= "Error: To load line file. \n"+fileName+"\n"+e.getMessage();
		JOptionPane.showMessageDialog(frame, err, "Error", JOptionPane.ERROR_MESSAGE);
        doc.statusUpdate(0.0f, "");
		return false;
	}
    doc.statusUpdate(0.0f, "");
	return true;
}

public boolean saveLines(String fileName, Frame frame) {
    doc.statusUpdate(0.0f, "Wait, Saving Data ...");
	try {
		FileOutputStream stream = new FileOutputStream(fileName);
		PrintWriter writer = new PrintWriter(stream);

		int nLayer = doc.getLayerCount();
		writer.println("nLines  "+nLayer);
		
		for (int i = 1; i <= nLayer; i++) {
	        doc.statusUpdate((float)i/nLayer);
			Line line = doc.getLayer(i - 1);
			// Layer header: a label with a 1-based number, then id, offset and type, in the order
			// loadLines reads them.
			writer.println("Line"+ i +"    "+line.id+"    "+line.offset+"    "+line.type);

			int np = line.getMasterPointCount();
			writer.println("Master_Points  " + np);

			for (int j = 0; j < np; j++) {
				Point p = line.getMasterPoint(j);
				writer.println(p.x + "  " + p.y+"  "+p.z);
			}
            
			np = line.getViewPointCount();
			writer.println("View_Points  " + np);
			for (int j = 0; j < np; j++) {
				Point p = line.getViewPoint(j);
				writer.println(p.x + "  " + p.y+"  "+p.z);
			}
		}

		writer.flush();
		writer.close();
		stream.close();
		// PrintWriter does not throw on write errors, so checkError is tested to turn a failed
		// write into an IOException that reaches the dialog.
		if (writer.checkError())
			throw new IOException("Could not write " + fileName);
        doc.lineDirty = false;
		this.fileName = fileName;
        
        doc.statusUpdate(0.0f, "");
		return true;
	}catch(Exception e) {
		Debug.printStackTrace(e);
		JOptionPane.showMessageDialog(frame,"Error: To save lines \n"+e.getMessage(),
            "Error", JOptionPane.ERROR_MESSAGE);
        doc.statusUpdate(0.0f, "");
		return false;
	}
}
public boolean saveLinesPreMig(JDialog frame, String fileName, float zMin, float dz, int nz) {
    doc.statusUpdate(0.0f, "Wait, Saving Data ...");
	try {
		FileOutputStream stream = new FileOutputStream(fileName);
		PrintWriter writer = new PrintWriter(stream);

		int nLayer = doc.getLayerCount();  
		// Layers are written one after another with no count or separator, one "iz ix" line per
		// view point; lineDirty and fileName are left as they were.
		for (int i = 1; i <= nLayer; i++) {
	        doc.statusUpdate((float)i/nLayer);
			Line line = doc.getLayer(i - 1);
            int np = line.getViewPointCount();
			for (int j = 0; j < np; j++) {
				Point p = line.getViewPoint(j);
                // ix is the truncated x less one, and iz is (y - zMin)/dz truncated and clamped to
                // 0..nz-1; for example, zMin 0, dz 10 and nz 50 give iz 2 for y = 25 and iz 49 for
                // y = 900.
                int ix = (int)p.x-1;
                int iz = (int)((p.y-zMin)/dz);
                if(iz<0)       iz=0;
                else if(iz>=nz) iz=nz-1;     
				writer.println(iz + "  " + ix);
			}
		}

		writer.flush();
		writer.close();
		stream.close();
		if (writer.checkError())
			throw new IOException("Could not write " + fileName);
        
        doc.statusUpdate(0.0f, "");
		return true;
	}catch(Exception e) {
		Debug.printStackTrace(e);
		JOptionPane.showMessageDialog(frame,"Error: To save lines \n"+e.getMessage(),
            "Error", JOptionPane.ERROR_MESSAGE);
        doc.statusUpdate(0.0f, "");
		return false;
	}
}

}
