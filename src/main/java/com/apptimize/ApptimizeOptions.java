package com.apptimize;

import java.util.Properties;

/**
 * The properties an app hands to setup.
 */
public class ApptimizeOptions extends Properties {
}
