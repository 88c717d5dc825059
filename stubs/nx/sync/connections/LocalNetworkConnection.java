// Stands in for code of the framework that this project does not have.
package nx.sync.connections;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public interface LocalNetworkConnection {

    <GPType extends Addressable> void resolve(Reference<GPType> node, VersionedResolveCallback<Addressable> callback);

    void pullVersions(Addressable forNode, Reference<ChainedVersionData> lastReceivedVersion,
            PullVersionsCallback callback);

    void commit(ChainedVersionData version, RelativeVersionData lastReceivedVersion, CommitCallback callback);

    void clearVersions(Addressable forNode, int noOfVersionsToKeep, ClearVersionsCallback callback);

}
