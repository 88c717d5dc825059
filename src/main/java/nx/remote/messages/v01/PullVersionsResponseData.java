/*
 * Older response shape for a pull-versions request: boolean outcome flags, plus the data for
 * whichever outcome was chosen. It is filled in on the answering side and replayed on the
 * requesting side by pushOn. pushOn casts the local callback to PullVersionsCallback and calls the
 * method that matches the first flag set, checking failure, then success, then unchanged.
 * isFailure and exceptionMessage expose the failure flag and the error. equals, hashCode and
 * toString cover every instance field.
 */
package nx.remote.messages.v01;

import java.util.ArrayList;
import java.util.List;

import nx.remote.messages.AuthorizedRemoteResponse;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.utils.LocalCallback;
import nx.versions.nodes.v01.ChainedVersionData;

/**
 * Replaced by <code>nx.remote.messages.v02.PullVersionsResponseData</code>.
 */
@Deprecated
public class PullVersionsResponseData implements AuthorizedRemoteResponse {

/* ---------------------- Variables ---------------------- */
	
	private static final long serialVersionUID = 1L;


	/**
	 * Set together with the outcome flag by whoever fills in the response. pushOn never reads it.
	 */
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
	 * No version newer than lastReceivedVersion was in the
	 * data store;
	 */
	public boolean isUnchanged = false;
	

	/**
	 * Not null if execution of the operation failed.
	 */
	public Throwable reportedError;
	
	/**
	 * Only meaningful on success, where it is passed unchanged to onNewVersions.
	 */
	public List<ChainedVersionData> newVersions;
	
	/**
	 * Not read by pushOn; it takes part only in equals, hashCode and toString.
	 */
	public List<String> unchangedNodeIds;
	
/* --------------- Constructor --------------- */
public PullVersionsResponseData() {
		
		
		// Every flag starts false, so a new instance reports no outcome, and pushOn throws until
		// one flag is set.
		isReceived = false;
		
		isFail = false;
		
		isSuccess = false;
		
		isUnchanged = false;
		
	}
	
	
	
/* --------------- Methods ---------------- */
	
	@Override
	public boolean isFailure() {
		
		return isFail;
	}

	@Override
	public Throwable exceptionMessage() {
		
		return reportedError;
	}

	@Override
	public void pushOn(LocalCallback localCallback) {
		// The cast throws ClassCastException if the caller passes any other LocalCallback type.
		final PullVersionsCallback callback = (PullVersionsCallback) localCallback;
		
		// Order matters when more than one flag is set. For example, a response with both isFail
		// and isSuccess true is reported as a failure and its versions are ignored.
		if (this.isFail) {
			callback.onFailure(this.reportedError);
		} else if (this.isSuccess) {
			// This format carries no resolved children, so an empty list is passed in their place.
			callback.onNewVersions(this.newVersions, new ArrayList<>(0));
		} else if (this.isUnchanged) {
			callback.onUnchanged();
		} else {
			// Reached when none of the three outcome flags is set, for example on a freshly
			// constructed response.
			throw new IllegalStateException("Invalid PullVersionsResponse ");
		}

	}



	@Override
	public String toString() {
		return "PullVersionsResponse [isReceived=" + isReceived + ", isFail="
				+ isFail + ", isSuccess=" + isSuccess + ", isUnchanged="
				+ isUnchanged + ", newVersions=" + newVersions
				+ ", unchangedNodeIds=" + unchangedNodeIds
				+ ", reportedError=" + reportedError + "]";
	}



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (isFail ? 1231 : 1237);
		result = prime * result + (isReceived ? 1231 : 1237);
		result = prime * result + (isSuccess ? 1231 : 1237);
		result = prime * result + (isUnchanged ? 1231 : 1237);
		result = prime * result
				+ ((newVersions == null) ? 0 : newVersions.hashCode());
		result = prime * result
				+ ((reportedError == null) ? 0 : reportedError.hashCode());
		result = prime
				* result
				+ ((unchangedNodeIds == null) ? 0 : unchangedNodeIds.hashCode());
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
		PullVersionsResponseData other = (PullVersionsResponseData) obj;
		if (isFail != other.isFail) {
			return false;
		}
		if (isReceived != other.isReceived) {
			return false;
		}
		if (isSuccess != other.isSuccess) {
			return false;
		}
		if (isUnchanged != other.isUnchanged) {
			return false;
		}
		if (newVersions == null) {
			if (other.newVersions != null) {
				return false;
			}
		} else if (!newVersions.equals(other.newVersions)) {
			return false;
		}
		if (reportedError == null) {
			if (other.reportedError != null) {
				return false;
			}
		} else if (!reportedError.equals(other.reportedError)) {
			return false;
		}
		if (unchangedNodeIds == null) {
			if (other.unchangedNodeIds != null) {
				return false;
			}
		} else if (!unchangedNodeIds.equals(other.unchangedNodeIds)) {
			return false;
		}
		return true;
	}
	
}
