package nx.remote.messages.cache.v01;

import nx.remote.messages.RemoteMessage;

/**
 * Asks the server to run the messages it cached under this id again.
 */
public class ResentMessagesData implements RemoteMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * An id the server does not know is answered with MessagesUnknownResponse.
	 */
	public String cacheId;

	public ResentMessagesData(String cacheId) {
		this.cacheId = cacheId;
	}

}
