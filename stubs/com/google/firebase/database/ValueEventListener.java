// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database): the
// callback of the local database stand-in, called on the main looper.
package com.google.firebase.database;

import android.support.annotation.NonNull;

/**
 * Receives the data at a location (or the children a query selects).
 */
public interface ValueEventListener {

    /** Called with the current data, and for a continuing listener again after each change. */
    void onDataChange(@NonNull DataSnapshot dataSnapshot);

    /** Called when a read is refused; the local stand-in never refuses one. */
    void onCancelled(@NonNull DatabaseError databaseError);
}
