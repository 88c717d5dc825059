/*
 * Forwards calls to the decorated connection and strips every CacheIdResponse from successful
 * answers before the caller sees them, keeping the other responses in their order; failures and
 * stop pass straight through.
 */
package nx.remote.internal.connections;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import nx.remote.StoppableRemoteConnection;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.cache.CacheIdResponse;

public class IgnorePullCacheMessageConnection implements
		StoppableRemoteConnection {

	@Override
	public void call(final List<RemoteMessage> messages,
			final ListCallback<RemoteResponse> callback) {

		this.decorated.call(messages, new ListCallback<RemoteResponse>() {

			@Override
			public void onSuccess(final List<RemoteResponse> responses) {

				final List<RemoteResponse> toRemove = new LinkedList<RemoteResponse>();

				for (final RemoteResponse response : responses) {
					if (response instanceof CacheIdResponse) {
						toRemove.add(response);
					}
				}

				// When nothing matches, the original list is handed on without copying.
				if (toRemove.size() == 0) {
					callback.onSuccess(responses);
				} else {

					// A copy is filtered so the decorated connection's list is not changed;
					// remove(Object) drops the first equal element, and each collected match
					// triggers exactly one removal.
					final List<RemoteResponse> filteredResponses = new ArrayList<RemoteResponse>(
							responses);

					for (final RemoteResponse toRemoveResponse : toRemove) {
						filteredResponses.remove(toRemoveResponse);
					}

					callback.onSuccess(filteredResponses);
				}

			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);

			}
		});

	}

	@Override
	public void stop(final ShutdownCallback callback) {
		this.decorated.stop(callback);
	}

	private final StoppableRemoteConnection decorated;

	public IgnorePullCacheMessageConnection(
			final StoppableRemoteConnection decorated) {
		super();
		this.decorated = decorated;
	}

}
