// Stands in for the remote server, which this project does not have: its in-memory store.
package nx.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nx.core.Addressable;
import nx.core.decorators.v01.AddressableValue;
import nx.core.nodes.v01.Reference;
import nx.core.utils.ListMap;
import nx.core.utils.lighttree.TreeNode;
import nx.persistence.validationmessages.ValidationMessage;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.nodes.v01.VersionedNode;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

/**
 * Keeps the versions committed to each node, in order, and the child nodes they append. Version n
 * of a node is referenced as its URI followed by "#n".
 */
public class InMemoryNetworkConnection implements LocalNetworkConnection {

    /**
     * Every known node has a list; a cleared version stays as null, so version numbers hold.
     */
    private final Map<String, List<ChainedVersionData>> versions = new HashMap<String, List<ChainedVersionData>>();

    private final ListMap<String, String> children = new ListMap<String, String>();

    @Override
    public <GPType extends Addressable> void resolve(final Reference<GPType> node,
            final VersionedResolveCallback<Addressable> callback) {
        if (!versions.containsKey(node.getURI())) {
            callback.onUndefined(node);
            return;
        }
        callback.onResolve(new TreeNode<VersionedNode>(versionedNode(node.getURI()),
                leaves(children.getValuesFor(node.getURI()))));
    }

    @Override
    public void pullVersions(final Addressable forNode, final Reference<ChainedVersionData> lastReceivedVersion,
            final PullVersionsCallback callback) {
        final List<ChainedVersionData> all = versions.getOrDefault(forNode.getURI(),
                Collections.<ChainedVersionData>emptyList());
        final List<ChainedVersionData> newVersions = new ArrayList<ChainedVersionData>();
        final List<String> appended = new ArrayList<String>();
        final String last = lastReceivedVersion == null ? "#0" : lastReceivedVersion.getURI();
        for (int i = Integer.parseInt(last.substring(last.lastIndexOf('#') + 1)); i < all.size(); i++) {
            if (all.get(i) != null) {
                newVersions.add(all.get(i));
                for (final AddressableValue<?> child : all.get(i).appended()) {
                    appended.add(child.getURI());
                }
            }
        }
        if (newVersions.isEmpty()) {
            callback.onUnchanged();
        } else {
            callback.onNewVersions(newVersions, leaves(appended));
        }
    }

    @Override
    public void commit(final ChainedVersionData version, final RelativeVersionData lastReceivedVersion,
            final CommitCallback callback) {
        final String uri = version.getHook().getURI();
        final List<ChainedVersionData> list = versions.getOrDefault(uri, new ArrayList<ChainedVersionData>());
        if (lastReceivedVersion.number() < list.size()) {
            callback.onFirstPullVersionsFromServer();
            return;
        }
        if (lastReceivedVersion.number() > list.size()) {
            callback.onPredecessorInvalid();
            return;
        }
        for (final AddressableValue<?> child : version.appended()) {
            if (versions.containsKey(child.getURI())) {
                callback.onImpossible(version, new ValidationMessage("The address [" + child.getURI()
                        + "] is taken."));
                return;
            }
        }
        list.add(version);
        versions.put(uri, list);
        for (final AddressableValue<?> child : version.appended()) {
            versions.put(child.getURI(), new ArrayList<ChainedVersionData>());
            children.append(uri, child.getURI());
        }
        final int number = list.size();
        callback.onSuccess(new Reference<ChainedVersionData>(uri + "#" + number), number,
                number == 1 ? null : new Reference<ChainedVersionData>(uri + "#" + (number - 1)));
    }

    @Override
    public void clearVersions(final Addressable forNode, final int noOfVersionsToKeep,
            final ClearVersionsCallback callback) {
        final List<ChainedVersionData> list = versions.getOrDefault(forNode.getURI(),
                Collections.<ChainedVersionData>emptyList());
        int removed = 0;
        for (int i = 0; i < list.size() - noOfVersionsToKeep; i++) {
            if (list.get(i) != null) {
                list.set(i, null);
                removed++;
            }
        }
        callback.onSuccess(removed);
    }

    private VersionedNode versionedNode(final String uri) {
        return new VersionedNode(uri, versions.get(uri).size());
    }

    private List<TreeNode<VersionedNode>> leaves(final List<String> uris) {
        final List<TreeNode<VersionedNode>> leaves = new ArrayList<TreeNode<VersionedNode>>();
        for (final String uri : uris) {
            leaves.add(new TreeNode<VersionedNode>(versionedNode(uri),
                    Collections.<TreeNode<VersionedNode>>emptyList()));
        }
        return leaves;
    }

}
