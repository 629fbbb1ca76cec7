/*
 * Reloads the press sound into the shared static SoundPool from the content URI stored under
 * "Settings_press_sound". The URI is resolved to a file path through the MediaStore DATA column,
 * and any failure there is logged and leaves the path empty. With a non-blank path and an existing
 * pool, the previous soundId is unloaded and the id of the new load replaces it. The pool is not
 * created here, so nothing is loaded while soundPool is null.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.SoundPool;
import android.net.Uri;
import android.provider.MediaStore;

import app.background.Logger;
import kotlin.text.StringsKt;

public final class AudioPlayer {

	public static SoundPool soundPool = null;
	public static int     soundId    = 0;
	public static boolean soundLoaded;

	public static void reloadAudio(final Context context) {
		Logger.log("Audio", "Reloading Audio - reloading sounds");

		String filePath = "";
		SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Uri audioUri = Uri.parse(sharedPreferences.getString("Settings_press_sound", ""));

		ContentResolver cr = context.getContentResolver();

		String[] filePathColumn = { MediaStore.MediaColumns.DATA };
		try (Cursor metaCursor = cr.query(audioUri, filePathColumn, null, null, null)) {
			if (metaCursor != null) {
				// On an empty cursor moveToFirst returns false, and the getString below then
				// throws CursorIndexOutOfBoundsException, which is caught and leaves filePath
				// empty.
				metaCursor.moveToFirst();
				int columnIndex = metaCursor.getColumnIndex(filePathColumn[0]);
				filePath = metaCursor.getString(columnIndex);
			}
		} catch (IllegalArgumentException e) {
			Logger.logError("Audio", "Could get file path from content data (1) " + audioUri + ": " + e.getMessage());
		} catch (CursorIndexOutOfBoundsException e) {
			Logger.logError("Audio", "Could get file path from content data (2) " + audioUri + ": " + e.getMessage());
		} catch (SecurityException e) {
			Logger.logError("Audio", "Could get file path from content data (3) " + audioUri + ": " + e.getMessage());
		} catch (Exception e) {
			Logger.logError("Audio", "Could get file path from content data (4) " + audioUri + ": " + e.getMessage());
		}

		if (!StringsKt.isBlank(filePath)) {
			SoundPool soundPool = AudioPlayer.soundPool;
			if (soundPool != null) {

				Logger.log("Audio", "Reloading Audio - Unloading previous audio: " + soundId);
				soundPool.unload(soundId);

				Logger.log("Audio", "Reloading Audio - Loaded new audio... " + filePath);

				// SoundPool.load is asynchronous, so the returned id is stored at once but the
				// sound may not be playable until loading finishes.
				soundId = soundPool.load(filePath, 1);

				Logger.log("Audio", "Reloading Audio - Loaded new audio: " + soundId);
			}

		} else {
			Logger.logError("Audio", "Reloading Audio - audio file path is empty");
		}
	}
}
