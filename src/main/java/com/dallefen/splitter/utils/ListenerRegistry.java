/*
 * Keeps track of Realtime Database listeners, so that a listener is attached only once per path
 * and all of them can be detached together. Each of the three maps is keyed by the reference's
 * toString form, which is its full URL. removeAllListeners turns each key back into a reference
 * with getReferenceFromUrl, detaches the stored listener, and empties all the maps.
 */
package com.dallefen.splitter.utils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ListenerRegistry {

    HashMap<String, ValueEventListener> valueListeners = new HashMap<>();

    HashMap<String, ChildEventListener> childListeners = new HashMap<>();

    HashMap<String, ValueEventListener> onceValueListeners = new HashMap<>();

    FirebaseDatabase database;

    public ListenerRegistry() {

        database = FirebaseDatabase.getInstance();

    }

    private DatabaseReference getReference(String path) {

        return database.getReferenceFromUrl(path);

    }

    public void removeAllListeners() {

        Iterator<Map.Entry<String, ValueEventListener>> iterator = valueListeners.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry<String, ValueEventListener> entry = iterator.next();

            getReference(entry.getKey()).removeEventListener(entry.getValue());
            iterator.remove();
        }


        iterator = onceValueListeners.entrySet().iterator();

        while (iterator.hasNext()) {

            Map.Entry<String, ValueEventListener> entry = iterator.next();

            getReference(entry.getKey()).removeEventListener(entry.getValue());
            iterator.remove();
        }

        Iterator<Map.Entry<String, ChildEventListener>> childIterator = childListeners.entrySet().iterator();

        while (childIterator.hasNext()) {

            Map.Entry<String, ChildEventListener> entry = childIterator.next();

            getReference(entry.getKey()).removeEventListener(entry.getValue());
            childIterator.remove();
        }

    }

    /**
     * A second call for a path that already has a value listener does nothing, so the new listener
     * is never attached and the first one stays registered.
     */
    public void addValueListener(DatabaseReference reference, ValueEventListener valueEventListener) {

        String ref = reference.toString();

        if (valueListeners.containsKey(ref)) {
            return;
        }
        else{

            reference.addValueEventListener(valueEventListener);
        }

        valueListeners.put(ref, valueEventListener);

    }

    /**
     * Single-event listeners detach themselves after firing, but their entries stay in the map, so
     * a later call for the same path is ignored until removeAllListeners clears it.
     */
    public void addValueListenerOnce(DatabaseReference reference, ValueEventListener valueEventListener) {

        String ref = reference.toString();

        if (onceValueListeners.containsKey(ref)) {
            return;
        } else {

            reference.addListenerForSingleValueEvent(valueEventListener);
        }

        onceValueListeners.put(ref, valueEventListener);

    }

    /**
     * Clears only the valueListeners entry; once and child entries are left for
     * removeAllListeners.
     */
    public void removeValueListener(DatabaseReference reference, ValueEventListener valueEventListener) {

        reference.removeEventListener(valueEventListener);
        valueListeners.remove(reference.toString());

    }

}
