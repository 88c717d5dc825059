// Stands in for code of the framework that this project does not have.
package nx.auth.v01;

public interface TokenWithSecret {

    String getSecret();

}
