/*
 * Represents one view in a tree of listeners. It holds the view through a weak reference, and on
 * refresh it builds a matcher and the child nodes from that view. Handlers push converted values
 * into the view through reflected setters. attach refreshes this node before it attaches each
 * child, so the tree is rebuilt top-down from the live view hierarchy, while detach walks the
 * children and then empties the list. The first value each setter replaced is kept so that reset
 * can write it back before recursing into the children; close is reset followed by dispose.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the view tree that holds its view weakly, matches it, and sets converted values on it
 * that reset() takes back.
 */
public abstract class ViewTarget implements ViewNodeListener {
    private static final String logTag = ViewTarget.class.getSimpleName();
    /**
     * Weak, so this node does not keep the view alive; every method re-reads it and treats null as
     * a view that is gone.
     */
    private final WeakReference<View> viewRef;
    /**
     * Index of the view within its parent, given at creation and passed to the matcher; it may be
     * null, as for a root node.
     */
    private final Integer position;
    /**
     * Decides which child views get nodes and builds those nodes.
     */
    private final ViewFilter translator;
    /**
     * Null until the first refresh with a live view; while it is null, addHandler applies nothing.
     */
    private Matcher matcher;
    private List<ViewNodeListener> children = new ArrayList<>();
    /**
     * Maps each setter to the value the view had before this node first changed it; insertion
     * order makes reset restore setters in the order they were first applied.
     */
    private final Map<Method, Object> originals = new LinkedHashMap<>();

    public ViewTarget(View view, ViewNode parent, Integer position, ViewFilter translator) {
        this.viewRef = new WeakReference<>(view);
        this.position = position;
        this.translator = translator;
    }

    /**
     * Only a ViewGroup yields children. Each accepted child is given its index among all children,
     * not among accepted ones, so a skipped child leaves a gap: accepting indexes 0 and 2 of three
     * children gives positions 0 and 2.
     */
    protected List<ViewNodeListener> findChildren() {
        List<ViewNodeListener> result = new ArrayList<>();
        View view = viewRef.get();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (translator.accepts(child)) {
                    result.add(translator.createNode(child, this, i));
                }
            }
        }
        return result;
    }

    /**
     * Base nodes describe no attributes.
     */
    protected JSONArray getAttributes(View view) {
        return new JSONArray();
    }

    /**
     * Matches on the view's class and the stored position.
     */
    protected Matcher createMatcher(View view) {
        return ViewMatchers.matcherFor(view.getClass(), null, position);
    }

    /**
     * When the view is gone, the old matcher and children are kept unchanged.
     */
    @Override public void refresh() {
        View view = viewRef.get();
        if (view != null) {
            matcher = createMatcher(view);
            children = findChildren();
        }
    }

    @Override public void attach() {
        // Refreshing first means the children attached below come from the current hierarchy, not
        // a stale list.
        refresh();
        for (ViewNodeListener child : children) {
            child.attach();
        }
    }

    @Override public void detach() {
        for (ViewNodeListener child : children) {
            child.detach();
        }
        // A fresh list drops the detached children until the next refresh fills it again.
        children = new ArrayList<>();
    }

    /**
     * A null index appends; otherwise the child is inserted and later children shift, so the index
     * must lie in 0..size. The cast requires the node to be a ViewNodeListener.
     */
    @Override public void addNode(ViewNode child, Integer index) {
        if (index == null) {
            children.add((ViewNodeListener) child);
        } else {
            children.add(index, (ViewNodeListener) child);
        }
    }

    @Override public <S, T, V> void addHandler(HandlerPair<S, T, V> fns, Method getter) {
        View view = viewRef.get();
        // Nothing is applied unless the view is alive, a refresh has built a matcher, and that
        // matcher still accepts the view.
        if (view == null || matcher == null || !matcher.matches(view)) {
            return;
        }
        try {
            // The getter runs before the setter so the pre-change value is captured.
            Object original = getter.invoke(view);
            fns.setter.invoke(view, fns.converter.convert(fns.value));
            // putIfAbsent keeps the earliest original when the same setter is applied again, so
            // reset returns to the state before any handler ran; if the setter throws, no original
            // is recorded.
            originals.putIfAbsent(fns.setter, original);
        } catch (IllegalAccessException | InvocationTargetException e) {
            Logger.error(logTag, fns.setter.getName(), e);
        }
    }

    @Override public void reset() {
        View view = viewRef.get();
        if (view != null) {
            for (Map.Entry<Method, Object> original : originals.entrySet()) {
                try {
                    original.getKey().invoke(view, original.getValue());
                } catch (IllegalAccessException | InvocationTargetException e) {
                    Logger.error(logTag, original.getKey().getName(), e);
                }
            }
        }
        // Cleared even when the view is gone, so stale originals are never replayed later.
        originals.clear();
        for (ViewNodeListener child : children) {
            child.reset();
        }
    }

    @Override public void dispose() {
        detach();
        // Cleared after detach, so later calls see a view that is gone.
        viewRef.clear();
    }

    @Override public void close() {
        // Reset has to come first, because dispose clears the view reference and reset could then
        // restore nothing.
        reset();
        dispose();
    }

    @Override public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Only a position matcher adds a key, named by its field and holding the position; putOpt
        // skips a null key or value.
        if (matcher instanceof ViewMatchers.PositionMatcher) {
            ViewMatchers.PositionMatcher positionMatcher = (ViewMatchers.PositionMatcher) matcher;
            json.putOpt(positionMatcher.field, positionMatcher.position);
        }
        View view = viewRef.get();
        // A gone view still yields an empty array, so the attributes key is always present.
        json.put("attributes", view == null ? new JSONArray() : getAttributes(view));
        JSONArray childJson = new JSONArray();
        for (ViewNodeListener child : children) {
            childJson.put(child.toJson());
        }
        json.put("children", childJson);
        return json;
    }
}
