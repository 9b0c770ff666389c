package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

/**
 * Decides which views enter the view tree and builds their nodes.
 */
public class ViewFilter {
    public boolean accepts(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public ViewTarget createNode(View view, ViewNode parent, Integer position) {
        if (view instanceof AdapterView) {
            return new AdapterViewTarget((AdapterView) view, parent, position, this);
        }
        return new IntegerViewTarget(view, parent, position, this);
    }
}
