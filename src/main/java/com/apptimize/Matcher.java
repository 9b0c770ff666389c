/*
 * Predicate over views, implemented by ViewMatchers' position matcher.
 */
package com.apptimize;

import android.view.View;

public interface Matcher {
    boolean matches(View view);
}
