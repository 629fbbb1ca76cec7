/*
 * Implements EventStore.DbFunction with two unrelated behaviours, chosen once by the constructor's
 * mode and switched on at every apply call. The joining branch makes two passes: it first collects
 * each row's blob and sums the lengths, then copies the blobs into one array sized exactly to that
 * sum.
 */
package app.events;

import android.database.Cursor;

import java.util.ArrayList;

import app.locking.LockTimeoutException;

/**
 * Mode 0 turns a lock timeout into an exception; any other mode joins the blobs of all cursor rows.
 */
public final class BlobConcatenator implements EventStore.DbFunction {
    public final int mode;

    public BlobConcatenator(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object obj) {
        switch (mode) {
            case 0:
                // The argument must be a Throwable here; it becomes the new exception's cause, so
                // this branch never returns normally.
                Throwable cause = (Throwable) obj;
                throw new LockTimeoutException("Timed out while trying to acquire the lock.", cause);
            default:
                Cursor cursor = (Cursor) obj;
                ArrayList blobs = new ArrayList();
                int total = 0;
                // Reading starts from the cursor's current position, so rows already passed are
                // skipped; an empty cursor gives a zero-length array.
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    blobs.add(blob);
                    total += blob.length;
                }
                // Example: blobs of 3 and 5 bytes give a total of 8; the first is copied at offset
                // 0 and the second at offset 3.
                byte[] result = new byte[total];
                int offset = 0;
                for (int index = 0; index < blobs.size(); index++) {
                    byte[] chunk = (byte[]) blobs.get(index);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
        }
    }
}
