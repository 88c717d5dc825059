// Stands in for code of the framework that this project does not have.
package nx.sync;

import nx.sync.connections.LocalNetworkConnection;

public class NxSync {

    public static SynchronizedNetwork newSynchronizedNetwork(final LocalNetworkConnection connection) {
        return new SynchronizedNetwork(connection);
    }

}
