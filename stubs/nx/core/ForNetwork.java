// Stands in for code of the framework that this project does not have.
package nx.core;

import nx.core.decorators.v01.AddressableValue;
import nx.core.nodes.v01.Reference;

/**
 * Statements on a network.
 */
public class ForNetwork {

    public static Append append() {
        return new Append();
    }

    /**
     * Appends a node to another.
     */
    public static class Append {

        public AddressableValue<?> node;

        public Reference<?> to;

        public Append node(final AddressableValue<?> node) {
            this.node = node;
            return this;
        }

        public Append to(final Reference<?> to) {
            this.to = to;
            return this;
        }
    }

}
