/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.apptimize;

public interface ConfigMarker {
}
