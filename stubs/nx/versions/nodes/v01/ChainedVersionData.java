// Stands in for code of the framework that this project does not have.
package nx.versions.nodes.v01;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import nx.core.Addressable;
import nx.core.decorators.v01.AddressableValue;

/**
 * A version of its hook node, which appends child nodes to it.
 */
public record ChainedVersionData(Addressable hook, List<AddressableValue<?>> appended) implements Serializable {

    public ChainedVersionData(final Addressable hook, final AddressableValue<?>... appended) {
        this(hook, Arrays.asList(appended));
    }

    public Addressable getHook() {
        return hook;
    }

}
