/*
 * A network message exposing the version to commit and the last received relative version.
 */
package nx.remote.messages;

import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public interface CommitMessage extends RemoteNetworkMessage {

    public ChainedVersionData getVersion();

    public RelativeVersionData getLastReceivedVersion();

}
