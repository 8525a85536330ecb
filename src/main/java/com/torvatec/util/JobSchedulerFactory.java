package com.torvatec.util;

import java.awt.Frame;
import java.util.Properties;

/**
 *
 * <p>Title: JobSchedulerFactory</p>
 *
 * <p>Description: creates job scheduler property dialog</p>
 *
 *
 */

public class JobSchedulerFactory {

    /**
     * creates job scheduler property dialog
     *
     * @param owner Frame
     * @param jobSchedulerProperties Properties
     */
    public static JobSchedulerPropertiesDialog createJobSchedulerPropertyDialog(
            Frame owner, Properties jobSchedulerProperties) {
        // jobSchedulerProperties must not be null. The same dialog type is returned whatever the
        // properties contain.
        jobSchedulerProperties.getProperty("NodeList");

        return new GeneralSchedulerPropertiesDialog(owner, jobSchedulerProperties);
    }
}
