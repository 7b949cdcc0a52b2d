package com.belritra.datacapture.core;

import strings.StringBuilders;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * INTERNAL USE ONLY. Contains basic checks that are used across the library
 */
final class Checks {
    /**
     * INTERNAL USE ONLY.
     *
     * @param expression   The expression that must be true.
     * @param errorMessage The error message to be thrown if the expression is not true.
     * @param v1           The first parameter to be formatted inside the error message.
     */
    public static void checkArgument(boolean expression, String errorMessage, Object v1) {
        // Only builds the message on failure, so callers pay no formatting cost when the check
        // passes.
        if (!expression) {
            Object[] args = new Object[1];
            int i = 0;
            args[0] = v1;
            String formatted;
            try {
                // String.valueOf tolerates null; only a throwing toString reaches the catch.
                formatted = String.valueOf(v1);
            } catch (Exception e) {
                String objectToString = v1.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(v1));
                Logger.getLogger("com.google.common.base.Strings")
                        .log(Level.WARNING, "Exception during lenientFormat for " + objectToString, e);
                // Substitutes a marker such as "<java.lang.Object@1a2b threw
                // java.lang.RuntimeException>" so the original check failure is still reported.
                formatted = StringBuilders.of("<", objectToString, " threw ").append(e.getClass().getName()).append(">").toString();
            }
            args[0] = formatted;
            StringBuilder builder = new StringBuilder(errorMessage.length() + 16);
            int templateStart = 0;
            // Replace each "%s" placeholder with the next argument.
            for (; i < 1; i++) {
                // Only the first "%s" is replaced; e.g. "bad %s" with v1=3 gives "bad 3".
                int placeholderStart = errorMessage.indexOf("%s", templateStart);
                if (placeholderStart == -1) {
                    break;
                }
                builder.append(errorMessage, templateStart, placeholderStart);
                builder.append(args[i]);
                templateStart = placeholderStart + 2;
            }
            builder.append(errorMessage, templateStart, errorMessage.length());
            // Arguments without a placeholder are appended in square brackets.
            if (i < 1) {
                builder.append(" [");
                builder.append(args[i]);
                for (int j = i + 1; j < 1; j++) {
                    builder.append(", ");
                    builder.append(args[j]);
                }
                builder.append(']');
            }
            // Failure is reported as IllegalStateException, not IllegalArgumentException.
            throw new IllegalStateException(builder.toString());
        }
    }

    /**
     * INTERNAL USE ONLY. Returns the element unchanged, to be used when there is no need to assign
     * it to a temporary variable.
     *
     * @param l   The element.
     * @param <L> The type of the element.
     * @return The original element.
     */
    public static <L> L passThrough(L l) {
        return l;
    }
}
