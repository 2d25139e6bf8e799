package common;

import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;

/**
 * Shows a setting's value as its summary (for a list, the entry that the value names) and accepts it.
 */
public class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String value = String.valueOf(newValue);
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            int index = list.findIndexOfValue(value);
            preference.setSummary(index >= 0 ? list.getEntries()[index] : null);
        } else {
            preference.setSummary(value);
        }
        return true;
    }
}
