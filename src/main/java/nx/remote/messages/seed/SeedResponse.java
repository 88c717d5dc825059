package nx.remote.messages.seed;

import nx.remote.grammars.SeedCallback;
import nx.remote.messages.RemoteResponse;

/**
 * 
 * A remote response to a request for a seed node.
 *
 */
public interface SeedResponse extends RemoteResponse {
 
	/**
	 * Delivers this response's result to the given callback.
	 */
	public void pushOn(SeedCallback callback);

}
