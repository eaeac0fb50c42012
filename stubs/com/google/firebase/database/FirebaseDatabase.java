package com.google.firebase.database;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database): one JSON tree in
 * this process, shared by every reference, with listeners fired on the main thread after each change
 * and write Tasks completed while "connected". goOffline()/goOnline() switch the connection (they are
 * the published members): going offline runs the registered onDisconnect() writes and reports false
 * at ".info/connected"; writes made offline apply locally and their Tasks complete on goOnline().
 * The tree lives per Application, so each new Application (each test) starts from an empty database.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Application app;
    final String url;
    private Object root;
    /**
     * Only .info/connected is served here; the real .info also holds serverTimeOffset.
     */
    private Map<String, Object> info = new HashMap<>();
    /**
     * Starts connected, where the real client reports false at .info/connected until it first
     * reaches the server.
     */
    private boolean connected = true;
    private final List<Registration> registrations = new ArrayList<>();
    private final List<Object[]> onDisconnectWrites = new ArrayList<>();
    private final List<TaskCompletionSource<Void>> pendingWrites = new ArrayList<>();
    private final List<List<String>> deniedPaths = new ArrayList<>();

    private FirebaseDatabase(Application app) {
        this.app = app;
        // The real database URL comes from the project's configuration; here it is made from the
        // package name, so getReferenceFromUrl accepts only URLs built the same way.
        url = "https://" + (app == null ? "stand-in" : app.getPackageName().replace('.', '-')) + ".firebaseio.com";
        info.put("connected", Boolean.TRUE);
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application current = StandIn.app();
        if (instance == null || instance.app != current) instance = new FirebaseDatabase(current);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(parsePath(path));
    }

    public DatabaseReference getReferenceFromUrl(String location) {
        if (location == null || !(location.equals(url) || location.startsWith(url + "/")))
            throw new DatabaseException("Invalid URL (" + location + ") passed to getReference(). "
                    + "URL was expected to match configured Database URL: " + url);
        List<String> path = new ArrayList<>();
        for (String segment : parsePath(location.substring(url.length()))) path.add(Uri.decode(segment));
        return new DatabaseReference(path);
    }

    public void goOffline() {
        synchronized (this) {
            if (!connected) return;
            connected = false;
            Object oldRoot = root;
            Map<String, Object> oldInfo = info;
            // the server runs the onDisconnect writes once the connection is gone
            for (Object[] write : onDisconnectWrites) {
                @SuppressWarnings("unchecked")
                List<String> path = (List<String>) write[0];
                root = setAt(root, path, 0, ValueMapper.toTree(write[1]));
            }
            onDisconnectWrites.clear();
            info = new HashMap<>(info);
            info.put("connected", Boolean.FALSE);
            raiseEvents(oldRoot, oldInfo);
        }
    }

    public void goOnline() {
        List<TaskCompletionSource<Void>> done;
        synchronized (this) {
            if (connected) return;
            connected = true;
            Map<String, Object> oldInfo = info;
            info = new HashMap<>(info);
            info.put("connected", Boolean.TRUE);
            raiseEvents(root, oldInfo);
            done = new ArrayList<>(pendingWrites);
            pendingWrites.clear();
        }
        for (TaskCompletionSource<Void> write : done) complete(write);
    }

    /** Test hook: writes at or below path are refused from now on, as security rules refuse them. */
    public synchronized void denyWritesForTest(String path) {
        deniedPaths.add(parsePath(path));
    }

    // ---- stand-in engine, used by the references, queries and OnDisconnect ----

    static List<String> parsePath(String path) {
        if (path == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            boolean info = segments.isEmpty() && segment.equals(".info");
            if (!info && (segment.contains(".") || segment.contains("#") || segment.contains("$")
                    || segment.contains("[") || segment.contains("]")))
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            segments.add(segment);
        }
        return Collections.unmodifiableList(segments);
    }

    static List<String> join(List<String> path, List<String> more) {
        List<String> joined = new ArrayList<>(path);
        joined.addAll(more);
        return Collections.unmodifiableList(joined);
    }

    synchronized Task<Void> write(Map<List<String>, Object> values) {
        for (List<String> path : values.keySet())
            if (!path.isEmpty() && path.get(0).equals(".info"))
                throw new DatabaseException("Invalid write location: " + path);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        for (List<String> path : values.keySet())
            for (List<String> denied : deniedPaths)
                if (path.size() >= denied.size() && path.subList(0, denied.size()).equals(denied)) {
                    // A refused write is never applied here, so listeners see nothing; the real
                    // client applies it locally first and then reverts it, raising events both
                    // ways.
                    StandIn.post(new Runnable() {
                        @Override
                        public void run() {
                            source.setException(new DatabaseException("Firebase Database error: Permission denied"));
                        }
                    });
                    return source.getTask();
                }
        Object oldRoot = root;
        for (Map.Entry<List<String>, Object> entry : values.entrySet())
            root = setAt(root, entry.getKey(), 0, ValueMapper.toTree(entry.getValue()));
        raiseEvents(oldRoot, info);
        // Completes on the next main-thread message, not after a server round trip as in Firebase.
        if (connected) complete(source);
        else pendingWrites.add(source);
        return source.getTask();
    }

    Task<Void> write(List<String> path, Object value) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        values.put(path, value);
        return write(values);
    }

    synchronized Task<Void> addOnDisconnectWrite(List<String> path, Object value) {
        ValueMapper.toTree(value); // the value is checked now and resolved when the connection goes
        onDisconnectWrites.add(new Object[]{path, value});
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (connected) complete(source);
        else pendingWrites.add(source);
        return source.getTask();
    }

    private static void complete(final TaskCompletionSource<Void> source) {
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
    }

    synchronized void addRegistration(final Registration registration) {
        registrations.add(registration);
        final Object value = valueAt(root, info, registration.path);
        if (registration.childListener != null) {
            fireChildEvents(registration, null, value);
        } else {
            fireValue(registration, value);
        }
    }

    synchronized void removeRegistrations(List<String> path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && (registration.valueListener == listener
                    || registration.childListener == listener)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    private void raiseEvents(Object oldRoot, Map<String, Object> oldInfo) {
        for (Registration registration : new ArrayList<>(registrations)) {
            Object before = valueAt(oldRoot, oldInfo, registration.path);
            Object after = valueAt(root, info, registration.path);
            if (Objects.equals(before, after)) continue;
            if (registration.childListener != null) fireChildEvents(registration, before, after);
            else fireValue(registration, after);
        }
    }

    private void fireValue(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(registration.path), value);
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!registration.active) return;
                if (registration.once) removeRegistrations(registration.path, registration.valueListener);
                registration.valueListener.onDataChange(snapshot);
            }
        });
    }

    private void fireChildEvents(final Registration registration, Object before, Object after) {
        final Map<String, Object> old = before instanceof Map ? asMap(before) : new HashMap<String, Object>();
        final Map<String, Object> now = after instanceof Map ? asMap(after) : new HashMap<String, Object>();
        for (final String key : DataSnapshot.sortedKeys(old)) {
            if (now.containsKey(key)) continue;
            final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(join(registration.path, Arrays.asList(key))), old.get(key));
            StandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (registration.active) registration.childListener.onChildRemoved(snapshot);
                }
            });
        }
        String previous = null;
        for (String key : DataSnapshot.sortedKeys(now)) {
            final boolean added = !old.containsKey(key);
            if (added || !Objects.equals(old.get(key), now.get(key))) {
                final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(join(registration.path, Arrays.asList(key))), now.get(key));
                final String previousKey = previous;
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!registration.active) return;
                        if (added) registration.childListener.onChildAdded(snapshot, previousKey);
                        else registration.childListener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = key;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    private static Object valueAt(Object dataRoot, Map<String, Object> infoRoot, List<String> path) {
        Object node = dataRoot;
        int start = 0;
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            node = infoRoot;
            start = 1;
        }
        for (int i = start; i < path.size() && node != null; i++)
            node = node instanceof Map ? asMap(node).get(path.get(i)) : null;
        return node;
    }

    /** Copy-on-write: the maps of an older root are never changed, so snapshots stay as taken. */
    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? new HashMap<>(asMap(node)) : new HashMap<String, Object>();
        String key = path.get(index);
        Object child = setAt(map.get(key), path, index + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;
        volatile boolean active = true;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }
}
