/* Stand-in for io.realm.RealmQuery (Realm Java): a query over the in-memory store. Field names are the model's Java
 * field names (a dotted name follows links and lists, matching when any linked object matches). Conditions are
 * joined by AND; or() starts an alternative; beginGroup()/endGroup() bracket conditions. */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmResults<E> base;
    /* each open group: its alternatives (joined by OR), each a list of conditions (joined by AND) */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private String[] sortFields;
    private Sort[] sortOrders;

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static Predicate<Object> compile(List<List<Predicate<Object>>> group) {
        List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        for (List<Predicate<Object>> conditions : group)
            alternatives.add(new ArrayList<>(conditions));
        return object -> {
            for (List<Predicate<Object>> conditions : alternatives) {
                boolean all = true;
                for (Predicate<Object> condition : conditions) {
                    if (!condition.test(object)) {
                        all = false;
                        break;
                    }
                }
                if (all)
                    return true;
            }
            return false;
        };
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    /* a condition on the value(s) a field name leads to */
    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        checkPath(clazz, path);
        return add(object -> {
            for (Object value : values(object, path, 0))
                if (test.test(value))
                    return true;
            return false;
        });
    }

    private static void checkPath(Class<?> clazz, String[] path) {
        Class<?> c = clazz;
        for (String name : path) {
            // Once the path reaches a list or plain field, the remaining names go unchecked here,
            // whereas Realm rejects any unknown field name in the path when the condition is
            // added.
            if (c == null)
                return;
            Field f = Realm.field(c, name);
            c = RealmModel.class.isAssignableFrom(f.getType()) ? f.getType() : null;
        }
    }

    private static List<Object> values(Object object, String[] path, int index) {
        if (object == null)
            return Collections.singletonList(null);
        Object value = Realm.get(Realm.field(object.getClass(), path[index]), object);
        if (index == path.length - 1)
            return Collections.singletonList(value);
        if (value instanceof Collection) {
            List<Object> all = new ArrayList<>();
            for (Object item : (Collection<?>) value)
                all.addAll(values(item, path, index + 1));
            return all;
        }
        return values(value, path, index + 1);
    }

    /**
     * Values of mismatched types simply compare unequal here, and numbers of different types are
     * compared by value, whereas Realm throws when a condition's value type does not suit the
     * field.
     */
    private static boolean equal(Object value, Object expected, Case casing) {
        if (value == null || expected == null)
            return value == expected;
        if (value instanceof Number && expected instanceof Number) {
            if (value instanceof Double || value instanceof Float || expected instanceof Double || expected instanceof Float)
                return ((Number) value).doubleValue() == ((Number) expected).doubleValue();
            return ((Number) value).longValue() == ((Number) expected).longValue();
        }
        if (casing == Case.INSENSITIVE && value instanceof String && expected instanceof String)
            return ((String) value).equalsIgnoreCase((String) expected);
        return value.equals(expected);
    }

    private static String fold(String s, Case casing) {
        return casing == Case.INSENSITIVE ? s.toLowerCase(Locale.ROOT) : s;
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String && b instanceof String) {
            int c = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return c != 0 ? c : ((String) a).compareTo((String) b);
        }
        if (a instanceof Date && b instanceof Date)
            return ((Date) a).compareTo((Date) b);
        if (a instanceof Boolean && b instanceof Boolean)
            return Boolean.compare((Boolean) a, (Boolean) b);
        throw new IllegalArgumentException("Cannot compare " + a.getClass().getSimpleName());
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !equal(v, value, Case.SENSITIVE));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v instanceof String && value != null && fold((String) v, casing).contains(fold(value, casing)));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, v -> v != null);
    }

    /**
     * Here this accepts a field of any type and lets other values pass, whereas Realm throws
     * unless the field is a list, String or byte array.
     */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, v -> !(v instanceof String && ((String) v).isEmpty()) && !(v instanceof Collection && ((Collection<?>) v).isEmpty())
                && !(v instanceof byte[] && ((byte[]) v).length == 0));
    }

    // ---- joining ----

    public RealmQuery<E> or() {
        List<List<Predicate<Object>>> group = groups.peek();
        if (group.get(group.size() - 1).isEmpty())
            throw new UnsupportedOperationException("Missing left-hand side of OR");
        group.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2)
            throw new UnsupportedOperationException("Subtable/group not opened");
        return add(compile(groups.pop()));
    }

    // ---- sorting and results ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        if (fieldNames.length != sortOrders.length)
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        for (String name : fieldNames)
            checkPath(clazz, name.split("\\."));
        this.sortFields = fieldNames.clone();
        this.sortOrders = sortOrders.clone();
        return this;
    }

    public RealmResults<E> findAll() {
        if (groups.size() != 1)
            throw new UnsupportedOperationException("Missing endGroup()");
        return new RealmResults<>(realm, clazz, base, compile(groups.peek()), sortFields, sortOrders);
    }

    public E findFirst() {
        List<E> all = findAll().snapshot();
        return all.isEmpty() ? null : all.get(0);
    }

    /* the first value a (dotted) field name leads to, for sorting */
    static Object sortValue(Object object, String fieldName) {
        List<Object> values = values(object, fieldName.split("\\."), 0);
        return values.isEmpty() ? null : values.get(0);
    }
}
