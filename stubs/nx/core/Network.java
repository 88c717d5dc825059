// Stands in for code of the framework that this project does not have.
package nx.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nx.core.utils.ListMap;

/**
 * A small in-memory graph: nodes known by their URIs, and what is appended to each node.
 */
public class Network {

    private final Map<Object, String> uris = new HashMap<Object, String>();

    private final ListMap<Object, Object> appended = new ListMap<Object, Object>();

    public void add(final Object node, final String uri) {
        uris.put(node, uri);
    }

    public String uriOf(final Object node) {
        return uris.get(node);
    }

    public void append(final Object value, final Object node) {
        appended.append(node, value);
    }

    public List<Object> appendedTo(final Object node) {
        return appended.getValuesFor(node);
    }

}
