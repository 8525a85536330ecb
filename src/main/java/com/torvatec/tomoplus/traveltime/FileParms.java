/*
 * Mutable holder of the input and output file names for Gather.run.
 */
package com.torvatec.tomoplus.traveltime;

public class FileParms 
{
    public String inputFileName;
    public String outputFileName;

    public FileParms( ) { }
}
