/*
 * Answers a request to clear versions, either with a failure and its exception or with a success
 * and the count removed; pushOn turns the flags into one callback call.
 */
package nx.remote.messages.v01;

import nx.remote.messages.AuthorizedRemoteResponse;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.utils.LocalCallback;

public class ClearVersionsResponseData implements AuthorizedRemoteResponse {

	private static final long serialVersionUID = 1L;

	public boolean isFail = false;

	public boolean isSuccess = false;

	public int noOfRemovedVersions;

	public Throwable exception;

	@Override
	public boolean isFailure() {
		return isFail;
	}

	@Override
	public Throwable exceptionMessage() {
		return exception;
	}

	@Override
	public void pushOn(LocalCallback localCallback) {
		final ClearVersionsCallback callback = (ClearVersionsCallback) localCallback;

		// Failure is checked first, so a response with both flags set reports the failure. With
		// neither flag set pushOn throws, and a callback that is not a ClearVersionsCallback fails
		// the cast.
		if (this.isFail) {
			callback.onFailure(this.exception);
		} else if (this.isSuccess) {
			callback.onSuccess(this.noOfRemovedVersions);
		} else {
			throw new IllegalStateException("Invalid ClearVersionsResponse");
		}
	}

}
