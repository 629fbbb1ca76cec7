/*
 * Shows a settings screen by putting a SettingsFragment into the activity's root content view,
 * with no layout of its own, and closes itself when the action bar's up arrow is pressed.
 */
package rils.apps.touchportal;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.SettingsFragment;

public final class SettingsActivity extends AppCompatActivity {
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    // A null bundle means the first creation; on recreation the fragment manager restores the
    // existing fragment, and replacing it again would discard that restored instance.
    if(savedInstanceState == null) {
      final FragmentManager fragmentManager = getSupportFragmentManager();
      final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.replace(android.R.id.content, new SettingsFragment(), null);
      fragmentTransaction.commit();
    }
  }

  @Override
  public final boolean onOptionsItemSelected(final MenuItem item) {
    // The home item is the up arrow enabled above; finishing returns to whatever activity started
    // this one.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
