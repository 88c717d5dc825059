package nx.remote.messages.cache;

import nx.remote.messages.RemoteResponse;

/**
 * The server does not know the cache id it was sent.
 */
public class MessagesUnknownResponse implements RemoteResponse {

	/**
	 * The class has no fields; its type alone is the answer.
	 */
	private static final long serialVersionUID = 1L;

}
