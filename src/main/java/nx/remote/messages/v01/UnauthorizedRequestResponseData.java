/*
 * Built with all three values at once; the wrapper passes cause and forUri on to the refused
 * operation's callback, and the token is carried but not read there.
 */
package nx.remote.messages.v01;

import nx.remote.messages.UnauthorizedRequestResponse;
import nx.sync.InvalidAuthorizationCause;

/**
 * Tells why the token sent for a node was refused.
 */
public class UnauthorizedRequestResponseData implements UnauthorizedRequestResponse {

	private static final long serialVersionUID = 1L;

	public InvalidAuthorizationCause cause;

	public String token;

	public String forUri;

	public UnauthorizedRequestResponseData(InvalidAuthorizationCause cause, String token, String forUri) {
		this.cause = cause;
		this.token = token;
		this.forUri = forUri;
	}

}
