package com.dallefen.splitter.utils;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Migrates the local database to the schema version MyApp configures (6). The models of this
 * version are the first this code knows, so no older stored schema has steps to run.
 */
public class DatabaseMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // no older schema versions to convert
    }
}
