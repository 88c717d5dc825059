/*
 * Wraps each call's callback through one CallbackSorter that is built on the given ThreadSpace and
 * shared by all calls, then forwards the call; stop goes straight to the decorated connection.
 */
package nx.remote.internal.connections;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.concurrency.schedule.ThreadSpace;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import mx.gwtutils.async.CallbackSorter;

import nx.remote.StoppableRemoteConnection;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;

public class IncomingCallbackLinearizer implements StoppableRemoteConnection {

	private final StoppableRemoteConnection connection;

	private final CallbackSorter<RemoteMessage, RemoteResponse> messageManager;

	public IncomingCallbackLinearizer(
			final StoppableRemoteConnection connection,
			final ThreadSpace threadSpace) {
		super();
		this.connection = connection;
		this.messageManager = new CallbackSorter<RemoteMessage, RemoteResponse>(
				threadSpace);
	}

	@Override
	public void call(final List<RemoteMessage> messages,
			final ListCallback<RemoteResponse> callback) {

		// The sorter receives the messages along with the callback, and the decorated connection
		// only ever sees the wrapped callback.
		this.connection.call(messages,
				this.messageManager.createCallback(messages, callback));

	}

	@Override
	public void stop(final ShutdownCallback callback) {
		this.connection.stop(callback);
	}

}
