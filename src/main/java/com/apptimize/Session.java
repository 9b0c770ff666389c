package com.apptimize;

import java.util.UUID;

/**
 * The current session: a random id, the user id and the values set from the options.
 */
public class Session {
    final SessionValues values = new SessionValues();
    final String id = UUID.randomUUID().toString();
    volatile String userId;
}
