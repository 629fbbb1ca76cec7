/*
 * Builds a SessionEvent from column 0 of the cursor's next row, paired with the context id fixed
 * at construction.
 */
package app.events;

import android.database.Cursor;

import app.session.SessionEvent;

public final class ContextRowMapper implements EventStore.DbFunction {
    public final long contextId;

    public ContextRowMapper(long contextId) {
        this.contextId = contextId;
    }

    @Override
    public final Object apply(Object o) {
        Cursor cursor = (Cursor) o;
        cursor.moveToNext();
        long rowValue = cursor.getLong(0);
        Object event = new SessionEvent(rowValue, contextId);
        return event;
    }
}
