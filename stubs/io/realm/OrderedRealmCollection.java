/* Stand-in for io.realm.OrderedRealmCollection (Realm Java): an ordered collection of the in-memory store. */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    E first();

    E last();

    boolean isValid();
}
