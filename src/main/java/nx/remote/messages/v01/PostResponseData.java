/*
 * Carries the outcome of a post as one of three enum states, plus the Throwable to hand back when
 * the state is FAIL. isFailure and exceptionMessage expose these two fields through the response
 * interface, and equals and hashCode compare them.
 */
package nx.remote.messages.v01;

import nx.remote.messages.AuthorizedRemoteResponse;
import nx.sync.utils.LocalCallback;

/**
 * Contains the remote incoming response to a call to the 
 * post() method.
 */
public class PostResponseData implements AuthorizedRemoteResponse {
	
/* ---------------- Variables -------------- */

	private static final long serialVersionUID = 1L;

	public PostResponseData() {
		
	}
	
	public static enum ResponseType {
		SUCCESS, DOESNOTEXIST, FAIL
	} 
	
	public ResponseType type;
	
	/**
	 * Only set for failure.
	 */
	public Throwable failMessage;
	
	@Override
	public void pushOn(LocalCallback localCallback) {
		
	}

	@Override
	public boolean isFailure() {
		// Only FAIL counts as a failure, so SUCCESS and DOESNOTEXIST both return false. type must
		// be non-null here because equals is called on it.
		return type.equals(ResponseType.FAIL);
	}

	@Override
	public Throwable exceptionMessage() {
		return failMessage;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((failMessage == null) ? 0 : failMessage.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PostResponseData other = (PostResponseData) obj;
		if (failMessage == null) {
			if (other.failMessage != null) {
				return false;
			}
		} else if (!failMessage.equals(other.failMessage)) {
			return false;
		}
		// Enum constants are singletons, so comparing by identity gives the same result as equals
		// and also treats two null types as equal.
		if (type != other.type) {
			return false;
		}
		return true;
	}

	
}
