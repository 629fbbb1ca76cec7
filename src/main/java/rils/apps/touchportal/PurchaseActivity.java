/*
 * Puts an UpgradesFragment straight into the window's content view, with no layout of its own.
 */
package rils.apps.touchportal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The shop, opened from the main menu: hosts the upgrades list.
 */
public final class PurchaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UpgradesFragment()).commit();
        }
    }
}
