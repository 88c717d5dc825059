/*
 * Another authorization cause with no fields, told apart only by its class.
 */
package nx.remote.messages.auth.v01;

import nx.sync.InvalidAuthorizationCause;

public class TokenHasInsufficientAuthorization implements InvalidAuthorizationCause {

	private static final long serialVersionUID = 1L;

}
