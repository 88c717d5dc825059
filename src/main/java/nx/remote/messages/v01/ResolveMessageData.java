/*
 * Request message that asks the receiving side to resolve one referenced node, carrying an
 * authorization token through its superclass. doOn calls resolve on the LocalNetworkConnection and
 * records whichever VersionedResolveCallback outcome arrives in one ResolveResponseData. That
 * response then goes to the caller's onSuccess, so failures and undefined nodes are encoded as
 * data. The request is a read, and equality and hashing add the node reference to the inherited
 * comparison.
 */
package nx.remote.messages.v01;

import de.mxro.async.callbacks.ValueCallback;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.RemoteResponse;
import nx.remote.messages.ResolveMessage;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.nodes.v01.VersionedNode;

public class ResolveMessageData extends AuthorizedRemoteNetworkMessage implements ResolveMessage {

/* -------------------- Variables ------------------------ */
	
	private static final long serialVersionUID = 1;
	
	/**
	 * The name of the object to resolve.
	 */
	public Reference<? extends Addressable> node;
	
/* ---------------------- Constructors ----------------------- */
	
	public ResolveMessageData(Reference<? extends Addressable> node,String token) {
		super(token);
		this.node = node;
	}

	@Deprecated 
	public ResolveMessageData() {
		super();
	}
	
	@Override
	public void doOn(final LocalNetworkConnection connection,
			final ValueCallback<RemoteResponse> callback) {
		// Created before the call so that every callback branch fills in the same instance. The
		// Addressable type argument affects none of the fields that are set.
		final ResolveResponseData<?> response = new ResolveResponseData<Addressable>();

		connection.resolve(node, new VersionedResolveCallback<Addressable>() {

			@Override
			public void onResolve(TreeNode<VersionedNode> result) {
				
				response.isSuccess = true;
				response.versions = result;
				response.isReceived = true;
				
				callback.onSuccess(response);
				
			}

			@Override
			public void onFailure(Throwable t) {
				
				response.isFail = true;
				// Failure and undefined outcomes record the requested reference, because
				// ResolveResponseData.pushOn requires processedNode to be non-null for both.
				response.processedNode = node;
				response.reportedError = t;
				response.isReceived = true;
				
				callback.onSuccess(response);
				
			}

			@Override
			public void onUndefined(Reference<?> undefined) {
				// The reference passed to onUndefined is ignored; processedNode is always the
				// reference from this request.
				response.isUndefined = true;
				response.processedNode = node;
				response.isReceived = true;
				
				callback.onSuccess(response);
				
			}

			@Override
			public void onUnauthorized(InvalidAuthorizationCause cause, String message) {
				
				// An unauthorized outcome throws instead of producing a response, so the outer
				// callback is not called on this path.
				throw new RuntimeException("Cannot push onUnauthorizedResponse from NetworkMessage ["+message+"].");
			}

			
		});

	}

	@Override
	public Reference<?> getNode() {		
		return node;
	}

	@Override
	public boolean isWriting() {
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((node == null) ? 0 : node.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ResolveMessageData other = (ResolveMessageData) obj;
		if (node == null) {
			if (other.node != null) {
				return false;
			}
		} else if (!node.equals(other.node)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Includes the token inherited from the superclass as well as the node.
		return "ResolveMessageData [node=" + node + ", token=" + token + "]";
	}

	
	
	
}
