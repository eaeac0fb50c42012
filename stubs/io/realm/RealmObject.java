/* Stand-in for io.realm.RealmObject (Realm Java): base class of the in-memory store's models. An object the store
 * holds is "managed"; it stops being valid once deleted from the store. */
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {
    /* set when the store deletes this object (transient: never copied, mapped or serialized) */
    transient boolean realmDeleted;

    public final boolean isValid() {
        return !realmDeleted;
    }

    public final void deleteFromRealm() {
        Realm.deleteObjects(Collections.singletonList(this));
    }
}
