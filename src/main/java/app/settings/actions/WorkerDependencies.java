/*
 * An immutable holder that bundles the executor, event storage, item listener and task sink a
 * worker needs, so they can be passed around as one object.
 */
package app.settings.actions;

import java.util.concurrent.Executor;

import app.events.EventStorage;
import app.tasks.TaskSink;

public final class WorkerDependencies {
    public final Executor executor;
    public final EventStorage store;
    public final ItemListener callback;
    public final TaskSink sink;

    public WorkerDependencies(Executor executor, EventStorage store, ItemListener callback, TaskSink sink) {
        this.executor = executor;
        this.store = store;
        this.callback = callback;
        this.sink = sink;
    }
}
