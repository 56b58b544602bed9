package it.galvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J18 sign-up and J19 sign-in, through their screens and the Firebase stand-ins.
 */
public class AccountTest extends AppTestBase {

    /** Fills the sign-up form and taps its button. */
    static SignupActivity signUp(String email, String password, String username, String nation, boolean privacy) {
        SignupActivity signup = start(SignupActivity.class);
        type(signup, R.id.EmailET, email);
        type(signup, R.id.PasswordET, password);
        type(signup, R.id.Password1ET, password);
        type(signup, R.id.UsernameET, username);
        type(signup, R.id.NationET, nation);
        ((CheckBox) signup.findViewById(R.id.PrivacyCB)).setChecked(privacy);
        signup.findViewById(R.id.SignInBT).performClick();
        idle();
        return signup;
    }

    @Test
    public void signUpCreatesAccountAndProfile() {
        String email = unique("ada") + "@mail.example.com";
        String username = unique("ada");
        SignupActivity signup = signUp(email, "secret123", username, "Italy", true);

        // The activity-bound completion listener ran: toast, profile written, screen closed.
        assertEquals(signup.getString(R.string.account_created), lastToast());
        assertTrue(signup.isFinishing());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(email, user.getEmail());
        DataSnapshot profile = read("users/" + user.getUid());
        assertEquals(username, profile.child("username").getValue());
        assertEquals(email, profile.child("email").getValue());
        assertEquals("Italy", profile.child("nation").getValue());
        assertFalse(profile.child("password").exists());

        signup = start(SignupActivity.class);
        signup.openPrivacy(null);
        Intent privacy = nextStarted(signup);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(signup.getString(R.string.url_privacy), privacy.getDataString());
    }

    @Test
    public void signUpRefusesBadFieldsTakenUsernameAndTakenEmail() {
        SignupActivity signup = signUp("not-an-email", "short", "", "", false);
        assertEquals(signup.getString(R.string.error_email), ((EditText) signup.findViewById(R.id.EmailET)).getError());
        assertEquals(signup.getString(R.string.error_password), ((EditText) signup.findViewById(R.id.PasswordET)).getError());
        assertEquals(signup.getString(R.string.error_username), ((EditText) signup.findViewById(R.id.UsernameET)).getError());
        assertEquals(signup.getString(R.string.error_nation), ((EditText) signup.findViewById(R.id.NationET)).getError());
        assertEquals(signup.getString(R.string.error_privacy), lastToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        String email = unique("bob") + "@mail.example.com";
        String username = unique("bob");
        signUp(email, "secret123", username, "Spain", true);
        FirebaseAuth.getInstance().signOut();

        signup = signUp(unique("other") + "@mail.example.com", "secret123", username, "Spain", true);
        assertEquals(signup.getString(R.string.error_username_server), lastToast());
        assertFalse(signup.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        signup = signUp(email, "secret123", unique("bob"), "Spain", true);
        assertEquals(signup.getString(R.string.error_account_created), lastToast());
        assertFalse(signup.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInShowsUserThenSignsOutAndLinksToSignUp() {
        String email = user("cy").getEmail();
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = start(LoginActivity.class);
        View loginLL = login.findViewById(R.id.LoginLL);
        View logoutLL = login.findViewById(R.id.LogoutLL);
        assertEquals(View.VISIBLE, loginLL.getVisibility());

        type(login, R.id.EmailET, email);
        type(login, R.id.PasswordET, "wrong-one");
        login.findViewById(R.id.LoginBT).performClick();
        assertEquals(login.getString(R.string.signing_in),
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        idle();
        assertEquals(login.getString(R.string.error_login), lastToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, loginLL.getVisibility());

        type(login, R.id.PasswordET, "secret123");
        login.findViewById(R.id.LoginBT).performClick();
        idle();
        assertEquals(login.getString(R.string.signed_in_as, email), text(login, R.id.UserTV));
        assertEquals(View.GONE, loginLL.getVisibility());
        assertEquals(View.VISIBLE, logoutLL.getVisibility());

        login.findViewById(R.id.SignOutBT).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, loginLL.getVisibility());
        assertEquals(View.GONE, logoutLL.getVisibility());

        login.findViewById(R.id.SignupTV).performClick();
        assertEquals(SignupActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }
}
