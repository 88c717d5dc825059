// Stands in for code of the framework that this project does not have.
package de.mxro.async.callbacks;

public interface ValueCallback<T> {

    void onSuccess(T value);

    void onFailure(Throwable t);

}
