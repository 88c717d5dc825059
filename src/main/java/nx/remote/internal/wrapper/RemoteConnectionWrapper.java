/*
 * Each operation is queued as a message paired with its callback. writeToServer drains the queue
 * into one call and hands each response, by position, back to the callback of the message that
 * produced it. Every call is recorded as a pending action until its answer comes. Sent callbacks
 * wait in a collector that fires only when no action is pending any more, which is how
 * readFromServer and endTransaction learn that earlier traffic has settled. The connection state
 * follows the outcome of the latest finished call.
 */
package nx.remote.internal.wrapper;

import de.mxro.async.callbacks.ListCallback;

import java.util.ArrayList;
import java.util.List;

import nx.core.Addressable;
import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.remote.AsyncMonitor;
import nx.remote.RemoteConnection;
import nx.remote.connections.CachedLocalNetworkConnection;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.AuthorizedRemoteResponse;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.v01.ClearVersionsMessageData;
import nx.remote.messages.v01.CommitMessageData;
import nx.remote.messages.v01.PullVersionsMessageData;
import nx.remote.messages.v01.ResolveMessageData;
import nx.remote.messages.v01.UnauthorizedRequestResponseData;
import nx.remote.utils.RemoteAction;
import nx.sync.cached.CacheConfiguration;
import nx.sync.cached.SentCallback;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.ConnectionState;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.utils.LocalCallback;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

/**
 * Turns the operations of a local network connection into messages for a remote connection.
 * Outside a transaction each operation goes out at once; inside one, operations are held until
 * the transaction ends and then go out as one call. Messages go out without a token, for the
 * authorizing connection to fill in.
 */
public class RemoteConnectionWrapper implements CachedLocalNetworkConnection {

    private final RemoteConnection connection;
    private final AsyncMonitor monitor;
    private final CacheConfiguration cacheConfiguration;

    /**
     * Operations issued but not yet sent, in issue order; that order fixes the message order and
     * so which response each callback gets.
     */
    private final List<CacheItem> heldItems = new ArrayList<CacheItem>();
    /**
     * Sent callbacks whose call succeeded, or that waited for pending calls, held until the
     * pending count reaches zero.
     */
    private final CallbackCollector callbackCollector = new CallbackCollector();
    /**
     * Tracks every call from just before it is sent until its answer or failure arrives.
     */
    private final IncomingRemoteActionMonitor actionMonitor = new IncomingRemoteActionMonitor();

    private boolean transactionActive = false;
    /**
     * Starts as CONNECTED before any call; each finished call sets it, so it reflects only the
     * most recent outcome.
     */
    private ConnectionState state = ConnectionState.CONNECTED;

    public RemoteConnectionWrapper(final RemoteConnection connection, final AsyncMonitor monitor,
            final CacheConfiguration cacheConfiguration) {
        super();
        this.connection = connection;
        this.monitor = monitor;
        this.cacheConfiguration = cacheConfiguration;
    }

    @Override
    public <GPType extends Addressable> void resolve(final Reference<GPType> node,
            final VersionedResolveCallback<Addressable> callback) {
        perform(new ResolveMessageData(node, null), callback);
    }

    @Override
    public void pullVersions(final Addressable forNode, final Reference<ChainedVersionData> lastReceivedVersion,
            final PullVersionsCallback callback) {
        perform(new PullVersionsMessageData(forNode, lastReceivedVersion, null), callback);
    }

    @Override
    public void commit(final ChainedVersionData version, final RelativeVersionData lastReceivedVersion,
            final CommitCallback callback) {
        perform(new CommitMessageData(version, lastReceivedVersion, null), callback);
    }

    @Override
    public void clearVersions(final Addressable forNode, final int noOfVersionsToKeep,
            final ClearVersionsCallback callback) {
        perform(new ClearVersionsMessageData(null, Nx.reference(forNode), noOfVersionsToKeep), callback);
    }

    private void perform(final AuthorizedRemoteNetworkMessage message, final LocalCallback callback) {
        heldItems.add(new CacheItem(message, callback));

        if (!transactionActive) {
            // The exception is created, not thrown, so its stack trace records where the operation
            // was issued; the sent callback gets it along with the message and the monitor.
            writeToServer(new DefaultSentCallback(message, monitor, new Exception("Operation issued here.")));
        }
    }

    /**
     * Sends all held operations as one call. The sent callback fires once no response is pending
     * any more.
     */
    @Override
    public void writeToServer(final SentCallback sentCallback) {
        // With nothing held, no call is made; the callback then waits only for calls already
        // pending, or fires at once.
        if (heldItems.isEmpty()) {
            readFromServer(sentCallback);
            return;
        }

        // The held items are copied and cleared before the call, so operations issued from inside
        // the callbacks, which may run before call returns, form a new batch and are not sent
        // twice.
        final List<CacheItem> items = new ArrayList<CacheItem>(heldItems);
        heldItems.clear();

        final List<RemoteMessage> messages = new ArrayList<RemoteMessage>(items.size());
        for (final CacheItem item : items) {
            messages.add(item.getMessage());
        }

        final RemoteAction action = new RemoteAction(messages);
        // Registered before the call, so a callback that runs synchronously still finds the action
        // to remove and the pending count stays right.
        actionMonitor.addPendingAction(action);

        connection.call(messages, new ListCallback<RemoteResponse>() {

            @Override
            public void onSuccess(final List<RemoteResponse> responses) {
                state = ConnectionState.CONNECTED;

                // Responses are matched to items by index, since the connection answers in message
                // order. For example, a transaction holding a commit then a resolve sends two
                // messages: responses[0] goes to the commit callback and responses[1] to the
                // resolve callback. A response of any other type reaches no callback.
                for (int i = 0; i < items.size(); i++) {
                    final RemoteResponse response = responses.get(i);
                    final LocalCallback callback = items.get(i).getCallback();

                    if (response instanceof AuthorizedRemoteResponse) {
                        ((AuthorizedRemoteResponse) response).pushOn(callback);
                    } else if (response instanceof UnauthorizedRequestResponseData) {
                        final UnauthorizedRequestResponseData unauthorized = (UnauthorizedRequestResponseData) response;
                        callback.onUnauthorized(unauthorized.cause, "Not authorized for [" + unauthorized.forUri + "].");
                    }
                }

                // The sent callback joins the collector only after the item callbacks ran, and
                // received triggers it only if no other call is still pending.
                callbackCollector.addCallback(sentCallback);
                received(action);
            }

            @Override
            public void onFailure(final Throwable t) {
                // One failure of the call fails every operation in the batch, and fails the sent
                // callback directly rather than through the collector. received still runs, so the
                // pending count falls and others who are waiting can fire.
                state = ConnectionState.DISCONNECTED;

                for (final CacheItem item : items) {
                    item.getCallback().onFailure(t);
                }

                sentCallback.onFailure(t);
                received(action);
            }
        });
    }

    /**
     * Removing the action and, at zero pending, triggering the collector is the only place in this
     * class where collected sent callbacks fire.
     */
    private void received(final RemoteAction action) {
        actionMonitor.removeEntry(action);

        if (actionMonitor.pendingResponsesCount() == 0) {
            callbackCollector.triggerAllSuccessCallbacks();
        }
    }

    /**
     * Fires once every response still pending has come, at once when none is pending.
     */
    @Override
    public void readFromServer(final SentCallback sentCallback) {
        if (actionMonitor.pendingResponsesCount() == 0) {
            sentCallback.onAllSuccessfullySentAndReceived();
            return;
        }

        // While calls are pending, the callback joins the collector only when the action monitor
        // runs this task, and then fires with a later trigger from received.
        actionMonitor.scheduleWhenMessagesReceived(new Runnable() {

            @Override
            public void run() {
                callbackCollector.addCallback(sentCallback);
            }
        });
    }

    @Override
    public void startTransaction(final WhenTransactionStarted callback) {
        // Sets the flag and confirms at once; from here on, perform only queues.
        transactionActive = true;
        callback.thenDo();
    }

    @Override
    public void endTransaction(final WhenTransactionEnded callback) {
        // The flag is cleared before writing, so operations issued from this batch's callbacks go
        // out on their own instead of waiting for another transaction end.
        transactionActive = false;

        // The transaction ends once all held operations and any pending calls are answered; a
        // failed call ends it with that call's failure.
        writeToServer(new SentCallback() {

            @Override
            public void onAllSuccessfullySentAndReceived() {
                callback.thenDo();
            }

            @Override
            public void onFailure(final Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    @Override
    public boolean isTransactionActive() {
        return transactionActive;
    }

    @Override
    public CacheConfiguration getCacheConfiguration() {
        return cacheConfiguration;
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    /**
     * No message carries a validation.
     */
    @Override
    public void validate(final List<ValidationStep> steps, final ValidateCallback callback) {
        throw new IllegalStateException("This connection does not support this operation.");
    }

}
