// Stands in for code of the framework that this project does not have.
package nx.core.utils;

import nx.core.decorators.v01.AddressableValue;
import nx.sync.SynchronizedNetwork;

public class NxUtils {

    /**
     * Gives the value at the prefix followed by the first number the network has not seen taken
     * or handed out.
     */
    public static <T> AddressableValue<T> determineFreeAddress(final T value, final String prefix,
            final SynchronizedNetwork network) {
        int i = 0;
        while (!network.reserveAddress(prefix + i)) {
            i++;
        }
        return new AddressableValue<T>(prefix + i, value);
    }

}
