package com.apptimize;

import java.lang.reflect.Method;

/**
 * A handler whose result takes the place of a hooked method's return value.
 */
public interface MethodAction {
    Object handle(Method method, Object target, Object originalReturn);
}
