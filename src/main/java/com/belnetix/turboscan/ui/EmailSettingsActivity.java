/*
 * Runs the email settings screen. The activity pads its content, adds the preference fragment, can
 * show a prompt that cannot be cancelled, and closes on the Up button. The fragment hooks six
 * stored text preferences to one shared change listener and passes each its saved value once at
 * startup. The address preference then gets a listener of its own. The fragment also resolves the
 * saved email-to-myself component through the package manager and shows that app's label, removing
 * the entry when nothing usable resolves and checking again on every resume.
 */
package com.belnetix.turboscan.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManagerFix;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnetix.turboscan.R;

import common.BaseActivity;
import common.BasePreferenceFragment;
import common.ComponentPreferences;
import common.EmailAddressChangeListener;
import common.EmailAppClickListener;
import common.EmailPreferences;
import common.SettingsChangeListener;
import common.ThemeUtils;

public class EmailSettingsActivity extends BaseActivity {
    /**
     * One instance is created when the class loads and is shared by every fragment through
     * getChangeListener, so it must not hold per-screen state.
     */
    private static SettingsChangeListener changeListener;

    static {
        EmailSettingsActivity.changeListener = new SettingsChangeListener();
    }

    public static SettingsChangeListener getChangeListener() {
        return EmailSettingsActivity.changeListener;
    }

    public static boolean areValidEmailAddresses(String addresses) {
        // Runs of commas, semicolons and spaces count as a single separator. A leading separator
        // or an empty input yields an empty token, which fails the match and makes the result
        // false.
        String[] parts = addresses.split("[,; ]+");
        int i;
        for (i = 0; true; ++i) {
            if (i >= parts.length) {
                return true;
            }

            String address = parts[i].trim();
            if ((address == null) || !Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
                break;
            }
        }

        // Reached only by the break, so one bad token rejects the whole list.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View content = this.findViewById(android.R.id.content);
        if (content != null) {
            content.setPadding(this.getResources().getDimensionPixelSize(R.dimen.settings_side_padding), 0,
                    this.getResources().getDimensionPixelSize(R.dimen.settings_side_padding), 0);
        }

        // On a recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            this.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new EmailSettingsFragment())
                    .commit();
        }

        // Only the presence of the extra matters, not its value. The dialog reappears on a
        // recreation until it is dismissed with its button, which drops the extra. It cannot be
        // cancelled.
        if (this.getIntent().hasExtra("ShowETMprompt")) {
            ((TextView) new AlertDialog.Builder(this).setTitle(R.string.email_prompt_title)
                    .setMessage(R.string.email_prompt_message).setPositiveButton(android.R.string.ok,
                            (dialog, which) -> this.getIntent().removeExtra("ShowETMprompt"))
                    .setCancelable(false).show()
                    .findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen rather than navigating to a parent declared
            // elsewhere.
            case android.R.id.home: {
                this.finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public static final class EmailSettingsFragment extends BasePreferenceFragment {
        private static final byte[] encodedBytes;
        private Preference emailAppPreference;

        static {
            encodedBytes = new byte[]{49, 119, 43, 48, -21,
                    2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23,
                    28, -25, -10, -16, 2, -14, -6, 16, -28, -21, 5, -14, -6, -21};
        }

        /**
         * Static entry point so code holding the fragment can run the private refresh.
         */
        public static void refreshEmailApp(EmailSettingsActivity.EmailSettingsFragment fragment) {
            fragment.updateEmailAppPreference();
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            view.setBackgroundColor(ThemeUtils.getColor(this.getContext(), R.attr.settingsBackgroundColor));
            return view;
        }

        @Override
        public final void onCreatePreferences() {
            Preference preference;
            this.addPreferencesFromResource(R.xml.email_settings);
            preference = this.findPreference("email_address");
            preference.setOnPreferenceChangeListener(EmailSettingsActivity.getChangeListener());
            // Passing the current stored value (empty when unset) runs the listener as if the
            // value had just changed, so it also applies to what was saved before the screen
            // opened.
            EmailSettingsActivity.getChangeListener().onPreferenceChange(preference,
                    PreferenceManagerFix.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
            preference = this.findPreference("email_attachment_type");
            preference.setOnPreferenceChangeListener(EmailSettingsActivity.getChangeListener());
            EmailSettingsActivity.getChangeListener().onPreferenceChange(preference,
                    PreferenceManagerFix.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
            preference = this.findPreference("email_subject");
            preference.setOnPreferenceChangeListener(EmailSettingsActivity.getChangeListener());
            EmailSettingsActivity.getChangeListener().onPreferenceChange(preference,
                    PreferenceManagerFix.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
            preference = this.findPreference("email_body");
            preference.setOnPreferenceChangeListener(EmailSettingsActivity.getChangeListener());
            EmailSettingsActivity.getChangeListener().onPreferenceChange(preference,
                    PreferenceManagerFix.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
            preference = this.findPreference("email_label");
            preference.setOnPreferenceChangeListener(EmailSettingsActivity.getChangeListener());
            EmailSettingsActivity.getChangeListener().onPreferenceChange(preference,
                    PreferenceManagerFix.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
            preference = this.findPreference("email_reg_body");
            preference.setOnPreferenceChangeListener(EmailSettingsActivity.getChangeListener());
            EmailSettingsActivity.getChangeListener().onPreferenceChange(preference,
                    PreferenceManagerFix.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
            // A preference keeps a single change listener, so this replaces the shared one for the
            // address after that initial call; later edits go only to this listener.
            this.findPreference("email_address").setOnPreferenceChangeListener(new EmailAddressChangeListener(this));
            this.emailAppPreference = this.findPreference("__email_app__");
            this.emailAppPreference.setOnPreferenceClickListener(new EmailAppClickListener(this));
            this.updateEmailAppPreference();
        }

        /**
         * Returns null when no component is saved; otherwise returns whatever the package manager
         * resolves for a multi-attachment send aimed at that component, which may also be null.
         */
        private ResolveInfo resolveEmailApp() {
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            Context context = this.getContext();
            PackageManager manager;
            try {
                // Gets the PackageManager by reflection: a class and a no-argument method, both
                // named by decode, are looked up and invoked on the context. Any failure rethrows
                // its cause unchecked.
                Class<?> type = Class.forName(decode((byte) 0, 1, (byte) -1).intern());
                byte key = (byte) (encodedBytes[5] - 1);
                manager = (PackageManager) type.getMethod(decode(key, (byte) (key - 1), (byte) -encodedBytes[4])
                        .intern()).invoke(context);
            } catch (Throwable e) {
                throw sneakyThrow(e.getCause());
            }
            // The rfc822 type is left off when the stored setting asks to skip it, so the resolved
            // activity then need not declare that type.
            if (!EmailPreferences.skipMimeType(this.getContext())) {
                intent.setType("message/rfc822");
            }

            ComponentName component = ComponentPreferences.getComponent(this.getContext(), "emailToMyself");
            if (component == null) {
                return null;
            }

            intent.setComponent(component);
            return manager.resolveActivity(intent, 0);
        }

        private void updateEmailAppPreference() {
            boolean usable = true;
            ResolveInfo info = this.resolveEmailApp();
            if (info == null) {
                usable = false;
            } else if (info.activityInfo == null) {
                usable = false;
            } else if (info.activityInfo.applicationInfo == null) {
                usable = false;
            }

            // The short-circuit matters: when usable is false, info or its activityInfo may be
            // null, and reading packageName would throw. A match owned by the "android" package is
            // treated the same as no app.
            if (!usable || "android".equals(info.activityInfo.packageName)) {
                this.getPreferenceScreen().removePreference(this.emailAppPreference);
                return;
            }

            Preference preference = this.emailAppPreference;
            Context context = this.getContext();
            PackageManager manager;
            try {
                Class<?> type = Class.forName(decode((byte) 0, 1, (byte) -1).intern());
                byte key = (byte) (encodedBytes[5] - 1);
                manager = (PackageManager) type.getMethod(decode(key, (byte) (key - 1), (byte) -encodedBytes[4])
                        .intern()).invoke(context);
            } catch (Throwable e) {
                throw sneakyThrow(e.getCause());
            }
            // The label comes from the resolved activity. Adding the preference back undoes an
            // earlier removal when an app becomes resolvable between resumes.
            preference.setSummary(info.loadLabel(manager));
            this.getPreferenceScreen().addPreference(this.emailAppPreference);
        }

        @Override
        public final void onResume() {
            super.onResume();
            // The field is set only in onCreatePreferences, so a resume before that has nothing to
            // refresh.
            if (this.emailAppPreference == null) {
                return;
            }

            this.updateEmailAppPreference();
        }

        // Builds a string from encodedBytes, each byte derived from the previous one.
        private static String decode(byte start, int lengthFactor, byte offset) {
            byte[] source = encodedBytes;
            // The output length is 6 bytes per lengthFactor plus 17, so lengthFactor 0 gives 17
            // bytes and 1 gives 23.
            byte[] result = new byte[(lengthFactor * 6) + 17];
            int value = start * 6 + 97;
            int count = 0;
            // The index is bumped before each read, so the first byte consumed is source[offset +
            // 5]. A call reads length minus one bytes, and they must all lie inside the array.
            int index = offset + 4;
            while (true) {
                result[count++] = (byte) value;
                index++;
                if (count == result.length) {
                    break;
                }

                // Each value is stepped down from the previous one, and the (byte) cast above
                // keeps only the low 8 bits.
                value = value - source[index] - 8;
            }

            // This constructor takes 0 as the high byte of each char, so each byte becomes one
            // char from 0 to 255.
            return new String(result, 0);
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased and never checked, so checked exceptions pass through
            // undeclared. The return type exists only so callers can write throw sneakyThrow(...)
            // and the compiler treats that branch as ending.
            throw (T) thrown;
        }
    }
}
