// Stands in for code of the framework that this project does not have.
package nx.core.nodes.v01;

import nx.core.Addressable;

/**
 * Points to a node by its URI; references are equal when their URIs are.
 */
public record Reference<T>(String uri) implements Addressable {

    @Override
    public String getURI() {
        return uri;
    }

}
