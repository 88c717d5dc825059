/*
 * Seed response that reports a failure by passing its stored Throwable to the callback's
 * onFailure. The deprecated no-arg constructor leaves it null.
 */
package nx.remote.messages.seed.v01;

import nx.remote.grammars.SeedCallback;
import nx.remote.messages.seed.SeedResponse;

public class SeedFailureResponse implements SeedResponse {

	private static final long serialVersionUID = 1L;

	public Throwable t;

	@Override
	public void pushOn(SeedCallback callback) {
		callback.onFailure(t);
	}

	public SeedFailureResponse(Throwable t) {
		this.t = t;
	}
	
	@Deprecated
	public SeedFailureResponse() {}

}
