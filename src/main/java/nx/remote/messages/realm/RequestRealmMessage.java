/*
 * Realm request message that adds a title and a realm kind to the key.
 */
package nx.remote.messages.realm;

public interface RequestRealmMessage extends RealmManagementMessage {
	@Override
	public String getKey();
	
	public String getTitle();
	
	public String getRealmKind();
}
