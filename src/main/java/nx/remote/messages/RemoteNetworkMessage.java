package nx.remote.messages;

import de.mxro.async.callbacks.ValueCallback;

import nx.core.nodes.v01.Reference;
import nx.sync.connections.LocalNetworkConnection;

/**
 * A message about one node, which the server executes on its local network connection.
 */
public interface RemoteNetworkMessage extends RemoteMessage {

    public Reference<?> getNode();

    public boolean isWriting();

    /**
     * The server runs the message on its connection and hands the single response to the callback.
     */
    public void doOn(LocalNetworkConnection connection, ValueCallback<RemoteResponse> callback);

}
