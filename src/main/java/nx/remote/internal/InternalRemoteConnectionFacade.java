/*
 * Presents one facade over two connection objects and a step queue. Version and cache operations,
 * meaning state, commit, validate, pull, resolve, clear, transactions, reads and writes, are
 * forwarded to the cached local-network connection. Token registration, shutdown and access to the
 * remote connection go to the authorizing connection instead. Local changes are not run directly
 * but queued on the single-instance worker. No state is held beyond the three references set in
 * the constructor, so the order of operations is whatever the callers and the underlying
 * connections impose.
 */
package nx.remote.internal;

import de.mxro.concurrency.schedule.SingleInstanceQueueWorker;
import de.mxro.concurrency.schedule.Step;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.remote.RemoteConnection;
import nx.remote.RemoteConnectionFacade;
import nx.remote.connections.AuthorizingRemoteConnection;
import nx.remote.connections.CachedLocalNetworkConnection;
import nx.sync.cached.CacheConfiguration;
import nx.sync.cached.CachedConnection;
import nx.sync.cached.SentCallback;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.ConnectionState;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;
import nx.sync.connections.VersionedResolveCallback;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class InternalRemoteConnectionFacade implements RemoteConnectionFacade {

    /**
     * Receives every data, cache and transaction operation of this facade.
     */
    private final CachedLocalNetworkConnection wrappedRemoteConnection;
    /**
     * Receives registerToken and stop, and is the object getRemoteConnection hands out.
     */
    private final AuthorizingRemoteConnection decoratedRemoteConnection;

    /**
     * Worker whose queue holds the steps passed to doLocalChange.
     */
    private final SingleInstanceQueueWorker<Step> threadSpace;

    @Override
    public ConnectionState getState() {
        return this.wrappedRemoteConnection.getState();
    }

    @Override
    public void commit(final ChainedVersionData version,
            final RelativeVersionData lastReceivedVersion, final CommitCallback callback) {
        this.wrappedRemoteConnection.commit(version, lastReceivedVersion, callback);
    }

    @Override
    public void validate(final List<ValidationStep> steps, final ValidateCallback callback) {
        this.wrappedRemoteConnection.validate(steps, callback);
    }

    @Override
    public void pullVersions(final Addressable forNode, final Reference<ChainedVersionData> lastReceivedVersion,
            final PullVersionsCallback callback) {
        this.wrappedRemoteConnection.pullVersions(forNode,
                lastReceivedVersion, callback);
    }

    @Override
    public <GPType extends Addressable> void resolve(final Reference<GPType> node,
            final VersionedResolveCallback<Addressable> callback) {

        this.wrappedRemoteConnection.resolve(node,
                callback);

    }

    @Override
    public void clearVersions(final Addressable forNode, final int noOfVersionsToKeep,
            final ClearVersionsCallback callback) {
        this.wrappedRemoteConnection.clearVersions(forNode, noOfVersionsToKeep,
                callback);
    }

    @Override
    public void registerToken(final String uri, final String secret) {
        this.decoratedRemoteConnection.registerToken(uri, secret);
    }

    public InternalRemoteConnectionFacade(final CachedLocalNetworkConnection wrappedRemoteConnection,
            final AuthorizingRemoteConnection decoratedConnection, final SingleInstanceQueueWorker<Step> threadSpace) {
        super();
        this.wrappedRemoteConnection = wrappedRemoteConnection;
        this.decoratedRemoteConnection = decoratedConnection;
        this.threadSpace = threadSpace;
    }

    @Override
    public void doLocalChange(final Step s) {

        // The step is queued first so that a worker started by the next line already has it
        // waiting.
        this.threadSpace.offer(s);

        this.threadSpace.startIfRequired();
    }

    @Override
    public void startTransaction(final CachedConnection.WhenTransactionStarted callback) {

        this.wrappedRemoteConnection.startTransaction(callback);
    }

    @Override
    public void endTransaction(final CachedConnection.WhenTransactionEnded callback) {
        this.wrappedRemoteConnection.endTransaction(callback);
    }

    @Override
    public boolean isTransactionActive() {
        return this.wrappedRemoteConnection.isTransactionActive();
    }

    @Override
    public void writeToServer(final SentCallback sentCallback) {
        this.wrappedRemoteConnection.writeToServer(sentCallback);
    }

    @Override
    public void readFromServer(final SentCallback sentCallback) {
        this.wrappedRemoteConnection.readFromServer(sentCallback);
    }

    @Override
    public CacheConfiguration getCacheConfiguration() {
        return this.wrappedRemoteConnection.getCacheConfiguration();
    }

    @Override
    public RemoteConnection getRemoteConnection() {
        // Returns the authorizing connection, not the cached connection that serves the data
        // operations above.
        return this.decoratedRemoteConnection;
    }

    @Override
    public void stop(final ShutdownCallback callback) {
        // Only the authorizing connection is stopped here; this method does not touch the cached
        // connection or the worker.
        this.decoratedRemoteConnection.stop(callback);
    }

}
