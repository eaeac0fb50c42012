/* Stand-in for io.realm.RealmObject (Realm Java): base class of the in-memory store's models. An object the store
 * holds is "managed"; it stops being valid once deleted from the store. */
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    /* set when the store deletes this object (transient: never copied, mapped or serialized) */
    transient boolean realmDeleted;

    public final boolean isValid() {
        return isValid(this);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject) || !((RealmObject) object).realmDeleted;
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        Realm.deleteObjects(Collections.singletonList(object));
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        Realm.addListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        Realm.removeListeners(this, null);
    }
}
