/* Stand-in for io.realm.RealmResults (Realm Java): a live result of a query on the in-memory store. Every read
 * (size, get, iterator, isEmpty, ...) runs the query again, so the results follow later writes; the sort is applied
 * on each read. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Predicate;

/**
 * Unlike Realm's native result views, each read here filters the store's table again under its
 * lock (through any base results) and sorts a fresh list. Reads are not checked for a closed Realm
 * or the wrong thread, where Realm throws IllegalStateException.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmResults<E> base;
    private final Predicate<Object> condition;
    private final String[] sortFields;
    private final Sort[] sortOrders;

    RealmResults(Realm realm, Class<E> clazz, RealmResults<E> base, Predicate<Object> condition, String[] sortFields, Sort[] sortOrders) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
        this.condition = condition;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
    }

    /* the matching objects as the store holds them now */
    @SuppressWarnings("unchecked")
    List<E> snapshot() {
        List<E> matches = new ArrayList<>();
        synchronized (Realm.STORE) {
            List<?> candidates = base != null ? base.snapshot() : new ArrayList<>(Realm.table(clazz));
            for (Object object : candidates)
                if (condition.test(object))
                    matches.add((E) object);
        }
        if (sortFields != null) {
            Collections.sort(matches, (a, b) -> {
                for (int i = 0; i < sortFields.length; i++) {
                    int c = RealmQuery.compare(RealmQuery.sortValue(a, sortFields[i]), RealmQuery.sortValue(b, sortFields[i]));
                    if (c != 0)
                        return sortOrders[i] == Sort.DESCENDING ? -c : c;
                }
                return 0;
            });
        }
        return matches;
    }

    @Override
    public E get(int location) {
        // An indexed loop therefore runs the whole query and sort again for every element.
        return snapshot().get(location);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    @Override
    public boolean isEmpty() {
        return snapshot().isEmpty();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(snapshot()).iterator();
    }

    @Override
    public ListIterator<E> listIterator(int index) {
        return Collections.unmodifiableList(snapshot()).listIterator(index);
    }

    @Override
    public int indexOf(Object o) {
        return snapshot().indexOf(o);
    }

    @Override
    public E first() {
        List<E> all = snapshot();
        if (all.isEmpty())
            throw new IndexOutOfBoundsException("No results were found.");
        return all.get(0);
    }

    @Override
    public E last() {
        List<E> all = snapshot();
        if (all.isEmpty())
            throw new IndexOutOfBoundsException("No results were found.");
        return all.get(all.size() - 1);
    }

    @Override
    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        List<E> all = snapshot();
        Realm.deleteObjects(all);
        return !all.isEmpty();
    }
}
