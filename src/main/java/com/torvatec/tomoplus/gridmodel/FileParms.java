/*
 * Holds one public input file name as a mutable value.
 */
package com.torvatec.tomoplus.gridmodel;

public class FileParms {
    public String inputFileName;
}
