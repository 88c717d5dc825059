/*
 * Asks the local network connection to clear a node's old versions while keeping a given number,
 * and turns the result into a ClearVersionsResponseData. doOn calls clearVersions on the
 * connection. Success and failure both fill one response object and hand it to the callback's
 * onSuccess, so the outcome travels inside the response. The message reports itself as writing and
 * names node as its target.
 */
package nx.remote.messages.v01;

import de.mxro.async.callbacks.ValueCallback;

import nx.core.nodes.v01.Reference;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.RemoteResponse;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.connections.LocalNetworkConnection;

public class ClearVersionsMessageData extends AuthorizedRemoteNetworkMessage {

	private static final long serialVersionUID = 1L;
	public Reference<?> node;
	public int noOfVersionsToKeep;

	@Override
	public void doOn(LocalNetworkConnection connection,
			final ValueCallback<RemoteResponse> callback) {

		// One response instance is created per doOn call and filled by whichever callback branch
		// fires.
		final ClearVersionsResponseData response = new ClearVersionsResponseData();

		connection.clearVersions(node, noOfVersionsToKeep,
				new ClearVersionsCallback() {

					@Override
					public void onSuccess(int noOfClearedVersions) {
						response.isFail = false;
						response.isSuccess = true;
						response.noOfRemovedVersions = noOfClearedVersions;
						callback.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable t) {
						response.isFail = true;
						response.isSuccess = false;
						response.exception = t;
						callback.onSuccess(response);
					}

					@Override
					public void onUnauthorized(InvalidAuthorizationCause cause,
							String message) {
						// An unauthorized outcome is not turned into a response. It raises a
						// RuntimeException carrying the message.
						throw new RuntimeException(
								"Cannot push unauthorized messages: [" + message
										+ "]");
					}
				});

	}

	@Override
	public boolean isWriting() {
		return true;
	}

	@Override
	public Reference<?> getNode() {
		return this.node;
	}

	public ClearVersionsMessageData(String token,
			Reference<?> node, int noOfVersionsToKeep) {
		super(token);
		this.node = node;
		this.noOfVersionsToKeep = noOfVersionsToKeep;
	}

	@Deprecated
	public ClearVersionsMessageData() {

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds the superclass hash in first, then mixes the count and the node with multiplier
		// 31.
		int result = super.hashCode();
		result = prime * result + noOfVersionsToKeep;
		result = prime * result + ((node == null) ? 0 : node.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ClearVersionsMessageData other = (ClearVersionsMessageData) obj;
		if (noOfVersionsToKeep != other.noOfVersionsToKeep)
			return false;
		if (node == null) {
			if (other.node != null)
				return false;
		} else if (!node.equals(other.node))
			return false;
		return true;
	}

}
