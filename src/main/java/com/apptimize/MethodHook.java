package com.apptimize;

import java.lang.reflect.Method;

/**
 * A listener told of each call to a hooked method.
 */
public abstract class MethodHook {
    static int revision;
    static boolean singleShot;

    public abstract void onInvoked(Method method, Object target, Object[] args, Object result);
}
