package common;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * A preference fragment whose subclasses add their preferences in {@link #onCreatePreferences()}.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    public abstract void onCreatePreferences();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        this.onCreatePreferences();
    }
}
