package com.google.firebase.database;

import java.util.List;

/**
 * Stand-in for com.google.firebase.database.Query (firebase-database): listens at a location of the
 * stand-in tree held by FirebaseDatabase. Events arrive on the main thread: a value listener gets the
 * current value at once and again after every change at or below its location, a child listener gets
 * each child as added, changed or removed.
 */
public class Query {

    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addRegistration(new FirebaseDatabase.Registration(path, listener, null, true));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addRegistration(new FirebaseDatabase.Registration(path, listener, null, false));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().addRegistration(new FirebaseDatabase.Registration(path, null, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().removeRegistrations(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().removeRegistrations(path, listener);
    }
}
