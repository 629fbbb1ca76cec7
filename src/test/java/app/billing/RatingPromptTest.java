/*
 * Drives the rating prompt that MainActivity shows after an UPGRADE_INFO_CHANGE broadcast. setUp
 * starts the activity, then resets RatingState's flags and usage count so that only Pro ownership
 * decides whether the prompt appears. tearDown shuts the activity down and clears ownership.
 * upgradeChange sends the broadcast, runs the main looper, and returns the showing dialog that
 * holds a ratingBar, or null when none shows.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.RatingState;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

/**
 * The rating prompt that MainActivity shows on an upgrade change, behind its gate: Pro owned (set
 * here by the test itself), not rated, at least ten days of use.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // RatingState's values are reached through the class and survive between tests, so each
        // test sets them again after the activity has started.
        RatingState.rated.set(false);
        RatingState.requestInFlight.set(false);
        RatingState.usageCount.set(10);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        OwnershipTest.resetOwnership();
    }

    Dialog upgradeChange() {
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("UPGRADE_INFO_CHANGE"));
        // LocalBroadcastManager delivers broadcasts through the main looper, so it must idle
        // before any dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        // The shown-dialog list also keeps earlier dialogs, so only one still showing with a
        // ratingBar counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.ratingBar) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void fiveStarsFromAProOwnerGoToTheReviewOrTheStorePage() {
        BillingManager.setOwned("touchportal_full_version", true);
        Dialog prompt = upgradeChange();
        assertNotNull(prompt);
        View hint = prompt.findViewById(R.id.warning_fill_in_stars);

        // Rating with no stars set keeps the prompt open and reveals the fill-in-stars hint;
        // setting a rating hides the hint again.
        prompt.findViewById(R.id.btnRate).performClick();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(prompt.isShowing());

        ((RatingBar) prompt.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals(View.GONE, hint.getVisibility());
        prompt.findViewById(R.id.btnRate).performClick();
        // The review request's outcome arrives through the looper, so it must idle before the
        // started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // No Play Store here: the review request fails and the store page opens.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getData().toString());
        assertTrue(RatingState.rated.get());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void unpaidUsersGetNoPromptAndFewStarsOrNotNowCloseIt() {
        // Without Pro owned, the broadcast shows no prompt.
        assertEquals(null, upgradeChange());

        BillingManager.setOwned("touchportal_full_version", true);
        Dialog prompt = upgradeChange();
        ((RatingBar) prompt.findViewById(R.id.ratingBar)).setRating(2);
        // Two stars give a thanks toast instead of the store page, yet still mark the prompt as
        // rated.
        prompt.findViewById(R.id.btnRate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.thanks_feedback_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(RatingState.rated.get());

        // The gate is reopened by hand so the same broadcast shows the prompt again.
        RatingState.rated.set(false);
        RatingState.requestInFlight.set(false);
        RatingState.usageCount.set(10);
        prompt = upgradeChange();
        prompt.findViewById(R.id.btnNotNow).performClick();
        assertFalse(prompt.isShowing());
        // After Not now, the default preferences hold 5 under daysUsed.
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(main).getInt("daysUsed", 0));
    }
}
