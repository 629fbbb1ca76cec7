/*
 * A callback interface for items added to or removed from a transport context at an index.
 */
package app.settings.actions;

import app.data.mapping.TransportContext;

public interface ItemListener {
    void onItemAdded(TransportContext transportContext, int index, boolean hasRuntimeParams);

    void onItemRemoved(TransportContext transportContext, int index);
}
