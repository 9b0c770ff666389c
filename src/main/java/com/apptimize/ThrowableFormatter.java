/*
 * Renders a throwable's full stack trace, including its causes, as one string.
 */
package com.apptimize;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableFormatter {
    public static String format(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
