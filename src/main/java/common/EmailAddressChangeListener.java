/*
 * Checks an edited address list before it is kept: a list the validator accepts goes on to the
 * activity's shared change listener, whose answer decides, and any other list shows a toast and is
 * refused.
 */
package common;

import android.support.v7.preference.Preference;
import android.widget.Toast;

import com.belnetix.turboscan.R;
import com.belnetix.turboscan.ui.EmailSettingsActivity;

/**
 * Keeps an address list that {@link EmailSettingsActivity#areValidEmailAddresses} accepts, and refuses any other with
 * a message.
 */
public class EmailAddressChangeListener implements Preference.OnPreferenceChangeListener {
    private final EmailSettingsActivity.EmailSettingsFragment fragment;

    public EmailAddressChangeListener(EmailSettingsActivity.EmailSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // String.valueOf turns a null value into the text "null", which is checked like any other
        // text.
        if (EmailSettingsActivity.areValidEmailAddresses(String.valueOf(newValue))) {
            return EmailSettingsActivity.getChangeListener().onPreferenceChange(preference, newValue);
        }
        Toast.makeText(this.fragment.getContext(), R.string.invalid_email_address, Toast.LENGTH_LONG).show();
        return false;
    }
}
