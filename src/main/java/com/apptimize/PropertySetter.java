/*
 * Writes values into the session's value store; a null Long is skipped, but a null String is still
 * passed on.
 */
package com.apptimize;

public class PropertySetter {
    final Session session;

    public PropertySetter(Session session) {
        this.session = session;
    }

    public void applyLong(Long l) {
        if (l != null) {
            session.values.setLongValue(l);
        }
    }

    public void applyString(String s) {
        session.values.setStringValue(s);
    }
}
