/*
 * Wraps the option properties, passing them to ApptimizeClient.validateProperties before keeping
 * them.
 */
package com.apptimize;

import java.util.Properties;

/**
 * The validated, trimmed config properties.
 */
public class ApptimizeConfig {
    final Properties properties;

    public ApptimizeConfig(Properties properties) {
        ApptimizeClient.validateProperties(properties);
        this.properties = properties;
    }
}
