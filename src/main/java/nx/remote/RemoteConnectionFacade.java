package nx.remote;

import de.mxro.concurrency.schedule.Step;
import de.mxro.service.callbacks.ShutdownCallback;

import nx.remote.connections.CachedLocalNetworkConnection;

/**
 * One connection to a remote server: versioning and caching, token registration and local
 * changes.
 */
public interface RemoteConnectionFacade extends CachedLocalNetworkConnection {

    public void registerToken(String uri, String secret);

    public void doLocalChange(Step s);

    /**
     * The connection under the facade, used to send raw messages outside the versioned operations.
     */
    public RemoteConnection getRemoteConnection();

    public void stop(ShutdownCallback callback);

}
