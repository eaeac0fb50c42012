/* Stand-in for io.realm.RealmMigration (Realm Java). The in-memory store starts empty in every process,
 * so no stored schema ever needs migrating. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
