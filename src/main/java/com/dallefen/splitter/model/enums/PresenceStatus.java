package com.dallefen.splitter.model.enums;

/** The user's presence as last written to the database. */
public enum PresenceStatus {
    ONLINE,
    OFFLINE
}
