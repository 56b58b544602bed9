// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication): the account
// signed in through the local FirebaseAuth stand-in. Only the members this app calls.
package com.google.firebase.auth;

/**
 * A signed-in account: its generated uid and its e-mail.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** The account's unique id, used by the app as its key under "users". */
    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
