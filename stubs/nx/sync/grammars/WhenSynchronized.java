// Stands in for code of the framework that this project does not have.
package nx.sync.grammars;

import nx.core.nodes.v01.Reference;
import nx.sync.utils.LocalCallback;

public interface WhenSynchronized extends LocalCallback {

    void thenDo(Object node, SynchronizationResult result);

    void onUndefined(Reference<?> node);

}
