/*
 * Gives a stoppable connection the authorizing interface without any authorization: calls and stop
 * go to the decorated connection unchanged, while token registration is refused.
 */
package nx.remote.internal.connections;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import nx.remote.StoppableRemoteConnection;
import nx.remote.connections.AuthorizingRemoteConnection;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;

public class DummyAuthorizingConnection implements AuthorizingRemoteConnection {

	@Override
	public void registerToken(final String uri, final String secret) {
		// Throws on every call, so callers must not register tokens through this connection.
		throw new IllegalStateException("This connection does not support this operation.");

	}

	@Override
	public void call(final List<RemoteMessage> messages,
			final ListCallback<RemoteResponse> callback) {
		this.decorated.call(messages, callback);

	}

	private final StoppableRemoteConnection decorated;

	public DummyAuthorizingConnection(final StoppableRemoteConnection decorated) {
		super();
		this.decorated = decorated;
	}

	@Override
	public void stop(final ShutdownCallback callback) {
		this.decorated.stop(callback);

	}




}
