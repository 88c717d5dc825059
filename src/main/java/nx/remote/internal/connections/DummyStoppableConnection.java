/*
 * Adapts a plain remote connection to the stoppable interface by forwarding calls and reporting
 * stop as finished at once.
 */
package nx.remote.internal.connections;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import nx.remote.RemoteConnection;
import nx.remote.StoppableRemoteConnection;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;

public class DummyStoppableConnection implements StoppableRemoteConnection {

	@Override
	public void call(final List<RemoteMessage> messages,
			final ListCallback<RemoteResponse> callback) {
		this.decorated.call(messages, callback);

	}

	@Override
	public void stop(final ShutdownCallback callback) {
		// Nothing is shut down, and the wrapped connection stays usable after this returns.
		callback.onSuccess();

	}

	private final RemoteConnection decorated;

	public DummyStoppableConnection(final RemoteConnection decorated) {
		super();
		this.decorated = decorated;
	}

}
