/* Stand-in for io.realm.DynamicRealm (Realm Java): what a RealmMigration is handed. The in-memory store has no
 * stored schema, so this only gives access to the (empty) schema object. */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
