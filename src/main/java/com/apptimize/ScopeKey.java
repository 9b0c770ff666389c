package com.apptimize;

/**
 * Names a scope of values; two keys with the same name are the same scope.
 */
public class ScopeKey {
    private final String name;

    public ScopeKey(String name) {
        this.name = name;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ScopeKey && name.equals(((ScopeKey) o).name);
    }

    @Override public int hashCode() {
        return name.hashCode();
    }
}
