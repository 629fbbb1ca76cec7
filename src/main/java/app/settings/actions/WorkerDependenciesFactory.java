/*
 * A factory that builds a new WorkerDependencies each time get is called. It keeps the four
 * providers rather than their values, so every get calls each provider again, in the order
 * executor, store, callback, sink. Each call returns a new holder instance.
 */
package app.settings.actions;

import java.util.concurrent.Executor;

import app.events.EventStorage;
import app.factory.InstanceFactory;
import app.provider.InstanceProvider;
import app.scheduling.ItemListenerProvider;
import app.tasks.TaskSink;

public final class WorkerDependenciesFactory implements InstanceFactory {
    public final InstanceProvider<Executor> executorProvider;
    public final InstanceProvider<EventStorage> storeProvider;
    public final InstanceProvider<ItemListener> callbackProvider;
    public final InstanceProvider<TaskSink> sinkProvider;

    public WorkerDependenciesFactory(InstanceProvider<Executor> executorProvider, InstanceProvider<EventStorage> storeProvider,
                                     ItemListenerProvider callbackProvider, InstanceProvider<TaskSink> sinkProvider) {
        this.executorProvider = executorProvider;
        this.storeProvider = storeProvider;
        // The ItemListenerProvider parameter is stored as an InstanceProvider<ItemListener>, so
        // the assignment only compiles if it is one.
        this.callbackProvider = callbackProvider;
        this.sinkProvider = sinkProvider;
    }

    @Override
    public Object get() {
        return new WorkerDependencies(executorProvider.get(), storeProvider.get(), callbackProvider.get(),
                                      sinkProvider.get());
    }
}
