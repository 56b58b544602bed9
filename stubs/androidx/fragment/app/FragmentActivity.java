// Stand-in for androidx.fragment.app.FragmentActivity, which play-services-basement tests for
// when a Task listener is tied to an activity (SignupActivity does so). The app is built on the
// support library, so no activity is one of these and the listener follows the framework path.
package androidx.fragment.app;

public class FragmentActivity extends android.app.Activity {
}
