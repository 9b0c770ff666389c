package com.apptimize;

import java.lang.reflect.Method;

/**
 * The native hook module, loaded at run time. It is a device part and is not in this project.
 */
public interface BridgeHandle {
    boolean prepare();

    boolean enable();

    void hook(Method method, int argCount, boolean debug);
}
