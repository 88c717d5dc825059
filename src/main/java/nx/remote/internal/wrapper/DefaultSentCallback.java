/*
 * SentCallback that reports the outcome of one operation to an AsyncMonitor, passing the operation
 * object with each success or failure.
 */
package nx.remote.internal.wrapper;

import nx.remote.AsyncMonitor;
import nx.sync.cached.SentCallback;

final class DefaultSentCallback implements SentCallback {
    private final Object operation;
    private final AsyncMonitor monitor;
    private final Throwable origin;

    @Override
    public void onAllSuccessfullySentAndReceived() {

        monitor.notifySuccess(operation);

    }

    @Override
    public void onFailure(final Throwable t) {
        // With no origin throwable given, the two-argument notifyFailure is used; otherwise the
        // origin is passed as well.
        if (origin == null) {
            monitor.notifyFailure(operation, t);
        } else {
            monitor.notifyFailure(operation, t, origin);
        }

    }

    public DefaultSentCallback(final Object operation,
            final AsyncMonitor monitor, final Throwable origin) {
        this.operation = operation;
        this.monitor = monitor;
        this.origin = origin;
    }

}
