/*
 * Prepares and submits batch jobs to a PBS-style queue. createScript writes a bash script with
 * output and error directives, and submitJob makes that script executable and passes it to qsub
 * with a node count and processors per node, so the same script path goes through both calls.
 */
package com.torvatec.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class JobSchedulerUtil {
	
    /**
     * To submit one job to a queue manager.
     */
    public static void submitJob(int numBatchNodes, int numOfCPUs, String runScriptStr) throws Exception {
    	
    	Runtime rt = Runtime.getRuntime();
    	
    	String chmodStr = "chmod 755 " + runScriptStr;
		rt.exec(chmodStr);
		
		// To submit job to queue manager
		String queueString = "qsub -l nodes=" + 
			numBatchNodes + ":ppn=" + numOfCPUs + " " + runScriptStr;
		System.out.println(queueString);
		rt.exec(queueString);

    }
    
    /**
     * To create script file to be submitted for queue management.
     */
    public static void createScript(String runScriptName, String runStr, 
    		String outputDir, String operation) throws Exception {
    	
    	 PrintWriter scriptWriter = new PrintWriter(new FileOutputStream(runScriptName));
         
         scriptWriter.println("#!/bin/bash");
         scriptWriter.println("#PBS -o " + outputDir + "/pbs_" + operation + ".out");
         scriptWriter.println("#PBS -e " + outputDir + "/pbs_" + operation + ".err");
         String shell = System.getProperty("app.shell");
         // The export is added only when the app.shell system property is exactly "rsh"; an unset
         // property gives null and skips it.
         if ("rsh".equals(shell)) {
             scriptWriter.println("export OMPI_MCA_pls_rsh_agent=/usr/bin/rsh");
         }
         scriptWriter.println("NUM_NODES=`wc -l $PBS_NODEFILE | awk '{print $1}'`");
         
         scriptWriter.println(runStr);
         
         scriptWriter.close();
         // PrintWriter does not throw on write failures, so checkError() after close is what turns
         // a failed write into an exception.
         if (scriptWriter.checkError()) {
             throw new IOException("Error writing script file " + runScriptName);
         }

    }
}
