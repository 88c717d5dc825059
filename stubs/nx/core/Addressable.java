// Stands in for code of the framework that this project does not have.
package nx.core;

import java.io.Serializable;

public interface Addressable extends Serializable {

    String getURI();

}
