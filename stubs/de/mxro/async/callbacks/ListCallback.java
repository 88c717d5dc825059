// Stands in for code of the framework that this project does not have.
package de.mxro.async.callbacks;

import java.util.List;

public interface ListCallback<T> {

    void onSuccess(List<T> value);

    void onFailure(Throwable t);

}
