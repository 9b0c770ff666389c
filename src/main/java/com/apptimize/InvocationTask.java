/*
 * Callable that captures one hooked call (target, method, the value the bridge returned, and the
 * arguments) and passes them to MethodHooks.dispatch when called, returning whatever dispatch
 * returns.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/**
 * Dispatches one hooked call.
 */
class InvocationTask implements Callable<Object> {
    private final Object target;
    private final Method method;
    private final Object bridgedReturn;
    private final Object[] args;

    InvocationTask(Object target, Method method, Object bridgedReturn, Object[] args) {
        this.target = target;
        this.method = method;
        this.bridgedReturn = bridgedReturn;
        this.args = args;
    }

    @Override public Object call() {
        return MethodHooks.dispatch(target, method, bridgedReturn, args);
    }
}
