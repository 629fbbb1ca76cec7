/*
 * Shows a black full-screen view built in code, with one click listener as its only control.
 */
package rils.apps.touchportal.screensaver;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.SwitchClickListener;

/**
 * The plain screen saver: a black full screen that a touch closes through SwitchClickListener.
 * MainActivity gets request 1674 back and refreshes the page.
 */
public final class ScreensaverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar so the black covers the whole display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View view = new View(this);
        view.setBackgroundColor(Color.BLACK);
        // The view fills the window, so a tap anywhere reaches SwitchClickListener.
        view.setOnClickListener(new SwitchClickListener(1, this));
        setContentView(view);
    }
}
