/*
 * Static getters for the package-private fields of ApptimizeVar (name, type, default and expected
 * string), for use by code outside the package.
 */
package com.apptimize;

public class VariableAccessor {
    public static <T> T defaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    public static String key(ApptimizeVar<?> var) {
        return var.name;
    }

    public static <T> Class<T> typeOf(ApptimizeVar<T> var) {
        return var.type;
    }

    public static String expectedString(ApptimizeVar<?> var) {
        return var.expectedValue;
    }
}
