// Stands in for code of the framework that this project does not have.
package nx.sync.connections;

import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.sync.utils.LocalCallback;
import nx.versions.nodes.v01.ChainedVersionData;

public interface CommitCallback extends LocalCallback {

    void onSuccess(Reference<ChainedVersionData> localVersion, int newVersionNumber,
            Reference<ChainedVersionData> previousVersion);

    void onImpossible(ChainedVersionData impossibleVersion, ValidationMessage reason);

    /**
     * The server has versions that the committing client has not seen yet.
     */
    void onFirstPullVersionsFromServer();

    /**
     * The server never had the version the commit builds on.
     */
    void onPredecessorInvalid();

}
