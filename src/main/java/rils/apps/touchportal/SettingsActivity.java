package rils.apps.touchportal;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import e.h;

import app.ui.SettingsFragment;

public final class SettingsActivity extends h {
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (C() != null) {
      C().p();
      C().o(true);
    }
    // The fragment is only added on a fresh start. After recreation the fragment manager restores
    // the existing SettingsFragment, and adding another would stack a second copy.
    if(savedInstanceState == null) {
      final FragmentManager fragmentManager = y();
      final BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
      fragmentTransaction.e(android.R.id.content, new SettingsFragment(), null);
      fragmentTransaction.g();
    }
  }

  @Override
  public final boolean onOptionsItemSelected(final MenuItem item) {
    // The action bar home (up) button closes this activity.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
