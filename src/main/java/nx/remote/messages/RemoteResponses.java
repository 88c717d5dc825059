/*
 * Creates the responses a server gives to a commit. forCommit gives a new builder on each call,
 * and each builder method creates a fresh response object, so no response is shared.
 */
package nx.remote.messages;

import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.messages.v01.CommitResponseData;
import nx.versions.nodes.v01.ChainedVersionData;

/**
 * Builds the responses a server gives.
 */
public class RemoteResponses {

    public static CommitResponses forCommit() {
        return new CommitResponses();
    }

    /**
     * Each method gives a new response with the flag set that CommitResponseData.pushOn reads.
     */
    public static class CommitResponses {

        public CommitResponseData success(final Reference<ChainedVersionData> serverVersion,
                final int newVersionNumber, final Reference<ChainedVersionData> previousVersion) {
            // A successful commit carries the server's version, its new number and the previous
            // version; the failure and impossible fields stay unset.
            final CommitResponseData response = new CommitResponseData();
            response.isSuccess = true;
            response.serverVersion = serverVersion;
            response.newVersionNumber = newVersionNumber;
            response.previousVersion = previousVersion;
            return response;
        }

        public CommitResponseData failure(final ChainedVersionData version, final Throwable caught) {
            // A failed commit keeps the version that was sent and the throwable that was caught.
            final CommitResponseData response = new CommitResponseData();
            response.isFail = true;
            response.commitedVersion = version;
            response.caught = caught;
            return response;
        }

        public CommitResponseData impossibleResponse(final ChainedVersionData version,
                final ValidationMessage reason) {
            // The validation reason is stored as the response's error message, next to the
            // rejected version.
            final CommitResponseData response = new CommitResponseData();
            response.isImpossible = true;
            response.commitedVersion = version;
            response.errorMessage = reason;
            return response;
        }

        public CommitResponseData pullVersionsResponse() {
            // Carries only its flag; no version or number is set.
            final CommitResponseData response = new CommitResponseData();
            response.isFistPullVersionsFromServer = true;
            return response;
        }

        public CommitResponseData predecessorInvalid() {
            // Likewise, only the flag is set.
            final CommitResponseData response = new CommitResponseData();
            response.isPredecessorInvalid = true;
            return response;
        }

    }

}
