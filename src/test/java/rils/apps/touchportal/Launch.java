package rils.apps.touchportal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.PlayStore;
import app.touch.SliderView;

/**
 * The app's start in its host here (README "Start"): the Play billing stand-in is registered,
 * settings point at the desktop server on 127.0.0.1:-Dport, MainActivity runs for -Dseconds, then
 * the screen is printed.
 * Not a test: surefire runs it only when named with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Settings_Connection_IpAddress", "127.0.0.1")
                .putString("Settings_Connection_Port_2", System.getProperty("port", "12135"))
                .putBoolean("Settings_First_Install", false)
                .commit();
        PlayStore.install();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 10L);
        // Advances the main looper's clock and sleeps in real time, both in 50 ms steps, so
        // network threads can reply and their posts can run.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        System.out.println("SCREEN title: " + activity.getTitle());
        print(activity.buttonContainer);
    }

    /**
     * Walks the view tree depth first; TextView and SliderView are checked before ViewGroup so
     * that they print themselves, and other views print nothing.
     */
    private static void print(final View view) {
        if (view instanceof TextView) {
            System.out.println("SCREEN text: " + ((TextView) view).getText());
        } else if (view instanceof SliderView) {
            System.out.println("SCREEN slider: " + ((SliderView) view).titleBody);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
