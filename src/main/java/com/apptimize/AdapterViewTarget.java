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
    private final WeakReference<AdapterView> adapterRef;
    private final ViewFilter matcher;

    public AdapterViewTarget(AdapterView hostView, ViewNode parent, Integer position, ViewFilter translator) {
        super(hostView, parent, position, translator);
        adapterRef = new WeakReference<>(hostView);
        matcher = translator;
    }

    @Override protected List<ViewNodeListener> findChildren() {
        final List<ViewNodeListener> retVal = new ArrayList<>();
        final AdapterView adapter = adapterRef.get();
        if(adapter == null) {
            return retVal;
        }

        int len = adapter.getChildCount();
        for (int i = 0; i < len; i++) {
            if (matcher.accepts(adapter.getChildAt(i))) {
                View view = adapter.getChildAt(i);
                int position = adapter.getPositionForView(view);
                ViewNodeListener node = matcher.createNode(view, this, position);
                retVal.add(node);
            }
        }

        return retVal;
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
