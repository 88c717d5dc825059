// Stands in for code of the framework that this project does not have.
package nx.sync.grammars;

import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.sync.utils.LocalCallback;
import nx.versions.nodes.v01.ChainedVersionData;

public interface CommittedCallback extends LocalCallback {

    void onSuccessfullyCommitted(ChainedVersionData localVersion, Reference<ChainedVersionData> serverVersion);

    void onImpossible(ChainedVersionData impossibleVersion, ValidationMessage reason);

}
