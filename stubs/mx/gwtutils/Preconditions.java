// Stands in for code of the framework that this project does not have.
package mx.gwtutils;

public class Preconditions {

    public static void checkNotNull(final String message, final Object reference) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkArgument(final boolean expression) {
        checkArgument(expression, null);
    }

    public static void checkArgument(final boolean expression, final String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(final boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

}
