/*
 * Parses cached text as a long; bad text throws NumberFormatException.
 */
package com.apptimize;

public class LongKey implements TypedKey<Long> {
    @Override public Long parse(String value) {
        return Long.parseLong(value);
    }
}
