// Stands in for code of the framework that this project does not have.
package de.mxro.service.callbacks;

public interface ShutdownCallback {

    void onSuccess();

}
