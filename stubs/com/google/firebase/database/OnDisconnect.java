package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.List;

/** Stand-in for com.google.firebase.database.OnDisconnect (firebase-database): the write runs when the stand-in goes offline. */
public class OnDisconnect {

    private final List<String> path;

    OnDisconnect(List<String> path) {
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.getInstance().addOnDisconnectWrite(path, value);
    }
}
