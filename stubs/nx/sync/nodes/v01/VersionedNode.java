// Stands in for code of the framework that this project does not have.
package nx.sync.nodes.v01;

import java.io.Serializable;

/**
 * A node and the number of its latest version.
 */
public record VersionedNode(String uri, int latestVersion) implements Serializable {

}
