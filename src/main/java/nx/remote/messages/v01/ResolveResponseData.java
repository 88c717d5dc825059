/*
 * Response to a resolve request, holding boolean outcome flags and, depending on the outcome, the
 * resolved version tree, the processed node reference or the reported error.
 * ResolveMessageData.doOn fills it in on the answering side, and pushOn replays it on the
 * requesting side by calling the matching VersionedResolveCallback method. pushOn checks success
 * first, then undefined, then failure, and rejects a response with none of these set. The
 * accessors expose the same fields through ResolveResponse, and no field uses GType.
 */
package nx.remote.messages.v01;

import java.io.Serializable;

import mx.gwtutils.Preconditions;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.remote.messages.ResolveResponse;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.nodes.v01.VersionedNode;
import nx.sync.utils.LocalCallback;

public class ResolveResponseData<GType extends Serializable> implements ResolveResponse {

	private static final long serialVersionUID = 1L;

/* ----------------- Variables ----------------- */

	public boolean isReceived;
	

	/**
	 * The operation was not successful.
	 */
	public boolean isFail = false;
	
	/**
	 * The operation was successful and the callback is
	 * waiting for the response.
	 */
	public boolean isSuccess = false;
	
	
	/**
	 * No data for the operation was in the
	 * data store.
	 */
	public boolean isUndefined = false;
	
	/**
	 * Only defined if isSuccess is true
	 */	
	public TreeNode<VersionedNode> versions;
	
	
	
	/**
	 * Node for which the versions should have been fetched.
	 */
	public Reference<? extends Addressable> processedNode;
	
	/**
	 * Not null if execution of the operation failed.
	 */
	public Throwable reportedError;
	
	/**
	 * Returns the raw flag. A true value without versions is only caught later, in pushOn.
	 */
	@Override
	public boolean isSuccess() {
		return isSuccess;
	}

	@Override
	public TreeNode<VersionedNode> getVersions() {
		return versions;
	}

	@Override
	public Reference<? extends Addressable> getProcessedNode() {
		return processedNode;
	}

	@Override
	public boolean isFailure() {
		return isFail;
	}

	@Override
	public Throwable exceptionMessage() {
		return reportedError;
	}
	
	@Override
	public String toString() {
		return "ResolveResponse [isReceived=" + isReceived + ", isFail="
				+ isFail + ", isSuccess=" + isSuccess + ", isUndefined="
				+ isUndefined + ", versions=" + versions + ", processedNode="
				+ processedNode + ", reportedError=" + reportedError + "]";
	}

	@Override
	public void pushOn(LocalCallback localCallback) {
		
		// Checked before the cast, so a wrong callback type is rejected by the precondition rather
		// than by the cast itself.
		Preconditions.checkState(localCallback instanceof VersionedResolveCallback);
		
		final VersionedResolveCallback<?> callback = (VersionedResolveCallback<?>) localCallback;
		
		// If several flags are set, success wins over undefined and undefined wins over failure.
		// For example, isSuccess and isFail both true calls onResolve.
		if (this.isSuccess) {


			
			// A success without a version tree is rejected before any callback method is called.
			Preconditions.checkArgument(this.versions != null, "Delivered response does not contain requested nodes in VersionedTree." );

			callback.onResolve(this.versions);
		} else if (this.isUndefined) {

			Preconditions.checkArgument(this.processedNode != null);
			
			callback.onUndefined(this.processedNode);
		} else if (this.isFail) {

			// A failure must still carry processedNode, even though only reportedError is passed
			// to onFailure.
			Preconditions.checkArgument(this.processedNode != null);
			callback.onFailure(this.reportedError);
		} else {
			// Reached when no outcome flag is set, for example on a freshly constructed response.
			throw new IllegalStateException("Invalid ResolveResponse from Rpc connection");
		}

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false. Every flag and
		// nullable field feeds the hash, so it agrees with equals.
		result = prime * result + (isFail ? 1231 : 1237);
		result = prime * result + (isReceived ? 1231 : 1237);
		result = prime * result + (isSuccess ? 1231 : 1237);
		result = prime * result + (isUndefined ? 1231 : 1237);
		result = prime * result
				+ ((processedNode == null) ? 0 : processedNode.hashCode());
		result = prime * result
				+ ((reportedError == null) ? 0 : reportedError.hashCode());
		result = prime * result
				+ ((versions == null) ? 0 : versions.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// Raw type, so GType is not compared: two responses with equal fields are equal whatever
		// their type argument.
		ResolveResponseData other = (ResolveResponseData) obj;
		if (isFail != other.isFail) {
			return false;
		}
		if (isReceived != other.isReceived) {
			return false;
		}
		if (isSuccess != other.isSuccess) {
			return false;
		}
		if (isUndefined != other.isUndefined) {
			return false;
		}
		if (processedNode == null) {
			if (other.processedNode != null) {
				return false;
			}
		} else if (!processedNode.equals(other.processedNode)) {
			return false;
		}
		if (reportedError == null) {
			if (other.reportedError != null) {
				return false;
			}
		} else if (!reportedError.equals(other.reportedError)) {
			return false;
		}
		if (versions == null) {
			if (other.versions != null) {
				return false;
			}
		} else if (!versions.equals(other.versions)) {
			return false;
		}
		return true;
	}

	
	

}
