package com.apptimize;

/**
 * A code-block test: baseline() is the original code, and each other public no-argument method is a variant.
 */
public interface ApptimizeTest {
    void baseline();
}
