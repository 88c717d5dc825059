/*
 * Contract for realm management messages, exposing a key and a parameter.
 */
package nx.remote.messages.realm;

import nx.remote.messages.RemoteMessage;

public interface RealmManagementMessage extends RemoteMessage {
	public String getKey();
	
	public String getParameter();

}
