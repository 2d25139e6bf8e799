/*
 * Drives EmailSettingsActivity under Robolectric with two mail apps registered in the shadow
 * package manager and checks the fragment's preferences against the default shared preferences. It
 * covers summaries drawn from stored values, address validation with its toast, and the e-mail app
 * entry, which appears only for a stored component that resolves and whose click rewrites that
 * component. It also covers the prompt opened by the ShowETMprompt extra and the up button.
 */
package com.belnetix.turboscan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.widget.TextView;

import com.belnetix.turboscan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import common.ComponentPreferences;

@RunWith(RobolectricTestRunner.class)
public class EmailSettingsActivityTest {
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Both apps are registered before each test, so the chooser dialog lists exactly two.
        addMailApp("com.example.mail", "Mail");
        addMailApp("com.example.post", "Post");
    }

    private void addMailApp(String packageName, String label) throws Exception {
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = packageName + ".Send";
        info.nonLocalizedLabel = label;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
        // The filter matches the intent EmailAppClickListener builds when the MIME type is not
        // skipped.
        IntentFilter filter = new IntentFilter("android.intent.action.SEND_MULTIPLE");
        filter.addDataType("message/rfc822");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(packageName, info.name), filter);
    }

    /**
     * The settings fragment sits in android.R.id.content, so it is looked up there.
     */
    private EmailSettingsActivity.EmailSettingsFragment fragmentOf(EmailSettingsActivity activity) {
        return (EmailSettingsActivity.EmailSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private EmailSettingsActivity.EmailSettingsFragment open() {
        return fragmentOf(Robolectric.buildActivity(EmailSettingsActivity.class).setup().get());
    }

    @Test
    public void opensWithTheSevenEntriesShowingTheirStoredValues() {
        // The stored values are written before the screen opens so it reads them; the attachment
        // type "jpg" is expected to show as its list entry "JPEG".
        preferences.edit().putString("email_address", "me@example.com").putString("email_attachment_type", "jpg")
                .putString("email_subject", "Scans").commit();
        ComponentPreferences.putComponent(context, "emailToMyself",
                new ComponentName("com.example.mail", "com.example.mail.Send"));
        EmailSettingsActivity.EmailSettingsFragment fragment = open();

        assertEquals(7, fragment.getPreferenceScreen().getPreferenceCount());
        assertEquals("me@example.com", fragment.findPreference("email_address").getSummary());
        assertEquals("JPEG", fragment.findPreference("email_attachment_type").getSummary());
        assertEquals("Scans", fragment.findPreference("email_subject").getSummary());
        // A body that was never stored shows as an empty summary, not null.
        assertEquals("", fragment.findPreference("email_body").getSummary());
        assertEquals("Mail", fragment.findPreference("__email_app__").getSummary());
        assertEquals(0xFFF5F5F5, ((ColorDrawable) fragment.getView().getBackground()).getColor());
    }

    @Test
    public void anAddressEditIsKeptOnlyWhenEveryAddressIsValid() {
        EditTextPreference address = (EditTextPreference) open().findPreference("email_address");
        String valid = "me@example.com, you@example.org";
        // callChangeListener only runs the listener, and setText is what stores the value, so both
        // are called to model an accepted edit.
        assertTrue(address.callChangeListener(valid));
        address.setText(valid);
        assertEquals(valid, address.getSummary());

        // A semicolon-separated list is refused as a whole even though its first address is valid,
        // and neither the stored value nor the summary changes.
        assertFalse(address.callChangeListener("me@example.com; not an address"));
        assertEquals(context.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        assertEquals(valid, preferences.getString("email_address", null));
        assertEquals(valid, address.getSummary());
        assertFalse(EmailSettingsActivity.areValidEmailAddresses(""));
    }

    @Test
    public void theEmailAppEntryShowsOnlyWhileAStoredAppResolves() {
        // With no stored component the entry is absent, and a stored component whose package is
        // not installed hides it too.
        assertNull(open().findPreference("__email_app__"));
        ComponentPreferences.putComponent(context, "emailToMyself", new ComponentName("com.example.gone", "Gone"));
        assertNull(open().findPreference("__email_app__"));
    }

    @Test
    public void clickingTheEmailAppEntryChangesTheStoredApp() {
        ComponentPreferences.putComponent(context, "emailToMyself",
                new ComponentName("com.example.mail", "com.example.mail.Send"));
        Preference entry = open().findPreference("__email_app__");
        entry.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists both registered apps in no fixed order, so the index of Post is found
        // by its label.
        assertEquals(2, dialog.getListView().getCount());
        int post = "Post".equals(String.valueOf(dialog.getListView().getItemAtPosition(0))) ? 0 : 1;
        shadowOf(dialog).clickOnItem(post);
        assertEquals(new ComponentName("com.example.post", "com.example.post.Send"),
                ComponentPreferences.getComponent(context, "emailToMyself"));
        // The summary of the same preference object changes, so the refresh updates the existing
        // entry.
        assertEquals("Post", entry.getSummary());
    }

    @Test
    public void thePromptShowsUntilDismissedAndUpFinishes() {
        // The ShowETMprompt extra makes the activity open the prompt dialog when it starts.
        Intent intent = new Intent(context, EmailSettingsActivity.class).putExtra("ShowETMprompt", true);
        ActivityController<EmailSettingsActivity> controller = Robolectric.buildActivity(EmailSettingsActivity.class,
                intent).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(context.getString(R.string.email_prompt_title), shadowOf(prompt).getTitle());
        assertEquals(context.getString(R.string.email_prompt_message),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());

        ShadowAlertDialog.reset();
        // The recreated activity, with the same intent, shows no prompt once the prompt was
        // dismissed, while the fragment is still rebuilt.
        controller.recreate();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(fragmentOf(controller.get()).findPreference("email_subject"));

        // The home item, sent as the up button, is handled and finishes the activity.
        assertTrue(controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(controller.get().isFinishing());
    }
}
