/*
 * Shows the same preference screen whose defaults MainActivity loads, and makes the about entry
 * open a dialog titled with the app name, showing the version name and the build time formatted by
 * the format string resource.
 */
package org.priribex.melodeon;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        findPreference("pref_about").setOnPreferenceClickListener(preference -> {
            View about = View.inflate(this, R.layout.about_dialog, null);
            ((TextView) about.findViewById(R.id.built)).setText(getString(R.string.built,
                BuildConfig.VERSION_NAME, DateFormat.format(getString(R.string.format), BuildConfig.BUILT)));
            new AlertDialog.Builder(this).setTitle(R.string.app_name).setView(about).show();
            // Returning true marks the click as handled.
            return true;
        });
    }
}
