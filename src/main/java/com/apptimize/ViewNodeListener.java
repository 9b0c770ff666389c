/*
 * Extends ViewNode with lifecycle calls and with ways to add getter-bound handlers and indexed
 * child nodes.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ViewNodeListener extends ViewNode {
    void attach();

    void refresh();

    void detach();

    void reset();

    void dispose();

    <S, T, V> void addHandler(HandlerPair<S, T, V> fns, Method getter);

    void addNode(ViewNode child, Integer index);

    void close();
}
