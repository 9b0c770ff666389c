/*
 * Process-wide flag for disabling hooks.
 */
package com.apptimize;

public class Features {
    public static boolean hooksDisabled;
}
