/* Stand-in for io.realm.RealmModel (Realm Java): the marker interface of the in-memory store's models. */
package io.realm;

public interface RealmModel {
}
