package o;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the cloud clients.
 */
public abstract class FragmentTabHost$DummyTabFactory {
    /** The outcome of the latest sign-in. */
    public final Outcome read = new Outcome();

    /** Handles an activity's result for a sign-in that the client started. */
    public abstract void asInterface(int requestCode, int resultCode, Intent data);

    /** Signs in, interactively from the activity. */
    public abstract void onTransact(FragmentActivity activity);

    /** Signs in without asking where the client can, else as {@link #onTransact(FragmentActivity)}. */
    public void read(FragmentActivity activity) {
        this.onTransact(activity);
    }

    /** Signs in, blocking until it is done. */
    public abstract void asBinder();

    /** The name of the client's preferences. */
    public abstract String onTransact();

    /** Keeps a sign-in outcome, null before the first. */
    public static final class Outcome {
        private Boolean value;

        public void onTransact(boolean signedIn) {
            this.value = signedIn;
        }

        public Boolean getValue() {
            return this.value;
        }
    }
}
