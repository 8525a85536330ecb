/*
 * Reads a SEG-Y file whose traces are grouped into panels (nv velocities or gradients), each
 * holding nx gather positions of nr traces, tracks one current gather, and writes depth-to-time
 * converted copies of the whole file. loadSEGY reads the geometry from fixed binary-header offsets
 * in setParameters, then opens a cgSegyReader. setShot_X and setShot_V turn the (ix, iv) pair into
 * a 1-based trace range start..end, which getTraceAmplitude reads through the reader. The Swing
 * panel from buildControlPanel and the createSegyTime methods report through the one Listener set
 * by AddListener.
 */
package com.torvatec.velmod;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.ByteUtil;
import com.quavilio.jgeo.seismic.data.cgTraceData;
import com.quavilio.jgeo.seismic.segy.cgSegyReader;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class SegyGatherDoc{
	private Frame frame;
	public String segyFileName;
	public cgSegyReader reader;
	/**
	 * Read from header offset 3236 in setParameters, and it selects the label text, the message
	 * text and the /1000 scaling of the panel values.
	 */
	private int segyType; //=0: velocity; =1: gradient
	
	public int nx,nv,nr,nz;
	public float xMin,xMax,dx;
	public float vMin,vMax,dv;
	public float rMin,rMax,dr;
	public float zMin,zMax,dz;
	
	/**
	 * ix and iv are the 0-based gather position and panel; start and end are the 1-based,
	 * inclusive trace numbers of that gather.
	 */
	public int ix,iv,start,end;
	private int totalTraces;

	/**
	 * Reused by every getTraceAmplitude call as the target buffer for reader.process.
	 */
	private cgTraceData tdata;
	
	public JPanel controlPanel;
    private JRadioButton stackRBtn, horizonRBtn,inputRBtn;
    private JTextField textField;	
	/**
	 * 1 = stack, 2 = horizon, 3 = fixed value; set by the radio buttons and reset to 1 by
	 * initPanel.
	 */
	public int displayType=1;
	  
	private Listener listener;		
	/**
	 * Only one listener is held, and a later call replaces it. The button handlers and the
	 * createSegyTime methods call it without a null check, so it must be set before either runs.
	 */
	public void AddListener(Listener listener) {
		this.listener = listener;
	}		
	
	/**
	 * zMin is the depth of the first sample, taken from the caller because setParameters reads no
	 * depth origin from the file and only derives zMax from this value.
	 */
	public SegyGatherDoc(Frame frame,float zMin){
		this.frame=frame;
		this.zMin=zMin;
		
		tdata=new cgTraceData();
	}
	
	public void dispose(){
		frame=null;
		segyFileName=null;
		reader=null;
		tdata=null;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public boolean loadSEGY(String fileName){
		if(fileName==null) return false;
		File file=new File(fileName);
		if( !file.exists() || !file.canRead() || file.isDirectory())
			return false;
		
		// The header is validated before the reader is created. A failed check has already
		// overwritten the geometry, so reader and segyFileName are cleared.
		if(!setParameters(fileName)){
			segyFileName=null;
			reader=null;
			return false;
		}
        try{
	        reader= new cgSegyReader(fileName);
        }catch(Exception ex){
        	segyFileName=null;
	        reader=null;
        	Debug.printStackTrace(ex);
        	JOptionPane.showMessageDialog(frame,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
        	return false;
        }
        // segyFileName is assigned only after the reader opens, and the view resets to the first
        // gather, traces 1..nr.
        segyFileName=fileName;
        ix=0;
        iv=0;
        start=1;
        end=nr;
        totalTraces=nx*nv*nr;
		return true;
	}		
	
	/**
	 * All seeks use absolute offsets in the 3600-byte file header. dz is stored in thousandths, so
	 * 4000 becomes 4.0. It returns true only when every count and interval is positive and the
	 * unit is nonzero. Any failure shows a dialog and returns false.
	 */
	private boolean setParameters(String filename){
		try(RandomAccessFile segyFile= new RandomAccessFile(filename,"r")){
	        segyFile.seek(3216);
	        dz=segyFile.readUnsignedShort()/1000.0f;
			segyFile.seek(3220);
			nz=segyFile.readUnsignedShort();
			zMax=zMin+dz*nz;
			
			segyFile.seek(3308); nx=segyFile.readInt();
			segyFile.seek(3320); xMin=segyFile.readFloat();
			segyFile.seek(3332); dx=segyFile.readFloat();
			xMax=xMin+dx*(nx-1);
			
			segyFile.seek(3232); nv=segyFile.readShort();
			// vMin and dv are read as signed shorts, so the panel axis is integer-valued until the
			// gradient scaling below.
			segyFile.seek(3226); vMin=segyFile.readShort();
			segyFile.seek(3230); dv=segyFile.readShort();
			vMax=vMin+dv*nv;
			
			segyFile.seek(3304); nr=segyFile.readInt();
			segyFile.seek(3316); rMin=segyFile.readFloat();	
			segyFile.seek(3328); dr=segyFile.readFloat();
			rMax=rMin+dr*nr;
			
			segyFile.seek(3236); segyType=segyFile.readShort();
			if(segyType==1){ //Gradient type of segy file
				vMin=vMin/1000.0f; //10-100 corresponds to 0.01-0.1(m/s/m).
				vMax=vMax/1000.0f;
				dv=dv/1000.0f;
			}
			
			segyFile.seek(3254);
			int iunit=segyFile.readShort();    //Units, 1=meters, 2=feet
			// airVelocity keeps its previous value for units other than 1 and 2. A unit of 0 is
			// rejected below.
			if(iunit==1) {
				airVelocity=340.0f;
			}else if(iunit==2){
				airVelocity=1116.0f; //feet
			}
						
			segyFile.close();
			
			String err="";
			if(nx<=0) 	err+="Number of X is not valid, 3209.\n";
			if(nv<=0) 	err+="Number of panel is not valid, 3233\n";
			if(nr<=0) 	err+="Traces per panel is not valid, 3305\n";
			if(nz<=0) 	err+="Samples per trace is not valid, 3313\n";
			if(dx<=0.0f)  err+="X interval is not valid, 3333\n";
			if(dv<=0.0f)  err+="Velocity/Gradient interval is not valid, 3231\n";
			if(dr<=0.0f)  err+="Trace interval is not valid, 3329\n";
			if(dz<=0.0f)  err+="Sample interval is not valid, 3337\n";
			if(iunit==0) err+="Unit is not valid, 3254\n";
			// err is empty exactly when no check appended a message.
			if(err.length()<=1) return true;
			
			JOptionPane.showMessageDialog(frame,err,"Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}catch(Exception ex){
        	Debug.printStackTrace(ex);
			String err="Error to read SEGY file.\n";
        	JOptionPane.showMessageDialog(frame,err+ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
        	return false;
		}
	}
	
	/**
	 * All four stepping methods refuse to move past either end or before a file is loaded, and
	 * return whether the gather changed.
	 */
	public boolean next_X(){
		if(reader==null || ix==nx-1) return false;
		setShot_X(ix+1);
		return true;
	}
	
	public boolean previous_X(){
		if(reader==null || ix==0) return false;
		setShot_X(ix-1);
		return true;
	}
	
	public boolean next_V(){
		if(reader==null || iv==nv-1) return false;
		setShot_V(iv+1);
		return true;
	}
	
	public boolean previous_V(){
		if(reader==null || iv==0) return false;
		setShot_V(iv-1);
		return true;
	}
	
	public void setShot_X(int ix0){
		if(reader==null) return;
		ix=ix0;
		// Traces are stored panel-major, then position, then trace. With nx=10, nr=50, iv=1 and
		// ix=2, start=500+100+1=601 and end=650.
		start=iv*nx*nr+ix*nr+1;
		end=start+nr-1;
	}

	public void setShot_V(int iv0){
		if(reader==null) return;
		iv=iv0;
		start=iv*nx*nr+ix*nr+1;
		end=start+nr-1;
	}

	public String getMessage(){
		float x=xMin+dx*ix;
		float v=vMin+dv*iv;
		// The int cast truncates to three decimals, so 12.34567 shows as 12.345.
		x=(int)(x*1000)/1000.0f;
		v=(int)(v*1000)/1000.0f;
		int ii=ix+1;
		String msg="Gather"+ii+"/"+nx+"  X="+x+"  V="+v;
		if(segyType==1){
			msg="Gather"+ii+"/"+nx+"  X="+x+"  G="+v;
		}
		return msg;
	}
	
	public float getVelocity(){
		return vMin+dv*iv;
	}
	
	public float getX(){return xMin+dx*ix;}

	/**
	 * Picks the gather position nearest x0. On a tie the lower index wins because the comparison
	 * is strict. dx0 is not read. It returns false when nx is not positive or the nearest gather
	 * is already current.
	 */
	public boolean moveSlice(float x0,float dx0){
		float d=Float.POSITIVE_INFINITY;
		int ii=-1;
		for(int i=0;i<nx;i++){
			float x=xMin+dx*i;
			float dd=Math.abs(x-x0);
			if(d>dd){d=dd;ii=i;}
		}
		if(ii==-1 || ii==ix) return false;
		setShot_X(ii);
		return true;
	}

	/**
	 * Moves at most one position toward x0, and only if the neighbour does not pass it. With
	 * xMin=0, dx=10 and ix=2, x0=37 moves to 3 (x=30), while x0=25 returns false because 30
	 * overshoots and later positions lie further out.
	 */
	public boolean moveSlice(float x0){
		float currentX=xMin+dx*ix;
		if(x0==currentX)	return false; //No valid move
		if(x0>currentX){
			for(int i=ix+1;i<nx;i++){
				float x=xMin+dx*i;
				if(x<=x0){
					setShot_X(i);
					return true;
				}
			}
		}else{
			for(int i=ix-1;i>=0;i--){
				float x=xMin+dx*i;
				if(x>=x0){
					setShot_X(i);
					return true;
				}
			}
		}
		return false;
	}
	
	public float getTraceAmplitude(float x,float y){
		// start is 1-based but reader.process takes a 0-based index, hence start-1. With start=101
		// and x at rMin+3.5*dr, ir=100+3=103. The clamp is to the whole file, not to the current
		// gather.
		int ir=start-1+(int)((x-rMin)/dr);
		int it=(int)((y-zMin)/dz);
		if(ir<0) ir=0;
		else if(ir>=totalTraces) ir=totalTraces-1;
		if(it<0) it=0;
		else if(it>=nz) it=nz-1;
		// Reads the full trace on every call, so each amplitude lookup costs one trace read.
		reader.process(ir, null, tdata);
		float[] src=tdata.getSamples();
		return src[it];
	}
	
	/////////////////////////////////////////////////////////////////////////////
	public void buildControlPanel(){
		controlPanel= new JPanel();
		controlPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
		GridBagLayout layout=new GridBagLayout();
		GridBagConstraints c=new GridBagConstraints();
		controlPanel.setLayout(layout);
		
		JLabel label=new JLabel("Gather Display Priority :");
		c.gridx=0;c.gridy=0;
		c.weightx=0;	c.weighty=0;
		c.gridwidth=1;c.gridheight=1;
		c.fill=GridBagConstraints.NONE;	
		c.anchor=GridBagConstraints.WEST;
		c.insets=new Insets(0,0,0,0);
		layout.setConstraints(label,c);
		controlPanel.add(label);
		
		String str=null;
		// Button labels depend on segyType, so call this after loadSEGY has set it.
		if(segyType==0)	str="velocity"; else str="gradient";
		stackRBtn=new JRadioButton("Stack "+str);
		c.gridy=1;
		layout.setConstraints(stackRBtn,c);
		controlPanel.add(stackRBtn);
		ActionListener l=new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setTextEnabled(false);
				displayType=1;
				listener.gatherPriority(displayType);
		 	}
		};		
		stackRBtn.addActionListener(l);
		
		horizonRBtn=new JRadioButton("Horizon "+str);
		// Negative top insets pull the lower rows closer to the ones above.
		c.gridy=2;	c.insets=new Insets(-2,0,0,0);
		layout.setConstraints(horizonRBtn,c);
		controlPanel.add(horizonRBtn);
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				setTextEnabled(false);
		 		displayType=2;
		 		listener.gatherPriority(displayType);
		 	}
		};
		horizonRBtn.addActionListener(l);

		JPanel panel=new JPanel();
		c.gridy=3;	c.insets=new Insets(-5,-5,0,0);
		layout.setConstraints(panel,c);
		controlPanel.add(panel);
		
		inputRBtn=new JRadioButton("Fixed");
		panel.add(inputRBtn);
		// Choosing Fixed does not notify the listener directly; setText(1) tries the current text
		// and notifies only if it parses and changes the panel.
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setTextEnabled(true);
		 		displayType=3;
		 		setText(1);
		 	}
		};
		inputRBtn.addActionListener(l);
		
		textField=new JTextField();
		textField.setColumns(8);
		panel.add(textField);
		
		// Pressing Enter in the field uses type 2, so a parse error shows a dialog instead of
		// being ignored.
		l=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setText(2);
		 	}
		};
		textField.addActionListener(l);
		
		// The group makes the three buttons mutually exclusive, so only one priority is selected.
		ButtonGroup g=new ButtonGroup();
		g.add(stackRBtn);g.add(horizonRBtn);g.add(inputRBtn);

		initPanel();
	}

	/**
	 * Needs buildControlPanel to have created the buttons and field. It does not notify the
	 * listener.
	 */
	public void initPanel(){
		displayType=1;
		stackRBtn.setSelected(true);
		horizonRBtn.setSelected(false);
		inputRBtn.setSelected(false);
		setTextEnabled(false);
	}
	
	  private void setTextEnabled(boolean b){
		  textField.setEnabled(b);
		  if(b){
			  textField.setBackground(Color.white);
			  textField.setForeground(Color.black);
		  }else{
			  textField.setBackground(Color.lightGray);
			  // Foreground and background are the same grey, so a disabled field hides its text.
			  textField.setForeground(Color.lightGray);
		  }
	  }
	  
	  /**
	   * type 1 ignores failures silently and type 2 reports them in a dialog. gatherPriority(3)
	   * fires only when the parsed value selects a different panel.
	   */
	  private void setText(int type){
		  try{
	          float v0= Float.parseFloat(textField.getText());
	          if(setVelocity(v0))	listener.gatherPriority(3);
		  }catch(Exception ex){
				if(type==2){
		        	JOptionPane.showMessageDialog(frame,ex.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
				}
		  }
	  }	

	  /**
	   * Nearest-panel search. With vMin=1000, dv=100 and v0=1260, panel 3 (1300, distance 40)
	   * beats panel 2 (1200, distance 60). It returns false if the nearest panel is already
	   * current, so no notification follows.
	   */
	  private boolean setVelocity(float v0){
		  int iv0=0;
		  float dv0=Math.abs(v0-vMin);
		  for(int i=0;i<nv;i++){
			  float v=vMin+dv*i;
			  v=Math.abs(v-v0);
			  if(dv0>v){
				  dv0=v;
				  iv0=i;
			  }
		  }
		  if(iv0==iv) return false;
		  setShot_V(iv0);
		  return true;
	  }
	
	  public boolean setVelocity(Line line,float xmin0,float dx0){
		  float x=xMin+dx*ix;
		  // The index is truncated from evenly spaced view points starting at xmin0. The point's v
		  // field, not its y, gives the value.
		  int i=(int)((x-xmin0)/dx0);
		  Point p=line.getViewPoint(i);
		  return setVelocity(p.v);
	  }
	
	  public boolean setVelocity(ArrayList points) {
		  int np=points.size();
		  if(np==0) return false;
		  Point p1=null;
		  Point p2=null;
		  Point p01 = (Point) points.get(0);
		  Point p02 = (Point) points.get(np - 1);
		  // A single point gives its velocity everywhere.
		  if(np==1) return setVelocity(p01.y);
		  // The first segment is used for x left of the first point and the last segment for x
		  // right of the last, so values are extrapolated linearly. With points (0,1000) and
		  // (100,2000) and x=150, v=1000+150*1000/100=2500.
		  float x = xMin + dx * ix;
		  if (x <= p01.x) {
			  p1=p01;
			  p2=(Point)points.get(1);
		  }else if(x >= p02.x) {
			  p1=(Point)points.get(np-2);
			  p2=p02;
		  }else{
			  for(int i=1; i<np; i++) {
				  p1 = (Point) points.get(i - 1);
				  p2 = (Point) points.get(i);
				  if(x >= p1.x && x <= p2.x) break;
			  }
		  }
		  float v = p1.y + (x - p1.x) * (p2.y - p1.y) / (p2.x - p1.x);
		  return setVelocity(v);
	  }

	  /////////////////////////////ObjectLayer//////////////////////////////////
	  private ArrayList[] getTraceObjectLayerY(Line line,LayerDoc doc) {
		  ArrayList[] list=new ArrayList[nx];
		  
		  for(int ix=0;ix<nx;ix++){
			  float x = xMin + dx*ix;
			  doc.objectdoc.plist=null;
			  ArrayList points = doc.objectdoc.getObjectLayerPointFromX(line, x);
			  list[ix] = points;
		  }
		  return list;
	  }
	
	  /**
	   * Changes the points in place: each p.ip becomes the rounded sample index of p.y, clamped to
	   * 0..nz-1. With zMin=0, dz=2 and y=13, p.ip=round(6.5)=7. p.v is filled from the nearest
	   * model cell only when model is non-null. It returns the point count per position.
	   */
	  private int[] setTraceObjectLayerIndex(ArrayList[] pointsList,
			  								 float[][] model,float model_x0,float model_z0,float model_dx,float model_dz){
		  int model_nx=0, model_nz=0;
		  if(model!=null){
			  model_nx = model.length;
			  model_nz = model[0].length;
		  }
		  int[] m=new int[nx];
		  for (int ix = 0; ix < nx; ix++) {
			  ArrayList points = pointsList[ix];
			  int np=points.size();
			  m[ix]=np;
			  for(int ip=0;ip<np;ip++){
				  Point p=(Point)points.get(ip);
				  p.ip=Math.round((p.y - zMin) / dz);
				  if (p.ip < 0)	p.ip = 0; 
				  else if (p.ip >= nz)	p.ip = nz - 1;
				  
				  if(model!=null){
					  int ixx=(int)((p.x-model_x0)/model_dx);
					  if (ixx < 0) ixx = 0; 
					  else if(ixx >= model_nx) ixx = model_nx-1;
					  int izz=Math.round((p.y-model_z0)/model_dz);
					  if (izz < 0) izz = 0; 
					  else if (izz >= model_nz) izz = model_nz-1;
					  p.v=model[ixx][izz];
				  }
			  }
		  }
		  return m;
	  }

	  /**
	   * Gives the horizon depth at each gather position. It is held flat beyond the end points and
	   * interpolated between them. The segment is found by assuming view points spaced line_dx
	   * apart: with p01.x=0, line_dx=5 and x=12, ii=2, which uses points 2 and 3.
	   */
	  private float[] getTraceLayerY(Line line,float line_dx) {
		  float[] yy = new float[nx];
		  int np=line.getViewPointCount();
		  Point p1,p2;
		  Point p01 = line.getViewPoint(0);
		  Point p02 = line.getViewPoint(np - 1);
		  float y=0.0f;
		  for (int ix = 0; ix < nx; ix++) {
			  float x = xMin + dx*ix;
			  if (x <= p01.x) y = p01.y; 
			  else if (x >= p02.x) y = p02.y;
			  else{
				  int ii = (int)((x-p01.x)/line_dx);
				  if (ii < 0) ii = 0; 
				  else if (ii >= np - 1) ii = np-2;
				  p1 = line.getViewPoint(ii);
				  p2 = line.getViewPoint(ii+1);
				  y = p1.y + (x - p1.x)*(p2.y - p1.y)/(p2.x - p1.x);
			  }
			  yy[ix] = y;
		  }
		  return yy;
	  }
	
	  /**
	   * Rounds each depth to a sample index clamped to 0..nz-1; this is where conversion starts on
	   * each trace.
	   */
	  private int[] getTraceLayerIndex(float[] indexY) {
		  int[] index = new int[nx];
		  for (int ix = 0; ix < nx; ix++) {
			  index[ix] = Math.round((indexY[ix] - zMin) / dz);
			  if (index[ix] < 0) 	index[ix] = 0; 
			  else if (index[ix] >= nz)  index[ix] = nz - 1;
		  }
		  return index;
	  }

	  /**
	   * Samples the model at each position's horizon depth: x is truncated to a column, z is
	   * rounded to a row, and both are clamped to the grid.
	   */
	  private float[] getTraceLayervelocity(float[] indexY,float[][] model,
			  								float model_x0,float model_z0,float model_dx,float model_dz){
		  float[] modelVelocity = new float[nx];
		  int model_nx = model.length;
		  int model_nz = model[0].length;		
		  for (int ir = 0; ir < nx; ir++) {
			  float x = xMin + dx*ir;
			  int ix = (int)((x-model_x0)/model_dx);
			  if (ix < 0) ix = 0; 
			  else if(ix >= model_nx) ix = model_nx-1;
			  int iz = Math.round((indexY[ir]-model_z0)/model_dz);
			  if (iz < 0) iz = 0; 
			  else if (iz >= model_nz) iz = model_nz-1;
			  modelVelocity[ir] = model[ix][iz];
		  }
		  return modelVelocity;
	  }
	  /////////////////////////////
	  public boolean createSegyTime2(String fileName,float[] velocity,Line line,float line_dx,
			  						 float[][] model,float model_x0,float model_z0,float model_dx,float model_dz){
		  // Any existing output is deleted before writing.
		  String shiftSegyFileName = FileNameManager.getFileName(fileName, "_cip.sgy");
		  File file = new File(shiftSegyFileName);
		  if (file.exists()) file.delete();
		  	  
		  float[] vmod = new float[nz];
		  float[] inData = new float[nz];
		  float[] outData = new float[nz];
		  float[] indexY = getTraceLayerY(line,line_dx);
		  int[] index = getTraceLayerIndex(indexY);
		  
		  // This is the two-way time per depth sample at the first panel's velocity, rounded to
		  // three decimals with a floor of 0.001. With dz=5 and 2000, it is 0.005.
		  float dtt = dz*2/velocity[0];
		  dtt= Math.round(dtt*1000)/1000.0f;
		  if(dtt<0.001f) dtt=0.001f;
		  TraceConversionTD traceConversion = new TraceConversionTD();
		  try (RandomAccessFile inSegyFile = new RandomAccessFile(segyFileName,"r");
			   RandomAccessFile outSegyFile = new RandomAccessFile(shiftSegyFileName,"rw")) {
			  int m=240+nz*4;
			  byte[] byteBuf=new byte[Math.max(3600,m)];
			  // After the 3600-byte header the file pointer sits at the first trace, so the loops
			  // below read traces sequentially in the same panel/position/trace order used by
			  // setShot_X.
			  inSegyFile.read(byteBuf,0,3600);
			  // The header copy is changed at bytes 3364 (line id) and 3368 (dtt times one
			  // million) before it is written.
			  ByteUtil.putInt(line.id,byteBuf,3364);
			  ByteUtil.putInt((int)(dtt*1000.0f*1000.0f),byteBuf,3368);
			  outSegyFile.write(byteBuf,0,3600);
			  for(int iv=0;iv<nv;iv++) {
				  // Progress rises once per panel, reaching 1.0 after the last.
				  listener.statusUpdate((1+iv)/(float)nv);
				  float vel = velocity[iv];
				  Arrays.fill(vmod, vel);
				  for(int ix=0;ix<nx;ix++) {
					  int indx = index[ix];
					  for (int ir = 0; ir  < nr; ir++){
						  // Each record is a 240-byte trace header followed by nz four-byte
						  // floats. Samples above the horizon index stay as read, and from the
						  // index down they are replaced by the converted values.
						  inSegyFile.read(byteBuf,0,m);
						  for(int ip=indx;ip<nz;ip++){
							  inData[ip-indx] = ByteUtil.getFloat(byteBuf,240+ip*4);
							  outData[ip-indx] = 0;
						  }
						  // The converted segment runs from the horizon to the bottom, so it
						  // shrinks as the horizon gets deeper.
						  int nzz=nz-indx;
						  d2tConversion(traceConversion,inData,nzz,dz,outData,nzz,dtt,vmod,nz,dz);
						  for(int ip=indx;ip<nz;ip++) ByteUtil.putFloat(outData[ip-indx],byteBuf,240+ip*4);
						  outSegyFile.write(byteBuf,0,m);
					  }
				  }
			  }
			  inSegyFile.close();
			  outSegyFile.close();
		  }catch(Exception ex){
			  Debug.printStackTrace(ex);
			  shiftSegyFileName=null;
			  return false;
		  }
		  return true;
	  }
	
	  public boolean createSegyTime2_objectlayer(String fileName,float[] velocity,Line line,LayerDoc doc,
			  						 float[][] model,float model_x0,float model_z0,float model_dx,float model_dz){
		  String shiftSegyFileName = FileNameManager.getFileName(fileName, "_cip.sgy");
		  File file = new File(shiftSegyFileName);
		  if (file.exists()) file.delete();
		  	  
		  float[] vmod = new float[nz];
		  float[] inData = new float[nz];
		  float[] outData = new float[nz];
		  ArrayList[] pointsList = getTraceObjectLayerY(line,doc);
		  // A null model leaves each point's p.v unset, and this method uses only p.ip.
		  int[] nIndexY = setTraceObjectLayerIndex(pointsList,null,model_x0,model_z0,model_dx,model_dz);
		  
		  float dtt = dz*2/velocity[0];
		  dtt= Math.round(dtt*1000)/1000.0f;
		  if(dtt<0.001f) dtt=0.001f;
		  TraceConversionTD traceConversion = new TraceConversionTD();
		  try (RandomAccessFile inSegyFile = new RandomAccessFile(segyFileName,"r");
			   RandomAccessFile outSegyFile = new RandomAccessFile(shiftSegyFileName,"rw")) {
			  int m=240+nz*4;
			  byte[] byteBuf0=new byte[m];
			  byte[] byteBuf=new byte[Math.max(3600,m)];
			  inSegyFile.read(byteBuf,0,3600);
			  ByteUtil.putInt(line.id,byteBuf,3364);
			  ByteUtil.putInt((int)(dtt*1000.0f*1000.0f),byteBuf,3368);
			  outSegyFile.write(byteBuf,0,3600);
			  for(int iv=0;iv<nv;iv++) {
				  listener.statusUpdate((1+iv)/(float)nv);
				  float vel = velocity[iv];
				  Arrays.fill(vmod, vel);
				  for(int ix=0;ix<nx;ix++) {
					  ArrayList points = pointsList[ix];
					  for (int ir = 0; ir  < nr; ir++){
						  inSegyFile.read(byteBuf,0,m);
						  // Keeps the untouched record so that samples outside the object layer
						  // can be restored after conversion.
						  System.arraycopy(byteBuf, 0, byteBuf0, 0, m);
						  
						  // Each point converts again from its own sample index. Later passes read
						  // the output of earlier ones because they read from byteBuf.
						  for(int i=0;i<nIndexY[ix];i++){
							  Point p=(Point)points.get(i);
							  int indx = p.ip;
							  for(int ip=indx;ip<nz;ip++){
								  inData[ip-indx] = ByteUtil.getFloat(byteBuf,240+ip*4);
								  outData[ip-indx] = 0;
							  }
							  int nzz=nz-indx;
							  d2tConversion(traceConversion,inData,nzz,dz,outData,nzz,dtt,vmod,nz,dz);
							  for(int ip=indx;ip<nz;ip++) ByteUtil.putFloat(outData[ip-indx],byteBuf,240+ip*4);
						  }
						  
						  // Between the first and last point's samples, any depth that
						  // inObjectLayer rejects gets its four original bytes back, so only the
						  // layer interior keeps converted data.
						  if(nIndexY[ix]>1){
							  Point p=(Point)points.get(0);
							  int indx1=p.ip;
							  p=(Point)points.get(nIndexY[ix]-1);
							  int indx2=p.ip;
							  float x = xMin + dx*ix;
							  for(int iz=indx1+1;iz<indx2;iz++){
								  float z=zMin+dz*iz;
								  if(!doc.objectdoc.inObjectLayer(x, z, line)){
									  for(int j=0;j<4;j++) byteBuf[240+iz*4+j]=byteBuf0[240+iz*4+j];
								  }
							  }
						  }
						  
						  outSegyFile.write(byteBuf,0,m);
					  }
				  }
			  }
			  inSegyFile.close();
			  outSegyFile.close();
		  }catch(Exception ex){
			  Debug.printStackTrace(ex);
			  shiftSegyFileName=null;
			  return false;
		  }
		  return true;
	  }
	  
	  private float airVelocity; //air velocity in the file's units per second
	  /**
	   * velocity holds one gradient per panel. Each trace's velocity starts at the model velocity
	   * on the horizon and rises with depth below it, and is never lower than airVelocity.
	   */
	  public boolean createSegyTime3(String fileName,float[] velocity,Line line,float line_dx,
			  							float[][] model,float model_x0,float model_z0,float model_dx,float model_dz){
		  String shiftSegyFileName = FileNameManager.getFileName(fileName, "_cip.sgy");
		  File file = new File(shiftSegyFileName);
		  if (file.exists()) file.delete();
		  	  
		  float[] vmod = new float[nz];
		  float[] inData = new float[nz];
		  float[] outData = new float[nz];
		  float[] indexY = getTraceLayerY(line,line_dx);
		  int[] index = getTraceLayerIndex(indexY);
		  	  
		  float[] modelVelocity=getTraceLayervelocity(indexY,model,model_x0,model_z0,model_dx,model_dz);

		  // dtt comes from the smallest mean of top and bottom velocity over all positions, using
		  // the first panel's gradient. With v1=1500, gradient 0.5, dz=2 and 500 samples, v2=2000
		  // and the mean is 1750. Then 4/1750 rounds to 0.002.
		  float vv = Float.MAX_VALUE;
		  for(int ir=0;ir<nx;ir++){
			  float v1=modelVelocity[ir];
			  float v2=v1+velocity[0]*dz*(nz-index[ir]);
			  if(v2<airVelocity) v2=airVelocity;
			  float v = (v1+v2)/2;
			  if(vv>v) vv=v;
		  }
		  float dtt = dz*2/vv;
		  dtt= Math.round(dtt*1000)/1000.0f;
		  if(dtt<0.001f) dtt=0.001f;
		  TraceConversionTD traceConversion = new TraceConversionTD();
		  try (RandomAccessFile inSegyFile = new RandomAccessFile(segyFileName,"r");
			   RandomAccessFile outSegyFile = new RandomAccessFile(shiftSegyFileName,"rw")) {
			  int m=240+nz*4;
			  byte[] byteBuf=new byte[Math.max(3600,m)];
			  inSegyFile.read(byteBuf,0,3600);
			  ByteUtil.putInt(line.id,byteBuf,3364);
			  ByteUtil.putInt((int)(dtt*1000.0f*1000.0f),byteBuf,3368);
			  outSegyFile.write(byteBuf,0,3600);
			  for(int iv=0;iv<nv;iv++) {
				  listener.statusUpdate((1+iv)/(float)nv);
				  float gradient = velocity[iv];
				  for(int ix=0;ix<nx;ix++) {
					  // The velocity profile depends on both panel and position, so it is rebuilt
					  // per position, outside the trace loop.
					  float v0 = modelVelocity[ix];
					  for(int ip=0;ip<nz;ip++){
						  vmod[ip]=v0+gradient*dz*ip;
						  if(vmod[ip]<airVelocity) vmod[ip]=airVelocity;
					  }
					  int indx = index[ix];
					  for(int ir=0;ir<nr;ir++) {
						  inSegyFile.read(byteBuf,0,m);
						  for(int ip=indx;ip<nz;ip++){
							  inData[ip-indx] = ByteUtil.getFloat(byteBuf,240+ip*4);
							  outData[ip-indx] = 0;
						  }
						  int nzz=nz-indx;
						  d2tConversion(traceConversion,inData,nzz,dz,outData,nzz,dtt,vmod,nz,dz);
						  for(int ip=indx;ip<nz;ip++) ByteUtil.putFloat(outData[ip-indx],byteBuf,240+ip*4);
						  outSegyFile.write(byteBuf,0,m);
					  }
				  }
			  }
			  inSegyFile.close();
			  outSegyFile.close();
		  }catch(Exception ex){
			  Debug.printStackTrace(ex);
			  shiftSegyFileName=null;
			  return false;
		  }
		  return true;
	  }
	  
	  public boolean createSegyTime3_objectlayer(String fileName,float[] velocity,Line line,LayerDoc doc,
			  						float[][] model,float model_x0,float model_z0,float model_dx,float model_dz){
		  String shiftSegyFileName = FileNameManager.getFileName(fileName, "_cip.sgy");
		  File file = new File(shiftSegyFileName);
		  if (file.exists()) file.delete();
		  	  
		  float[] vmod = new float[nz];
		  float[] inData = new float[nz];
		  float[] outData = new float[nz];
		  ArrayList[] pointsList = getTraceObjectLayerY(line,doc);
		  int[] nIndexY = setTraceObjectLayerIndex(pointsList,model,model_x0,model_z0,model_dx,model_dz);

		  // Same dtt rule as createSegyTime3, taken over every layer point using the p.v that
		  // setTraceObjectLayerIndex read from the model.
		  float vv = Float.MAX_VALUE;
		  for(int ix = 0; ix < nx; ix++) {
			  ArrayList points = pointsList[ix];
			  int np=points.size();
			  for(int ip=0;ip<np;ip++){
				  Point p=(Point)points.get(ip);
				  float v1=p.v;
				  float v2=v1+velocity[0]*dz*(nz-p.ip);
				  if(v2<airVelocity) v2=airVelocity;
				  float v = (v1+v2)/2;
				  if(vv>v) vv=v;
			  }
		  }
		  float dtt = dz*2/vv;
		  dtt= Math.round(dtt*1000)/1000.0f;
		  if(dtt<0.001f) dtt=0.001f;
		  TraceConversionTD traceConversion = new TraceConversionTD();
		  try (RandomAccessFile inSegyFile = new RandomAccessFile(segyFileName,"r");
			   RandomAccessFile outSegyFile = new RandomAccessFile(shiftSegyFileName,"rw")) {
			  int m=240+nz*4;
			  byte[] byteBuf0=new byte[m];
			  byte[] byteBuf=new byte[Math.max(3600,m)];
			  inSegyFile.read(byteBuf,0,3600);
			  ByteUtil.putInt(line.id,byteBuf,3364);
			  ByteUtil.putInt((int)(dtt*1000.0f*1000.0f),byteBuf,3368);
			  outSegyFile.write(byteBuf,0,3600);
			  for(int iv=0;iv<nv;iv++) {
				  listener.statusUpdate((1+iv)/(float)nv);
				  float gradient = velocity[iv];
				  for(int ix=0;ix<nx;ix++) {
					  ArrayList points = pointsList[ix];
					  for(int ir=0;ir<nr;ir++) {
						  inSegyFile.read(byteBuf,0,m);
						  System.arraycopy(byteBuf, 0, byteBuf0, 0, m);
						  
						  for(int i=0;i<nIndexY[ix];i++){
							  Point p=(Point)points.get(i);
							  // The profile starts at each point's own model velocity, so it is
							  // rebuilt for each point before its conversion pass.
							  for(int ip=0;ip<nz;ip++){
								  vmod[ip]=p.v+gradient*dz*ip;
								  if(vmod[ip]<airVelocity) vmod[ip]=airVelocity;
							  }
							  int indx = p.ip;
							  for(int ip=indx;ip<nz;ip++){
								  inData[ip-indx] = ByteUtil.getFloat(byteBuf,240+ip*4);
								  outData[ip-indx] = 0;
							  }
							  int nzz=nz-indx;
							  d2tConversion(traceConversion,inData,nzz,dz,outData,nzz,dtt,vmod,nz,dz);
							  for(int ip=indx;ip<nz;ip++) ByteUtil.putFloat(outData[ip-indx],byteBuf,240+ip*4);
						  }
						  if(nIndexY[ix]>1){
							  Point p=(Point)points.get(0);
							  int indx1=p.ip;
							  p=(Point)points.get(nIndexY[ix]-1);
							  int indx2=p.ip;
							  float x = xMin + dx*ix;
							  for(int iz=indx1+1;iz<indx2;iz++){
								  float z=zMin+dz*iz;
								  if(!doc.objectdoc.inObjectLayer(x, z, line)){
									  for(int j=0;j<4;j++) byteBuf[240+iz*4+j]=byteBuf0[240+iz*4+j];
								  }
							  }
						  }
						  
						  outSegyFile.write(byteBuf,0,m);
					  }
				  }
			  }
			  inSegyFile.close();
			  outSegyFile.close();
		  }catch(Exception ex){
			  Debug.printStackTrace(ex);
			  shiftSegyFileName=null;
			  return false;
		  }
		  return true;
	  }
	  
	  /**
	   * Only reorders arguments for z2tConversion: the time output first, then the depth input,
	   * then the velocity profile. Here tdata is the output array, not the field of the same name.
	   */
	  private void d2tConversion(TraceConversionTD traceConversion,
    		float[] zdata, int nz, float dz, float[] tdata, int nt, float dt, float[] vmod,int mnz,float mdz){
    	traceConversion.z2tConversion(tdata,nt,dt,zdata,nz,dz,vmod,mnz,mdz);
	  }
	
	/**
	 * statusUpdate receives a fraction from 0 to 1; gatherPriority receives 1, 2 or 3 as in
	 * displayType.
	 */
	public static interface Listener{
		public void statusUpdate(float per);
		public void statusUpdate(float per,String msg);
		public void gatherPriority(int priority);
	}	
}
