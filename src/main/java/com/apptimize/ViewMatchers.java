package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

/**
 * Matches a view by its class and its position in its parent.
 */
public class ViewMatchers {
    public static Matcher matcherFor(Class<?> viewClass, String field, Integer position) {
        return new PositionMatcher(viewClass, field, position);
    }

    /**
     * Matches views of a class at a position (any position when null); the field names the
     * position in JSON.
     */
    static class PositionMatcher implements Matcher {
        final Class<?> viewClass;
        final String field;
        final Integer position;

        PositionMatcher(Class<?> viewClass, String field, Integer position) {
            this.viewClass = viewClass;
            this.field = field;
            this.position = position;
        }

        @Override public boolean matches(View view) {
            if (view.getClass() != viewClass) {
                return false;
            }
            if (position == null) {
                return true;
            }
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                return position == ((AdapterView<?>) parent).getPositionForView(view);
            }
            return parent instanceof ViewGroup && position == ((ViewGroup) parent).indexOfChild(view);
        }
    }
}
