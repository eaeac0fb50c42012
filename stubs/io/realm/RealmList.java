/* Stand-in for io.realm.RealmList (Realm Java): a model's to-many list; the in-memory store keeps it as a plain
 * list of the managed objects. */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    @Override
    public E first() {
        if (isEmpty())
            throw new IndexOutOfBoundsException("The list is empty.");
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty())
            throw new IndexOutOfBoundsException("The list is empty.");
        return get(size() - 1);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
