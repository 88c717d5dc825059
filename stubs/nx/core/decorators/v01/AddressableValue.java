// Stands in for code of the framework that this project does not have.
package nx.core.decorators.v01;

import nx.core.Addressable;

/**
 * A value at a URI.
 */
public record AddressableValue<T>(String uri, T value) implements Addressable {

    @Override
    public String getURI() {
        return uri;
    }

}
