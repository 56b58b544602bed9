// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication). Accounts live in
// this process only (e-mail -> password and uid); there is no server. Only the members this app
// calls. Tasks are real play-services Tasks; listeners run on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * E-mail and password sign-in kept in memory: create an account, sign in, sign out, and tell the
 * registered listeners of every change of the signed-in user.
 */
public class FirebaseAuth {

    /**
     * Told of the signed-in user on registration and after each sign-in or sign-out.
     */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    /** Shortest password accepted when an account is created. */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private static final FirebaseAuth instance = new FirebaseAuth();
    /** Accounts by e-mail. */
    private static final Map<String, Account> accounts = new HashMap<>();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private static class Account {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Creates the account and signs it in. Fails for a badly formed e-mail, a password shorter
     * than six characters or an e-mail that already has an account.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (email == null || !EMAIL.matcher(email).matches()) {
            source.setException(new Exception("The email address is badly formatted."));
        } else if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            source.setException(new Exception("The given password is invalid: it must be at least "
                    + MIN_PASSWORD_LENGTH + " characters long."));
        } else if (accounts.containsKey(email)) {
            source.setException(new Exception("The email address is already in use by another account."));
        } else {
            Account account = new Account(password, new FirebaseUser(newUid(), email));
            accounts.put(email, account);
            signIn(account.user);
            source.setResult(new AuthResult(account.user));
        }
        return source.getTask();
    }

    /**
     * Signs in an existing account. Fails for an unknown e-mail or a wrong password.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        Account account = accounts.get(email);
        if (account == null) {
            source.setException(new Exception("There is no user record corresponding to this identifier."));
        } else if (!account.password.equals(password)) {
            source.setException(new Exception("The password is invalid."));
        } else {
            signIn(account.user);
            source.setResult(new AuthResult(account.user));
        }
        return source.getTask();
    }

    /** The signed-in user, or null when nobody is signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    /** Registers the listener; it is told of the current state once, then of each change. */
    public synchronized void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public synchronized void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void signIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) post(listener);
    }

    /** Calls the listener on the main looper, unless it was removed in the meantime. */
    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (FirebaseAuth.this) {
                    registered = listeners.contains(listener);
                }
                if (registered) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    /** A 28-character id of letters and digits, like the service's uids. */
    private static String newUid() {
        String hex = UUID.randomUUID().toString().replace("-", "");
        return hex.substring(0, 28);
    }
}
