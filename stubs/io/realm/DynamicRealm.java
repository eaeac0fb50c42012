/* Stand-in for io.realm.DynamicRealm (Realm Java): what a RealmMigration is handed. The in-memory store starts empty
 * in every process and keeps no stored schema, so it never runs a migration. */
package io.realm;

public class DynamicRealm {
    private DynamicRealm() {
    }
}
