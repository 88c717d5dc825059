/*
 * A resolve's answer: whether it succeeded, the tree of versioned nodes, and the reference of the
 * node processed.
 */
package nx.remote.messages;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.core.utils.lighttree.TreeNode;
import nx.sync.nodes.v01.VersionedNode;

public interface ResolveResponse extends AuthorizedRemoteResponse {

    public boolean isSuccess();

    public TreeNode<VersionedNode> getVersions();

    public Reference<? extends Addressable> getProcessedNode();

}
