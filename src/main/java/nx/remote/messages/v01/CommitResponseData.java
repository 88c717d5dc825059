/*
 * Holds the result of a remote commit as a set of boolean flags plus the data each result needs,
 * and replays it onto a local CommitCallback. The sender sets flags and fills the matching fields.
 * On the receiving side, pushOn reads the flags in a fixed order and invokes the corresponding
 * callback method. isFailure and exceptionMessage expose the failure flag and its cause through
 * the AuthorizedRemoteResponse interface.
 */
package nx.remote.messages.v01;

import mx.gwtutils.Preconditions;

import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.messages.AuthorizedRemoteResponse;
import nx.sync.connections.CommitCallback;
import nx.sync.utils.LocalCallback;
import nx.versions.nodes.v01.ChainedVersionData;

public class CommitResponseData implements AuthorizedRemoteResponse {

    private static final long serialVersionUID = 1L;
    
    @Override
    public boolean isFailure() {
        return isFail;
    }

    @Override
    public Throwable exceptionMessage() {
        return caught;
    }

    /**
     * A fresh instance has every flag false, so pushOn on it throws IllegalStateException until a
     * dispatch flag is set.
     */
    public CommitResponseData() {}

    /**
     * Included in toString, hashCode and equals, but not consulted by pushOn.
     */
    public boolean isReceived = false;

    public boolean isSuccess = false;

    public boolean isFistPullVersionsFromServer = false;

    public boolean isFail = false;

    public boolean isImpossible = false;

    public boolean isPredecessorInvalid = false;

    /**
     * Set for a successful commit and passed to onSuccess with newVersionNumber and
     * previousVersion.
     */
    public Reference<ChainedVersionData> serverVersion;

    /**
     * Version number assigned on success, 0 when left unset.
     */
    public int newVersionNumber;

    public Reference<ChainedVersionData> previousVersion;

    /**
     * Passed to onImpossible together with errorMessage.
     */
    public ChainedVersionData commitedVersion;

    /**
     * Returned by exceptionMessage and passed to onFailure when isFail is set.
     */
    public Throwable caught;

    public ValidationMessage errorMessage;

    @Override
    public void pushOn(LocalCallback localCallback) {
        // Only a CommitCallback can receive this response. Any other LocalCallback fails this
        // check before anything is dispatched.
        Preconditions.checkState(localCallback instanceof CommitCallback);

        final CommitCallback callback = (CommitCallback) localCallback;

        // Flags are tested in the order fail, impossible, success, first pull, predecessor
        // invalid, and only the first one set is acted on. For example, a response with both
        // isFail and isSuccess true calls onFailure only.
        if (this.isFail) {
            callback.onFailure(this.caught);
        } else if (this.isImpossible) {
            callback.onImpossible(commitedVersion, this.errorMessage);
        } else if (this.isSuccess) {
            callback.onSuccess(this.serverVersion,
                    this.newVersionNumber, this.previousVersion);
        } else if (this.isFistPullVersionsFromServer) {
            callback.onFirstPullVersionsFromServer();
        } else if (this.isPredecessorInvalid) {
            callback.onPredecessorInvalid();
        } else {
            // Reached when none of the five dispatch flags is set, including when only isReceived
            // is true.
            throw new IllegalStateException("Invalid CommitResponse from Rpc connection");
        }
    }

    @Override
    public String toString() {
        return "CommitResponse [isReceived=" + isReceived + ", isSuccess="
                + isSuccess + ", isFistPullVersionsFromServer="
                + isFistPullVersionsFromServer + ", isFail=" + isFail
                + ", isImpossible=" + isImpossible + ", serverVersion="
                + serverVersion + ", newVersionNumber=" + newVersionNumber
                + ", previousVersion=" + previousVersion + ", commitedVersion="
                + commitedVersion + ", caught=" + caught + ", errorMessage="
                + errorMessage + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((caught == null) ? 0 : caught.hashCode());
        result = prime * result
                + ((commitedVersion == null) ? 0 : commitedVersion.hashCode());
        result = prime * result
                + ((errorMessage == null) ? 0 : errorMessage.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so each flag
        // shifts the hash differently.
        result = prime * result + (isFail ? 1231 : 1237);
        result = prime * result
                + (isFistPullVersionsFromServer ? 1231 : 1237);
        result = prime * result + (isImpossible ? 1231 : 1237);
        result = prime * result + (isReceived ? 1231 : 1237);
        result = prime * result + (isSuccess ? 1231 : 1237);
        result = prime * result + newVersionNumber;
        result = prime * result
                + ((previousVersion == null) ? 0 : previousVersion.hashCode());
        result = prime * result
                + ((serverVersion == null) ? 0 : serverVersion.hashCode());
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
        // Compares fields one by one, treating two null references as equal.
        CommitResponseData other = (CommitResponseData) obj;
        if (caught == null) {
            if (other.caught != null) {
                return false;
            }
        } else if (!caught.equals(other.caught)) {
            return false;
        }
        if (commitedVersion == null) {
            if (other.commitedVersion != null) {
                return false;
            }
        } else if (!commitedVersion.equals(other.commitedVersion)) {
            return false;
        }
        if (errorMessage == null) {
            if (other.errorMessage != null) {
                return false;
            }
        } else if (!errorMessage.equals(other.errorMessage)) {
            return false;
        }
        if (isFail != other.isFail) {
            return false;
        }
        if (isFistPullVersionsFromServer != other.isFistPullVersionsFromServer) {
            return false;
        }
        if (isImpossible != other.isImpossible) {
            return false;
        }
        if (isReceived != other.isReceived) {
            return false;
        }
        if (isSuccess != other.isSuccess) {
            return false;
        }
        if (newVersionNumber != other.newVersionNumber) {
            return false;
        }
        if (previousVersion == null) {
            if (other.previousVersion != null) {
                return false;
            }
        } else if (!previousVersion.equals(other.previousVersion)) {
            return false;
        }
        if (serverVersion == null) {
            if (other.serverVersion != null) {
                return false;
            }
        } else if (!serverVersion.equals(other.serverVersion)) {
            return false;
        }
        return true;
    }

}
