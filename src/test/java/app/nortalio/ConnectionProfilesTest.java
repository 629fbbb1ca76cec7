/*
 * Tests connection profiles, which are kept as a JSON array in the userDefinedNortaLio preference.
 * ConnectionProfileStore.loadProfiles parses that array into its static profiles list,
 * NortaLioActivity lists the profiles and edits them through AlertDialogs, and MainActivity's menu
 * popup applies one to the connection settings. The helpers write the preference and reload it,
 * open the activity, fill and press dialogs, and read list rows, idling the main looper so that
 * each click takes effect. The @Before empties the preference, so every test starts with no
 * profiles.
 */
package app.nortalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.background.PageUpdater;
import app.billing.PlayStore;
import app.connection.TestDesktopServer;
import app.snapshot.ButtonStateCache;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;
import rils.apps.touchportal.nortalio.NortaLioActivity;

/** Connection profiles: the store, and their management in NortaLioActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionProfilesTest {

    private static final String TWO = "[{\"name\":\"Desk\",\"ip\":\"127.0.0.1\",\"port\":12135,\"connectionType\":\"WiFi\"},"
            + "{\"name\":\"Cable\",\"ip\":\"\",\"port\":13145,\"connectionType\":\"USB\"}]";

    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Stores the value (null: none) and loads it as the app does at start. */
    private void stored(String json) {
        // Putting null removes the key, so stored(null) leaves no stored profiles.
        prefs().edit().putString("userDefinedNortaLio", json).commit();
        // profiles is static, so it only reflects the stored value after this reload.
        ConnectionProfileStore.loadProfiles(app);
    }

    private NortaLioActivity open() {
        return Robolectric.buildActivity(NortaLioActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        // Idles first, so the dialog just requested is shown before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * type is the spinner position: 0 is stored as "WiFi" and 1 as "USB".
     */
    private static void fill(AlertDialog dialog, String name, String ip, String port, int type) {
        ((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextIp)).setText(ip);
        ((EditText) dialog.findViewById(R.id.editTextPort)).setText(port);
        ((Spinner) dialog.findViewById(R.id.spinnerConnectionType)).setSelection(type);
    }

    private static String row(NortaLioActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listViewProfiles);
        // A null convertView makes the adapter build a fresh row view.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.textViewName)).getText() + " " + ((TextView) view.findViewById(R.id.textViewDetails)).getText();
    }

    /** Opens the profiles popup from MainActivity's menu and picks one of its items. */
    private static void pickFromMainPopup(MainActivity main, int position) {
        shadowOf(main).clickMenuItem(R.id.menu_connection_profiles);
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the popup's content view for its first ListView.
        ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        items.performItemClick(null, position, items.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // A depth-first search in which only ViewGroups have children; it gives null when there is
        // no ListView.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Before
    public void noProfiles() {
        stored(null);
    }

    @Test
    public void choosingAProfileInTheMainPopupStoresItAndLogsInToItsServer() throws Exception {
        PlayStore.install();
        // first is where the settings point at start, and desk is the target of the stored
        // profile; the try block closes both servers.
        try (TestDesktopServer first = new TestDesktopServer(); TestDesktopServer desk = new TestDesktopServer()) {
            first.pointSettingsHere();
            stored("[{\"name\":\"Desk\",\"ip\":\"127.0.0.1\",\"port\":" + desk.port() + ",\"connectionType\":\"WiFi\"}]");
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
            MainActivity main = PlayStore.startMain(screen);
            first.authenticate();
            first.sendPage("{\"KEY_TITLE\":\"Lights\",\"BUTTONS\":[[{\"kCT\":1,\"T\":\"On\"}]]}");
            // The app is logged in to first and shows its page Lights before the profile is
            // chosen.
            TestDesktopServer.idleUntil(() -> "Lights".equals(PageUpdater.pageTitle));
            screen.pause().resume();
            // With one profile stored, item 0 of the popup is Desk.
            pickFromMainPopup(main, 0);
            // Choosing the profile makes the app log in to desk's port.
            assertNotNull(desk.await("supplyAuthInfo"));
            // The old server's page is forgotten.
            TestDesktopServer.idleUntil(() -> PageUpdater.pageTitle.isEmpty());
            assertTrue(ButtonStateCache.cache.isEmpty());
            // The chosen profile's address, port and type are written into the connection
            // settings.
            assertEquals("127.0.0.1", prefs().getString("Settings_Connection_IpAddress", null));
            assertEquals(String.valueOf(desk.port()), prefs().getString("Settings_Connection_Port_2", null));
            assertEquals("WiFi", prefs().getString("Settings_connection_type", null));
        }
    }

    @Test
    public void manageProfilesInTheMainPopupOpensTheList() throws Exception {
        PlayStore.install();
        try (TestDesktopServer server = new TestDesktopServer()) {
            server.pointSettingsHere();
            MainActivity main = PlayStore.startMain();
            // With no profiles stored, item 0 opens the profile list in NortaLioActivity.
            pickFromMainPopup(main, 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(NortaLioActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void listShowsEachProfileOrTheEmptyText() {
        NortaLioActivity empty = open();
        // No profiles: the empty text is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textViewEmpty).getVisibility());

        stored(TWO);
        NortaLioActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.textViewEmpty).getVisibility());
        assertEquals("Desk 127.0.0.1 (12135)", row(activity, 0));
        assertEquals("Cable USB (13145)", row(activity, 1));
    }

    @Test
    public void addEditAndDeleteAreSavedAndSurviveARestart() {
        NortaLioActivity activity = open();
        activity.findViewById(R.id.buttonAddProfile).performClick();
        AlertDialog add = dialog();
        // The add dialog starts with port 12135 filled in.
        assertEquals("12135", ((EditText) add.findViewById(R.id.editTextPort)).getText().toString());
        fill(add, "Desk", "127.0.0.1", "12136", 0);
        press(add, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, activity.findViewById(R.id.textViewEmpty).getVisibility());

        ListView list = activity.findViewById(R.id.listViewProfiles);
        // Tapping row 0 opens the edit dialog, filled with that profile's values.
        list.performItemClick(null, 0, 0);
        AlertDialog edit = dialog();
        assertEquals("Desk", ((EditText) edit.findViewById(R.id.editTextName)).getText().toString());
        fill(edit, "Cable", "127.0.0.1", "13145", 1);
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // Reloading from the preference checks that the edit was saved and not only shown; spinner
        // position 1 is stored as "USB".
        ConnectionProfileStore.loadProfiles(app);
        assertEquals(new ConnectionProfile(13145, "Cable", "127.0.0.1", "USB"), ConnectionProfileStore.profiles.get(0));
        // A freshly opened activity shows the edited profile, so it survives a restart.
        assertEquals("Cable USB (13145)", row(open(), 0));

        list.performItemClick(null, 0, 0);
        // The edit dialog's neutral button asks for confirmation, and the confirmation's positive
        // button deletes the profile.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog confirm = dialog();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewEmpty).getVisibility());
        ConnectionProfileStore.loadProfiles(app);
        assertTrue(ConnectionProfileStore.profiles.isEmpty());
    }

    @Test
    public void anEmptyNameIsKeptAndAPortThatIsNoNumberIsStoredAsZero() {
        NortaLioActivity activity = open();
        activity.findViewById(R.id.buttonAddProfile).performClick();
        AlertDialog add = dialog();
        // An empty name and a port of "12x" are accepted; the port that is not a number is stored
        // as 0.
        fill(add, "", "127.0.0.1", "12x", 0);
        press(add, DialogInterface.BUTTON_POSITIVE);
        ConnectionProfileStore.loadProfiles(app);
        assertEquals(new ConnectionProfile(0, "", "127.0.0.1", "WiFi"), ConnectionProfileStore.profiles.get(0));
    }

    @Test
    public void aMissingOrBrokenValueLoadsNoProfilesAndABadEntryStopsTheLoad() {
        assertTrue(ConnectionProfileStore.profiles.isEmpty());
        // Text that is not JSON loads no profiles and throws nothing.
        stored("not json");
        assertTrue(ConnectionProfileStore.profiles.isEmpty());
        // A bad entry stops the load; those before it stay.
        stored("[{\"name\":\"Desk\",\"ip\":\"127.0.0.1\",\"port\":12135,\"connectionType\":\"WiFi\"},{\"name\":\"x\"},"
                + "{\"name\":\"Cable\",\"ip\":\"\",\"port\":13145,\"connectionType\":\"USB\"}]");
        // The second entry has no ip, port or type, so the load stops there: Desk is kept and
        // Cable is never loaded.
        assertEquals(1, ConnectionProfileStore.profiles.size());
        assertEquals("Desk", ConnectionProfileStore.profiles.get(0).name);
    }
}
