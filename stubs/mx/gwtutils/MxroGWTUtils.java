// Stands in for code of the framework that this project does not have.
package mx.gwtutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MxroGWTUtils {

    /**
     * The ancestors of a node below its server address, top-most first: http://h/r/a/b gives
     * [http://h/r, http://h/r/a].
     */
    public static List<String> getParentsInRealm(final String uri) {
        final List<String> parents = new ArrayList<String>();
        final int scheme = uri.indexOf("://");
        int end = uri.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        if (end < 0) {
            return parents;
        }
        while ((end = uri.indexOf('/', end + 1)) > 0) {
            parents.add(uri.substring(0, end));
        }
        return parents;
    }

    public static String assertNoSlash(final String uri) {
        return uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
    }

    public static <T> List<T> flip(final List<T> list) {
        final List<T> flipped = new ArrayList<T>(list);
        Collections.reverse(flipped);
        return flipped;
    }

    @SafeVarargs
    public static <T> List<T> asList(final T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

}
