/*
 * Preference listener that offers the log file for sending by email. It builds an ACTION_SEND
 * intent with a recipient, subject and body, attaches the log through a FileProvider URI, and
 * opens a chooser.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;
import androidx.preference.Preference;

import java.io.File;

import app.background.Logger;
import rils.apps.touchportal.TouchPortalApplication;

public final class SendLogClickListener implements Preference.OnPreferenceClickListener {
	public final SettingsFragment settingsFragment;
	
	public SendLogClickListener(final SettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}
	
	@Override
	public boolean onPreferenceClick(final Preference preference) {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
		// The subject carries the device name held by the application class.
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log - " + TouchPortalApplication.deviceName + " - Touch Portal Android");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Log file of Touch Portal.");
		
		// A missing or unreadable log, or a fragment with no context, opens no chooser, yet the
		// click still returns true.
		if(Logger.logFile.exists() && Logger.logFile.canRead()) {
			final Context context = this.settingsFragment.getContext();
			if(context != null) {
				// The authority is the package name plus .provider. It must match the authority
				// declared for the app's FileProvider, or getUriForFile throws.
				final String authority = context.getApplicationContext().getPackageName() + ".provider";
				final File log = Logger.logFile;
				emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, authority, log));
				final Intent chooser = Intent.createChooser(emailIntent, "Pick an Email provider");
				// Start the chooser through the fragment's host; a detached fragment throws.
				this.settingsFragment.startActivity(chooser);
			}
		}
		return true;
	}
}
