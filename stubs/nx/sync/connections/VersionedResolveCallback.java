// Stands in for code of the framework that this project does not have.
package nx.sync.connections;

import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.sync.nodes.v01.VersionedNode;
import nx.sync.utils.LocalCallback;

public interface VersionedResolveCallback<T> extends LocalCallback {

    void onResolve(TreeNode<VersionedNode> result);

    void onUndefined(Reference<?> node);

}
