package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingStateTest {
    @Test
    public void markRatedKeepsTheFlagInMemoryAndInThePreferences() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isRated", false));
        RatingState.markRated(app);
        assertTrue(RatingState.rated.get());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isRated", false));
    }
}
