/*
 * Holds only a message; Firebase's class also offers getMessage and getCode.
 */
package com.google.firebase.database;

/** Stand-in for com.google.firebase.database.DatabaseError (firebase-database). */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
