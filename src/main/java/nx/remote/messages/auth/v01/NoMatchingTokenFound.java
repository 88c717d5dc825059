/*
 * A cause for refused authorization with no fields; only its class tells it apart.
 */
package nx.remote.messages.auth.v01;

import nx.sync.InvalidAuthorizationCause;

public class NoMatchingTokenFound implements InvalidAuthorizationCause {

	private static final long serialVersionUID = 1L;

}
