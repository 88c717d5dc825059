/*
 * Request message that asks the receiving side to pull the versions of one node relative to a
 * last-received version, carrying an authorization token through its superclass. doOn runs the
 * request against a LocalNetworkConnection and turns the PullVersionsCallback outcome into one v02
 * PullVersionsResponseData. For new versions, failure and unchanged, that response goes to the
 * caller's onSuccess, so a failure travels as data rather than as a callback error. getNode and
 * isWriting describe the request as a read of the target node. equals and hashCode add the node
 * and version reference to the superclass's own comparison.
 */
package nx.remote.messages.v01;

import de.mxro.async.callbacks.ValueCallback;

import java.util.List;

import mx.gwtutils.MxroGWTUtils;

import nx.core.Addressable;
import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.remote.messages.AuthorizedRemoteNetworkMessage;
import nx.remote.messages.RemoteResponse;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;

public class PullVersionsMessageData extends AuthorizedRemoteNetworkMessage {
	
/* ---------------------- Variables --------------------- */
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Node for which versions should be pulled.
	 */
	public Addressable forNode;
	
	
	/**
	 * Only versions older or newer than this version should be pulled. 
	 * The referenced version itself will not be pulled.
	 */
	public Reference<ChainedVersionData> lastReceivedVersion;
	
	

	
/* ---------------------- Constructors --------------------- */
	
	public PullVersionsMessageData(Addressable atNode,
			Reference<ChainedVersionData> lastReceivedVersion,String token) {
		super(token);
		this.forNode = atNode;
		this.lastReceivedVersion = lastReceivedVersion;
	}

	@Deprecated 
	public PullVersionsMessageData() {
		super();
	}
	
/* ---------------------- Methods --------------------- */
	
	@Override
	public void doOn(final LocalNetworkConnection connection,
			final ValueCallback<RemoteResponse> callback) {
		
		// One response object is filled in by whichever callback method fires. Each branch sets
		// its own outcome flag and isReceived before passing the response on.
		final nx.remote.messages.v02.PullVersionsResponseData response = new nx.remote.messages.v02.PullVersionsResponseData();
		
		connection.pullVersions(forNode, 
				lastReceivedVersion,
				new PullVersionsCallback() {

					@Override
					public void onNewVersions(List<ChainedVersionData> newVersions, List<TreeNode<VersionedNode>> resolvedChildren) {
												
						response.isSuccess = true;
						response.newVersions = newVersions;
						response.resolvedChildren = resolvedChildren;
						response.isReceived = true;
						
						callback.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable t) {
						// A failed pull still completes the outer callback through onSuccess. The
						// error travels in reportedError and isFail for the requesting side to
						// unpack.
						response.isFail = true;
						response.reportedError = t;
						response.isReceived = true;
						
						callback.onSuccess(response);
					}

					@Override
					public void onUnchanged() {
						response.isUnchanged = true;
						// Only the requested node's URI is reported as unchanged, as a one-element
						// list.
						response.unchangedNodeIds = MxroGWTUtils.asList(forNode.getURI());
						response.isReceived = true;
						
						callback.onSuccess(response);
					}

					@Override
					public void onUnauthorized(InvalidAuthorizationCause cause, String message) {
						// An unauthorized outcome is not encoded in the response. It throws
						// instead, so the outer callback is never called on this path.
						throw new IllegalStateException("Cannot push unauthorized exception: ["+message+"]");
					}
			
		});

	}

	@Override
	public Reference<?> getNode() {
		// Builds a Reference from forNode through Nx.reference, because the stored field is an
		// Addressable rather than a Reference.
		return Nx.reference(forNode);
	}

	@Override
	public boolean isWriting() {
		// Pulling versions only reads, so the request is never marked as writing.
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash so that inherited state takes part, which matches equals
		// checking super.equals first.
		int result = super.hashCode();
		result = prime * result + ((forNode == null) ? 0 : forNode.hashCode());
		result = prime
				* result
				+ ((lastReceivedVersion == null) ? 0 : lastReceivedVersion
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Inherited fields are compared by the superclass first. Only after that are forNode and
		// lastReceivedVersion compared, each in a null-safe way.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PullVersionsMessageData other = (PullVersionsMessageData) obj;
		if (forNode == null) {
			if (other.forNode != null) {
				return false;
			}
		} else if (!forNode.equals(other.forNode)) {
			return false;
		}
		if (lastReceivedVersion == null) {
			if (other.lastReceivedVersion != null) {
				return false;
			}
		} else if (!lastReceivedVersion.equals(other.lastReceivedVersion)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "PullVersionsMessageData [forNode=" + forNode
				+ ", lastReceivedVersion=" + lastReceivedVersion + "]";
	}
	




	
}
