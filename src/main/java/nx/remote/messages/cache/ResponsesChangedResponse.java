package nx.remote.messages.cache;

import java.util.List;

import nx.remote.messages.RemoteResponse;

/**
 * The cached messages, run again, gave other responses than before.
 */
public class ResponsesChangedResponse implements RemoteResponse {

	private static final long serialVersionUID = 1L;

	private final List<RemoteResponse> newResponses;

	/**
	 * The list is stored as passed, not copied, so later changes to it show through.
	 */
	public ResponsesChangedResponse(List<RemoteResponse> newResponses) {
		this.newResponses = newResponses;
	}

	public List<RemoteResponse> getNewResponses() {
		return newResponses;
	}

}
