// Stands in for code of the framework that this project does not have.
package nx.sync.connections;

public interface ValidationStep {

}
