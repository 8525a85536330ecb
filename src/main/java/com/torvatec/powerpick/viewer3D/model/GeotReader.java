package com.torvatec.powerpick.viewer3D.model;

/**
 * The read data interface.
 */

public interface GeotReader {
    /**
     * Name and path of the file the data was read from.
     */
    String  getFileName();
    String  getPath();
}
