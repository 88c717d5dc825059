/*
 * Client-side response cache over a decorated connection that works with server cache ids. The
 * first time a message list is sent, a trailing CacheIdResponse from the server is stripped and
 * the remaining responses are stored under that id, keyed by the list's hashCode. Later sends of a
 * list with the same hash replace the full messages with one ResentMessagesData carrying the id,
 * and the server answers unchanged, changed or unknown. The three collections together form a
 * bounded cache whose entries are evicted oldest first once capacity is exceeded.
 */
package nx.remote.internal.connections;

import de.mxro.async.callbacks.ListCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nx.remote.StoppableRemoteConnection;
import nx.remote.messages.RemoteMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.cache.CacheIdResponse;
import nx.remote.messages.cache.MessagesUnknownResponse;
import nx.remote.messages.cache.ResponsesChangedResponse;
import nx.remote.messages.cache.ResponsesUnchangedResponse;
import nx.remote.messages.cache.v01.ResentMessagesData;
import nx.remote.messages.v01.PullVersionsMessageData;

public class CachePullUpdatesClientConnection implements
		StoppableRemoteConnection {

	private final int capacity;

	private final StoppableRemoteConnection decorated;

	/**
	 * Maps a message-list hash to the server's cache id. cached maps that id to the responses, and
	 * evictionOrder keeps the hashes oldest first, in the order they are evicted.
	 */
	private final Map<Integer, String> knownHashes;

	private final Map<String, List<RemoteResponse>> cached;

	private final List<Integer> evictionOrder;

	/**
	 * List.hashCode combines every message's hashCode, so lists whose hashes are equal share one
	 * cache entry.
	 */
	private int getCacheHash(final List<RemoteMessage> messages) {

		return messages.hashCode();

	}

	private String getCacheId(final int hash) {
		return this.knownHashes.get(hash);
	}

	@Override
	public void call(final List<RemoteMessage> messages,
			final ListCallback<RemoteResponse> callback) {

		/*
		 * Requests containing a PullVersionsMessage are passed on without
		 * caching.
		 */
		for (final RemoteMessage message : messages) {
			// A single PullVersionsMessageData anywhere in the list sends the whole list past the
			// cache, with no lookup and no registration.
			if (message instanceof PullVersionsMessageData) {
				this.decorated.call(messages, callback);
				return;
			}
		}

		final int hash = getCacheHash(messages);

		final String id = getCacheId(hash);

		final ListCallback<RemoteResponse> registeringCallback = new ListCallback<RemoteResponse>() {

			@Override
			public void onSuccess(final List<RemoteResponse> responses) {

				// An empty response list has no last element to inspect, so it is passed through
				// as is.
				if (responses.size() == 0) {
					callback.onSuccess(responses);
					return;
				}

				final RemoteResponse lastResponse = responses.get(responses
						.size() - 1);

				if (lastResponse instanceof CacheIdResponse) {
					final String cachedId = ((CacheIdResponse) lastResponse)
							.getCacheId();

					final List<RemoteResponse> newResponses = new ArrayList<RemoteResponse>(
							responses);
					// The cache id is removed from a copy, so neither the caller nor the cache
					// ever sees it.
					newResponses.remove(newResponses.size() - 1);

					CachePullUpdatesClientConnection.this.knownHashes.put(hash,
							cachedId);
					CachePullUpdatesClientConnection.this.cached.put(cachedId,
							newResponses);
					CachePullUpdatesClientConnection.this.evictionOrder.add(hash);

					// The put happens before this check, so size can reach capacity + 1 for a
					// moment: with capacity 2, the third registration makes the order list size 3,
					// and the oldest hash is dropped with its id and responses.
					if (CachePullUpdatesClientConnection.this.evictionOrder.size() > CachePullUpdatesClientConnection.this.capacity) {
						final String toRemoveId = CachePullUpdatesClientConnection.this.knownHashes.get(CachePullUpdatesClientConnection.this.evictionOrder
								.get(0));
						CachePullUpdatesClientConnection.this.cached
								.remove(toRemoveId);
						CachePullUpdatesClientConnection.this.knownHashes
								.remove(CachePullUpdatesClientConnection.this.evictionOrder
										.get(0));
						CachePullUpdatesClientConnection.this.evictionOrder.remove(0);
					}

					callback.onSuccess(newResponses);

					return;
				}
				// Without a trailing CacheIdResponse nothing is cached and the responses go
				// through as received.
				callback.onSuccess(responses);

			}

			@Override
			public void onFailure(final Throwable t) {
				callback.onFailure(t);
			}
		};

		if (id != null) {

			final ResentMessagesData resentMessage = new ResentMessagesData(id);

			final List<RemoteMessage> simplifiedMessages = new ArrayList<RemoteMessage>(
					1);
			simplifiedMessages.add(resentMessage);

			this.decorated.call(simplifiedMessages,
					new ListCallback<RemoteResponse>() {

						@Override
						public void onSuccess(final List<RemoteResponse> responses) {
							// A resend carries one message, so one response is expected and only
							// the first is read.
							assert responses.size() == 1;

							final RemoteResponse response = responses.get(0);

							if (response instanceof ResponsesUnchangedResponse) {
								final List<RemoteResponse> cachedResponses = CachePullUpdatesClientConnection.this.cached
										.get(id);

								// The id is known but its responses are gone locally, so the full
								// messages are sent again and the answer may register a fresh
								// entry.
								if (cachedResponses == null) {
									// something has gone wrong! we will resend
									// the messages...
									CachePullUpdatesClientConnection.this.decorated
											.call(messages,
													registeringCallback);
									return;
								}

								assert (cachedResponses != null);

								callback.onSuccess(cachedResponses);
								return;
							}

							if (response instanceof MessagesUnknownResponse) {
								// The server no longer knows the id, so all three local records
								// for this hash are dropped before the full messages are sent;
								// Integer.valueOf makes remove match by value rather than treat
								// the hash as an index.
								CachePullUpdatesClientConnection.this.knownHashes
										.remove(hash);
								CachePullUpdatesClientConnection.this.cached
										.remove(id);
								CachePullUpdatesClientConnection.this.evictionOrder
										.remove(Integer.valueOf(hash));

								CachePullUpdatesClientConnection.this.decorated
										.call(messages, registeringCallback);
								return;
							}

							if (response instanceof ResponsesChangedResponse) {

								final ResponsesChangedResponse changedResponsesResponse = (ResponsesChangedResponse) response;

								// Changed responses replace the cached list under the same id,
								// while knownHashes and the eviction order stay as they were.
								CachePullUpdatesClientConnection.this.cached
										.put(id,
												changedResponsesResponse
														.getNewResponses());

								callback.onSuccess(changedResponsesResponse
										.getNewResponses());
								return;

							}

							// Any other response type ends here, and the caller's callback is not
							// invoked.
							throw new IllegalStateException(
									"Unexpected response type ["
											+ response.getClass() + "]");

						}

						@Override
						public void onFailure(final Throwable t) {

							callback.onFailure(t);
						}
					});
			return;
		}

		// id is not known, we need to query the server!

		this.decorated.call(messages, registeringCallback);

	}

	@Override
	public void stop(final ShutdownCallback callback) {
		this.decorated.stop(callback);
	}

	public CachePullUpdatesClientConnection(final int capacity,
			final StoppableRemoteConnection decorated) {
		super();
		this.capacity = capacity;
		this.decorated = decorated;

		// Initial sizes are at least 50 and cover capacity + 1 for the moment before eviction:
		// capacity 10 gives 50, capacity 100 gives 101.
		this.knownHashes = new HashMap<Integer, String>(
				Math.max(capacity + 1, 50));

		this.cached = new HashMap<String, List<RemoteResponse>>(Math.max(
				capacity + 1, 50));

		this.evictionOrder = new LinkedList<Integer>();
	}

}
