/*
 * Startup step that asks MethodHooks to verify its hooks or reset them.
 */
package com.apptimize;

class Bootstrap {
    static void run() {
        MethodHooks.verifyOrReset();
    }
}
