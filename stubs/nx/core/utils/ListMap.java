// Stands in for code of the framework that this project does not have.
package nx.core.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps several values for a key, in the order they were appended.
 */
public class ListMap<K, V> {

    private final Map<K, List<V>> map = new HashMap<K, List<V>>();

    public void append(final K key, final V value) {
        map.computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
    }

    public List<V> getValuesFor(final K key) {
        return new ArrayList<V>(map.getOrDefault(key, Collections.<V>emptyList()));
    }

    public void remove(final K key, final V value) {
        final List<V> values = map.get(key);
        if (values != null) {
            values.remove(value);
        }
    }

}
