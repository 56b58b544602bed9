// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database). The local
// database stand-in never cancels a read, so nothing creates one; it exists for the callbacks'
// signature.
package com.google.firebase.database;

/**
 * Why a read was cancelled.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
