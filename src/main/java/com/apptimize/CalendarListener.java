package com.apptimize;

import java.lang.reflect.Method;

/**
 * Marks the calendar call of the hook check as seen.
 */
class CalendarListener extends MethodHook {
    @Override public void onInvoked(Method method, Object target, Object[] args, Object result) {
        MethodHooks.overrideFlag = true;
    }
}
