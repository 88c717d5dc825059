// Stands in for code of the framework that this project does not have.
package nx.versions.nodes.v01;

import java.io.Serializable;

/**
 * The number of the last version of a node that a client has seen; 0 when it has seen none.
 */
public record RelativeVersionData(int number) implements Serializable {

}
