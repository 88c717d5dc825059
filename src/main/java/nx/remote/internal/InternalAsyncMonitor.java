/*
 * Fans asynchronous success and failure reports out to the registered handlers in the order they
 * were added. Failures without debug details share one empty DebugInformation instance, while the
 * overload with an origin builds a fresh one carrying it.
 */
package nx.remote.internal;

import java.util.LinkedList;
import java.util.List;

import mx.gwtutils.Preconditions;

import nx.remote.AsyncEventHandler;
import nx.remote.AsyncMonitor;

public class InternalAsyncMonitor implements AsyncMonitor {

    private final List<AsyncEventHandler> eventHandlers = new LinkedList<AsyncEventHandler>();

    private static final AsyncEventHandler.DebugInformation NO_DEBUG_INFORMATION = new AsyncEventHandler.DebugInformation();

    @Override
    public void addAsyncEventHandler(final AsyncEventHandler handler) {
        this.eventHandlers.add(handler);
    }

    @Override
    public void notifySuccess(final Object operation) {
        for (final AsyncEventHandler handler : this.eventHandlers) {
            handler.onSuccessfulOperation(operation);
        }
    }

    private final void notifyFailure(final Object operation, final Throwable t,
            final AsyncEventHandler.DebugInformation debugInformation) {
        // The throwable must be non-null, and this is checked before any handler is told.
        Preconditions.checkNotNull("Cannot notify failure when exception = null", t);

        for (final AsyncEventHandler handler : this.eventHandlers) {
            handler.onFailedOperation(operation, t, debugInformation);
        }

        // With no handlers the failure is not dropped: it is rethrown wrapped in a
        // RuntimeException on the caller's thread.
        if (this.eventHandlers.size() == 0) {
            throw new RuntimeException(
                    "Exception reported in background task. Define an explicit AsyncEventHandler to catch this exception.",
                    t);
        }
    }

    @Override
    public void notifyFailure(final Object operation, final Throwable t) {
        notifyFailure(operation, t, NO_DEBUG_INFORMATION);
    }

    @Override
    public int getPendingOperationCount() {
        // No count of pending operations is kept, so this returns -1 on every call.
        return -1;
    }

    @Override
    public void notifyFailure(final Object operation, final Throwable cause, final Throwable origin) {
        final AsyncEventHandler.DebugInformation debugInformation = new AsyncEventHandler.DebugInformation();
        debugInformation.origin = origin;
        notifyFailure(operation, cause, debugInformation);
    }

}
