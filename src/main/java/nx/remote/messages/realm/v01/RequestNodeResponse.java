/*
 * Carries a remote answer to a realm request and replays it onto a local RequestRealmCallback. The
 * sender fills the public fields and the receiver calls pushOn, which picks one callback method by
 * outcome and passes only the fields that outcome uses.
 */
package nx.remote.messages.realm.v01;

import nx.auth.v01.TokenWithSecret;
import nx.core.Addressable;
import nx.remote.grammars.RequestRealmCallback;
import nx.remote.messages.realm.RealmManagementResponse;

public class RequestNodeResponse implements RealmManagementResponse {
	
	private static final long serialVersionUID = 1L;
	
	

	public RequestNodeResponse() {

	}

	/**
	 * Each constant selects one callback branch in pushOn.
	 */
	public enum Outcome {
		REALM_CREATED, QUOTA_EXCEEDED, FAIL

	}

	public Outcome outcome;

	public Addressable realmRoot;

	public TokenWithSecret token;

	public TokenWithSecret partnerToken;

	public String message;

	public Throwable exception;

	public void pushOn(RequestRealmCallback localCallback) {
		// Switching on a null outcome throws NullPointerException, so outcome must be set before
		// pushOn. The default branch raises a RuntimeException for any constant not handled above.
		switch (this.outcome) {
		case FAIL:
			localCallback.onFailure(this.exception);
			break;
		case QUOTA_EXCEEDED:
			localCallback.onQuotaExceeded(this.message);
			break;
		// Only a created realm passes the root and both tokens. Message and exception are ignored
		// here.
		case REALM_CREATED:
			localCallback.onSuccess(this.realmRoot, this.token,
					this.partnerToken);
			break;
		default:
			throw new RuntimeException("Unexpected realm response outcome ["
					+ this.outcome + "]");

		}

	}

	@Deprecated
	public Outcome getOutcome() {
		return outcome;
	}

	@Deprecated
	public void setOutcome(Outcome outcome) {
		this.outcome = outcome;
	}

	public Addressable getRealmRoot() {
		return realmRoot;
	}

	@Deprecated
	public void setRealmRoot(Addressable realmRoot) {
		this.realmRoot = realmRoot;
	}

	public TokenWithSecret getToken() {
		return token;
	}

	@Deprecated
	public void setToken(TokenWithSecret token) {
		this.token = token;
	}

	public TokenWithSecret getPartnerToken() {
		return partnerToken;
	}

	@Deprecated
	public void setPartnerToken(TokenWithSecret partnerToken) {
		this.partnerToken = partnerToken;
	}

	public String getMessage() {
		return message;
	}

	@Deprecated
	public void setMessage(String message) {
		this.message = message;
	}

	public Throwable getException() {
		return exception;
	}

	@Deprecated
	public void setException(Throwable exception) {
		this.exception = exception;
	}

}
