// Stand-in for com.google.firebase.auth.AuthResult (Firebase Authentication): the result of a
// successful sign-in or sign-up with the local FirebaseAuth stand-in.
package com.google.firebase.auth;

/**
 * Carries the user that a sign-in or sign-up signed in.
 */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
