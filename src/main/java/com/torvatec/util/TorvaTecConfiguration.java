package com.torvatec.util;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Site settings of the installation (MPI flags, PDF reader, job scheduler client, scripts,
 * machines and queues). They are read once from the class path resource torvatec.properties.
 * A key that is not set gives null.
 */
public class TorvaTecConfiguration extends Properties {

    public static final String FILE_NAME = "torvatec.properties";

    private static TorvaTecConfiguration configuration;

    private TorvaTecConfiguration() {
        InputStream stream = TorvaTecConfiguration.class.getClassLoader().getResourceAsStream(FILE_NAME);
        if (stream == null) {
            com.torvatec.Debug.printMessage("Configuration file " + FILE_NAME + " not found on the class path");
            return;
        }
        try {
            load(stream);
        } catch (Exception e) {
            com.torvatec.Debug.printMessage("Error reading configuration file " + FILE_NAME + "\n" + e);
        } finally {
            com.torvatec.Debug.closeQuietly(stream);
        }
    }

    public static synchronized TorvaTecConfiguration getInstance() {
        if (configuration == null) {
            configuration = new TorvaTecConfiguration();
        }
        return configuration;
    }

    /**
     * The PDFReader command split into its words, followed by file as one argument, so that a
     * space in the path does not split it.
     */
    public String[] getPDFReaderCommand(String file) {
        String[] reader = String.valueOf(getProperty("PDFReader")).trim().split("\\s+");
        String[] command = Arrays.copyOf(reader, reader.length + 1);
        command[reader.length] = file;
        return command;
    }
}
