/*
 * Forwards message calls to the decorated connection unchanged but answers stop with immediate
 * success, so a shutdown request never reaches the decorated connection.
 */
package nx.remote.internal.connections;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import nx.remote.StoppableRemoteConnection;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;

public class BlockShutdownOperationConnection implements StoppableRemoteConnection {

    @Override
    public void call(final List<RemoteMessage> messages, final ListCallback<RemoteResponse> callback) {
        this.decorated.call(messages, callback);
    }

    @Override
    public void stop(final ShutdownCallback callback) {
        // The callback is told success at once while the decorated connection keeps running.
        callback.onSuccess();
    }

    private final StoppableRemoteConnection decorated;

    public BlockShutdownOperationConnection(final StoppableRemoteConnection decorated) {
        super();
        this.decorated = decorated;
    }

}
