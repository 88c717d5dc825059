/*
 * Version one seed request. Its seed type is always the fixed string default.
 */
package nx.remote.messages.seed.v01;

import nx.remote.messages.seed.SeedMessage;

public class RequestSeedMessage implements SeedMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public String getSeedType() {
		return "default";
	}

}
