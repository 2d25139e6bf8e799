package o;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the cloud clients.
 */
public abstract class CloudClient {
    /** The outcome of the latest sign-in. */
    public final Outcome signInOutcome = new Outcome();

    /** Handles an activity's result for a sign-in that the client started. */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Signs in, interactively from the activity. */
    public abstract void signIn(FragmentActivity activity);

    /** Signs in without asking where the client can, else as {@link #signIn(FragmentActivity)}. */
    public void signInSilently(FragmentActivity activity) {
        this.signIn(activity);
    }

    /** Signs in, blocking until it is done. */
    public abstract void signInBlocking();

    /** The name of the client's preferences. */
    public abstract String getPreferencesName();

    /** Keeps a sign-in outcome, null before the first. */
    public static final class Outcome {
        private Boolean value;

        public void setValue(boolean signedIn) {
            this.value = signedIn;
        }

        public Boolean getValue() {
            return this.value;
        }
    }
}
