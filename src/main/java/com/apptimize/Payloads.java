package com.apptimize;

import android.util.Base64;

/**
 * The hook module's payload, hidden and so blank here.
 */
class Payloads {
    static final String MODULE = "";

    static byte[] decode(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
