/*
 * Signs a user in and out of Firebase Authentication with e-mail and password. updateUser picks
 * the form or the signed-in panel. It is called on each resume with the current user, and by the
 * auth state listener whenever the sign-in state changes; the listener is added in onStart and
 * removed in onStop. login checks the fields locally and then the network before it signs in
 * asynchronously, and the panel switch after sign-in comes from the listener, not from the
 * completion callback.
 */
package it.galvedex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.utils.CloseSoftKeyboard;
import it.galvedex.utils.Online;
import it.galvedex.utils.RegExp;

/**
 * Account screen: the sign-in form while nobody is signed in, otherwise the signed-in e-mail and
 * the sign-out button. The auth state listener keeps the two in step.
 */
public class LoginActivity extends AppCompatActivity {

    private ReverseDrawerLayout reverseDrawerLayout;
    private EditText emailET, passwordET;
    private LinearLayout loginLL, logoutLL;
    private TextView userTV;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setElements();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setMenu();
        // Reading the current user here sets the right panel straight away instead of waiting for
        // the listener.
        updateUser(mAuth.getCurrentUser());
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This removal pairs with the add in onStart, so no callback touches the views while the
        // screen is not visible.
        mAuth.removeAuthStateListener(mAuthListener);
    }

    @Override
    public void onBackPressed() {
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END))
            reverseDrawerLayout.openDrawer(Gravity.END);
        else
            super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch passes through CloseSoftKeyboard before normal dispatch, and the event is
        // never consumed here.
        CloseSoftKeyboard.checkCloseSoftKeyboard(this, getCurrentFocus(), event);
        return super.dispatchTouchEvent(event);
    }

    private void setElements() {
        reverseDrawerLayout = findViewById(R.id.reverse_drawer_layout);
        emailET = findViewById(R.id.EmailET);
        passwordET = findViewById(R.id.PasswordET);
        loginLL = findViewById(R.id.LoginLL);
        logoutLL = findViewById(R.id.LogoutLL);
        userTV = findViewById(R.id.UserTV);

        mAuth = FirebaseAuth.getInstance();
        // The listener is built once and reused by every onStart/onStop pair, so add and remove
        // always get the same object.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                updateUser(firebaseAuth.getCurrentUser());
            }
        };
    }

    private void setMenu() {
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.account), false, null, null, null, null, null, null, null, null, R.drawable.app_sfondo_06, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    /**
     * Shows the form when user is null, the signed-in e-mail and the sign-out button otherwise.
     */
    private void updateUser(FirebaseUser user) {
        if (user != null) {
            // The e-mail fills the format argument of the signed_in_as string resource.
            userTV.setText(getString(R.string.signed_in_as, user.getEmail()));
            loginLL.setVisibility(View.GONE);
            logoutLL.setVisibility(View.VISIBLE);
        } else {
            loginLL.setVisibility(View.VISIBLE);
            logoutLL.setVisibility(View.GONE);
        }
    }

    /**
     * On click: checks the fields as the sign-up form does, then signs in.
     */
    public void login(View v) {
        String email = emailET.getText().toString();
        String password = passwordET.getText().toString();
        // Both fields are checked even when the first one fails, so each field gets its own error
        // or has an old one cleared.
        boolean error = false;

        if (!RegExp.controllaEmail(email)) {
            emailET.setError(getString(R.string.error_email));
            error = true;
        } else emailET.setError(null);

        // Only an empty password is rejected here; its length and content are left to the sign-in
        // call.
        if (password.equals("")) {
            passwordET.setError(getString(R.string.error_password_empty));
            error = true;
        } else passwordET.setError(null);

        if (!error) {
            // When offline, nothing is sent and only a toast shows; the typed values stay in the
            // fields.
            if (Online.isOnline(this)) {
                final ProgressDialog prgDialog = new ProgressDialog(this);
                prgDialog.setMessage(getString(R.string.signing_in));
                prgDialog.show();
                // The dialog is dismissed in the callback whatever the outcome. On success only
                // the password is cleared, and the panel changes through the auth listener or on
                // the next resume.
                mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        prgDialog.dismiss();
                        if (!task.isSuccessful())
                            Toast.makeText(LoginActivity.this, R.string.error_login, Toast.LENGTH_SHORT).show();
                        else
                            passwordET.setText("");
                    }
                });
            } else Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On click: signs out and shows the form again.
     */
    public void logout(View v) {
        mAuth.signOut();
        // Calling updateUser(null) shows the form at once instead of waiting for the listener to
        // report the sign-out.
        updateUser(null);
    }

    /**
     * On click: opens the sign-up form.
     */
    public void openSignup(View v) {
        startActivity(new Intent(this, SignupActivity.class));
    }
}
