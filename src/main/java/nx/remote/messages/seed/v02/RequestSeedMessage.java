/*
 * Version two seed request whose seed type is chosen by the sender. fromV1 upgrades any older
 * message by ignoring its contents and using the type default, the value the version one request
 * always reports.
 */
package nx.remote.messages.seed.v02;

import nx.remote.messages.RemoteMessage;
import nx.remote.messages.seed.SeedMessage;

public class RequestSeedMessage implements SeedMessage {

	private static final long serialVersionUID = 1L;

	public static RequestSeedMessage fromV1(RemoteMessage message) {
		return new RequestSeedMessage("default");
	}

	@Deprecated
	public RequestSeedMessage() {

	}

	public RequestSeedMessage(String seedType) {
		this.seedType = seedType;
	}

	public String seedType;

	@Override
	public String getSeedType() {
		return this.seedType;
	}

}
