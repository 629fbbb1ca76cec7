/*
 * Loads and saves the static profile list that the activity and the dialog listeners copy into and
 * out of. loadProfiles replaces the list with entries parsed from the stored JSON array.
 * saveProfiles writes the whole current list back as one string, so callers must update the list
 * before they save.
 */
package app.nortalio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.background.Logger;
import rils.apps.touchportal.nortalio.NortaLioActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * In-memory profile list, stored as one JSON array string under the key
 * userDefinedNortaLio in the default SharedPreferences.
 */
public final class ConnectionProfileStore {

    public static final ArrayList<ConnectionProfile> profiles = new ArrayList<>();

    public static void loadProfiles(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The list is cleared before parsing, so a load that fails part way keeps only the entries
        // read before the failing one.
        profiles.clear();
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String profilesJson = sharedPreferences.getString("userDefinedNortaLio", "[]");
        try {
            // An unset key yields the "[]" default, so a first run loads an empty list.
            JSONArray jsonArray = new JSONArray(profilesJson != null ? profilesJson : "[]");
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                Object item = jsonArray.get(i);
                // Items that are not objects, such as a bare string or number, are skipped without
                // ending the load.
                if (item instanceof JSONObject) {
                    String jsonStr = item.toString();
                    Intrinsics.checkNotNullParameter(jsonStr, "json");
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getString and getInt throw JSONException for a missing key; the catch below
                    // logs it, and the loop stops there.
                    String name = jsonObject.getString("name");
                    String ip = jsonObject.getString("ip");
                    int port = jsonObject.getInt("port");
                    String connectionType = jsonObject.getString("connectionType");
                    profiles.add(new ConnectionProfile(port, name, ip, connectionType));
                }
            }
        } catch (Exception e) {
            Logger.log("Profiles", "Failed loading profiles: " + e.getMessage());
        }
    }

    public static void saveProfiles(NortaLioActivity activity) {
        try {
            JSONArray array = new JSONArray();
            for (ConnectionProfile profile : profiles) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", profile.name);
                jsonObject.put("ip", profile.ip);
                jsonObject.put("port", profile.port);
                jsonObject.put("connectionType", profile.connectionType);
                array.put(jsonObject);
            }
            String json = array.toString();
            Intrinsics.checkNotNullExpressionValue(json, "array.toString()");
            SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            sharedPreferences.edit().putString("userDefinedNortaLio", json).apply();
        } catch (JSONException e) {
            // Lets a JSONException from put propagate unchanged without a throws clause on this
            // method.
            throw rethrowUnchecked(e);
        }
    }

    // Rethrows the checked exception without declaring it on the caller.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased at run time,
        // so the original checked exception passes through; the return type exists only so callers
        // can write throw.
        throw (T) thrown;
    }
}
