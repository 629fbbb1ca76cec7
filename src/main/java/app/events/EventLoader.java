/*
 * Loads pending events for a transport context and attaches their metadata. Events of the
 * requested priority are fetched first, up to the configured maximum, and the remaining capacity
 * is then filled from the other priorities for the same backend and extras. One query on
 * event_metadata collects name/value pairs for all loaded ids through MetadataReader into a map
 * from event id to a set of fields. Each event that has entries is replaced in place by an
 * EventWithRecord whose record carries them.
 */
package app.events;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;

import app.data.mapping.EventSpec;
import app.data.mapping.EventRecord;
import app.data.mapping.TransportContext;
import app.transport.EventPriority;

public final class EventLoader implements EventStore.DbFunction {
    public final EventStore store;
    public final TransportContext query;

    public EventLoader(EventStore store, TransportContext query) {
        this.store = store;
        this.query = query;
    }

    @Override
    public final Object apply(Object obj) {
        TransportContext transportContext;
        SQLiteDatabase database = (SQLiteDatabase) obj;
        EventStore eventStore = store;
        EventConfig eventConfig = eventStore.config;
        int maxEventCount = eventConfig.getMaxEventCount();
        TransportContext requested = query;
        ArrayList events = eventStore.queryEvents(database, requested, maxEventCount);
        // fill the remaining capacity with events of the other priorities
        for (EventPriority eventPriority : EventPriority.values()) {
            if (eventPriority != requested.getPriority()) {
                // Example: with a maximum of 100 and 70 events of the requested priority, the next
                // priority may add up to 30; once the list is full the loop stops.
                int remaining = eventConfig.getMaxEventCount() - events.size();
                if (remaining <= 0) {
                    break;
                }
                EventSpec.EventSpecBuilder specBuilder = TransportContext.builder();
                specBuilder.setBackendName(requested.getBackendName());
                specBuilder.setPriority(eventPriority);
                specBuilder.extras = requested.getExtras();
                events.addAll(eventStore.queryEvents(database, specBuilder.build(), remaining));
            }
        }
        HashMap map = new HashMap();
        // Ids 4, 7 and 9 give event_id IN (4,7,9); an empty event list gives event_id IN () with
        // nothing between the parentheses.
        StringBuilder sb = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            sb.append(((PendingEvent) events.get(i)).getId());
            if (i < events.size() - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        EventStore.mapCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, sb.toString(), null, null, null, null), new MetadataReader(map));
        // A ListIterator lets set swap an element without changing list order or size; events with
        // no metadata stay as they were loaded.
        ListIterator listIterator = events.listIterator();
        while (listIterator.hasNext()) {
            PendingEvent event = (PendingEvent) listIterator.next();
            if (map.containsKey(event.getId())) {
                EventRecord.EventRecordBuilder metadata = event.getRecord().toBuilder();
                for (EventStore.EventField eventField : (Set<EventStore.EventField>) map.get(event.getId())) {
                    metadata.addMetadata(eventField.name, eventField.value);
                }
                transportContext = event.getTransportContext();
                listIterator.set(new EventWithRecord(event.getId(), transportContext, metadata.build()));
            }
        }
        return events;
    }
}
