/*
 * On a click, queries every activity that answers a multi-attachment send intent and shows their
 * labels in a dialog. The chosen activity is stored through ComponentPreferences, and then the
 * fragment refreshes its entry. Whether the intent carries a type follows
 * EmailPreferences.skipMimeType.
 */
package common;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.preference.Preference;

import com.belnetix.turboscan.R;
import com.belnetix.turboscan.ui.EmailSettingsActivity;

import java.util.List;

/**
 * Lets the user pick the e-mail app stored under "emailToMyself", then refreshes the fragment's entry for it.
 */
public class EmailAppClickListener implements Preference.OnPreferenceClickListener {
    private final EmailSettingsActivity.EmailSettingsFragment fragment;

    public EmailAppClickListener(EmailSettingsActivity.EmailSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Context context = this.fragment.getContext();
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        // When the setting is on, the intent carries no type, which changes which activities the
        // query matches.
        if (!EmailPreferences.skipMimeType(context)) {
            intent.setType("message/rfc822");
        }
        List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);
        // The labels share indices with apps, so the dialog's item index picks the matching
        // ResolveInfo.
        CharSequence[] labels = new CharSequence[apps.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = apps.get(i).loadLabel(manager);
        }
        new AlertDialog.Builder(context).setTitle(R.string.choose_email_app).setItems(labels, (dialog, which) -> {
            ResolveInfo app = apps.get(which);
            ComponentPreferences.putComponent(context, "emailToMyself",
                    new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
            EmailSettingsActivity.EmailSettingsFragment.refreshEmailApp(this.fragment);
        }).show();
        // Returning true marks the click as handled.
        return true;
    }
}
