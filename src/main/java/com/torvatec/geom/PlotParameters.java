/*
 * Holds the display settings for a geometry plot as public fields with built-in defaults, and
 * stores them in a plain text file next to the project, one setting per line as a key followed by
 * whitespace-separated values. The constructor works out the file path and calls load only if the
 * file exists, so any line that is recognized overrides the matching default. save rewrites the
 * whole file from the current field values. seTraceWindowSize recomputes the two transformation
 * scales from the frame size and the screen resolution. Callers read and write the fields
 * directly, and changes reach the file only when save is called.
 */
package com.torvatec.geom;

import com.torvatec.FileNameManager;
import com.torvatec.geom.build.ShiftRotateGeometryDialog;
import com.quavilio.jgeo.seismic.pipeline.cgColorMap;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class PlotParameters{
	/**
	 * Path built from the project file name with the suffix "_geom_plot.parm"; save does nothing
	 * while it is null.
	 */
	private String fileName;

/*******************Rasterizer*****************/
	public int rasterizer_plotType=16;
	/**
	 * Persisted under the key Rasterizer_clipping_factor and written back using Java's
	 * float-to-text form, so the value survives a save/load round trip.
	 */
	public float rasterizer_clipping_factor=1.0f;
    public double rasterizer_decimation_spacing=1.0;
	
/******************AGC***********************/	
	public int agc_units=1;
	/**
	 * Persisted as a double under AGC_length; agc_units is stored separately as an integer.
	 */
	public double agc_length=250;
	/**
	 * Stored in the file as 1 or 0 rather than true/false; load treats only an exact 1 as true.
	 */
	public boolean agc_apply=false;
	
/******************Normalization*************/	
	public float normalization_scale=2.0f;
	public int normalization_type=0;
	public float normalization_minLimit=-442;
	public float normalization_maxLimit=412.75f;

/******************Interpolation*************/	
	public int interpolation_type=0;
	
/******************Transformation************/	
	public double transformation_tracesPerInch=-1;
	/**
	 * Both transformation scales start at -1 and keep that value until seTraceWindowSize computes
	 * them or a file value replaces them; only tracesPerInch is raised to a minimum of 1 there.
	 */
	public double transformation_inchesPerSecond=-1;
	/**
	 * Written as 1 or 0 like agc_apply, not as true/false.
	 */
	public boolean transformation_constantTraceSpacing=true;
	/**
	 * scrollValue, vscrollValue, scaleX and scaleY are neither written by save nor read by load,
	 * so each new instance starts from these values.
	 */
	public int scrollValue=0;
	public int vscrollValue=0;
	public float scaleX=1.0f;
	public float scaleY=1.0f;
	
/******************Filter************/
	public boolean filter_apply=false;
	/**
	 * Like filter_apply, written as the text true or false and read back with
	 * Boolean.parseBoolean, so any other text, including 1, loads as false.
	 */
	public boolean withoutGEOM=false;
	/**
	 * f1 to f4 are saved under the keys Filter_f1 to Filter_f4 in that order.
	 */
	public float f1=10.0f;
	public float f2=20.0f;
	public float f3=80.0f;
	public float f4=90.0f;
	
	/**
	 * Not read by load or written by save, so it stays null until a caller assigns it.
	 */
	public cgColorMap colorMap=null;
	
	
	public int shotSize=5;
	public int receiverSize=5;
	public int midpointSize=0;
	
	public int currentShotSize=20;
	public int currentReceiverSize=5;
	
	public int lineTraverseThickness=2;
	public int highLightSize=10;
	public int killedSize=5;
	public int highLightThickness=1;
	public int lineThickness=1;
	public int shotTimeSize=1;
	public int travelTimeSize=2;
	public int deadTraceThickness=1;
	/**
	 * Persisted under the key ShotFlagSize, not ShotFlagThickness; load and save must keep using
	 * the same key.
	 */
	public int shotFlagThickness=1;
	public int velocityThickness=1;

	/**
	 * Each color is saved as three decimal components, red, green and blue, so alpha is not kept
	 * and a loaded color is always opaque.
	 */
	public Color shotColor=Color.red;
	public Color receiverColor=Color.orange;
	public Color midpointColor=Color.magenta;
	public Color currentShotColor=Color.black;
	public Color currentReceiverColor=Color.cyan;
	public Color lineColor=Color.blue;
	public Color lineTraverseColor=Color.blue;
	public Color highLightColor=Color.green;
	public Color killedColor=Color.gray;
	public Color shotFlagColor=Color.yellow;
	public Color shotTimeColor=Color.magenta;
	public Color travelTimeColor=Color.blue;
	public Color deadTraceColor=Color.red;
	public Color reverseTraceColor=Color.pink;
	public Color velocityColor=Color.green;
	
	public int shotColorIndex=-1;
	public int receiverColorIndex=-1;
	
	public int stackingChartColorIndex=-1;
	
	public int applyShotColor=1;
	public int applyReceiverColor=1;
	
	public int tableGraphType=1;
	public int xyColumnType=1;
	public int colorbarType=0;
		
	public int smoothLinePoints=2;

	/**
	 * isOriginalCoordinate, srSeq and sr34 do not appear in the file, so they return to these
	 * defaults with every new instance.
	 */
	public int isOriginalCoordinate=1;
	
	public int srSeq=-1;
	public int sr34=-1;
	
	public int displayGeometryType=0;
	ShiftRotateGeometryDialog srGeometryDialog;
	/**
	 * Field initializers run before this body, so load only overrides whatever keys the file
	 * holds; a missing file keeps every default and is not created here.
	 */
	public PlotParameters(String projectFileName){
		fileName=FileNameManager.getFileName(projectFileName,"_geom_plot.parm");
		
		
		File file=new File(fileName);
		if(file.exists())load();
	} 
	/**
	 * Reads the file line by line, takes the first whitespace token as a case-insensitive key and
	 * the next token as its value, and ignores unknown keys. If a key appears more than once, the
	 * last line wins. Any exception ends the loop, and fields already set keep their loaded
	 * values.
	 */
	private void load(){
		try(BufferedReader buffReader=new BufferedReader(new FileReader(fileName))){
			String s=null;
			while((s=buffReader.readLine())!=null){
				StringTokenizer st=new StringTokenizer(s);
				// A blank line or a line with only a key has too few tokens, so nextToken throws
				// NoSuchElementException and loading stops at that line.
				String token1=st.nextToken();
				
				String token2=st.nextToken();
				// Tokens after the value are ignored on single-value lines, for example "AGC_units
				// 1 extra" sets agc_units to 1.
				if(token1.compareToIgnoreCase("Rasterizer_plotType")==0)
					rasterizer_plotType=Integer.parseInt(token2);
				else if(token1.compareToIgnoreCase("Rasterizer_clipping_factor")==0)
					rasterizer_clipping_factor=Float.parseFloat(token2);
				else if(token1.compareToIgnoreCase("Rasterizer_decimation_spacing")==0)
					rasterizer_decimation_spacing=Double.parseDouble(token2);
				else if(token1.compareToIgnoreCase("AGC_units")==0)
					agc_units=Integer.parseInt(token2);
				else if(token1.compareToIgnoreCase("AGC_length")==0)
					agc_length=Double.parseDouble(token2);
				else if(token1.compareToIgnoreCase("AGC_apply")==0){
					// Only an exact 1 gives true; "AGC_apply 2" or "AGC_apply -1" loads as false.
					int b=Integer.parseInt(token2);
					agc_apply=(b==1) ? true:false;
				}else if(token1.compareToIgnoreCase("Normalization_scale")==0)
					normalization_scale=Float.parseFloat(token2);
				else if(token1.compareToIgnoreCase("Normalization_type")==0)
					normalization_type=Integer.parseInt(token2);
				else if(token1.compareToIgnoreCase("Normalization_minLimit")==0)
					normalization_minLimit=Float.parseFloat(token2);
				else if(token1.compareToIgnoreCase("Normalization_maxLimit")==0)
					normalization_maxLimit=Float.parseFloat(token2);
				else if(token1.compareToIgnoreCase("Interpolation_type")==0)
					interpolation_type=Integer.parseInt(token2);
				else if(token1.compareToIgnoreCase("Transformation_tracesPerInch")==0)
					transformation_tracesPerInch=Double.parseDouble(token2);
				else if(token1.compareToIgnoreCase("Transformation_inchesPerSecond")==0)
					transformation_inchesPerSecond=Double.parseDouble(token2);
				else if(token1.compareToIgnoreCase("Transformation_constantTraceSpacing")==0){
					// Same 1-only rule as AGC_apply; any other integer turns constant trace
					// spacing off.
					int b=Integer.parseInt(token2);
					transformation_constantTraceSpacing=(b==1) ? true:false;
				}else if(token1.equalsIgnoreCase("Filter_apply"))
					filter_apply=Boolean.parseBoolean(token2.trim());
				
				else if(token1.equalsIgnoreCase("Filter_f1"))
					f1=Float.parseFloat(token2);
				else if(token1.equalsIgnoreCase("Filter_f2"))
					f2=Float.parseFloat(token2);
				else if(token1.equalsIgnoreCase("Filter_f3"))
					f3=Float.parseFloat(token2);
				else if(token1.equalsIgnoreCase("Filter_f4"))
					f4=Float.parseFloat(token2);
				
				else if(token1.equalsIgnoreCase("ShotSize"))
					shotSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("ReceiverSize"))
					receiverSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("MidpointSize"))
					midpointSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("CurrentShotSize"))
					currentShotSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("CurrentReceiverSize"))
					currentReceiverSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("LineThickness"))
					lineThickness=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("LineTraverseThickness"))
					lineTraverseThickness=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("HighLightSize"))
					highLightSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("HighLightThickness"))
					highLightThickness=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("KilledSize"))
					killedSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("ShotFlagSize"))
					shotFlagThickness=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("ShotTimeSize"))
					shotTimeSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("TravelTimeSize"))
					travelTimeSize=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("DeadTraceThickness"))
					deadTraceThickness=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("VelocityThickness"))
					velocityThickness=Integer.parseInt(token2);	
				
				else if(token1.equalsIgnoreCase("ShotColor")){
					// A color line carries three integers after the key; "ShotColor 255 0 0" gives
					// r=255, g=0, b=0. A missing component throws and ends the load. A component
					// outside 0 to 255 makes the Color constructor throw, which also ends the
					// load.
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					shotColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("ReceiverColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					receiverColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("MidpointColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					midpointColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("CurrentShotColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					currentShotColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("CurrentReceiverColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					currentReceiverColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("LineColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					lineColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("LineTraverseColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					lineTraverseColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("HighLightColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					highLightColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("KilledColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					killedColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("ShotFlagColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					shotFlagColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("ShotTimeColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					shotTimeColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("TravelTimeColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					travelTimeColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("DeadTraceColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					deadTraceColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("ReverseTraceColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					reverseTraceColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("VelocityColor")){
					int r=Integer.parseInt(token2);
					token2=st.nextToken();
					int g=Integer.parseInt(token2);
					token2=st.nextToken();
					int b=Integer.parseInt(token2);
					velocityColor=new Color(r,g,b);
				}else if(token1.equalsIgnoreCase("ShotColorIndex"))
					shotColorIndex=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("ReceiverColorIndex"))
					receiverColorIndex=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("StackingChartColorIndex"))
					stackingChartColorIndex=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("TableGraphType"))
					tableGraphType=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("xyColumnType"))
					xyColumnType=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("ColorbarType"))
					colorbarType=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("SmoothLinePoints"))
					smoothLinePoints=Integer.parseInt(token2);
				
				else if(token1.equalsIgnoreCase("ApplyShotColor"))
					applyShotColor=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("ApplyReceiverColor"))
					applyReceiverColor=Integer.parseInt(token2);
				else if(token1.equalsIgnoreCase("WithoutGEOM"))
					withoutGEOM=Boolean.parseBoolean(token2.trim());
				else if(token1.equalsIgnoreCase("DisplayGeometryType"))
					displayGeometryType=Integer.parseInt(token2);
			}
			buffReader.close();
		}catch(Exception ex){
			// Failures are only printed, so the constructor returns normally with a mix of loaded
			// values and defaults.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Truncates and rewrites the file with every persisted field in a form that load parses back.
	 * Key order does not matter to load, and the extra spaces after some keys are harmless because
	 * load splits on any whitespace.
	 */
	public void save(){
		if(fileName==null)return;
		try{
			// Opening the stream truncates the existing file first, so an exception later in the
			// method leaves a partly written file.
			FileOutputStream fos=new FileOutputStream(fileName);
            PrintWriter printWriter=new PrintWriter(fos);
			
			printWriter.println("Rasterizer_plotType  "+rasterizer_plotType);
			printWriter.println("Rasterizer_clipping_factor  "+rasterizer_clipping_factor);
			printWriter.println("Rasterizer_decimation_spacing  "+rasterizer_decimation_spacing);
			printWriter.println("AGC_units  "+agc_units);
			printWriter.println("AGC_length  "+agc_length);
			// The two integer-flagged booleans are written as 1 or 0 to match the integer parse in
			// load. filter_apply and withoutGEOM are concatenated as true/false to match
			// Boolean.parseBoolean.
			if(agc_apply)printWriter.println("AGC_apply  1");
			else printWriter.println("AGC_apply  0");
			
			printWriter.println("Normalization_scale  "+normalization_scale);
			printWriter.println("Normalization_type  "+normalization_type);
			printWriter.println("Normalization_minLimit  "+normalization_minLimit);
			printWriter.println("Normalization_maxLimit  "+normalization_maxLimit);
			printWriter.println("Interpolation_type  "+interpolation_type);
			printWriter.println("Transformation_tracesPerInch  "+transformation_tracesPerInch);
			printWriter.println("Transformation_inchesPerSecond  "+transformation_inchesPerSecond);
			if(transformation_constantTraceSpacing)printWriter.println("Transformation_constantTraceSpacing  1");
			else printWriter.println("Transformation_constantTraceSpacing  0");
			printWriter.println("Filter_apply     "+filter_apply);
			printWriter.println("Filter_f1     "+f1);
			printWriter.println("Filter_f2     "+f2);
			printWriter.println("Filter_f3     "+f3);
			printWriter.println("Filter_f4     "+f4);
			
			printWriter.println("ShotSize  "+shotSize);
			printWriter.println("ReceiverSize  "+receiverSize);
			printWriter.println("MidpointSize  "+midpointSize);
			
			printWriter.println("CurrentShotSize  "+currentShotSize);
			printWriter.println("CurrentReceiverSize  "+currentReceiverSize);
			printWriter.println("LineThickness  "+lineThickness);
			printWriter.println("LineTraverseThickness  "+lineTraverseThickness);
			printWriter.println("HighLightSize  "+highLightSize);
			printWriter.println("HighLightThickness  "+highLightThickness);
			printWriter.println("KilledSize  "+killedSize);
			// Must stay "ShotFlagSize" to match the key that load maps to shotFlagThickness.
			printWriter.println("ShotFlagSize  "+shotFlagThickness);
			printWriter.println("ShotTimeSize  "+shotTimeSize);
			printWriter.println("TravelTimeSize  "+travelTimeSize);
			printWriter.println("DeadTraceThickness  "+deadTraceThickness);
			printWriter.println("VelocityThickness  "+velocityThickness);
			
			// Components are written from getRed, getGreen and getBlue in the order load reads
			// them back.
			printWriter.println("ShotColor  "+shotColor.getRed()+"  "+shotColor.getGreen()+"  "+shotColor.getBlue());
			printWriter.println("ReceiverColor  "+receiverColor.getRed()+"  "+receiverColor.getGreen()+"  "+receiverColor.getBlue());
			printWriter.println("MidpointColor  "+midpointColor.getRed()+"  "+midpointColor.getGreen()+"  "+midpointColor.getBlue());
			printWriter.println("CurrentShotColor  "+currentShotColor.getRed()+"  "+currentShotColor.getGreen()+"  "+currentShotColor.getBlue());
			printWriter.println("CurrentReceiverColor  "+currentReceiverColor.getRed()+"  "+currentReceiverColor.getGreen()+"  "+currentReceiverColor.getBlue());
			printWriter.println("LineColor  "+lineColor.getRed()+"  "+lineColor.getGreen()+"  "+lineColor.getBlue());
			printWriter.println("LineTraverseColor  "+lineTraverseColor.getRed()+"  "+lineTraverseColor.getGreen()+"  "+lineTraverseColor.getBlue());
			printWriter.println("HighLightColor  "+highLightColor.getRed()+"  "+highLightColor.getGreen()+"  "+highLightColor.getBlue());
			printWriter.println("KilledColor  "+killedColor.getRed()+"  "+killedColor.getGreen()+"  "+killedColor.getBlue());
			printWriter.println("ShotFlagColor  "+shotFlagColor.getRed()+"  "+shotFlagColor.getGreen()+"  "+shotFlagColor.getBlue());
			printWriter.println("ShotTimeColor  "+shotTimeColor.getRed()+"  "+shotTimeColor.getGreen()+"  "+shotTimeColor.getBlue());
			printWriter.println("TravelTimeColor  "+travelTimeColor.getRed()+"  "+travelTimeColor.getGreen()+"  "+travelTimeColor.getBlue());
			printWriter.println("DeadTraceColor  "+deadTraceColor.getRed()+"  "+deadTraceColor.getGreen()+"  "+deadTraceColor.getBlue());
			printWriter.println("ReverseTraceColor  "+reverseTraceColor.getRed()+"  "+reverseTraceColor.getGreen()+"  "+reverseTraceColor.getBlue());
			printWriter.println("VelocityColor  "+velocityColor.getRed()+"  "+velocityColor.getGreen()+"  "+velocityColor.getBlue());
			
			printWriter.println("ShotColorIndex  "+shotColorIndex);
			printWriter.println("ReceiverColorIndex  "+receiverColorIndex);
			printWriter.println("StackingChartColorIndex  "+stackingChartColorIndex);
			
			printWriter.println("ApplyShotColor  "+applyShotColor);
			printWriter.println("ApplyReceiverColor  "+applyReceiverColor);
			printWriter.println("TableGraphType  "+tableGraphType);
			printWriter.println("xyColumnType  "+xyColumnType);
			printWriter.println("ColorbarType  "+colorbarType);
			printWriter.println("SmoothLinePoints  "+smoothLinePoints);
			printWriter.println("WithoutGEOM  "+withoutGEOM);
			printWriter.println("DisplayGeometryType  "+displayGeometryType);
		
			printWriter.flush();
			printWriter.close();
            fos.close();
		}catch(Exception ex){
			// As in load, errors are printed and not rethrown, so callers cannot tell whether the
			// save succeeded.
			ex.printStackTrace();
		}
	}
	/**
	 * Fits the trace display to a frame by setting both transformation scales from pixel sizes
	 * converted to inches. For example, with frameW=1060, frameH=650 and 96 dpi, the usable area
	 * is 960 by 600 pixels, or 10 by 6.25 inches. With nr=200 that gives 20 traces per inch; with
	 * dt=0.004 and nt=1000 the span is 4, giving 1.5625 inches per second. Results are only stored
	 * in fields, so save must be called to persist them.
	 */
	public void seTraceWindowSize(int nr,int nt,float dt,int frameW,int frameH){

    	// These fixed pixel margins are subtracted before converting to inches. A frame at or
    	// below them gives zero or negative inches, and the double divisions then yield infinite
    	// or negative values instead of throwing.
    	frameW-=100;
    	frameH-=50;

    	// Uses the default AWT toolkit, which throws HeadlessException when no display is
    	// available.
    	int dot_inch=Toolkit.getDefaultToolkit().getScreenResolution();

    	this.transformation_tracesPerInch = ((double)nr)/(((double)frameW)/(double)dot_inch);
    	this.transformation_inchesPerSecond= ((double)frameH)/((double)dot_inch)/(((double)dt)*((double)nt));
		// Only the trace density is clamped; nr=5 on a 10 inch width gives 0.5, which is raised to
		// 1, while inches per second is left as computed.
		if(transformation_tracesPerInch<1)transformation_tracesPerInch=1;
    }

}
