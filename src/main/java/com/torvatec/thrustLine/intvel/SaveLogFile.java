/*
 * Assembles a velocity-model log from the logs of earlier processing steps. The constructor
 * resolves file names, reads the Dix conversion settings from one log and the post-stack depth
 * migration settings from another, then writes them all between <<Start>> and <<End>> markers in a
 * new log. The steps share state only through the instance fields, and their order matters.
 * readPOSTDM builds its log name from the segyFileName that getFileName set, and it may replace
 * that name. save then writes whatever the fields hold, so 0.0 or null remains where a source log
 * is absent or unreadable.
 */
package com.torvatec.thrustLine.intvel;

import com.torvatec.FileNameManager;
import com.torvatec.util.CurrentTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////
//
//	class SaveLogFile
//
///////////////////////////////////////////////////////////

public class SaveLogFile{
	
	/**
	 * Each field keeps its initial 0.0 or null until a reader fills it, and save prints it as is,
	 * so a missing source shows up as 0.0 or null in the log.
	 */
	String rmsFileName = null;
	
	float vmax = 0.0f;
	float zmax = 0.0f;
	float dz = 0.0f;

	String intFileName = null;
	
	float ff1 = 0.0f;
	float ff2 = 0.0f;
	
	String segyFileName = null;
	String layerFileName = null;
	String out_intFileName = null;

	
	/////////////////////////////////////////////////////////
	//
	//	Constructor
	//
	/////////////////////////////////////////////////////////
	
	public SaveLogFile(){
		
		// The order is required: readPOSTDM derives its log name from the segyFileName chosen
		// here, and save needs every field filled first.
		getFileName();
		readDixParameters();
		readPOSTDM();
		
		save();
		
	}

	/////////////////////////////////////////////////////////
	//
	//	Get File Name
	//
	/////////////////////////////////////////////////////////
	
	private void getFileName(){
	
		rmsFileName = FileNameManager.getLastProcessBaseFileName("_rmsvel",".mdl");
		
		String tmp = FileNameManager.getLastProcessBaseFileName("_velmod_phantom",".line");
		// When no last-process name exists for the phantom layer file, a plain file name is used
		// instead.
		if( tmp==null ) {
			tmp = FileNameManager.getFileName("_velmod_phantom.line");
		}
		layerFileName = tmp ;
	
		out_intFileName = FileNameManager.getLastProcessBaseFileName("_velmod",".mdl");
		
		segyFileName = FileNameManager.getLastProcessBaseFileName("_velmod_postdm",".sgy");
				
	}
	
	
	/////////////////////////////////////////////////////////
	//
	//	Read Velocity Dix Transform Parameters
	//
	/////////////////////////////////////////////////////////

	private void readDixParameters(){
		float vx, zx, dx;
		BufferedReader br = null;
		String fname, line;
		StringTokenizer st;
		File file;

		fname = FileNameManager.getFileName("_velmod_dix.log");

		file = new File(fname);
		// A missing, unreadable or directory path leaves vmax, zmax and dz at 0.0.
		if( !file.exists() || !file.canRead() || file.isDirectory() ) return;

		try{
			br = new BufferedReader(new FileReader(file));

			// Only the first line is read, and it must hold at least three whitespace-separated
			// numbers; for example "4500 6000 10" gives vmax 4500, zmax 6000 and dz 10. An empty
			// file makes line null, and the tokenizer then throws into the catch.
			line=br.readLine();
			st = new StringTokenizer(line);

			vx = Float.parseFloat( st.nextToken().trim() );
			zx = Float.parseFloat( st.nextToken().trim() );
			dx = Float.parseFloat( st.nextToken().trim() );
	
			// The fields are assigned only after all three values parse, so one bad token leaves
			// all three at 0.0 rather than half-updated.
			vmax = vx;
			zmax = zx;
			dz = dx;

		}catch(Exception e){}
		finally{
			try{ if( br!=null ) br.close(); }catch(Exception e){}
		}


	}
	
	/////////////////////////////////////////////////////////
	//
	//	Read Poststack Depth Migration Log File
	//
	/////////////////////////////////////////////////////////
	
	private void readPOSTDM(){
		
		float f1, f2;
		BufferedReader br = null;
		String fname, line;
	    String tag=null;
	    String str=null;
	    File file ;

		// This relies on segyFileName as set by getFileName, so it must run after it.
		fname = FileNameManager.getFileName(segyFileName,"_postdm.log");
		if( fname==null ) return ;
		
		file = new File(fname);
		if( !file.exists() )  return ;
		
    
       	try{
		    br = new BufferedReader(new FileReader(fname));
           	
		    // Skips every line up to the <<Start>> marker, which is compared case-insensitively
		    // after trimming.
		    while( (line=br.readLine()) !=null ){		
		      	tag = line.trim();
		     	if( tag.compareToIgnoreCase("<<Start>>")==0 ) break;
    	 	}
    	
    	 	while( (line=br.readLine())!=null ){								// READ INPUT PARAMETERS
				tag = line.trim() ;
		    	if( tag.compareToIgnoreCase("<<End>>")==0 ) break ;
	
    			int len=line.length(), idx=line.indexOf(':');
    
    			// Lines with no colon, or with the colon first so the key would be empty, are
    			// skipped.
    			if( len==0 || idx<=0 ) continue;
    			
    			// Splits at the first colon, so a value may itself contain colons. Keys are
    			// matched exactly and case-sensitively, and unknown keys are ignored.
    			tag = line.substring(0,idx).trim();
    			str = line.substring(idx+1,len).trim();
			
				if( tag.compareTo("Input INT Velocity Model File")==0 ){
					intFileName = str ;
    			}else if( tag.compareTo("Migration Frequency Range From (Hz)")==0 ){
					// A value that fails to parse throws into the outer catch, which ends the
					// reading: earlier lines stay applied and later ones are not read.
					f1 = Float.parseFloat(str);
					ff1 = f1;
				}else if( tag.compareTo("Migration Frequency Range To (Hz)")==0 ){
					f2 = Float.parseFloat(str);
					ff2 = f2;
				}else if( tag.compareTo("Output SEGY File for Poststack Depth Migration")==0 ){
					// Replaces the name that getFileName chose with the one recorded in the log,
					// and save writes this value.
					segyFileName = str ;
				}
			
			}
			
		}catch(Exception e){}
		finally{
			try{ if( br!=null ) br.close(); }catch(Exception e){}
		}
	}


	/////////////////////////////////////////////////////////
	//
	//	Save
	//
	/////////////////////////////////////////////////////////
	
	private void save(){
		
		String name;
		
		name = FileNameManager.getFileName(out_intFileName,"_velmod.log");
		
		CurrentTime calendar = new CurrentTime();		// CREATE A NEW CURRENT TIME CALENDAR
		String date = calendar.getCurrentTime();
			
		try{
			// The keys written below use the same "key : value" form and, where the settings
			// overlap, the same text that readPOSTDM matches on.
			FileOutputStream outfile = new FileOutputStream(name);
			PrintWriter prn = new PrintWriter(outfile);
	
			prn.println("ThrustLine VELMOD Log File");
			prn.println(date);
			prn.println("<<Start>>");

			prn.println("Input RMS Velocity Field File : "+rmsFileName);
			prn.println("Maximum Velocity for Dix Conversion : "+vmax);
			prn.println("Maximum Depth for Dix Conversion : "+zmax);
			prn.println("Grid Size (DZ) for Dix Conversion : "+dz);
			
			prn.println("Input INT Velocity Model File : "+intFileName);
			
			prn.println("Migration Frequency Range From (Hz) : "+ff1);
			prn.println("Migration Frequency Range To (Hz) : "+ff2);
			
			prn.println("Output SEGY File for Poststack Depth Migration : "+segyFileName);
			prn.println("Velocity Horizons File : "+layerFileName);
			prn.println("Output Velocity-Depth Model File : "+out_intFileName);
			
			prn.println("<<End>>");				// END PARAMETERS SECTION
			prn.flush();
			prn.close();
			outfile.close();
		
		}catch(Exception e){}
	}	
	
}
