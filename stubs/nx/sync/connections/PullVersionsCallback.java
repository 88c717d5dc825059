// Stands in for code of the framework that this project does not have.
package nx.sync.connections;

import java.util.List;

import nx.core.utils.lighttree.TreeNode;
import nx.sync.nodes.v01.VersionedNode;
import nx.sync.utils.LocalCallback;
import nx.versions.nodes.v01.ChainedVersionData;

public interface PullVersionsCallback extends LocalCallback {

    void onNewVersions(List<ChainedVersionData> newVersions, List<TreeNode<VersionedNode>> resolvedChildren);

    void onUnchanged();

}
