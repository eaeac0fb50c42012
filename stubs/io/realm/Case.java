/* Stand-in for io.realm.Case (Realm Java): string comparison mode of the in-memory store's queries. */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
