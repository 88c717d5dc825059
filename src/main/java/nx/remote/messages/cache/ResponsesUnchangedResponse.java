package nx.remote.messages.cache;

import nx.remote.messages.RemoteResponse;

/**
 * The cached messages, run again, gave the same responses as before.
 */
public class ResponsesUnchangedResponse implements RemoteResponse {

	/**
	 * The class has no fields; its type alone is the answer.
	 */
	private static final long serialVersionUID = 1L;

}
