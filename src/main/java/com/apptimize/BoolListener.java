package com.apptimize;

import java.lang.reflect.Method;

/**
 * Marks the probe call of the hook check as seen.
 */
class BoolListener extends MethodHook {
    @Override public void onInvoked(Method method, Object target, Object[] args, Object result) {
        MethodHooks.checked = true;
    }
}
