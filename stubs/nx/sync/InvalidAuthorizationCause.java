// Stands in for code of the framework that this project does not have.
package nx.sync;

import java.io.Serializable;

/**
 * Why an operation was not authorized.
 */
public interface InvalidAuthorizationCause extends Serializable {

}
