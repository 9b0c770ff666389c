/*
 * Replaces "{}" placeholders from left to right with the text of each argument.
 */
package com.apptimize;

/**
 * Fills each {} in a pattern with the next argument.
 */
public class MessageFormatter {
    public static String format(String pattern, Object... args) {
        StringBuilder result = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int at = pattern.indexOf("{}", start);
            // Extra arguments are dropped and extra placeholders stay as literal text; for
            // example, format("a{}b{}", 1) gives "a1b{}".
            if (at < 0) {
                break;
            }
            result.append(pattern, start, at).append(String.valueOf(arg));
            start = at + 2;
        }
        return result.append(pattern.substring(start)).toString();
    }
}
