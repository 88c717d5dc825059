// Stands in for code of the framework that this project does not have.
package nx.sync.connections;

import nx.sync.utils.LocalCallback;

public interface ClearVersionsCallback extends LocalCallback {

    void onSuccess(int noOfClearedVersions);

}
