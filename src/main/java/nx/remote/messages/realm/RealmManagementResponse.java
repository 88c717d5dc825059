/*
 * Marker type for responses about realm management; it adds no methods.
 */
package nx.remote.messages.realm;

import nx.remote.messages.RemoteResponse;

public interface RealmManagementResponse extends RemoteResponse {

}
