/*
 * Tests two internal helpers. One is a token selector that offers candidate tokens for a URI and
 * adjusts its choices as successes and errors are reported. The other attaches a token identified
 * for a node to that node in a network.
 */
package nx.remote.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import nx.auth.v01.TokenData;
import nx.core.Network;

public class InternalTest {

    private static final String B = "http://h/r/a/b";

    @Test
    public void tokenSelectorOffersTheTokensOfTheUriAndItsRealmParentsUnspecifiedLast() {
        final ExtTokenSelector selector = new ExtTokenSelector(uri -> uri.equals("http://h/r")
                ? Arrays.asList("realm") : Collections.<String>emptyList());
        selector.putAuthorization("http://h/r/a/", "put");

        final List<String> tried = new ArrayList<String>();
        // Each offered token is reported as failed right after it is taken, which drops it from
        // hasToken, so the loop ends once every candidate has been tried; the two real tokens come
        // first in either order, then the unspecified marker.
        while (selector.hasToken(B)) {
            tried.add(selector.getPreferredTokenFor(B));
            selector.errorWhileUsed(B, tried.get(tried.size() - 1));
        }
        assertEquals(new HashSet<String>(Arrays.asList("realm", "put")), new HashSet<String>(tried.subList(0, 2)));
        assertEquals(Arrays.asList("Token.UNSPECIFIED_TOKEN"), tried.subList(2, tried.size()));

        // A reported success makes "put" preferred again, even for B with a trailing slash, and
        // one further error leaves no token for B.
        selector.successfullyUsed(B, "put");
        assertEquals("put", selector.getPreferredTokenFor(B + "/"));
        selector.errorWhileUsed(B, "put");
        assertFalse(selector.hasToken(B));
    }

    @Test
    public void protectNodeInNetworkAppendsTheTokenIdentifiedForTheNode() {
        final Network network = new Network();
        final Object node = new Object();
        network.add(node, B);
        final Object token = InternalRemoteUtils.protectNodeInNetwork(node, () -> "secret", network);
        assertEquals(new TokenData("secret", B), token);
        assertEquals(Arrays.asList(token), network.appendedTo(node));
    }

}
