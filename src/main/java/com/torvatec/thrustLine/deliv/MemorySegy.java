/*
 * Loads chosen shot gathers from a SEG-Y reader into in-memory seismic data sources, using a modal
 * dialog to choose them. The constructor reads a binary shot index stored beside the SEG-Y file,
 * creating it through NewProject when it is absent. It then shows Start, End and Interval fields,
 * prefilled from the previous run's parameter file when that run used the same SEG-Y file. OK
 * checks the fields, stores them in start, end and skip, and saves them. getMemoryDataSource and
 * getCRPSegyData both walk that same shot stride, so they rely on those values and report progress
 * through the plot's listener. The static getMemoryReader instead copies every trace and fifteen
 * scaled header words.
 */
package com.torvatec.thrustLine.deliv;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.gui.util.Field;
import com.torvatec.gui.util.WindowUtil;
import com.torvatec.segy.Shot;
import com.torvatec.thrustLine.psdm.NewProject;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.memory.cgMemoryDataSource;
import com.quavilio.jgeo.seismic.memory.cgMemoryReader;
import com.quavilio.jgeo.seismic.memory.cgMemoryTraceHeaderField;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

//create memory based segy data source from a segy file
//selects the CRP domain shots to load
public class MemorySegy extends JDialog
 implements NewProject.Listener{
	private Frame frame;
	private cgSegyReader reader;
	/**
	 * Only its listener is used, to report progress while traces are copied or the shot index is
	 * built.
	 */
	private TracePlot plot;
	private String segyFileName;
	/**
	 * Inclusive trace ranges, one per shot; null when the shot index could not be read, or after
	 * dispose.
	 */
	private Shot[] shots;

	/**
	 * 1-based number of the first selected shot, from the dialog or the saved parameters.
	 */
	public int start;
	/**
	 * 1-based number of the last shot, inclusive.
	 */
	public int end;
	/**
	 * Count of shots passed over between picks: start 1, end 7, skip 2 selects shots 1, 4 and 7,
	 * and 0 takes every shot.
	 */
	public int skip;
	/**
	 * Position in the data source where each selected shot begins, plus a final entry holding the
	 * total: shots of 3 and 4 traces give [0, 3, 7].
	 */
	public ArrayList traceIndex;
	/**
	 * Computed as sample rate times samples per trace in getCRPSegyData, so it stays zero until
	 * that call.
	 */
	public float tMax;       //time length of the original shot gathers

	private Field startField;
	private Field endField;
	private Field skipField;
	public MemorySegy(Frame parent, cgSegyReader treader,
	 String fileName, TracePlot tplot){
		super(parent, true);
		this.setTitle("Input");
		frame = parent;
		reader = treader;
		plot = tplot;
		segyFileName = fileName;

		// The shot index must be read first because init shows shots.length and the trace total.
		readShotFile(fileName);
		// Without a shot index the dialog is neither built nor shown, and getCRPSegyData returns
		// null.
		if(shots == null)
			return;
		init();
		// Runs after init because it writes into the text fields that init creates.
		readParameters();
		pack();

		WindowUtil.showCentered(this);
	}
	//read the segy file specified by reader and returns a memory based reader
	//the reader contains CRP header+trace data. The header index: 0--sid, 1--sx,
	// 2--sy, 3--selev, 4--sdatum, 5--rid, 6--rx, 7--ry, 8--relev, 9--rdatum,
	// 10--cid, 11--cx, 12--cy, 13--celev, 14--cdatum
	// it also sets the sample rate
	public static cgMemoryReader getMemoryReader(cgSegyReader reader,
	 int elevScalar, int coodScalar, cgMemoryDataSource ds){
		// A zero scalar means no scaling.
		if( elevScalar == 0) elevScalar = 1;
		if( coodScalar == 0) coodScalar = 1;
		try{ //fill the memory data source from the input segy reader
			int numTrace = reader.getMetaData().getNumberOfTraces();
			float dt = (float) reader.getMetaData().getSampleRate();

			// ds must already hold numTrace traces and at least fifteen header fields; fewer makes
			// the fill throw, and the catch then returns null.
			int header = ds.getTraceHeaderFieldNum(); //header words
			// Field-major layout, so each row can be handed whole to one header field below.
			double[][] headers = new double[header][numTrace];
			cgTraceData data = new cgTraceData();
			int index = 0;
			for( int trace = 0; trace < numTrace; trace++ ){
				// One data object is reused for every trace, so its samples are copied into a new
				// array below before being stored.
				reader.process(trace,null,data);
				// Slots 0, 5 and 10 hold IDs and are stored without scaling.
				headers[0][trace] = reader.getTraceMetaData(trace).getFieldAsInt(201);
				// A negative scalar divides and a positive one multiplies, with int division
				// truncating: 123456 with -100 gives 1234, and with 10 gives 1234560.
				if( coodScalar < 0){
					headers[1][trace] = reader.getTraceMetaData(trace).getFieldAsInt(209) /
					 (-coodScalar);
				} else{
					headers[1][trace] = reader.getTraceMetaData(trace).getFieldAsInt(209)
					 * coodScalar;
				}
				if( coodScalar < 0){
					headers[2][trace] = reader.getTraceMetaData(trace).getFieldAsInt(210) /
					 (-coodScalar);
				} else{
					headers[2][trace] = reader.getTraceMetaData(trace).getFieldAsInt(210)
					 * coodScalar;
				}
				if( elevScalar < 0){
					headers[3][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2008) /
					 (-elevScalar);
				} else{
					headers[3][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2008)
					 * elevScalar;
				}
				if( elevScalar < 0){
					headers[4][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2009) /
					 (-elevScalar);
				} else{
					headers[4][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2009)
					 * elevScalar;
				}
				headers[5][trace] = reader.getTraceMetaData(trace).getFieldAsInt(202);
				if( coodScalar < 0){
					headers[6][trace] = reader.getTraceMetaData(trace).getFieldAsInt(211) /
					 (-coodScalar);
				} else{
					headers[6][trace] = reader.getTraceMetaData(trace).getFieldAsInt(211)
					 * coodScalar;
				}
				if( coodScalar < 0){
					headers[7][trace] = reader.getTraceMetaData(trace).getFieldAsInt(212) /
					 (-coodScalar);
				} else{
					headers[7][trace] = reader.getTraceMetaData(trace).getFieldAsInt(212)
					 * coodScalar;
				}
				if( elevScalar < 0){
					headers[8][trace] = reader.getTraceMetaData(trace).getFieldAsInt(207) /
					 (-elevScalar);
				} else headers[8][trace] = reader.getTraceMetaData(trace).getFieldAsInt(207) * elevScalar;
				if( elevScalar < 0){
					headers[9][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2010) /
					 (-elevScalar);
				} else headers[9][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2010) * elevScalar;
				headers[10][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2011);
				if( coodScalar < 0){
					headers[11][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2012) /
					 (-coodScalar);
				} else{
					headers[11][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2012)
					 * coodScalar;
				}
				if( coodScalar < 0){
					headers[12][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2013) /
					 (-coodScalar);
				} else{
					headers[12][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2013)
					 * coodScalar;
				}
				if( elevScalar < 0){
					headers[13][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2014) /
					 (-elevScalar);
				} else{
					headers[13][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2014)
					 * elevScalar;
				}
				if( elevScalar < 0){
					headers[14][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2015) /
					 (-elevScalar);
				} else{
					headers[14][trace] = reader.getTraceMetaData(trace).getFieldAsInt(2015)
					 * elevScalar;
				}

				float[] src = data.getSamples();
				// Gives each stored trace its own array instead of the buffer held by the shared
				// data object.
				float[] dst = new float[src.length];
				System.arraycopy(src, 0, dst, 0, src.length);
				ds.getTraceData(index++).setSamples(dst);
			}
			//process header data
			for(int field = 0; field < headers.length; field++){
				cgMemoryTraceHeaderField headerField = ds.getTraceHeaderField(field);
				headerField.setFieldData( headers[field] );
				headerField.setKeyType( 1 );
				if( field == 0 ){
					headerField.setName("Source ID");
				} else if( field == 1 ){
					headerField.setName("Source X");
				} else if( field == 2 ){
					headerField.setName("Source Y");
				} else if( field == 3 ){
					headerField.setName("Source Elevation");
				} else if( field == 4 ){
					headerField.setName("Source DATUM");
				} else if( field == 5 ){
					headerField.setName("Receiver ID");
				} else if( field == 6 ){
					headerField.setName("Receiver X");
				} else if( field == 7 ){
					headerField.setName("Receiver Y");
				} else if( field == 8 ){
					headerField.setName("Receiver Elevation");
				} else if( field == 9 ){
					headerField.setName("Receiver DATUM");
				} else if( field == 10 ){
					headerField.setName("CMP ID");
				} else if( field == 11 ){
					headerField.setName("CMP X");
				} else if( field == 12 ){
					headerField.setName("CMP Y");
				} else if( field == 13 ){
					headerField.setName("CMP Elevation");
				} else if( field == 14 ){
					headerField.setName("CMP DATUM");
				}
			}
			ds.setSampleRate(dt);
			cgMemoryReader mreader = new cgMemoryReader(ds);
			return mreader;
		} catch( Exception e ){
			Debug.printStackTrace(e);
		}
		return null;
	}
	//create memory key+data source for the selected traces and given sample number

	public cgMemoryDataSource getMemoryDataSource(int sampleNum, int hfs){
		// The count uses the same start, end and skip stride as getCRPSegyData, so the two sizes
		// agree.
		int numTrace = getSelectTraceCount();
		cgMemoryDataSource ds = new cgMemoryDataSource(numTrace, sampleNum, hfs);
		return ds;
	}
	//input a data source which includes trace header + trace data and then
	//fill the trace data according to the shot file
	//return the segy file based memory reader
	public cgMemoryReader getCRPSegyData(cgMemoryDataSource ds){
		// Null shots mean either the shot index failed to load or the dialog was disposed.
		if(shots == null){
			return null;
		}
		// Rebuilt on every call, so it always matches the data source that was filled most
		// recently.
		traceIndex = new ArrayList();
		try{
			int numTrace = ds.getNumberOfTraces();
			int sampleNum = reader.getMetaData().getSamplesPerTrace();
			float dt = (float)reader.getMetaData().getSampleRate();
			// Example: a sample rate of 0.004 and 1000 samples per trace give 4.0.
			tMax = dt * sampleNum;

			cgTraceData data = new cgTraceData();
			int index = 0;
			// Converts the 1-based shot numbers to array indexes: start 2, end 6, skip 1 visits
			// indexes 1, 3 and 5.
			for(int shotIndex = start -1; shotIndex <= end -1; shotIndex = shotIndex+skip+1){
				// The fraction is based on trace position rather than shot count, so it rises in
				// uneven steps when shots differ in size.
				plot.listener.statusUpdate( (1+index) / (float)numTrace);

				// Records where this shot's first trace will go before its traces are copied.
				traceIndex.add(new Integer(index));

				Shot shot = shots[shotIndex];
				// Shot bounds are inclusive trace numbers in the SEG-Y reader.
				for(int traceNo = shot.start; traceNo <= shot.end; traceNo++){
					reader.process(traceNo, null, data);
					float[] src = data.getSamples();
					float[] dst = new float[src.length];
					System.arraycopy(src, 0, dst, 0, src.length);
					// ds needs at least getSelectTraceCount() traces, which a source made by
					// getMemoryDataSource with the same selection provides.
					ds.getTraceData(index++).setSamples(dst);
				}
			}
			// The closing total lets shot k span traceIndex[k] to traceIndex[k+1]-1.
			traceIndex.add(new Integer(numTrace));
			//set the sample interval
			ds.setSampleRate(dt);
			cgMemoryReader mreader = new cgMemoryReader(ds);
			// Resets the progress display once the copy is finished.
			plot.listener.statusUpdate(0f);
			return mreader;
		} catch( Exception e ){
			Debug.printStackTrace(e);
		}
		return null;
	}
	// read the shot file, creating it first if it does not exist
	private void readShotFile(String segyName){
		// Replaces the last three characters of the name: "line1.sgy" becomes "line1.shot".
		String shotFileName = segyName.substring(0, segyName.length()-3)+"shot";
		File file = new File(shotFileName);
		if(!file.exists()){
			createShotTraceIndexFile(segyName);
		}
		RandomAccessFile shotFile = null;
		try{
			shotFile = new RandomAccessFile(shotFileName, "r");
			shotFile.seek(0);
			// File layout: an int shot count, four floats, then one record per shot.
			int shotCount = shotFile.readInt();
			shots = new Shot[shotCount];

			//skip the four float values following the shot count
			shotFile.readFloat();
			shotFile.readFloat();
			shotFile.readFloat();
			shotFile.readFloat();

			for(int i = 0; i < shotCount; i++){
				// Each Shot reads its own record from the current file position, so records must
				// be read in order.
				shots[i] = new Shot(shotFile);
			}
			shotFile.close();
		} catch(Exception e){
			// A null array tells the constructor to stop without building the dialog.
			shots = null;
			if(shotFile != null){
				try{ shotFile.close(); } catch(Exception ce){ }
			}
			Debug.printStackTrace(e);
		}
	}
	private int getTraceCount(){
		if(shots == null) return 0;
		int nTrace = 0;
		for(int i = 0; i < shots.length; i++){
			// Ranges are inclusive: start 10 and end 19 count as 10 traces.
			nTrace += shots[i].end - shots[i].start + 1;
		}
		return nTrace;
	}
	private int getSelectTraceCount(){
		if(shots == null) return 0;
		int nTrace = 0;
		for(int shotIndex = start-1; shotIndex <= end -1; shotIndex = shotIndex+skip+1){
			nTrace += shots[shotIndex].end - shots[shotIndex].start + 1;
		}
		return nTrace;
	}
	private void init(){
		Container contentPane = getContentPane();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		contentPane.setLayout(layout);
		int row = 0;
		// Each shot in the index is shown as one panel.
		JLabel label = new JLabel("Number of Panel :  " + shots.length);
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 0.0  ; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		label = new JLabel("Total Traces:  " + getTraceCount());
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 0.0  ; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(label, c);
		contentPane.add(label);

		// Defaults to the first shot.
		startField = new Field("Start", null, 0, 0, 50);
		startField.setText("1");
		startField.setColumns(6);
		// The row is not advanced here, so End shares this row and its 130-pixel left inset places
		// it to the right of Start.
		c.gridx = 0;   c.gridy = row  ;
		c.weightx = 0.0  ; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);
		layout.setConstraints(startField, c);
		contentPane.add(startField);

		endField = new Field("End", "");
		endField.setText("" + shots.length);
		endField.setColumns(6);
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 0.0  ; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 130, 0, 10);
		layout.setConstraints(endField, c);
		contentPane.add(endField);

		skipField = new Field("Interval ", null, 0, 0, 50);
		// Defaults to 0, so every shot from Start to End is selected.
		skipField.setText("0");
		skipField.setColumns(6);
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 0.0  ; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 10, 0, 10);
		layout.setConstraints(skipField, c);
		contentPane.add(skipField);


		JButton runner = new JButton("OK");
		c.gridx = 0;   c.gridy = row++;
		c.weightx = 0.0  ; c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(20, 0, 10, 0);
		layout.setConstraints(runner, c);
		contentPane.add(runner);

		ActionListener l = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				apply();
			}
		};
		runner.addActionListener(l);
	}
	private void apply(){
		String msg = null;
		try{
			start = Integer.parseInt(startField.getText());
			end = Integer.parseInt(endField.getText());
			skip = Integer.parseInt(skipField.getText());

			// Each later failed check overwrites the message, so only the last one is shown: start
			// 0 with skip -1 reports the skip.
			if(start <= 0)   msg = "start is not valid";
			if(end > shots.length) msg = "end is not valid";
			if(skip < 0)     msg = "skip is not valid";
		}catch(Exception e){
			// Non-numeric text lands here.
			msg = "Input is not valid";
		}
		if(msg != null){
			JOptionPane.showMessageDialog(frame, msg, "Error",
			 JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Hides the dialog before the selection is written to the parameter file.
		this.setVisible(false);
		saveParameters();
		return;
	}
	public void close(){
		this.setVisible(false);
		this.dispose();
	}
	/**
	 * Drops the references this dialog holds before the normal Swing disposal.
	 */
	public void dispose(){
		frame = null;
		reader = null;
		plot = null;
		shots = null;
		super.dispose();
	}
       private void createShotTraceIndexFile(String segyFileName){
		NewProject project = new NewProject(segyFileName);
		// Registering this dialog lets NewProject report progress through setProgressBar while it
		// builds the index.
		project.addListener(this);
		project.createShotTraceFile(0);
		// Resets the progress display after the index has been built.
		plot.listener.statusUpdate(0f);
	}
	/**
	 * Passes NewProject's progress value on to the plot's status display.
	 */
	public void setProgressBar(float value){
		plot.listener.statusUpdate(value);
	}
	//read the parameters used in the previous run
	//format
	//segyfile
	//start  end skip
	private void readParameters(){
		String fileName = FileNameManager.getFileName("_deliv_crp_select.parms");
		if(fileName == null) return;
		File file = new File(fileName);
		if( !file.exists() || !file.canRead() || file.isDirectory())  return;
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(file));
			// Line one holds the SEG-Y name and line two holds start, end and skip separated by
			// whitespace.
			String segyName = reader.readLine().trim();
			String line = reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line);
			// Values are stored in the fields even when the SEG-Y name differs; only the text
			// fields are left untouched then.
			start = Integer.parseInt(tokenizer.nextToken().trim());
			end = Integer.parseInt(tokenizer.nextToken().trim());
			skip = Integer.parseInt(tokenizer.nextToken().trim());
			reader.close();
			if(segyName.compareTo(segyFileName) == 0){
				startField.setText(""+start);
				endField.setText(""+end);
				skipField.setText(""+skip);
			}
		} catch(Exception e){
			if(reader != null){
				try{ reader.close(); } catch(Exception ce){ }
			}
		}
		return;
	}
	private void saveParameters(){
		String fileName = FileNameManager.getFileName("_deliv_crp_select.parms");
		if(fileName == null) return;
		try{
			FileOutputStream stream = new FileOutputStream(fileName);
			PrintWriter writer = new PrintWriter(stream);
			// Writes the two-line layout that readParameters parses; write errors are dropped.
			writer.println(segyFileName);
			writer.println(start +"  "+end +"  " + skip);
			writer.flush();
			writer.close();
			stream.close();
		} catch(Exception e){
		}
	}
}
