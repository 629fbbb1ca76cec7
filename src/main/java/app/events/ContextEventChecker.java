/*
 * Answers whether any event row exists for a transport context. The context's row id is looked up
 * first, and the events table is probed only when an id is found; a missing context gives false
 * without querying events.
 */
package app.events;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.data.mapping.TransportContext;

public final class ContextEventChecker implements EventStore.DbFunction {
    public final EventStore store;
    public final TransportContext query;

    public ContextEventChecker(EventStore store, TransportContext query) {
        this.store = store;
        this.query = query;
    }

    @Override
    public final Object apply(Object obj) {
        SQLiteDatabase database = (SQLiteDatabase) obj;
        EventStore eventStore = store;
        eventStore.getClass();
        Long contextId = EventStore.findContextId(database, query);
        Boolean hasEvents;
        if (contextId == null) {
            hasEvents = Boolean.FALSE;
        } else {
            // LIMIT 1 stops at the first match; this query runs on the handle from getDatabase,
            // not on the database argument.
            Cursor cursor = eventStore.getDatabase().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()});
            try {
                // moveToNext is true only when a row came back, and the finally closes the cursor
                // even if it throws.
                hasEvents = cursor.moveToNext();
            } finally {
                cursor.close();
            }
        }
        return hasEvents;
    }
}
