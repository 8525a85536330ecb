/*
 * Drives an external MPI job, prep_mpi, through parameter files and a shell script. Each run
 * method derives its file names from a base path and deletes any old _counter.txt beside its
 * output. It then writes a parameter file holding a PREP block plus function blocks, writes a
 * one-line mpirun script named runStackPower, runs it with sh and polls the counter file until it
 * holds -1 or -2. Geometry paths (.shot, .trace, .map) come from the input SEG-Y name. runFxcadzow
 * works on the _stackpower_stack.sgy file that runSum produces.
 */
package com.torvatec.format;

import com.torvatec.Debug;
import com.torvatec.FileNameManager;
import com.torvatec.util.ByteUtil;
import com.torvatec.util.TorvaTecConfiguration;
import com.torvatec.util.Preferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;

/**
 * Every member is static and the class keeps no state; runs coordinate only through files on disk,
 * so runs in the same directory share one runStackPower script path.
 */
public class StackPowerIteration {
	/**
	 * Runs the 3D stack-power job. nodeCount becomes the mpirun -np count, agc_iter is written
	 * both after NUM_FUNCTIONS and as Total Processors, and iter becomes the Iterations value. The
	 * returned value is the terminal counter value from checkProcessEnd, not the exit code of sh.
	 */
	public static int run(float max_shift, float timewindow1, float timewindow2, int agc_iter, int nodeCount, String input, String outputStackFileName, String inputGather, String outputStatics, int iter, String selectedNodefile) throws IOException, InterruptedException {
		
		// Names derive from outputStackFileName; base /w/line1 gives /w/line1_stackpower_temp.sgy,
		// par /w/line1_stackpower_temp_prep.par and log /w/line1_stackpower_prep.log. The par name
		// is the output name with .sgy replaced by _prep.par, a pairing runSum and runFxcadzow
		// keep too, while only the output path goes on the command line.
		String output=outputStackFileName+"_stackpower_temp.sgy";
		String MPI_HOME = Preferences.getUserHome();  
		String logFile = outputStackFileName+"_stackpower_prep.log";
		String parname=outputStackFileName+"_stackpower_temp_prep.par";
		String outputStackStack=outputStackFileName+"_stackpower_stack.sgy";
		
		// checkProcessEnd stops as soon as it sees -1 or -2, so a counter file left by an earlier
		// run would end the wait before this job has done anything. Output
		// /w/line1_stackpower_temp.sgy maps to /w/line1_stackpower_temp_counter.txt.
		String infoFileName = getFileName(output, "_counter.txt");
		if (new File(infoFileName).exists())
		{
			new File(infoFileName).delete();
		}
		// The parameter file is complete before the script starts; this call throws
		// IllegalArgumentException when the .shot file beside inputGather is missing, so nothing
		// is launched.
		createPowerPar3D(parname,inputGather,output, outputStatics, outputStackStack, agc_iter,
				max_shift, timewindow1, timewindow2, iter);
				
		TorvaTecConfiguration config=TorvaTecConfiguration.getInstance();
		// Extra mpirun options come from the MPIFLAG property; when it is absent or empty only the
		// library path export is passed. The literal $LD_LIBRARY_PATH is left for sh to expand
		// when the script runs, so the existing search path follows the dlls/lib64 directory.
		String jc=config.getProperty("MPIFLAG");
		if ( jc==null || jc.length()==0){
		   jc=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH"; 
		}else{
			jc=jc+" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64:$LD_LIBRARY_PATH"; 
		}
		
		/* Run stack power command line */
		String migStr=MPI_HOME+"/cluster/mpich/bin/mpirun "+jc +" -np "+nodeCount+" "
				+ "-machinefile " + selectedNodefile + " "+MPI_HOME+"/cluster/prep_mpi "+output+" "+MPI_HOME+" >> "
				+ logFile + " 2>&1";
		// The script goes next to the output file; for a bare file name getParent returns null and
		// the path becomes null/runStackPower.
		String runScriptStr=new File(output).getParent()+"/runStackPower";
		
		// The command goes into a script because Runtime.exec does not use a shell, so the >> log
		// redirection and 2>&1 would otherwise reach mpirun as plain arguments.
		FileOutputStream scriptStream=new FileOutputStream(runScriptStr);
		PrintWriter scriptWriter=new PrintWriter(scriptStream);
		scriptWriter.println(migStr);
		scriptWriter.close();
		scriptStream.close();

		// The chmod is not waited on; running the script as sh <path> does not depend on the
		// execute bit being set in time.
		Runtime.getRuntime().exec("chmod 755 "+runScriptStr);

		runScriptStr="sh "+runScriptStr;
		Process proce=Runtime.getRuntime().exec(runScriptStr);
		// The exit code of sh is overwritten: job output goes to the log, and the returned value
		// is what the job writes to its counter file.
		int result = proce.waitFor();	
		
		result=checkProcessEnd(output);

		return result;
	}
	/**
	 * Runs the 2D variant. Besides run's parameters, it passes the maximum per-trace shift, an
	 * optional trim statics output path and the trim smoother length into the STACKPOWER block.
	 * Apart from the parameter builder and the library path, which here replaces rather than
	 * extends LD_LIBRARY_PATH, the steps match run.
	 */
	public static int run2D(float max_shift, float timewindow1, float timewindow2, int agc_iter, int nodeCount, String input, String outputStackFileName, String inputGather, String outputStatics, int iter, String selectedNodefile, String maxLagPreferences, String outputTraceTrim, String smoother) throws IOException, InterruptedException {
	
		String output=outputStackFileName+"_stackpower_temp.sgy";
		String MPI_HOME = Preferences.getUserHome();  
		String logFile = outputStackFileName+"_stackpower_prep.log";
		String parname=outputStackFileName+"_stackpower_temp_prep.par";
		String outputStackStack=outputStackFileName+"_stackpower_stack.sgy";
		
		String infoFileName = getFileName(output, "_counter.txt");
		if (new File(infoFileName).exists())
		{
			new File(infoFileName).delete();
		}
		createPowerPar(parname,inputGather,output, outputStatics, outputStackStack, agc_iter,
				max_shift, timewindow1, timewindow2, iter, maxLagPreferences, outputTraceTrim, smoother);
				
		TorvaTecConfiguration config=TorvaTecConfiguration.getInstance();
		String jc=config.getProperty("MPIFLAG");
		if ( jc==null || jc.length()==0){
		   jc=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64"; 
		}else{
			jc=jc+" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64"; 
		}
		
		/* Run stack power command line */
		String migStr=MPI_HOME+"/cluster/mpich/bin/mpirun "+jc +" -np "+nodeCount+" "
				+ "-machinefile " + selectedNodefile + " "+MPI_HOME+"/cluster/prep_mpi "+output+" "+MPI_HOME+" >> "
				+ logFile + " 2>&1";
		String runScriptStr=new File(output).getParent()+"/runStackPower";
		
		FileOutputStream scriptStream=new FileOutputStream(runScriptStr);
		PrintWriter scriptWriter=new PrintWriter(scriptStream);
		scriptWriter.println(migStr);
		scriptWriter.close();
		scriptStream.close();
		
		Runtime.getRuntime().exec("chmod 755 "+runScriptStr);

		runScriptStr="sh "+runScriptStr;
		Process proce=Runtime.getRuntime().exec(runScriptStr);
		int result = proce.waitFor();	
		
		result=checkProcessEnd(output);
		
		return result;
	}
	/**
	 * Stacks input with the statics file applied through the seven-argument createSumPar and
	 * writes X_stackpower_stack.sgy. run and run2D name that file as their input stack, and
	 * runFxcadzow later reads it. The host list is FileNameManager.MachineFile, and the script is
	 * placed beside input rather than beside output.
	 */
	public static int runSum(String input, String outputStackFileName, String outputStatics, int agc_iter, int nodeCount, float timewindow1, float timewindow2) throws IOException, InterruptedException {
		String MPI_HOME = Preferences.getUserHome();  
		String logFile = outputStackFileName+"_stackpower_prep.log";
		String parname=outputStackFileName+"_stackpower_stack_prep.par";
		
		String output=outputStackFileName+"_stackpower_stack.sgy";
		String infoFileName = getFileName(output, "_counter.txt");
		if (new File(infoFileName).exists())
		{
			new File(infoFileName).delete();
		}
		
		// This overload rethrows failures as IllegalStateException, so a missing .shot file stops
		// runSum before any script is written.
		createSumPar(parname,input,output, outputStatics, agc_iter, timewindow1, timewindow2);
		
		TorvaTecConfiguration config=TorvaTecConfiguration.getInstance();
		String jc=config.getProperty("MPIFLAG");
		if ( jc==null || jc.length()==0){
		   jc=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64"; 
		}else{
			jc=jc+" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64"; 
		}
		
		/* Run Sum command line */
		String migStr=MPI_HOME+"/cluster/mpich/bin/mpirun "+jc+" -np "+nodeCount+" "
				+ "-machinefile " + FileNameManager.MachineFile + " "+MPI_HOME+"/cluster/prep_mpi "+output+" "+MPI_HOME+" >> "
				+ logFile + " 2>&1";
		String runScriptStr=new File(input).getParent()+"/runStackPower";
		
		FileOutputStream scriptStream=new FileOutputStream(runScriptStr);
		PrintWriter scriptWriter=new PrintWriter(scriptStream);
		scriptWriter.println(migStr);
		scriptWriter.close();
		scriptStream.close();
		
		Runtime.getRuntime().exec("chmod 755 "+runScriptStr);

		runScriptStr="sh "+runScriptStr;
		Process proce=Runtime.getRuntime().exec(runScriptStr);
		int reply = proce.waitFor();
		
		reply=checkProcessEnd(output);

		return reply;
	}

	/**
	 * Runs the FXCADZOW filter on the stack built by runSum. X_stackpower_stack.sgy is copied to
	 * X_stackpower_stack_fxcadzow.sgy, the copy becomes the job's input, and the job writes back
	 * to the original stack name. fxRange and eigenCount are written verbatim into the parameter
	 * file.
	 */
	public static int runFxcadzow(String inputFileName, String fxRange, String eigenCount) throws IOException, InterruptedException {
		/* get input file name */
		String inputFX=inputFileName+"_stackpower_stack.sgy";
		
		String input=inputFileName+"_stackpower_stack_fxcadzow.sgy";

		String MPI_HOME = Preferences.getUserHome();  
		String logFile = inputFileName+"_stackpower_prep.log";
		String parname=inputFileName+"_stackpower_stack_prep.par";

		/* get output file name */
		String output=inputFileName+"_stackpower_stack.sgy";

		/* copy the stack file to create the fxcadzow input file, placing a 1 at byte 3260 */
		RandomAccessFile af = null;
		RandomAccessFile out = null;
		try
		{
			af = new RandomAccessFile(inputFX, "r");
			out = new RandomAccessFile(input, "rw");
			// Truncation drops a longer copy left by an earlier call, since "rw" mode keeps old
			// bytes past what is rewritten.
			out.setLength(0);

			/* textual + binary file header */
			byte buff[] = new byte[3600];

			// One read fetches the 3200-byte textual and 400-byte binary SEG-Y headers, which are
			// written to the copy with only the patched integer changed.
			af.read(buff,0,3600);
			/* put a 1 at byte 3260 */
			ByteUtil.putInt(1, buff, 3260);
			out.seek(0);
			out.write(buff,0,3600);

			/* get the number of samples per trace and the sample scalar*/
			af.seek(3714);
			// Both values come from the first trace header, which starts at 3600: offset 3714 is
			// its sample count (bytes 115-116) and 3670 its coordinate scalar (bytes 71-72), as
			// SEG-Y places them; both reads are big-endian.
			int ns = af.readUnsignedShort();
			af.seek(3670);
			int scalar = af.readShort();
			// A scalar of 0 is treated as 1, so the spacing is used as stored and the division
			// below cannot be by zero.
			if(scalar == 0) scalar = 1;

			/* trace header plus 4-byte samples */
			int traceLength = 240+4*ns;

			buff = new byte[traceLength];
			int currentReceiver = 0;
			int previousReceiver = 0;
			int receiverSpace = 0;

			int readLen=0;
			int loc=1;
			// Rewinds to the first trace after the header reads. loc counts traces from 1, so only
			// the first two traces set the spacing, while every chunk is copied unchanged.
			af.seek(3600);
			while(1==1)
			{
				// A short final read is copied with its actual length; the loop ends when read
				// returns -1 at end of file.
				readLen=af.read(buff);
				if(readLen <= 0) break;
				
				/* get the current and previous receiver x location from each trace */
				if(loc == 1)
				{
					/*get first receiver position */
					currentReceiver = ByteUtil.getInt(buff,180);
				}
				else if(loc == 2)
				{
					/* get the second receiver position*/
					previousReceiver = currentReceiver;
					currentReceiver = ByteUtil.getInt(buff,180);
					/* calculate the receiver spacing */
					receiverSpace = currentReceiver-previousReceiver;
					if(scalar > 0) receiverSpace *= scalar;
					else receiverSpace /= -scalar;
				}				 
				out.write(buff,0,readLen);

				loc++;
			}
			af.close();
			out.close();

			/*create the .map file for fxcadzow*/
			int length = input.lastIndexOf(".sgy");
			// The map sits beside the copy as X_stackpower_stack_fxcadzow.map; the .shot and
			// .trace paths written below are derived the same way from the copy's name.
			String map=input.substring(0,length) + ".map";

			// The old counter file is removed for the same reason as in run; here its name comes
			// from output, the original stack name.
			String infoFileName = getFileName(output, "_counter.txt");
			if (new File(infoFileName).exists())
			{
				new File(infoFileName).delete();
			}
			
			/* if the receiver space is zero return error */
			if(receiverSpace == 0) throw new IOException("Receiver Space is Zero");

			createFXCADZOWMap(map);

			/* create the parameter file */
			PrintWriter wr =new PrintWriter(new File(parname));
			wr.println("NUM_FUNCTIONS=1=1");
			wr.println("");
			wr.println("$PREP");
			wr.println("<T>Pre-Processing Sequence</T>");
			wr.println("<H>General parameters for PREP include</H>");
			wr.println("#Input sgy File [B,sgy]");
			wr.println(input);
			wr.println("#Output sgy File [B,sgy]");
			wr.println(output);
			wr.println("#Input 3dtt-Geometry File [B,3dtt]");
			wr.println("");
			wr.println("#Input shot-Geometry File [B,shot]");
			length = input.lastIndexOf(".sgy");
			String shot=input.substring(0,length) + ".shot";
			wr.println(shot);
			wr.println("#Input trace-Geometry File [B,trace]");
			length = input.lastIndexOf(".sgy");
			String outSegyFileName=input.substring(0,length) + ".trace";
			wr.println(outSegyFileName);
			wr.println("#Input map-Geometry File [B,map]");
			wr.println(map);
			wr.println("#Input mute File [B,mute]");
			wr.println("");
			wr.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
			wr.println("9");
			wr.println("#Gather Sequence [I3]");
			// The gather sequence is fixed at 1 1 1 here, while the other builders take the middle
			// value from the .shot file.
			wr.println("1 1 1");
			wr.println("#Total Processors [I1]");
			wr.println("1");
			wr.println("&PREP");
			wr.println("");
			wr.println("$FXCADZOW");
			wr.println("<T>FXCADZOW</T>");
			wr.println("<H>Help</H>");
			wr.println("");
			wr.println("#Signal Frequency Range (Hz)[F4]");
			wr.println(fxRange);
			wr.println("");
			wr.println("#Number of Eigenimages [F1]");
			wr.println(eigenCount);
			wr.println("");
			wr.println("#Local Zone Radius (distance)[F1]");
			// The local zone radius is fifteen receiver spacings; a spacing of 25 gives 375.
			wr.println(Integer.toString(15*receiverSpace));
			wr.println("");
			wr.println("#Local Zone Azimuth Range (degrees)[F1]");
			wr.println("360");
			wr.println("");
			wr.println("#Local Time Window (ms) [F1]");
			wr.println("300");
			wr.println("");
			wr.println("#Order of Input Data [R, Shot, Receiver]");
			wr.println("1");
			wr.println("");
			wr.println("&FXCADZOW");
			wr.println("");
			wr.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();		
			throw new IOException(e);
		}
		finally
		{
			if (af != null) af.close();
			if (out != null) out.close();
		}

		TorvaTecConfiguration config=TorvaTecConfiguration.getInstance();
		String jc=config.getProperty("MPIFLAG");
		if ( jc==null || jc.length()==0){
		   jc=" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64"; 
		}else{
			jc=jc+" -x LD_LIBRARY_PATH="+Preferences.getPrefHome()+"dlls/lib64"; 
		}

		/* Run command line */
		String migStr=MPI_HOME+"/cluster/mpich/bin/mpirun "+jc+" -np "+1+" "
		+ "-machinefile " + FileNameManager.MachineFile + " "+MPI_HOME+"/cluster/prep_mpi "+output+" "+MPI_HOME+" >> "
		+ logFile + " 2>&1";
		String runScriptStr=new File(input).getParent()+"/runStackPower";

		FileOutputStream scriptStream=new FileOutputStream(runScriptStr);
		PrintWriter scriptWriter=new PrintWriter(scriptStream);
		scriptWriter.println(migStr);
		scriptWriter.close();
		scriptStream.close();

		Runtime.getRuntime().exec("chmod 755 "+runScriptStr);

		runScriptStr="sh "+runScriptStr;
		Process proce=Runtime.getRuntime().exec(runScriptStr);
		int reply = proce.waitFor();	

		reply=checkProcessEnd(output);

		return reply;
	}
	/**
	 * Writes the 2D parameter file: a PREP block that reads input with its .shot, .trace and .map
	 * companions, then one STACKPOWER block. NUM_FUNCTIONS carries 1, matching the single function
	 * block, and agc_iter, which also fills Total Processors.
	 */
	private static void createPowerPar(String parname, String input,
			String output, String  inputSTS, String stat_outSegyFileName,
			int agc_iter, float max_shift, float timewindow1,
			float timewindow2, int n, String maxLagShiftPreference, String outputTCStat, String smoother8
			) throws IOException {
		
		PrintWriter wr =new PrintWriter(new File(parname));
		wr.println("NUM_FUNCTIONS=1="+agc_iter);
		wr.println("");
		wr.println("$PREP");
		wr.println("<T>Pre-Processing Sequence</T>");
		wr.println("<H>General parameters for PREP include</H>");
		wr.println("#Input sgy File [B,sgy]");
		wr.println(input);
		wr.println("#Output sgy File [B,sgy]");
		wr.println(output);
		wr.println("#Input 3dtt-Geometry File [B,3dtt]");
		wr.println("");
		wr.println("#Input shot-Geometry File [B,shot]");
		// input must contain .sgy, since otherwise lastIndexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException. /w/g.sgy gives /w/g.shot, /w/g.trace and /w/g.map.
		int length = input.lastIndexOf(".sgy");
		String shot=input.substring(0,length) + ".shot";
		File shotFile = new File(shot);
		if ( !shotFile.exists())
		{
			// The writer is closed before throwing so its file handle is released; the partly
			// written parameter file stays on disk.
			wr.close();
			throw new IllegalArgumentException(shot+" does not exist");
		}
		
		RandomAccessFile af = new RandomAccessFile(shot,"r");
		int total = af.readInt();
		
		af.close();
		
		wr.println(shot);
		wr.println("#Input trace-Geometry File [B,trace]");
		length = input.lastIndexOf(".sgy");
		String outSegyFileName=input.substring(0,length) + ".trace";
		wr.println(outSegyFileName);
		wr.println("#Input map-Geometry File [B,map]");
		length = input.lastIndexOf(".sgy");
		String map=input.substring(0,length) + ".map";
		wr.println(map);
		wr.println("#Input mute File [B,mute]");
		wr.println("");
		wr.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
		wr.println("9");
		wr.println("#Gather Sequence [I3]");
		wr.println("1 " +total+" 1");
		wr.println("#Total Processors [I1]");
		wr.println(agc_iter);
		
		wr.println("&PREP");
		wr.println("");
		wr.println("$STACKPOWER");
		wr.println("<T>Stack Power Maximization</T>");
		wr.println("<H>Help</H>");
		wr.println("");
		wr.println("#Input Stack File [B,sgy]");
		wr.println(stat_outSegyFileName);
		wr.println("");
		wr.println("#Time Window (ms) [F2]");
		wr.println(timewindow1 +" "+timewindow2);
		wr.println("");
		wr.println("#Iterations [F1]");
		wr.println(n);
		wr.println("");
		wr.println("#Max Source or Receiver Shift (ms) [F1]");
		wr.println(max_shift);
		wr.println("");
		wr.println("#Output Surface Consistent Statics File [B,sts]");
		wr.println(inputSTS);
		wr.println("");
		wr.println("#Output Trace-based Trim Statics File [B,3dttb]");
		// null becomes an empty line, since println would otherwise print the word null.
		if ( outputTCStat==null)
			wr.println("");
		else
			wr.println(outputTCStat);
		wr.println("");
		wr.println("#Max Trace Shift (ms) [F1]");
		wr.println(maxLagShiftPreference);
		wr.println("");
		wr.println("#Trim Statics Smoother (number of traces)[I1]");
		wr.println(smoother8);
		wr.println("");
		wr.println("&STACKPOWER");
		wr.println("");

		wr.close();
				
		
	}
	/**
	 * Writes the same PREP block as createPowerPar. Its STACKPOWER block holds only the stack,
	 * window, iterations, maximum shift and residual statics output, with no trim statics entries.
	 */
	private static void createPowerPar3D(String parname, String input,
			String output, String  inputSTS, String stat_outSegyFileName,
			int agc_iter, float max_shift, float timewindow1,
			float timewindow2, int n
			) throws IOException {
		
		PrintWriter wr =new PrintWriter(new File(parname));
		wr.println("NUM_FUNCTIONS=1="+agc_iter);
		wr.println("");
		wr.println("$PREP");
		wr.println("<T>Pre-Processing Sequence</T>");
		wr.println("<H>General parameters for PREP include</H>");
		wr.println("#Input sgy File [B,sgy]");
		wr.println(input);
		wr.println("#Output sgy File [B,sgy]");
		wr.println(output);
		wr.println("#Input 3dtt-Geometry File [B,3dtt]");
		wr.println("");
		wr.println("#Input shot-Geometry File [B,shot]");
		int length = input.lastIndexOf(".sgy");
		String shot=input.substring(0,length) + ".shot";
		File shotFile = new File(shot);
		if ( !shotFile.exists())
		{
			wr.close();
			throw new IllegalArgumentException(shot+" does not exist");
		}
		
		RandomAccessFile af = new RandomAccessFile(shot,"r");
		int total = af.readInt();
		
		af.close();
		
		wr.println(shot);
		wr.println("#Input trace-Geometry File [B,trace]");
		length = input.lastIndexOf(".sgy");
		String outSegyFileName=input.substring(0,length) + ".trace";
		wr.println(outSegyFileName);
		wr.println("#Input map-Geometry File [B,map]");
		length = input.lastIndexOf(".sgy");
		String map=input.substring(0,length) + ".map";
		wr.println(map);
		wr.println("#Input mute File [B,mute]");
		wr.println("");
		wr.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
		wr.println("9");
		wr.println("#Gather Sequence [I3]");
		wr.println("1 " +total+" 1");
		wr.println("#Total Processors [I1]");
		wr.println(agc_iter);		
		wr.println("&PREP");
		wr.println("");
		wr.println("$STACKPOWER");
		wr.println("<T>Stack Power Maximization</T>");
		wr.println("<H>Help</H>");
		wr.println("");
		wr.println("#Input Stack File [B,sgy]");
		wr.println(stat_outSegyFileName);
		wr.println("");
		wr.println("#Time Window (ms) [F2]");
		wr.println(timewindow1 +" "+timewindow2);
		wr.println("");
		wr.println("#Iterations [F1]");
		wr.println(n);
		wr.println("");
		wr.println("#Max Time Shift (ms) [F1]");
		wr.println(max_shift);
		wr.println("");
		wr.println("#Output Residual Statics [B,sts]");
		wr.println(inputSTS);
		wr.println("");
		wr.println("&STACKPOWER");
		wr.println("");
		wr.close();				
	}

	/**
	 * Writes a PREP block followed by optional BANDPASS and AGC blocks; NUM_FUNCTIONS starts with
	 * 2 only when both are requested. Failures, including a missing .shot file, are printed and
	 * not rethrown, so a caller gets no signal whether the file was written. bphz and agcms are
	 * written verbatim.
	 */
	public static void createAGCPar(String parname, String input, String output, int numCPU, boolean bp, String bphz, boolean agc, String agcms)
	{
		try {
			/* create the parameter file */
			PrintWriter wr =new PrintWriter(new File(parname));
			if ( bp && agc)
				wr.println("NUM_FUNCTIONS=2="+numCPU);
			else
				wr.println("NUM_FUNCTIONS=1="+numCPU);
			wr.println("");
			wr.println("$PREP");
			wr.println("<T>Pre-Processing Sequence</T>");
			wr.println("<H>General parameters for PREP include</H>");
			wr.println("#Input sgy File [B,sgy]");
			wr.println(input);
			wr.println("#Output sgy File [B,sgy]");
			wr.println(output);
			wr.println("#Input 3dtt-Geometry File [B,3dtt]");
			wr.println("");
			wr.println("#Input shot-Geometry File [B,shot]");
			int length = input.lastIndexOf(".sgy");
			String shot=input.substring(0,length) + ".shot";
			File shotFile = new File(shot);
			if ( !shotFile.exists())
				throw new IllegalArgumentException(shot+" does not exist");
			
			RandomAccessFile af = new RandomAccessFile(shot,"r");
			int total = af.readInt();
			
			af.close();
			
			wr.println(shot);
			wr.println("#Input trace-Geometry File [B,trace]");
			length = input.lastIndexOf(".sgy");
			String trace=input.substring(0,length) + ".trace";
			wr.println(trace);
			wr.println("#Input map-Geometry File [B,map]");
			length = input.lastIndexOf(".sgy");
			String map=input.substring(0,length) + ".map";
			wr.println(map);
			wr.println("#Input mute File [B,mute]");
			wr.println("");
			wr.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
			wr.println("9");
			wr.println("#Gather Sequence [I3]");
			wr.println("1 " +total+" 1");
			wr.println("#Total Processors [I1]");
			wr.println(numCPU);
			
			wr.println("&PREP");
			wr.println("");
			
			// Bandpass options are fixed: the first choice for phase and method, 0.1 prewhitening,
			// and the mute restored.
			if ( bp )
			{			
				wr.println("$BANDPASS");
				wr.println("<T>Bandpass Filter</T>");
				wr.println("<H>Help</H>");
				wr.println("");
				wr.println("#Bandpass Filter (Hz) [F4]");
				wr.println(bphz);
				wr.println("");
				wr.println("#Bandpass Phase [R, Zero, Minimum][PC,0,2]");
				wr.println("1");
				wr.println("");
				wr.println("#Method for Minimum Phase [R, Hilbert, Wiener]");
				wr.println("1");
				wr.println("");
				wr.println("#Prewhitening Percentage for Minimum Phase [F1]");
				wr.println("0.1");
				wr.println("");
				wr.println("#Restore the Mute [C]");
				wr.println("1");
				wr.println("");
				wr.println("&BANDPASS");
				wr.println("");
			}
			if ( agc )
			{
				wr.println("$AGC");
				wr.println("<T>Automatic Gain Control</T>");
				wr.println("<H>Help</H>");
				wr.println("");
				wr.println("#Window Length (ms) [I1]");
				wr.println(agcms);
				wr.println("");
				wr.println("&AGC");
				wr.println("");
			}
			wr.close();
		} catch (Exception e) {
			e.printStackTrace();
			Debug.printStackTrace(e);
		}
			
	}

	/**
	 * Builds a sum-only parameter file with one STACKSUM block and no statics; any failure is only
	 * logged, which can leave the parameter file missing or partial.
	 */
	public static void createSumPar(String parname, String input,
			String output, int agc_iter, float timewindow1, float timewindow2) {
		try {
			/* create the parameter file */
			PrintWriter wr =new PrintWriter(new File(parname));
			wr.println("NUM_FUNCTIONS=1="+agc_iter);
			wr.println("");
			wr.println("$PREP");
			wr.println("<T>Pre-Processing Sequence</T>");
			wr.println("<H>General parameters for PREP include</H>");
			wr.println("#Input sgy File [B,sgy]");
			wr.println(input);
			wr.println("#Output sgy File [B,sgy]");
			wr.println(output);
			wr.println("#Input 3dtt-Geometry File [B,3dtt]");
			wr.println("");
			wr.println("#Input shot-Geometry File [B,shot]");
			int length = input.lastIndexOf(".sgy");
			String shot=input.substring(0,length) + ".shot";
			File shotFile = new File(shot);
			if ( !shotFile.exists())
				throw new IllegalArgumentException(shot+" does not exist");
			
			RandomAccessFile af = new RandomAccessFile(shot,"r");
			int total = af.readInt();
			
			af.close();
			
			wr.println(shot);
			wr.println("#Input trace-Geometry File [B,trace]");
			length = input.lastIndexOf(".sgy");
			String trace=input.substring(0,length) + ".trace";
			wr.println(trace);
			wr.println("#Input map-Geometry File [B,map]");
			length = input.lastIndexOf(".sgy");
			String map=input.substring(0,length) + ".map";
			wr.println(map);
			wr.println("#Input mute File [B,mute]");
			wr.println("");
			wr.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
			wr.println("9");
			wr.println("#Gather Sequence [I3]");
			wr.println("1 " +total+" 1");
			wr.println("#Total Processors [I1]");
			wr.println(agc_iter);
			
			wr.println("&PREP");
			wr.println("");
			wr.println("$STACKSUM");
			wr.println("<T>Stack without fold normalization</T>");
			wr.println("<H>Help</H>");
			wr.println("");
			wr.println("#Time Window (ms) [F2]");
			wr.println(timewindow1+" "+timewindow2);
			wr.println("");
			wr.println("&STACKSUM");
			wr.println("");

			wr.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
		}
	}
	/**
	 * Like the six-argument overload, but adds a STATICS block before STACKSUM, with no datum file
	 * and a replacement velocity of 1500; hence NUM_FUNCTIONS starts with 2. Failures are rethrown
	 * as IllegalStateException.
	 */
	public static void createSumPar(String parname, String input,
			String output, String staticsFileName, int agc_iter, float timewindow1, float timewindow2) {
		try {
			/* create the parameter file */
			PrintWriter wr =new PrintWriter(new File(parname));
			wr.println("NUM_FUNCTIONS=2="+agc_iter);
			wr.println("");
			wr.println("$PREP");
			wr.println("<T>Pre-Processing Sequence</T>");
			wr.println("<H>General parameters for PREP include</H>");
			wr.println("#Input sgy File [B,sgy]");
			wr.println(input);
			wr.println("#Output sgy File [B,sgy]");
			wr.println(output);
			wr.println("#Input 3dtt-Geometry File [B,3dtt]");
			wr.println("");
			wr.println("#Input shot-Geometry File [B,shot]");
			int length = input.lastIndexOf(".sgy");
			String shot=input.substring(0,length) + ".shot";
			File shotFile = new File(shot);			
			if ( !shotFile.exists())
				throw new IllegalArgumentException(shot+" does not exist");
			
			RandomAccessFile af = new RandomAccessFile(shot,"r");
			int total = af.readInt();
			
			af.close();
			
			wr.println(shot);
			wr.println("#Input trace-Geometry File [B,trace]");
			length = input.lastIndexOf(".sgy");
			String trace=input.substring(0,length) + ".trace";
			wr.println(trace);
			wr.println("#Input map-Geometry File [B,map]");
			length = input.lastIndexOf(".sgy");
			String map=input.substring(0,length) + ".map";
			wr.println(map);
			wr.println("#Input mute File [B,mute]");
			wr.println("");
			wr.println("#Prestack Gather Index (Starting at byte 1: 9=Shot 13=Receiver) [I1]");
			wr.println("9");
			wr.println("#Gather Sequence [I3]");
			wr.println("1 " +total+" 1");
			wr.println("#Total Processors [I1]");
			wr.println(agc_iter);
			
			wr.println("&PREP");
			wr.println("");
			
			wr.println("$STATICS");
			wr.println("<T>Statics Correction</T>");
			wr.println("<H>Help</H>");
			wr.println("");
			wr.println("#Input Statics File [B,sts]");
			wr.println(staticsFileName);
			wr.println("");
			wr.println("#Input Datum File* [B,lay]");
			wr.println("");
			wr.println("");
			wr.println("#Replacement Velocity [F1]");
			wr.println("1500");
			wr.println("");
			wr.println("&STATICS");
			wr.println("");

			wr.println("$STACKSUM");
			wr.println("<T>Stack without fold normalization</T>");
			wr.println("<H>Help</H>");
			wr.println("");
			wr.println("#Time Window (ms) [F2]");
			wr.println(timewindow1+" "+timewindow2);
			wr.println("");
			wr.println("&STACKSUM");
			wr.println("");

			wr.close();
		} catch (Exception e) {
			Debug.printStackTrace(e);
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Waits 200 ms, copies fileName to output and returns output. copyFile only logs failures, so
	 * the returned path may name an incomplete or absent file.
	 */
	public static String copyDisplay(String fileName, String output) throws InterruptedException
	{
		/* wait for 200 ms before proceeding */
		Thread.sleep(200);
		copyFile(new File(fileName) ,new File(output)  );
		
		return output;
	}
	/**
	 * Copies in 1024-byte chunks. On success the streams are closed and set to null, so the
	 * finally block closes them only when an exception came first; close errors there are ignored.
	 */
	public static void copyFile(File in, File out) 
    {
        FileInputStream fis  = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            byte[] buf = new byte[1024];
            int i = 0;
            while((i=fis.read(buf))!=-1) 
            {
              fos.write(buf, 0, i); 
            }
            fis.close();fis=null;
            fos.close();fos=null;
        } 
        catch (Exception e) {
           com.torvatec.util.Debug.printStackTrace(e);
        } finally {
            try {
               if (fis != null) fis.close();
               if (fos != null) fos.close();
            } catch (IOException e) 
            {
            }
        }
    }
	/**
	 * Polls every five seconds, without limit, until the _sort.log beside outSegyFileName exists,
	 * then waits one more second. It reads lines up to the first starting with Finished or to the
	 * end of the file and returns 0 in every path. An interrupt restores the thread's interrupt
	 * flag.
	 */
	public static int checkSortProcessEnd(String outSegyFileName) 
	{
		String infoFileName = getFileName(outSegyFileName, "_sort.log");
		File infoFile = new File(infoFileName);
		int result=0;
		try {
			while( true ) {
				Thread.sleep(5000);
				if ( infoFile.exists() )
					break;
			}

			/* wait for one second */
			Thread.sleep(1000);
			
			BufferedReader reader = new BufferedReader(new FileReader(infoFile));
			String line=reader.readLine();
			while( (line != null) && !line.trim().startsWith("Finished") )
				line = reader.readLine();
			reader.close();

		} 
		catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Blocks until the job writes a terminal value, reading the first line of the _counter.txt
	 * beside outSegyFileName every five seconds; any other number keeps it waiting. On -1 or -2 it
	 * waits five more seconds and returns that value as an int. An unparsable line or an interrupt
	 * returns 0, the interrupt after restoring the flag.
	 */
	public static int checkProcessEnd(String outSegyFileName) 
	{
		String infoFileName = getFileName(outSegyFileName, "_counter.txt");
		File infoFile = new File(infoFileName);
		int result=0;
		try {
			float f=0;
			String line=null;
			while( true ) {
				Thread.sleep(5000);
				if ( infoFile.exists() && infoFile.length()!=0) {
					BufferedReader reader = new BufferedReader(new FileReader(infoFile));
					 line=reader.readLine();
					reader.close();
					if ( line!= null )
					{
						line=line.trim();
						if ( line.length()>0 )
						{
							f=Float.parseFloat(line);
							/* -1 or -2 in the counter file marks the end of the process */
							if ( Math.abs(f+1)<0.001f || Math.abs(f+2)<0.001f)
							{
								Thread.sleep(5000);
								break;
							}
						}
					} 
				}
			}

			result=(int)f;

		} 
		catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
	/**
	 * Replaces everything from the last dot with EXTENSION, or appends it when there is no dot or
	 * only a leading one. /w/a_stackpower_temp.sgy with _counter.txt gives
	 * /w/a_stackpower_temp_counter.txt, and job gives job_counter.txt; null in either argument
	 * returns null.
	 */
	public static String getFileName(String baseName, String EXTENSION) 
	{
		if (baseName == null || EXTENSION == null) return null;
		int p = baseName.lastIndexOf('.');
		if (p<1) p = baseName.length();
		String name = baseName.substring(0, p)+EXTENSION;
		return name; 
	}
	/**
	 * Writes the header map read by the FXCADZOW job. The first fields take two lines each: a byte
	 * number with the field name, then a number with offset; sourceDepth uses 0 and -1. The
	 * primary fields put the name first. Byte numbers count from 1, so receiverX_Coordinate at 181
	 * is the field runFxcadzow reads at offset 180.
	 */
	private static void createFXCADZOWMap(String filename) throws Exception
		{
		/* create the map file */
		FileOutputStream stream = new FileOutputStream(filename);
		PrintWriter ras = new PrintWriter(stream);
		
		int k=5;
		ras.println(k+"  traceSequenceNumber");
		ras.println("4  offset");
		 
		 k=29;
		 ras.println(k+"  sourceID");
		 ras.println("2  offset");
		 
		 k=117;
		 ras.println(k+"  sourceX_Coordinate");
		 ras.println("2  offset");

		 k=117;
		 ras.println(k+"  sourceY_Coordinate");
		 ras.println("2  offset");
		 
		 k=57;
		 ras.println(k+"  sourceElevation");
		 ras.println("4  offset");
		  
		 k=0;
		 ras.println(k+"  sourceDepth");
		 ras.println("-1  offset");
		  
		 k=181;
		 ras.println(k+"  receiverID");
		 ras.println("4  offset");
		  
		 k=181;
		 ras.println(k+"  receiverX_Coordinate");
		 ras.println("4  offset");
		  
		 k=117;
		 ras.println(k+"  receiverY_Coordinate");
		 ras.println("2  offset");
		  
		 k=53;
		 ras.println(k+"  receiverElevation");
		 ras.println("4  offset");
		   
		 k=69;
		 ras.println(k+"  elevationScaler");
		 ras.println("2  offset");
		  		  
		 k=71;
		 ras.println(k+"  coordinateScaler");
		 ras.println("2  offset");
		  
		 ras.println("reverseSourceElevation  -1");
		  
		 ras.println("reverseReceiverElevation  -1");
		  
		 k=0;
		 ras.println("pickedTime  "+ k);
		 ras.println("offset  0");
		  
		 k=0;
		 ras.println("pickedTimeScaler  "+k);
		 ras.println("offset  0");
		  
		 ras.println("timeScaling  0.0010");
		  
		 k=29;
		 ras.println("primaryID  "+k);
		 ras.println("offset  2");
		  
		 k=117;
		 ras.println("primaryX  "+k);
		 ras.println("offset  2");
		  
		 k=117;
		 ras.println("primaryY  "+k);
		 ras.println("offset  2");
		  
		 k=45;
		 ras.println("primaryZ  "+k);
		 ras.println("offset  4");
		   
		// Closing the PrintWriter also closes the underlying stream, so the later stream.close has
		// no further effect.
		ras.flush();
		ras.close();
		stream.close();
		}
}
