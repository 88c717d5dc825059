// Stands in for code of the framework that this project does not have.
package nx.sync.grammars;

public class SynchronizationResult {

}
