/*
 * Collects email, password twice, username and nation, and checks them locally. It then checks
 * online that no users entry already has that username, and only after that creates the Firebase
 * Auth account. On success a user record is written under users/<new uid> and the screen closes. A
 * single progress dialog spans the username query and the account creation, and each outcome of
 * those calls dismisses it.
 */
package it.galvedex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.matthewlogan.reversedrawerlayout.library.ReverseDrawerLayout;

import it.galvedex.entity.EUser;
import it.galvedex.part.PBread;
import it.galvedex.part.PMenu;
import it.galvedex.utils.CloseSoftKeyboard;
import it.galvedex.utils.Online;
import it.galvedex.utils.RegExp;

public class SignupActivity extends AppCompatActivity {
    private final String TAG = "ShareActivity";

    private ReverseDrawerLayout reverseDrawerLayout;
    private EditText emailET, passwordET, password1ET, usernameET, nationET;
    private CheckBox privacyCB;
    private Button signInBT;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        setElements();
        setMenu();
    }

    /**
     * First back opens the end drawer; back while it is open leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (!reverseDrawerLayout.isDrawerOpen(Gravity.END))
            reverseDrawerLayout.openDrawer(Gravity.END);
        else
            super.onBackPressed();
    }

    /**
     * Every touch passes through the keyboard helper with the focused view before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        CloseSoftKeyboard.checkCloseSoftKeyboard(this, getCurrentFocus(), event);
        return super.dispatchTouchEvent( event );
    }

    /**
     * No null check is needed here: setElements in onCreate sets mAuthListener before onStart
     * runs.
     */
    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);
    }

    private void setElements() {
        //GRAFICA
        reverseDrawerLayout = (ReverseDrawerLayout)findViewById(R.id.reverse_drawer_layout);
        emailET = (EditText)findViewById(R.id.EmailET);
        passwordET = (EditText)findViewById(R.id.PasswordET);
        password1ET = (EditText)findViewById(R.id.Password1ET);
        usernameET = (EditText)findViewById(R.id.UsernameET);
        nationET = (EditText)findViewById(R.id.NationET);
        signInBT = (Button)findViewById(R.id.SignInBT);
        privacyCB = (CheckBox)findViewById(R.id.PrivacyCB);

        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                else Log.d(TAG, "onAuthStateChanged:signed_out");
            }
        };
    }

    private void setMenu() {
        new PBread(findViewById(android.R.id.content), this, this, getString(R.string.account), false, null, null, null, null, null, null, null, null, R.drawable.app_sfondo_06, null);
        new PMenu(findViewById(android.R.id.content), this, this, getLayoutInflater(), 1);
    }

    /**
     * Checks every field and shows all errors at once rather than stopping at the first; only with
     * no error and a connection does it query for the username.
     */
    public void signIn(View v) {
        String email = emailET.getText().toString();
        String password = passwordET.getText().toString();
        String password1 = password1ET.getText().toString();
        final String username = usernameET.getText().toString();
        final String nation = nationET.getText().toString();
        boolean isPrivacyChecked = privacyCB.isChecked();

        boolean error = false;

        // The email format check is left to RegExp.controllaEmail.
        if(!RegExp.controllaEmail(email)) {
            emailET.setError(getString(R.string.error_email));
            error = true;
        }
        else emailET.setError(null);

        // The password needs at least 8 characters and must match the confirmation: abcdefgh twice
        // passes, while abcdefg, or abcdefgh against abcdefgx, fails. The error shows on the first
        // field only.
        if(!password.equals("") && password.length() >= 8 && password.equals(password1)) passwordET.setError(null);
        else {
            passwordET.setError(getString(R.string.error_password));
            error = true;
        }

        if(username.equals("")) {
            usernameET.setError(getString(R.string.error_username));
            error = true;
        }
        else usernameET.setError(null);

        if(nation.equals("")) {
            nationET.setError(getString(R.string.error_nation));
            error = true;
        }
        else nationET.setError(null);

        // The privacy box has no field error, so a toast reports it.
        if(!isPrivacyChecked) {
            Toast.makeText(SignupActivity.this, R.string.error_privacy, Toast.LENGTH_SHORT).show();
            error = true;
        }

        if(!error) {
            // When offline, nothing is sent and only a toast is shown; the fields keep their
            // values.
            if(Online.isOnline(this)) {
                final ProgressDialog prgDialog = new ProgressDialog(this);
                prgDialog.setMessage(getString(R.string.sign_in_title));
                prgDialog.show();

                DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("users");
                // Queries users ordered by username and filtered to this exact value; any match
                // means the name is taken.
                databaseReference.orderByChild("username").equalTo(username).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The username is free, so account creation goes on with the same dialog
                        // still showing.
                        if (!dataSnapshot.exists()) writeNewUser(prgDialog, username, password, email, nation);
                        else {
                            prgDialog.dismiss();
                            Toast.makeText(getApplicationContext(), R.string.error_username_server, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println(databaseError.toString());
                        prgDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.error_account_created, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            else Toast.makeText(this, R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the Auth account, with the callback tied to this activity. The profile is written
     * only after success, keyed by the new uid, and the screen closes without waiting for that
     * write.
     */
    private void writeNewUser(final ProgressDialog prgDialog, final String username, String password, final String email, final String nation) {
        mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(SignupActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                prgDialog.dismiss();
                if(!task.isSuccessful()) Toast.makeText(SignupActivity.this, R.string.error_account_created, Toast.LENGTH_SHORT).show();
                else {
                    Toast.makeText(getApplicationContext(), R.string.account_created, Toast.LENGTH_SHORT).show();
                    // EUser gets username, email and nation; the password is not passed to the
                    // database record.
                    FirebaseDatabase.getInstance().getReference("users").child(task.getResult().getUser().getUid()).setValue(new EUser(username, email, nation));
                    finish();
                }
            }
        });
    }

    /**
     * Opens the privacy URL from string resources in whatever app handles ACTION_VIEW.
     */
    public void openPrivacy(View v) {
        String url = getString(R.string.url_privacy);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
