/*
 * Seed response for a successful request, carrying a seed node URI and secret that pushOn hands
 * unchanged to the callback's onSuccess. The deprecated no-arg constructor leaves both fields
 * null.
 */
package nx.remote.messages.seed.v01;

import nx.remote.grammars.SeedCallback;
import nx.remote.messages.seed.SeedResponse;

public class SeededResponse implements SeedResponse {
	
	private static final long serialVersionUID = 1L;

	public String seedNodeUri;

	public String seedNodeSecret;

	@Override
	public void pushOn(SeedCallback callback) {
		callback.onSuccess(this.seedNodeUri, this.seedNodeSecret);
	}

	public SeededResponse(String seedNodeUri, String seedNodeSecret) {
		this.seedNodeUri = seedNodeUri;
		this.seedNodeSecret = seedNodeSecret;
	}

		
	@Deprecated
	public SeededResponse() {
		
	}

}
