package app.base.util;

public final class StringBuilderUtils {

    // A builder that already holds start.
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
