/*
 * Builds the child nodes of an adapter-backed view. findChildren walks the adapter view's current
 * child views and keeps those the filter accepts. For each kept view, the same filter creates a
 * node with this target as parent and the view's adapter position attached. The adapter view is
 * held only weakly, so once it has been collected no children are reported. getAttributes adds a
 * single attribute, and only for views that are clickable.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A {@link ViewTarget} for an {@link AdapterView} whose child nodes are the adapter's child views
 */
public class AdapterViewTarget extends ViewTarget {
    private static final String clickableAttr = decode("");
    /**
     * Held weakly so this target does not keep the adapter view alive; read it through get() and
     * check for null.
     */
    private final WeakReference<AdapterView> adapterRef;
    private final ViewFilter filter;

    public AdapterViewTarget(AdapterView hostView, ViewNode parent, Integer position, ViewFilter translator) {
        super(hostView, parent, position, translator);
        adapterRef = new WeakReference<>(hostView);
        filter = translator;
    }

    @Override protected List<ViewNodeListener> findChildren() {
        final List<ViewNodeListener> children = new ArrayList<>();
        final AdapterView adapterView = adapterRef.get();
        if(adapterView == null) {
            // The view has been garbage-collected; the method returns an empty list rather than
            // null.
            return children;
        }

        int len = adapterView.getChildCount();
        for (int i = 0; i < len; i++) {
            if (filter.accepts(adapterView.getChildAt(i))) {
                View view = adapterView.getChildAt(i);
                // This is the position in the adapter's data, not the child index: in a list
                // scrolled down, child 0 may be position 12.
                int position = adapterView.getPositionForView(view);
                children.add(filter.createNode(view, this, position));
            }
        }

        return children;
    }

    @Override
    protected JSONArray getAttributes(View view) {
        JSONArray attributes = new JSONArray();
        if (view.isClickable()) {
            attributes.put(clickableAttr);
        }
        return attributes;
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
