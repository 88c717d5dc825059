package nx.remote.messages.v02;

import java.util.List;

import nx.core.utils.lighttree.TreeNode;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.nodes.v01.VersionedNode;
import nx.sync.utils.LocalCallback;

/**
 * Carries the children that the new versions append, besides what the v01 response carries.
 */
@SuppressWarnings("deprecation")
public class PullVersionsResponseData extends nx.remote.messages.v01.PullVersionsResponseData {

	private static final long serialVersionUID = 1L;

	/**
	 * Null unless set; passed on to onNewVersions as is.
	 */
	public List<TreeNode<VersionedNode>> resolvedChildren;

	/**
	 * A failure still wins over success, as in v01.
	 */
	@Override
	public void pushOn(LocalCallback localCallback) {
		// Only a success without the failure flag takes the v02 path with children.
		if (this.isSuccess && !this.isFail) {
			((PullVersionsCallback) localCallback).onNewVersions(this.newVersions, this.resolvedChildren);
		} else {
			// All remaining flag combinations get the v01 handling.
			super.pushOn(localCallback);
		}
	}

}
