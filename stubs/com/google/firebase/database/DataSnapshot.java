package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database): the value of a location
 * of the stand-in tree at the time of an event. getValue() gives a Map (or a List for array-like
 * keys), a String, Boolean, Long (whole numbers) or Double; getValue(Class) maps onto a class by its
 * setters and fields as Firebase does.
 */
public class DataSnapshot {

    /** Firebase key order: keys that are 32-bit integers first, by value, then the others as text. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer first = intKey(a);
            Integer second = intKey(b);
            if (first != null && second != null) return first.compareTo(second);
            if (first != null) return -1;
            if (second != null) return 1;
            return a.compareTo(b);
        }
    };

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public Object getValue() {
        return ValueMapper.toPlain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.convert(value, valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : FirebaseDatabase.parsePath(path))
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return new DataSnapshot(ref.child(path), node);
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            for (String key : sortedKeys(map)) children.add(new DataSnapshot(ref.child(key), map.get(key)));
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    static List<String> sortedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object key : map.keySet()) keys.add((String) key);
        Collections.sort(keys, KEY_ORDER);
        return keys;
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long number = Long.parseLong(key);
        return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? Integer.valueOf((int) number) : null;
    }
}
