/* Stand-in for io.realm.Realm (Realm Java, whose native library cannot load on this JVM): an in-memory object store.
 * One static store is shared by all instances; models are read and written through reflection (fields of the class
 * and its superclasses, except @Ignore, static and transient ones). The objects the store holds are the managed
 * ones: queries return them, so a setter called inside a transaction changes the stored state. Writes need a write
 * transaction (one at a time, process-wide); cancelTransaction restores the state of beginTransaction. Change
 * listeners (of the collections RealmRecyclerViewAdapter shows) are posted after each commit to the looper they were
 * added on (the main looper when that thread has none). */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    /* the store: the managed objects of each model class in insertion order; guarded by STORE */
    static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final ReentrantLock WRITE_LOCK = new ReentrantLock();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> NAMED_FIELDS = new HashMap<>();
    private static final List<Registration> LISTENERS = new ArrayList<>();

    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    /* state saved by beginTransaction for cancelTransaction */
    private static Map<Class<?>, List<Object>> backupTables;
    private static Map<Object, Object[]> backupValues;

    private boolean closed;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext();
        if ((app != null ? app : context) != Realm.context) {
            // a new process of the app (a new Application): the in-memory store starts empty
            STORE.clear();
            MANAGED.clear();
            LISTENERS.clear();
        }
        Realm.context = app != null ? app : context;
        if (defaultConfiguration == null)
            defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null)
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        // The configuration is only stored. Whatever file name it gives, every instance shares the
        // one in-memory store, whereas in the library each configuration names its own file.
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (context == null || defaultConfiguration == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        // A new instance is built on each call, with no per-thread cache or reference count, and
        // it can be used from any thread. The library caches instances per thread and throws
        // IllegalStateException when an instance or its objects are used on another thread.
        return new Realm();
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        if (WRITE_LOCK.isHeldByCurrentThread())
            throw new IllegalStateException("The Realm is already in a write transaction.");
        WRITE_LOCK.lock();
        synchronized (STORE) {
            backup();
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        backupTables = null;
        backupValues = null;
        WRITE_LOCK.unlock();
        notifyListeners();
    }

    public void cancelTransaction() {
        checkInTransaction();
        synchronized (STORE) {
            restore();
        }
        WRITE_LOCK.unlock();
    }

    public boolean isInTransaction() {
        return WRITE_LOCK.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null)
            throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction())
                cancelTransaction();
            throw e;
        }
    }

    // ---- writes ----

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        checkObject(object);
        synchronized (STORE) {
            return copyOrUpdate(object, false, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        checkObject(object);
        if (primaryKey(object.getClass()) == null)
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        synchronized (STORE) {
            return copyOrUpdate(object, true, new IdentityHashMap<>());
        }
    }

    // ---- reads ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        if (objects == null)
            return copies;
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        synchronized (STORE) {
            // Unmanaged and deleted objects are copied without complaint here, while the library
            // rejects them with IllegalArgumentException.
            for (E object : objects)
                copies.add(detachedCopy(object, done));
        }
        return copies;
    }

    // ---- listeners and life cycle ----

    @Override
    public void close() {
        // Closing only marks this instance. With no reference count, it never affects other
        // instances or the shared store.
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() {
        if (closed)
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    private static void checkObject(Object object) {
        if (object == null)
            throw new IllegalArgumentException("Null objects cannot be copied into/from Realm.");
    }

    static void checkInTransaction() {
        if (!WRITE_LOCK.isHeldByCurrentThread())
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    // ---- the store ----

    static List<Object> table(Class<?> clazz) {
        List<Object> list = STORE.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            STORE.put(clazz, list);
        }
        return list;
    }

    /* the stored fields of a model class and its superclasses */
    static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> list = FIELDS.get(clazz);
            if (list == null) {
                list = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class))
                            continue;
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
                FIELDS.put(clazz, list);
            }
            return list;
        }
    }

    /* a field of the class or its superclasses, by its Java name */
    static Field field(Class<?> clazz, String name) {
        synchronized (NAMED_FIELDS) {
            Map<String, Field> named = NAMED_FIELDS.get(clazz);
            if (named == null) {
                named = new HashMap<>();
                for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(f.getModifiers()) && !named.containsKey(f.getName())) {
                            f.setAccessible(true);
                            named.put(f.getName(), f);
                        }
                    }
                }
                NAMED_FIELDS.put(clazz, named);
            }
            Field f = named.get(name);
            if (f == null)
                throw new IllegalArgumentException("Invalid field name '" + name + "' for class " + clazz.getSimpleName());
            return f;
        }
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz))
            if (f.isAnnotationPresent(PrimaryKey.class))
                return f;
        return null;
    }

    private static boolean sameKey(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).longValue() == ((Number) b).longValue();
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("A model needs a no-argument constructor: " + clazz, e);
        }
    }

    /* stores a copy of an unmanaged object (and of the objects it links to); with a primary key already stored,
     * update writes the values into the stored object and returns it */
    @SuppressWarnings("unchecked")
    private static <E> E copyOrUpdate(E object, boolean update, IdentityHashMap<Object, Object> done) {
        if (object == null || MANAGED.contains(object))
            return object;
        Object prior = done.get(object);
        if (prior != null)
            return (E) prior;
        Class<E> clazz = (Class<E>) object.getClass();
        Field pk = primaryKey(clazz);
        E target = null;
        if (pk != null) {
            Object key = get(pk, object);
            for (Object stored : table(clazz)) {
                if (sameKey(get(pk, stored), key)) {
                    target = (E) stored;
                    break;
                }
            }
            // A duplicate key throws a plain IllegalArgumentException here; the library throws
            // RealmPrimaryKeyConstraintException, which callers may catch by that type.
            if (target != null && !update)
                throw new IllegalArgumentException("Primary key value already exists: " + key);
        }
        if (target == null) {
            target = newInstance(clazz);
            table(clazz).add(target);
            MANAGED.add(target);
        }
        done.put(object, target);
        for (Field f : fields(clazz)) {
            Object value = get(f, object);
            Object current = get(f, target);
            if (value instanceof RealmList) {
                RealmList<Object> list = current instanceof RealmList ? (RealmList<Object>) current : new RealmList<>();
                List<Object> items = new ArrayList<>();
                for (Object item : (RealmList<Object>) value)
                    items.add(item instanceof RealmModel ? copyOrUpdate(item, update, done) : item);
                list.clear();
                list.addAll(items);
                set(f, target, list);
            } else if (value instanceof RealmModel) {
                set(f, target, copyOrUpdate(value, update, done));
            } else {
                set(f, target, value);
            }
        }
        return target;
    }

    /* an unmanaged deep copy of a (managed) object */
    @SuppressWarnings("unchecked")
    private static <E> E detachedCopy(E object, IdentityHashMap<Object, Object> done) {
        if (object == null)
            return null;
        Object prior = done.get(object);
        if (prior != null)
            return (E) prior;
        E copy = newInstance((Class<E>) object.getClass());
        done.put(object, copy);
        for (Field f : fields(object.getClass())) {
            Object value = get(f, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<Object>) value)
                    list.add(item instanceof RealmModel ? detachedCopy(item, done) : item);
                value = list;
            } else if (value instanceof RealmModel) {
                value = detachedCopy(value, done);
            }
            set(f, copy, value);
        }
        return copy;
    }

    /* removes the objects from the store, and from the links and lists of the objects left */
    static void deleteObjects(Collection<?> objects) {
        checkInTransaction();
        synchronized (STORE) {
            Set<Object> deleted = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object object : objects) {
                if (!MANAGED.contains(object))
                    throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
                List<Object> list = table(object.getClass());
                for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                        break;
                    }
                }
                MANAGED.remove(object);
                if (object instanceof RealmObject)
                    ((RealmObject) object).realmDeleted = true;
                deleted.add(object);
            }
            if (deleted.isEmpty())
                return;
            for (Object object : MANAGED) {
                for (Field f : fields(object.getClass())) {
                    Object value = get(f, object);
                    if (value instanceof RealmList)
                        ((RealmList<?>) value).removeIf(deleted::contains);
                    else if (value != null && deleted.contains(value))
                        set(f, object, null);
                }
            }
        }
    }

    private static void backup() {
        backupTables = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> e : STORE.entrySet())
            backupTables.put(e.getKey(), new ArrayList<>(e.getValue()));
        backupValues = new IdentityHashMap<>();
        for (Object object : MANAGED) {
            List<Field> fields = fields(object.getClass());
            Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                Object value = get(fields.get(i), object);
                values[i] = value instanceof RealmList ? new Object[]{value, new ArrayList<>((RealmList<?>) value)} : value;
            }
            backupValues.put(object, values);
        }
    }

    @SuppressWarnings("unchecked")
    private static void restore() {
        for (Object object : MANAGED)
            if (!backupValues.containsKey(object) && object instanceof RealmObject)
                ((RealmObject) object).realmDeleted = true;
        STORE.clear();
        STORE.putAll(backupTables);
        MANAGED.clear();
        for (Map.Entry<Object, Object[]> e : backupValues.entrySet()) {
            Object object = e.getKey();
            MANAGED.add(object);
            if (object instanceof RealmObject)
                ((RealmObject) object).realmDeleted = false;
            List<Field> fields = fields(object.getClass());
            for (int i = 0; i < fields.size(); i++) {
                Object value = e.getValue()[i];
                if (value instanceof Object[]) {
                    RealmList<Object> list = (RealmList<Object>) ((Object[]) value)[0];
                    list.clear();
                    list.addAll((List<Object>) ((Object[]) value)[1]);
                    value = list;
                }
                set(fields.get(i), object, value);
            }
        }
        backupTables = null;
        backupValues = null;
    }

    // ---- change listeners ----

    private static class Registration {
        final Object owner;
        final RealmChangeListener<Object> listener;
        final Handler handler;

        Registration(Object owner, RealmChangeListener<Object> listener, Handler handler) {
            this.owner = owner;
            this.listener = listener;
            this.handler = handler;
        }
    }

    @SuppressWarnings("unchecked")
    static void addListener(Object owner, RealmChangeListener<?> listener) {
        if (listener == null)
            throw new IllegalArgumentException("Listener should not be null");
        Looper looper = Looper.myLooper();
        // On a thread without a looper, the listener falls back to the main looper. The library
        // refuses the registration with IllegalStateException, because such a thread cannot be
        // updated automatically.
        Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        synchronized (LISTENERS) {
            LISTENERS.add(new Registration(owner, (RealmChangeListener<Object>) listener, handler));
        }
    }

    /* removes the owner's registrations of that listener, or all of them when listener is null */
    static void removeListeners(Object owner, RealmChangeListener<?> listener) {
        synchronized (LISTENERS) {
            LISTENERS.removeIf(r -> r.owner == owner && (listener == null || r.listener == listener));
        }
    }

    /**
     * Every registration is called after every commit, even when its objects did not change, and
     * even for a commit that wrote nothing. The library calls a collection's listener only when
     * that collection changed.
     */
    private static void notifyListeners() {
        List<Registration> registrations;
        synchronized (LISTENERS) {
            registrations = new ArrayList<>(LISTENERS);
        }
        for (Registration r : registrations) {
            r.handler.post(() -> {
                boolean registered;
                synchronized (LISTENERS) {
                    registered = LISTENERS.contains(r);
                }
                if (registered)
                    r.listener.onChange(r.owner);
            });
        }
    }
}
