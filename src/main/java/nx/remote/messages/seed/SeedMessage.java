/*
 * Remote message asking for a seed, identified by its seed type.
 */
package nx.remote.messages.seed;

import nx.remote.messages.RemoteMessage;

public interface SeedMessage extends RemoteMessage {
	public String getSeedType();
}
