/*
 * Joins the local network and cached connection contracts, and adds reading the connection state
 * and running validation steps with a callback for the result.
 */
package nx.remote.connections;

import java.util.List;

import nx.sync.cached.CachedConnection;
import nx.sync.connections.ConnectionState;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;

public interface CachedLocalNetworkConnection extends LocalNetworkConnection, CachedConnection {

    public ConnectionState getState();

    public void validate(List<ValidationStep> steps, ValidateCallback callback);

}
