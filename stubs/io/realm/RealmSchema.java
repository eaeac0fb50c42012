/* Stand-in for io.realm.RealmSchema (Realm Java): the in-memory store keeps no stored schema (models are read by
 * reflection), so there is nothing to change in it. */
package io.realm;

public class RealmSchema {
    RealmSchema() {
    }
}
