// Stands in for code of the framework that this project does not have.
package nx.persistence.validationmessages;

import java.io.Serializable;

/**
 * Tells why a change was refused.
 */
public record ValidationMessage(String message) implements Serializable {

}
