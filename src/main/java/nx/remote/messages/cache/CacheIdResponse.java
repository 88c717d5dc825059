package nx.remote.messages.cache;

import nx.remote.messages.RemoteResponse;

/**
 * Appended last by a server that cached a call: the id to resend instead of the messages.
 */
public class CacheIdResponse implements RemoteResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * A later ResentMessagesData names the call by this id.
	 */
	private final String cacheId;

	public CacheIdResponse(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getCacheId() {
		return cacheId;
	}

}
