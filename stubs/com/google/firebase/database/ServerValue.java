package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Stand-in for com.google.firebase.database.ServerValue (firebase-database): resolved to the write time by the stand-in tree. */
public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
