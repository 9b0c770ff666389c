package com.apptimize;

import java.lang.reflect.Method;

public class Methods {
    /**
     * Finds a declared method in the class or its superclasses.
     */
    public static Method find(Class<?> clazz, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
