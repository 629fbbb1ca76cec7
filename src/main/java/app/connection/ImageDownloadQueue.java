/*
 * Sends image requests one at a time. ImageLocation entries are taken from a shared static list
 * and turned into an "IMG" OutgoingMessage carrying the image name and grid position. That message
 * is appended to the current connection's messageQueue. The busy flag keeps a second call from
 * processing while one is in progress. Entries without a name are dropped and the next entry is
 * tried by recursion.
 */
package app.connection;

import android.content.Context;
import android.graphics.Point;

import app.billing.BillingManager;
import app.messages.OutgoingMessage;
import app.net.connection.ConnectionHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import app.ui.ImageLocation;

public final class ImageDownloadQueue {
    public static final ArrayList<ImageLocation> queue = new ArrayList<>();
    public static final AtomicBoolean busy = new AtomicBoolean(false);

    public static void processQueue(Context context) {
        try {
            // Returns immediately when the queue is empty or another call is processing.
            if (queue.size() <= 0 || busy.get()) {
                return;
            }
            busy.set(true);
            ImageLocation imageData;
            try {
                // If another thread emptied the list first, remove(0) throws and the entry is
                // treated as absent.
                imageData = queue.remove(0);
            } catch (Exception exc) {
                imageData = null;
            }
            if (imageData != null) {
                String imageName = imageData.imageName;
                if (imageName != null && imageName.length() != 0) {
                    final Point gridLocation = imageData.gridLocation;

                    JSONObject data = new JSONObject();
                    data.put("imageName", imageName);
                    data.put("x", gridLocation.x);
                    data.put("y", gridLocation.y);

                    // The message carries the app id code and whether the full version is owned.
                    final OutgoingMessage message = new OutgoingMessage("IMG", ConnectionHelper.getAppIdCode(context), BillingManager.fullVersionOwned);
                    message.payload = data;

                    final String messageText = message.build();

                    ConnectionThread connection = ConnectionManager.connection;
                    if (connection != null) {
                        // With no current connection the message is dropped, and its entry is
                        // already gone from the queue.
                        connection.messageQueue.add(messageText);
                    }

                    busy.set(false);

                    return;
                }
            }
            // Entries without an image name are skipped; continue with the next one.
            busy.set(false);
            // Recursion depth grows with the number of consecutive nameless or missing entries.
            processQueue(context);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
