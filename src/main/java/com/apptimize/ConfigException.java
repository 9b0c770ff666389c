/*
 * Unchecked exception carrying a message about invalid configuration.
 */
package com.apptimize;

public class ConfigException extends RuntimeException {
    public ConfigException(String message) {
        super(message);
    }
}
