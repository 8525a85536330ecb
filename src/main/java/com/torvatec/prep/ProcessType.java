/*
 * Keeps an ordered chain of processing steps read from a parameter text file, where entry 0 is the
 * unprocessed input and each later entry holds a named step, its typed parameters and, once
 * computed, its trace bytes. It builds a two-row Swing panel: the top row lists step names with
 * the current one highlighted, and the bottom row shows editable widgets for the current step's
 * parameters. Pressing Enter validates the edits, writes them back into the file lines and the
 * file, and discards the results of the current step and every later one. Trace results move
 * between memory and per-step cache files whose paths come from the Listener: steps two behind or
 * two ahead of the current one are written out on background threads and read back on demand.
 * Parameters must be loaded before any navigation, since most methods index the step list
 * directly.
 */
package com.torvatec.prep;

import com.torvatec.gui.util.ActionPanel;
import com.torvatec.gui.util.TomoFileDialog;
import com.torvatec.util.Debug;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

class ProcessType implements KeyListener{
	
	/**
	 * Default axis labels, used when a step has no <X> or <Y> tag.
	 */
	final private String topLabel  = "Receiver Offset";
	final private String leftLabel = "Time (s)";
	
	/**
	 * Every line of the parameter file, trimmed; setProcess parses these, and edits are written
	 * back into them in place before saveFile rewrites the whole file.
	 */
	private ArrayList<String>  parmLines;
	private String fileName;
	/**
	 * Entry 0 is always the "Original" step created by setProcess; the rest follow the file's
	 * section order.
	 */
	private ArrayList<PrepProcessData> processData;
	/**
	 * The current step's widgets, flattened in a fixed order that updateParms and setParameter
	 * walk by position. Each parameter contributes a label or QC button, then its widgets: one
	 * text field per value for types 1-3, one checkbox for type 4, or "[", one radio button per
	 * choice and "]" for type 5.
	 */
	private ArrayList<JComponent> parmList;

	/**
	 * First step name and first parameter widget shown in each row; the arrow buttons scroll them.
	 */
	private int    displayIndex1;
	private int    displayIndex2;
	/**
	 * Parameter whose QC button was pressed last, or -1 when none; reset each time the widgets are
	 * rebuilt.
	 */
	private int qcIndex = -1;
	
	public int    processIndex;
	public JPanel mainPanel;
	private JPanel processNamePanel;
	private JPanel processParmPanel;
	public String outSegyFileName;
	/**
	 * Settings read from the "$prep" section; these defaults stay when the section lacks them.
	 */
	public int outputFileFlag = 1;
	public int outputFileType = 5;
	public int showComment   = 0;
	public int cpuCount;
	
	public JLabel  nameLabel;
 	
	private Listener listener;
	
	/**
	 * Holds the background threads that write traces to cache files, so dispose can interrupt them
	 * all at once.
	 */
	private ThreadGroup tgroup=new ThreadGroup("ProcessType");
	
	/**
	 * Read cursor into parmLines, shared by setProcess and setProcessData while parsing one
	 * section after another.
	 */
	private int lineIndex;
	
	public ProcessType(Listener listener){
		this.listener    = listener;
		createProcessPanel();
		// The parameter row listens for Enter and takes focus so that the key reaches keyPressed.
		processParmPanel.addKeyListener(this);
		processParmPanel.requestFocus();
	}
	
	/**
	 * Reads the next step's traces back from its cache file if they are not in memory. Returns
	 * true when there is no next step or its data is already loaded, otherwise the result of
	 * loadTraces, which is false when no cache file exists.
	 */
	public boolean prepareNextProcess(){
		if(processIndex+1==processData.size()) return true;
		PrepProcessData dd=processData.get(processIndex+1);
		if(dd.header==null) return loadTraces(processIndex+1);
	        return true;
	}
	public boolean nextProcess(){
		if(processData.size()==1) return false;
		// Moving past the last step wraps around to step 0.
		if(processIndex==processData.size()-1) processIndex=0;
		else processIndex++;
		displayIndex2=0;
		setProcessParms();
		displayProcessName();
		displayProcessParms();
		// Check-only pass: rejects invalid widget values without storing anything. The index has
		// already advanced when this returns false.
		if(updateParms(0,true)==-1) 
		    return false;
		processParmPanel.requestFocus();
		return true;
	}
	public boolean previousProcess(){
		if(processData.size()==1) return false;
		// Unlike nextProcess, there is no wrap at step 0.
		if(processIndex==0) return false;
		else processIndex--;
		
		displayIndex2=0;
		setProcessParms();
		displayProcessName();
		displayProcessParms();
		processParmPanel.requestFocus();
	        
		// Mirrors setTraces, which writes out the step two behind: going back writes out the step
		// two ahead, so in-memory results stay near the current step.
		final int saveIndex=processIndex+2;
		new Thread(tgroup,"PreviousSave"){
		    public void run(){
			saveProcess(saveIndex);
		    }
	        }.start();
		return true;
	}
	
	/**
	 * Advances to the next step, rebuilds its widgets and checks them with flag 3, which parses
	 * every numeric value and prefixes errors with the step name. The index stays advanced even
	 * when the check fails.
	 */
	public boolean isParameterValid(){
		processIndex++;
		setProcessParms();
		if(updateParms(3,true)==-1) return false;
		return true;
	}
	
	public void startProcess0(){
		processIndex=0;
		displayIndex1=0;
		displayIndex2=0;
		
		setProcessParms();
		displayProcessName();
		displayProcessParms();
		// Starting over discards every step's results and cache files.
		disposeProcess(0,0);
	}
	
	/**
	 * Drops in-memory results for steps from start up to np-1 and deletes their cache files.
	 * Because np is the larger of the list size and end, indices past the list only delete files;
	 * copyOldData uses this to remove files left by a longer old chain. Example: start 3, five
	 * steps, end 8: steps 3 and 4 are cleared in memory and cache files 3 to 7 are deleted.
	 */
	private void disposeProcess(int start,int end){
	    if(processData==null) return;
	    int np=Math.max(processData.size(), end);
	    
	    Debug.printMessage("Process is changed from : "+start);
	    for(int i=start;i<np;i++){
                if(i<processData.size()){
		    PrepProcessData dd=processData.get(i);
		    dd.traces=null;
		    dd.header=null;
		    dd.nr=0;
		    dd.nt=0;
		    dd.dt=0.0f;
		}
            	if(listener!=null){
        	    String eachTmp=listener.getCachedName(i);
        	    File tmpFile=new File(eachTmp);
        	    if(tmpFile.exists() && tmpFile.delete())
        		Debug.printMessage("TMP file is Removed : "+eachTmp);
        	}
		
            }
	}
	/**
	 * An end of 0 means "up to the list size", so this discards the results and cache files of the
	 * given step and every step after it.
	 */
	public void startProcess(int start){
	    processIndex=start;
	    disposeProcess(start,0);
	}
	/**
	 * Scans forward from start for the first step whose name matches exactly (case-sensitive),
	 * then clears that step and all later ones, including their parameter lists. A null name
	 * clears from start itself. Returns the cleared start index, or -1 when no step matches or
	 * start is past the end.
	 */
	public int clearProcess(String name,int start){
	    int np=processData.size();
	    if(name!=null){
		for(;start<np;start++){
	            PrepProcessData dd=processData.get(start);
	            if(dd.name.compareTo(name)==0) break;
		}
	    }
	    if(start>=np) return -1;
	    for(int i=start;i<np;i++) {
		PrepProcessData dd=processData.get(i);
		dd.clear();
	    }
	    return start;
	}
	//type: 0-Mute   1-Top  2-Bot
	public boolean startProcessFromMute(int type){
	    int start=-1;
	    int np=processData.size();
	    for(int i=1;i<np;i++){
		PrepProcessData dd=processData.get(i);
		String name=dd.name;
		if((type==0 && 
		    (name.equalsIgnoreCase("MuteInside") ||
		     name.equalsIgnoreCase("MuteOutside"))) ||
	           (type==1 && 
		    (name.equalsIgnoreCase("MuteOutside"))) ||
		   (type==2 && 
		    (name.equalsIgnoreCase("MuteInside")))){
		    start=i;
		    break;
		}
	    }
	    if(start==-1) return false;
	    if(start>processIndex) return false;
	    
	    startProcess(start);
	    copyProcessTrace(start-1,start);
	    displayProcessName();
	    displayProcessParms();
	    return true;
	}
	
	//note: no matter which trace are shown, the trace data is changed.
	public void copyProcessTrace(int index1,int index2){
	    PrepProcessData dd=processData.get(index1);
	    if(dd==null) return;
	    if(dd.traces==null||dd.header==null){
		String tmpFile=listener.getCachedName(index1);
		if(new File(tmpFile).exists()){
		    RandomAccessFile raf=null;
		    try{
		        raf=new RandomAccessFile(tmpFile,"r");
		        // The layout follows SEG-Y: a 3600-byte file header, then traces each made of a
		        // 240-byte header and samples. Bytes 114-117 of the first trace header hold the
		        // sample count and the sample interval in microseconds, turned here into seconds.
		        dd.header=new byte[3600];
		        raf.read(dd.header,0,3600);
		        raf.seek(3600+114);
		        dd.nt=raf.readUnsignedShort();
		        dd.dt=(raf.readShort())/1000000.0f;
                
			// Each trace is 240 header bytes plus 4 bytes per sample. Example: nt 1000 gives n
			// 4240, and a 46000-byte file gives nr (46000-3600)/4240 = 10.
			int n=240+4*dd.nt;
	    		dd.nr=(int)((raf.length()-3600)/n);
		        dd.traces=new byte[dd.nr*n];
		        
		        raf.seek(3600);
			// One read may return fewer bytes than asked; the message is printed only on a full
			// read, but the array keeps its full size either way.
			int total=raf.read(dd.traces);
			if(total==dd.nr*n){
			    Debug.printMessage("Reading "+tmpFile+"  OK");
			}
		    }catch(IOException e){Debug.printStackTrace(e);}
		    finally{
		        if(raf!=null)
			try{raf.close();}catch(IOException e){Debug.printStackTrace(e);}
		    }
		}
	    }
	    PrepProcessData dd2=processData.get(index2);
	    if(dd2==null) return;
	    dd2.nr=dd.nr;
	    dd2.nt=dd.nt;
	    dd2.dt=dd.dt;
	    
	    // Fresh arrays are allocated for the target, so later changes to one step's traces leave
	    // the other's alone.
	    int m=240+4*dd2.nt;
	    dd2.traces=new byte[dd2.nr*m];
	    System.arraycopy(dd.traces,0,dd2.traces,0,dd2.nr*m);
		       
	    dd2.header=new byte[3600];
	    System.arraycopy(dd.header,0,dd2.header,0,3600);
	}

	public int getProcessDataIndex(){
	    return processIndex;
	}
	public int getProcessDataSize(){
	    return processData.size();
	}
	public String getProcessDataName(int i){
	    PrepProcessData dd=processData.get(i);
	    return dd.name;
	}
	public String getProcessDataParameter(int i){
	    PrepProcessData dd=processData.get(i);
	    // The first value of the first parameter group; the overload below picks the group.
	    PrepParameterData pdata=dd.parms.get(0);
	    return pdata.string[0];
	}
	
	public String getProcessDataParameter(int i,int j){
	    PrepProcessData dd=processData.get(i);
	    PrepParameterData pdata=dd.parms.get(j);
	    return pdata.string[0];
	}
	public String getProcessName(){
		PrepProcessData dd=processData.get(processIndex);
		return dd.name;
	}
	public String getProcessTitle(int index){
		PrepProcessData dd=processData.get(index);
		return dd.title;
	}
	
	public String getProcessXLabel(int index){
		PrepProcessData dd=processData.get(index);
		if(dd.xLabel.length()>0) return dd.xLabel;
		return topLabel;	
	}
	public String getProcessYLabel(int index){
		PrepProcessData dd=processData.get(index);
		if(dd.yLabel.length()>0) return dd.yLabel;
		return leftLabel;	
	}
	public String getColorBarName(int index){
	    if(index<0) return "";
	    PrepProcessData dd=processData.get(index);
	    return dd.color;
	}
	public String getActionName(int index){
	    if(index<0) return "";
	    PrepProcessData dd=processData.get(index);
	    return dd.actionClass;
	}

	public boolean hasColor(int index){
	    if(index<0) return false;
	    PrepProcessData dd=processData.get(index);
	    if(dd.color.length()>0) return true;
	    return false;
	}
	public boolean hasOverlayData(int index){
	    if(index<0) return false;
	    PrepProcessData dd=processData.get(index);
	    return dd.overlay;
	}
	public String getOverlayFileName(int index){
	    if(index<0) return null;
	    PrepProcessData dd=processData.get(index);
	    if(!dd.overlay) return null;
	    int count=dd.parms.size();
	    if(count<=0) return null;
	    PrepParameterData pdata=dd.parms.get(0);
	    String overFile=pdata.string[0]; //always
	    return overFile;
	}
	
	/**
	 * Negative indices here and in the following getters fall back to step 0, the original traces.
	 */
	public byte[] getTraces(int index){
		if(index<0) index=0;
		PrepProcessData dd=processData.get(index);
		return dd.traces;
	}
	public int getNR(int index) {
		if(index<0) index=0;
		PrepProcessData dd=processData.get(index);
		return dd.nr;
	}
	public int getNT(int index) {
		if(index<0) index=0;
		PrepProcessData dd=processData.get(index);
		return dd.nt;
	}
	public float getDT(int index) {
		if(index<0) index=0;
		PrepProcessData dd=processData.get(index);
		return dd.dt;
	}
	public float getStartX(int index) {
		if(index<0) index=0;
		PrepProcessData dd=processData.get(index);
		return dd.minx;
	}
	public float getEndX(int index) {
		if(index<0) index=0;
		PrepProcessData dd=processData.get(index);
		return dd.maxx;
	}
	/**
	 * Always 0; the stored start value is not used here.
	 */
	public float getStartY(int index) {
		if(index<0) index=0;
		PrepProcessData dd=processData.get(index);
		return 0.0f;
	}
	/**
	 * Stores results on the current step, then writes the step two behind to its cache file on a
	 * background thread, which releases its arrays. Example: at step 5, step 3 is written out; at
	 * steps 0 and 1 nothing is.
	 */
	public void setTraces(byte[] traces,int nr,int nt,float dt,float st){
		PrepProcessData dd=processData.get(processIndex);
		dd.traces=traces;
		dd.nr=nr;
		dd.nt=nt;
		dd.dt=dt;
		dd.start=st;
		
		freeTraces(processIndex-2);
	}
	
	public void freeTraces(final int index){
	    if(index>=0)
            new Thread(tgroup,"NextSave"){
	        public void run(){
		    saveProcess(index);
	        }
            }.start();
	}
	/**
	 * Does nothing when the index is past the list, no output file name is set, or the step has no
	 * results in memory. On success the arrays are dropped to free memory; on an IOException they
	 * stay.
	 */
	private void saveProcess(int prepIndex){
	    if(processData.size()<=prepIndex||outSegyFileName==null) return;
	        
	    String tmpFile=listener.getCachedName(prepIndex);
	    PrepProcessData dd=processData.get(prepIndex);

            if(dd==null||dd.header==null||dd.traces==null) return;
	    RandomAccessFile raf=null;
	    try{
		raf=new RandomAccessFile(tmpFile,"rw");
		// Header then traces, the same layout loadTraces and copyProcessTrace read back.
		raf.write(dd.header);
		raf.write(dd.traces);

		dd.traces=null;
		dd.header=null;
	    }catch(IOException i){Debug.printStackTrace(i);}
	    finally{
	        if(raf!=null)
		try{raf.close();}catch(IOException e){Debug.printStackTrace(e);}
	    }
	}
	/**
	 * Reads a step's header and traces from its cache file using the SEG-Y offsets described in
	 * copyProcessTrace. Returns false for a negative index, a missing file or an IOException, and
	 * true otherwise, even after a short read.
	 */
	public boolean loadTraces(int process){
		if(process<0) return false;

		String tmpFile=listener.getCachedName(process);
		if(!new File(tmpFile).exists()){
		    return false;
		}
		RandomAccessFile raf=null;
		try{
		    raf=new RandomAccessFile(tmpFile,"r");

		    PrepProcessData dd=processData.get(process);
		    dd.header=new byte[3600];
		    raf.read(dd.header,0,3600);
		    raf.seek(3600+114);
		    dd.nt=raf.readUnsignedShort();
		    dd.dt=(raf.readShort())/1000000.0f;
                
		    int n=240+4*dd.nt;
		    dd.nr=(int)((raf.length()-3600)/n);
		    dd.traces=new byte[dd.nr*n];
		        
		    raf.seek(3600);
		    int total=raf.read(dd.traces);
	
		    if(total==dd.nr*n){
		        Debug.printMessage("Reading "+tmpFile+"  OK");
		    }
		    return true;
		}catch(IOException e){Debug.printStackTrace(e);}
		finally{
		    if(raf!=null)
			try{raf.close();}catch(IOException e){Debug.printStackTrace(e);}
		}
		return false;
	}
	
	public void setXRange(float min,float max){
		PrepProcessData dd=processData.get(processIndex);
		dd.minx=min;
		dd.maxx=max;
	}
	
	public void setHeader(byte[] header){
		PrepProcessData dd=processData.get(processIndex);
		dd.header=header;
	}
	
	public byte[] getHeader(int index){
		if(index<0) index=0;
		PrepProcessData dd=processData.get(index);
		return dd.header;
	}
	
	/**
	 * These accessors all act on the current step: ig selects a parameter group and ip a value
	 * within it.
	 */
	public int getNumberOfParameterGroup(){
	        PrepProcessData dd=processData.get(processIndex);
		return dd.parms.size();
	}
	public String getNameOfParameter(int ig){
	        PrepProcessData dd=processData.get(processIndex);
		PrepParameterData pdata=dd.parms.get(ig);
		return pdata.name;
	}
	public int getNumberOfParameter(int ig){
	        PrepProcessData dd=processData.get(processIndex);
		PrepParameterData pdata=dd.parms.get(ig);
		return pdata.number;
	}
	public int getTypeOfParameter(int ig){
	        PrepProcessData dd=processData.get(processIndex);
		PrepParameterData pdata=dd.parms.get(ig);
		return pdata.type;
	}
	public String getDataOfParameter(int ig,int ip){
	        PrepProcessData dd=processData.get(processIndex);
		PrepParameterData pdata=dd.parms.get(ig);
		return pdata.string[ip];
	}
	public void setParameterData(String str,int ig,int ip){
	        PrepProcessData dd=processData.get(processIndex);
		PrepParameterData pdata=dd.parms.get(ig);
		pdata.string[ip]=str;
	}
	
	
	/**
	 * Without PlotParameters, the "#Gather Sequence" line is kept as plain text and not parsed.
	 */
	public boolean loadProcessParameters(String fileName, int checkFlag) {
	    return loadProcessParameters(fileName,checkFlag,null);
	}
	public boolean loadProcessParameters(String fileName,
	    int checkFlag,PlotParameters plotParameters) {
	    // The previous chain and position are kept so that, with checkFlag 1, the results of steps
	    // that have not changed can be reused.
	    int previousIndex=processIndex;
	    ArrayList<PrepProcessData> previousData=processData;
		
	    // A load failure only shows a dialog; parsing then goes on with whatever lines were kept,
	    // which is none after an exception, leaving only the Original step. The method always
	    // returns true.
	    if(!loadFile(fileName,plotParameters)){
		JOptionPane.showMessageDialog(listener.getFrame(), 
		        "Error detected in "+fileName+"\n"+
			"possibly the data path has been changed.\n"+
			"Click the <PS> button and save parameters to proceed.",
			"Error", 
			JOptionPane.ERROR_MESSAGE);
	    }
	    this.fileName=fileName;
		
	    displayIndex1=0;
	    displayIndex2=0;
	    processIndex=0;  //0->setProcess
	    setProcess();
		
	    if(checkFlag==1){
	        // checkNewProcess returns the first step that differs, so one less is the last step
	        // that can be kept, and it becomes current. Example: a change at step 3 makes step 2
	        // current and keeps the results of steps 0 to 2.
	        processIndex=checkNewProcess(processData,previousData,previousIndex)-1;
		if(processIndex>0) //need to set, could be only original
		    copyOldData(processData,previousData,processIndex);
	    }
	    setProcessParms();
	    displayProcessName();
	    displayProcessParms();
		return true;
	}

	/**
	 * A missing file is not an error: it returns true with no lines. Any exception, including a
	 * header on the last line with no value line after it or a non-numeric gather range, clears
	 * the lines, shows the stack text in a dialog and returns false.
	 */
	private boolean loadFile(String fileName,PlotParameters plotParameters) {
		BufferedReader reader=null;
		try{
		    parmLines=new ArrayList<String>();
			
		    File file = new File(fileName);
		    if(!file.exists()) return true;
			
		    reader=new BufferedReader(new FileReader(fileName));
		    String line;
		    while((line=reader.readLine())!=null){
		        if(line.startsWith("#Input map-Geometry File")){
			    parmLines.add(line.trim());
			    line=reader.readLine();
			    parmLines.add(line.trim());
		        }else if(line.startsWith("#Gather Sequence")&&
			         plotParameters!=null){ 
			    parmLines.add(line.trim());
			    line=reader.readLine().trim();
			    // The range line must be exactly three space-separated integers, e.g. "5 40 5"
			    // gives from 5, to 40, step 5; any other token count resets to 1, 0, 1.
			    String fromto[]=line.split(" ");
			    if(fromto.length!=3){
			        plotParameters.fromShot=1; //init value
				plotParameters.toShot=0;   //init value
				plotParameters.incShot=1;  //init value
			    }else{
			        plotParameters.fromShot=Integer.parseInt(fromto[0]);
			        plotParameters.toShot=Integer.parseInt(fromto[1]);
			        plotParameters.incShot=Integer.parseInt(fromto[2]);
			    }
			    parmLines.add(line);
			}else{
			    parmLines.add(line.trim());
		        }
		    }
		    reader.close();
		}catch(Exception e){
		    if(reader!=null)
			try{reader.close();}catch(IOException ex){Debug.printStackTrace(ex);}
		    parmLines.clear();
		    String error=com.torvatec.Debug.printStackTrace(e);
		    String msg="Error: \n"+error;
		    JOptionPane.showMessageDialog(listener.getFrame(), msg,
			"Error",JOptionPane.ERROR_MESSAGE);
		    return false;
	        }
		return true;
	}

	/**
	 * Rebuilds the chain from parmLines. A line starting with "$" but not "$[" opens a section;
	 * "$prep" holds global output settings up to its "&" line, and every other "$name" becomes a
	 * step parsed by setProcessData. Lines outside sections are skipped.
	 */
	private void setProcess(){
	    processData=new ArrayList<PrepProcessData>();
		
	    PrepProcessData data=new PrepProcessData();
	    data.name="Original";
	    data.title="Original SEGY Traces";
	    processData.add(data);
			
	    int nLine=parmLines.size();
		
	    lineIndex=0;
	    while(lineIndex<nLine){
		String line=parmLines.get(lineIndex++);
			
		if(line.length()==0) continue;
		if(!line.startsWith("$")) continue;
		if(line.startsWith("$[")) continue;
			
		String name=line.substring(1);
		if(name.equalsIgnoreCase("prep")){
		    while(lineIndex<nLine){
			line=parmLines.get(lineIndex++);
			line=line.trim();
			if(line.length()==0) continue;
			if(line.startsWith("&")) break;
				
			// Each setting header is matched whole, case-insensitively, and its value is on the
			// following line. A value that is not an integer throws out of the load.
			if(line.equalsIgnoreCase("#Output sgy File [B,sgy]")){
			    line=parmLines.get(lineIndex++);
			    outSegyFileName=line.trim();
			}else if(line.equalsIgnoreCase(
			    "#Output File Flag [I1]")){
			    line=parmLines.get(lineIndex++);
			    line=line.trim();
			    outputFileFlag=Integer.parseInt(line);
					
			}else if(line.equalsIgnoreCase(
			    "#Output File Type [I1]")){
			    line=parmLines.get(lineIndex++);
			    line=line.trim();
			    outputFileType=Integer.parseInt(line);
			}else if(line.equalsIgnoreCase(
			    "#On/Off Comments [I1]")){
			    line=parmLines.get(lineIndex++);
			    line=line.trim();
			    showComment=Integer.parseInt(line);
			}else if(line.equalsIgnoreCase(
			    "#Total Processors [I1]")){
			     line=parmLines.get(lineIndex++);
			     line=line.trim();
			     cpuCount=Integer.parseInt(line);
			}
		    }
		}else{
		    setProcessData(name);
	        }
	    }
    }
		
	/**
	 * Reads one step's lines from lineIndex until a line starting with "&"; a section with no "&"
	 * line runs off the end of the list and throws. Tag lines take the text between the tag and
	 * the last "</".
	 */
	private void setProcessData(String name){
	    PrepProcessData  data=new PrepProcessData();
	    data.name=name;
	    processData.add(data);
			
	    PrepParameterData pdata=null;
	    String line;
	    while(true){
		line=parmLines.get(lineIndex++);
			
		if(line.length()==0) continue;
		if(line.startsWith("&")){
		    return;
                }

		if(line.startsWith("<T>")){
		    data.title=line.substring(3,line.lastIndexOf("</")).trim();
		    continue;
		}
		if(line.startsWith("<C>")){
		    data.color=line.substring(3,line.lastIndexOf("</")).trim();
		    continue;
		}
		if(line.startsWith("<X>")){
		    data.xLabel=line.substring(3,line.lastIndexOf("</")).trim();
		    continue;
		}
		if(line.startsWith("<Y>")){
		    data.yLabel=line.substring(3,line.lastIndexOf("</")).trim();
		    continue;
		}
		if(line.startsWith("<MA>")){
                    data.actionClass=line.substring(4,line.lastIndexOf("</")).trim();
		    continue;
		}
			
		if(line.startsWith("#")){
		    // For a header such as "#Mode [R,A,B] [P,1(1 2),2(3)]", the name is "Mode", the type
		    // code is "R,A,B", and the last bracket pair, without its closing bracket, is kept as
		    // the control spec.
		    String pname=line.substring(1,line.indexOf("[")).trim();
		    String dtype=line.substring(line.indexOf("[")+1,line.indexOf("]"));
		    String parac=line.substring(line.lastIndexOf("["),line.lastIndexOf("]"));
		    int type=0;  
		    if(dtype.startsWith("I")) type=1;
		    else if(dtype.startsWith("F") || dtype.startsWith("N")) type=2;
		    else if(dtype.startsWith("B") || dtype.startsWith("T")) type=3;
		    else if(dtype.startsWith("C")) type=4;
		    else if(dtype.startsWith("R")) type=5;
				
		    line=parmLines.get(lineIndex++);
				
		    if(type==1||type==2){
			// The digits after the letter give the value count, and anything after a comma is
			// dropped, so "F2" expects two values. The value line is split on whitespace: missing
			// tokens leave empty strings and extra ones are ignored. Example: "0.5 1.2 3" yields
			// "0.5" and "1.2".
			String istr=dtype.substring(1,dtype.length()).trim();
			if(istr.indexOf(",")>0)
			    istr=istr.substring(0,istr.indexOf(",")).trim();
			int number=Integer.parseInt(istr.trim());
			pdata=new PrepParameterData(pname,
			    type,number,0);
			StringTokenizer tokenizer=new StringTokenizer(line);
			number=Math.min(number,tokenizer.countTokens());
			for(int i=0;i<number;i++)pdata.add(tokenizer.nextToken(),i);
					
		    }else if(type==3){
			pdata=new PrepParameterData(pname,type,1,0);
			pdata.add(line.trim(),0);
			if(dtype.startsWith("BO"))
			    data.overlay=true;
					
		    }else if(type==4){
			// The value line is stored as index; getComponent shows the checkbox as selected only
			// when it is 1.
			int index=Integer.parseInt(line);
			pdata=new PrepParameterData(pname,type,0,index);
		    }else if(type==5){
			// The value line is the selected choice, counted from 1; the choice labels follow the
			// first comma of the type code. Example: "R,Low,High" gives two choices, and a value
			// of 2 selects High.
			int index=Integer.parseInt(line);
			StringTokenizer tokenizer=new StringTokenizer(dtype,",");
			int number=tokenizer.countTokens()-1;
			pdata=new PrepParameterData(pname,type,number,index);
			tokenizer.nextToken();
			for(int i=0;i<number;i++) pdata.add(tokenizer.nextToken().trim(),i);
		    }
				
		    // Only a spec beginning "[P" is kept; setProcessParms parses it into enable lists.
		    if(parac.startsWith("[P"))
			pdata.setControlled(parac);
				
		    data.parms.add(pdata);
		}
	    }
	}
	
	/**
	 * Locates the current step's section by counting "$" sections other than prep. Since Original
	 * has no section, the Nth such section is step N; its lines are updated and the whole file is
	 * rewritten.
	 */
	private void saveProcessParameters(){
	    int nLine=parmLines.size();
	    int pIndex=0;
	    for(int i=0;i<nLine;i++){
		String line=parmLines.get(i);
		if(line.length()==0) continue;
		if(!line.startsWith("$")) continue;
		if(line.startsWith("$[")) continue;
				
		String name=line.substring(1);
		if(!name.equalsIgnoreCase("prep")) pIndex++;
		if(pIndex==processIndex){
		    setParameterIntoLines(i+1);
		    saveFile(fileName);
		    return;
		}
	    }
	}
	/**
	 * Walks the lines after the section header and replaces the line after each "#" header with
	 * the next parameter's value, in the same order setProcessData read them. Types 1-3 write
	 * their values joined by spaces (with a trailing space); types 4 and 5 write the index.
	 */
	private void setParameterIntoLines(int index){
	    PrepProcessData dd=processData.get(processIndex);
	    String line;
	    int pIndex=0;
	    while(true){
	        line=parmLines.get(index++);
		if(line.length()==0) continue;
		if(line.startsWith("&")) return;
		if(line.startsWith("#")){
	            PrepParameterData pdata=dd.parms.get(pIndex++);
		    if((pdata.type==1)||(pdata.type==2)||(pdata.type==3)){
		        String str="";
			for(int i=0;i<pdata.number;i++) str+=pdata.string[i]+" ";
			parmLines.set(index++,str);
			
		    }else if((pdata.type==4)||(pdata.type==5)){
		        parmLines.set(index++,""+pdata.index);
		    }
		}
	    }
	}
	
	 /**
	  * Overwrites the whole file from parmLines. Any exception is ignored, so a failed write gives
	  * no feedback.
	  */
	 private void saveFile(String fileName){
		try {
			FileOutputStream stream=new FileOutputStream(fileName);
			PrintWriter writer=new PrintWriter(stream);
				
			int nLine=parmLines.size();
			for(int i=0;i<nLine;i++){
				String line=parmLines.get(i);
				writer.println(line);
			}
				
			writer.flush();
			writer.close();
			stream.close();
		}catch(Exception e){
		}
	}

	/**
	 * Replaces the line after the first "#Gather Sequence" header with "start end step", the
	 * format loadFile parses; without such a header the file is rewritten unchanged.
	 */
	public void setGatherSequence(int start,int end,int step){
	    int nLine=parmLines.size();
	    for(int i=0;i<nLine;i++){
	        if(parmLines.get(i).startsWith("#Gather Sequence")){
		    parmLines.set(i+1,start+" "+end+" "+step);
		    break;
		}
	    }
	    saveFile(fileName);
	}

	//------------------------------------------------------------
	private class PrepProcessData{
		String name;
		String actionClass;
		String title;
		String xLabel;
		String yLabel;
		String color;
		ArrayList<PrepParameterData> parms;
		/**
		 * One array per control choice listing the parameter numbers, counted from 1, that the
		 * choice enables; filled by setProcessParms.
		 */
		ArrayList<int []> controlIndex;
		
		/**
		 * traces holds nr traces of 240 header bytes plus nt four-byte samples; header is the
		 * 3600-byte file header.
		 */
		byte[]  traces;
		byte[]  header;
		int     nr;
		int     nt;
		float   dt; 
		float   start;  //start --> y axis value
		float   minx;   //min offset
		float   maxx;   //max offset
		boolean overlay;
		
		PrepProcessData(){
			name    = null;
			actionClass=null;
			title   = "";
			xLabel  = "";
			yLabel  = "";
			color   = "";
			parms   = new ArrayList<PrepParameterData>();
			controlIndex= new ArrayList<int []>();

			traces  = null;
			nr      = 0;
			nt      = 0;
			dt      = 0.0f;
			start   = 0.0f;
			header  = null;
			overlay = false;
		}
		/**
		 * Drops results, labels, colour and parameters, but keeps name, title, action class and
		 * the overlay flag.
		 */
		public void clear(){
                        traces  = null;
                        nr      = 0;
                        nt      = 0;
                        dt      = 0.0f;
                        start   = 0.0f;
			xLabel  = "";
			yLabel  = "";
			color   = "";
                        header  = null;
			parms.clear();
		}
		
		/**
		 * Shares the other step's arrays rather than copying them, unlike copyProcessTrace; start
		 * and the x range are not taken.
		 */
		public void copy(PrepProcessData dd2){
			traces  = dd2.traces;
			nr      = dd2.nr;
			nt      = dd2.nt;
			dt      = dd2.dt;
			header  = dd2.header;
		}
	}
	/**
	 * One parameter: type 1 integer, 2 float, 3 text, 4 checkbox, 5 choice. number is the value
	 * count, or the choice count for type 5; index is the checkbox state or the selected choice
	 * counted from 1; string holds the values or the choice labels.
	 */
	private class PrepParameterData{
		String name;
		int    type;
		int    number;
		int    index;
		int    testIndex=0;
		String string[];
		String test[];
		String control = null;
		/**
		 * Widgets currently showing this parameter, so setEnabled can switch them together;
		 * getLabel and getQCButton empty it at the start of each rebuild.
		 */
		ArrayList< JComponent > clist;
		private boolean enabled=true;
		
		public PrepParameterData(String name,int type,
			int number,int index){
			clist  = new ArrayList< JComponent >();
			this.name   = name;
			this.type   = type;
			this.number = number;
			this.index  = index;
			this.string = new String[number];
			for(int i=0;i<number;i++){
				string[i]="";
			}
		}
		
		/**
		 * Creates a new widget on every call and records it in clist. Text parameters get 18
		 * columns and are read-only when named "LMOVEL"; numbers get 6.
		 */
		public JComponent getComponent(int j){
			JComponent pc=null;
			if((type==1)||(type==2)||(type==3)){
				JTextField field=new JTextField(string[j]);
				if(type==3){
					field.setColumns(18);
					if(name.compareTo("LMOVEL")==0){
						field.setEditable(false);
					}
				}else{
					field.setColumns(6);
				}
				pc=field;
			}else if(type==4){
				JCheckBox field=new JCheckBox();
				field.setSelected(index==1);
				pc=field;
			}else if(type==5){
				JRadioButton field=new JRadioButton(string[j]);
				pc=field;
			}
			clist.add(pc);
			return pc;
		}

		public void setEnabled(boolean en){
		    for(int i=0;i<clist.size();i++) clist.get(i).setEnabled(en);
		    enabled=en;
		}
		public boolean isEnabled(){
		    return enabled;
		}
		public JLabel getLabel(){
		    clist.clear();
		    JLabel pname=new JLabel("  "+name);
		    clist.add(pname);
		    return pname;
		}
		public JButton getQCButton(){
		    clist.clear(); 
		    JButton pname=new JButton(name);
		    clist.add(pname);
		    return pname;
		}
		public void add(String str,int index){
			string[index]=str;
		}
		public String[] getTestParameters(){
		    return test;
		}
		public void setTestParameters(String[] param){
		    test=param;
		}
		/**
		 * Steps forward through the QC values. testIndex starts at 0, so the first call returns
		 * test[1]. Past the end it returns null and sets -1, so the next call gives test[0].
		 * Example with three values: from 2 it returns null, then test[0].
		 */
		public String getNextParameter(){
		    testIndex++;
		    if(test!=null&&testIndex<test.length)
		        return test[testIndex];
		    testIndex=-1;
		    return null;
		}
		/**
		 * Steps backward; before the start it returns null and sets testIndex to the length, so
		 * the next call gives the last value. Example with three values: from 0 it returns null,
		 * then test[2].
		 */
		public String getPreParameter(){
		    testIndex--;
		    if(test!=null&&testIndex>=0) return test[testIndex];
		    testIndex=(test==null)?0:test.length;
		    return null;
		}
		
		public void setControlled(String control){
			this.control=control;
		}
	}
	
	//------------------------------------------------------------------
	private void createProcessPanel(){
		// mainPanel must exist before getImage runs, because the arrow icons are filled with its
		// background colour.
		mainPanel=new JPanel();
		mainPanel.setLayout(new GridLayout(2,1));
		
		JPanel processNameContainer=new JPanel(); 
		processNameContainer.setLayout(new BorderLayout());
		processNameContainer.setBorder(new EtchedBorder());
		mainPanel.add(processNameContainer);
		
		JButton lBtn = new JButton(getImage(1));
		lBtn.setFocusPainted(false);
		lBtn.setBorder(new EmptyBorder(0,0,0,0));
		ActionListener l=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				displayName(-1);
			}
		};
		lBtn.addActionListener(l);
		
		JButton rBtn = new JButton(getImage(2));
		rBtn.setFocusPainted(false);
		rBtn.setBorder(new EmptyBorder(0,0,0,0));
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				displayName(1);
			}
		};
		rBtn.addActionListener(l);
		
		processNamePanel = new JPanel();
		processNamePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		processNameContainer.add(lBtn,"West");
		processNameContainer.add(rBtn,"East");
		processNameContainer.add(processNamePanel,"Center");
		
		JPanel tempProcessNamePanel=new JPanel();
		tempProcessNamePanel.setLayout(new BorderLayout());
		tempProcessNamePanel.setBorder(new EtchedBorder());
		tempProcessNamePanel.setPreferredSize(new Dimension(500, 25));
		mainPanel.add(tempProcessNamePanel);
		
		lBtn = new JButton(getImage(1));
		lBtn.setFocusPainted(false);
		lBtn.setBorder(new EmptyBorder(0,0,0,0));
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				displayParms(-1);
			}
		};
		lBtn.addActionListener(l);
		
		rBtn = new JButton(getImage(2));
		rBtn.setFocusPainted(false);
		rBtn.setBorder(new EmptyBorder(0,0,0,0));
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				displayParms(1);
			}
		};
		rBtn.addActionListener(l);
		
		processParmPanel = new JPanel();
		processParmPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,3));
		
		tempProcessNamePanel.add(lBtn,"West");
		tempProcessNamePanel.add(rBtn,"East");
		tempProcessNamePanel.add(processParmPanel,"Center");
	}
	
	
	/**
	 * Lists step names from displayIndex1 onward and highlights the current step in green, keeping
	 * nameLabel pointing at it. The panel is revalidated because its children change after it is
	 * shown.
	 */
	private void displayProcessName(){
		processNamePanel.removeAll();
		int np=processData.size();
		for(int i=displayIndex1;i<np;i++){
			PrepProcessData data=processData.get(i);
			if(i==processIndex){
				nameLabel  = new JLabel(data.name+" ");
				nameLabel.setForeground(Color.green.darker());
				processNamePanel.add(nameLabel);
			}else{
				JLabel  label=new JLabel(data.name+" ");
				processNamePanel.add(label);
			}
		}
		
		processNamePanel.invalidate();
		processNamePanel.validate();
		processNamePanel.repaint();
	}
	
	/**
	 * Runs when a controlling choice is clicked. It disables the two collected parameters at
	 * positions m and m+1 (0 and 1, or 2 and 3 when the command is the parameter name "Operand
	 * 2"), then enables each one listed for the clicked choice. Example: list {1,2} enables
	 * positions 0 and 1 normally, or 2 and 3 for "Operand 2".
	 */
	private void takeAction(PrepProcessData data,JRadioButton[] cbs,
	    JRadioButton action,ArrayList<PrepParameterData> actions,String actionCommend){
	    int index=0;
	    int m=0;
	    if(actionCommend.equalsIgnoreCase("Operand 2")) m=2;
	    
	    PrepParameterData fields0=actions.get(m);
	    PrepParameterData fields1=actions.get(m+1);
	    fields0.setEnabled(false);
	    fields1.setEnabled(false);
	    
	    // The clicked button is found by identity; if none matches, choice 0 is used.
	    for(int j=0;j<cbs.length;j++) if(action==cbs[j]) index=j;
	    
	    int[] selected=data.controlIndex.get(index);
	    for(int i=0;i<selected.length;i++){
	        if(selected[i]>0) {
		    if(actionCommend.equalsIgnoreCase("Operand 2"))
		      	actions.get(selected[i]+1).setEnabled(true);
		    else actions.get(selected[i]-1).setEnabled(true);
		}
	    }
	}
	
	/**
	 * Rebuilds parmList and all widgets for the current step; a negative index does nothing. After
	 * a parameter carrying a control spec, the following parameters, up to the largest number in
	 * the spec, are collected into myactions so that choices can enable or disable them.
	 */
	private void setProcessParms(){
	    if(processIndex<0) return;

            if(parmList==null) parmList = new ArrayList<JComponent> ();
	    else parmList.clear();

            final ArrayList<PrepParameterData> myactions=new ArrayList<PrepParameterData>();
	
	    // Enter in a text field runs the full validate-save-recompute path.
	    ActionListener updateListener=new ActionListener(){
	        public void actionPerformed(ActionEvent e){
		    updateParms(1);
		}
	    };
	    // Clicking a checkbox or radio returns focus to the panel, so a later Enter still reaches
	    // keyPressed.
	    ActionListener focusListener=new ActionListener(){
	        public void actionPerformed(ActionEvent e){
		    processParmPanel.requestFocus();
		}
	    };
	    
            final PrepProcessData data=processData.get(processIndex);
	    data.controlIndex.clear();
			
	    int np=data.parms.size();
	    int controllIndex=-1;
	    int pcControlNum=0;
	    for(int i=0;i<np;i++){
		final PrepParameterData pdata=data.parms.get(i);
		final int qqindex=i;
		// The count is set when a control spec is parsed, so the controlling parameter itself is
		// not collected, only those after it.
		if(pcControlNum>0){
		    myactions.add(pdata);
		    pcControlNum--;
		}
		if((pdata.type==1)||(pdata.type==2)||(pdata.type==3)){
		        // In test mode the name becomes a button that opens a QC dialog, where each line
		        // is one set of test values. Apply stores the lines, and Browse appends a chosen
		        // file path; Browse is enabled only when the first value names an existing file.
		        if(listener!=null&&listener.getTestMode()){
			    final JButton jb=pdata.getQCButton();
			    ActionListener ac=new ActionListener(){
				public void actionPerformed(ActionEvent e){
				    final JDialog d=new JDialog(listener.getFrame(),true);
			            d.setTitle("QC Parameters");
				    
				    StringBuffer bf=new StringBuffer();
				    String input[]=pdata.getTestParameters();
				    
				    if(input!=null){
				        for(int j=0;j<input.length;j++) bf.append(input[j]+"\n");
				    }else{
				        // With no test list yet, the dialog starts with the current values on one
				        // line.
				        for(int j=0;j<pdata.number-1;j++) bf.append(pdata.string[j]+" ");
				        bf.append(pdata.string[pdata.number-1]+"\n");
				    }
				    final JTextArea area=new JTextArea(bf.toString(),10,5);
				    area.setCaretPosition(area.getDocument().getLength());
				    d.getContentPane().add(new JScrollPane(area));
					    
				    ActionPanel ap=new ActionPanel("Apply","Close","Browse");
				    ap.getOkButton().addActionListener(new ActionListener(){
				        public void actionPerformed(ActionEvent arg0){
					    String[] input=area.getText().split("\n");
					    pdata.setTestParameters(input);
					    d.setVisible(false);
					    d.dispose();
				        }
				    });
				    ap.getCancelButton().addActionListener(new ActionListener(){
				        public void actionPerformed(ActionEvent arg0){
				            d.setVisible(false);
					    d.dispose();
			                }
				    });
				    if(pdata.number>0&&new File(pdata.string[0]).exists())
				    ap.getresetButton().addActionListener(new ActionListener(){
				        public void actionPerformed(ActionEvent arg0){
					    TomoFileDialog tfc=new TomoFileDialog(
				                listener.getFrame(),"Choose File",pdata.string[0],0,
		                    		        new File(pdata.string[0]).getName());
					    String name=tfc.getFileName();
					    if(name!=null) area.append(name+"\n");
				        }
				    });
				    else ap.getresetButton().setEnabled(false);
				    
				    d.getContentPane().add(ap,"South");
				    d.setSize(300,200);
		                    d.setLocationRelativeTo((JComponent)e.getSource());
				    d.setVisible(true);
				    
				    // The dialog is modal, so setVisible blocks until it closes; only then is this
				    // parameter marked as selected and its button alone shown in bold.
				    qcIndex=qqindex;
				    for(int k=0;k<parmList.size();k++){
				        if(parmList.get(k) instanceof JButton)
				    	   parmList.get(k).setFont(parmList.get(k).getFont().deriveFont(Font.PLAIN));
				    }
				    jb.setFont(jb.getFont().deriveFont(Font.BOLD));
				}
			    };
			    jb.addActionListener(ac);
			    parmList.add(jb);
			}else{
			    parmList.add(pdata.getLabel());
			}
		}else{
		    parmList.add(pdata.getLabel());
		}
				
		if((pdata.type==1)||(pdata.type==2)||(pdata.type==3)){
		    for(int j=0;j<pdata.number;j++){
			 JTextField field=(JTextField)pdata.getComponent(j);
			 field.addActionListener(updateListener);
			 parmList.add(field);
		    }
		}else if(pdata.type==4){
		    JCheckBox field=(JCheckBox)pdata.getComponent(0);
		    field.addActionListener(focusListener);
		    parmList.add(field);
		}else if(pdata.type==5){
		    JLabel label=new JLabel(" [");
		    parmList.add(label);
					
		    JRadioButton[] cbs=new JRadioButton[pdata.number];
		    ButtonGroup group=new ButtonGroup();
					
		    // The selected choice, counted from 0, of a controlling parameter picks which enable
		    // list applies when the widgets are first shown.
		    if(pdata.control!=null) controllIndex=pdata.index-1;
					
		    for(int j=0;j<pdata.number;j++){
			cbs[j] =(JRadioButton)pdata.getComponent(j);
			cbs[j].addActionListener(focusListener);
			cbs[j].setActionCommand(pdata.name);
			if(pdata.control!=null){
			    cbs[j].addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
				    ProcessType.this.takeAction(data,cbs,(JRadioButton)e.getSource(),myactions,e.getActionCommand());
				    processParmPanel.requestFocus();
				}
			    });
			}
			// index counts from 1, so an index of 0 leaves no choice selected.
			if(j==pdata.index-1) cbs[j].setSelected(true);
			group.add(cbs[j]);
			parmList.add(cbs[j]);
		    }
		    label=new JLabel("]");
		    parmList.add(label);
		}
			
		// The spec is split on commas and each part after the first with parentheses gives a list
		// of space-separated numbers. Example: "[P,1(1 2),2(3)" gives {1,2} and {3}, so the next
		// three parameters are collected.
		if(pdata.control!=null){
		    final String[] pc=pdata.control.split(",");
		    pcControlNum=0;
		    for(int k=1;k<pc.length;k++){
			if(pc[k].indexOf('(')>=0){
			    String[] nodes=pc[k].substring(pc[k].indexOf('(')+1,
				pc[k].indexOf(')')).split("\\s+");
			    int[] pn=new int[nodes.length];
			    for(int j=0;j<pn.length;j++){
				pn[j]=Integer.parseInt(nodes[j].trim());
				if(pcControlNum<pn[j]) pcControlNum=pn[j];
			    }
			    data.controlIndex.add(pn);
			}
		    }
		}
	    }
			
	    // Initial state: every collected parameter is disabled, then those listed for the selected
	    // choice are enabled, numbers counted from 1 into myactions.
	    if(data.controlIndex.size()>controllIndex && controllIndex>=0){
		int[] selected=data.controlIndex.get(controllIndex);
		for(int i=0;i<myactions.size();i++) myactions.get(i).setEnabled(false);
		for(int i=0;i<selected.length;i++){
		    if(selected[i]>0) myactions.get(selected[i]-1).setEnabled(true);
	        }
	    }
	    // The old QC buttons were replaced, so no selection survives a rebuild.
	    qcIndex=-1;
	}	


	/**
	 * Shows widgets from displayIndex2 onward; for a step named "LMOVEL" every widget is disabled,
	 * which also stops the empty-field check in updateParms.
	 */
	private void displayProcessParms(){
		processParmPanel.removeAll();
		int np=parmList.size();
		for(int i=displayIndex2;i<np;i++){
		        Component component = parmList.get(i);

			if (getProcessName().equalsIgnoreCase("LMOVEL"))
			component.setEnabled(false);
			processParmPanel.add(component);
		}
		
		processParmPanel.invalidate();
		processParmPanel.validate();
		processParmPanel.repaint();
	}
	
	/**
	 * Draws a 15x25 gray triangle on the panel background: type 1 points left, any other type
	 * points right.
	 */
	private ImageIcon getImage(int type){
        BufferedImage image = new BufferedImage(15, 25, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2=image.createGraphics();
        g2.setColor(mainPanel.getBackground());
        g2.fillRect(0,0,15,25);
        g2.setColor(Color.gray);
        if(type==1){
            int[] xPoints={4,10,10};
            int[] yPoints={13,3,22};
            g2.fillPolygon(xPoints,yPoints,xPoints.length);
        }else{
            int[] xPoints={5,5,10};
            int[] yPoints={22,3,13};
            g2.fillPolygon(xPoints,yPoints,xPoints.length);
       }
       return new ImageIcon(image);
    }

	/**
	 * Scrolls the name row by one, stopping at the first and the last name; other values of type
	 * are ignored.
	 */
	private void displayName(int type){
		if(type==-1){
			if(displayIndex1==0) return;
			displayIndex1--;
		}else if(type==1){
			if(displayIndex1==processData.size()-1) return;
			displayIndex1++;
		}else{
			return;
		}
		displayProcessName();
	}
	
	/**
	 * Same scrolling for the parameter row, limited by the widget count.
	 */
	private void displayParms(int type){
		if(type==-1){
			if(displayIndex2==0) return;
			displayIndex2--;
		}else if(type==1){
			if(displayIndex2==parmList.size()-1) return;
			displayIndex2++;
		}else{
			return;
		}
		displayProcessParms();
	}
	
	/*
	 * if flag==2, user pressed the "enter" key
	 * if flag==3, the process name is prefixed to error messages
	 */
	private void updateParms(int flag){
            // First pass only checks. An error (-1) or no change (0) ends here; otherwise the
            // values are stored, written to the file, the current and later steps' results and
            // cache files are discarded, and the listener is asked to clear and redraw its plots.
            int r=updateParms(flag,true);
		if(r==-1||r==0) return;
		updateParms(flag,false);
		saveProcessParameters();
		startProcess(processIndex);
		if(listener!=null)listener.clearQcPlot();
		if(listener!=null)listener.updateSegyTracePlot();
	}
	
	/**
	 * Walks parmList in the order setProcessParms built it, comparing widgets with stored values.
	 * With isCheck true it only compares; with false it also stores. Returns -1 after showing an
	 * error, 0 when nothing differs and 1 otherwise.
	 */
	private int updateParms(int flag, boolean isCheck){
		boolean isChanged=false;
		int index=0;
		PrepProcessData data=processData.get(processIndex);
		int np=data.parms.size();
		for(int i=0;i<np;i++){
			PrepParameterData pdata=data.parms.get(i);
			// Skips the label or QC button that comes before each parameter's widgets.
			index++;
			//type 1 int, type 2 float
			if((pdata.type==1)||(pdata.type==2)){
				for(int j=0;j<pdata.number;j++){
					JTextField field=(JTextField)parmList.get(index++);
					String str=field.getText();
					if(str==null) str="";
					else str=str.trim();
					// An empty enabled field is an error unless the parameter name ends with "*".
					if(str.length()==0 && field.isEnabled()){
					    if(!pdata.name.endsWith("*")){
						String msg="Error: "+pdata.name+" is empty.";
						if(flag==3) msg=data.name+" "+msg;
						
						JOptionPane.showMessageDialog(listener.getFrame(), msg,
					    		"Error", JOptionPane.ERROR_MESSAGE);
						return -1;
				            }
					}
					//str is different, or flag==3 forces the check
					if(pdata.string[j].compareTo(str)!=0||flag==3){
					    if(str.length()>0){
						try{
						    if(pdata.type==1){
							Integer.parseInt(str);
						    }else if(pdata.type==2){
							Float.parseFloat(str);
						    }
						}catch (Exception e){
						    // A parse failure is ignored for names ending with "*" or for disabled
						    // parameters, and the text is stored anyway.
						    if(!pdata.name.endsWith("*") && pdata.isEnabled()){
						        String msg="Error: "+pdata.name+" is not valid.";
						        msg+=(pdata.type==1?" Need Integer":" Need Float");
						        if(flag==3) msg=data.name+" "+msg;
						    
						        JOptionPane.showMessageDialog(listener.getFrame(), msg,
				                            "Error", JOptionPane.ERROR_MESSAGE);
				                        return -1;
						    }
						}
					    }
					    if(!isCheck) pdata.string[j]=str;
					    isChanged=true;
					}
				}
					
				//type 3: file
			}else if(pdata.type==3){
				for(int j=0;j<pdata.number;j++){
					JTextField field=(JTextField)parmList.get(index++);
					String str=field.getText();
					if(str==null) str="";
					else str=str.trim();
				
					if(str.length()==0 && field.isEnabled() &&
					    !pdata.name.endsWith("*")){
						String msg="Error: "+pdata.name+" is empty.";
						if(flag==3) msg=data.name+" "+msg;
						    
						JOptionPane.showMessageDialog(listener.getFrame(), msg,
				                        "Error", JOptionPane.ERROR_MESSAGE);
				                return -1;
					}else if(pdata.string[j].compareTo(str)!=0){
					    if(!isCheck) pdata.string[j]=str;
					    isChanged=true;
					}
				}
				
			//type 4: check
			}else if(pdata.type==4){
				JCheckBox field=(JCheckBox)parmList.get(index++);
				int temp=0;
				if(field.isSelected()) temp=1;
									
				if(pdata.index!=temp){
					if(!isCheck) pdata.index=temp;
					isChanged=true;
			        }
			//type 5: choice	
			}else if(pdata.type==5){
				// Skips the "[" label before the radio buttons; the later increment skips the "]"
				// label after them.
				index++;
				int temp=0;
	
				for(int j=0;j<pdata.number;j++){
					JRadioButton field=(JRadioButton)parmList.get(index++);
					if(field.isSelected()){
						// The selected choice is stored counted from 1; with none selected it
						// becomes 0.
						temp=j+1;
					}
				}
				index++;
				if(pdata.index!=temp){
				    if(!isCheck) pdata.index=temp;
				    isChanged=true;
				}
			}
		}   
			if(!isChanged) return 0;
			return 1;
	}

	//decide which process is changed, which processes are the same
 	private int checkNewProcess(ArrayList<PrepProcessData> newData,ArrayList<PrepProcessData> oldData,int oldIndex){
	    if(newData==null || oldData==null) return 1;
	    
	    boolean breakout=false;
	    int np=Math.min(newData.size(),oldData.size());
	    int newIndex=-1;
	                    
	    if(oldIndex>=np) oldIndex=np-1; //make oldIndex below # of process changed
	    for(int i=1;i<=oldIndex;i++){
                PrepProcessData data1 = newData.get(i);
                PrepProcessData data2 = oldData.get(i);
		if((data1.name.compareTo(data2.name)!=0) ||
		   (data1.title.compareTo(data2.title)!=0)){
		    newIndex = i;
		    break;
		}
		int np1 = data1.parms.size();
                int np2 = data2.parms.size();
		if(np1!=np2){
		    newIndex = i;
		    break;
		}
		for(int j=0;j<np1;j++){
                    PrepParameterData pdata1 = data1.parms.get(j);
                    PrepParameterData pdata2 = data2.parms.get(j);
		    if((pdata1.name.compareTo(pdata2.name)!=0) ||
		       (pdata1.type!=pdata2.type) ||
		       (pdata1.number!=pdata2.number) || 
		       (pdata1.index!=pdata2.index)){
			newIndex = i;
			breakout = true;
			break;
		    }
		    for(int k=0;k<pdata1.number;k++){
		        if(pdata1.string[k].compareTo(pdata2.string[k])!=0){
			    newIndex = i;
			    breakout = true;
			    break;
			}
		    }
		}
		if(breakout) break;
	    }
	    // If the new steps just before the differing one share the differing old step's name, the
	    // result moves back to the first of that run. Example: a difference at 3 where the old
	    // step 3 and new step 2 are both "B" returns 2.
	    if(newIndex>0){
	        String removedName=oldData.get(newIndex).name;
	        for(int i=newIndex-1;i>0;i--){
	    	    if(newData.get(i).name.compareTo(removedName)==0) newIndex=i;
		    else break;
		}
		return newIndex;
	    }
	    return oldIndex+1;
	}
	
	
        /**
         * Gives the new chain the old results for steps 0 to oldIndex by reference, then discards
         * everything after them, deleting cache files up to the larger of the new size and the old
         * size plus 2. checkNewProcess's clamping keeps oldIndex inside both chains.
         */
        private void copyOldData(ArrayList<PrepProcessData> newData,ArrayList<PrepProcessData> oldData,int oldIndex){
	    for(int i=0;i<=oldIndex;i++){
	        PrepProcessData data1=newData.get(i);
                PrepProcessData data2=oldData.get(i);
		data1.copy(data2);
	    }
	    disposeProcess(oldIndex+1,Math.max(newData.size(),oldData.size()+2));
        }

	public void clearProcess(){
		displayIndex1=0;
		displayIndex2=0;
	    	processIndex=0;  //0->setProcess
	    	// Reparses the current lines, which also reloads the prep settings, then keeps only
	    	// the new Original entry, which has no results.
	    	setProcess();
		PrepProcessData data=processData.get(0);
		processData.clear();
		processData.add(data);
		setProcessParms();
		Debug.printMessage("Clean up last process list");
		displayProcessName();
		displayProcessParms();
	}

	public void keyPressed(KeyEvent ke){
		// Enter runs the full update path; flag 2 marks the key as its source.
		if(ke.getKeyCode()==KeyEvent.VK_ENTER) updateParms(2);
	}
	public void keyReleased(KeyEvent ke){
	}
	public void keyTyped(KeyEvent ke){
	}
	/**
	 * Stores complete results on the given step, without writing any other step to disk, unlike
	 * setTraces.
	 */
	public void setAll(byte[] header,byte[]traces,int nr,int nt,float dt,float st,float min,float max,int index){
	            PrepProcessData dd=processData.get(index);
	            dd.header=header;
		    dd.traces=traces;
		    dd.nr=nr;
                    dd.nt=nt;
                    dd.dt=dt;
                    dd.start=st;
		    dd.minx=min;
		    dd.maxx=max;
	}
	public void dispose(){
	        tgroup.interrupt();
		tgroup=null;
		// Must run before listener is cleared, since deleting cache files needs their names from
		// the listener.
		disposeProcess(0,0);
		listener=null;
		if(parmLines!=null) parmLines.clear();
		if(processData!=null) processData.clear();
		if(parmList!=null) parmList.clear();
		outSegyFileName=null;
	}
	
	/**
	 * Looks for the first step after Original whose name matches case-insensitively and returns
	 * the values of its first parameter with the matching name. The stored array itself is
	 * returned, so writes to it change the step. Returns null when nothing matches.
	 */
	public String[] getProcessElements(String pName,String eName){
		if(processData==null) return null;
		if(pName==null||eName==null) return null;
			
		int np=processData.size();
		for(int i=1;i<np;i++){
			PrepProcessData data=processData.get(i);
			if(pName.compareToIgnoreCase(data.name)==0){
				int mp=data.parms.size();
				for(int j=0;j<mp;j++){
					PrepParameterData pdata=data.parms.get(j);
					if(eName.compareToIgnoreCase(pdata.name)==0)
						return pdata.string;
				}
			}
		}
		return null;
	}
	
    /*
	 * Moves to the next test parameter if next is true, moves to the
	 * previous one if next is false.
	 */
    public void setParameter(boolean next) {
	// Test mode only, and a QC button must have been pressed to choose the parameter.
	if(!listener.getTestMode()) return; 
	
	if(qcIndex<0){
	    JOptionPane.showMessageDialog(processParmPanel,"Please click the parameter button."); 
	    return;
	}
	PrepProcessData data=processData.get(processIndex);
	int np=data.parms.size();
	PrepParameterData selected=data.parms.get(qcIndex);
	int index=0;
	// Finds where the chosen parameter starts in parmList: every earlier one takes number+1 slots,
	// choices take 2 more for their brackets and checkboxes 1 more because their number is 0.
	// Example: an F2 (3 slots) and a checkbox (2 slots) before it put its button at 5 and its
	// fields at 6 onward.
	for(int i=0;i<np;i++){
	    if(i==qcIndex) break;
	    PrepParameterData pdata=data.parms.get(i);
	    index+=pdata.number+1;
	    if(pdata.type==5) index+=2;
	    if(pdata.type==4) index+=1;
	}
	
	String parameter="";
	if(next) parameter=selected.getNextParameter();
	else parameter=selected.getPreParameter();
	if(parameter==null) return;
	
	// The test line is split on whitespace, and the values fill the fields in order before a full
	// update runs.
	String params[]=parameter.split("\\s");
	for(int i=0;i<params.length;i++){
	    if(parmList.get(index+1+i) instanceof JTextField)
		((JTextField)parmList.get(index+1+i)).setText(params[i]);
	}
	updateParms(1);
    }
	/**
	 * Callbacks to the hosting view: getCachedName gives the cache file path for a step index, and
	 * getTestMode turns on the QC buttons.
	 */
	public interface Listener{
		void updateSegyTracePlot();
		Frame getFrame();
		void clearQcPlot();
		boolean getTestMode();
		String getCachedName(int index);
	}
}
