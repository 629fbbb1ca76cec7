/*
 * Resets metrics bookkeeping: every log_event_dropped row is deleted, and last_metrics_upload_ms
 * in global_log_event_state is set to the store clock's current time, so counting restarts from
 * now.
 */
package app.events;

import android.database.sqlite.SQLiteDatabase;

public final class MetricsStateReset implements EventStore.DbFunction {
    public final EventStore store;

    public MetricsStateReset(EventStore store) {
        this.store = store;
    }

    @Override
    public final Object apply(Object obj) {
        SQLiteDatabase database = (SQLiteDatabase) obj;
        EventStore eventStore = store;
        eventStore.getClass();
        database.compileStatement("DELETE FROM log_event_dropped").execute();
        // There is no WHERE clause, so every row of global_log_event_state gets the same
        // timestamp.
        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore.clock.now()).execute();
        return null;
    }
}
