// Stands in for code of the framework that this project does not have.
package nx.core;

import nx.core.nodes.v01.Reference;

public class Nx {

    public interface InNetwork {
        Object in(Network network);
    }

    public interface AppendTo {
        InNetwork to(Object node);
    }

    private static final Nx NX = new Nx();

    public static Nx get() {
        return NX;
    }

    public InNetwork uriOf(final Object node) {
        return network -> network.uriOf(node);
    }

    public static AppendTo append(final Object value) {
        return node -> network -> {
            network.append(value, node);
            return value;
        };
    }

    public static <T> Reference<T> reference(final Addressable node) {
        return new Reference<T>(node.getURI());
    }

}
