/*
 * Opens GetStartedActivity from the settings fragment when the preference is clicked, using
 * startActivityForResult with request code 1043 so the fragment can match the result to this
 * launch; returning true marks the click handled.
 */
package app.events;

import android.content.Intent;

import androidx.preference.Preference;

import rils.apps.touchportal.GetStartedActivity;

import app.ui.SettingsFragment;

public final class GetStartedClickListener implements Preference.OnPreferenceClickListener {
    public final Object fragment;

    public GetStartedClickListener(Object fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment fragment = (SettingsFragment) this.fragment;
        fragment.startActivityForResult(new Intent(fragment.getActivity(), GetStartedActivity.class), 1043);
        return true;
    }
}
