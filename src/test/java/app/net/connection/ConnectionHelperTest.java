/*
 * Checks two values ConnectionHelper keeps in the default shared preferences: the app id code,
 * which is made once and then read back, and the IP history, which is grouped by each address's
 * first octet.
 */
package app.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device's security code and the per-network IP history. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Test
    public void appIdCodeIsMadeOnceAndKept() {
        String code = ConnectionHelper.getAppIdCode(context);
        // Twelve characters, each a digit or a capital letter.
        assertTrue(code, code.matches("[0-9A-Z]{12}"));
        assertEquals(code, ConnectionHelper.getAppIdCode(context));
        assertEquals(code, prefs.getString("Settings_Connection_AppIdCode", ""));

        // A stored code shorter than 12 keeps its start and is extended: "AB" becomes AB plus ten
        // more characters.
        prefs.edit().putString("Settings_Connection_AppIdCode", "AB").commit();
        String padded = ConnectionHelper.getAppIdCode(context);
        assertTrue(padded, padded.startsWith("AB") && padded.length() == 12);
    }

    @Test
    public void ipHistoryKeepsTheLastFiveDistinctAddresses() {
        for (String ip : new String[]{"1.2.3.4", "192.168.1.1", "192.168.1.2", "192.168.1.2", "192.168.1.3",
                "192.168.1.4", "192.168.1.5", "192.168.1.6", "abc", null}) {
            ConnectionHelper.recordIpHistory(context, ip);
        }
        assertEquals("192.168.1.2|192.168.1.3|192.168.1.4|192.168.1.5|192.168.1.6",
                prefs.getString("ipHistoryString-192", ""));
        assertTrue(prefs.getString("ipHistoryString-1", "").endsWith("1.2.3.4"));
    }
}
